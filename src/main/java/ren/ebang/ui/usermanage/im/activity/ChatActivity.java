/*
 * Runs a one-to-one chat screen on top of the chat SDK. refresh reloads the conversation into the
 * shared messages list, clears its unread count and scrolls to the bottom. It runs on resume,
 * after each send, and when a new-message broadcast for this partner arrives. send builds an
 * outgoing message of any type, sends it on a background thread, then refreshes on the UI thread
 * and shows a toast if sending failed. Text, picked or captured images and map locations all reach
 * send, either from buttons or from onActivityResult. The inner adapter picks one of six row
 * layouts by message type and direction.
 */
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
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ren.ebang.R;
import ren.ebang.db.FriendsDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.FriendsDBVo;
import ren.ebang.ui.common.view.imageview.ChatPictureBrowse;
import ren.ebang.ui.viewall.map.LocationMsgActivity;
import ren.ebang.util.MyUtil;
import ren.ebang.util.ObtainSystemImg;

/**
 * 单聊页：对方为 "userId"；带 "forward_msg_id" 时先转发该消息。可发文字、图片（相册/拍照）和位置（NewBaiduMapActivity 选点）
 */
public class ChatActivity extends BaseActivity {
	/**
	 * Static handle to the latest instance; onDestroy clears it only if it still points to this
	 * one, so an older instance cannot clear a newer one.
	 */
	public static ChatActivity activityInstance;

