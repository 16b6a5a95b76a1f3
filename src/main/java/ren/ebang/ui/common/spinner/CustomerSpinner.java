/*
 * Spinner whose click opens a title-less dialog listing the strings from setList in place of the
 * platform popup. Tapping a row calls setSelection with that position and closes the dialog; the
 * spinner's own adapter supplies what is then shown.
 */
package ren.ebang.ui.common.spinner;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.R;

/**
 * 点击时弹出自定义列表的下拉框，选中项通过 setSelection 生效
 */
public class CustomerSpinner extends Spinner {

	/**
	 * Dialog rows are indexed from this list, so it must line up with the spinner adapter for
	 * setSelection to pick the matching entry.
	 */
	private List<String> list = new ArrayList<String>();

	public CustomerSpinner(Context context) {
		super(context);
	}

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show on the next click.
	 */
	public void setList(ArrayList<String> list) {
		this.list = list;
	}

	@Override
	public boolean performClick() {
		final Context context = getContext();
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View content = LayoutInflater.from(context).inflate(R.layout.spinner_formcustom, null);
		ListView listView = (ListView) content.findViewById(R.id.formcustomspinner_list);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// ViewHolder keeps the row's TextView in the view tag so recycled rows skip
				// findViewById.
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
					holder = new ViewHolder();
					holder.textView = (TextView) convertView.findViewById(R.id.textView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.textView.setText(list.get(position));
				return convertView;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setSelection(position);
				dialog.dismiss();
			}
		});
		dialog.setContentView(content);
		dialog.show();
		// Returning true reports the click as handled; super.performClick is not called, so the
		// platform popup does not open.
		return true;
	}
}
