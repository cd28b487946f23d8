/*
 * Adds URLs for model, property and PMI information to ResultStatus.
 */
package com.veldatia.sdk.models;

public class ModelDataInfoResponse extends ResultStatus {
	public String modelInfoURL;
	
	public String propertyInfoURL;
	
	public String pmiInfoURL;
}
