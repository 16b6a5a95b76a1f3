// Stand-in for the Umeng push SDK's PushAgent: remembers whether push is enabled and which service handles
// messages; there is no push server, so nothing arrives unless the service is started with a "body" extra.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;
	private boolean enabled;
	private Class<? extends UmengBaseIntentService> serviceClass;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null)
			instance = new PushAgent();
		return instance;
	}

	public void onAppStart() {
	}

	public void enable() {
		enabled = true;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> cls) {
		serviceClass = cls;
	}

	public Class<? extends UmengBaseIntentService> getPushIntentServiceClass() {
		return serviceClass;
	}
}
