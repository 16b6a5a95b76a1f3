/*
 * Plain holder for a list of NearbayUserVo; unlike NearbyUserPageVo it has no AllResMsgVo base.
 */
package ren.ebang.model.user;

import java.util.List;

public class NearbayUserData {
	
	private List<NearbayUserVo> data;

	public List<NearbayUserVo> getData() {
		return data;
	}

	public void setData(List<NearbayUserVo> data) {
		this.data = data;
	}

}
