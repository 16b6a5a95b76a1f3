/*
 * Drives one-to-one chat from this phone with friends on other Device objects: text both ways, a
 * location picked on the map screen, pictures uploaded and opened large, forwarding to another
 * friend, the conversation list with unread counts, and sending after the friendship ends. The
 * @Before method registers this user and two friends, signs in with GetFriends running, and waits
 * until both friends are cached. chat opens the conversation as a person does, through the
 * friend's profile. row builds a list row fresh from the adapter so its texts can be read.
 */
package ren.ebang.ui.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.db.FriendsDB;
import ren.ebang.service.GetFriends;
import ren.ebang.ui.common.view.imageview.ChatPictureBrowse;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.usermanage.im.activity.ChatActivity;
import ren.ebang.ui.usermanage.im.activity.ForwardTheNewsActivity;
import ren.ebang.ui.usermanage.im.activity.NewBaiduMapActivity;
import ren.ebang.ui.usermanage.other.AdditionalOtherActivity;

/** 1:1 chat between this phone's user and a friend on another device: text, location, pictures, forward, the list. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * friend is the one chatted with and third is the forwarding target, which is why two cached
	 * friends are awaited before each test.
	 */
	private Device friend, third;
	private String myId;
	private MainActivity main;

	@Before
	public void friends() {
		AppRun.startServer();
		String me = AppRun.newUser("我自己");
		myId = AppRun.idOf(me);
		friend = new Device("老孙");
		friend.befriend(myId);
		third = new Device("老钱");
		third.befriend(myId);
		main = Device.signIn(me, GetFriends.class);
		AppRun.waitFor(() -> new FriendsDB(main).selectFriendsAll().size() == 2);
	}

	/** The chat with the friend, opened from their profile's "发送消息". */
	private ChatActivity chat() {
		AdditionalOtherActivity profile = FriendRequestTest.profile(friend.id, "agree");
		// The test waits until the button reads "发送消息" before tapping it, since that text is
		// filled in after the profile screen opens.
		AppRun.waitFor(() -> "发送消息".contentEquals(((TextView) profile.findViewById(R.id.news_btn)).getText()));
		AppRun.tap(profile.findViewById(R.id.news_btn));
		ChatActivity chat = AppRun.next(profile);
		// The chat title must show the friend's name, confirming that the right conversation
		// opened.
		assertEquals(friend.name, ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		return chat;
	}

	/** The row views the chat shows now. */
	private static View row(ListView list, int i) {
		// A null convertView makes the adapter build a new view for row i, independent of what the
		// ListView has laid out.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void textGoesBothWays() {
		ChatActivity chat = chat();
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("明天见");
		AppRun.tap(chat.findViewById(R.id.btn_send));
		// friend.await waits until the other device receives a message from myId; the text field
		// of that message is checked.
		assertEquals("明天见", friend.await("message", myId).getJSONObject("message").getString("text"));

		friend.say(myId, "TXT", "text", "好的");
		ListView list = (ListView) chat.findViewById(R.id.list);
		// Row 0 is the sent text and row 1 the reply. With the chat open, the reply must not raise
		// the unread count above 0.
		AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("好的", ((TextView) row(list, 1).findViewById(R.id.tv_chatcontent)).getText().toString());
		assertEquals(0, EMChatManager.getInstance().getUnreadMsgsCount());
	}

	@Test
	public void locationPickedOnTheMapIsSent() {
		ChatActivity chat = chat();
		AppRun.tap(chat.findViewById(R.id.btn_location));
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		NewBaiduMapActivity map = Robolectric.buildActivity(NewBaiduMapActivity.class, pick).setup().get();
		ListView places = (ListView) map.findViewById(R.id.pull_down_view);
		AppRun.waitFor(() -> places.getAdapter().getCount() > 1);
		// Row 0 is built first, then row 1 reuses its view as convertView, so a red text color
		// carried over from the current-place row would show in the check.
		View current = places.getAdapter().getView(0, null, places); // the current place, in red
		TextView next = places.getAdapter().getView(1, current, places).findViewById(R.id.name_text);
		assertEquals("the next row, drawn in that recycled view, is black", map.getResources().getColor(R.color.black), next.getCurrentTextColor());
		Device.click(places, 1);
		String address = shadowOf(map).getResultIntent().getStringExtra("address");
		// Delivers the map's result to the chat for the request it started, as the system would
		// after the map finishes.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(map).getResultIntent());

		JSONObject sent = friend.await("message", myId).getJSONObject("message");
		assertEquals("LOCATION", sent.getString("type"));
		assertEquals(address, sent.getString("address"));
		ListView list = (ListView) chat.findViewById(R.id.list);
		AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(address, ((TextView) row(list, 0).findViewById(R.id.tv_location)).getText().toString());
	}

	@Test
	public void picturesAreSentUploadedAndOpenedLarge() throws Exception {
		ChatActivity chat = chat();
		// An 8×8 PNG written to the cache directory is the picture sent.
		File photo = new File(chat.getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AppRun.tap(chat.findViewById(R.id.btn_picture));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppRun.tap(pop.getContentView().findViewById(R.id.item_popupwindows_Photo));
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// The gallery pick returns the photo's file URI as the result data.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		JSONObject sent = friend.await("message", myId).getJSONObject("message");
		assertEquals("IMAGE", sent.getString("type"));
		// The file behind the sent URL must match the local photo byte for byte.
		try (InputStream in = new URL(sent.getString("url")).openStream()) {
			assertArrayEquals(java.nio.file.Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}

		// The two URLs that upload answers are used as the full image and its thumbnail.
		String[] urls = friend.upload("cat.png", java.nio.file.Files.readAllBytes(photo.toPath()));
		friend.say(myId, "IMAGE", "url", urls[0], "thumb", urls[1]);
		ListView list = (ListView) chat.findViewById(R.id.list);
		AppRun.waitFor(() -> list.getAdapter().getCount() == 2);
		Device.click(list, 1);
		Intent browse = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatPictureBrowse.class.getName(), browse.getComponent().getClassName());
		// The browser receives every image in the chat in order, this phone's own by local path
		// and the friend's by URL; index 1 is the one tapped.
		assertEquals(List.of(photo.getAbsolutePath(), urls[0]), browse.getStringArrayListExtra("urls"));
		assertEquals(1, browse.getIntExtra("ID", 0));
		Robolectric.buildActivity(ChatPictureBrowse.class, browse).setup();
	}

	@Test
	public void messageIsForwardedToAnotherFriend() {
		friend.say(myId, "TXT", "text", "转给老钱看看");
		ChatActivity chat = chat();
		ListView list = (ListView) chat.findViewById(R.id.list);
		AppRun.waitFor(() -> list.getAdapter().getCount() == 1);
		// A long press on the received message opens the forward screen.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		ForwardTheNewsActivity forward = AppRun.next(chat);
		ListView friends = (ListView) forward.findViewById(R.id.listView);
		AppRun.waitFor(() -> friends.getAdapter().getCount() == 2);
		// The test does not fix the order of friends in the list, so the row index holding 老钱 is
		// looked up.
		int at = third.name.equals(((TextView) row(friends, 0).findViewById(R.id.friend_name)).getText().toString()) ? 0 : 1;
		Device.click(friends, at);
		// The confirm dialog names the chosen friend before the message is forwarded.
		assertEquals("老钱", ((TextView) FriendRequestTest.dialog(R.id.dlg_text)).getText().toString());
		AppRun.tap(FriendRequestTest.dialog(R.id.dlg_ok));
		ChatActivity toThird = AppRun.next(forward);
		assertEquals("转给老钱看看", third.await("message", myId).getJSONObject("message").getString("text"));
		assertEquals(third.id, toThird.getIntent().getStringExtra("userId"));
	}

	@Test
	public void contactsTabListsConversationsWithUnreadCounts() {
		// The contacts tab is opened before the messages arrive, so the list must fill in as they
		// come in.
		AppRun.tap(main.findViewById(R.id.friend));
		friend.say(myId, "TXT", "text", "第一条");
		friend.say(myId, "TXT", "text", "第二条");
		ListView list = (ListView) main.findViewById(R.id.list);
		AppRun.waitFor(() -> list.getAdapter().getCount() == 2 && EMChatManager.getInstance().getUnreadMsgsCount() == 2);
		View row = row(list, 1);
		assertEquals(friend.name, ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("第二条", ((TextView) row.findViewById(R.id.message)).getText().toString());
		// Row 1 is the friend's conversation; it shows the later message and an unread count of 2,
		// the same as the tab badge.
		assertEquals("2", ((TextView) row.findViewById(R.id.unread_msg_number)).getText().toString());
		assertEquals("2", ((TextView) main.findViewById(R.id.unread_msg_number)).getText().toString());
		Device.click(list, 1);
		// Tapping the conversation must open a chat carrying the friend's user id.
		assertEquals(friend.id, shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
	}

	@Test
	public void messageToSomeoneNoLongerAFriendFails() {
		ChatActivity chat = chat();
		// The friend removes this user, and the test waits until the friend cache drops them
		// before sending.
		friend.api("/api/user/deleteFriend", "friendUserId", myId);
		AppRun.waitFor(() -> new FriendsDB(chat).find(friend.id) == null);
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("还在吗");
		AppRun.tap(chat.findViewById(R.id.btn_send));
		// The failed send must raise a "发送失败" toast and leave the status marker visible on the
		// message row.
		AppRun.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) chat.findViewById(R.id.list);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.msg_status).getVisibility());
	}
}
