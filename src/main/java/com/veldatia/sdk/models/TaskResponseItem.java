/*
 * One task in a multi-task query with ID, status, error fields and output locations; errorType is
 * a nullable Integer.
 */
package com.veldatia.sdk.models;

public class TaskResponseItem {
	
	public int taskID;
	
	public int status;
	
	public Integer errorType;
	
	public String errorDescription;
	
	public String errorDetail;
	
	public String outputFiles;
	
	public String outputLightData;
	
	public String outputNdsFiles;
	
	public int outFilePathType;
}
