/*
 * Shows a swipeable full-screen gallery of description images whose relative paths arrive in the
 * "urls" extra, starting at the index in the "ID" extra. Inside the adapter each path is prefixed
 * with the application's resource address and handed to an ImageDetailFragment. A "current/total"
 * label follows page changes. The pager position is saved with the instance state and read back in
 * onCreate before the first setCurrentItem.
 */
package ren.ebang.ui.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.common.view.HackyViewPager;
import ren.ebang.ui.common.view.imageview.ImageDetailFragment;

public class DescPicActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	private ArrayList<String> descImgs = new ArrayList<String>();

	private HackyViewPager mPager;

	private int pagerPosition;
	private TextView pageNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBangApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_desc_pic);

		Intent intent = getIntent();
		// Defaults to 0, the first image, when no index is passed.
		pagerPosition = intent.getIntExtra("ID", 0);
		descImgs = intent.getStringArrayListExtra("urls");

		mPager = (HackyViewPager) findViewById(R.id.pager);

		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), descImgs);
		mPager.setAdapter(mAdapter);

		pageNum = (TextView) findViewById(R.id.page_num);
		// With a single image the counter is hidden; otherwise a 0-based index of 2 with five urls
		// reads "3/5".
		if (descImgs.size() == 1)
			pageNum.setVisibility(View.GONE);
		else
			pageNum.setText(pagerPosition + 1 + "/" + descImgs.size());

		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);
		// Registered after the initial jump, so that jump does not pass through onPageSelected;
		// from here each page change rewrites the counter.
		mPager.setOnPageChangeListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		pageNum.setText(position + 1 + "/" + descImgs.size());
	}

	private static final String STATE_POSITION = "STATE_POSITION";

	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null list gives an empty pager rather than a failure.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// The relative entry is joined to the resource address by plain concatenation, e.g.
			// the prefix followed by "a.jpg".
			String url = EBangApplication.getInstance().getResourceAddress()
					+ fileList.get(position);
			return ImageDetailFragment.newInstance(url);
		}

	}

}
