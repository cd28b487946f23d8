/*
 * Task detail query result; the file sizes and taskType default to 0, and the other added fields
 * are strings.
 */
package com.veldatia.sdk.models;

public class QueryTaskDetailResponse extends QueryTaskResponse {
	public int inputFileSize = 0;
	
	public int outputFileSize = 0;
	
	public String inputFileName;
	
	public String convertTime;
	
	public String convertPercent;
	
	public String triangleNum;
	
	
	public int taskType = 0;
}
