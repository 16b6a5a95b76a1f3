/*
 * Wraps PageVo<Msg> in a field rather than extending it. Callers read page.getData() for the list
 * and pass lastMessageBoardId back to request the next page.
 */
package ren.ebang.model.task;

import ren.ebang.model.AllResMsgVo;
import ren.ebang.model.PageVo;

/**
 * 留言板的一页留言，lastMessageBoardId 为本页最后一条的id（取下一页时传回）
 */
public class MsgDetail extends AllResMsgVo {
	private static final long serialVersionUID = 1L;
	private Long lastMessageBoardId;
	private PageVo<Msg> page;

	public Long getLastMessageBoardId() {
		return lastMessageBoardId;
	}

	public void setLastMessageBoardId(Long lastMessageBoardId) {
		this.lastMessageBoardId = lastMessageBoardId;
	}

	public PageVo<Msg> getPage() {
		return page;
	}

	public void setPage(PageVo<Msg> page) {
		this.page = page;
	}
}
