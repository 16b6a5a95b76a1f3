/*
 * Shows the chosen pictures from BimpUtil.bmp as a thumbnail grid, with one trailing add-picture
 * cell until six cells are filled. update() decodes the BimpUtil.drr paths that have no bitmap yet
 * on a background thread. It then posts the result to the main thread, which appends it to
 * BimpUtil.bmp, sets BimpUtil.max and refreshes the grid. The loading and again flags allow one
 * decode at a time and rerun it when update() was called meanwhile.
 */
package ren.ebang.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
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
 * 已选图片网格：BimpUtil.bmp 的缩略图，末尾一格为"添加"（最多6张）
 */
public class GridAdapter extends BaseAdapter {
	private static final int MAX_PICTURES = 6;
	private LayoutInflater inflater;
	/**
	 * Decode results are posted to the main looper so the list change and notifyDataSetChanged run
	 * on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean loading;
	private boolean again;

	public GridAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/** 在后台解码 BimpUtil.drr 中尚未加载的图片，完成后刷新 */
	public void update() {
		if (loading) {
			again = true;
			return;
		}
		// bmp.size() is how many paths are already decoded, so paths from that index on in drr are
		// pending. With 2 bitmaps and 4 paths, the paths at 2 and 3 are decoded.
		final int start = BimpUtil.bmp.size();
		final List<String> paths = new ArrayList<String>(
				BimpUtil.drr.subList(Math.min(start, BimpUtil.drr.size()), BimpUtil.drr.size()));
		if (paths.isEmpty()) {
			BimpUtil.max = start;
			notifyDataSetChanged();
			return;
		}
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
				for (String path : paths) {
					try {
						bitmaps.add(BimpUtil.revitionImageSize(path));
					} catch (IOException e) {
						// Stops at the first unreadable file, so the bitmaps kept stay in the same
						// order as drr.
						break;
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						loading = false;
						// If bmp changed size while decoding, this batch no longer lines up with
						// drr from start, so it is dropped and a new pass runs.
						if (BimpUtil.bmp.size() == start) {
							BimpUtil.bmp.addAll(bitmaps);
						} else {
							again = true;
						}
						BimpUtil.max = BimpUtil.bmp.size();
						notifyDataSetChanged();
						if (again) {
							again = false;
							update();
						}
					}
				});
			}
		}).start();
	}

	@Override
	public int getCount() {
		// Adds one cell for the add icon, capped at six: 5 pictures give 6 cells, and 6 pictures
		// give 6 cells with no add cell.
		return Math.min(BimpUtil.bmp.size() + 1, MAX_PICTURES);
	}

	@Override
	public Object getItem(int position) {
		return position < BimpUtil.bmp.size() ? BimpUtil.bmp.get(position) : null;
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
		if (position < BimpUtil.bmp.size()) {
			image.setImageBitmap(BimpUtil.bmp.get(position));
		} else {
			image.setImageResource(R.drawable.icon_addpic_unfocused);
		}
		return convertView;
	}
}
