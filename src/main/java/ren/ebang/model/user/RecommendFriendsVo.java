/*
 * Response object pairing a list of FriendsVo with a currentTime value, on top of the AllResMsgVo
 * fields.
 */
package ren.ebang.model.user;

import java.util.List;

import ren.ebang.model.AllResMsgVo;
import ren.ebang.model.task.FriendsVo;

public class RecommendFriendsVo extends AllResMsgVo {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as the raw String from the response; nothing here parses it into a time type.
	 */
	private String currentTime;

	private List<FriendsVo> friends;

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public List<FriendsVo> getFriends() {
		return friends;
	}

	public void setFriends(List<FriendsVo> friends) {
		this.friends = friends;
	}
	
	
}
