/*
 * Links the main screen to the chat SDK: it keeps the friends-tab badge current, copies contact
 * changes into the SDK helper's contact map, UserDao, FriendsDB and the invite store, and handles
 * a sign-in from elsewhere. init() must run before any contact callback, since it creates the DAOs
 * they use; it also registers the listeners and only then marks the app ready. onResume() and
 * onStop() register and unregister the new-message receiver, guarded by receiverOn. A connection
 * conflict is handed to the UI thread, which logs out and shows a dialog once.
 */
package ren.ebang.ui.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;

import java.util.Collections;
import java.util.List;

import ren.ebang.db.FriendsDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.FriendsDBVo;
import ren.ebang.ui.main.ContactlistFragment;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.usermanage.im.activity.DemoHXSDKHelper;
import ren.ebang.ui.usermanage.im.activity.InviteMessage;
import ren.ebang.ui.usermanage.im.activity.InviteMessage.InviteMesageStatus;
import ren.ebang.ui.usermanage.im.activity.NewFriendsMsgActivity;
import ren.ebang.ui.usermanage.im.applib.controller.HXSDKHelper;
import ren.ebang.ui.usermanage.im.db.InviteMessgeDao;
import ren.ebang.ui.usermanage.im.db.User;
import ren.ebang.ui.usermanage.im.db.UserDao;
import ren.ebang.util.MyUtil;

/**
 * 主页面的环信监听：新消息、好友申请/同意/拒绝/删除、账号冲突
 */
public class HXChat {
	/** 账号冲突提示框是否已显示 */
	public boolean isConflictDialogShow;
	/**
	 * Created in init(); null before that call.
	 */
	public EMConnectionListener connectionListener;

	private final MainActivity activity;
	private final ContactlistFragment contactFragment;
	private final TextView unreadLabel;
	private final FriendsDB friendsDB;
	private InviteMessgeDao inviteDao;
	private UserDao userDao;
	/**
	 * True while newMessageReceiver is registered; it blocks a second registration and an
	 * unregister of a receiver that was never registered, which Android rejects.
	 */
	private boolean receiverOn;

