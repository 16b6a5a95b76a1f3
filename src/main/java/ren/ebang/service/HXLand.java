/*
 * Logs the current account into the Easemob chat server using credentials passed in the start
 * intent. A plain start logs in once. A start with a non-empty "dropped" extra instead schedules
 * repeated logins on a Timer, which continue until one succeeds, an error stops the service, or
 * the service is destroyed. A successful login records the credentials on the application, loads
 * local groups and conversations, seeds the contact list and updates the user's nickname.
 */
package ren.ebang.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.usermanage.im.activity.DemoHXSDKHelper;
import ren.ebang.ui.usermanage.im.applib.controller.HXSDKHelper;
import ren.ebang.ui.usermanage.im.db.User;
import ren.ebang.ui.usermanage.im.db.UserDao;

/***
 * 
 * 环信登录
 * 
 * ***/

public class HXLand extends Service {

	/**
	 * Set to true by login() and checked by both login callbacks before they act.
	 */
	private boolean progressShow;
	private SharedPreferences sp;
	private String myUsername; // 昵称
	private String userId; // 登录账号
	private String userpwd; // 登录密码
	private String dropped; // 掉线标记
	private Timer timer; // 掉线后重新登录的定时器

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// Nickname sent to the chat server after a successful login; empty when none is stored.
		myUsername = sp.getString("username", "");

		if (intent != null) {
			userId = intent.getStringExtra("userId");
			userpwd = intent.getStringExtra("userpwd");
			dropped = intent.getStringExtra("dropped");
			// Without both a user id and a password no login is started, and the service keeps
			// running idle.
			if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userpwd)) {
				if (!TextUtils.isEmpty(dropped)) {
					// 再次启动时换掉上一个定时器
					if (timer != null) {
						timer.cancel();
					}
					// A TimerTask runs on the Timer's own thread, so in this mode login() is
					// called off the main thread.
					timer = new Timer();
					TimerTask reloginTask = new TimerTask() {
						@Override
						public void run() {
							login();
						}
					};
					// 1秒后开始，每29秒重新登录一次，直到登录成功或服务停止
					timer.schedule(reloginTask, 1000L, 29000L);
				} else {
					login();
				}
			}
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	/*** 登录 ***/
	public void login() {
		progressShow = true;
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(userId, userpwd, new EMCallBack() {

			@Override
			public void onSuccess() {

				if (!progressShow) {
					return;
				}
				// 已登录，不再重新登录
				if (timer != null) {
					timer.cancel();
				}
				// 设置当前用户
				EBangApplication.getInstance().setUserName(userId);
				EBangApplication.getInstance().setPassword(userpwd);

				try {
					// 加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					// 初始化联系人
					initializeContacts();
				} catch (Exception e) {
					e.printStackTrace();
					// If loading local data fails, the login is undone on a separate thread and
					// the nickname update is skipped.
					new Thread(new Runnable() {
						public void run() {
							EBangApplication.getInstance().logout(true, null);
						}
					}).start();
					return;
				}
				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance()
						.updateCurrentUserNick(myUsername);
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(final int code, final String message) {
				if (!progressShow) {
					return;
				}
				new Thread(new Runnable() {
					public void run() {
					}
				}).start();
				// Stopping leads to onDestroy, which cancels the relogin timer, so one error also
				// ends the repeated attempts.
				HXLand.this.stopSelf();
			}
		});
	}

	/*** 好友初始化 **/
	private void initializeContacts() {
		// The saved contact list holds just one synthetic entry, keyed and named
		// "item_new_friends", with its nickname taken from the Application_and_notify string
		// resource. It replaces the helper's in-memory list and is written through UserDao.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);

		// 添加好友列表
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		UserDao dao = new UserDao(HXLand.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}
}
