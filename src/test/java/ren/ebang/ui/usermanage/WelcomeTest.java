/*
 * Checks the welcome screen against a running test server: which screen each of its three buttons
 * starts, and that a saved sign-in skips straight to the main screen. The second test signs in,
 * clears local data, starts the launcher screen and advances the main looper so it hands over to
 * the welcome screen. That screen must show the not-signed-in dialog once and reset the app's
 * squeezed-out flag. With the flag set again by hand, a new welcome screen shows no dialog, and
 * back is then pressed twice with a pause between.
 */
package ren.ebang.ui.usermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.main.LogoActivity;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.main.WelcomeActivity;
import ren.ebang.util.MyUtil;

/** The welcome screen: its three ways in, a saved session, the "kicked out" notice and back-to-exit. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	@Before
	public void server() {
		AppRun.startServer();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls see successive
	 * launches.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Each call asserts that the exit warning appears, so two calls in a row prove that a press
	 * after the pause counts as a first press again.
	 */
	private static void back(WelcomeActivity welcome) {
		welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", AppRun.toast());
		try {
			Thread.sleep(2300); // the warning lapses after 2 s; a second back within them would end the process
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void threeWaysInAndASavedSessionGoesStraightToMain() {
		// The device id is set before the activity is built, because the assertion below expects
		// the screen to have copied it into the application during setup.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("860000000000002");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals("the phone's IMEI is kept app-wide", "860000000000002", EBangApplication.getInstance().szImei);
		AppRun.tap(welcome.findViewById(R.id.casual));
		assertEquals(MainActivity.class.getName(), started(welcome));
		AppRun.tap(welcome.findViewById(R.id.register));
		// peek leaves the request queued, so the next line can read the request code of the same
		// launch.
		assertEquals(RetrievePasswordActivity.class.getName(), shadowOf(welcome).peekNextStartedActivityForResult().intent.getComponent().getClassName());
		assertEquals(1008, shadowOf(welcome).getNextStartedActivityForResult().requestCode);
		AppRun.tap(welcome.findViewById(R.id.entry));
		assertEquals(EntryActivity.class.getName(), started(welcome));

		AppRun.signIn(AppRun.newUser("回头客"));
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Nothing was tapped on this screen, so the launch it made by itself comes from the saved
		// session.
		assertEquals(MainActivity.class.getName(), started(again));
		assertTrue(again.isFinishing());
	}

	@Test
	public void aLostSessionIsToldOnceOnTheNextStartAndBackTwiceExits() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("isFirstRunning", false).commit();
		MainActivity main = AppRun.signIn(AppRun.newUser("被挤者"));
		// the app learns that the session is gone (a 401, or the chat's conflict) and clears its local data
		MyUtil.cancellationData(main);

		// next start: the launcher's touch is answered 401, so the welcome screen tells the person once
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// The launcher's request is answered asynchronously; waiting for the flag ensures the 401
		// has been handled before the looper is advanced.
		AppRun.waitFor(() -> EBangApplication.getInstance().isSqueezeDropped());
		// Two seconds of main-looper time let any delayed hand-off from the launcher to the
		// welcome screen run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		WelcomeActivity welcome = AppRun.next(logo);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("您未登录", ((TextView) notice.findViewById(R.id.title)).getText().toString());
		assertEquals("您未登录或已经在别的地方登录", ((TextView) notice.findViewById(R.id.message)).getText().toString());
		AppRun.tap(notice.findViewById(R.id.negativeButton));
		assertFalse(notice.isShowing());
		assertFalse(EBangApplication.getInstance().isSqueezeDropped());

		// Reset so the null check below can only see a dialog from the next welcome screen.
		ShadowDialog.reset();
		EBangApplication.getInstance().setSqueezeDropped(true);
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertNull("told only once", ShadowDialog.getLatestDialog());

		back(welcome);
		back(welcome);
	}
}
