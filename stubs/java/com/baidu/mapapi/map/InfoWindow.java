// Stand-in for the Baidu map SDK's InfoWindow: a view pinned to a map position (the stand-in map shows none).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public InfoWindow(View view, LatLng position, int yOffset) {
	}
}
