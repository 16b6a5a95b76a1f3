/*
 * Shows four full-screen images that the user swipes through before first use. The pager adapter
 * creates one center-cropped ImageView per page and removes it when the pager releases it. The
 * page listener reveals the go button only on the final page. Tapping that button records in the
 * "config" preferences that the guide was seen, opens the welcome screen and finishes this
 * activity.
 */
package ren.ebang.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ren.ebang.R;

/**
 * 首次运行的引导页，看完后进入欢迎页
 */
public class GuideActivity extends Activity {
	/**
	 * Page order follows this array; adding an entry adds a page and moves the go button to the
	 * new last page.
	 */
	private static final int[] PAGES = { R.drawable.aa, R.drawable.ab, R.drawable.ac, R.drawable.ad };
	private View goBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_viewPager);
		goBtn = findViewById(R.id.tv_go);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView page = new ImageView(GuideActivity.this);
				page.setScaleType(ImageView.ScaleType.CENTER_CROP);
				page.setImageResource(PAGES[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				goBtn.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		goBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// LogoActivity 读取此标记决定是否再显示引导页
				getSharedPreferences("config", MODE_PRIVATE).edit()
						.putBoolean("isFirstRunning", false).commit();
				startActivity(new Intent(GuideActivity.this, WelcomeActivity.class));
				// Finishing keeps back navigation from returning to the guide.
				finish();
			}
		});
	}
}
