// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon (the stand-in map draws none).
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	/**
	 * Frees nothing here; the real SDK releases the icon bitmap.
	 */
	public void recycle() {
	}
}
