/*
 * Query request carrying a single numeric task ID.
 */
package com.veldatia.sdk.models;

public class QueryTaskRequest {
	public int taskID;
}
