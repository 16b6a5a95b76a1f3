/*
 * Covers rating the helper of a finished task. setUp publishes a task, has the helper join and
 * ends it through the API. The first test rates from the finished tab, submits, and expects the
 * evaluation history to open. It then checks the helper's star and finished count on the backend.
 * The second expects an empty text to be refused, and a second rating once one has already been
 * given from another session.
 */
package ren.ebang.ui.mytask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.usermanage.EvaluationActivity;
import ren.ebang.ui.usermanage.GetCommentActivity;

/** Rating the other side of a finished task: star and text go to the backend, then the evaluation history opens. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {
	/**
	 * JUnit builds a new instance for each test, so each test gets its own description.
	 */
	private final String desc = MyTasks.unique("送花");
	private String a, ca, cb, id;

	@Before
	public void setUp() {
		MyTasks.setUp();
		a = AppRun.newUser("发布者");
		ca = AppRun.session(a);
		cb = AppRun.session(AppRun.newUser("帮手"));
		id = MyTasks.publish(ca, desc, 1);
		MyTasks.act(cb, "join", id);
		MyTasks.act(ca, "end", id);
	}

	@Test
	public void thePublisherRatesTheHelperFromTheFinishedRow() {
		MainActivity main = MyTasks.history(a);
		// text3 switches the history to the tab whose list is three_pull_down_view, where the
		// finished row's rate button lives.
		AppRun.tap(MyTasks.onScreen(main, R.id.text3));
		AppRun.tap(MyTasks.row(main, R.id.three_pull_down_view, desc).findViewById(R.id.bottom_btn5));
		EvaluationActivity e = AppRun.next(main);
		((RatingBar) e.findViewById(R.id.room_ratingbar)).setRating(4);
		((EditText) e.findViewById(R.id.editText)).setText("准时又细心");
		// Four stars submitted here show up on the helper's backend record as star 8.
		AppRun.tap(e.findViewById(R.id.submit));
		MyTasks.toasted("评论成功");
		Intent next = shadowOf(e).getNextStartedActivity();
		assertEquals(GetCommentActivity.class.getName(), next.getComponent().getClassName());
		// The history is opened with type true.
		assertTrue(next.getBooleanExtra("type", false));
		String helper = MyTasks.detail(ca, id).getJSONArray("joinMembers").getJSONObject(0).getString("userId");
		JSONObject user = JSON.parseObject(AppRun.postAs(ca, "/api/user/get", "userIds", helper)).getJSONArray("data").getJSONObject(0);
		assertEquals(8, user.getIntValue("star"));
		assertEquals(1, user.getIntValue("endTaskCount"));
	}

	@Test
	public void anEmptyTextAndASecondRatingAreRefused() {
		AppRun.signIn(a);
		EvaluationActivity e = Robolectric.buildActivity(EvaluationActivity.class, new Intent().putExtra("taskId", id)).setup().get();
		AppRun.tap(e.findViewById(R.id.submit));
		MyTasks.toasted("请输入评价信息");
		// The task is rated through the API in the meantime, so the next submit from this screen
		// is the second rating.
		MyTasks.act(ca, "evaluate", id, "descText", "从另一台手机评过了", "star", "10");
		((EditText) e.findViewById(R.id.editText)).setText("再评一次");
		AppRun.tap(e.findViewById(R.id.submit));
		MyTasks.toasted("你已经评价过了");
		// Neither refusal moves on to another screen.
		assertNull(shadowOf(e).getNextStartedActivity());
	}
}
