/*
 * Covers cancelling and quitting a task through the reason screen against the backend. In the
 * first test, the publisher opens the cancel screen from the task detail, picks a reason and
 * writes a note. The detail closes, the main screen opens, and the backend status becomes 2. In
 * the second test, tags B and C open the same screen directly and submit with no reason chosen.
 * Each is refused with a toast, and the task keeps its member and status.
 */
package ren.ebang.ui.mytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.main.Nearby;
import ren.ebang.ui.task.MyAssigmentDetailsActivity;
import ren.ebang.ui.usermanage.im.activity.ReportActivtiy;

/** The publisher cancels a task with a reason; without one (reasons not loaded yet) nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class CancelTest {

	@Test
	public void thePublisherCancelsWithAReasonAndTheDetailCloses() {
		MyTasks.setUp();
		String a = AppRun.newUser("发布者"), ca = AppRun.session(a), id = MyTasks.publish(ca, MyTasks.unique("遛狗"), 1);
		AppRun.signIn(a);
		MyAssigmentDetailsActivity d = MyTasks.detailScreen(id);
		// Cancelling from the detail opens the reason screen, titled for cancelling.
		AppRun.tap(d.findViewById(R.id.cancel_task));
		ReportActivtiy r = AppRun.next(d);
		assertEquals("取消任务", Nearby.text(r, R.id.tv_title));
		AppRun.tap(r.findViewById(R.id.spinner));
		// The reason picker is a dialog list; row 1 is the reason chosen here.
		ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.formcustomspinner_list);
		assertEquals("一直没人接", reasons.getAdapter().getItem(1));
		reasons.performItemClick(null, 1, 1);
		((EditText) r.findViewById(R.id.job_text)).setText("改天再说");
		AppRun.tap(r.findViewById(R.id.ok_btn));
		MyTasks.toasted("已取消");
		AppRun.waitFor(d::isFinishing);
		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// After the cancel, the backend reports status 2 for the task.
		assertEquals(2, MyTasks.detail(ca, id).getIntValue("taskStatus"));
	}

	@Test
	public void withoutAReasonNeitherCancelNorQuitIsSent() {
		AppRun.startServer();
		String a = AppRun.newUser("发布者"), b = AppRun.newUser("帮手"), ca = AppRun.session(a);
		String id = MyTasks.publish(ca, MyTasks.unique("遛狗"), 2);
		// The helper joins so there is a member to quit; the helper signs in before both screens
		// open.
		MyTasks.act(AppRun.session(b), "join", id);
		AppRun.signIn(b);
		for (String tag : new String[] { "B", "C" }) {
			// The same screen is opened with tag B and then tag C. Neither gets a reason, so each
			// refusal is checked on its own instance.
			ReportActivtiy r = Robolectric.buildActivity(ReportActivtiy.class,
					new Intent().putExtra("taskId", id).putExtra("tag", tag)).setup().get();
			AppRun.tap(r.findViewById(R.id.ok_btn));
			MyTasks.toasted("请选择原因");
			assertNull(shadowOf(r).getNextStartedActivity());
		}
		JSONObject task = MyTasks.detail(ca, id);
		// After both refusals the backend still counts 1 member and status 0, so neither call was
		// sent.
		assertEquals(1, task.getIntValue("memberCount"));
		assertEquals(0, task.getIntValue("taskStatus"));
	}
}
