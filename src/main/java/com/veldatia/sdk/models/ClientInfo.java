/*
 * Client settings; the constructor starts all three strings empty rather than null.
 */
package com.veldatia.sdk.models;

public class ClientInfo {
	
	public ClientInfo() {
		super();
		this.yunapi_url = "";
		this.secretKey = "";
		this.partnerID = "";
	}
	
	public String yunapi_url;
	
	public String secretKey;
	
	public String partnerID;
}
