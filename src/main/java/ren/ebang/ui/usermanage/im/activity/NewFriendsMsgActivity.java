/*
 * Lists the stored friend-request messages and lets the user open one to act on it. The list, its
 * adapter, the dao and an application context live in static fields, so the static refresh() can
 * reload the list from outside while a screen exists. Opening the screen zeroes the unread count
 * of the new-friends contact entry; tapping a row opens the other-user page with that message, and
 * a 1024 reply removes the tapped row.
 */
package ren.ebang.ui.usermanage.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.usermanage.im.adapter.NewFriendsMsgAdapter;
import ren.ebang.ui.usermanage.im.applib.controller.HXSDKHelper;
import ren.ebang.ui.usermanage.im.db.InviteMessgeDao;
import ren.ebang.ui.usermanage.other.AdditionalOtherActivity;
import ren.ebang.util.MyUtil;

/**
 * 新的朋友：好友申请消息列表
 */
public class NewFriendsMsgActivity extends BaseActivity {
	private ListView listView;
	public static NewFriendsMsgActivity newFriendsMsgActivity;
	private static NewFriendsMsgAdapter adapter;
	static List<InviteMessage> msgs;
	static InviteMessgeDao dao;
	private static Context context;
	private ImageView backImg;
	private TextView titleText;
	/**
	 * Remembered on each tap so onActivityResult knows which row to drop.
	 */
	private int clickedPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_friends_msg);
		EBangApplication.getInstance().addActivity(this);
		EBangApplication.getInstance().addChatActivity(this);
		listView = (ListView) findViewById(R.id.list);
		titleText = (TextView) findViewById(R.id.tv_title);
		backImg = (ImageView) findViewById(R.id.main_ico);
		// refresh() builds its dao from this context, so it needs onCreate to have run first.
		context = getApplicationContext();
		titleText.setText("新的朋友");
		dao = new InviteMessgeDao(this);
		newFriendsMsgActivity = this;
		msgs = dao.getMessagesList();
		adapter = new NewFriendsMsgAdapter(this, 1, msgs);
		listView.setAdapter(adapter);
		// set the unread message count to zero
		if (((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get(
				"item_new_friends") != null) {
			((DemoHXSDKHelper) HXSDKHelper.getInstance())
					.getContactList().get("item_new_friends")
					.setUnreadMsgCount(0);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Fast repeated taps are ignored.
				if (MyUtil.isFastClick()) {
					return;
				}
				clickedPosition = position;
				TextView userName = (TextView) view.findViewById(R.id.name);
				ImageView imageView = (ImageView) view.findViewById(R.id.avatar);
				Intent intent = new Intent(NewFriendsMsgActivity.this,
						AdditionalOtherActivity.class);
				Bundle bundle = new Bundle();
				// The avatar's tag holds the row's InviteMessage; the name's tag supplies the id
				// sent as both userId and portrait.
				bundle.putSerializable("msg", (InviteMessage) imageView.getTag());
				intent.putExtra("userId", userName.getTag().toString());
				intent.putExtra("userName", userName.getText().toString());
				intent.putExtra("portrait", userName.getTag().toString());
				intent.putExtras(bundle);
				intent.putExtra("come", "agree");
				// Request code 1023; the answer comes back through onActivityResult.
				startActivityForResult(intent, 1023);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving reports 1023 to the caller.
				setResult(1023);
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1024：已同意该申请，从列表中移除
		if (resultCode == 1024) {
			// Removes the row remembered in clickedPosition; any other result code only redraws
			// the list.
			msgs.remove(clickedPosition);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the dao from the saved context, re-reads the messages into msgs and notifies the
	 * adapter; context and adapter must already be set by onCreate.
	 */
	public static void refresh() {
		dao = new InviteMessgeDao(context);
		msgs = dao.getMessagesList();
		adapter.notifyDataSetChanged();
	}

}
