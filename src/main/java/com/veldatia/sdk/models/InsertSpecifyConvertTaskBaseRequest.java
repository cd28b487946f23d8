/*
 * Adds a numeric task type and a view type to the base task request.
 */
package com.veldatia.sdk.models;

public class InsertSpecifyConvertTaskBaseRequest extends InsertTaskBaseRequest {
	public int taskType;	
	
	public String viewType;
	
}
