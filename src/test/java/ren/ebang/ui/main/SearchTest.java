package ren.ebang.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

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
		double[] at = Nearby.here();
		String other = AppRun.session(AppRun.newUser("钱九"));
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
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		AppRun.tap(main.findViewById(R.id.search_btn));
		AppRun.waitFor(() -> true);
		assertEquals("an empty keyword asks nothing", before, Nearby.shown(main));

		box.setText(word);
		box.onEditorAction(EditorInfo.IME_ACTION_SEND);
		AppRun.waitFor(() -> Nearby.shown(main).equals(List.of("帮忙取快递" + word)));

		AppRun.tap(main.findViewById(R.id.main_ico));
		assertEquals(View.GONE, main.findViewById(R.id.search).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.function).getVisibility());
		AppRun.waitFor(() -> Nearby.shown(main).size() >= 2);
		assertTrue(Nearby.shown(main).containsAll(before.subList(0, 2)));
	}
}
