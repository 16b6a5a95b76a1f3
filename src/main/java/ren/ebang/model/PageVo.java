/*
 * Generic page container that several list replies reuse by fixing T in a subclass; data may be
 * null when unset, so check it before iterating.
 */
package ren.ebang.model;

import java.util.List;

/**
 * 分页数据：total 为从本页起（本次查询的游标之后）的条数，大于 data 的条数时还有下一页；data 为本页数据
 */
public class PageVo<T> {
	private int total;
	private List<T> data;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<T> getData() {
		return data;
	}

	public void setData(List<T> data) {
		this.data = data;
	}
}
