/*
 * Specify-convert request adding input files; inputFileType defaults to 4.
 */
package com.veldatia.sdk.models;

public class InsertSpecifyConvertTaskRequest extends InsertSpecifyConvertTaskBaseRequest {
	public String inputFiles;
	
	public int inputFileType = 4;
	
}
