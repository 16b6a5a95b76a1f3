// Stand-in for the Umeng push SDK's base service: each intent handed to it is a push message ("body" extra
// holds the message JSON) and goes to onMessage on the service's worker thread.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class UmengBaseIntentService extends IntentService {
	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null)
			onMessage(this, intent);
	}

	protected void onMessage(Context context, Intent intent) {
	}
}
