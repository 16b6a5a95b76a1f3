// Stand-in for the Umeng feedback SDK's Log: android.util.Log that tolerates null messages.
package com.umeng.fb.util;

public class Log {
	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
