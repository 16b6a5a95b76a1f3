/*
 * Robolectric tests of the report entry on a task detail's menu. One new user publishes a task at
 * the test location, another signs in and opens it by its description, and the first menu item is
 * picked. A different user reaches the report screen, chooses a reason from a five-item spinner
 * and submits. The publisher gets a refusal toast, and no screen is started. Each description ends
 * with System.nanoTime(), so the lookup by text finds only this run's task.
 */
package ren.ebang.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ren.ebang.ui.main.Nearby.text;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.main.Nearby;
import ren.ebang.ui.usermanage.im.activity.ReportActivtiy;

/** Reporting a task from its detail's menu. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

	@After
	public void away() {
		// JUnit runs @After methods whether the test passed or failed, so this call follows every
		// test in the class.
		Nearby.away();
	}

	@Test
	public void aReportSendsTheChosenReason() {
		double[] at = Nearby.here();
		String desc = "可疑任务" + System.nanoTime();
		Nearby.publish(AppRun.session(AppRun.newUser("施四")), desc, 1, at[0], at[1]);
		TaskDetailActivity detail = Nearby.open(AppRun.signIn(AppRun.newUser("张五")), desc);
		// The name field shows the publisher's name and is filled after the detail opens, so the
		// menu is used only once the task has loaded.
		AppRun.waitFor(() -> !text(detail, R.id.name_text).isEmpty());
		AppRun.tap(detail.findViewById(R.id.more_btn));
		Nearby.pick(0);
		ReportActivtiy report = AppRun.next(detail);
		assertEquals("举报", text(report, R.id.tv_title));

		Spinner reasons = (Spinner) report.findViewById(R.id.spinner);
		// The spinner offers five reasons; the tap opens them as a list inside a dialog.
		assertEquals(5, reasons.getCount());
		AppRun.tap(reasons);
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.formcustomspinner_list);
		// Position 3 is the fourth reason in the dialog's list, which the assertion below expects
		// the spinner to hold.
		choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
		AppRun.waitFor(() -> true);
		assertEquals("广告骚扰", reasons.getSelectedItem());
		((EditText) report.findViewById(R.id.job_text)).setText("一直发广告");
		AppRun.tap(report.findViewById(R.id.ok_btn));
		assertEquals("提交成功", AppRun.toast());
		AppRun.waitFor(report::isFinishing);
	}

	@Test
	public void ownTaskCannotBeReported() {
		double[] at = Nearby.here();
		String me = AppRun.newUser("孔六"), desc = "自己的" + System.nanoTime();
		Nearby.publish(AppRun.session(me), desc, 1, at[0], at[1]);
		MainActivity main = AppRun.signIn(me);
		TaskDetailActivity detail = Nearby.open(main, desc);
		AppRun.waitFor(() -> !text(detail, R.id.name_text).isEmpty());
		AppRun.tap(detail.findViewById(R.id.more_btn));
		Nearby.pick(0);
		assertEquals("不能对自己做这样的操作", AppRun.toast());
		// Nothing was started, so the refusal comes before the report screen would open.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
