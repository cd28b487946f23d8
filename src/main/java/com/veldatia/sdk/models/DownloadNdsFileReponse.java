/*
 * Adds a single download path string to ResultStatus.
 */
package com.veldatia.sdk.models;

public class DownloadNdsFileReponse extends ResultStatus{
	
	public String downloadPath;
}
