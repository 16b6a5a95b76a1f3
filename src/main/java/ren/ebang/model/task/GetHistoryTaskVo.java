/*
 * Response object carrying lastTaskId as a Long and one HistoryTaskPage; both read null until set.
 */
package ren.ebang.model.task;

import ren.ebang.model.AllResMsgVo;

public class GetHistoryTaskVo extends AllResMsgVo{
	private static final long serialVersionUID = 1L;
	/**
	 * A Long here, while the assignment classes hold maxTaskId as a String.
	 */
	private Long lastTaskId;
	private HistoryTaskPage page;
	public HistoryTaskPage getPage() {
		return page;
	}
	public void setPage(HistoryTaskPage page) {
		this.page = page;
	}
	public Long getLastTaskId() {
		return lastTaskId;
	}
	public void setLastTaskId(Long lastTaskId) {
		this.lastTaskId = lastTaskId;
	}
	
}
