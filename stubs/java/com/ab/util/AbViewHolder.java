// Stand-in for the andbase framework's AbViewHolder: finds a row's child views by id and caches them on the row's tag.
package com.ab.util;

import android.util.SparseArray;
import android.view.View;

public class AbViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		Object tag = convertView.getTag();
		if (tag == null) {
			tag = new SparseArray<View>();
			convertView.setTag(tag);
		} else if (!(tag instanceof SparseArray)) {
			return (T) convertView.findViewById(id);
		}
		SparseArray<View> holder = (SparseArray<View>) tag;
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return (T) child;
	}
}
