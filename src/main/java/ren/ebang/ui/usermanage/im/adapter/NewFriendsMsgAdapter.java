/*
 * Fills each invitation row from an InviteMessage and uses the local FriendsDB entry for the
 * sender to show a display name and avatar when one exists. Pending requests show an agree button
 * that re-fires the list's own item click for that row. Acceptance is therefore handled wherever
 * the list's item click listener is set. Settled requests hide the button and show a status label
 * instead.
 */
package ren.ebang.ui.usermanage.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import ren.ebang.R;
import ren.ebang.db.FriendsDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.FriendsDBVo;
import ren.ebang.ui.usermanage.im.activity.InviteMessage;
import ren.ebang.ui.usermanage.im.activity.InviteMessage.InviteMesageStatus;

/**
 * 好友申请列表：头像 tag 为该条申请，名字 tag 为申请人id
 */
public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {
	private FriendsDB friendsDB;

	public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects) {
		super(context, textViewResourceId, objects);
		friendsDB = new FriendsDB(context);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_invite_msg, parent, false);
		}
		final View row = convertView;
		ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
		TextView name = (TextView) row.findViewById(R.id.name);
		TextView message = (TextView) row.findViewById(R.id.message);
		Button agree = (Button) row.findViewById(R.id.agree);
		TextView state = (TextView) row.findViewById(R.id.user_state);

		InviteMessage msg = getItem(position);
		// A sender with no local entry, or a null sender, falls back to the raw sender id and the
		// default avatar.
		FriendsDBVo applicant = msg.getFrom() == null ? null : friendsDB.apply(msg.getFrom());
		avatar.setTag(msg);
		name.setTag(msg.getFrom());
		name.setText(applicant != null && !TextUtils.isEmpty(applicant.getUsername())
				? applicant.getUsername() : msg.getFrom());
		message.setText(TextUtils.isEmpty(msg.getReason()) ? "请求加你为好友" : msg.getReason());
		// Resetting first keeps a recycled row from showing the previous sender's picture while
		// the image loader fetches the new one.
		avatar.setImageResource(R.drawable.default_avatar);
		if (applicant != null && !TextUtils.isEmpty(applicant.getPortrait())) {
			ImageLoader.getInstance().displayImage(
					EBangApplication.getInstance().getResourceAddress() + applicant.getPortrait(), avatar);
		}

		InviteMesageStatus status = msg.getStatus();
		if (status == InviteMesageStatus.BEINVITEED || status == InviteMesageStatus.BEAPPLYED) {
			agree.setVisibility(View.VISIBLE);
			state.setVisibility(View.GONE);
			// 同意/拒绝在详情页处理，按钮与点击整行相同
			agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (parent instanceof AdapterView) {
						AdapterView<?> list = (AdapterView<?>) parent;
						// getPositionForView counts any list header, so the item click receives
						// the same position as a tap on the row itself.
						list.performItemClick(row, list.getPositionForView(row), getItemId(position));
					}
				}
			});
		} else {
			agree.setVisibility(View.GONE);
			state.setVisibility(View.VISIBLE);
			// Only AGREED, BEAGREED and BEREFUSED get their own text; REFUSED, the only other
			// status that reaches this branch, shows as refused.
			state.setText(status == InviteMesageStatus.AGREED ? "已同意"
					: status == InviteMesageStatus.BEAGREED ? "对方已同意"
					: status == InviteMesageStatus.BEREFUSED ? "对方已拒绝" : "已拒绝");
		}
		return row;
	}
}
