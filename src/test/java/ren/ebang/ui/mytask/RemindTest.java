/*
 * Checks the helper's remind action from the in-progress row and from the detail screen. It also
 * checks the answers when the publisher has ended the task meanwhile. Setup signs the helper in
 * and moves to the helper's view and its in-progress page, so every test starts on that list.
 */
package ren.ebang.ui.mytask;

import static org.junit.Assert.assertTrue;
import static ren.ebang.ui.mytask.MyTasks.onScreen;

import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.main.Nearby;
import ren.ebang.ui.task.MyAssigmentDetailsActivity;

/** A helper reminds the publisher to confirm the task finished. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {
	private final String desc = MyTasks.unique("取快递");
	private String ca, id;
	private MainActivity main;

	@Before
	public void setUp() {
		MyTasks.setUp();
		String a = AppRun.newUser("发布者"), b = AppRun.newUser("帮手");
		ca = AppRun.session(a);
		id = MyTasks.publish(ca, desc, 1);
		MyTasks.act(AppRun.session(b), "join", id);
		main = MyTasks.history(b);
		// Entry 1 is the helper's view; text2 then shows the in-progress page holding the joined
		// task.
		AppRun.tap(onScreen(main, R.id.ll_option));
		MyTasks.pick(1);
		AppRun.tap(onScreen(main, R.id.text2));
	}

	@Test
	public void theHelperRemindsFromTheRowAndFromTheDetail() {
		View row = MyTasks.row(main, R.id.two_pull_down_view, desc);
		AppRun.tap(row.findViewById(R.id.bottom_btn4));
		MyTasks.toasted("提醒通知已发出");
		// Clears the row's toast so the wait below needs a new one from the detail screen.
		ShadowToast.reset();
		MyAssigmentDetailsActivity d = MyTasks.open(main, row);
		AppRun.waitFor(() -> d.findViewById(R.id.remind_ok).isShown());
		AppRun.tap(d.findViewById(R.id.remind_ok));
		MyTasks.toasted("提醒通知已发出");
	}

	@Test
	public void aMessageSentJustBeforeARemindGetsItsOwnAnswer() throws InterruptedException {
		MyAssigmentDetailsActivity d = MyTasks.open(main, MyTasks.row(main, R.id.two_pull_down_view, desc));
		AppRun.waitFor(() -> d.findViewById(R.id.remind_ok).isShown());
		// Ending the task makes the remind fail with "任务不在进行中" while the message still succeeds.
		MyTasks.act(ca, "end", id);
		((EditText) d.findViewById(R.id.et_msg)).setText("东西放门口了");
		ShadowToast.reset();
		// Both taps come before the main thread, busy meanwhile, gets to either answer.
		Nearby.pause();
		d.findViewById(R.id.tv_send).performClick();
		Nearby.pause();
		d.findViewById(R.id.remind_ok).performClick();
		Thread.sleep(3000);
		// Exactly two toasts: one answer per request, each matched to its own action.
		AppRun.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertTrue(ShadowToast.showedToast("留言成功"));
		assertTrue(ShadowToast.showedToast("任务不在进行中"));
	}

	@Test
	public void aTaskThePublisherEndedMeanwhileCannotBeReminded() {
		View row = MyTasks.row(main, R.id.two_pull_down_view, desc);
		assertTrue(row.findViewById(R.id.bottom_btn4).isShown());
		// Ended after the button was drawn, so the row still offers a remind the backend refuses.
		MyTasks.act(ca, "end", id);
		AppRun.tap(row.findViewById(R.id.bottom_btn4));
		MyTasks.toasted("任务不在进行中");
	}
}
