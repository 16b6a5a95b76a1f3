/*
 * Response object GetFriends parses: getStatus() must be "0" and friends holds the EBangFriendVo
 * entries stored locally.
 */
package ren.ebang.model.user;

import java.util.List;

import ren.ebang.model.AllResMsgVo;

public class EBangFriendsVo extends AllResMsgVo {

	private List<EBangFriendVo> friends;

	public List<EBangFriendVo> getFriends() {
		return friends;
	}

	public void setFriends(List<EBangFriendVo> friends) {
		this.friends = friends;
	}
}
