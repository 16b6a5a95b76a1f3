/*
 * Robolectric tests of what a friend's profile menu does to the other user (delete, report,
 * blacklist) and of the blacklist screen. Before each test the two users are made friends on the
 * backend, then this phone signs in with GetFriends running beside the chat login. Each test waits
 * until the friend is in FriendsDB before it opens the profile. The menu helper opens the profile
 * through FriendRequestTest.profile and taps one of the popup's rows. Results are checked locally
 * (FriendsDB, BlacklistDB, toasts, result codes) and remotely through the friend's Device events
 * and backend lists.
 */
package ren.ebang.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.db.BlacklistDB;
import ren.ebang.db.FriendsDB;
import ren.ebang.service.GetFriends;
import ren.ebang.ui.setting.BlacklistActivity;
import ren.ebang.ui.usermanage.im.activity.ReportActivtiy;
import ren.ebang.ui.usermanage.other.AdditionalOtherActivity;
import ren.ebang.util.MD5;
import ren.ebang.util.TakeSystem;

/** What a friend's profile menu does to the other user: delete, blacklist, report; and the blacklist screen. */
@RunWith(RobolectricTestRunner.class)
public class RelationTest {
	/**
	 * The other phone; me is this user's phone and myId its user id from AppRun.idOf.
	 */
	private Device friend;
	private String me, myId;

	/** This phone's user and another device's are friends; the app signs in and caches its friends (GetFriends). */
	@Before
	public void friends() {
		AppRun.startServer();
		// Seeds the local system tables, as Nearby.here does, before any screen opens.
		new TakeSystem(RuntimeEnvironment.getApplication());
		me = AppRun.newUser("我自己");
		friend = new Device("老周");
		myId = AppRun.idOf(me);
		// Befriends before signing in, so GetFriends caches the friend during sign-in.
		friend.befriend(myId);
		Device.signIn(me, GetFriends.class);
		// The profile's friend title and menu depend on this cache, so no test starts before it
		// holds the friend.
		AppRun.waitFor(() -> new FriendsDB(RuntimeEnvironment.getApplication()).find(friend.id) != null);
	}

	/** The friend's profile opened from the friends list, with its menu (function1) open at row i tapped. */
	private AdditionalOtherActivity menu(int i) {
		AdditionalOtherActivity a = FriendRequestTest.profile(friend.id, "agree");
		assertEquals("好友", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		AppRun.tap(a.findViewById(R.id.function1));
		// The menu is a PopupWindow, found through the application's shadow.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) pop.getContentView().findViewById(R.id.lvGroup);
		// Four rows; the tests use 0 to delete, 1 to report and 2 to blacklist.
		assertEquals(4, items.getAdapter().getCount());
		Device.click(items, i);
		return a;
	}

	@Test
	public void deleteFriendEndsTheFriendshipOnBothSides() {
		AdditionalOtherActivity a = menu(0);
		AppRun.waitFor(a::isFinishing);
		assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1023, shadowOf(a).getResultCode());
		assertNull(new FriendsDB(a).find(friend.id));
		// The friend's device gets a deleted event from this user, and its backend friend list is
		// empty.
		friend.await("deleted", myId);
		assertTrue(friend.api("/api/user/getFriends").getJSONArray("friends").isEmpty());
	}

	@Test
	public void blacklistedUserIsListedOfflineAndCanBeRemoved() {
		AdditionalOtherActivity a = menu(2);
		// Blacklisting asks for confirmation before anything changes.
		assertEquals("确定把Ta加入黑名单吗？", ((TextView) FriendRequestTest.dialog(R.id.dlg_text)).getText().toString());
		AppRun.tap(FriendRequestTest.dialog(R.id.dlg_ok));
		AppRun.waitFor(a::isFinishing);
		assertEquals("已经成功加入黑名单", ShadowToast.getTextOfLatestToast());
		assertNull(new FriendsDB(a).find(friend.id));
		assertEquals(friend.id, new BlacklistDB(a).selectBlacklistAll().get(0).getUserId());
		// Blacklisting also ends the friendship, so the friend gets a deleted event as well.
		friend.await("deleted", myId);
		// Nothing from the blacklisted user reaches this user any more.
		assertEquals("对方不是你的好友", friend.say(myId, "TXT", "text", "在吗").getString("msg"));
		// Waits until this phone holds no conversations, so the refused message was not delivered.
		AppRun.waitFor(() -> EMChatManager.getInstance().getAllConversations().isEmpty());

		// Keeps the active network info to restore it later, then clears it so BlacklistActivity
		// runs offline and its one row must come from BlacklistDB.
		ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		BlacklistActivity offline = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		ListView rows = (ListView) offline.findViewById(R.id.blacklist);
		assertEquals(1, rows.getAdapter().getCount());

		shadowOf(net).setActiveNetworkInfo(on);
		BlacklistActivity online = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		ListView list = (ListView) online.findViewById(R.id.blacklist);
		// Online, the list is waited for, as it may be refilled after the screen is set up.
		AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(friend.name, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
		// Removal is offered on long press, so the listener is called directly with row 0.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("确定把Ta移出黑名单吗?", ((TextView) FriendRequestTest.dialog(R.id.dlg_text)).getText().toString());
		AppRun.tap(FriendRequestTest.dialog(R.id.dlg_ok));
		// Confirming empties both the list and the local BlacklistDB.
		AppRun.waitFor(() -> list.getAdapter().getCount() == 0);
		assertTrue(new BlacklistDB(online).selectBlacklistAll().isEmpty());
	}

	@Test
	public void reportAUserWithAReason() {
		// Menu row 1 starts ReportActivtiy from the profile.
		ReportActivtiy report = AppRun.next(menu(1));
		assertEquals("举报", ((TextView) report.findViewById(R.id.tv_title)).getText().toString());
		AppRun.tap(report.findViewById(R.id.ok_btn));
		AppRun.waitFor(report::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void blacklistRowsShowTheUsersSex() {
		// An 11-digit number: "13" and nine digits, zero-padded, so 42 gives 13000000042.
		String phone = "13" + String.format("%09d", new Random().nextInt(1000000000));
		AppRun.post("/api/user/smsVerifyCode", "phoneNo", phone);
		// Registers with the SMS code read back through AppRun.lastCode, with sex F for the row to
		// show.
		AppRun.post("/api/user/register", "phoneNo", phone, "smsVerifyCode", AppRun.lastCode(phone), "password",
				MD5.md5Encryption("123456"), "nickname", "小芳", "sex", "F", "birthday", "19950101");
		// Blacklists on the backend with this user's session, so the screen has exactly one row to
		// load.
		AppRun.postAs(AppRun.session(me), "/api/user/blacklist", "userId", AppRun.idOf(phone), "operation", "1");
		BlacklistActivity black = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		ListView rows = (ListView) black.findViewById(R.id.blacklist);
		AppRun.waitFor(() -> rows.getAdapter().getCount() == 1);
		ImageView sex = rows.getAdapter().getView(0, null, rows).findViewById(R.id.sex);
		// Sex F must show the icon_woman_tab drawable.
		assertEquals(R.drawable.icon_woman_tab, shadowOf(sex.getDrawable()).getCreatedFromResId());
	}
}
