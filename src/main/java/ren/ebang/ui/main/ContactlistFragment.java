/*
 * Shows the friends tab: a header with entries to the friends list, new-friend requests and
 * recommended friends, followed by chat conversations, newest first. onCreateView builds the list,
 * header and adapter. refresh runs on resume and whenever the fragment is shown again. It reloads
 * conversations from the chat SDK, sets the request badge from the application's count and sets
 * the recommendation text from its cache. The inner adapter reads the shared conversations list
 * and the friends database to draw each row. Taps open a chat, a header page or the add-contact
 * page, each with the same slide animation.
 */
package ren.ebang.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ren.ebang.R;
import ren.ebang.db.FriendsDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.FriendsDBVo;
import ren.ebang.ui.chat.FriendsListActivity;
import ren.ebang.ui.usermanage.im.activity.AddContactActivity;
import ren.ebang.ui.usermanage.im.activity.ChatActivity;
import ren.ebang.ui.usermanage.im.activity.DemoHXSDKHelper;
import ren.ebang.ui.usermanage.im.activity.NewFriendsMsgActivity;
import ren.ebang.ui.usermanage.im.activity.RecommendFriendActivity;
import ren.ebang.ui.usermanage.im.applib.controller.HXSDKHelper;
import ren.ebang.ui.usermanage.im.db.User;
import ren.ebang.util.MyUtil;

/**
 * 好友页：通讯录、新的朋友、推荐好友入口和会话列表
 */
public class ContactlistFragment extends Fragment implements View.OnClickListener {
	/**
	 * Filled by refresh and read by the adapter; it is cleared and refilled in place, so the
	 * adapter keeps pointing at the same list.
	 */
	private final List<EMConversation> conversations = new ArrayList<EMConversation>();
	private ConversationAdapter adapter;
	private FriendsDB friendsDB;
	private TextView applyNum;
	private TextView recommendMsg;
	private TextView recommendTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
		// Kept for the adapter, which looks up each row's display name and avatar here.
		friendsDB = new FriendsDB(getActivity());
		ListView listView = (ListView) view.findViewById(R.id.list);
		View header = inflater.inflate(R.layout.chat_list_head, listView, false);
		// With the header at list position 0, list positions run one ahead of conversation
		// indexes.
		listView.addHeaderView(header);
		applyNum = (TextView) header.findViewById(R.id.unread_address_number);
		recommendMsg = (TextView) header.findViewById(R.id.recommend_message);
		recommendTime = (TextView) header.findViewById(R.id.recommend_time);
		header.findViewById(R.id.friend_btn).setOnClickListener(this);
		header.findViewById(R.id.ll_group).setOnClickListener(this);
		header.findViewById(R.id.recommend).setOnClickListener(this);
		view.findViewById(R.id.addBtn).setOnClickListener(this);
		adapter = new ConversationAdapter(inflater);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// getItemAtPosition accounts for the header offset; a header tap yields no
				// conversation and fails the instanceof check.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof EMConversation && !MyUtil.isFastClick()) {
					Intent intent = new Intent(getActivity(), ChatActivity.class);
					intent.putExtra("userId", ((EMConversation) item).getUserName());
					startActivity(intent);
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hide and show switches do not call onResume, so this keeps the list current when the tab
		// comes back into view.
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * 重新读取会话列表、好友申请数和推荐好友
	 */
	public void refresh() {
		// refresh is public and can be called before onCreateView has built the views; it then
		// does nothing.
		if (adapter == null) {
			return;
		}
		conversations.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Only conversations that hold messages are listed, so each row and the sort have a
			// last message to read.
			if (conversation.getMsgCount() > 0) {
				conversations.add(conversation);
			}
		}
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long l = lhs.getLastMessage().getMsgTime();
				long r = rhs.getLastMessage().getMsgTime();
				// Sorts descending by last message time: compare(100, 200) returns 1, so the
				// conversation at 200 comes first; equal times keep their relative order.
				return l == r ? 0 : (l < r ? 1 : -1);
			}
		});
		adapter.notifyDataSetChanged();
		int count = EBangApplication.getInstance().getApplyCon();
		// INVISIBLE rather than GONE keeps the badge's space in the header; the text is set even
		// when the count is zero.
		applyNum.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
		applyNum.setText(String.valueOf(count));
		showRecommendFriend();
	}

	/**
	 * 推荐好友条目：显示缓存的推荐人和推荐时间
	 */
	public void showRecommendFriend() {
		// Guards calls made before the header views exist.
		if (recommendMsg == null) {
			return;
		}
		String friends = EBangApplication.getInstance().cacheLand.getRecommendfriend();
		String time = EBangApplication.getInstance().cacheLand.getRecommendtime();
		// Null or empty cached values clear any previous text.
		recommendMsg.setText(TextUtils.isEmpty(friends) ? "" : friends);
		recommendTime.setText(TextUtils.isEmpty(time) ? "" : time);
	}

	@Override
	public void onClick(View v) {
		// A rapid repeat tap is dropped, and the transition is skipped with it.
		if (MyUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.friend_btn:
			startActivity(new Intent(getActivity(), FriendsListActivity.class));
			break;
		case R.id.ll_group:
			// 进入新的朋友即清空申请角标
			User newFriends = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList()
					.get("item_new_friends");
			if (newFriends != null) {
				newFriends.setUnreadMsgCount(0);
			}
			// Resetting the application count stops refresh from showing the badge again on
			// return.
			EBangApplication.getInstance().setApplyCon(0);
			applyNum.setVisibility(View.INVISIBLE);
			startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
			break;
		case R.id.recommend:
			// 返回 1020 时 MainActivity 调用 showRecommendFriend()
			getActivity().startActivityForResult(new Intent(getActivity(), RecommendFriendActivity.class), 1020);
			break;
		case R.id.addBtn:
			startActivity(new Intent(getActivity(), AddContactActivity.class));
			break;
		}
		// Runs after the switch for every tap that passed the fast-click check, so each opened
		// page uses the same slide-in transition.
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private class ConversationAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		/**
		 * Month-day hour:minute with no year; one formatter per adapter.
		 */
		private final SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		ConversationAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every view below is set on each call, including the avatar
			// fallback and the badge visibility.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
			}
			EMConversation conversation = conversations.get(position);
			EMMessage last = conversation.getLastMessage();
			FriendsDBVo friend = friendsDB.find(conversation.getUserName());
			ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
			TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			((TextView) convertView.findViewById(R.id.name)).setText(friend != null
					&& !TextUtils.isEmpty(friend.getUsername()) ? friend.getUsername() : conversation.getUserName());
			((TextView) convertView.findViewById(R.id.message)).setText(ChatActivity.getMessageDigest(last));
			((TextView) convertView.findViewById(R.id.time)).setText(format.format(new Date(last.getMsgTime())));
			int count = conversation.getUnreadMsgCount();
			unread.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
			unread.setText(String.valueOf(count));
			// The literal string "null" is treated like a missing portrait; otherwise the image is
			// loaded from the resource address followed by the stored path.
			if (friend != null && !TextUtils.isEmpty(friend.getPortrait()) && !"null".equals(friend.getPortrait())) {
				MyUtil.imgLoading(avatar, EBangApplication.getInstance().getResourceAddress()
						+ friend.getPortrait(), getActivity());
			} else {
				avatar.setImageResource(R.drawable.default_avatar);
			}
			return convertView;
		}
	}
}
