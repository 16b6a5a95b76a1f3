// Stand-in for the Baidu map SDK's UiSettings: keeps the map gesture/compass settings.
package com.baidu.mapapi.map;

import android.graphics.Point;

public class UiSettings {
	private Point compassPosition;

	public void setCompassPosition(Point point) {
		compassPosition = point;
	}

	public Point getCompassPosition() {
		return compassPosition;
	}
}
