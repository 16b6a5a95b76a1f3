/*
 * Popup adapter for filter rows given as maps, using the main popup row layout and optional
 * per-position icons.
 */
package ren.ebang.ui.usermanage.im.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

import ren.ebang.R;

/**
 * 筛选条件下拉列表（"id"/"name"）
 */
public class MainGroupAdapter extends GroupAdapter {
	public MainGroupAdapter(Context context, List<Map<String, String>> groups, int[] icons) {
		super(context, R.layout.popu_main_item_view, groups, icons);
	}
}
