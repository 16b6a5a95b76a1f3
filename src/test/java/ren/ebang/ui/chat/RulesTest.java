/*
 * Robolectric tests of friend requests the app stops or turns aside: to yourself, to a friend, and
 * to a user you blacklisted. Each test starts the backend and makes a fresh user. The request
 * helper taps the profile's button and confirms the greeting dialog, then reads the refusal text
 * from the alert activity it starts. The blacklist test compares two profile screens:
 * OtherActivity refuses outright, while AdditionalOtherActivity offers to lift the blacklist and
 * send the request.
 */
package ren.ebang.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.db.FriendsDB;
import ren.ebang.service.GetFriends;
import ren.ebang.ui.usermanage.other.AdditionalOtherActivity;
import ren.ebang.ui.usermanage.other.OtherActivity;

/** Friend requests the app stops or turns aside: to yourself, to a friend, to a user you blacklisted. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * me is the user's phone and myId its user id from AppRun.idOf.
	 */
	private String me, myId;

	@Before
	public void user() {
		AppRun.startServer();
		me = AppRun.newUser("规则");
		myId = AppRun.idOf(me);
	}

	/** Taps "添加好友" on the profile and confirms the greeting dialog; answers the message of the alert it opens. */
	private static String request(AdditionalOtherActivity a) {
		AppRun.tap(a.findViewById(R.id.news_btn));
		AppRun.tap(FriendRequestTest.dialog(R.id.dlg_ok));
		// The refusal is the app's own AlertDialog activity, started by intent, not an Android
		// dialog; its text travels in the msg extra.
		Intent alert = shadowOf(a).getNextStartedActivity();
		assertEquals(ren.ebang.ui.usermanage.im.activity.AlertDialog.class.getName(), alert.getComponent().getClassName());
		return alert.getStringExtra("msg");
	}

	@Test
	public void requestsToYourselfAndToAFriendStopWithTheirMessages() {
		Device friend = new Device("旧友");
		friend.befriend(myId);
		// Signed in without the chat service running, the phone keeps its friends cache when the friend leaves.
		AppRun.signIn(me);
		Device.run(List.of(GetFriends.class));
		// The local friends cache must hold the friend before the friendship is ended on the
		// backend.
		AppRun.waitFor(() -> new FriendsDB(RuntimeEnvironment.getApplication()).find(friend.id) != null);
		// Ends the friendship on the backend only, leaving this phone's cache stale.
		friend.api("/api/user/deleteFriend", "friendUserId", myId);

		// A request to your own id is refused with 不能添加自己.
		assertEquals("不能添加自己", request(FriendRequestTest.profile(myId, "add")));
		AdditionalOtherActivity stale = FriendRequestTest.profile(friend.id, "add");
		// The profile shows 陌生人 for the former friend, yet the request is still refused as to a
		// friend while the local cache lists them.
		assertEquals("陌生人", ((TextView) stale.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("此用户已是你的好友", request(stale));
	}

	@Test
	public void requestToABlacklistedUserOffersToLiftTheBlacklist() {
		Device blocked = new Device("拉黑的人");
		Device.signIn(me);
		// Blacklists on the backend after sign-in, with this user's session.
		AppRun.postAs(AppRun.session(me), "/api/user/blacklist", "userId", blocked.id, "operation", "1");

		OtherActivity other = Robolectric.buildActivity(OtherActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherActivity.class).putExtra("userId", blocked.id)).setup().get();
		AppRun.waitFor(() -> ((TextView) other.findViewById(R.id.id_num)).getText().length() > 0);
		AppRun.tap(other.findViewById(R.id.news_btn));
		// OtherActivity refuses with a standard AlertDialog naming the blacklist.
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ta已经被你加入黑名单", shadowOf(refused).getMessage().toString());

		AdditionalOtherActivity a = FriendRequestTest.profile(blocked.id, "add");
		AppRun.tap(a.findViewById(R.id.news_btn));
		// AdditionalOtherActivity first warns that adding will lift the blacklist.
		assertEquals("对方在你的黑名单中", ((TextView) FriendRequestTest.dialog(R.id.dlg_tiltie)).getText().toString());
		assertEquals("此用户已经在您的黑名单，添加好友将会从黑名单中将其移除，您确定要添加TA为好友吗？",
				((TextView) FriendRequestTest.dialog(R.id.dlg_text)).getText().toString());
		AppRun.tap(FriendRequestTest.dialog(R.id.dlg_ok));
		// Confirming opens a second dialog, titled 陌生人, where the greeting is typed.
		assertEquals("陌生人", ((TextView) FriendRequestTest.dialog(R.id.dlg_tiltie)).getText().toString());
		((EditText) FriendRequestTest.dialog(R.id.dlg_edit)).setText("之前误会了");
		AppRun.tap(FriendRequestTest.dialog(R.id.dlg_ok));
		AppRun.waitFor(a::isFinishing);
		assertEquals("请求已经发送，等待对方确认", ShadowToast.getTextOfLatestToast());
		assertEquals("之前误会了", blocked.await("invite", myId).getString("reason"));
		// Once the request is accepted, the two are friends and the blacklist is lifted.
		blocked.befriend(myId);
		// Opened again with come=add, the profile's title now reads 好友.
		assertEquals("好友", ((TextView) FriendRequestTest.profile(blocked.id, "add").findViewById(R.id.tv_title)).getText().toString());
	}
}
