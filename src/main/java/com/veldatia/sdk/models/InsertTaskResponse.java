/*
 * Task insert result adding a numeric task ID to ResultStatus.
 */
package com.veldatia.sdk.models;

public class InsertTaskResponse extends ResultStatus {
	public int taskID;
}
