/*
 * Robolectric tests of friend requests in both directions between this phone's signed-in user and
 * a second user driven by Device over HTTP. Each test starts the backend and makes a fresh user;
 * the chat login comes later through Device.signIn. Outgoing requests are checked on the profile
 * screen, in FriendsDB and in the other device's event inbox. Incoming ones go through receive,
 * which waits for the badge, the invite store and FriendsDB, then opens the request from the
 * contacts tab. RelationTest and RulesTest reuse the static profile and dialog helpers.
 */
package ren.ebang.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.db.FriendsDB;
import ren.ebang.service.GetApplication;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.usermanage.im.activity.DemoHXSDKHelper;
import ren.ebang.ui.usermanage.im.applib.controller.HXSDKHelper;
import ren.ebang.ui.usermanage.im.activity.NewFriendsMsgActivity;
import ren.ebang.ui.usermanage.im.db.InviteMessgeDao;
import ren.ebang.ui.usermanage.other.AdditionalOtherActivity;

/** Friend requests between this phone's user and another device's: sent, received, accepted, refused. */
@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {
	/**
	 * The value newUser answers, which Device.signIn takes as a phone; the chat id is read later
	 * from EMChatManager.
	 */
	private String me;

	@Before
	public void signIn() {
		AppRun.startServer();
		me = AppRun.newUser("我自己");
	}

	/** A user's profile as the contacts screens open it (come = add | agree); answers it once loaded. */
	static AdditionalOtherActivity profile(String userId, String come) {
		// come is passed as the contacts screens pass it; with "add" the profile's button reads
		// 添加好友.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AdditionalOtherActivity.class)
				.putExtra("userId", userId).putExtra("come", come);
		AdditionalOtherActivity a = Robolectric.buildActivity(AdditionalOtherActivity.class, i).setup().get();
		// id_num fills only once the user's data has arrived, so callers get a loaded profile.
		AppRun.waitFor(() -> ((TextView) a.findViewById(R.id.id_num)).getText().length() > 0);
		return a;
	}

	/** A view of the dialog shown last. */
	static View dialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails with an assertion rather than a NullPointerException when no dialog has been
		// shown.
		assertNotNull(d);
		return d.findViewById(id);
	}

	@Test
	public void sendRequestWithGreetingReachesTheOtherUser() {
		Device other = new Device("小李");
		Device.signIn(me);
		AdditionalOtherActivity a = profile(other.id, "add");
		assertEquals("添加好友", ((TextView) a.findViewById(R.id.news_btn)).getText().toString());
		AppRun.tap(a.findViewById(R.id.news_btn));
		assertEquals("你确定要加Ta为好友吗？", ((TextView) dialog(R.id.dlg_tiltie)).getText().toString());
		((EditText) dialog(R.id.dlg_edit)).setText("我是你的邻居");
		AppRun.tap(dialog(R.id.dlg_ok));
		// The profile finishes itself once the request is sent; the toast and database checks rely
		// on that.
		AppRun.waitFor(a::isFinishing);
		assertEquals("请求已经发送，等待对方确认", ShadowToast.getTextOfLatestToast());
		// Sending also keeps the request locally under the other user's id, read back through
		// FriendsDB.apply.
		assertNotNull(new FriendsDB(a).apply(other.id));
		// This user's chat id, which the other device sees as the sender of the invite.
		String myId = EMChatManager.getInstance().getCurrentUser();
		// The greeting typed into the dialog travels as the invite's reason.
		assertEquals("我是你的邻居", other.await("invite", myId).getString("reason"));

		// The other user accepts: this side's request becomes a friend and a contact.
		other.befriend(myId);
		// The backend friendship is made first and the agreed event sent after it, as accepting on
		// the other phone does; this app then adds the friend to FriendsDB and to the chat
		// contacts.
		other.send("agreed", myId, null, null);
		AppRun.waitFor(() -> new FriendsDB(a).find(other.id) != null);
		assertTrue(((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey(other.id));
	}

	/** The other user asks; this app stores and counts the request, and opens it from the contacts tab. */
	private AdditionalOtherActivity receive(Device other) {
		MainActivity main = Device.signIn(me);
		// Addressed to the chat id, not the phone, with 加个好友吧 as the reason checked below.
		other.send("invite", EMChatManager.getInstance().getCurrentUser(), "加个好友吧", null);
		TextView badge = (TextView) main.findViewById(R.id.unread_msg_number);
		// The unread badge appears once the invite arrives, and it must count exactly 1.
		AppRun.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		assertEquals("加个好友吧", new InviteMessgeDao(main).getMessagesList().get(0).getReason());
		// Runs the GetApplication service the app started; the wait that follows expects the
		// request and the requester's name in FriendsDB.
		Device.run(List.of(GetApplication.class));
		AppRun.waitFor(() -> new FriendsDB(main).apply(other.id) != null);
		assertEquals(other.name, new FriendsDB(main).apply(other.id).getUsername());

		AppRun.tap(main.findViewById(R.id.friend));
		// ll_group opens the new-friends list, which holds one row for this invite.
		AppRun.tap(main.findViewById(R.id.ll_group));
		NewFriendsMsgActivity list = AppRun.next(main);
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(1, rows.getAdapter().getCount());
		Device.click(rows, 0);
		AdditionalOtherActivity a = AppRun.next(list);
		AppRun.waitFor(() -> ((TextView) a.findViewById(R.id.id_num)).getText().length() > 0);
		// For a received request the two buttons become 同意 and 拒绝, the ones the accept and refuse
		// tests tap.
		assertEquals("同意", ((TextView) a.findViewById(R.id.news_btn)).getText().toString());
		assertEquals("拒绝", ((TextView) a.findViewById(R.id.agree_btn)).getText().toString());
		return a;
	}

	@Test
	public void acceptMakesBothFriendsAndImportsTheGreeting() {
		Device other = new Device("小王");
		AdditionalOtherActivity a = receive(other);
		AppRun.tap(a.findViewById(R.id.news_btn));
		AppRun.waitFor(a::isFinishing);
		assertEquals("已同意对方申请", ShadowToast.getTextOfLatestToast());
		// Accepting sets result code 1023, the same code RelationTest expects after deleting a
		// friend.
		assertEquals(1023, shadowOf(a).getResultCode());
		other.await("agreed", EMChatManager.getInstance().getCurrentUser());
		// The other device's backend friend list now starts with this user.
		assertEquals(EMChatManager.getInstance().getCurrentUser(),
				other.api("/api/user/getFriends").getJSONArray("friends").getJSONObject(0).getString("userId"));
		assertNotNull(new FriendsDB(a).find(other.id));
		// Accepting also leaves a greeting text as the last message of the conversation keyed by
		// the other user's id.
		EMMessage greeting = EMChatManager.getInstance().getConversation(other.id).getLastMessage();
		assertEquals("我已经同意了你的好友申请，现在可以对话了！", ((TextMessageBody) greeting.getBody()).getMessage());
	}

	@Test
	public void refuseTellsTheOtherUserAndDropsTheRequest() {
		Device other = new Device("小赵");
		AdditionalOtherActivity a = receive(other);
		AppRun.tap(a.findViewById(R.id.agree_btn));
		AppRun.waitFor(a::isFinishing);
		assertEquals("已拒绝方申请", ShadowToast.getTextOfLatestToast());
		// Refusing sets result code 1024.
		assertEquals(1024, shadowOf(a).getResultCode());
		other.await("refused", EMChatManager.getInstance().getCurrentUser());
		// Refusing drops the request from FriendsDB and from the invite list, and no backend
		// friendship is made.
		assertNull(new FriendsDB(a).apply(other.id));
		assertTrue(new InviteMessgeDao(a).getMessagesList().isEmpty());
		assertTrue(other.api("/api/user/getFriends").getJSONArray("friends").isEmpty());
	}
}
