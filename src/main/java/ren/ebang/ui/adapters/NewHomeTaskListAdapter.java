/*
 * Binds a list of task records to the rows of a ListView. Each getView call fills ten child views
 * of a recycled or freshly inflated row, looking them up in the order of the id array: head image,
 * title, fee, distance, description, sex icon, name, time, authentication icon and tag image. The
 * title comes from matching the task's kind id against two parallel lists that MyUtil fills on
 * every call. The task status picks the colours and the time text, and tapping the head image
 * opens OtherActivity for the task's owner.
 */
package ren.ebang.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.AssignmentDataVo;
import ren.ebang.ui.common.timepicker.util.TextUtil;
import ren.ebang.ui.usermanage.other.OtherActivity;
import ren.ebang.util.MyUtil;

public class NewHomeTaskListAdapter extends BaseAdapter {

	private List<AssignmentDataVo> dataList;
	private int resourceLayout;
	/**
	 * Must hold at least ten ids, in the order getView reads them, or binding throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] viewId;
	private LayoutInflater inflater;
	private Context context;
	// -- IMAGE * START
	ImageLoader imageLoader = null;
	DisplayImageOptions imgOptions;
	/**
	 * Shared by all rows and overwritten on each bind, so it only ever holds the remaining-time
	 * text of the most recently bound row.
	 */
	private String times;

