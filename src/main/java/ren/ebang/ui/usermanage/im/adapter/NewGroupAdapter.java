/*
 * Popup adapter for plain text rows using the new popup layout, without icons.
 */
package ren.ebang.ui.usermanage.im.adapter;

import android.content.Context;

import java.util.List;

import ren.ebang.R;

/**
 * 文字下拉列表
 */
public class NewGroupAdapter extends GroupAdapter {
	public NewGroupAdapter(Context context, List<String> groups) {
		super(context, R.layout.new_popu_item_view, groups, null);
	}
}
