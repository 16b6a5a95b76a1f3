/*
 * Checks the nearby-people map screen against a local backend. Each test registers users placed a
 * few hundredths of a degree from this class's own random spot, signs in a fresh searcher, and
 * waits until the map's markers show exactly the expected user ids. The first test covers marker
 * taps and the two-step hand-back of a picked user through the list dialog. The second test covers
 * the sex and verification filters, the next-batch button, and reloads after the map is panned
 * away and then recentred. The location system properties are set before each test and cleared
 * after it.
 */
package ren.ebang.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.model.user.NearbayUserVo;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.usermanage.other.OtherActivity;
import ren.ebang.ui.viewall.map.PeopleDlg;
import ren.ebang.ui.viewall.map.PeopleNearbyActivity;
import ren.ebang.util.MD5;
import ren.ebang.util.TakeSystem;

/** Job 35: nearby people on the map, picked for an appointed task. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NearbyPeopleTest {
	/**
	 * A single generator supplies both this test's spot and the users' phone numbers. x falls in
	 * [80, 120) and y in [22, 42), so two test instances almost never share a neighbourhood.
	 */
	private final Random random = new Random();
	/** This test's own spot, so people other tests register are not nearby. */
	private final double x = 80 + random.nextDouble() * 40, y = 22 + random.nextDouble() * 20;

	@Before
	public void server() {
		AppRun.startServer();
		new TakeSystem(RuntimeEnvironment.getApplication()); // the first run's system data: the media address for avatars
		// Set before any activity is built, so the screen opened by open() reads this spot as the
		// phone's location.
		System.setProperty("ebang.location.x", String.valueOf(x));
		System.setProperty("ebang.location.y", String.valueOf(y));
	}

	@After
	public void home() {
		// Cleared so a later test class does not inherit this spot.
		System.clearProperty("ebang.location.x");
		System.clearProperty("ebang.location.y");
	}

	/** Registers someone whose phone stands dx, dy degrees from this test's spot; answers the phone number. */
	private String user(String nickname, String sex, double dx, double dy) {
		// The number is "13" plus nine zero-padded digits, always eleven characters. For example,
		// nextInt 42 gives "13000000042".
		String phone = "13" + String.format("%09d", random.nextInt(1000000000));
		AppRun.post("/api/user/smsVerifyCode", "phoneNo", phone);
		// The stored position is this test's spot plus the offset, with x and y passed as strings
		// in the same degree units as the system properties.
		AppRun.post("/api/user/register", "phoneNo", phone, "smsVerifyCode", AppRun.lastCode(phone), "password", MD5.md5Encryption("123456"),
				"nickname", nickname, "sex", sex, "birthday", "19950101", "x", String.valueOf(x + dx), "y", String.valueOf(y + dy));
		return phone;
	}

	private PeopleNearbyActivity open() {
		// A new searcher is registered for each call, so no earlier user is signed in when the
		// activity starts.
		MainActivity main = AppRun.signIn(AppRun.newUser("找人者"));
		// setup() takes the activity through create, start and resume, so the map exists and its
		// first load has started when this returns.
		return Robolectric.buildActivity(PeopleNearbyActivity.class, new Intent(main, PeopleNearbyActivity.class)).setup().get();
	}

	private static BaiduMap map(PeopleNearbyActivity a) {
		return ((MapView) a.findViewById(R.id.bmapViews)).getMap();
	}

	/** The people on the map once it is drawn: a marker each, then a second one with the avatar. */
	private static Set<String> shown(PeopleNearbyActivity a) {
		// The TreeSet's equals compares contents, so the Set.of sets in the tests match regardless
		// of order, and duplicate ids collapse.
		Set<String> ids = new TreeSet<String>();
		List<Marker> markers = map(a).getMarkers();
		for (Marker m : markers) {
			ids.add(m.getExtraInfo().getString("id"));
		}
		// Each person gets two markers, so three people must give six markers. A half-drawn map,
		// for example five markers for three ids, returns null, which equals no expected set, so
		// waitFor keeps waiting.
		return markers.size() == 2 * ids.size() ? ids : null;
	}

	private static Marker marker(PeopleNearbyActivity a, String id) {
		// Throws NoSuchElementException when no marker carries that id in its extra info.
		return map(a).getMarkers().stream().filter(m -> id.equals(m.getExtraInfo().getString("id"))).findFirst().get();
	}

	/** Taps a filter button (again, while the map is still drawing) and picks an entry of its list. */
	private static void choose(PeopleNearbyActivity a, int button, String entry) {
		// A one-element array lets the lambda store the popup, because a captured local must be
		// effectively final.
		PopupWindow[] popup = new PopupWindow[1];
		AppRun.waitFor(() -> {
			// The click is inside the retried condition, so if the map is still drawing and no
			// popup is showing yet, the next try taps again.
			a.findViewById(button).performClick();
			popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return popup[0] != null && popup[0].isShowing();
		});
		// Rows are built from the adapter rather than read from the list view, so entries that are
		// not on screen are found too.
		ListView list = (ListView) popup[0].getContentView().findViewById(R.id.lvGroup);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (entry.equals(((TextView) row.findViewById(R.id.groupItem)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// A missing entry fails the test at once instead of leaving the filter unchanged.
		throw new AssertionError("no entry " + entry);
	}

	@Test
	public void aMarkerOpensTheProfileOverlappingOnesTheListAndThePickGoesBack() {
		// The two men stand 0.0002 degrees apart, so their markers overlap, while the woman stands
		// 0.02 degrees from both and has a marker of her own.
		String alone = AppRun.idOf(user("独行女", "F", 0.01, 0));
		String one = AppRun.idOf(user("并排一", "M", -0.01, 0));
		String two = AppRun.idOf(user("并排二", "M", -0.0098, 0));
		PeopleNearbyActivity near = open();
		AppRun.waitFor(() -> Set.of(alone, one, two).equals(shown(near)));

		// A single person's marker opens the profile straight away, with type "1".
		map(near).performMarkerClick(marker(near, alone));
		Intent profile = shadowOf(near).getNextStartedActivity();
		assertEquals(OtherActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(alone, profile.getStringExtra("userId"));
		assertEquals("1", profile.getStringExtra("type"));

		// An overlapping marker opens a list of both people instead. Row 1 is picked from that
		// list, whichever of the two it holds.
		map(near).performMarkerClick(marker(near, one));
		PeopleDlg list = AppRun.next(near);
		ListView rows = (ListView) list.findViewById(R.id.dig_listview);
		assertEquals(2, rows.getAdapter().getCount());
		String second = String.valueOf(((NearbayUserVo) rows.getAdapter().getItem(1)).getUserId());
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		Intent picked = shadowOf(list).getNextStartedActivity();
		assertEquals(second, picked.getStringExtra("userId"));

		// The profile's "发给Ta" hands the user back through the list to the map's caller.
		Intent back = new Intent().putExtra("userId", second).putExtra("userName", "并排").putExtra("sex", "M");
		// The result is relayed by hand in two hops: the profile's 1018 result goes to the list,
		// then the list's own result intent goes to the map, which must finish with the same code
		// and user id.
		shadowOf(list).receiveResult(picked, 1018, back);
		shadowOf(near).receiveResult(list.getIntent(), 1018, shadowOf(list).getResultIntent());
		assertEquals(1018, shadowOf(near).getResultCode());
		assertEquals(second, shadowOf(near).getResultIntent().getStringExtra("userId"));
	}

	@Test
	public void filtersNextBatchPanAndRecentreReloadThePeople() {
		Set<String> all = new TreeSet<String>();
		String woman = AppRun.idOf(user("近处女", "F", 0.01, 0));
		String man = user("认证男", "M", 0, 0.01);
		// The identity submission and the stub review together make this man a verified user
		// before the screen opens.
		AppRun.postAs(AppRun.session(man), "/api/user/auth", "cardId", "41010519900101123X", "name", "认证男");
		String verified = AppRun.idOf(man);
		AppRun.post("/stub/review", "userId", verified);
		all.addAll(List.of(woman, verified));
		// Eight more men at dy -0.01 and dx from -0.01 to 0.011 in steps of 0.003. Together with
		// the woman and the verified man, that gives ten people in all.
		for (int i = 0; i < 8; i++) {
			all.add(AppRun.idOf(user("近处男" + i, "M", 0.003 * i - 0.01, -0.01)));
		}
		PeopleNearbyActivity near = open();
		AppRun.waitFor(() -> all.equals(shown(near)));

		// The filters combine. "女" alone leaves the woman. Adding "认证用户" leaves nobody, since she
		// is not verified. Lifting sex leaves the verified man. Lifting both brings all ten back.
		choose(near, R.id.sex_btn, "女");
		AppRun.waitFor(() -> Set.of(woman).equals(shown(near)));
		choose(near, R.id.authentication_btn, "认证用户");
		AppRun.waitFor(() -> Set.of().equals(shown(near)));
		choose(near, R.id.sex_btn, "不限");
		AppRun.waitFor(() -> Set.of(verified).equals(shown(near)));
		choose(near, R.id.authentication_btn, "不限");
		AppRun.waitFor(() -> all.equals(shown(near)));

		AppRun.tap(near.findViewById(R.id.change_btn));
		// All ten people already came in the first batch, so asking for the next batch only
		// toasts, and the map keeps the same people.
		AppRun.waitFor(() -> "已无更多".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, shown(near));

		// LatLng takes latitude first, so y is the latitude and x the longitude. Panning one
		// degree each way leaves everyone out of range.
		map(near).setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(y + 1, x + 1)));
		AppRun.waitFor(() -> Set.of().equals(shown(near)));
		near.findViewById(R.id.location_btn).performClick();
		AppRun.waitFor(() -> all.equals(shown(near)));
	}
}
