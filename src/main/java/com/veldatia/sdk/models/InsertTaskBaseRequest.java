/*
 * Common insert fields that the format, specify and detail task requests build on.
 */
package com.veldatia.sdk.models;

public class InsertTaskBaseRequest {
	
	public String mainFile;
	
	public int priority;
	
	public String taskDescription;
	
	public String returnURL;
	
	public String outLightURL;
	
	public String outLightData;
	
	
}
