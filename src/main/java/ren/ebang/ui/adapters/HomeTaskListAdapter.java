/*
 * Adapts task records to rows of a caller-given layout for the home task list, filling ten child
 * views whose ids the caller passes in a fixed order. The kind name and kind code lists are read
 * once in the constructor and reused for every row. Each row shows the avatar, kind name, fee,
 * distance, a trimmed description, sex and verification marks, and a shortened nickname. It also
 * shows either a countdown or a status word. Tapping the avatar opens that user's profile screen.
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
import ren.ebang.ui.common.zrclistview.ZrcListView;
import ren.ebang.ui.usermanage.other.OtherActivity;
import ren.ebang.util.MyUtil;

/**
 * 首页任务适配器
 */
public class HomeTaskListAdapter extends BaseAdapter {
	// ListView数据源
	private List<AssignmentDataVo> dataList;
	// 适配器上下文
	private Context context;
	// 填充器
	private LayoutInflater inflater;
	// 行布局中视图的ID
	private int[] viewId;
	// 行布局
	private int resourceLayout;
	/**
	 * Parallel lists filled in the constructor: the kind name at index i belongs to the code at
	 * index i.
	 */
	private List<String> kinds = new ArrayList<String>();
	private List<String> codes = new ArrayList<String>();
	/**
	 * 倒计时时间
	 */
	private String times;
	/**
	 * 缓存对象声明
	 */
	ImageLoader imageLoader = null;
	/**
	 * 缓存，即图片显示选项
	 */
	DisplayImageOptions imgOptions;

	/**
	 * @param context
	 *            活动
	 * @param dataList
	 *            数据
	 * @param resource
	 *            行布局
	 * @param viewId
	 *            行布局id
	 * @param listView
	 *            列表
	 */
	public HomeTaskListAdapter(Context context,
			List<AssignmentDataVo> dataList, int resource, int[] viewId,
			ZrcListView listView) {
		super();

		this.context = context;
		this.dataList = dataList;
		this.resourceLayout = resource;
		this.viewId = viewId;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		imgOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.icon_loading)
				.showImageForEmptyUri(R.drawable.icon_error)
				.showImageOnFail(R.drawable.icon_empty).cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		MyUtil.getSQLKind(context, kinds);
		MyUtil.getSQLCode(context, codes);

	}

	/*
	 * 得到适配器中的条目数量
	 * 
	 */
	@Override
	public int getCount() {
		return dataList.size();
	}

	/*
	 * 获取适配器中的某一条数据
	 */
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	/*
	 * 获得该条数据对应的ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 适配器展示数据的方法
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is recycled, so any view whose text depends on the task
		// keeps the old row's value unless it is set below.
		if (convertView == null) {
			convertView = inflater.inflate(resourceLayout, parent, false);
		}
		// 找到各个控件
		ImageView itemsImg = AbViewHolder.get(convertView, viewId[0]);
		TextView itemsTitle = AbViewHolder.get(convertView, viewId[1]);
		TextView itemsFee = AbViewHolder.get(convertView, viewId[2]);
		TextView itemsDistance = AbViewHolder.get(convertView, viewId[3]);
		TextView itemsSynopsis = AbViewHolder.get(convertView, viewId[4]);
		ImageView itemsSex = AbViewHolder.get(convertView, viewId[5]);
		TextView itemsName = AbViewHolder.get(convertView, viewId[6]);
		TextView itemsTime = AbViewHolder.get(convertView, viewId[7]);
		ImageView itemsAuthentication = AbViewHolder.get(convertView, viewId[8]);
		ImageView tagImage = AbViewHolder.get(convertView, viewId[9]);
		// 获取对象
		final AssignmentDataVo task = dataList.get(position);
		String imageUrl;
		// Uses the head image's thumbnail when that object is present, otherwise the plain head
		// URL; either way it is appended to the application's resource address.
		if (task.getHeadImgUrl() != null) {
			imageUrl = EBangApplication.getInstance().getResourceAddress()
					+ task.getHeadImgUrl().getFileThumbUrl();
		} else {
			imageUrl = EBangApplication.getInstance().getResourceAddress()
					+ task.getHeadUrl();
		}
		MyUtil.loadBitmap(imageUrl, itemsImg, context);

		for (int i = 0; i < kinds.size(); i++) {
			if (Integer.parseInt(codes.get(i)) == task.getKindId()) {
				itemsTitle.setText(kinds.get(i));
			}
		}
		// A zero fee shows nothing; otherwise the fee is cut to whole yuan, e.g. 12.8 shows ￥12.
		itemsFee.setText(task.getFee() == 0 ? "" : "￥" +task.getFee().intValue());
		String text = task.getDescText();
		// A task without an area shows "0m", as in the other task lists.
		double area = task.getArea() == null ? 0 : task.getArea();
		itemsDistance.setText(MyUtil.getArea(area));
		if (!TextUtil.isEmpty(text)) {
			// A description of 26 or more characters keeps its first 25 and gains "...", e.g. 30
			// characters show 25 plus the ellipsis. One of exactly 25 characters is shown whole.
			if (text.length() >= 26) {
				text = text.substring(0, 25) + "...";
			}
		} else {
			text = "";
		}
		// A description with voice gets the [语音] marker after the text, even when the text is
		// empty.
		if (!TextUtils.isEmpty(task.getDescVoiceUrl())) {
			itemsSynopsis.setText(text + "[语音]");
		} else {
			itemsSynopsis.setText(text);
		}
		// 根据性别设置图标
		if (task.getSex().equals("M")) {
			itemsSex.setImageResource(R.drawable.icon_man_tab);
		} else {
			itemsSex.setImageResource(R.drawable.icon_woman_tab);
		}
		// 设置TAG值
		itemsSex.setTag(task.getJoinStatus());
		// 2：已认证
		if (task.getAuthStatus().equals("2")) {
			itemsAuthentication.setVisibility(View.VISIBLE);
		} else {
			itemsAuthentication.setVisibility(View.GONE);
		}
		String name = task.getNickname();
		// 对名字长度进行判断
		if (!TextUtil.isEmpty(name)) {
			if (name.length() >= 9) {
				name = name.substring(0, 8) + "...";
			}
			itemsName.setText(name);
		}
		itemsName.setTag(task.getTaskId());
		times = MyUtil.getTime(task.getRemainingTime());
		// Status "0" is an open task: the countdown text shows, the fee, title and time are
		// coloured, and the tag image is hidden. 0x990000FF is an ARGB colour, a partly
		// transparent blue.
		if ("0".equals(task.getTaskStatus())) {
			itemsTime.setText(times);
			itemsFee.setTextColor(Color.RED);
			itemsTitle.setTextColor(Color.BLACK);
			itemsTime.setTextColor(0x990000FF);
			tagImage.setVisibility(View.GONE);
		} else {
			// Any other status greys the row and shows the tag image. Only "1", "2" and "9" set a
			// status word, so any other status keeps the old time text.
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
		// The listener captures this row's task and area, so a recycled row gets a fresh listener
		// bound to its new task on each call.
		itemsImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						OtherActivity.class);
				intent.putExtra("userId", task.getUserId());
				// The distance extra is the area (metres) as the row shows it, e.g. 1500 gives "1.5km".
				intent.putExtra("distance", MyUtil.getArea(area));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
