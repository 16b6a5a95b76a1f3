/*
 * Pages through the chosen pictures, starting at the "ID" extra, and lets the user delete some
 * before confirming. It edits private copies of BimpUtil.bmp and BimpUtil.drr; only save() writes
 * them back and sets BimpUtil.max, so the exit button discards the deletions made here.
 */
package ren.ebang.ui.common.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.R;
import ren.ebang.util.BimpUtil;

/**
 * 浏览已选图片（extra "ID" 为起始序号），可删除；确定后才写回 BimpUtil
 */
public class PhotoActivity extends Activity implements View.OnClickListener {

	private final List<Bitmap> bmp = new ArrayList<Bitmap>();
	private final List<String> drr = new ArrayList<String>();
	private ViewPager pager;
	private PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		bmp.addAll(BimpUtil.bmp);
		drr.addAll(BimpUtil.drr);
		pager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return bmp.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PhotoActivity.this);
				image.setImageBitmap(bmp.get(position));
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// POSITION_NONE makes the pager rebuild its pages after notifyDataSetChanged, so a
				// deleted picture does not leave a stale page.
				return POSITION_NONE;
			}
		};
		pager.setAdapter(adapter);
		// ViewPager clamps an ID beyond the last page to the last page.
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		findViewById(R.id.photo_bt_del).setOnClickListener(this);
		findViewById(R.id.photo_bt_enter).setOnClickListener(this);
		findViewById(R.id.photo_bt_exit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.photo_bt_del) {
			int i = pager.getCurrentItem();
			// bmp and drr lose the same index to keep pictures and paths paired; drr is checked on
			// its own since it may be shorter.
			if (i < bmp.size()) {
				bmp.remove(i);
				if (i < drr.size()) {
					drr.remove(i);
				}
			}
			// Deleting the last picture saves the empty selection and closes, as there is nothing
			// left to page through.
			if (bmp.isEmpty()) {
				save();
				finish();
			} else {
				adapter.notifyDataSetChanged();
			}
		} else if (id == R.id.photo_bt_enter) {
			save();
			finish();
		} else if (id == R.id.photo_bt_exit) {
			finish();
		}
	}

	private void save() {
		BimpUtil.bmp.clear();
		BimpUtil.bmp.addAll(bmp);
		BimpUtil.drr.clear();
		BimpUtil.drr.addAll(drr);
		BimpUtil.max = bmp.size();
	}
}
