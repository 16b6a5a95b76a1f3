package ren.ebang.model;

import java.util.List;

/**
 * 分页数据：total 为总条数，data 为本页数据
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
