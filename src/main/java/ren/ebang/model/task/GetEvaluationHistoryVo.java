/*
 * Response object carrying a Long evaluation id and one EvaluationPage; both are references, so
 * each reads null until set.
 */
package ren.ebang.model.task;

import ren.ebang.model.AllResMsgVo;

public class GetEvaluationHistoryVo extends AllResMsgVo{
	private static final long serialVersionUID = 1L;
	private Long lastEvaluationId;	//待评价ID
	private EvaluationPage page;
	public Long getLastEvaluationId() {
		return lastEvaluationId;
	}
	public void setLastEvaluationId(Long lastEvaluationId) {
		this.lastEvaluationId = lastEvaluationId;
	}
	public EvaluationPage getPage() {
		return page;
	}
	public void setPage(EvaluationPage page) {
		this.page = page;
	}
}
