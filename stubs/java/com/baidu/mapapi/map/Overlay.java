// Stand-in for the Baidu map SDK's Overlay: something added to a BaiduMap; remove() takes it off again.
package com.baidu.mapapi.map;

public abstract class Overlay {
	final BaiduMap map;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
