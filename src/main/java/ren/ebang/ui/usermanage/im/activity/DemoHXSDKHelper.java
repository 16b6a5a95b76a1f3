/*
 * Supplies the app's chat helper: a lazily loaded in-memory contact map, read from the per-account
 * database through UserDao, and a profile manager that pushes the locally saved nickname to the
 * chat server. The contact cache is dropped in onLogout, so the next getContactList after a new
 * login reads the newly signed-in account's database. Every read and write of the cache goes
 * through a synchronized method on this helper.
 */
package ren.ebang.ui.usermanage.im.activity;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;

import java.util.HashMap;
import java.util.Map;

import ren.ebang.ui.usermanage.im.applib.controller.HXSDKHelper;
import ren.ebang.ui.usermanage.im.db.User;
import ren.ebang.ui.usermanage.im.db.UserDao;

/**
 * 本应用的环信辅助类：内存中的联系人表
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList;
	private UserProfileManager userProfileManager;

	/** 联系人（首次从数据库读取），不为null */
	public synchronized Map<String, User> getContactList() {
		if (contactList == null) {
			if (appContext != null && isLogined()) {
				contactList = new UserDao(appContext).getContactList();
			} else {
				// Nothing is cached here: while logged out or before onInit, each call returns a
				// fresh empty map, and a later call tries the load again.
				return new HashMap<String, User>();
			}
		}
		return contactList;
	}

	public synchronized void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	public synchronized UserProfileManager getUserProfileManager() {
		if (userProfileManager == null) {
			userProfileManager = new UserProfileManager();
		}
		return userProfileManager;
	}

	@Override
	protected synchronized void onLogout() {
		contactList = null;
	}

	/**
	 * 当前用户资料：把本地保存的昵称同步到聊天服务器
	 */
	public class UserProfileManager {
		public void asyncGetCurrentUserInfo() {
			if (appContext == null) {
				return;
			}
			final String nick = appContext.getSharedPreferences("config", Context.MODE_PRIVATE)
					.getString("username", "");
			if (TextUtils.isEmpty(nick)) {
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					EMChatManager.getInstance().updateCurrentUserNick(nick);
				}
			}).start();
		}
	}
}
