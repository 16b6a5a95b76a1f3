package ren.ebang.ui.mytask;

import static org.junit.Assert.assertTrue;
import static ren.ebang.ui.mytask.MyTasks.onScreen;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.main.MainActivity;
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
		AppRun.tap(onScreen(main, R.id.ll_option));
		MyTasks.pick(1);
		AppRun.tap(onScreen(main, R.id.text2));
	}

	@Test
	public void theHelperRemindsFromTheRowAndFromTheDetail() {
		View row = MyTasks.row(main, R.id.two_pull_down_view, desc);
		AppRun.tap(row.findViewById(R.id.bottom_btn4));
		MyTasks.toasted("提醒通知已发出");
		ShadowToast.reset();
		MyAssigmentDetailsActivity d = MyTasks.open(main, row);
		AppRun.waitFor(() -> d.findViewById(R.id.remind_ok).isShown());
		AppRun.tap(d.findViewById(R.id.remind_ok));
		MyTasks.toasted("提醒通知已发出");
	}

	@Test
	public void aTaskThePublisherEndedMeanwhileCannotBeReminded() {
		View row = MyTasks.row(main, R.id.two_pull_down_view, desc);
		assertTrue(row.findViewById(R.id.bottom_btn4).isShown());
		MyTasks.act(ca, "end", id);
		AppRun.tap(row.findViewById(R.id.bottom_btn4));
		MyTasks.toasted("任务不在进行中");
	}
}
