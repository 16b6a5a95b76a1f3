/*
 * Tests joining a task from its detail screen and the tasks that cannot be joined. Before each
 * test Nearby.here supplies the position every task is published at, and Nearby.away runs after
 * each. One test joins another user's task and follows it into the joiner's own task view; the
 * other checks the disabled button on one's own and a full task, the refusal when the last place
 * is taken between loading and tapping, and that the message board and a later join still answer
 * after the server stops and restarts.
 */
package ren.ebang.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ren.ebang.ui.main.Nearby.text;

import android.widget.EditText;

import com.alibaba.fastjson.JSON;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.main.Nearby;

/** Joining a task from its detail, and the tasks one may not join. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {
	/**
	 * Set before each test and passed as the two coordinates of every publish.
	 */
	private double[] at;

	@Before
	public void setUp() {
		at = Nearby.here();
	}

	@After
	public void away() {
		Nearby.away();
	}

	@Test
	public void joiningOpensTheTaskAmongMine() {
		String owner = AppRun.session(AppRun.newUser("秦九"));
		String desc = "帮忙排队" + System.nanoTime();
		String id = Nearby.publish(owner, desc, 3, at[0], at[1]);
		MainActivity main = AppRun.signIn(AppRun.newUser("尤十"));
		TaskDetailActivity detail = Nearby.open(main, desc);
		// The button reads 帮他一下 only once the detail has loaded as joinable, so the tap waits for
		// it.
		AppRun.waitFor(() -> text(detail, R.id.begin_btn).equals("帮他一下"));
		AppRun.tap(detail.findViewById(R.id.begin_btn));
		// A successful join closes the detail and opens the joiner's own view of the task.
		AppRun.waitFor(detail::isFinishing);
		MyAssigmentDetailsActivity mine = AppRun.next(detail);
		assertEquals(id, mine.getIntent().getStringExtra("taskId"));
		assertEquals("true", mine.getIntent().getStringExtra("typeCon"));
		// The joiner's view must count the join, and the owner's detail from the backend must
		// agree with one member.
		AppRun.waitFor(() -> text(mine, R.id.nums).equals("1/2"));
		assertEquals(1, JSON.parseObject(AppRun.postAs(owner, "/api/task/detail", "taskId", id)).getIntValue("memberCount"));
	}

	@Test
	public void ownAndFullTasksCannotBeJoined() {
		String me = AppRun.newUser("许一");
		String other = AppRun.session(AppRun.newUser("何二")), third = AppRun.session(AppRun.newUser("吕三"));
		String mine = "我的" + System.nanoTime(), full = "满员" + System.nanoTime(), race = "抢" + System.nanoTime();
		Nearby.publish(AppRun.session(me), mine, 1, at[0], at[1]);
		// The third user takes the only place on this task before the test user signs in, so it is
		// already full when opened.
		AppRun.postAs(third, "/api/task/join", "taskId", Nearby.publish(other, full, 1, at[0], at[1], "needMembers", "1"));
		String raced = Nearby.publish(other, race, 1, at[0], at[1], "needMembers", "1");
		MainActivity main = AppRun.signIn(me);

		TaskDetailActivity own = Nearby.open(main, mine);
		AppRun.waitFor(() -> text(own, R.id.begin_btn).equals("这是你的任务"));
		assertFalse(own.findViewById(R.id.begin_btn).isClickable());
		AppRun.tap(main.findViewById(R.id.reorder_three)); // nearest first: a task in progress comes after every open one otherwise
		Nearby.pick(0);
		TaskDetailActivity taken = Nearby.open(main, full);
		AppRun.waitFor(() -> text(taken, R.id.begin_btn).equals("人数已满"));
		assertFalse(taken.findViewById(R.id.begin_btn).isClickable());

		TaskDetailActivity late = Nearby.open(main, race);
		// This task loads with a clickable button; the third user then takes its only place, so
		// the tap below is refused by the backend.
		AppRun.waitFor(() -> late.findViewById(R.id.begin_btn).isClickable());
		AppRun.postAs(third, "/api/task/join", "taskId", raced);
		AppRun.tap(late.findViewById(R.id.begin_btn));
		assertEquals("人数已满", AppRun.toast());
		assertNull(shadowOf(late).getNextStartedActivity());
		assertFalse(late.isFinishing());
		((EditText) late.findViewById(R.id.et_msg)).setText("下次早点来");
		AppRun.tap(late.findViewById(R.id.tv_send));
		assertEquals("a refused join leaves the message board usable", "留言成功", AppRun.toast());
		// With the server stopped, the next message times out, which the toast after it checks.
		AppRun.stopServer();
		((EditText) late.findViewById(R.id.et_msg)).setText("还有位置吗");
		AppRun.tap(late.findViewById(R.id.tv_send));
		assertEquals("访问服务器超时", AppRun.toast());
		AppRun.startServer(); // back online, with a backend that no longer knows this session
		AppRun.tap(late.findViewById(R.id.begin_btn));
		assertEquals("a timed-out request leaves joining possible", "您未登录或已经在别的地方登录", AppRun.toast());
	}
}
