/*
 * Binds nearby-user records to rows of the item_map_dlg_person layout, looking up each child by
 * its resource id on every call. Each row shows the user's full-size head image, sex icon, name
 * (tagged with the user id), age, an authentication badge and a read-only rating derived from the
 * user's star count.
 */
package ren.ebang.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.user.NearbayUserVo;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.util.MyUtil;

public class PeopleAdapters extends BaseAdapter {
	private Context context;
	private List<NearbayUserVo> dataList;
	private LayoutInflater inflater;
	DisplayImageOptions imgOptions;

	public PeopleAdapters(Context context, List<NearbayUserVo> data, ListView dropDownListView) {
		this.context = context;
		this.dataList = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused, so each view below is set on every bind so that no earlier
			// user's values remain.
			convertView = inflater.inflate(R.layout.item_map_dlg_person, parent, false);
		}
		// findViewById runs six times on each bind because the found views are not cached on the
		// row.
		TextView item_name = (TextView) convertView.findViewById(R.id.item_name);
		ImageView sex_img = (ImageView) convertView.findViewById(R.id.sex_ico);
		TextView item_age = (TextView) convertView.findViewById(R.id.item_age);
		RoundImageView item_head = (RoundImageView) convertView.findViewById(R.id.member_head);
		RatingBar ratingbar = (RatingBar) convertView.findViewById(R.id.room_ratingbar);
		ImageView icon_auth = (ImageView) convertView.findViewById(R.id.icon_auth);
		// A maximum of 10 with half steps fits ratings from halved star counts, and the indicator
		// mode blocks user changes.
		ratingbar.setStepSize(0.5f);
		ratingbar.setMax(10);
		ratingbar.setIsIndicator(true);

		NearbayUserVo nearbayUserVo = dataList.get(position);
		// The full file URL is used here, not the thumbnail, and a null head image object throws.
		String url = EBangApplication.getInstance().getResourceAddress() + nearbayUserVo.getHeadImgUrl().getFileUrl();
		MyUtil.loadBitmap(url, item_head, context);
		// Any sex value other than "M" shows the woman icon.
		if (nearbayUserVo.getSex().equals("M")) {
			sex_img.setImageResource(R.drawable.icon_man_tab);
		} else {
			sex_img.setImageResource(R.drawable.icon_woman_tab);
		}
		item_name.setText(nearbayUserVo.getNickname());
		item_name.setTag(nearbayUserVo.getUserId());
		// The age is followed by the Chinese year suffix: 25 gives "25岁".
		item_age.setText(nearbayUserVo.getAge() + "岁");

		// The badge is shown only for authentication status "2" and is otherwise set GONE.
		if (nearbayUserVo.getAuthStatus().equals("2")) {
			icon_auth.setVisibility(View.VISIBLE);
		} else {
			icon_auth.setVisibility(View.GONE);
		}

		// Dividing by 2f keeps the half star: 7 gives 3.5.
		ratingbar.setRating(nearbayUserVo.getStar() / 2f);
		return convertView;
	}
}
