/*
 * Base helper for the chat SDK: the most recently constructed subclass instance becomes the global
 * one, and onInit sets up the SDK and reloads the last saved account name from private
 * preferences. logout signs out on a background thread and reports through the callback on that
 * thread. setUserName persists nothing until onInit has run, and subclasses clear their caches in
 * onLogout.
 */
package ren.ebang.ui.usermanage.im.applib.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * 环信辅助类：保存当前聊天账号（用户名），登录状态与注销
 */
public abstract class HXSDKHelper {
	private static final String PREFS = "hx_session";
	private static final String KEY_USERNAME = "username";
	private static HXSDKHelper me;
	protected Context appContext;
	private SharedPreferences prefs;
	private String userName;

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/** 在Application.onCreate中调用一次：初始化环信，读出上次登录的账号 */
	public synchronized boolean onInit(Context context) {
		// Later calls are ignored, so the first context wins and the SDK is initialised once; the
		// result is always true.
		if (appContext == null) {
			appContext = context.getApplicationContext();
			EMChat.getInstance().init(appContext);
			prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			userName = prefs.getString(KEY_USERNAME, null);
		}
		return true;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
		save(KEY_USERNAME, userName);
	}

	private void save(String key, String value) {
		if (prefs != null) {
			prefs.edit().putString(key, value).commit();
		}
	}

	/** 聊天服务器是否已登录 */
	public boolean isLogined() {
		return EMChat.getInstance().isLoggedIn();
	}

	/** 退出聊天账号，结果在后台线程回调 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					EMChatManager.getInstance().logout();
				} catch (Exception e) {
					// On failure the saved name and caches stay as they were, and the callback, if
					// given, gets code -1 with the exception message.
					if (callback != null) {
						callback.onError(-1, e.getMessage());
					}
					return;
				}
				// With the name cleared, ChatDBHelper falls back to the database without an
				// account prefix.
				setUserName(null);
				onLogout();
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}).start();
	}

	/** 注销后清理缓存数据 */
	protected abstract void onLogout();
}
