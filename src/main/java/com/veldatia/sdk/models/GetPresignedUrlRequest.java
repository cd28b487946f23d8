/*
 * Request fields naming a partner, folder and file for a presigned URL lookup.
 */
package com.veldatia.sdk.models;

public class GetPresignedUrlRequest {
	
	public String partnerID;
	
	public String FolderName;
	
	public String FileName;
}
