/*
 * Multi-task query result holding a list of TaskResponseItem entries.
 */
package com.veldatia.sdk.models;

import java.util.List;

public class QueryMultiTaskResponse extends ResultStatus {

	public List<TaskResponseItem> data;
}
