/*
 * Binds a list of maps to rows of one image and one title, one map per row. The constructor stores
 * the list, row layout and view ids, and builds a single image-loading setup that every row
 * reuses. getView inflates a new row or reuses an old one, finds its two views by the ids in
 * order, starts an asynchronous image load and fills the title. The adapter keeps a reference to
 * the passed list rather than a copy, so changes to that list show once the adapter is told to
 * refresh.
 */
package ren.ebang.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.util.listener.AnimateFirstDisplayListener;

/**
 * 招聘首页类型列表公用的适配器
 */
public class JobHuntListAdapter extends BaseAdapter {
	ImageLoader imageLoader = null;
	private LayoutInflater inflater;
	private List dataList;// 查询获取的数据集合
	private int resourceLayout;// 子布局
	/**
	 * Order matters: index 0 must be an ImageView and index 1 a TextView inside the row layout.
	 */
	private int[] viewId;// 指定要显示数据的控件ID
	DisplayImageOptions imgOptions;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;

	public JobHuntListAdapter(Context context, List data, int resource,
			int[] to) {
		this.dataList = data;
		this.resourceLayout = resource;
		this.viewId = to;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// Shows the loading icon while a load runs, the error icon for an empty URI and the empty
		// icon on failure. Images are cached in memory and on disk and decoded as RGB_565, two
		// bytes per pixel.
		imgOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_loading)
				.showImageForEmptyUri(R.drawable.icon_error)
				.showImageOnFail(R.drawable.icon_empty).cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(false)
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())
				.build();
	}

	@Override
	public int getCount() {
		// dataList must not be null here, unlike the null-checked count in the other adapters.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever rows are inserted or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resourceLayout, parent, false);

		}
		ImageView itemsImg = AbViewHolder.get(convertView, viewId[0]);
		TextView itemsTitle = AbViewHolder.get(convertView, viewId[1]);

		Map<String, Object> item = (Map<String, Object>) dataList.get(position);
		// The "icon" value is a path relative to the application's resource address. With a prefix
		// P and icon "a.png" the URL is "Pa.png", and a missing icon appends the text "null".
		String imageUrl = EBangApplication.getInstance().getResourceAddress()
				+ item.get("icon");
		// The view remembers which URL was last requested for it, which matters because recycled
		// rows are reused for other positions.
		itemsImg.setTag(imageUrl);
		imageLoader.displayImage(imageUrl, itemsImg, imgOptions,
				animateFirstListener);
		itemsTitle.setText((String) item.get("name"));
		// The row's "id" travels with the title view as its tag; values must be Strings or the
		// cast throws.
		itemsTitle.setTag((String) item.get("id"));


		return convertView;
	}
}
