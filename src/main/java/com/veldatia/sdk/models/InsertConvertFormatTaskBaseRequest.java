/*
 * Adds output format settings, all held as strings, to the base task request.
 */
package com.veldatia.sdk.models;

public class InsertConvertFormatTaskBaseRequest extends InsertTaskBaseRequest {
	public String outputExt;
	
	public String formatType;	
	
	public String rotation;
	
	public String color;
	
	public String dpi;	
}
