/*
 * Task ID and batch number pair behind plain getters and setters; both stay 0 until set.
 */
package com.veldatia.sdk.models;

public class TaskInfo {
	
	private int taskID;
	
	private int batchNO;

	public int getTaskID() {
		return taskID;
	}

	public void setTaskID(int taskID) {
		this.taskID = taskID;
	}

	public int getBatchNO() {
		return batchNO;
	}
	
	public void setBatchNO(int batchNO) {
		this.batchNO = batchNO;
	}

}
