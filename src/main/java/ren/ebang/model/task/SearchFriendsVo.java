/*
 * Response object for a friend search: GetApplication parses it, checks getStatus() for "0" and
 * reads the FriendsVo list in friends.
 */
package ren.ebang.model.task;

import java.util.List;

import ren.ebang.model.AllResMsgVo;

public class SearchFriendsVo extends AllResMsgVo {

	private static final long serialVersionUID = 1L;

	private List<FriendsVo> friends;

	public List<FriendsVo> getFriends() {
		return friends;
	}

	public void setFriends(List<FriendsVo> friends) {
		this.friends = friends;
	}
}
