/*
 * Checks the work that follows sign-in on this phone: the chat login, the friend, profile and
 * blacklist caches, and the notice given when the same account signs in on another Device. The
 * @Before method starts the backend, registers a fresh user and records its phone and id. Each
 * test then signs in through Device.signIn and drives other accounts through Device objects and
 * AppRun's HTTP helpers.
 */
package ren.ebang.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import ren.ebang.AppRun;
import ren.ebang.db.BlacklistDB;
import ren.ebang.db.FriendsDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.service.GetBacklist;
import ren.ebang.service.GetFriends;
import ren.ebang.service.GetMyMessage;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.usermanage.EntryActivity;

/** What runs behind the screens after sign-in: chat login, friend, profile and blacklist caches, the conflict. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	/**
	 * me is the phone number used to sign in; myId is the user id the backend's login answers for
	 * it.
	 */
	private String me, myId;

	@Before
	public void user() {
		AppRun.startServer();
		me = AppRun.newUser("后台");
		myId = AppRun.idOf(me);
	}

	@Test
	public void signInLogsIntoChatAndCachesFriendsProfileAndBlacklist() {
		Device friend = new Device("好友甲");
		friend.befriend(myId);
		Device blocked = new Device("黑名单乙");
		// The other account blacklists this user before sign-in. Later the test blacklists that
		// account from this user's own session, and that entry is what the cache must hold.
		blocked.api("/api/user/blacklist", "userId", myId, "operation", "1");
		Device.signIn(me, GetFriends.class, GetMyMessage.class);
		assertEquals(myId, EMChatManager.getInstance().getCurrentUser());
		Context app = RuntimeEnvironment.getApplication();
		AppRun.waitFor(() -> new FriendsDB(app).find(friend.id) != null);
		// The nickname reaches the "config" preferences only after a fetch, so the test polls for
		// it.
		AppRun.waitFor(() -> "后台".equals(app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("nickname", "")));

		// The blacklist cache has no starter in the app; the system runs it here.
		AppRun.postAs(AppRun.session(me), "/api/user/blacklist", "userId", blocked.id, "operation", "1");
		// Only create is run, so the test relies on onCreate alone to start the fetch that fills
		// BlacklistDB.
		Robolectric.buildService(GetBacklist.class).create();
		AppRun.waitFor(() -> !new BlacklistDB(app).selectBlacklistAll().isEmpty());
		assertEquals(blocked.id, new BlacklistDB(app).selectBlacklistAll().get(0).getUserId());
	}

	@Test
	public void sameUserSigningInElsewhereSqueezesThisPhoneOut() {
		MainActivity main = Device.signIn(me);
		// Signing the same phone in on a second device must make the first main screen show the
		// conflict dialog, mark itself signed out and leave chat logged out.
		new Device(me, "后台");
		AppRun.waitFor(main::isConflictDialogShown);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("下线通知", shadowOf(dialog).getTitle().toString());
		assertEquals("同一账号已在其他设备登录", shadowOf(dialog).getMessage().toString());
		assertEquals("0", EBangApplication.getInstance().cacheLand.getSignIn());
		assertTrue(!EMChat.getInstance().isLoggedIn());
		AppRun.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(EntryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void aSecondMainScreenThatClosesAtOnceLeavesTheFirstOnesServiceAndConflictWatch() {
		MainActivity main = Device.signIn(me);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains the stopped-service records left by sign-in, so the null check below sees only
		// what closing the second main screen stops.
		while (app.getNextStoppedService() != null) {
		}
		// the task screens open the main screen again when a task is cancelled or finished; that one closes in onCreate
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create();
		assertTrue(second.get().isFinishing());
		second.destroy();
		// Destroying the second main screen must not stop the service, and the first screen must
		// still react to a conflict.
		assertNull("MainService keeps running", app.getNextStoppedService());
		new Device(me, "后台");
		AppRun.waitFor(main::isConflictDialogShown);
	}
}
