/*
 * Drives a guest through the app with Robolectric. The guest enters by the casual button, taps
 * each tab that needs an account, and must get a log-in prompt while the help tab stays selected.
 * Cancelling dismisses the prompt for the first two tabs. Confirming on the last tab closes the
 * main screen, and the welcome screen's entry button and a log-in with the account made at the
 * start then let that tab be selected.
 */
package ren.ebang.ui.usermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.main.WelcomeActivity;

/** A guest tapping what needs an account is asked to log in, and the prompt leads there. */
@RunWith(RobolectricTestRunner.class)
public class SignInGuardTest {

	@Before
	public void server() {
		AppRun.startServer();
	}

	@Test
	public void aGuestTappingTheSignedInTabsIsLedToLogIn() {
		// The account is made up front so its phone number can log in at the end; the guest path
		// never uses it.
		String phone = AppRun.newUser("先看看");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AppRun.tap(welcome.findViewById(R.id.casual));
		MainActivity main = AppRun.next(welcome);
		for (int tab : new int[] { R.id.history, R.id.friend, R.id.my }) {
			// Cleared each round so that getLatestDialog returns this tab's prompt and not the one
			// left from the previous tab.
			ShadowDialog.reset();
			AppRun.tap(main.findViewById(tab));
			Dialog prompt = ShadowDialog.getLatestDialog();
			assertEquals("您未登陆", ((TextView) prompt.findViewById(R.id.dlg_tiltie)).getText().toString());
			assertFalse(main.findViewById(tab).isSelected());
			assertTrue(main.findViewById(R.id.help).isSelected());
			if (tab != R.id.my) {
				AppRun.tap(prompt.findViewById(R.id.dlg_cancel));
				assertFalse(prompt.isShowing());
			} else {
				AppRun.tap(prompt.findViewById(R.id.dlg_ok));
			}
		}
		// the prompt closes the guest's screens and opens the welcome screen, whose log-in leads in
		assertTrue(main.isFinishing());
		WelcomeActivity again = AppRun.next(main);
		AppRun.tap(again.findViewById(R.id.entry));
		EntryActivity entry = AppRun.next(again);
		LoginTest.typeLogin(entry, phone, "123456");
		// Log-in completes asynchronously, so the test polls until the app-wide cache reports a
		// sign-in of "1" before it asks for the next screen.
		AppRun.waitFor(() -> "1".equals(EBangApplication.getInstance().cacheLand.getSignIn()));
		MainActivity signedIn = AppRun.next(entry);
		AppRun.tap(signedIn.findViewById(R.id.my));
		assertTrue(signedIn.findViewById(R.id.my).isSelected());
	}
}
