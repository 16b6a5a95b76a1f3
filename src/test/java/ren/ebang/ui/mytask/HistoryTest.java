/*
 * Drives the history tab against a running backend. Tasks are put into each state through raw
 * requests from the users' sessions, and then the signed-in app is read. The three status pages
 * reuse view ids, so views are looked up with onScreen. pull_down_view, two_pull_down_view and
 * three_pull_down_view hold the first, second and third pages, reached by tapping text2 and text3.
 * The ll_option drop-down switches from the publisher's view to the helper's with pick(1).
 * Separate tests cover loading a second page by dragging and a session ended on the server.
 */
package ren.ebang.ui.mytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ren.ebang.ui.main.Nearby.text;
import static ren.ebang.ui.mytask.MyTasks.onScreen;
import static ren.ebang.ui.mytask.MyTasks.visible;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.util.CustomDialog;

/** The history tab: 人人帮我 / 我帮人人, each with its three status pages, paging and a lost session. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	/**
	 * One unique synopsis per status page, so row lookups never match rows left by other tests.
	 */
	private final String open = MyTasks.unique("等人"), going = MyTasks.unique("进行"), gone = MyTasks.unique("取消");

	@Before
	public void setUp() {
		MyTasks.setUp();
	}

	@Test
	public void publishedTasksSitOnTheirStatusPagesWithThePublishersButtons() {
		String a = AppRun.newUser("发布者"), b = AppRun.newUser("帮手");
		String ca = AppRun.session(a), cb = AppRun.session(b);
		// Three states: need 2 with no join stays on the first page; need 1 plus one join is in
		// progress; a cancel with reasonCode 1 lands on the third page.
		MyTasks.publish(ca, open, 2);
		MyTasks.act(cb, "join", MyTasks.publish(ca, going, 1));
		MyTasks.act(ca, "cancel", MyTasks.publish(ca, gone, 1), "reasonCode", "1");
		MainActivity main = MyTasks.history(a);
		View row = MyTasks.row(main, R.id.pull_down_view, open);
		assertEquals("人人帮我", text(onScreen(main, R.id.ll_option), R.id.tv_title));
		assertTrue(visible(row, R.id.bottom_btn1));
		assertFalse(visible(row, R.id.bottom_btn2) || visible(row, R.id.bottom_btn3) || visible(row, R.id.bottom_btn4));
		assertEquals("跑腿代购", text(row, R.id.classify));
		// Both values come from publish: kind 1 shows as this category name and fee "5" as "￥5",
		// while the detail screen shows the same fee as "￥5.0".
		assertEquals("￥5", text(row, R.id.tip));
		AppRun.tap(row.findViewById(R.id.bottom_btn1));
		// The publisher's bottom_btn1 passes tag "B"; the helper's bottom_btn3 in the next test
		// passes "C".
		assertEquals("B", shadowOf(main).getNextStartedActivity().getStringExtra("tag"));

		AppRun.tap(onScreen(main, R.id.text2));
		row = MyTasks.row(main, R.id.two_pull_down_view, going);
		assertEquals("进行中", text(row, R.id.time));
		assertTrue(visible(row, R.id.bottom_btn1) && visible(row, R.id.bottom_btn2));

		AppRun.tap(onScreen(main, R.id.text3));
		row = MyTasks.row(main, R.id.three_pull_down_view, gone);
		assertTrue(text(row, R.id.time).startsWith("取消时间:"));
		assertTrue(visible(row, R.id.cancel) && !visible(row, R.id.gratuity) && !visible(row, R.id.bottom_btn1));

		// 我帮人人: this user joined nothing, so the page shows its empty state.
		AppRun.tap(onScreen(main, R.id.ll_option));
		// Entry 1 of the drop-down is the helper's view; this user joined nothing, hence the empty
		// layout awaited below.
		MyTasks.pick(1);
		assertEquals("我帮人人", text(onScreen(main, R.id.ll_option), R.id.tv_title));
		AppRun.waitFor(() -> onScreen(main, R.id.three_pull_down_linear) != null);
		AppRun.tap(onScreen(main, R.id.three_search_task_btn));
		assertTrue(main.findViewById(R.id.help).isSelected());
	}

	@Test
	public void joinedTasksShowTheHelpersButtons() {
		String a = AppRun.newUser("发布者"), b = AppRun.newUser("帮手");
		String ca = AppRun.session(a), cb = AppRun.session(b), done = MyTasks.unique("完成");
		// Need 2 with one join reads "剩余1人开始任务", the one helper still missing.
		MyTasks.act(cb, "join", MyTasks.publish(ca, open, 2));
		MyTasks.act(cb, "join", MyTasks.publish(ca, going, 1));
		String id = MyTasks.publish(ca, done, 1);
		MyTasks.act(cb, "join", id);
		// Only after the publisher ends it does the third task show on the third page with an end
		// time.
		MyTasks.act(ca, "end", id);
		MainActivity main = MyTasks.history(b);
		AppRun.tap(onScreen(main, R.id.ll_option));
		MyTasks.pick(1);

		View row = MyTasks.row(main, R.id.pull_down_view, open);
		assertEquals("剩余1人开始任务", text(row, R.id.time));
		assertTrue(visible(row, R.id.bottom_btn3));
		assertFalse(visible(row, R.id.bottom_btn1) || visible(row, R.id.bottom_btn4));
		AppRun.tap(row.findViewById(R.id.bottom_btn3));
		assertEquals("C", shadowOf(main).getNextStartedActivity().getStringExtra("tag"));

		AppRun.tap(onScreen(main, R.id.text2));
		row = MyTasks.row(main, R.id.two_pull_down_view, going);
		assertTrue(visible(row, R.id.bottom_btn3) && visible(row, R.id.bottom_btn4));
		assertFalse(visible(row, R.id.bottom_btn1) || visible(row, R.id.bottom_btn2));

		AppRun.tap(onScreen(main, R.id.text3));
		row = MyTasks.row(main, R.id.three_pull_down_view, done);
		assertTrue(visible(row, R.id.ok) && visible(row, R.id.bottom_btn5));
		assertTrue(text(row, R.id.time).startsWith("结束时间:"));
	}

	@Test
	public void aLongHistoryLoadsItsNextPageWhenDraggedAtTheEnd() {
		String a = AppRun.newUser("发布者"), ca = AppRun.session(a);
		for (int i = 0; i < 12; i++) {
			MyTasks.publish(ca, MyTasks.unique("第" + i + "个"), 1);
		}
		MainActivity main = MyTasks.history(a);
		ListView list = (ListView) onScreen(main, R.id.pull_down_view);
		// Twelve tasks are published, the first load shows 10, and the drag must bring the count
		// to 12.
		AppRun.waitFor(() -> list.getAdapter().getCount() == 10);
		MyTasks.dragToEnd(list);
		AppRun.waitFor(() -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void aSessionEndedElsewhereAsksToLogInAgain() {
		String a = AppRun.newUser("发布者");
		MainActivity main = AppRun.signIn(a);
		// Logs the app's own session out on the backend by replaying its cookie. It takes the
		// first stored cookie as JSESSIONID, so the store must hold that cookie first.
		AppRun.postAs("JSESSIONID=" + EBangApplication.getInstance().storageCookieStore.getCookies().get(0).getValue(),
				"/api/user/logout");
		AppRun.tap(main.findViewById(R.id.history));
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您未登录或已经在别的地方登录", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// Besides the dialog, the stored sign-in flag is reset to "0".
		assertEquals("0", EBangApplication.getInstance().cacheLand.getSignIn());
		AppRun.tap(dialog.findViewById(R.id.negativeButton));
		assertNotNull(shadowOf(main).getNextStartedActivity());
	}
}
