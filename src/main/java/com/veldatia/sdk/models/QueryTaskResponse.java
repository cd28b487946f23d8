/*
 * Task query result adding JSON, preview and image URLs to BaseTaskResponse.
 */
package com.veldatia.sdk.models;

public class QueryTaskResponse extends BaseTaskResponse
{
	public String jsonURL;
	public String previewURL;
	
	public String  imgURL;
}