	/**
	 * Runs on the SDK's new-message broadcast and refreshes the badge and the contact list.
	 */
	private final BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateUnreadLabel();
			contactFragment.refresh();
		}
	};

	public HXChat(MainActivity activity, ContactlistFragment contactFragment, TextView unreadLabel,
			FriendsDB friendsDB) {
		this.activity = activity;
		this.contactFragment = contactFragment;
		this.unreadLabel = unreadLabel;
		this.friendsDB = friendsDB;
	}

	public void init() {
		inviteDao = new InviteMessgeDao(activity);
		userDao = new UserDao(activity);
		EMContactManager.getInstance().setContactListener(new ContactListener());
		connectionListener = new EMConnectionListener() {
			@Override
			public void onConnected() {
			}

			@Override
			public void onDisconnected(final int error) {
				// Only the conflict error is acted on; the work is posted to the UI thread because
				// it touches the activity and its views.
				if (error == EMError.CONNECTION_CONFLICT) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							showConflictDialog();
						}
					});
				}
			}
		};
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		// 之后才开始派发新消息广播
		EMChat.getInstance().setAppInited();
	}

	public void onResume() {
		registerReceiver();
		// Once the conflict dialog is up the account has been logged out, so the badge is left as
		// it is.
		if (!isConflictDialogShow) {
			updateUnreadLabel();
		}
	}

	public void onStop() {
		if (receiverOn) {
			receiverOn = false;
			activity.unregisterReceiver(newMessageReceiver);
		}
	}

	private void registerReceiver() {
		if (receiverOn) {
			return;
		}
		receiverOn = true;
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// 低于聊天页，聊天页先处理当前会话的消息
		filter.setPriority(3);
		// Context.RECEIVER_NOT_EXPORTED exists from API 33 on; older versions use the two-argument
		// form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(newMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(newMessageReceiver, filter);
		}
	}

	/**
	 * 好友页角标：未读消息数 + 未处理的好友申请数
	 */
	public void updateUnreadLabel() {
		// Example: 3 unread messages plus 2 pending requests gives 5, which is passed to
		// MainActivity.setNum.
		int count = EMChatManager.getInstance().getUnreadMsgsCount()
				+ EBangApplication.getInstance().getApplyCon();
		if (count > 0) {
			MainActivity.setNum(count);
		} else {
			// With nothing pending the label is hidden but keeps its space in the layout.
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}

	private void showConflictDialog() {
		// Stops a second dialog when more conflicts arrive, and skips an activity that is already
		// finishing.
		if (isConflictDialogShow || activity.isFinishing()) {
			return;
		}
		// Set before logout so any later conflict callback returns early.
		isConflictDialogShow = true;
		MainActivity.isConflict = true;
		EBangApplication.getInstance().logout(false, null);
		MyUtil.cancellationData(activity);
		activity.squeezedOut();
		new HXDialog(activity);
	}

	/**
	 * Stores an invite record stamped with the current time, then refreshes the new-friends screen
	 * if it is open.
	 */
	private void saveInvite(String username, String reason, InviteMesageStatus status) {
		InviteMessage msg = new InviteMessage();
		msg.setFrom(username);
		msg.setReason(reason);
		msg.setTime(System.currentTimeMillis());
		msg.setStatus(status);
		inviteDao.saveMessage(msg);
		if (NewFriendsMsgActivity.newFriendsMsgActivity != null
				&& !NewFriendsMsgActivity.newFriendsMsgActivity.isFinishing()) {
			NewFriendsMsgActivity.refresh();
		}
	}

	private static List<FriendsDBVo> one(FriendsDBVo vo) {
		return Collections.singletonList(vo);
	}

	private class ContactListener implements EMContactListener {

		@Override
		public void onContactAdded(List<String> usernames) {
			// Adds each name to the in-memory contact map and to the local contact table.
			for (String name : usernames) {
				User user = new User(name);
				contacts().put(name, user);
				userDao.saveContact(user);
			}
			contactFragment.refresh();
		}

		@Override
		public void onContactDeleted(List<String> usernames) {
			// Removes each contact from every local store and deletes its conversation, so its
			// unread messages drop out of the badge count recomputed below.
			for (String name : usernames) {
				contacts().remove(name);
				userDao.deleteContact(name);
				FriendsDBVo vo = new FriendsDBVo();
				vo.setUserid(name);
				friendsDB.deleteFriends(one(vo));
				EMChatManager.getInstance().deleteConversation(name);
			}
			updateUnreadLabel();
			contactFragment.refresh();
		}

		@Override
		public void onContactInvited(String username, String reason) {
			saveInvite(username, reason, InviteMesageStatus.BEINVITEED);
			EBangApplication app = EBangApplication.getInstance();
			// This pending-request counter is added to the badge count in updateUnreadLabel.
			app.setApplyCon(app.getApplyCon() + 1);
			// The entry keyed "item_new_friends", when present, carries the new-request count
			// shown in the list.
			User newFriends = contacts().get("item_new_friends");
			if (newFriends != null) {
				newFriends.setUnreadMsgCount(newFriends.getUnreadMsgCount() + 1);
			}
			// 取申请人的昵称、头像
			MainActivity.getApplyMan(username);
			updateUnreadLabel();
			contactFragment.refresh();
		}

		@Override
		public void onContactAgreed(String username) {
			// 自己发出的申请被同意：申请表中的对方资料转为好友
			FriendsDBVo vo = friendsDB.apply(username);
			// No stored application for this user means there is nothing to move into the friends
			// table.
			if (vo != null) {
				friendsDB.updateFriends(one(vo));
			}
			saveInvite(username, null, InviteMesageStatus.BEAGREED);
			contactFragment.refresh();
		}

		@Override
		public void onContactRefused(String username) {
			// A refusal is only recorded; contacts and badge stay unchanged.
			saveInvite(username, null, InviteMesageStatus.BEREFUSED);
		}

		/**
		 * Live contact map held by the SDK helper, reached by casting to DemoHXSDKHelper.
		 */
		private java.util.Map<String, User> contacts() {
			return ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
		}
	}
}
