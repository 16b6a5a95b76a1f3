// Stand-in for the Baidu map SDK's Marker: a point overlay with an extra-info Bundle.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng position;
	private final Bundle extraInfo;

	Marker(BaiduMap map, MarkerOptions o) {
		super(map);
		position = o.position;
		extraInfo = o.extraInfo;
	}

	public LatLng getPosition() {
		return position;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
