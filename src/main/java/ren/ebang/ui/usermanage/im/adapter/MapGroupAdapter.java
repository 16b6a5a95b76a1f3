/*
 * Popup adapter for map-page category rows given as maps, with its own row layout and no icons.
 */
package ren.ebang.ui.usermanage.im.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

import ren.ebang.R;

/**
 * 地图页分类下拉列表（"id"/"name"）
 */
public class MapGroupAdapter extends GroupAdapter {
	public MapGroupAdapter(Context context, List<Map<String, String>> groups) {
		super(context, R.layout.map_popu_item_view, groups, null);
	}
}
