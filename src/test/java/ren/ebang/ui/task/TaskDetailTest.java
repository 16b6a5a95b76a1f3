/*
 * One Robolectric scenario on a task published 0.0045 degrees of latitude from the test location,
 * with a fee, a member count, a deadline, two photos and a voice clip. It checks the detail's text
 * fields and that tapping the second photo opens the picture pager at page 2 of 2. The voice's
 * length appears once the fake player is ready, and taps toggle its animation. The address button
 * opens a map screen with a marker at the task's coordinates, which gets no location data while
 * paused.
 */
package ren.ebang.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ren.ebang.ui.main.Nearby.text;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.main.Nearby;
import ren.ebang.ui.viewall.map.LocationMsgActivity;

/** A task's detail opened from the nearby list: what it shows, its photos, its voice and its place. */
@RunWith(RobolectricTestRunner.class)
public class TaskDetailTest {

	@After
	public void away() {
		Nearby.away();
	}

	@Test
	public void detailShowsTheTaskWithItsPhotosVoiceAndPlace() {
		double[] at = Nearby.here();
		String desc = "帮我搬个柜子" + System.nanoTime(), voice = "/media/voice/" + System.nanoTime() + ".amr";
		// MediaInfo takes the clip's length and its preparation delay. The 5000 ms length is what
		// later shows as 5″ once the 20000 ms delay has passed on the looper clock.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(EBangApplication.getInstance().getResourceAddress() + voice),
				new ShadowMediaPlayer.MediaInfo(5000, 20000)); // a voice that takes the network 20 s to get ready
		// at[0] is the longitude and at[1] the latitude, as the marker checks show. Adding 0.0045
		// degrees of latitude puts the task about 500 metres away (0.0045 × about 111 km), which
		// the detail shows as the distance.
		Nearby.publish(AppRun.session(AppRun.newUser("韩七")), desc, 2, at[0], at[1] + 0.0045, "fee", "12", "needMembers", "3",
				"deadline", "7500", "descImgUrl", "/media/task/a.png,/media/task/b.png", "descVoiceUrl", voice);
		MainActivity main = AppRun.signIn(AppRun.newUser("杨八"));
		long opened = SystemClock.uptimeMillis();
		TaskDetailActivity detail = Nearby.open(main, desc);
		AppRun.waitFor(() -> text(detail, R.id.name_text).equals("韩七"));
		// If the screen had held back the name until the voice was prepared, the uptime gap would
		// reach the 20000 ms preparation delay.
		assertTrue("the screen does not wait for the voice", SystemClock.uptimeMillis() - opened < 20000);
		// The fields are compared as one list, so a failure shows every field at once. Fee "12"
		// appears with one decimal, and members appear as joined over needed, 0 of 3.
		assertEquals(List.of("搬运帮手", "赏金12.0元", "距您500米", "剩余2小时", "0/3人", "帮他一下", desc, "花园路", "0单"),
				List.of(text(detail, R.id.task_class), text(detail, R.id.fee), text(detail, R.id.distance_text), text(detail, R.id.time_text),
						text(detail, R.id.num_text), text(detail, R.id.begin_btn), text(detail, R.id.summary_text), text(detail, R.id.address_text),
						text(detail, R.id.complete_num)));

		GridView photos = (GridView) detail.findViewById(R.id.grid_desc);
		assertEquals(2, photos.getAdapter().getCount());
		Nearby.pause();
		// Position 1 is the second photo, so the pager should open on page 2 of 2.
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		Nearby.pause();
		DescPicActivity pics = AppRun.next(detail);
		assertEquals("2/2", text(pics, R.id.page_num));

		assertEquals(View.VISIBLE, detail.findViewById(R.id.sound_layout).getVisibility());
		// Advancing the main looper 20 s covers the fake player's preparation delay, so the
		// duration label can be filled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals("5″", text(detail, R.id.overall_time));
		AppRun.tap(detail.findViewById(R.id.broadcast_btn));
		Drawable playing = ((ImageView) detail.findViewById(R.id.broadcast_btn)).getDrawable();
		assertTrue("the voice plays", playing instanceof AnimationDrawable && ((AnimationDrawable) playing).isRunning());
		// The drawable kept from the first tap is checked again, so the stop is seen on the same
		// animation that started.
		AppRun.tap(detail.findViewById(R.id.broadcast_btn));
		assertFalse("a second tap stops it", ((AnimationDrawable) playing).isRunning());

		AppRun.tap(detail.findViewById(R.id.address_btn));
		// Robolectric records started activities without creating them, so the recorded intent is
		// replayed into a built map screen.
		ActivityController<LocationMsgActivity> screen = Robolectric.buildActivity(LocationMsgActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup();
		LocationMsgActivity place = screen.get();
		BaiduMap map = ((MapView) place.findViewById(R.id.bmapViews)).getMap();
		Marker pin = map.getMarkers().get(0);
		// The marker's latitude and longitude must match the published coordinates to within 1e-9.
		assertEquals(at[1] + 0.0045, pin.getPosition().latitude, 1e-9);
		assertEquals(at[0], pin.getPosition().longitude, 1e-9);

		AppRun.tap(place.findViewById(R.id.location_btn)); // locate me, and once more a while later
		AppRun.tap(place.findViewById(R.id.location_btn));
		AppRun.waitFor(() -> map.getLocationData() != null);
		screen.pause();
		// The location data is cleared after pausing, so any value found after the 3-second idle
		// must have come while the screen was paused.
		map.setMyLocationData(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull("no fixes while the screen is away", map.getLocationData());
	}
}
