/*
 * Robolectric tests of logging in from the entry screen against the test backend. typeLogin fills
 * in the phone and password and taps the button; a success shows as the application's cached
 * sign-in flag becoming "1". The tests cover the welcome, entry and main path with request code
 * 1008, and the image captcha that follows three wrong passwords. They also cover the entry screen
 * surviving a trip into registration and the timeout message once the backend stops. The last test
 * checks that the chat-login service retries, tracked through new "Timer-" threads, until it signs
 * in or stops itself.
 */
package ren.ebang.ui.usermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.db.PCookieStore;
import ren.ebang.global.EBangApplication;
import ren.ebang.service.GetFriends;
import ren.ebang.service.GetMyMessage;
import ren.ebang.service.HXLand;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.main.WelcomeActivity;

/** Log in from the welcome screen, and the image captcha after failed tries. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void server() {
		// Runs before every test, so a test that stops the backend does not leave the next one
		// without it.
		AppRun.startServer();
	}

	static void typeLogin(EntryActivity entry, String phone, String password) {
		((EditText) entry.findViewById(R.id.account_number)).setText(phone);
		((EditText) entry.findViewById(R.id.password)).setText(password);
		AppRun.tap(entry.findViewById(R.id.ok_button));
	}

	@Test
	public void logInFromWelcomeSavesSessionAndOpensMain() {
		String phone = AppRun.newUser("登录者");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AppRun.tap(welcome.findViewById(R.id.entry));
		// The intent is kept so the entry screen's result can be handed back to the welcome screen
		// at the end.
		Intent toEntry = shadowOf(welcome).peekNextStartedActivityForResult().intent;
		assertEquals(1008, shadowOf(welcome).peekNextStartedActivityForResult().requestCode);
		EntryActivity entry = AppRun.next(welcome);
		// "12 3456" with a space still signs in, so spaces are dropped from the password before it
		// is checked against 123456.
		typeLogin(entry, phone, "12 3456");
		EBangApplication app = EBangApplication.getInstance();
		AppRun.waitFor(() -> "1".equals(app.cacheLand.getSignIn()));

		// A new PCookieStore on the application still finds cookies, so the session was stored
		// where a fresh instance reads it.
		assertFalse(new PCookieStore(app).getCookies().isEmpty());
		assertEquals(app.cacheLand.getUserId(), entry.getSharedPreferences("config", Context.MODE_PRIVATE).getString("userId", ""));
		List<String> services = new ArrayList<String>();
		// Every service the application started is drained in order, because the three expected
		// ones may be mixed with others.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			services.add(i.getComponent().getClassName());
		}
		assertTrue(services.toString(), services.containsAll(List.of(HXLand.class.getName(), GetFriends.class.getName(), GetMyMessage.class.getName())));
		assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		// the session cookie goes with later calls
		assertEquals("0", JSON.parseObject(HttpUtil.webRequest(null, "https://api.service.example/api/system/touch", entry)).getString("status"));

		// The entry screen returns result code 1008, the same number as its request code.
		// Delivering it by hand makes the welcome screen start the main screen.
		assertEquals(1008, shadowOf(entry).getResultCode());
		shadowOf(welcome).receiveResult(toEntry, 1008, shadowOf(entry).getResultIntent());
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordsBringTheImageCaptcha() {
		String phone = AppRun.newUser("忘性大");
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		View captcha = entry.findViewById(R.id.identifying_layout);
		// The captcha stays hidden through each of the three wrong tries and shows only after the
		// third.
		for (int i = 0; i < 3; i++) {
			assertEquals(View.GONE, captcha.getVisibility());
			typeLogin(entry, phone, "654321");
			assertEquals("账号或密码错误", AppRun.toast());
		}
		ImageView image = (ImageView) entry.findViewById(R.id.identifying_img);
		AppRun.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, captcha.getVisibility());

		// right password but no captcha text: refused, and a new image comes
		Object first = image.getDrawable();
		typeLogin(entry, phone, "123456");
		assertEquals("请输入验证码", AppRun.toast());
		AppRun.waitFor(() -> image.getDrawable() != first && image.getDrawable() instanceof BitmapDrawable);
		// the text read off the image (the backend's outbox) lets the person in
		((EditText) entry.findViewById(R.id.identifying)).setText(AppRun.lastCode(phone));
		typeLogin(entry, phone, "123456");
		AppRun.waitFor(() -> "1".equals(EBangApplication.getInstance().cacheLand.getSignIn()));
	}

	@Test
	public void theLoginScreenWaitsBehindRegistrationAndShowsAgainOnBack() {
		ActivityController<EntryActivity> screen = Robolectric.buildActivity(EntryActivity.class).setup();
		EntryActivity entry = screen.get();
		AppRun.tap(entry.findViewById(R.id.register));
		assertEquals(1008, shadowOf(entry).peekNextStartedActivityForResult().requestCode);
		Activity step = AppRun.next(entry);
		// Pausing and stopping puts the entry screen behind the registration step; isFinishing
		// staying false shows it was not closed on the way out.
		screen.pause().stop();
		assertFalse(entry.isFinishing());
		AppRun.tap(step.findViewById(R.id.main_ico));
		// Robolectric does not pass results between activities on its own, so the step's result is
		// delivered by hand before the entry screen restarts.
		shadowOf(entry).receiveResult(step.getIntent(), shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
		screen.restart().resume();
		assertFalse(entry.isFinishing());
	}

	@Test
	public void aLoginWithTheBackendGoneSaysSoInsteadOfTheLastAnswer() {
		String phone = AppRun.newUser("断网了");
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		typeLogin(entry, phone, "654321");
		assertEquals("账号或密码错误", AppRun.toast());
		// The earlier wrong-password toast must not be repeated. With the backend stopped, the
		// wait succeeds only on the timeout text.
		AppRun.stopServer();
		typeLogin(entry, phone, "123456");
		AppRun.waitFor(() -> "访问服务器超时".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * java.util.Timer threads are named "Timer-" by default. Only those missing from the snapshot
	 * are counted, so timers a retry leaves running show up.
	 */
	private static long newTimers(Set<Thread> before) {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).count();
	}

	@Test
	public void aDroppedChatLoginIsRetriedUntilItSucceedsOrItsServiceStops() {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		typeLogin(entry, AppRun.newUser("掉线者"), "123456");
		AppRun.waitFor(() -> "1".equals(EBangApplication.getInstance().cacheLand.getSignIn()));
		Intent chat; // the chat login the app starts with the sign-in
		// Started services are skipped until the chat login, whose intent carries the user id and
		// the extras reused below.
		while (!(chat = shadowOf(entry.getApplication()).getNextStartedService()).getComponent().getClassName().equals(HXLand.class.getName())) {
		}
		String id = chat.getStringExtra("userId");
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// The chat login is restarted with "dropped" set. It must end with this user signed in to
		// the chat manager and no new Timer thread left.
		Robolectric.buildService(HXLand.class, new Intent(chat).putExtra("dropped", "1")).create().startCommand(0, 1);
		AppRun.waitFor(() -> id.equals(EMChatManager.getInstance().getCurrentUser()));
		AppRun.waitFor(() -> newTimers(before) == 0);

		// The same restart with a wrong password must end with the service stopping itself and,
		// after destroy, no retry timers left.
		ServiceController<HXLand> refused = Robolectric.buildService(HXLand.class,
				new Intent(chat).putExtra("dropped", "1").putExtra("userpwd", "wrong")).create().startCommand(0, 1);
		AppRun.waitFor(() -> shadowOf(refused.get()).isStoppedBySelf());
		refused.destroy();
		AppRun.waitFor(() -> newTimers(before) == 0);
	}
}
