/*
 * Response object that adds a list of BlackListData entries to AllResMsgVo; the list reads null
 * until it is set.
 */
package ren.ebang.model;

import java.util.List;

public class BlackList extends AllResMsgVo{
	private static final long serialVersionUID = 1L;
	private List<BlackListData> data;

	public List<BlackListData> getData() {
		return data;
	}

	public void setData(List<BlackListData> data) {
		this.data = data;
	}
}
