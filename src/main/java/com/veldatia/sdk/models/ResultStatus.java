/*
 * Holds an integer result code and a message, with a getter and setter for each, plus
 * SetResultStatus to assign both in one call.
 */
package com.veldatia.sdk.models;

public class ResultStatus {
	private int code;
	
	private String msg;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public void SetResultStatus(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
