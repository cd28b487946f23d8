/*
 * Holds an FTP address, user name and password as private strings, with getters for all three and
 * setters for the two credentials.
 */
package com.veldatia.sdk.models;

public class FTPInfo {
	
	private String ftp;
	
	private String ftpUserName;
	
	private String ftpPassword;

	public String getFtp() {
		return ftp;
	}

	public String getFtpUserName() {
		return ftpUserName;
	}

	public void setFtpUserName(String ftpUserName) {
		this.ftpUserName = ftpUserName;
	}

	public String getFtpPassword() {
		return ftpPassword;
	}

	public void setFtpPassword(String ftpPassword) {
		this.ftpPassword = ftpPassword;
	}
}
