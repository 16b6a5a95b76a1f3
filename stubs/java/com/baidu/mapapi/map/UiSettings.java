// Stand-in for the Baidu map SDK's UiSettings: the stand-in map has no compass to place.
package com.baidu.mapapi.map;

import android.graphics.Point;

public class UiSettings {
	public void setCompassPosition(Point point) {
	}
}
