// Stand-in for the EaseMob SDK's EMChat: init(context) keeps the application context (needed for the
// new-message broadcast) and goes on with the last session (user and relay token, kept in SharedPreferences);
// new-message broadcasts wait until setAppInited() is called.
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

public class EMChat {
	private static final EMChat INSTANCE = new EMChat();
	private Context context;
	private boolean appInited;

	public static EMChat getInstance() {
		return INSTANCE;
	}

	/** Once per application instance (= process start): in-memory chat state starts empty. */
	public void init(Context context) {
		Context app = context.getApplicationContext();
		if (app == this.context)
			return;
		this.context = app;
		appInited = false;
		EMContactManager.getInstance().setContactListener(null);
		EMChatManager.getInstance().reset(session().getString("user", null), session().getString("token", null));
	}

	Context getContext() {
		return context;
	}

	/** Remembers the logged-in user and relay token (null after logout) for the next init. */
	void saveSession(String user, String token) {
		if (context != null)
			session().edit().putString("user", user).putString("token", token).commit();
	}

	private SharedPreferences session() {
		return context.getSharedPreferences("easemob_session", Context.MODE_PRIVATE);
	}

	public void setAppInited() {
		appInited = true;
		EMChatManager.getInstance().flushBroadcasts();
	}

	boolean isAppInited() {
		return appInited;
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
