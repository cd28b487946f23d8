/*
 * Batch query result with overall status and error fields, plus a childList holding one result for
 * each child.
 */
package com.veldatia.sdk.models;

import java.util.List;

public class QueryBatchTaskResponse extends ResultStatus {
	
	public int status;
	
	public int errorType;
	
	public String errorDescription;
	
	public String errorDetail;
	
	public List<SubBatchTaskResponse> childList;
}
