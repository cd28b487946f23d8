/*
 * Public fields for a task result on top of ResultStatus: a status code, output file locations,
 * FTP and share access details, and error type, description and detail.
 */
package com.veldatia.sdk.models;

public class BaseTaskResponse extends ResultStatus {
	public int status;
	
	public String outputFiles;
	
	public String outputLightData;
	
	public String outputNdsFiles;
	
	public int outFilePathType;
	
	public String ftp;
	
	public String ftpUserName;
	
	public String ftpPassword;
	
	public String share;
	
	public String shareUserName;
	
	public String sharePassword;
	
	public Integer errorType;
	
	public String errorDescription;
	
	public String errorDetail;
	
	public String viewType;
}
