/*
 * One row of the local friends or friend-request table, with the user id kept as a string and the
 * avatar as a stored path.
 */
package ren.ebang.model;

/**
 * 本地好友表、好友申请表中的一行
 */
public class FriendsDBVo {
	private String userid;
	private String username;
	private String portrait;	//头像路径

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPortrait() {
		return portrait;
	}

	public void setPortrait(String portrait) {
		this.portrait = portrait;
	}
}
