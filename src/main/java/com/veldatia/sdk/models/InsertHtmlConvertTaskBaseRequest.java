/*
 * HTML conversion settings that stand alone rather than extending InsertTaskBaseRequest, so they
 * declare their own return and light-output fields; viewerType defaults to 1, and priority and
 * htmlType to 0.
 */
package com.veldatia.sdk.models;

public class InsertHtmlConvertTaskBaseRequest {
	public String modelName;
	
	public int viewerType = 1;
	
	public String viewerPath;
	
	public String assemblyFolder;
	
	public String returnURL;
	
	public int priority = 0;
	
	public int htmlType = 0;
	
	public String outLightURL;
	
	public String outLightData;
}
