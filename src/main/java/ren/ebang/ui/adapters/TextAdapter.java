/*
 * Single-choice text list whose rows are TextViews built in code, each with normalSelector as
 * background; the selected row shows selectedDrawable on its right. A row click records its
 * position as selected, redraws the list so the mark moves, then calls the optional listener.
 */
package ren.ebang.ui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 单选文字列表：选中项右侧显示 selectedDrawable，各行背景为 normalSelector
 */
public class TextAdapter extends BaseAdapter {
	private Context context;
	private List<String> items;
	private int selectedDrawable;
	private int normalSelector;
	private float textSize = 15;
	/**
	 * -1 means nothing is selected yet, so no row shows the mark.
	 */
	private int selectedPosition = -1;
	private OnItemClickListener listener;

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	public TextAdapter(Context context, List<String> items, int selectedDrawable, int normalSelector) {
		this.context = context;
		this.items = items;
		this.selectedDrawable = selectedDrawable;
		this.normalSelector = normalSelector;
	}

	/** 文字大小（sp） */
	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null) {
			view = new TextView(context);
			// 12dp converted to pixels for the current density; the left and right padding are
			// twice that.
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
					context.getResources().getDisplayMetrics());
			view.setPadding(pad + pad, pad, pad + pad, pad);
			view.setGravity(Gravity.CENTER_VERTICAL);
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Size, text, background and mark are set on each bind because a recycled view still holds
		// the previous row's values.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setText(items.get(position));
		view.setBackgroundResource(normalSelector);
		view.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				position == selectedPosition ? selectedDrawable : 0, 0);
		// A new listener is attached on each bind so the captured position matches the row now
		// shown.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = position;
				notifyDataSetChanged();
				if (listener != null) {
					listener.onItemClick(v, position);
				}
			}
		});
		return view;
	}
}
