/*
 * Drives the task tab's list against a live backend. One user publishes tasks at the device's
 * position, a second user signs in, and each check waits until the list shows what is expected.
 * The first test covers paging, pull-to-refresh and taps that open a task or its publisher's card.
 * The second steps the category, distance and sort filters through to the empty state. The third
 * removes the network and expects the first page to come back from the offline copy.
 */
package ren.ebang.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.task.JobHuntDetailedActivity;
import ren.ebang.ui.task.TaskDetailActivity;
import ren.ebang.ui.usermanage.other.OtherActivity;

/** The task tab's nearby list: pages, filters, the empty state and the offline copy. */
@RunWith(RobolectricTestRunner.class)
public class NearbyListTest {
	/**
	 * Position from Nearby.here(); index 0 and 1 become the two coordinates of every task
	 * published here, so all tasks sit at or near the viewer.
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
	public void listShowsNearestFirstLoadsMoreAndOpensAnothersTask() {
		String cookie = AppRun.session(AppRun.newUser("张三"));
		// The nanoTime tag keeps these rows apart from tasks other tests leave on the same
		// backend.
		String tag = "页" + System.nanoTime() + "-";
		// Eleven tasks is one more than the page of 10 asserted below, so exactly one of them has
		// to arrive with page two.
		for (int i = 0; i < 11; i++) {
			Nearby.publish(cookie, tag + i, 1, at[0], at[1]);
		}
		// A different user views the list, so these tasks count as someone else's and open with
		// type "other".
		MainActivity main = AppRun.signIn(AppRun.newUser("李四"));
		// All eleven share one spot, and the last one published comes first: the page is tag+10
		// down to tag+1, and tag+0 waits for page two.
		AppRun.waitFor(() -> Nearby.shown(main).contains(tag + 10));
		List<String> first = Nearby.shown(main);
		assertEquals(10, first.size());
		assertEquals(tag + 10, first.get(0));
		assertFalse(first.contains(tag + 0));

		ListView list = (ListView) main.findViewById(R.id.pull_down_view);
		// The last row is selected and the looper idled so the list is laid out at its end before
		// the upward drag from 600 to 100 asks for more.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		Nearby.swipe(list, 600, 100);
		AppRun.waitFor(() -> Nearby.shown(main).contains(tag + 0));
		assertEquals(11, Nearby.shown(main).stream().filter(d -> d.startsWith(tag)).count());

		// A task published after loading appears only after a refresh. Dragging down from the top
		// (100 to 700) reloads, and the list goes back to a single page of 10 with the new task
		// first.
		String fresh = Nearby.publish(cookie, tag + "新", 1, at[0], at[1]);
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		Nearby.swipe(list, 100, 700);
		AppRun.waitFor(() -> Nearby.shown(main).get(0).equals(tag + "新"));
		assertEquals(10, Nearby.shown(main).size());

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(fresh, open.getStringExtra("taskId"));
		assertEquals("other", open.getStringExtra("type"));

		// The avatar opens the publisher's card and passes the distance exactly as the row
		// displays it.
		AppRun.tap(list.getChildAt(0).findViewById(R.id.member_head));
		Intent card = shadowOf(main).getNextStartedActivity();
		assertEquals(OtherActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("the distance the row shows", Nearby.text(list.getChildAt(0), R.id.distance_text), card.getStringExtra("distance"));
	}

	@Test
	public void filtersChangeWhatIsAskedAndAnEmptyAnswerOffersPublishing() {
		// The viewer publishes A, so A's row opens with type "my" further down while B and C
		// remain another user's.
		String me = AppRun.newUser("王五");
		String other = AppRun.session(AppRun.newUser("赵六"));
		String tag = "筛" + System.nanoTime();
		Nearby.publish(AppRun.session(me), tag + "A", 1, at[0], at[1]);
		// 0.0045 degrees of latitude is about 500 m, shown as "501m". C's 0.027 is about 3 km,
		// outside the 1 km filter and inside the 5 km one.
		Nearby.publish(other, tag + "B", 2, at[0], at[1] + 0.0045, "fee", "8");
		Nearby.publish(other, tag + "C", 1, at[0], at[1] + 0.027, "fee", "50");
		MainActivity main = AppRun.signIn(me);
		AppRun.waitFor(() -> Nearby.shown(main).size() >= 3);
		// Unfiltered, the three rows come back nearest first: A at the spot, then B at about 500
		// m, then C at about 3 km.
		assertEquals(List.of(tag + "A", tag + "B", tag + "C"), Nearby.shown(main).subList(0, 3));

		filter(main, R.id.reorder_two, 1, "1km");
		AppRun.waitFor(() -> Nearby.shown(main).equals(List.of(tag + "A", tag + "B")));
		ListView list = (ListView) main.findViewById(R.id.pull_down_view);
		View b = list.getChildAt(1);
		assertEquals(List.of("搬运帮手", "￥8", "501m", "剩余1小时59分钟"), List.of(Nearby.text(b, R.id.title), Nearby.text(b, R.id.fee),
				Nearby.text(b, R.id.distance_text), Nearby.text(b, R.id.time_text)));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("my", shadowOf(main).getNextStartedActivity().getStringExtra("type"));

		// Category row 2 keeps only B, the single task of kind 2.
		filter(main, R.id.reorder_one, 2, "搬运帮手");
		AppRun.waitFor(() -> Nearby.shown(main).equals(List.of(tag + "B")));
		filter(main, R.id.reorder_one, 0, "全部分类");
		filter(main, R.id.reorder_two, 3, "5km");
		AppRun.waitFor(() -> Nearby.shown(main).equals(List.of(tag + "A", tag + "B", tag + "C")));
		// Sorting by fee puts C (50) before B (8), and A, published without a fee, comes last.
		filter(main, R.id.reorder_three, 3, "赏金最高");
		AppRun.waitFor(() -> Nearby.shown(main).equals(List.of(tag + "C", tag + "B", tag + "A")));

		// Category row 3 matches none of these tasks. The answer is empty, so the list is hidden,
		// the empty panel is shown, and its button leads to publishing.
		filter(main, R.id.reorder_one, 3, "排队占位");
		AppRun.waitFor(() -> main.findViewById(R.id.pull_down_linear).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		AppRun.tap(main.findViewById(R.id.immediate_release_btn));
		assertEquals(JobHuntDetailedActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkTheListShowsTheOfflineCopyOfTheFirstPage() {
		// The tagged task first has to load into the list while online, because the offline check
		// below expects that first page back.
		String tag = "存" + System.nanoTime();
		Nearby.publish(AppRun.session(AppRun.newUser("孙七")), tag, 4, at[0], at[1]);
		MainActivity main = AppRun.signIn(AppRun.newUser("周八"));
		AppRun.waitFor(() -> Nearby.shown(main).contains(tag));

		// With no active network info the app sees no connection.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The held item's get() blocks on this latch, so the task stays busy until the finally
		// block counts it down.
		CountDownLatch answers = new CountDownLatch(1);
		AbTaskItem hold = new AbTaskItem();
		hold.setListener(new AbTaskListener() {
			public void get() {
				try {
					answers.await();
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}

			public void update() {
			}
		});
		new AbTask().execute(hold); // no answer reaches the app until the end
		// The latch is released in finally so the blocked task never outlives a failed assertion.
		try {
			EBangApplication.getInstance().setPrevention(false);
			// A second MainActivity is built with the network gone: it shows the weak-network
			// toast and still fills its first row from the stored page.
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			assertEquals("您的网络不给力，请检查", ShadowToast.getTextOfLatestToast());
			assertEquals(tag, Nearby.shown(again).get(0));
		} finally {
			answers.countDown();
		}
	}

	/**
	 * Taps a filter tab, picks a popup row, then checks the tab's label changed to that row's
	 * text. A pick that went astray therefore fails here and not as a later timeout.
	 */
	static void filter(MainActivity main, int tab, int row, String text) {
		AppRun.tap(main.findViewById(tab));
		Nearby.pick(row);
		assertEquals(text, Nearby.text(main, tab));
	}
}
