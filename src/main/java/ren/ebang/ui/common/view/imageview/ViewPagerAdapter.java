package ren.ebang.ui.common.view.imageview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 图片翻页：第 i 页是 views 第 i 个，显示 urls 第 i 个地址（本地路径或网址）
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final List<ImageView> views;
	private final List<String> urls;

	public ViewPagerAdapter(Context context, List<ImageView> views, List<String> urls) {
		this.views = views;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position);
		container.addView(view);
		String url = urls.get(position);
		if (url != null && !url.contains("://")) {
			url = "file://" + url;
		}
		ImageLoader.getInstance().displayImage(url, view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
