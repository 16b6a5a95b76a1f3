package ren.ebang.ui.usermanage.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.R;
import ren.ebang.db.FriendsDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.FriendsDBVo;
import ren.ebang.util.MyUtil;

/**
 * 单聊页：对方为 "userId"；带 "forward_msg_id" 时先转发该消息
 */
public class ChatActivity extends BaseActivity {
	public static ChatActivity activityInstance;

	private String toChatUsername;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private ListView listView;
	private EditText editText;
	private String friendHead;
	private String myHead;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 当前会话的消息在此显示，不再交给主页面计数
			if (toChatUsername.equals(intent.getStringExtra("from"))) {
				abortBroadcast();
				refresh();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		activityInstance = this;
		EBangApplication.getInstance().addChatActivity(this);
		toChatUsername = getIntent().getStringExtra("userId");

		FriendsDBVo friend = new FriendsDB(this).find(toChatUsername);
		((TextView) findViewById(R.id.tv_title)).setText(friend != null
				&& !TextUtils.isEmpty(friend.getUsername()) ? friend.getUsername() : toChatUsername);
		friendHead = friend == null ? null : friend.getPortrait();
		myHead = getSharedPreferences("config", MODE_PRIVATE).getString("headImg", "");

		listView = (ListView) findViewById(R.id.list);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		adapter = new MessageAdapter(LayoutInflater.from(this));
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChatActivity.this, ForwardTheNewsActivity.class);
				intent.putExtra("forward_msg_id", messages.get(position).getMsgId());
				startActivity(intent);
				return true;
			}
		});
		findViewById(R.id.main_ico).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editText.getText().toString();
				if (!TextUtils.isEmpty(text.trim())) {
					editText.setText("");
					sendText(text);
				}
			}
		});

		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(5);
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		String forwardId = getIntent().getStringExtra("forward_msg_id");
		EMMessage forward = forwardId == null ? null : EMChatManager.getInstance().getMessage(forwardId);
		if (forward != null && forward.getBody() instanceof TextMessageBody) {
			sendText(((TextMessageBody) forward.getBody()).getMessage());
		}
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		if (activityInstance == this) {
			activityInstance = null;
		}
		super.onDestroy();
	}

	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.resetUnreadMsgCount();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		if (!messages.isEmpty()) {
			listView.setSelection(messages.size() - 1);
		}
	}

	private void sendText(String text) {
		final EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setTo(toChatUsername);
		// 返回主页面时切到好友页
		EBangApplication.getInstance().setChatCon(true);
		new Thread(new Runnable() {
			public void run() {
				boolean sent;
				try {
					EMChatManager.getInstance().sendMessage(message);
					sent = true;
				} catch (Exception e) {
					sent = false;
				}
				final boolean ok = sent;
				runOnUiThread(new Runnable() {
					public void run() {
						if (!ok) {
							Toast.makeText(ChatActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
						}
						refresh();
					}
				});
			}
		}).start();
	}

	/**
	 * 消息的文字摘要（会话列表也用）
	 */
	public static String getMessageDigest(EMMessage message) {
		switch (message.getType()) {
		case TXT:
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case LOCATION:
			return "[位置]";
		case VIDEO:
			return "[视频]";
		case FILE:
			return "[文件]";
		default:
			return "";
		}
	}

	private class MessageAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		MessageAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return messages.get(position).direct == EMMessage.Direct.SEND ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			boolean send = message.direct == EMMessage.Direct.SEND;
			if (convertView == null) {
				convertView = inflater.inflate(send ? R.layout.row_sent_message
						: R.layout.row_received_message, parent, false);
			}
			((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(getMessageDigest(message));
			ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
			String path = send ? myHead : friendHead;
			if (!TextUtils.isEmpty(path) && !"null".equals(path)) {
				MyUtil.imgLoading(head, EBangApplication.getInstance().getResourceAddress() + path,
						ChatActivity.this);
			} else {
				head.setImageResource(R.drawable.default_avatar);
			}
			if (send) {
				convertView.findViewById(R.id.msg_status).setVisibility(
						message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}
}
