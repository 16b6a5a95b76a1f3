/*
 * Adapts task records to rows of a caller-given layout for the list form of the home screen. The
 * caller supplies the layout and an array of child view ids, and getView reads those ids in a
 * fixed order. It fills the avatar, description, nickname, remaining time, kind name and distance.
 * Kind names come from the parallel kind and code lists that MyUtil fills.
 */
package ren.ebang.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.R;
import ren.ebang.model.task.AssignmentDataVo;
import ren.ebang.util.MyUtil;
import ren.ebang.util.listener.AnimateFirstDisplayListener;

/**
 * 首页列表化界面的列表适配器
 */
public class HomeTabulationListAdapter extends BaseAdapter {
	private List<AssignmentDataVo> dataList;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Must hold at least eight ids, in the order getView reads them: avatar, description, sex,
	 * name, time, fee, kind, distance.
	 */
	private int[] viewId;
	private int resourceLayout;
	/**
	 * 图片缓存
	 */
	ImageLoader imageLoader = null;
	/**
	 * 图片缓存对象,即图片显示选项
	 */
	DisplayImageOptions imgOptions;
	/**
	 * 监听图片缓存--初次显示图片
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	
	/**
	 * @param context
	 * @param dataList
	 *            数据
	 * @param resource
	 *            行布局
	 * @param viewId
	 *            行布局id
	 * @param listView
	 *            列表
	 */
	public HomeTabulationListAdapter(Context context, List<AssignmentDataVo> dataList,
			int resource, int[] viewId, ListView listView) {
		super();
		this.dataList = dataList;
		this.context = context;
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
	}

	/**
	 * 获取个数
	 */
	@Override
	public int getCount() {
		// The list must not be null, since its size is read directly.
		return dataList.size();
	}

	/**
	 * 获取当前行
	 */
	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	/**
	 * 获取当前行ID
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取列表中至关重要的函数
	 * 
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered, and the child views are looked
		// up on the row on each call.
		if (convertView == null) {

			convertView = inflater.inflate(this.resourceLayout, parent, false);
		}
		ImageView itemsImg = AbViewHolder.get(convertView, viewId[0]);
		TextView itemsSynopsis = AbViewHolder.get(convertView, viewId[1]);
		TextView itemsSex = AbViewHolder.get(convertView, viewId[2]);
		TextView itemsName = AbViewHolder.get(convertView, viewId[3]);
		TextView itemsTime = AbViewHolder.get(convertView, viewId[4]);
		TextView itemsFee = AbViewHolder.get(convertView, viewId[5]);
		TextView itemsClassify = AbViewHolder.get(convertView, viewId[6]);
		TextView itemsDistance = AbViewHolder.get(convertView, viewId[7]);
		// 获取对象
		AssignmentDataVo task = dataList.get(position);
		// The thumbnail URL is used as given, with no resource-address prefix, and a null head
		// image object throws here.
		String imageUrl = task.getHeadImgUrl().getFileThumbUrl();

		// 加载图片
		imageLoader.displayImage(imageUrl, itemsImg, imgOptions,
				animateFirstListener);
		// 变量赋值
		itemsName.setText(task.getNickname());
		// The task id is stored as the name view's tag in string form.
		itemsName.setTag(String.valueOf(task.getTaskId()));
		itemsSynopsis.setText(task.getDescText());
		itemsTime.setText(MyUtil.getTime(task.getRemainingTime()));
		List<String> kinds = new ArrayList<String>();
		List<String> codes = new ArrayList<String>();
		// Kind names and their codes are loaded on every row, as parallel lists; the name whose
		// code is the task's kind id is shown, and no match leaves the recycled text.
		MyUtil.getSQLKind(context, kinds);
		MyUtil.getSQLCode(context, codes);
		for (int i = 0; i < kinds.size(); i++) {
			// Codes are stored as strings and parsed for the comparison, so each code must be
			// numeric and the code list at least as long as the kind list. With duplicate codes,
			// the last match wins.
			if (Integer.parseInt(codes.get(i)) == task.getKindId()) {
				itemsClassify.setText(kinds.get(i));
			}
		}
		// The area is shown as its raw number, without passing through MyUtil.getArea.
		itemsDistance.setText(String.valueOf(task.getArea()));

		return convertView;
	}

}
