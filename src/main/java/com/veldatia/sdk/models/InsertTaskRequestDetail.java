/*
 * Adds inputFiles, inputURL and inputNdsFile, each starting empty, and inputFileType defaulting to
 * 4.
 */
package com.veldatia.sdk.models;

public class InsertTaskRequestDetail extends InsertTaskBaseRequest {
	
	public String inputFiles = "";
	
	public String inputURL = "";
	
	public String inputNdsFile = "";
	
	public int inputFileType = 4;
	

}
