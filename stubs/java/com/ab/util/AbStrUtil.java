// Stand-in for the andbase framework's AbStrUtil (only isEmpty is used).
package com.ab.util;

public class AbStrUtil {

	/** True for null or a string of only blanks. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
