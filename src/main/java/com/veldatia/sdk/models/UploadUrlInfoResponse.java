/*
 * Upload URL lookup result holding a URL plus an input file string.
 */
package com.veldatia.sdk.models;

public class UploadUrlInfoResponse extends ResultStatus {
	public String url;
	
	public String inputNdsFile;
}
