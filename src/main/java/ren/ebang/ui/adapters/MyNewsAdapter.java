/*
 * Builds rows for a message list, each with a round avatar, a sex icon, a name, a time, a short
 * synopsis and a distance. The constructor stores the list, layout and six view ids, and prepares
 * one image setup shared by every row. getView reuses or inflates a row, finds each child by its
 * id in a fixed order, starts an asynchronous avatar load from the map's full URL and copies the
 * text values. The adapter keeps a reference to the caller's list, so edits to it appear after a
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
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.util.listener.AnimateFirstDisplayListener;

/**
 * 消息管理适配器
 */
public class MyNewsAdapter extends BaseAdapter {
	ImageLoader imageLoader = null;
	private LayoutInflater inflater;
	private List dataList;// 查询获取的数据集合
	private int resourceLayout;// 子布局
	/**
	 * Six ids in this order: avatar, sex icon, name, time, synopsis, distance.
	 */
	private int[] viewId;// 指定要显示数据的控件ID
	DisplayImageOptions imgOptions;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;

	public MyNewsAdapter(Context context, List data, int resource,
			int[] to) {
		this.dataList = data;
		this.resourceLayout = resource;
		this.viewId = to;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// Placeholders for loading, empty URI and failure; memory and disk caching; RGB_565 halves
		// the memory of ARGB_8888.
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
		// A null list counts as empty.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position-based ids change when messages are added or removed.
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
		TextView itemsTime = AbViewHolder.get(convertView, viewId[3]);
		TextView itemsSynopsis = AbViewHolder.get(convertView, viewId[4]);
		TextView itemsDistance = AbViewHolder.get(convertView, viewId[5]);
		// Map values are cast to String below, so non-String values throw.
		Map<String, Object> item = (Map<String, Object>) dataList.get(position);
		// A null or empty URL shows the error placeholder rather than attempting a download.
		String imageUrl = (String) item.get("itemsImg");
		imageLoader.displayImage(imageUrl, itemsImg, imgOptions,
				animateFirstListener);
		// Only "1" selects the male icon; any other string gives the female one, and a missing key
		// fails on the equals call.
		if(((String) item.get("itemsSex")).equals("1")){
			itemsSex.setBackgroundResource(R.drawable.icon_man_tab);
		}else{
			itemsSex.setBackgroundResource(R.drawable.icon_woman_tab);
		}
		itemsName.setText((String) item.get("itemsName"));
		itemsTime.setText((String) item.get("itemsTime"));
		itemsSynopsis.setText((String) item.get("itemsSynopsis"));
		itemsDistance.setText((String) item.get("itemsDistance"));
		return convertView;
	}
  	
}
