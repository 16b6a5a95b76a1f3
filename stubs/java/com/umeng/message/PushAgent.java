// Stand-in for the Umeng push SDK's PushAgent: there is no push server, so nothing arrives unless the
// app's push service is started with a "body" extra.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent();
		return instance;
	}

	public void onAppStart() {
	}

	/**
	 * Empty here, whereas the Umeng SDK registers the device with its push service in this call,
	 * so no device token is ever obtained.
	 */
	public void enable() {
	}
}
