/*
 * Shows location entries as a title and an address per row, with the first row standing for the
 * current location. The constructor keeps the list, the row layout and two view ids. getView
 * reuses or inflates a row and fills it from the map at that position, then sets the title text
 * and color by position.
 */
package ren.ebang.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.util.AbViewHolder;

import java.util.List;
import java.util.Map;

import ren.ebang.R;

/**
 * 当前位置和选择城市ListView的适配器
 *
 */
@SuppressLint("ResourceAsColor")
public class JobHuntTwoListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List dataList;// 查询获取的数据集合
	private int resourceLayout;// 子布局
	/**
	 * Index 0 is the title TextView and index 1 the address TextView.
	 */
	private int[] viewId;// 指定要显示数据的控件ID

	public JobHuntTwoListAdapter(Context context, List data, int resource,
			int[] to, ListView mList) {
		this.dataList = data;
		this.resourceLayout = resource;
		this.viewId = to;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resourceLayout, parent, false);
		}

		TextView itemsTitle = AbViewHolder.get(convertView, viewId[0]);
		TextView itemsAddress = AbViewHolder.get(convertView, viewId[1]);

		Map<String, Object> item = (Map<String, Object>) dataList.get(position);

		itemsTitle.setText((String) item.get("name"));
		// The "tab" value is stored as the title's tag, uncast, so it may be any type.
		itemsTitle.setTag(item.get("tab"));
		itemsAddress.setText((String) item.get("address"));
		// Row 0 is the current location, marked red with a "[当前]" prefix. Other rows get the
		// layouts' black back, since a recycled view may come from row 0.
		if (position == 0) {
			itemsTitle.setTextColor(convertView.getContext().getResources()
					.getColor(R.color.drawble_red));
			itemsTitle.setText("[当前]" + item.get("name"));
		} else {
			itemsTitle.setTextColor(convertView.getContext().getResources()
					.getColor(R.color.black));
		}

		return convertView;
	}

}
