/*
 * Storage helper that reports whether external storage is currently mounted.
 */
package ren.ebang.util;

import android.os.Environment;

public final class CommonUtils {

	private CommonUtils() {
	}

	/** 外部存储是否可用 */
	public static boolean isExitsSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
