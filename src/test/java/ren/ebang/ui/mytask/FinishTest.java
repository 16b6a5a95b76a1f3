/*
 * Checks the two ways a publisher confirms a filled task finished, each ending with backend status
 * 9. Setup publishes a one-helper task and has a second user join it. One test confirms from the
 * in-progress history row and expects the rating screen for this task id. The other confirms from
 * the detail screen and expects it to close toward MainActivity.
 */
package ren.ebang.ui.mytask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.task.MyAssigmentDetailsActivity;
import ren.ebang.ui.usermanage.EvaluationActivity;

/** The publisher confirms a task finished (status 9): from the history row, then rating; from the detail, back to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FinishTest {
	private final String desc = MyTasks.unique("修水管");
	private String a, ca, id;

	@Before
	public void setUp() {
		MyTasks.setUp();
		a = AppRun.newUser("发布者");
		ca = AppRun.session(a);
		// Needing one helper, the single join below fills the task, which puts it on the second
		// status page both tests use.
		id = MyTasks.publish(ca, desc, 1);
		MyTasks.act(AppRun.session(AppRun.newUser("帮手")), "join", id);
	}

	@Test
	public void confirmingFromTheRowOpensTheRating() {
		MainActivity main = MyTasks.history(a);
		AppRun.tap(MyTasks.onScreen(main, R.id.text2));
		AppRun.tap(MyTasks.row(main, R.id.two_pull_down_view, desc).findViewById(R.id.bottom_btn2));
		// The backend status is awaited first; the one-element array below lets the lambda keep
		// the intent it polled.
		AppRun.waitFor(() -> MyTasks.detail(ca, id).getIntValue("taskStatus") == 9);
		Intent[] next = new Intent[1];
		AppRun.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(EvaluationActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals(id, next[0].getStringExtra("taskId"));
	}

	@Test
	public void confirmingFromTheDetailGoesBackToTheMainScreen() {
		AppRun.signIn(a);
		MyAssigmentDetailsActivity d = MyTasks.detailScreen(id);
		AppRun.tap(d.findViewById(R.id.ok_finish));
		// The publish and join in setUp run before signIn, so the screen loads an already filled
		// task.
		AppRun.waitFor(d::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
		assertEquals(9, MyTasks.detail(ca, id).getIntValue("taskStatus"));
	}
}
