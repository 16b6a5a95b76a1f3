/*
 * Checks the evaluation history screen against the backend. rated() builds a finished task and its
 * ratings through the API. The screen opens on ratings received, and its two popups switch the
 * kind and the direction. The paging test rates eleven tasks so that one rating has to come with
 * the second page.
 */
package ren.ebang.ui.mytask;

import static org.junit.Assert.assertEquals;
import static ren.ebang.ui.main.Nearby.text;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.usermanage.GetCommentActivity;

/** The evaluation history: received or given, by kind, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class CommentHistoryTest {
	/**
	 * The publisher's user, the publisher's session and the helper's session, set fresh before
	 * each test.
	 */
	private String a, ca, cb;

	@Before
	public void setUp() {
		MyTasks.setUp();
		a = AppRun.newUser("发布者");
		ca = AppRun.session(a);
		cb = AppRun.session(AppRun.newUser("帮手"));
	}

	/** A finished task of this kind that b rated with {@code got} and a rated with {@code gave}. */
	private void rated(int kind, String got, String gave) {
		String id = MyTasks.publish(ca, MyTasks.unique("任务"), 1, kind);
		MyTasks.act(cb, "join", id);
		MyTasks.act(ca, "end", id);
		// The helper always rates the publisher with star 8. The publisher's star 6 rating back is
		// added only when gave is non-null.
		MyTasks.act(cb, "evaluate", id, "descText", got, "star", "8");
		if (gave != null) {
			MyTasks.act(ca, "evaluate", id, "descText", gave, "star", "6");
		}
	}

	private static String first(ListView list) {
		return text(list.getChildAt(0), R.id.appraise);
	}

	@Test
	public void receivedThenByKindThenGiven() {
		rated(1, "发布清楚", "干活利索");
		rated(2, "付款爽快", "搬得很稳");
		AppRun.signIn(a);
		GetCommentActivity g = Robolectric.buildActivity(GetCommentActivity.class).setup().get();
		ListView list = (ListView) g.findViewById(R.id.mlistview);
		// The publisher received two ratings, and the later task's text comes first.
		AppRun.waitFor(() -> list.getChildCount() == 2);
		assertEquals("付款爽快", first(list));
		assertEquals("TA人评价", text(g, R.id.tv_left));

		AppRun.tap(g.findViewById(R.id.accept));
		// The kind popup's row 2 narrows to kind-2 tasks, so only the second rating remains.
		MyTasks.pick(2);
		assertEquals("搬运帮手", text(g, R.id.tv_right));
		AppRun.waitFor(() -> list.getChildCount() == 1 && "付款爽快".equals(first(list)));

		AppRun.tap(g.findViewById(R.id.publish));
		// The direction popup's row 0 switches to ratings given, and the label changes with it.
		MyTasks.pick(0);
		assertEquals("评价TA人", text(g, R.id.tv_left));
		AppRun.waitFor(() -> list.getChildCount() == 1 && "搬得很稳".equals(first(list)));
	}

	@Test
	public void moreThanAPageLoadsTheRestWhenDraggedAtTheEnd() {
		// gave is null, so all eleven ratings are received ones: ten on the first page and one
		// more after the drag.
		for (int i = 0; i < 11; i++) {
			rated(1, "第" + i + "次", null);
		}
		AppRun.signIn(a);
		GetCommentActivity g = Robolectric.buildActivity(GetCommentActivity.class).setup().get();
		ListView list = (ListView) g.findViewById(R.id.mlistview);
		AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		MyTasks.dragToEnd(list);
		AppRun.waitFor(() -> list.getAdapter().getCount() == 11);
		// a direction picked after paging starts again from its first page
		AppRun.tap(g.findViewById(R.id.publish));
		MyTasks.pick(1);
		AppRun.waitFor(() -> list.getAdapter().getCount() == 10);
	}
}
