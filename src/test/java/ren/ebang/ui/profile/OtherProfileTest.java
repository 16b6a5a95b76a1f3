/*
 * Checks another user's profile screens against a local backend. A stranger's profile is compared
 * with a friend's in OtherActivity and AdditionalOtherActivity: the call button, the more-menu
 * entries, blacklisting, and the "发给Ta" hand-back used when a user is appointed. Screens are
 * opened through open(), which waits for the name to load, and the more-menu is read through
 * menu() and entries(). The last test covers refusals: no id, an unknown id, and actions on one's
 * own profile.
 */
package ren.ebang.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.db.BlacklistDB;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.usermanage.other.AdditionalOtherActivity;
import ren.ebang.ui.usermanage.other.OtherActivity;

/** Jobs 33 and 34: another user's profile, its more-menu, and calling a user. */
@RunWith(RobolectricTestRunner.class)
public class OtherProfileTest {

	@Before
	public void server() {
		AppRun.startServer();
	}

	/**
	 * Extras come in key and value pairs, so an odd count throws ArrayIndexOutOfBoundsException at
	 * the last key. The wait treats any non-empty name as loaded, and a screen with no name_text
	 * view (text() returns null) passes at once.
	 */
	static <T extends Activity> T open(Class<T> screen, Activity from, String... extras) {
		Intent intent = new Intent(from, screen);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		T a = Robolectric.buildActivity(screen, intent).setup().get();
		AppRun.waitFor(() -> !"".equals(ProfileCardTest.text(a, R.id.name_text)));
		return a;
	}

	/** Opens the more-menu and answers its entries. */
	static ListView menu(Activity a) {
		AppRun.tap(a.findViewById(R.id.function1));
		// The tap is expected to show the menu popup. The list is read from the latest popup the
		// application has shown.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
	}

