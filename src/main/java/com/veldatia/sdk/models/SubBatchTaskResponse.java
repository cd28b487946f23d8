/*
 * Child entry of a batch query with task ID, file path, status, error fields and output locations;
 * errorType is a nullable Integer.
 */
package com.veldatia.sdk.models;

public class SubBatchTaskResponse {
	public int status;
	
	public int taskId;
	
	public Integer errorType;
	
	public String errorDescription;
	
	public String filePath;
	
	public String errorDetail;
	
	public String outputFiles;
	
	public String outputLightData;
	
	public String outputNdsFiles;
	
	public int outFilePathType;
}
