// Stand-in for the Umeng feedback SDK's PagerSlidingTabStrip: a row of tab titles taken from a ViewPager's
// adapter; tapping a tab switches page, and the selected tab is drawn in the selected colour over a light
// underline with an indicator bar.
package com.umeng.fb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabs;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private int current;
	private boolean shouldExpand;
	private int dividerColor = 0x1A000000;
	private int underlineHeight = 2;
	private int indicatorHeight = 8;
	private int indicatorColor = 0xFF666666;
	private int textSize = 12;
	private int textColor = 0xFF666666;
	private int selectedTextColor = 0xFF666666;
	private int tabBackground;

	/**
	 * attrs only goes to the superclass; no colour or size is read from XML here, whereas the
	 * open-source PagerSlidingTabStrip reads these from styled attributes.
	 */
	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only a settled page moves the highlight, because onPageScrolled is not
				// overridden. The indicator therefore jumps rather than slides, and the strip
				// never scrolls the selected tab into view as the library's strip does.
				current = position;
				updateTabs();
				invalidate();
			}
		});
		current = pager.getCurrentItem();
		tabs.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		// With no adapter the strip just shows no tabs, whereas the library's setViewPager throws
		// IllegalStateException.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabs.addView(tab);
		}
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setLayoutParams(shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setPadding(24, 0, 24, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setTextColor(i == current ? selectedTextColor : textColor);
			if (tabBackground != 0)
				tab.setBackgroundResource(tabBackground);
			else
				tab.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getHeight();
		paint.setColor(dividerColor);
		for (int i = 0; i < tabs.getChildCount() - 1; i++) {
			View tab = tabs.getChildAt(i);
			canvas.drawLine(tab.getRight(), 12, tab.getRight(), h - 12, paint);
		}
		paint.setColor(0x1A000000);
		canvas.drawRect(0, h - underlineHeight, tabs.getWidth(), h, paint);
		paint.setColor(indicatorColor);
		View tab = tabs.getChildAt(current);
		if (tab != null)
			canvas.drawRect(tab.getLeft(), h - indicatorHeight, tab.getRight(), h, paint);
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabs();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		underlineHeight = px;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		indicatorHeight = px;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setTextSize(int px) {
		textSize = px;
		updateTabs();
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		updateTabs();
	}

	public void setTabBackground(int resId) {
		tabBackground = resId;
		updateTabs();
	}
}
