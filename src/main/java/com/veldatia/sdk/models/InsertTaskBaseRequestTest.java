/*
 * Subclass of the base request holding a private inputFiles string that starts empty.
 */
package com.veldatia.sdk.models;

public class InsertTaskBaseRequestTest extends InsertTaskBaseRequest{
	
	private String inputFiles = "";
	
	public void GetInputFiles() {
		
	}
}
