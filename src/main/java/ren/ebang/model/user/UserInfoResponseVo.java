/*
 * Profile query reply that holds the returned users as a list of UserVo in data, which may be
 * null.
 */
package ren.ebang.model.user;

import java.util.List;

import ren.ebang.model.AllResMsgVo;

/**
 * 用户资料查询的返回
 */
public class UserInfoResponseVo extends AllResMsgVo {
	private static final long serialVersionUID = 1L;
	private List<UserVo> data;

	public List<UserVo> getData() {
		return data;
	}

	public void setData(List<UserVo> data) {
		this.data = data;
	}
}
