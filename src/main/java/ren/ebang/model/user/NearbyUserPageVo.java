/*
 * Response object carrying a list of NearbayUserVo in data together with the AllResMsgVo fields;
 * the list type is the same one NearbayUserData holds.
 */
package ren.ebang.model.user;

import java.util.List;

import ren.ebang.model.AllResMsgVo;

public class NearbyUserPageVo extends AllResMsgVo {
	
	private static final long serialVersionUID = 1L;

	private List<NearbayUserVo> data;

	public List<NearbayUserVo> getData() {
		return data;
	}

	public void setData(List<NearbayUserVo> data) {
		this.data = data;
	}

}
