/*
 * Covers the task detail screen from both sides of a task. Tasks are built through backend
 * requests with fixed values from publish (fee 5, x 113.72, a 7200 deadline), and the screen is
 * opened from a history row or directly for the signed-in user with detailScreen. The assertions
 * follow role: the publisher gets type_layout1 with finish and cancel, and the helper gets
 * type_layout with the phone, cancel_help and remind_ok. One test stops the backend and checks
 * that the screen still answers taps.
 */
package ren.ebang.ui.mytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ren.ebang.ui.main.Nearby.text;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.task.MyAssigmentDetailsActivity;
import ren.ebang.ui.usermanage.other.OtherActivity;
import ren.ebang.ui.viewall.map.LocationMsgActivity;
import ren.ebang.util.MyUtil;

/** My task's detail screen: what it shows, its members, the map, calling the publisher, its buttons by role and status, and no network. */
@RunWith(RobolectricTestRunner.class)
public class MyTaskDetailTest {
	private final String desc = MyTasks.unique("搬箱子");

	@Before
	public void setUp() {
		MyTasks.setUp();
	}

	@Test
	public void aHistoryRowOpensMyTaskWithItsMembersMapAndThePublishersButtons() {
		String a = AppRun.newUser("发布者"), ca = AppRun.session(a);
		// Four helpers for a four-person task give "4/4", the in-progress status, and heads up to
		// member_head_3.
		String id = MyTasks.publish(ca, desc, 4);
		for (int i = 0; i < 4; i++) {
			MyTasks.act(AppRun.session(AppRun.newUser("帮手" + i)), "join", id);
		}
		MainActivity main = MyTasks.history(a);
		AppRun.tap(MyTasks.onScreen(main, R.id.text2));
		MyAssigmentDetailsActivity d = MyTasks.open(main, MyTasks.row(main, R.id.two_pull_down_view, desc));
		// Waits until the status text is filled; the detail arrives asynchronously after the
		// screen opens.
		AppRun.waitFor(() -> text(d, R.id.status_text).length() > 0);
		assertEquals("进行中", text(d, R.id.status_text));
		assertEquals("跑腿代购", text(d, R.id.assignment));
		assertEquals("￥5.0", text(d, R.id.gratuity));
		assertEquals("二七广场", text(d, R.id.address));
		assertEquals("4/4", text(d, R.id.nums));
		// The 7200-second deadline minus the few seconds since publishing gives 1 hour 5x minutes,
		// so the regex allows up to ten minutes of test run time.
		assertTrue(text(d, R.id.time), text(d, R.id.time).matches("剩余1小时5\\d分钟"));
		assertTrue(d.findViewById(R.id.type_layout1).isShown() && !d.findViewById(R.id.type_layout).isShown());
		assertTrue(d.findViewById(R.id.ok_finish).isShown() && d.findViewById(R.id.cancel_task).isShown());
		assertTrue(d.findViewById(R.id.member_head_3).isShown());

		// tv_more opens the full member grid, one cell per joined helper.
		AppRun.tap(d.findViewById(R.id.tv_more));
		GridView grid = (GridView) d.findViewById(R.id.grid_head);
		assertTrue(grid.isShown());
		assertEquals(4, grid.getAdapter().getCount());

		// The first joinMembers entry from the backend must be the user behind member_head_1.
		String first = MyTasks.detail(ca, id).getJSONArray("joinMembers").getJSONObject(0).getString("userId");
		AppRun.tap(d.findViewById(R.id.member_head_1));
		Intent other = shadowOf(d).getNextStartedActivity();
		assertEquals(OtherActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(first, other.getStringExtra("userId"));

		AppRun.tap(d.findViewById(R.id.map_location));
		Intent map = shadowOf(d).getNextStartedActivity();
		assertEquals(LocationMsgActivity.class.getName(), map.getComponent().getClassName());
		// X carries the x that publish posted, 113.72.
		assertEquals(113.72, map.getExtras().getDouble("X"), 1e-9);
	}

	@Test
	public void withoutTheNetworkTheScreenSaysSoAndStaysUsable() {
		EBangApplication.getInstance().setLocation(null); // no fix yet: the screen asks for the place by IP first
		// With the backend down, every request from this screen fails, so taskId "1" is never
		// looked up.
		AppRun.stopServer();
		MyAssigmentDetailsActivity d = Robolectric.buildActivity(MyAssigmentDetailsActivity.class,
				new Intent().putExtra("taskId", "1")).setup().get();
		AppRun.waitFor(() -> ShadowToast.shownToastCount() == 3); // the place by IP, then the task and its messages
		assertEquals("访问服务器超时", ShadowToast.getTextOfLatestToast());
		assertEquals("任务详情", text(d, R.id.tv_title));
		// Clears the startup toasts so the checks below see only toasts raised by the taps.
		ShadowToast.reset();
		((EditText) d.findViewById(R.id.et_msg)).setText("在吗");
		AppRun.tap(d.findViewById(R.id.tv_send));
		assertEquals("正在获取数据，请稍等...", AppRun.toast());
		AppRun.tap(d.findViewById(R.id.map_location));
		assertEquals("正在获取数据，请稍等...", AppRun.toast());
		AppRun.tap(d.findViewById(R.id.main_ico));
		// main_ico still closes the screen without any loaded data.
		assertTrue(d.isFinishing());
	}

	@Test
	public void theHelperCallsThePublisher() {
		String a = AppRun.newUser("发布者"), b = AppRun.newUser("帮手");
		String id = MyTasks.publish(AppRun.session(a), desc, 1);
		MyTasks.act(AppRun.session(b), "join", id);
		AppRun.signIn(b);
		MyAssigmentDetailsActivity d = MyTasks.detailScreen(id);
		assertTrue(d.findViewById(R.id.type_layout).isShown() && !d.findViewById(R.id.type_layout1).isShown());
		assertTrue(text(d, R.id.time), text(d, R.id.time).matches("剩余1小时5\\d分钟"));
		AppRun.tap(d.findViewById(R.id.icon_phone));
		AppRun.tap(MyTasks.alert("打电话给任务发布者").getButton(AlertDialog.BUTTON_POSITIVE));
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// newUser answers the phone number, which becomes the call target.
		assertEquals("tel:" + a, call.getDataString());
	}

	@Test
	public void theButtonsFollowTheStatusAndTheRole() {
		String a = AppRun.newUser("发布者"), b = AppRun.newUser("帮手");
		String ca = AppRun.session(a), cb = AppRun.session(b);
		// Four tasks in four states: waiting (need 2, one join), in progress, ended, and
		// cancelled.
		String waiting = MyTasks.publish(ca, desc, 2), going = MyTasks.publish(ca, desc, 1), ended = MyTasks.publish(ca, desc, 1),
				cancelled = MyTasks.publish(ca, desc, 1);
		MyTasks.act(cb, "join", waiting);
		MyTasks.act(cb, "join", going);
		MyTasks.act(cb, "join", ended);
		MyTasks.act(ca, "end", ended);
		MyTasks.act(ca, "cancel", cancelled, "reasonCode", "1");

		AppRun.signIn(a);
		MyAssigmentDetailsActivity d = MyTasks.detailScreen(waiting);
		assertEquals("初始状态", text(d, R.id.status_text));
		assertTrue(d.findViewById(R.id.ll_time).isShown() && d.findViewById(R.id.cancel_task).isShown());
		assertFalse(d.findViewById(R.id.ok_finish).isShown());
		// Ended and cancelled tasks show neither role's button row.
		for (String[] c : new String[][] { { ended, "结束" }, { cancelled, "取消" } }) {
			d = MyTasks.detailScreen(c[0]);
			assertEquals(c[1], text(d, R.id.status_text));
			assertFalse(d.findViewById(R.id.type_layout).isShown() || d.findViewById(R.id.type_layout1).isShown());
		}

		// Signs the publisher out before the helper signs in. The helper can quit a waiting task
		// but can remind only once it is in progress.
		MyUtil.signOut(d);
		AppRun.signIn(b);
		d = MyTasks.detailScreen(waiting);
		assertTrue(d.findViewById(R.id.cancel_help).isShown());
		assertFalse(d.findViewById(R.id.remind_ok).isShown());
		d = MyTasks.detailScreen(going);
		assertTrue(d.findViewById(R.id.cancel_help).isShown() && d.findViewById(R.id.remind_ok).isShown());
	}
}
