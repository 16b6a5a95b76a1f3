/*
 * Response object holding a list of task-package AssignmentDataVo entries, resolved from this
 * package since none is imported, plus maxTaskId as a String and a hasMore flag.
 */
package ren.ebang.model.task;

import java.util.List;

import ren.ebang.model.AllResMsgVo;

public class NearbyAssignmentVo extends AllResMsgVo{
	private List<AssignmentDataVo> data;
	private String maxTaskId;
	/**
	 * Primitive, so it reads false when never set.
	 */
	private boolean hasMore;
	
	
	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public String getMaxTaskId() {
		return maxTaskId;
	}

	public void setMaxTaskId(String maxTaskId) {
		this.maxTaskId = maxTaskId;
	}

	public List<AssignmentDataVo> getData() {
		return data;
	}

	public void setData(List<AssignmentDataVo> data) {
		this.data = data;
	}
}