	public NewHomeTaskListAdapter(final Context context, List<AssignmentDataVo> data, int resource, int[] to, ListView dropDownListView) {
		this.context = context;
		// The caller's list is kept by reference, so its later changes show up after
		// notifyDataSetChanged.
		this.dataList = data;
		this.resourceLayout = resource;
		this.viewId = to;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// -- IMAGE * START
		imageLoader = ImageLoader.getInstance();
		// RGB_565 stores two bytes per pixel instead of four, which halves bitmap memory but drops
		// alpha.
		imgOptions = new DisplayImageOptions.Builder()//
		.showStubImage(R.drawable.icon_loading)
		// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.icon_error)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.icon_empty)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)
				// 设置下载的图片是否缓存在SD卡中
				.resetViewBeforeLoading(false)
				// 设置图片在下载前是否重置，复位
				.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer())//
				.build();// 构建完成
		// -- IMAGE * END
	}

	@Override
	public int getCount() {

		// A null list throws here, because there is no null check.
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every view set below must be reset on each bind or it keeps the
		// values of an earlier task.
		if (convertView == null) {
			convertView = inflater.inflate(resourceLayout, parent, false);
		}
		/* 找到自定义的item布局中的对应视图 */
		ImageView itemsImg = AbViewHolder.get(convertView, viewId[0]);
		TextView itemsTitle = AbViewHolder.get(convertView, viewId[1]);
		TextView itemsFee = AbViewHolder.get(convertView, viewId[2]);
		TextView itemsDistance = AbViewHolder.get(convertView, viewId[3]);
		TextView itemsSynopsis = AbViewHolder.get(convertView, viewId[4]);
		ImageView itemsSex = AbViewHolder.get(convertView, viewId[5]);
		TextView itemsName = AbViewHolder.get(convertView, viewId[6]);
		TextView itemsTime = AbViewHolder.get(convertView, viewId[7]);
		ImageView itemsAuthentication = AbViewHolder.get(convertView, viewId[8]);
		final ImageView tagImage = AbViewHolder.get(convertView, viewId[9]);

		final AssignmentDataVo task = dataList.get(position);

		// The thumbnail path of the image object is preferred, and the raw head URL is the
		// fallback. Both are prefixed with the resource address, so a null head URL still yields a
		// string ending in "null".
		String imageUrl = null;
		if (task.getHeadImgUrl() != null) {
			imageUrl = EBangApplication.getInstance().getResourceAddress() + task.getHeadImgUrl().getFileThumbUrl();
		} else {
			imageUrl = EBangApplication.getInstance().getResourceAddress() + task.getHeadUrl();
		}

		MyUtil.loadBitmap(imageUrl, itemsImg, context);

		List<String> kinds = new ArrayList<String>();
		List<String> codes = new ArrayList<String>();
		MyUtil.getSQLKind(context, kinds);
		MyUtil.getSQLCode(context, codes);
		// The codes list is read at the same index as the kinds list, so it must be at least as
		// long and hold only integers. If no code matches, the title keeps whatever text the
		// recycled row had.
		for(int i =0;i<kinds.size();i++){
			if((Integer.parseInt(codes.get(i)) == task.getKindId())){
				itemsTitle.setText(kinds.get(i));
			}
		}
		// A fee of 0 shows nothing, and other fees are truncated rather than rounded: 12.8 gives
		// "￥12". A null fee throws when it is unboxed for the comparison.
		itemsFee.setText((task.getFee() == 0) ? "" : "￥" + task.getFee().intValue());
		String desc = task.getDescText();
		Double distance = task.getArea();
		// Distances round up and print as doubles: 350.2 gives "351.0m", while 2300 becomes 2.3,
		// which rounds up to "3.0km".
		if (distance != null) {
			if (distance < 1000) {
				itemsDistance.setText(Math.ceil(distance) + "m");
			} else {
				distance /= 1000;
				distance = Math.ceil(distance);
				itemsDistance.setText(distance + "km");
			}
		} else {
			itemsDistance.setText("0m");
		}

		if (!TextUtil.isEmpty(desc)) {
			// Descriptions of 26 or more characters become their first 25 plus "...", and a
			// 25-character text is left whole.
			if (desc.length() >= 26) {
				desc = desc.substring(0, 25) + "...";
			}
		} else {
			desc = "";
		}
		if (!TextUtils.isEmpty(task.getDescVoiceUrl())) {
			itemsSynopsis.setText(desc + "[语音]");
		} else {
			itemsSynopsis.setText(desc);
		}

		// Any sex value other than "M" shows the woman icon, and a null value throws.
		if (task.getSex().equals("M")) {
			itemsSex.setImageResource(R.drawable.icon_man_tab);
		} else {
			itemsSex.setImageResource(R.drawable.icon_woman_tab);
		}

		// 设置是否已经报名
		itemsSex.setTag(task.getJoinStatus());
		// 设置是否已认证
		if (task.getAuthStatus().equals("2")) {
			// The icon is visible only for authentication status "2". Every other status sets it
			// GONE, which also undoes the state left by a recycled row.
			itemsAuthentication.setVisibility(View.VISIBLE);
		} else {
			itemsAuthentication.setVisibility(View.GONE);
		}
		String name = task.getNickname();
		// Names of 9 or more characters are cut to 8 plus "...". An empty name leaves the previous
		// row's text in place.
		if (!TextUtil.isEmpty(name)) {
			if (name.length() >= 9) {
				name = name.substring(0, 8) + "...";
			}
			itemsName.setText(name);
		}

		itemsName.setTag(task.getTaskId());
		times = MyUtil.getTime(task.getRemainingTime());

		// Status "0" shows the remaining time. 0x990000FF is blue with alpha 0x99, about 60%
		// opacity.
		if ("0".equals(task.getTaskStatus())) {
			itemsTime.setText(times);
			itemsFee.setTextColor(Color.RED);
			itemsTitle.setTextColor(Color.BLACK);
			itemsTime.setTextColor(0x990000FF);
			tagImage.setVisibility(View.GONE);
		} else {
			// Other statuses grey the row and show the tag image. Only "1", "2" and "9" replace
			// the time text, so any other status keeps the recycled text.
			itemsTitle.setTextColor(Color.GRAY);
			tagImage.setVisibility(View.VISIBLE);
			itemsTime.setTextColor(Color.GRAY);
			itemsFee.setTextColor(Color.GRAY);

			if ("1".equals(task.getTaskStatus())) {
				itemsTime.setText("进行中");
			}
			if ("2".equals(task.getTaskStatus())) {
				itemsTime.setText("已取消");
			}
			if ("9".equals(task.getTaskStatus())) {
				itemsTime.setText("已完成");
			}
		}
		// 设置点击任务头像跳转页面
		itemsImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new listener is set on every bind, so a recycled row opens the task captured
				// in this call, not an earlier one.
				Intent intent = new Intent(context, OtherActivity.class);
				intent.putExtra("userId", task.getUserId());
				// The area is in metres, e.g. 1500 gives "1.5km"; no area gives "0m", as in the row.
				intent.putExtra("distance", task.getArea() == null ? "0m" : MyUtil.getArea(task.getArea()));
				context.startActivity(intent);
			}
		});

		return convertView;
	}

}
