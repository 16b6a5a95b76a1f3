/*
 * Covers keyword search on the task tab against the backend. The centre button swaps the function
 * bar for the search box. The editor's send action or the search button submits a keyword, and
 * main_ico returns to the plain list. One test checks that an empty keyword changes nothing, that
 * a matching keyword narrows the list, and that leaving search restores it. The other checks that
 * a new keyword can still page after a search whose results fit on one page.
 */
package ren.ebang.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ren.ebang.AppRun;
import ren.ebang.R;

/** The task tab's keyword search. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@After
	public void away() {
		Nearby.away();
	}

	@Test
	public void keywordSearchShowsMatchingTasksAndBackRestoresTheList() {
		// No @Before here: each test takes the position itself, and Nearby.away() runs after it.
		double[] at = Nearby.here();
		String other = AppRun.session(AppRun.newUser("钱九"));
		// The nanoTime suffix makes the keyword match only the first task below, not the second.
		String word = "搜" + System.nanoTime();
		Nearby.publish(other, "帮忙取快递" + word, 1, at[0], at[1]);
		Nearby.publish(other, "附近遛狗" + System.nanoTime(), 6, at[0], at[1]);
		MainActivity main = AppRun.signIn(AppRun.newUser("吴十"));
		AppRun.waitFor(() -> Nearby.shown(main).size() >= 2);
		List<String> before = Nearby.shown(main);

		AppRun.tap(main.findViewById(R.id.center_button));
		assertEquals(View.VISIBLE, main.findViewById(R.id.search).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.function).getVisibility());
		EditText box = (EditText) main.findViewById(R.id.add_search);
		// The box is still empty: neither the send action nor the button may change the list,
		// which is compared unchanged below.
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		AppRun.tap(main.findViewById(R.id.search_btn));
		AppRun.waitFor(() -> true);
		assertEquals("an empty keyword asks nothing", before, Nearby.shown(main));

		box.setText(word);
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// With the keyword set, only the one task whose description contains it remains.
		AppRun.waitFor(() -> Nearby.shown(main).equals(List.of("帮忙取快递" + word)));

		AppRun.tap(main.findViewById(R.id.main_ico));
		assertEquals(View.GONE, main.findViewById(R.id.search).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.function).getVisibility());
		AppRun.waitFor(() -> Nearby.shown(main).size() >= 2);
		// Only the first two rows from before are required, checked with containsAll, not an equal
		// list.
		assertTrue(Nearby.shown(main).containsAll(before.subList(0, 2)));
	}

	@Test
	public void aNewKeywordLoadsPastItsFirstPageAfterAShortSearch() {
		double[] at = Nearby.here();
		String other = AppRun.session(AppRun.newUser("郑十一"));
		// One keyword matches a single task and the other matches eleven: a page of 10 plus one
		// more.
		String one = "独" + System.nanoTime(), many = "多" + System.nanoTime() + "-";
		Nearby.publish(other, "修水管" + one, 1, at[0], at[1]);
		for (int i = 0; i < 11; i++) {
			Nearby.publish(other, many + i, 1, at[0], at[1]);
		}
		MainActivity main = AppRun.signIn(AppRun.newUser("王十二"));
		AppRun.waitFor(() -> AppRun.taskTabLoaded(main));
		AppRun.tap(main.findViewById(R.id.center_button));
		EditText box = (EditText) main.findViewById(R.id.add_search);
		box.setText(one);
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		AppRun.waitFor(() -> Nearby.shown(main).equals(List.of("修水管" + one)));

		// that search had no second page; the next keyword's second page still loads when dragged at the end
		box.setText(many);
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The first page for the second keyword is a full 10, so a further page exists.
		AppRun.waitFor(() -> Nearby.shown(main).size() == 10 && Nearby.shown(main).get(0).startsWith(many));
		ListView list = (ListView) main.findViewById(R.id.pull_down_view);
		// The last row is selected and the looper idled so the upward drag happens at the list's
		// end, which is what asks for the eleventh task.
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		Nearby.swipe(list, 600, 100);
		AppRun.waitFor(() -> Nearby.shown(main).size() == 11);
	}
}
