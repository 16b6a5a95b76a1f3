/*
 * Runs the app's launch flow against a backend started before each test. On first run, the logo
 * screen leads to the guide and then welcome, where a guest reaches the task tab. A later run
 * marks the first run as done and stores an unknown sign-in value. The logo screen then has to
 * drop that session before it opens welcome.
 */
package ren.ebang.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.util.MyUtil;

/** The start, from the launcher to the main screen's task tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void server() {
		AppRun.startServer();
	}

	@Test
	public void firstRunSeedsSystemDataShowsGuideThenGuestReachesTaskTab() {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		List<Map<String, String>> kinds = new ArrayList<Map<String, String>>();
		MyUtil.getAllKinds(logo, kinds, false);
		assertFalse("kinds seeded from res/raw", kinds.isEmpty());

		// Two simulated seconds on the main looper let the logo screen move on and start the
		// guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		GuideActivity guide = AppRun.next(logo);
		guide.findViewById(R.id.tv_go).performClick();
		WelcomeActivity welcome = AppRun.next(guide);
		// The default passed here is true, so the check fails unless the flag was stored as false.
		assertFalse(welcome.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isFirstRunning", true));

		welcome.findViewById(R.id.casual).performClick();
		final MainActivity main = AppRun.next(welcome);
		// A guest lands on the main screen with the help tab selected.
		assertTrue(main.findViewById(R.id.help).isSelected());
		// The task tab answers with the nearby tasks, or with its empty state where there are none.
		AppRun.waitFor(() -> AppRun.taskTabLoaded(main));
	}

	@Test
	public void laterRunTouchesTheBackendAndAnUnknownSessionIsSqueezedOut() {
		// commit() writes the flag synchronously, before the logo screen reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstRunning", false).commit();
		// "0" is stored as the sign-in, a session the backend does not know.
		EBangApplication.getInstance().cacheLand.setSignIn("0");
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// The drop is awaited before the clock moves, so it happens while the logo screen is still
		// showing.
		AppRun.waitFor(() -> EBangApplication.getInstance().isSqueezeDropped());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(logo).getNextStartedActivity().getComponent().getClassName());
	}
}
