/*
 * Grid adapter over an ordered list of image file paths; each cell decodes its picture through
 * BimpUtil.revitionImageSize when it is bound, and addItem inserts a path and refreshes.
 */
package ren.ebang.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ren.ebang.R;
import ren.ebang.util.BimpUtil;

/**
 * 图片路径列表的缩略图
 */
public class ImageShowAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> paths = new ArrayList<String>();

	public ImageShowAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addItem(int position, String path) {
		// Position is clamped into [0, size], so -1 inserts at the front and 99 on a list of 3
		// appends at the end.
		paths.add(Math.max(0, Math.min(position, paths.size())), path);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		try {
			// Decodes on every bind, on the calling thread; a failed read clears the cell so a
			// recycled view does not keep its old picture.
			image.setImageBitmap(BimpUtil.revitionImageSize(paths.get(position)));
		} catch (IOException e) {
			image.setImageDrawable(null);
		}
		return convertView;
	}
}
