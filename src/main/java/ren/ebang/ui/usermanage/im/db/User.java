/*
 * Plain chat contact holding a user name, a nickname and an unread message count.
 */
package ren.ebang.ui.usermanage.im.db;

/**
 * 环信联系人
 */
public class User {
	private String username;
	private String nick;
	/**
	 * Not a column of the contacts table, so UserDao neither saves nor restores it.
	 */
	private int unreadMsgCount;

	public User() {
	}

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
