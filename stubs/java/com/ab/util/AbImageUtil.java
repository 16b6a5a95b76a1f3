// Stand-in for the andbase framework's AbImageUtil (only bytes2Bimap is used).
package com.ab.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class AbImageUtil {

	/** Decodes image bytes; null for no bytes or undecodable data. */
	public static Bitmap bytes2Bimap(byte[] b) {
		if (b == null || b.length == 0) return null;
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}
}
