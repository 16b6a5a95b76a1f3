/*
 * One entry of the local chat list, holding the user id, the display name and the userFriends
 * text, all as strings exactly as stored.
 */
package ren.ebang.model.user;

/**
 * 本地聊天列表中的一个用户
 */
public class UserChatListVo {
	private String userId;
	private String userName;
	private String userFriends;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserFriends() {
		return userFriends;
	}

	public void setUserFriends(String userFriends) {
		this.userFriends = userFriends;
	}
}
