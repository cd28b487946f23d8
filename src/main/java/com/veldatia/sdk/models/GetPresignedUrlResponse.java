/*
 * Presigned URL lookup result holding a URL and an input file string.
 */
package com.veldatia.sdk.models;

public class GetPresignedUrlResponse {
	
	public String InputNdsFile;
	public String Url;
}