	private String toChatUsername;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private ListView listView;
	private EditText editText;
	private String friendHead;
	private String myHead;
	private ObtainSystemImg obtainImg;
	/**
	 * Request code for the location picker; the image request codes come from ObtainSystemImg.
	 */
	private static final int REQUEST_LOCATION = 1;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 当前会话的消息在此显示，不再交给主页面计数
			if (toChatUsername.equals(intent.getStringExtra("from"))) {
				// The receiver is registered at priority 5, so aborting the ordered broadcast
				// keeps it from lower-priority receivers.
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

		// The title uses the friend's stored name or falls back to the user id; friendHead stays
		// null when the partner is not in the friends database, so the default avatar is shown.
		FriendsDBVo friend = new FriendsDB(this).find(toChatUsername);
		((TextView) findViewById(R.id.tv_title)).setText(friend != null
				&& !TextUtils.isEmpty(friend.getUsername()) ? friend.getUsername() : toChatUsername);
		friendHead = friend == null ? null : friend.getPortrait();
		// An empty value makes sent rows show the default avatar.
		myHead = getSharedPreferences("config", MODE_PRIVATE).getString("headImg", "");

		listView = (ListView) findViewById(R.id.list);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		adapter = new MessageAdapter(LayoutInflater.from(this));
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ChatActivity.this, ForwardTheNewsActivity.class);
				// A long press forwards by message id; ForwardTheNewsActivity receives only the
				// id.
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
				// Whitespace-only input is not sent, but accepted text is sent untrimmed.
				if (!TextUtils.isEmpty(text.trim())) {
					editText.setText("");
					send(EMMessage.Type.TXT, new TextMessageBody(text));
				}
			}
		});
		findViewById(R.id.btn_picture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept in a field so onActivityResult can read the picked path or the camera file
				// from it.
				obtainImg = new ObtainSystemImg(ChatActivity.this, v);
			}
		});
		findViewById(R.id.btn_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ChatActivity.this, NewBaiduMapActivity.class), REQUEST_LOCATION);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(messages.get(position));
			}
		});

		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		filter.setPriority(5);
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// from inside the app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}

		String forwardId = getIntent().getStringExtra("forward_msg_id");
		// When the id has no stored message, nothing is forwarded; otherwise its type and body are
		// sent to this partner as a new message.
		EMMessage forward = forwardId == null ? null : EMChatManager.getInstance().getMessage(forwardId);
		if (forward != null) {
			send(forward.getType(), forward.getBody());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or failed pickers are ignored for all three request codes.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == REQUEST_LOCATION && data != null) {
			send(EMMessage.Type.LOCATION, new LocationMessageBody(data.getStringExtra("address"),
					data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
		} else if (requestCode == ObtainSystemImg.PHOTO_PICKED_WITH_DATA && data != null && obtainImg != null) {
			path = obtainImg.getPath(data.getData());
		} else if (requestCode == ObtainSystemImg.CAMERA_WITH_DATA && obtainImg != null
				&& obtainImg.currentPhotoFile != null) {
			path = obtainImg.currentPhotoFile.getAbsolutePath();
		}
		// An image is sent only when the path resolves to an existing file, whether it came from
		// the gallery or the camera.
		if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
			send(EMMessage.Type.IMAGE, new ImageMessageBody(new File(path)));
		}
	}

	/** 点图片看大图（本会话全部图片），点位置看地图 */
	private void open(EMMessage message) {
		// Location taps pass longitude as "X" and latitude as "Y".
		if (message.getBody() instanceof LocationMessageBody) {
			LocationMessageBody location = (LocationMessageBody) message.getBody();
			Bundle bundle = new Bundle();
			bundle.putDouble("X", location.getLongitude());
			bundle.putDouble("Y", location.getLatitude());
			startActivity(new Intent(this, LocationMsgActivity.class).putExtras(bundle));
		} else if (message.getBody() instanceof ImageMessageBody) {
			ArrayList<String> urls = new ArrayList<String>();
			int current = 0;
			// Collects every image in the conversation in order, and current is the tapped image's
			// index among them: with [text, image A, text, image B], tapping B gives urls [A, B]
			// and current 1.
			for (EMMessage m : messages) {
				if (m.getBody() instanceof ImageMessageBody) {
					if (m == message) {
						current = urls.size();
					}
					urls.add(imageUrl((ImageMessageBody) m.getBody(), false));
				}
			}
			startActivity(new Intent(this, ChatPictureBrowse.class).putExtra("ID", current)
					.putStringArrayListExtra("urls", urls));
		}
	}

	/** 本机发出的图片用本地文件，收到的用服务器地址 */
	private static String imageUrl(ImageMessageBody body, boolean thumb) {
		// A readable local file wins; otherwise the thumbnail is used when asked for and present,
		// and the remote URL in every other case.
		if (body.getLocalUrl() != null && new File(body.getLocalUrl()).isFile()) {
			return body.getLocalUrl();
		}
		return thumb && body.getThumbnailUrl() != null ? body.getThumbnailUrl() : body.getRemoteUrl();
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
		// The unread count is reset before reloading, so the conversation list shows no badge for
		// messages already seen here.
		conversation.resetUnreadMsgCount();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		if (!messages.isEmpty()) {
			// Scrolls to the newest message after each reload.
			listView.setSelection(messages.size() - 1);
		}
	}

	private void send(EMMessage.Type type, MessageBody body) {
		final EMMessage message = EMMessage.createSendMessage(type);
		message.addBody(body);
		message.setTo(toChatUsername);
		// 返回主页面时切到好友页
		EBangApplication.getInstance().setChatCon(true);
		// sendMessage runs off the UI thread; any exception marks the send as failed.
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
						// Refreshes in both cases, so a failed message still appears and its row
						// shows the failure status.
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
		// Text returns the message itself, and a location appends its address to the tag; any
		// unlisted type yields an empty string.
		switch (message.getType()) {
		case TXT:
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case LOCATION:
			return "[位置]" + ((LocationMessageBody) message.getBody()).getAddress();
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

		/**
		 * Order matters: getItemViewType indexes this array as kind plus direction.
		 */
		private final int[] rows = { R.layout.row_sent_message, R.layout.row_received_message,
				R.layout.row_sent_picture, R.layout.row_received_picture, R.layout.row_sent_location,
				R.layout.row_received_location };

		@Override
		public int getViewTypeCount() {
			return rows.length;
		}

		@Override
		public int getItemViewType(int position) {
			EMMessage message = messages.get(position);
			// Kind 0, 2 or 4 for text, image or location, and 1 is added for received messages: a
			// received location gives 5, row_received_location; voice, video and file use the text
			// rows.
			int kind = message.getType() == EMMessage.Type.IMAGE ? 2
					: message.getType() == EMMessage.Type.LOCATION ? 4 : 0;
			return kind + (message.direct == EMMessage.Direct.SEND ? 0 : 1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = messages.get(position);
			boolean send = message.direct == EMMessage.Direct.SEND;
			if (convertView == null) {
				convertView = inflater.inflate(rows[getItemViewType(position)], parent, false);
			}
			if (message.getBody() instanceof ImageMessageBody) {
				String url = imageUrl((ImageMessageBody) message.getBody(), true);
				ImageLoader.getInstance().displayImage(url == null || url.contains("://") ? url : "file://" + url,
						(ImageView) convertView.findViewById(R.id.iv_sendPicture));
			} else if (message.getBody() instanceof LocationMessageBody) {
				((TextView) convertView.findViewById(R.id.tv_location)).setText(
						((LocationMessageBody) message.getBody()).getAddress());
			} else {
				((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(getMessageDigest(message));
			}
			ImageView head = (ImageView) convertView.findViewById(R.id.iv_userhead);
			// The sender's head comes from preferences and the partner's from the friends
			// database.
			String path = send ? myHead : friendHead;
			if (!TextUtils.isEmpty(path) && !"null".equals(path)) {
				MyUtil.imgLoading(head, EBangApplication.getInstance().getResourceAddress() + path,
						ChatActivity.this);
			} else {
				head.setImageResource(R.drawable.default_avatar);
			}
			// Only sent rows have a status view, shown when sending failed.
			if (send) {
				convertView.findViewById(R.id.msg_status).setVisibility(
						message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}
}
