/*
 * Has a helper quit a full one-helper task through the report screen. The test then checks through
 * the publisher's session that the task is back to zero members and status 0.
 */
package ren.ebang.ui.mytask;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.main.Nearby;
import ren.ebang.ui.task.MyAssigmentDetailsActivity;
import ren.ebang.ui.usermanage.im.activity.ReportActivtiy;

/** A helper quits a task: the task waits for helpers again and the detail screen closes. */
@RunWith(RobolectricTestRunner.class)
public class QuitTest {

	@Before
	public void setUp() {
		MyTasks.setUp();
	}

	@Test
	public void theHelperQuitsWithAReasonAndTheTaskWaitsAgain() {
		String a = AppRun.newUser("发布者"), b = AppRun.newUser("帮手"), ca = AppRun.session(a);
		String id = MyTasks.publish(ca, MyTasks.unique("陪练"), 1);
		MyTasks.act(AppRun.session(b), "join", id);
		AppRun.signIn(b);
		MyAssigmentDetailsActivity d = MyTasks.detailScreen(id);
		AppRun.tap(d.findViewById(R.id.cancel_help));
		// The cancel_help button opens the reason screen titled 退出任务; ok_btn submits it.
		ReportActivtiy r = AppRun.next(d);
		assertEquals("退出任务", Nearby.text(r, R.id.tv_title));
		AppRun.tap(r.findViewById(R.id.ok_btn));
		MyTasks.toasted("已退出");
		// The detail screen closes only after the quit toast, and then the backend is read.
		AppRun.waitFor(d::isFinishing);
		JSONObject task = MyTasks.detail(ca, id);
		assertEquals(0, task.getIntValue("memberCount"));
		assertEquals(0, task.getIntValue("taskStatus"));
	}
}
