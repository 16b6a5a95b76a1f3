package ren.ebang.ui.common.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 标签页 ViewPager，只创建当前页：相邻页先占一个空位，翻到时才交给适配器创建，离开时销毁。
 * 翻页监听用本类的 OnPageChangeListener
 */
public class LazyViewPager extends ViewPager {

	public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
	}

	public LazyViewPager(Context context) {
		super(context);
	}

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 设置适配器时当前页立即创建（不等第一次布局），调用方随后就能用到页里的控件 */
	@Override
	public void setAdapter(PagerAdapter adapter) {
		Lazy lazy = adapter == null ? null : new Lazy(adapter);
		super.setAdapter(lazy);
		if (lazy != null && lazy.shown == null && getCurrentItem() < lazy.getCount()) {
			lazy.early = new FrameLayout(getContext());
			lazy.setPrimaryItem(this, getCurrentItem(), lazy.early);
		}
	}

	/** 包装适配器：页面放在占位 FrameLayout 里，适配器看到的 container 就是这个占位 */
	private static class Lazy extends PagerAdapter {
		private final PagerAdapter real;
		private FrameLayout shown, early;
		private int shownAt;

		Lazy(PagerAdapter real) {
			this.real = real;
		}

		@Override
		public int getCount() {
			return real.getCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FrameLayout holder = early != null && shown == early && shownAt == position ? early : new FrameLayout(container.getContext());
			early = null;
			container.addView(holder);
			return holder;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (object == shown) {
				return;
			}
			empty();
			shown = (FrameLayout) object;
			shownAt = position;
			if (shown != null) {
				shown.setTag(real.instantiateItem(shown, position));
			}
		}

		private void empty() {
			if (shown != null && shown.getTag() != null) {
				real.destroyItem(shown, shownAt, shown.getTag());
				shown.setTag(null);
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object == shown) {
				empty();
				shown = null;
			}
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
