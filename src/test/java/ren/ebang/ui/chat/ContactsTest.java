/*
 * Robolectric tests of the contacts tab. Before each test a backend is started, a fresh user signs
 * in through Device.signIn, and the contacts tab is tapped. Other users are made with Device,
 * which acts over HTTP as a second phone, so friendships and search results exist on the backend
 * before any screen loads them. Each test then opens the friends list, the user search or the
 * recommendations from MainActivity, and checks rows, toasts, started intents and the summary
 * handed back to the tab.
 */
package ren.ebang.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.db.FriendsDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.usermanage.im.activity.AddContactActivity;
import ren.ebang.ui.usermanage.im.activity.RecommendFriendActivity;
import ren.ebang.ui.usermanage.other.AdditionalOtherActivity;

/** The contacts tab's friends list, user search and recommended users. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
	/**
	 * The signed-in main screen; every contacts screen in these tests is opened from it.
	 */
	private MainActivity main;

	@Before
	public void signIn() {
		AppRun.startServer();
		// Device.signIn also runs the chat login service and waits until the chat contact list
		// holds "item_new_friends", so each test starts with chat ready.
		main = Device.signIn(AppRun.newUser("我自己"));
		AppRun.tap(main.findViewById(R.id.friend));
	}

	/** The names the list shows, each after its letter where a new letter starts: "A 阿强", "李娜"... */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		// Starts at 1, so adapter position 0 is skipped and the count is one more than the names
		// returned: four friends need a count of 5.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			// Builds each row with no recycled view, so the text is what the adapter gives for
			// that position now.
			View row = list.getAdapter().getView(i, null, list);
			TextView letter = (TextView) row.findViewById(R.id.city_letter);
			// The letter is prefixed only when visible: 刘洋 follows 李娜 under the same L, so its row
			// reads just "刘洋".
			out.add((letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "") + ((TextView) row.findViewById(R.id.friend_name)).getText());
		}
		return out;
	}

	@Test
	public void friendsListIsSortedByPinyinAndFilteredBySearch() {
		String myId = EBangApplication.getInstance().cacheLand.getUserId();
		for (String name : new String[] { "张伟", "李娜", "阿强", "刘洋" }) {
			// Friendships are made on the backend only; the list screen picks them up when it
			// loads, which the count wait covers.
			new Device(name).befriend(myId);
		}
		AppRun.tap(main.findViewById(R.id.friend_btn));
		FriendsListActivity friends = AppRun.next(main);
		ListView list = (ListView) friends.findViewById(R.id.listView);
		AppRun.waitFor(() -> list.getAdapter().getCount() == 5);
		// Sorted by the pinyin of the first character: 阿 under A, then 李 (li) before 刘 (liu) under
		// L, then 张 under Z.
		assertEquals(List.of("A 阿强", "L 李娜", "刘洋", "Z 张伟"), rows(list));
		assertEquals(4, new FriendsDB(friends).selectFriendsAll().size());

		((EditText) friends.findViewById(R.id.editText)).setText("li");
		// The pinyin "li" matches both li and liu, and the first match still shows its letter.
		assertEquals(List.of("L 李娜", "刘洋"), rows(list));
		((EditText) friends.findViewById(R.id.editText)).setText("伟");
		assertEquals(List.of("Z 张伟"), rows(list));
		((EditText) friends.findViewById(R.id.editText)).setText("");
		assertEquals(4, rows(list).size());

		// With position 0 skipped, position 3 is the third name, 刘洋.
		Device.click(list, 3);
		AdditionalOtherActivity profile = AppRun.next(friends);
		assertEquals("刘洋", profile.getIntent().getStringExtra("userName"));
		// Waits for the profile to finish loading and label its button 发送消息 for this friend.
		AppRun.waitFor(() -> "发送消息".contentEquals(((TextView) profile.findViewById(R.id.news_btn)).getText()));
	}

	@Test
	public void friendsUnderHashKeepTheirOrderAsFriendsUnderALetterDo() {
		String myId = EBangApplication.getInstance().cacheLand.getUserId();
		for (String name : new String[] { "1号", "2号" }) {
			new Device(name).befriend(myId);
		}
		AppRun.tap(main.findViewById(R.id.friend_btn));
		FriendsListActivity friends = AppRun.next(main);
		ListView list = (ListView) friends.findViewById(R.id.listView);
		AppRun.waitFor(() -> list.getAdapter().getCount() == 3);
		// Names starting with digits gather under "#", and the second gets no letter of its own,
		// as with a shared letter.
		assertEquals(List.of("# 1号", "2号"), rows(list));
	}

	@Test
	public void searchFindsUsersByNicknameOrSaysNone() {
		// The nanoTime suffix makes the nickname unlikely to match users left by earlier runs; the
		// remainder keeps it to at most five digits.
		String nick = "搜索" + System.nanoTime() % 100000;
		Device other = new Device(nick);
		AppRun.tap(main.findViewById(R.id.addBtn));
		AddContactActivity search = AppRun.next(main);
		EditText keyword = (EditText) search.findViewById(R.id.edit_note);
		// A keyword no user has, so the search answers with the 无相关用户 toast.
		keyword.setText("没有这个人" + System.nanoTime());
		AppRun.tap(search.findViewById(R.id.search_btn));
		AppRun.waitFor(() -> "无相关用户".equals(ShadowToast.getTextOfLatestToast()));

		keyword.setText(nick);
		AppRun.tap(search.findViewById(R.id.search_btn));
		ListView list = (ListView) search.findViewById(R.id.friend_list);
		AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
		Device.click(list, 0);
		// The click only starts the profile by intent; reading that intent checks the found user
		// and come=add without opening it.
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(other.id, open.getStringExtra("userId"));
		assertEquals("add", open.getStringExtra("come"));
	}

	@Test
	public void recommendedUsersAreListedAndSummedUpOnTheContactsTab() {
		new Device("推荐甲");
		new Device("推荐乙");
		AppRun.tap(main.findViewById(R.id.recommend));
		// The recommend button only starts an intent here; building the activity from that same
		// intent lets receiveResult match it later.
		Intent started = shadowOf(main).getNextStartedActivity();
		RecommendFriendActivity recommend = Robolectric.buildActivity(RecommendFriendActivity.class, started).setup().get();
		ListView list = (ListView) recommend.findViewById(R.id.friend_list);
		AppRun.waitFor(() -> list.getAdapter().getCount() > 1);
		// Loading the list caches a non-empty summary, which the tab must show verbatim once the
		// result comes back.
		String summary = EBangApplication.getInstance().cacheLand.getRecommendfriend();
		assertFalse(summary.isEmpty());
		AppRun.tap(recommend.findViewById(R.id.main_ico));
		assertEquals(1020, shadowOf(recommend).getResultCode());
		// Hands the screen's result code 1020 back to MainActivity, which then fills
		// recommend_message.
		shadowOf(main).receiveResult(started, 1020, null);
		assertEquals(summary, ((TextView) main.findViewById(R.id.recommend_message)).getText().toString());
	}
}
