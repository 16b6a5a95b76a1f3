/*
 * Adapts a list of blocked users to rows of the row_black layout. Each row shows the avatar,
 * nickname, sex icon, age, a half-step star rating and a formatted time. Avatars are fetched
 * through the shared Universal Image Loader instance with memory and disc caching. getTime turns
 * the stored creation stamp into a short month-day and time text.
 */
package ren.ebang.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.BlackListData;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.util.listener.AnimateFirstDisplayListener;

/**
 * 黑名单列表适配器
 */
@SuppressLint("SimpleDateFormat")
public class BlackListAdapter extends BaseAdapter {
	/**
	 * May be null, in which case getCount reports no rows.
	 */
	private List<BlackListData> listDatas;
	private Context context;
	private LayoutInflater inflater;
	ImageLoader imageLoader = null;
	DisplayImageOptions imgOptions;
	/**
	 * 图片缓存监听器，初次显示图片
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public BlackListAdapter(Context context,
			List<BlackListData> listDatas) {
		this.listDatas = listDatas;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// The loading icon shows while fetching, the error icon for an empty URL and the empty
		// icon on failure. RGB_565 uses half the bitmap memory of ARGB_8888 but has no alpha.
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
		return listDatas == null ? 0 :listDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return listDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and a new row is inflated only when the list offers none to reuse, so
		// every field below must be set on each call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_black, parent, false);
		}
		RoundImageView itemsImg = AbViewHolder.get(convertView, R.id.avatar);
		TextView itemsName = AbViewHolder.get(convertView, R.id.name);
		ImageView itemsSex = AbViewHolder.get(convertView, R.id.sex);
		TextView itemsAge = AbViewHolder.get(convertView, R.id.age);
		RatingBar itemsStar = AbViewHolder.get(convertView, R.id.room_ratingbar);
		TextView itemsTime = AbViewHolder.get(convertView, R.id.blck_time);

		// 获取对象
		BlackListData user = listDatas.get(position);
		// The head URL is appended to the application's resource address to form the full image
		// URL.
		String imageUrl = EBangApplication.getInstance()
				.getResourceAddress() + user.getHeadUrl();
		// 加载图片
		imageLoader.displayImage(imageUrl, itemsImg, imgOptions,
				animateFirstListener);
		itemsName.setText(user.getNickname());
		itemsName.setTag(user.getUserId());
		// Only "F" gives the woman icon; any other value, including an empty one, gives the man
		// icon, and a null sex throws.
		if (user.getSex().equals("F")) {
			itemsSex.setImageResource(R.drawable.icon_woman_tab);
		} else {
			itemsSex.setImageResource(R.drawable.icon_man_tab);
		}
		itemsAge.setText(user.getAge() + "岁");
		// The star value is a numeric string that is halved for the bar, e.g. "7" shows 3.5 stars;
		// a non-numeric value throws.
		itemsStar.setRating(Float.valueOf(user.getStar()) / 2);
		itemsTime.setText(getTime(user.getCreateTime()));
		itemsStar.setStepSize(0.5f);
        itemsStar.setMax(10);
        itemsStar.setIsIndicator(true);
		return convertView;
	}
	
	/**
	 * Expects a 14-digit stamp in yyyyMMddHHmmss form and returns it as MM-dd HH:mm. A null or
	 * empty stamp, or one that fails to parse, shows the current time instead, so the method
	 * always returns a text.
	 */
	public String getTime(String time) {
		String shown;
		SimpleDateFormat shownFormat = new SimpleDateFormat("MM-dd HH:mm");
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		if(!TextUtils.isEmpty(time)) {
			Date date;
			try {
				date = format.parse(time);
			} catch (ParseException e) {
				date = new Date();
			}
			shown = shownFormat.format(date);
		}else {
			Date date = new Date();
			shown = shownFormat.format(date);
		}
		return shown;
	}

}
