/*
 * Fills the rows of a person list: a round avatar, a sex icon, name, age, distance, a rating bar
 * and a count. The constructor keeps the list, layout and seven view ids, and builds one image
 * setup that all rows share. getView reuses or inflates a row, looks up each child by its id in a
 * fixed order, starts an asynchronous avatar load and copies the text fields. Unlike the job list,
 * the image value is used as a full URL, with no base address added.
 */
package ren.ebang.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.util.listener.AnimateFirstDisplayListener;

/**
 * 个人中心我的功能的适配器
 */
public class MyAssignmentAdapter extends BaseAdapter {
	ImageLoader imageLoader = null;
	private LayoutInflater inflater;
	private List dataList;// 查询获取的数据集合
	private int resourceLayout;// 子布局
	/**
	 * Seven ids in this order: avatar, sex icon, name, age, distance, rating bar, count.
	 */
	private int[] viewId;// 指定要显示数据的控件ID
	DisplayImageOptions imgOptions;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;

	public MyAssignmentAdapter(Context context, List data, int resource,
			int[] to) {
		this.dataList = data;
		this.context = context;
		this.resourceLayout = resource;
		this.viewId = to;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// Same options as the job list: loading, empty-URI and failure placeholders, memory and
		// disk caching, and RGB_565 decoding.
		imgOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_loading)
				.showImageForEmptyUri(R.drawable.icon_error)
				.showImageOnFail(R.drawable.icon_empty).cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	@Override
	public int getCount() {

		// A null list gives a count of 0, so an adapter built before the data arrives shows
		// nothing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resourceLayout, parent, false);

		}
		RoundImageView itemsImg = AbViewHolder.get(convertView, viewId[0]);
		ImageView itemsSex = AbViewHolder.get(convertView, viewId[1]);
		TextView itemsName = AbViewHolder.get(convertView, viewId[2]);
		TextView itemsAge = AbViewHolder.get(convertView, viewId[3]);
		TextView itemsDistance = AbViewHolder.get(convertView, viewId[4]);
		RatingBar itemsRatingBar = AbViewHolder.get(convertView, viewId[5]);
		TextView itemsNum = AbViewHolder.get(convertView, viewId[6]);

		// Every value read below is cast to String, so a map holding numbers throws
		// ClassCastException.
		Map<String, Object> item = (Map<String, Object>) dataList.get(position);

		// A null or empty URL makes the loader show the icon_error placeholder instead of loading.
		String imageUrl = (String) item.get("itemsImg");
		
		imageLoader.displayImage(imageUrl, itemsImg, imgOptions,
				animateFirstListener);
		// Only the exact string "1" selects the male icon; "0", "2" or "" all get the female one.
		// The key must be present, because equals is called on the value.
		if(((String) item.get("itemsSex")).equals("1")){
			itemsSex.setBackgroundResource(R.drawable.icon_man_tab);
		}else{
			itemsSex.setBackgroundResource(R.drawable.icon_woman_tab);
		}
		itemsName.setText((String) item.get("itemsName"));
		itemsAge.setText((String) item.get("itemsAge"));
		itemsDistance.setText((String) item.get("itemsDistance"));
		// Half-star steps, a maximum of 10 and indicator mode make the bar display-only, so users
		// cannot change it by touch.
		itemsRatingBar.setStepSize(0.5f);
		itemsRatingBar.setMax(10);
		itemsRatingBar.setIsIndicator(true);
		itemsNum.setText((String) item.get("itemsNum"));
		return convertView;
	}
}
