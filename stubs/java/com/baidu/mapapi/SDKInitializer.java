// Stand-in for the Baidu map SDK's initializer: nothing to set up, the map stand-ins need no engine.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	/**
	 * Empty in this stub, unlike the Baidu SDK, whose initialize sets up the map engine.
	 */
	public static void initialize(Context context) {
	}
}
