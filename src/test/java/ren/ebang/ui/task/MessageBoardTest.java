/*
 * Drives a task's message board end to end through Robolectric against the backend that AppRun
 * posts to. One test posts from the task detail, pages the board on the my-task screen and replies
 * to a row. The other two check that a message typed before the detail has loaded is held back,
 * and that a guest's message opens the login screen. Each test publishes a fresh task through
 * Nearby and starts from Nearby.here, and Nearby.away runs after each one. The contents helper
 * builds the board rows straight from the adapter, so it also sees rows that are off screen.
 */
package ren.ebang.ui.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.service.GetMyMessage;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.main.Nearby;
import ren.ebang.ui.usermanage.EntryActivity;

/** A task's message board: posting from the detail (not before the task has loaded), reading and paging it among my tasks, replying. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {

	/**
	 * JUnit runs this after each test, even a failed one, so every Nearby.here at the start of a
	 * test is matched by Nearby.away.
	 */
	@After
	public void away() {
		Nearby.away();
	}

	@Test
	public void postReadPageAndReply() {
		double[] at = Nearby.here();
		// The nanoTime suffix makes the description unique, so a lookup by description can only
		// find this run's task.
		String desc = "帮忙修电脑" + System.nanoTime();
		String id = Nearby.publish(AppRun.session(AppRun.newUser("魏一")), desc, 4, at[0], at[1], "needMembers", "3");
		String guest = AppRun.session(AppRun.newUser("陶二"));
		// Eleven messages from another user plus the one posted below make twelve, two more than
		// the ten rows of the first page, so the swipe further down has a second page to fetch.
		for (int i = 0; i < 11; i++) {
			AppRun.postAs(guest, "/api/task/addMessageBoard", "taskId", id, "content", "留言" + i);
		}
		MainActivity main = AppRun.signIn(AppRun.newUser("姜三"));
		Intent started; // the login also starts the service that keeps my profile (my nickname signs my replies)
		// The empty loop works because the condition itself consumes each started intent, skipping
		// the other services the sign-in started until it reaches GetMyMessage.
		while (!(started = shadowOf(main.getApplication()).getNextStartedService()).getComponent().getClassName().equals(GetMyMessage.class.getName())) {
		}
		// Robolectric only records started services, so the service runs only because it is
		// created here from the captured intent.
		Robolectric.buildService(GetMyMessage.class, started).create();
		TaskDetailActivity detail = Nearby.open(main, desc);
		// The join button's label appearing shows that the detail has loaded, which the send
		// button requires (see aMessageWaitsForTheTaskToLoad).
		AppRun.waitFor(() -> ((TextView) detail.findViewById(R.id.begin_btn)).getText().toString().equals("帮他一下"));
		AppRun.tap(detail.findViewById(R.id.tv_send));
		// An empty message is refused with a toast before anything is sent.
		assertEquals("留言不能为空", AppRun.toast());
		((EditText) detail.findViewById(R.id.et_msg)).setText("我会修");
		AppRun.tap(detail.findViewById(R.id.tv_send));
		assertEquals("留言成功", AppRun.toast());

		// Joining finishes the detail and starts the my-task screen for the same task.
		AppRun.tap(detail.findViewById(R.id.begin_btn));
		AppRun.waitFor(detail::isFinishing);
		MyAssigmentDetailsActivity mine = AppRun.next(detail);
		ListView board = (ListView) mine.findViewById(R.id.mlistview);
		// The newest message comes first, ten to a page: the message posted above, then the
		// guest's messages 10 down to 2, which is 1 + 9 = 10 rows.
		AppRun.waitFor(() -> contents(board).size() == 10);
		assertEquals("我会修", contents(board).get(0));
		assertEquals("留言2", contents(board).get(9));
		board.setSelection(9);
		// Idling the main looper lets the selection lay out so the swipe starts at the last row.
		shadowOf(Looper.getMainLooper()).idle();
		Nearby.swipe(board, 600, 100);
		// The next page adds the guest's messages 1 and 0, giving twelve rows with message 0 last.
		AppRun.waitFor(() -> contents(board).size() == 12);
		assertEquals("留言0", contents(board).get(11));

		board.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 1 is the guest's newest message; a child's index is its position minus the first
		// visible position, and the click opens a reply box addressed to that guest.
		board.performItemClick(board.getChildAt(1 - board.getFirstVisiblePosition()), 1, 1);
		EditText reply = (EditText) mine.findViewById(R.id.et_msg1);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_msg1).getVisibility());
		assertEquals("给陶二留言", reply.getHint().toString());
		reply.setText("马上到");
		AppRun.tap(mine.findViewById(R.id.tv_send1));
		assertEquals("留言成功", AppRun.toast());
		// The reply goes to the top of the board as the signed-in nickname, the word for replying,
		// the guest's name and then the text.
		AppRun.waitFor(() -> contents(board).get(0).equals("姜三回复陶二:马上到"));
		// The backend's newest stored message equals the row shown, so the prefixed text is what
		// was posted, not just how the row is drawn.
		String stored = JSON.parseObject(AppRun.post("/api/task/getMessageBoards", "taskId", id)).getJSONObject("page")
				.getJSONArray("data").getJSONObject(0).getString("content");
		assertEquals(contents(board).get(0), stored);
	}

	@Test
	public void aMessageWaitsForTheTaskToLoad() {
		double[] at = Nearby.here();
		String desc = "帮忙浇花" + System.nanoTime();
		Nearby.publish(AppRun.session(AppRun.newUser("沈四")), desc, 4, at[0], at[1]);
		MainActivity main = AppRun.signIn(AppRun.newUser("韩五"));
		AppRun.waitFor(() -> Nearby.shown(main).contains(desc));
		// The task is already in the main list, so stopping the server now only makes the detail's
		// own load time out.
		AppRun.stopServer();
		// Clearing earlier toasts makes the timeout toast the next one AppRun.toast reads.
		ShadowToast.reset();
		TaskDetailActivity detail = Nearby.open(main, desc);
		assertEquals("访问服务器超时", AppRun.toast());
		EditText msg = (EditText) detail.findViewById(R.id.et_msg);
		msg.setText("我来浇");
		AppRun.tap(detail.findViewById(R.id.tv_send));
		// Until the task has loaded, a send is refused with a please-wait toast and the typed text
		// stays in the box.
		assertEquals("正在获取数据，请稍等...", AppRun.toast());
		assertEquals("我来浇", msg.getText().toString());
	}

	@Test
	public void aGuestsMessageOpensTheLogin() {
		double[] at = Nearby.here();
		String desc = "帮忙取快递" + System.nanoTime();
		Nearby.publish(AppRun.session(AppRun.newUser("冯六")), desc, 4, at[0], at[1]);
		TaskDetailActivity detail = Nearby.openAsGuest(desc);
		((EditText) detail.findViewById(R.id.et_msg)).setText("我来取");
		AppRun.tap(detail.findViewById(R.id.tv_send));
		assertEquals("您未登录或已经在别的地方登录", AppRun.toast());
		// The detail's next started activity is the login screen.
		assertEquals(EntryActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	static List<String> contents(ListView board) {
		List<String> out = new ArrayList<>();
		for (int i = 0; board.getAdapter() != null && i < board.getAdapter().getCount(); i++) {
			// Each row is built with getView(i, null, board) instead of reading child views, so
			// rows scrolled off screen count too; without an adapter the list stays empty, which
			// lets waitFor poll before the first load.
			View row = board.getAdapter().getView(i, null, board);
			out.add(((TextView) row.findViewById(R.id.msg_detail)).getText().toString());
		}
		return out;
	}
}
