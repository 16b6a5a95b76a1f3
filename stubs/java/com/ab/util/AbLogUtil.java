// Stand-in for the andbase framework's AbLogUtil (only the debug log is used).
package com.ab.util;

import android.util.Log;

public class AbLogUtil {

	public static void d(Class<?> tag, String message) {
		Log.d(tag.getSimpleName(), String.valueOf(message));
	}
}
