/*
 * Common status and message carried by server replies; the response classes here extend it and add
 * their own payload fields.
 */
package ren.ebang.model;

import java.io.Serializable;

/**
 * 接口返回的公共部分：status "0" 为成功，"401" 为未登录，其它为失败，msg 为提示信息
 */
public class AllResMsgVo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
