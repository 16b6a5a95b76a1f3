/*
 * Robolectric tests of the device's location. Nearby.here puts the device at a random position no
 * other test publishes at, and MainService gets a fix from there. A valid fix becomes the app's
 * location and the default task place, and the task list is fetched around it. A fix outside the
 * accepted range is dropped in favour of the IP position. After each test, away clears the
 * position so it does not carry into later tests.
 */
package ren.ebang.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.db.PMyInformation;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.AssignmentDataVo;
import ren.ebang.service.MainService;

/** Where the device is: fixes from the location service, and the IP fallback when a fix is out of range. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@After
	public void away() {
		Nearby.away();
	}

	@Test
	public void aFixBecomesTheAppsLocationAndTheDefaultTaskPlace() {
		// at holds {longitude, latitude}.
		double[] at = Nearby.here();
		// Creating MainService is what requests the fix.
		Robolectric.buildService(MainService.class).create();
		AppRun.waitFor(() -> EBangApplication.getLocation() != null);
		EBangApplication app = EBangApplication.getInstance();
		assertEquals(at[0], EBangApplication.getLocation().getLongitude(), 1e-9);
		PMyInformation me = app.getCacheLand();
		assertEquals(String.valueOf(at[1]), me.getTaskLatitued());
		assertEquals(String.valueOf(at[0]), me.getTaskLongitude());
		assertEquals("花园路", me.getTaskAddress());

		// Clears the fix so signing in needs a new one; a task published at the same point must
		// then show in the list.
		app.setLocation(null);
		String tag = "定" + System.nanoTime();
		Nearby.publish(AppRun.session(AppRun.newUser("郑一")), tag, 1, at[0], at[1]);
		MainActivity main = AppRun.signIn(AppRun.newUser("冯二"));
		AppRun.waitFor(() -> Nearby.shown(main).contains(tag));
		assertEquals(at[1], EBangApplication.getLocation().getLatitude(), 1e-9);
		assertFalse(app.ipLocation);
	}

	@Test
	public void aFixOutsideTheRangeFallsBackToTheIpPosition() {
		Nearby.here();
		// Overrides only x, with a value outside the accepted range.
		System.setProperty("ebang.location.x", "10.5");
		String tag = "址" + System.nanoTime();
		Nearby.publish(AppRun.session(AppRun.newUser("陈三")), tag, 1, 113.727496, 34.780368);
		Robolectric.buildService(MainService.class).create();
		MainActivity main = AppRun.signIn(AppRun.newUser("褚四"));
		AppRun.waitFor(() -> Nearby.shown(main).contains(tag));
		ListView list = (ListView) main.findViewById(R.id.pull_down_view);
		AssignmentDataVo task = (AssignmentDataVo) list.getAdapter().getItem(Nearby.shown(main).indexOf(tag));
		// The task's area is expected within 1 of 0, since the list is asked around the IP
		// position where it was published.
		assertEquals("asked from the IP position", 0, task.getArea(), 1);
		assertTrue(EBangApplication.getInstance().ipLocation);
		assertNull("an out-of-range fix is not kept", EBangApplication.getLocation());
	}
}
