/*
 * Task batch insert result adding a batch number to ResultStatus.
 */
package com.veldatia.sdk.models;

public class BatchInsertTaskResponse extends ResultStatus {

	public int batchNO;
}
