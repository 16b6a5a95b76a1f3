/*
 * Pairs a map coordinate with the view shown there for one user; the caller sets both, and either
 * may be null.
 */
package ren.ebang.model;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/**
 * 地图上一个用户的弹出视图及其位置
 */
public class UserMapModel {
	private LatLng latLng;
	private View view;

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}
}
