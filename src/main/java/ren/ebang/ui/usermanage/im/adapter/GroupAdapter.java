/*
 * List adapter for popup menus: each row is a String or a Map, its text goes into groupItem, and
 * an optional icon array is matched to rows by position. Subclasses only pick a different row
 * layout and pass their data through the protected constructor.
 */
package ren.ebang.ui.usermanage.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import ren.ebang.R;

/**
 * 弹出菜单列表适配器：每行 groupItem 显示名称（Map 行的 "name"，tag 为 "id"），有 groupImg 时显示对应图标
 */
public class GroupAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private int layout;
	private List<?> groups;
	private int[] icons;

	public GroupAdapter(Context context, List<String> groups, int[] icons) {
		this(context, R.layout.popu_item_view, groups, icons);
	}

	protected GroupAdapter(Context context, int layout, List<?> groups, int[] icons) {
		this.inflater = LayoutInflater.from(context);
		this.layout = layout;
		this.groups = groups;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		TextView item = (TextView) convertView.findViewById(R.id.groupItem);
		Object group = groups.get(position);
		if (group instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) group;
			// String.valueOf turns a missing "name" key into the text null instead of failing.
			item.setText(String.valueOf(map.get("name")));
			item.setTag(map.get("id"));
		} else {
			item.setText(String.valueOf(group));
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.groupImg);
		// Layouts without a groupImg view skip icons entirely.
		if (img != null) {
			if (icons != null && position < icons.length) {
				img.setImageResource(icons[position]);
				img.setVisibility(View.VISIBLE);
			} else {
				// Hiding is needed because a recycled row may still show an earlier position's
				// icon; with two icons, for example, the row at position 2 hides its image.
				img.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
