// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon, either a bitmap or a drawable resource.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
	private Bitmap bitmap;
	private final int resId;

	BitmapDescriptor(Bitmap bitmap, int resId) {
		this.bitmap = bitmap;
		this.resId = resId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getResourceId() {
		return resId;
	}

	/** Drops the icon; the caller's own bitmap is left alone. */
	public void recycle() {
		bitmap = null;
	}
}
