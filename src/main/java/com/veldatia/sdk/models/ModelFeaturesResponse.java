/*
 * Adds a status number and a model features URL to ResultStatus.
 */
package com.veldatia.sdk.models;

public class ModelFeaturesResponse extends ResultStatus {

	public int status;

	public String modelFeaturesUrl;
}
