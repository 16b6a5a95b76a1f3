/*
 * Binds evaluation history records to list rows, filling eight child views found through the id
 * array in a fixed order. The sex value picks the icon, the stored star count is halved onto a
 * read-only rating bar, and the role value picks one of two image and label pairs.
 */
package ren.ebang.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ab.util.AbViewHolder;

import java.util.List;

import ren.ebang.R;
import ren.ebang.model.task.EvaluationHistoryVo;
import ren.ebang.ui.common.zrclistview.ZrcListView;
import ren.ebang.util.MyUtil;

public class OtherAssignmentAdapter extends BaseAdapter {

	private List<EvaluationHistoryVo> dataList;
	private int resourceLayout;
	/**
	 * Must hold at least eight ids, in the order getView reads them.
	 */
	private int[] viewId;
	private LayoutInflater inflater;

	public OtherAssignmentAdapter(final Context context, List<EvaluationHistoryVo> data, int resource, int[] to, ZrcListView mList) {
		this.dataList = data;
		this.resourceLayout = resource;
		this.viewId = to;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView never asks for an item and the unchecked
		// getItem is not reached.
		return (dataList == null) ? 0 : dataList.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resourceLayout, parent, false);
		}

		ImageView itemsImg = AbViewHolder.get(convertView, viewId[0]);
		TextView itemsAge = AbViewHolder.get(convertView, viewId[1]);
		TextView itemsName = AbViewHolder.get(convertView, viewId[2]);
		TextView itemsTime = AbViewHolder.get(convertView, viewId[3]);
		RatingBar itemsRating = AbViewHolder.get(convertView, viewId[4]);
		TextView itemsDiscuss = AbViewHolder.get(convertView, viewId[5]);
		ImageView itemhint = AbViewHolder.get(convertView, viewId[6]);
		TextView hintText = AbViewHolder.get(convertView, viewId[7]);

		EvaluationHistoryVo evaluation = dataList.get(position);

		// Only "F" shows the woman icon, so any other value, including an unknown one, shows the
		// man icon. A null value throws.
		if (evaluation.getSex().equals("F")) {
			itemsImg.setImageResource(R.drawable.icon_woman_tab);
		} else {
			itemsImg.setImageResource(R.drawable.icon_man_tab);
		}

		// Appending "" turns the age into text, because setText with an int would look it up as a
		// string resource id.
		itemsAge.setText(evaluation.getAge() + "");
		itemsName.setText(evaluation.getNickname());
		itemsTime.setText(MyUtil.getTime(evaluation.getCreateTime()));
		// The rating bar is set up again on every bind, with a maximum of 10, half steps and no
		// user input.
		itemsRating.setStepSize(0.5f);
		itemsRating.setMax(10);
		itemsRating.setIsIndicator(true);
		// Stars are halved for display: 7 gives 3.5.
		itemsRating.setRating(Float.valueOf(evaluation.getStar()) / 2f);
		itemsDiscuss.setText(evaluation.getContent());

		// Role 1 gets the jie image and its label, and every other role gets the fa image.
		if (evaluation.getRole() == 1) {
			itemhint.setImageResource(R.drawable.jie);
			hintText.setText("人人帮我");
		} else {
			itemhint.setImageResource(R.drawable.fa);
			hintText.setText("我帮人人");
		}

		return convertView;
	}
}
