/*
 * List adapter for the friend list grouped by first letter. It shows either the full list given at
 * construction or a filtered list set through updateListView, and it draws a letter header above
 * the first row of each group. Calling notifyDataSetChanged drops the filter, so after any data
 * change a search must be applied again through updateListView.
 */
package ren.ebang.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.Friend;
import ren.ebang.ui.usermanage.im.db.User;

/**
 * 好友列表（按拼音首字母分组）：friend_name 显示昵称，tag 为好友id
 */
public class CityListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Friend> list;
	/** 搜索结果；为null时显示全部 */
	private List<Friend> filtered;

	public CityListAdapter(Context context, List<Friend> list, List<User> contacts) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/** 显示过滤后的列表；之后调用 notifyDataSetChanged() 恢复显示全部 */
	public void updateListView(List<Friend> list) {
		// Calls the superclass directly, so the override below does not clear the filter that was
		// just set.
		filtered = list;
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		filtered = null;
		super.notifyDataSetChanged();
	}

	private List<Friend> shown() {
		return filtered != null ? filtered : list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return shown() == null ? 0 : shown().size();
	}

	@Override
	public Object getItem(int position) {
		return shown().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.city_list_item, parent, false);
		}
		TextView letter = (TextView) convertView.findViewById(R.id.city_letter);
		TextView name = (TextView) convertView.findViewById(R.id.friend_name);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		Friend friend = shown().get(position);
		// The header shows only where the letter differs from the row above, so rows must already
		// be sorted by letter: for letters A, A, B the header appears on rows 0 and 2.
		if (position == 0 || !letterOf(shown().get(position - 1)).equals(letterOf(friend))) {
			letter.setVisibility(View.VISIBLE);
			letter.setText(letterOf(friend));
		} else {
			letter.setVisibility(View.GONE);
		}
		name.setText(friend.getUserName());
		name.setTag(friend.getId());
		// Resets a recycled view to the default avatar first, so a row without an avatar path
		// never shows the previous row's image.
		avatar.setImageResource(R.drawable.default_avatar);
		if (!TextUtils.isEmpty(friend.getUserHeadSculpture())) {
			ImageLoader.getInstance().displayImage(EBangApplication.getInstance().getResourceAddress()
					+ friend.getUserHeadSculpture(), avatar);
		}
		return convertView;
	}

	private static String letterOf(Friend friend) {
		// Friends without a letter are grouped under "#", and they compare equal to each other for
		// headers.
		return TextUtils.isEmpty(friend.getFirstLetter()) ? "#" : friend.getFirstLetter();
	}
}
