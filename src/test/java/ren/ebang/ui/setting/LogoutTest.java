/*
 * Logs a new user out from the settings screen and checks every trace of the session. The session
 * cookie kept in PCookieStore is replayed against the backend's touch call before and after:
 * status 0 while signed in, 401 after. Confirming the logout dialog must also empty the cookie
 * store, drop the userId preference and finish settings into the welcome screen with the task
 * cleared.
 */
package ren.ebang.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.db.PCookieStore;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.main.WelcomeActivity;

/** Log out from the settings screen: the backend session ends, local data is cleared, the welcome screen comes back. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@Before
	public void server() {
		AppRun.startServer();
	}

	@Test
	public void logOutEndsTheSessionClearsLocalDataAndReturnsToWelcome() {
		SettingActivity settings = ChangePasswordTest.settings(AppRun.newUser("要走了"));
		EBangApplication app = EBangApplication.getInstance();
		Cookie session = new PCookieStore(app).getCookies().get(0);
		String cookie = session.getName() + "=" + session.getValue();
		assertEquals("0", JSON.parseObject(AppRun.postAs(cookie, "/api/system/touch")).getString("status"));

		AppRun.tap(settings.findViewById(R.id.withdrawfrom));
		Dialog confirm = ShadowDialog.getLatestDialog();
		AppRun.tap(confirm.findViewById(R.id.ok_btn));
		// Logout completes asynchronously; the cached sign-in flag turning "0" marks the point
		// where the remaining checks may run.
		AppRun.waitFor(() -> "0".equals(app.cacheLand.getSignIn()));

		assertTrue(new PCookieStore(app).getCookies().isEmpty());
		assertFalse(settings.getSharedPreferences("config", Context.MODE_PRIVATE).contains("userId"));
		assertEquals("401", JSON.parseObject(AppRun.postAs(cookie, "/api/system/touch")).getString("status"));
		assertTrue(settings.isFinishing());
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}
}
