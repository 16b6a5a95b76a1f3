// Stand-in for the Umeng analytics SDK's MobclickAgent: statistics are not collected.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	/**
	 * Empty here, whereas the Umeng SDK fetches the app's online parameters from its server in
	 * this call, so none are ever loaded.
	 */
	public static void updateOnlineConfig(Context context) {
	}
}
