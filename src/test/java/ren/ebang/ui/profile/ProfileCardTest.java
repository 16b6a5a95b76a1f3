/*
 * Checks the profile card on the main screen's "me" tab against a local backend. It also holds the
 * view helpers the other profile tests share: text() and view() read a view, scoped to the card on
 * the main screen; firstRun() seeds the tag names; pull() fakes a pull-to-refresh gesture. The
 * tests check the loaded card, its local cache, a refresh after a server-side rename, the large
 * avatar, the offline text, and the sign-in prompt for a guest.
 */
package ren.ebang.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.db.MyDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.common.image.ImageShower;
import ren.ebang.ui.main.LogoActivity;
import ren.ebang.ui.main.MainActivity;

/** Job 31: my profile card on the "me" tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCardTest {

	@Before
	public void server() {
		AppRun.startServer();
	}

	/** A view of the screen; on the main screen, the one on my card (the task tab's rows use the same ids). */
	static View view(Activity a, int id) {
		// On the main screen the card's container scopes the lookup, since the task tab reuses
		// these ids. Other screens have no such container and search the whole activity.
		View card = a.findViewById(R.id.swipe_container);
		return card != null ? card.findViewById(id) : a.findViewById(id);
	}

	static String text(Activity a, int id) {
		View v = view(a, id);
		// A missing view gives null instead of throwing. A view that exists but is not a TextView
		// throws ClassCastException.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** The app's first launch, which seeds the task kinds (tag names) from the install. */
	static void firstRun() {
		// setup() runs the launch screen's create, start and resume.
		Robolectric.buildActivity(LogoActivity.class).setup();
	}

	/** Pulls the view down the way a finger does. */
	static void pull(View v) {
		// The gesture starts at y 5, then moves to y 20, 80 and so on up to 800 (14 moves), then
		// lifts at 800. That is long enough for the container's refresh to trigger.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int y = 20; y <= 800; y += 60) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, 800, 0));
	}

	@Test
	public void cardShowsMyProfileRefreshesOnPullAndOpensTheBigAvatar() {
		String phone = AppRun.newUser("卡片甲");
		MainActivity main = AppRun.signIn(phone);
		main.findViewById(R.id.my).performClick();
		AppRun.waitFor(() -> "卡片甲".equals(text(main, R.id.name_text)));
		// The id shown must match the userId the app saved in its "config" preferences at sign-in.
		assertEquals(main.getSharedPreferences("config", 0).getString("userId", ""), text(main, R.id.id_num));
		assertEquals("0单", text(main, R.id.complete_num));
		assertEquals(View.GONE, view(main, R.id.icon_auth).getVisibility());
		// The loaded profile is also cached in the local database.
		assertEquals("卡片甲", new MyDB(main).selectMy().get(0).getNickname());

		// The same account renamed on another device shows after a pull.
		AppRun.postAs(AppRun.session(phone), "/api/user/updateUser", "nickname", "卡片乙");
		pull(main.findViewById(R.id.swipe_container));
		AppRun.waitFor(() -> "卡片乙".equals(text(main, R.id.name_text)));
		assertEquals("卡片乙", new MyDB(main).selectMy().get(0).getNickname());

		view(main, R.id.member_head).performClick();
		ImageShower big = AppRun.next(main);
		// The large avatar screen gets the bigHeadImg url saved in preferences. The "?" default
		// cannot match a real url.
		assertEquals(main.getSharedPreferences("config", 0).getString("bigHeadImg", "?"), big.getIntent().getStringExtra("url"));
	}

	@Test
	public void offlineCardSaysSoAndAGuestIsAskedToSignIn() {
		MainActivity main = AppRun.signIn(AppRun.newUser("离线人"));
		// Dropping the active network before the tab opens makes the card show "网络异常" instead of a
		// name, and a pull does not change it.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.my).performClick();
		AppRun.waitFor(() -> "网络异常".equals(text(main, R.id.name_text)));
		pull(main.findViewById(R.id.swipe_container));
		assertEquals("网络异常", text(main, R.id.name_text));

		// Marking the app signed out, then going to another tab, makes the next tap on "me" a
		// guest's tap. The tab stays unselected, and a dialog asks the user to sign in.
		EBangApplication.getInstance().cacheLand.setSignIn("0");
		main.findViewById(R.id.help).performClick();
		main.findViewById(R.id.my).performClick();
		assertFalse(main.findViewById(R.id.my).isSelected());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("您未登陆", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_tiltie)).getText().toString());
	}
}
