/*
 * Format conversion request adding input files; inputFileType defaults to 4.
 */
package com.veldatia.sdk.models;

public class InsertConvertFormatTaskRequest extends InsertConvertFormatTaskBaseRequest {
	public String inputFiles;
	
	public int inputFileType = 4;	
	
}
