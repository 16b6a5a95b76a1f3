// Stand-in for the Baidu map SDK's Projection: converts view pixels to coordinates from the map's centre and
// zoom.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public LatLng fromScreenLocation(Point p) {
		MapStatus s = map.getMapStatus();
		// Linear estimate, unlike the real SDK's projection of the drawn map.
		double degPerPx = 360d / (256d * Math.pow(2, s.zoom));
		double lon = s.target.longitude + (p.x - map.width() / 2d) * degPerPx;
		double lat = s.target.latitude - (p.y - map.height() / 2d) * degPerPx * Math.cos(Math.toRadians(s.target.latitude));
		return new LatLng(lat, lon);
	}
}
