/*
 * Opens the shared-task screen from another user's profile and checks that it lists only tasks
 * between the two users, in both directions. Tasks are set up through three sessions, so a task
 * with a third user must not appear. A long press and a confirmed alert delete a row; with the
 * backend stopped, the delete fails and the row stays.
 */
package ren.ebang.ui.mytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.main.Nearby;
import ren.ebang.ui.usermanage.im.activity.WeTrackActivity;
import ren.ebang.ui.usermanage.other.OtherActivity;

/** 我们的任务: from another user's profile, only the tasks between the two of us, both ways; a long press deletes one. */
@RunWith(RobolectricTestRunner.class)
public class WeTrackTest {

	@Before
	public void setUp() {
		MyTasks.setUp();
	}

	@Test
	public void aProfileShowsOnlyOurTasksBothWays() {
		String a = AppRun.newUser("我"), ca = AppRun.session(a), cb = AppRun.session(AppRun.newUser("TA")),
				cc = AppRun.session(AppRun.newUser("别人"));
		String heHelped = MyTasks.unique("TA帮我"), other = MyTasks.unique("别人帮我"), iHelped = MyTasks.unique("我帮TA");
		// The signed-in user publishes two tasks, joined by TA and by a third user. TA publishes
		// two that the signed-in user joins.
		MyTasks.act(cb, "join", MyTasks.publish(ca, heHelped, 2));
		MyTasks.act(cc, "join", MyTasks.publish(ca, other, 2));
		String his = MyTasks.publish(cb, iHelped, 2), kept = MyTasks.unique("我帮TA留着");
		MyTasks.act(ca, "join", his);
		MyTasks.act(ca, "join", MyTasks.publish(cb, kept, 2));
		// TA's userId is read as the publisher of TA's own task.
		String him = MyTasks.detail(cb, his).getString("userId");

		AppRun.signIn(a);
		OtherActivity profile = Robolectric.buildActivity(OtherActivity.class, new Intent().putExtra("userId", him)).setup().get();
		AppRun.waitFor(() -> Nearby.text(profile, R.id.name_text).equals("TA"));
		AppRun.tap(profile.findViewById(R.id.function1));
		MyTasks.pick(1);
		WeTrackActivity w = AppRun.next(profile);
		assertEquals("TA帮我", Nearby.text(w, R.id.tv_title));
		MyTasks.row(w, R.id.pull_down_view, heHelped);
		// find does not wait, so null here only holds because the row list has already loaded
		// above.
		assertNull(MyTasks.find(w, R.id.pull_down_view, other));

		AppRun.tap(w.findViewById(R.id.ll_option));
		MyTasks.pick(1);
		assertEquals("我帮TA", Nearby.text(w, R.id.tv_title));
		MyTasks.press(MyTasks.row(w, R.id.pull_down_view, iHelped), true);
		AppRun.tap(MyTasks.alert("提示").getButton(AlertDialog.BUTTON_POSITIVE));
		MyTasks.toasted("删除成功");
		// The backend's own list (role 2, status 0) confirms the deletion, not just the screen.
		AppRun.waitFor(() -> !AppRun.postAs(ca, "/api/task/his", "role", "2", "status", "0").contains(iHelped));

		// Offline, a delete fails with the timeout message and the row stays.
		AppRun.waitFor(() -> MyTasks.find(w, R.id.pull_down_view, iHelped) == null);
		View row = MyTasks.row(w, R.id.pull_down_view, kept);
		AppRun.stopServer();
		MyTasks.press(row, true);
		AppRun.tap(MyTasks.alert("提示").getButton(AlertDialog.BUTTON_POSITIVE));
		MyTasks.toasted("访问服务器超时");
		// The failed delete leaves the kept row in the list.
		assertNotNull(MyTasks.find(w, R.id.pull_down_view, kept));
	}
}