	static List<String> entries(ListView menu) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// String.valueOf gives each item's string form. The comparisons below rely on that
			// being the entry's label.
			names.add(String.valueOf(menu.getAdapter().getItem(i)));
		}
		return names;
	}

	@Test
	public void strangerFromATaskShowsProfileAndTagsWithTheStrangersMenu() {
		String other = AppRun.newUser("陌生乙");
		String cookie = AppRun.session(other);
		// Tags are saved on the server as the other user, before the profile is opened.
		AppRun.postAs(cookie, "/api/user/saveTags", "tags", "2", "tags", "5");
		// The first launch seeds the tag names, without which the grid could not show "搬运帮手" and
		// "家政保洁" for tags 2 and 5.
		ProfileCardTest.firstRun();
		MainActivity main = AppRun.signIn(AppRun.newUser("看人甲"));
		String otherId = AppRun.idOf(other);
		OtherActivity profile = open(OtherActivity.class, main, "userId", otherId);
		assertEquals("陌生乙", ProfileCardTest.text(profile, R.id.name_text));
		assertEquals(otherId, ProfileCardTest.text(profile, R.id.id_num));
		assertEquals("0单", ProfileCardTest.text(profile, R.id.sheet));
		// The distance is only checked for its form, a whole number followed by "km", since both
		// users' positions come from registration.
		assertTrue(ProfileCardTest.text(profile, R.id.distance_num).matches("\\d+km"));
		GridView tags = (GridView) profile.findViewById(R.id.grid_tag);
		assertEquals("搬运帮手", ((TextView) tags.getAdapter().getView(0, null, tags).findViewById(R.id.tv_tag)).getText().toString());
		assertEquals("家政保洁", ((TextView) tags.getAdapter().getView(1, null, tags).findViewById(R.id.tv_tag)).getText().toString());
		// A stranger's profile hides the call button and offers "添加好友".
		assertEquals(View.GONE, profile.findViewById(R.id.phone_call).getVisibility());
		assertEquals("添加好友", ProfileCardTest.text(profile, R.id.news_btn));

		ListView menu = menu(profile);
		assertEquals(List.of("举报", "我们的任务"), entries(menu));
		// Entry 0 of the stranger's menu is "举报". The report screen gets the user id and tag "D".
		menu.performItemClick(null, 0, 0);
		Intent report = shadowOf(profile).getNextStartedActivity();
		assertEquals(otherId, report.getStringExtra("userId"));
		assertEquals("D", report.getStringExtra("tag"));
	}

	@Test
	public void aFriendIsCalledAndBlacklistedFromTheFriendsMenu() {
		String friend = AppRun.newUser("好友丙");
		String me = AppRun.newUser("看人丁");
		String friendId = AppRun.idOf(friend);
		// The friendship is made on the server before sign-in, so the profile loads with the
		// friend relationship.
		AppRun.postAs(AppRun.session(me), "/api/user/addFriend", "friendUserId", friendId);
		MainActivity main = AppRun.signIn(me);
		OtherActivity profile = open(OtherActivity.class, main, "userId", friendId);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.phone_call).getVisibility());
		profile.findViewById(R.id.phone_call).performClick();
		Intent call = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled number is the friend's phone, which is what newUser returned.
		assertEquals("tel:" + friend, call.getDataString());

		ListView menu = menu(profile);
		assertEquals(List.of("删除", "举报", "拉黑", "我们的任务"), entries(menu));
		// Entry 2 of the friend's menu is "拉黑". The confirm dialog must be accepted before
		// anything happens.
		menu.performItemClick(null, 2, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_ok).performClick();
		AppRun.waitFor(() -> profile.isFinishing());
		assertEquals("已经成功加入黑名单", ShadowToast.getTextOfLatestToast());
		// Blacklisting finishes the profile with result 1023, stores the user in the local
		// blacklist table, and the server then reports relationship 1.
		assertEquals(1023, shadowOf(profile).getResultCode());
		assertEquals(friendId, new BlacklistDB(profile).selectBlacklistAll().get(0).getUserId());
		String seen = AppRun.postAs(AppRun.session(me), "/api/user/get", "userIds", friendId);
		assertEquals(1, JSON.parseObject(seen).getJSONArray("data").getJSONObject(0).getIntValue("relationship"));

		// Opened again from the blacklist screen: a stranger, with no call button and the stranger's menu.
		AdditionalOtherActivity listed = open(AdditionalOtherActivity.class, main, "userId", friendId, "userName", "好友丙", "come", "add");
		AppRun.waitFor(() -> "陌生人".equals(ProfileCardTest.text(listed, R.id.tv_title)));
		assertEquals(View.GONE, listed.findViewById(R.id.agree_btn).getVisibility());
		assertEquals(List.of("举报", "我们的任务"), entries(menu(listed)));
	}

	@Test
	public void aContactsFriendIsCalledAndTheAppointingProfileHandsTheUserBack() {
		String friend = AppRun.newUser("好友戊");
		String me = AppRun.newUser("看人己");
		String friendId = AppRun.idOf(friend);
		AppRun.postAs(AppRun.session(me), "/api/user/addFriend", "friendUserId", friendId);
		MainActivity main = AppRun.signIn(me);
		// With "come" set to "agree", the screen shows a friend, and its agree button becomes the
		// call button.
		AdditionalOtherActivity contact = open(AdditionalOtherActivity.class, main, "userId", friendId, "userName", "好友戊", "come", "agree");
		AppRun.waitFor(() -> "好友".equals(ProfileCardTest.text(contact, R.id.tv_title)));
		assertEquals("发送消息", ProfileCardTest.text(contact, R.id.news_btn));
		assertEquals("打电话", ProfileCardTest.text(contact, R.id.agree_btn));
		AppRun.tap(contact.findViewById(R.id.agree_btn));
		Intent call = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + friend, call.getDataString());

		// These extras put OtherActivity in appointing mode. Its news button then reads "发给Ta" and
		// returns the user rather than opening a chat.
		OtherActivity picked = open(OtherActivity.class, main, "userId", friendId, "type", "1", "people", "people", "nearby", "nearby");
		assertEquals("发给Ta", ProfileCardTest.text(picked, R.id.news_btn));
		picked.findViewById(R.id.news_btn).performClick();
		// The result carries the id, the nickname and the sex "M" for the map's caller to use.
		assertEquals(1018, shadowOf(picked).getResultCode());
		assertEquals(friendId, shadowOf(picked).getResultIntent().getStringExtra("userId"));
		assertEquals("好友戊", shadowOf(picked).getResultIntent().getStringExtra("userName"));
		assertEquals("M", shadowOf(picked).getResultIntent().getStringExtra("sex"));
	}

	@Test
	public void missingUserAndActionsOnMyselfAreRefused() {
		String me = AppRun.newUser("自己庚");
		MainActivity main = AppRun.signIn(me);
		// Without a userId extra, the screen toasts "内部错误".
		Robolectric.buildActivity(OtherActivity.class, new Intent(main, OtherActivity.class)).setup();
		assertEquals("内部错误", ShadowToast.getTextOfLatestToast());
		// An id the backend knows no user for: both screens stay up (their requests answer in order), the last one offering to add.
		Robolectric.buildActivity(AdditionalOtherActivity.class, new Intent(main, AdditionalOtherActivity.class).putExtra("userId", "999999999")
				.putExtra("come", "add")).setup();
		// The known-unknown id is opened twice. The check is made on the second screen, which must
		// still show the add button.
		OtherActivity unknown = Robolectric.buildActivity(OtherActivity.class, new Intent(main, OtherActivity.class).putExtra("userId", "999999999")).setup().get();
		AppRun.waitFor(() -> "添加好友".equals(ProfileCardTest.text(unknown, R.id.news_btn)));
		OtherActivity mine = open(OtherActivity.class, main, "userId", AppRun.idOf(me));
		// Entry 0 on one's own profile is refused with a toast.
		menu(mine).performItemClick(null, 0, 0);
		assertEquals("不能对自己做这个操作。", ShadowToast.getTextOfLatestToast());
	}
}
