/*
 * Runs the delete flow from the task history against the backend. A long press on a row asks for
 * confirmation. On success the task leaves the publisher's own history but stays in the helper's.
 * When the server is stopped between the prompt and the confirmation, the app reports a timeout
 * and the row remains.
 */
package ren.ebang.ui.mytask;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.main.MainActivity;

/** A long press deletes a task from my history; the other side keeps it; a delete that gets no answer says so. */
@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

	@Before
	public void setUp() {
		MyTasks.setUp();
	}

	@Test
	public void aLongPressAndConfirmDeletesTheTaskFromMyHistoryOnly() {
		String a = AppRun.newUser("发布者"), desc = MyTasks.unique("看店"), ca = AppRun.session(a), cb = AppRun.session(AppRun.newUser("帮手"));
		// The helper joins so the task also appears in the helper's history, checked after the
		// delete.
		MyTasks.act(cb, "join", MyTasks.publish(ca, desc, 2));
		MainActivity main = MyTasks.history(a);
		MyTasks.press(MyTasks.row(main, R.id.pull_down_view, desc), true);
		AppRun.tap(MyTasks.alert("提示").getButton(AlertDialog.BUTTON_POSITIVE));
		MyTasks.toasted("删除成功");
		AppRun.waitFor(() -> MyTasks.find(main, R.id.pull_down_view, desc) == null);
		// Role 1 is the publisher's history query and role 2 the helper's; only the first loses
		// the task.
		assertTrue(!AppRun.postAs(ca, "/api/task/his", "role", "1", "status", "0").contains(desc));
		assertTrue(AppRun.postAs(cb, "/api/task/his", "role", "2", "status", "0").contains(desc));
	}

	@Test
	public void aDeleteThatGetsNoAnswerSaysSoAndKeepsTheTask() {
		String a = AppRun.newUser("发布者"), desc = MyTasks.unique("修车");
		MyTasks.publish(AppRun.session(a), desc, 1);
		MainActivity main = MyTasks.history(a);
		MyTasks.press(MyTasks.row(main, R.id.pull_down_view, desc), true);
		AlertDialog ask = MyTasks.alert("提示");
		// The server is stopped after the prompt is shown and before the confirmation, so the
		// delete request itself gets no answer.
		AppRun.stopServer(); // the network goes away
		AppRun.tap(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		MyTasks.toasted("访问服务器超时");
		assertNotNull(MyTasks.find(main, R.id.pull_down_view, desc));
	}
}
