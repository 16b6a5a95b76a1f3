/*
 * Tests the help and feedback screen, whose two tabs sit over a ViewPager: a feedback form first,
 * a web page of common questions second. The find helper walks a view tree depth first and returns
 * the first view of the wanted class, so the tests reach the form's field, button and text without
 * ids. One test arrives from the "my" tab of a signed-in user, sends a message and follows the
 * second tab to its page; the other sends a message, recreates the activity, hands it a new intent
 * and expects the message shown again.
 */
package ren.ebang.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.usermanage.HelpFeedBackActivity;

/** Help and feedback from the "my" tab: a feedback message on the first tab, the questions page on the second. */
@RunWith(RobolectricTestRunner.class)
public class HelpFeedbackTest {

	@Before
	public void server() {
		AppRun.startServer();
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V find(View v, Class<V> type) {
		// The view itself is tested before its children, so a match at the root wins over any
		// match below it.
		if (type.isInstance(v)) {
			return (V) v;
		}
		// A view that is not a ViewGroup skips the loop; children are searched in index order and
		// the first hit in any subtree is returned.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			V found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		// Callers use the result directly, so a subtree without such a view fails the test with a
		// NullPointerException.
		return null;
	}

	@Test
	public void feedbackTakesAMessageAndTheQuestionsTabShowsTheServedPage() throws Exception {
		MainActivity main = AppRun.signIn(AppRun.newUser("求助者"));
		AppRun.tap(main.findViewById(R.id.my));
		AppRun.waitFor(() -> main.findViewById(R.id.helpfeedback) != null);
		AppRun.tap(main.findViewById(R.id.helpfeedback));
		HelpFeedBackActivity help = AppRun.next(main);
		assertEquals("帮助与反馈", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
		// The tab strip's first child holds the tab titles in order, feedback first.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) help.findViewById(R.id.umeng_fb_help_tabs)).getChildAt(0);
		assertEquals("用户反馈", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("常见问题", ((TextView) tabs.getChildAt(1)).getText().toString());

		ViewPager pager = (ViewPager) help.findViewById(R.id.umeng_fb_help_pager);
		View feedback = pager.getChildAt(0);
		find(feedback, EditText.class).setText("希望能按赏金排序");
		AppRun.tap(find(feedback, Button.class));
		// find answers the first TextView in tree order, and that view must carry the text just
		// sent.
		assertEquals("希望能按赏金排序", find(feedback, TextView.class).getText().toString());

		AppRun.tap(tabs.getChildAt(1));
		assertEquals(1, pager.getCurrentItem());
		// The WebView only records what it was asked to load, so the test fetches that address
		// itself to check the served page.
		String page = shadowOf(find(pager, WebView.class)).getLastLoadedUrl();
		assertEquals("https://api.service.example/help/questions.html", page);
		assertTrue(SettingsTest.get(page).contains("<h2>常见问题</h2>"));
	}

	@Test
	public void aNewIntentAfterTheScreenWasRecreatedShowsTheFeedbackAgain() {
		ActivityController<HelpFeedBackActivity> screen = Robolectric.buildActivity(HelpFeedBackActivity.class).setup();
		ViewPager pager = (ViewPager) screen.get().findViewById(R.id.umeng_fb_help_pager);
		find(pager.getChildAt(0), EditText.class).setText("找不到任务");
		AppRun.tap(find(pager.getChildAt(0), Button.class));
		screen.recreate();
		// recreate makes a new activity instance, so views are looked up again through
		// screen.get(), and the wait lets the pager add its pages before the new intent.
		AppRun.waitFor(() -> ((ViewGroup) screen.get().findViewById(R.id.umeng_fb_help_pager)).getChildCount() > 0);
		screen.newIntent(new Intent());
		View feedback = ((ViewGroup) screen.get().findViewById(R.id.umeng_fb_help_pager)).getChildAt(0);
		assertEquals("找不到任务", find(feedback, TextView.class).getText().toString());
	}
}
