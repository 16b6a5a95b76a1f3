/*
 * Exercises the task tab's map against the backend. Tasks are placed around the device: one alone,
 * two at the same spot, and one far away. The test follows marker taps to task details and to the
 * dialog for overlapping tasks, then reloads the markers by category, next batch and panning, and
 * re-centres with the locate button. A second test checks that a hidden map takes no location fix
 * once its locate button has been used.
 */
package ren.ebang.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.model.task.AssignmentDataVo;
import ren.ebang.ui.task.TaskDetailActivity;
import ren.ebang.util.HomeDlg;
import ren.ebang.util.MyUtil;

/** The task tab's map: markers, overlapping tasks, the category popup, the next batch, panning and re-centring. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskMapTest {

	@After
	public void away() {
		Nearby.away();
	}

	@Test
	public void markersOpenTasksAndTheMapReloadsAsItIsFilteredAndPanned() {
		double[] at = Nearby.here();
		String other = AppRun.session(AppRun.newUser("蒋五"));
		// Offsets are in degrees: single is 0.003 along index 0, the pair share one spot 0.003
		// along index 1, and far sits 0.2 away, outside the first batch.
		String single = Nearby.publish(other, "单" + System.nanoTime(), 1, at[0] + 0.003, at[1]);
		String pair1 = Nearby.publish(other, "叠" + System.nanoTime(), 1, at[0], at[1] + 0.003);
		String pair2 = Nearby.publish(other, "叠" + System.nanoTime(), 2, at[0], at[1] + 0.003);
		String far = Nearby.publish(other, "远" + System.nanoTime(), 2, at[0] + 0.2, at[1]);
		MainActivity main = AppRun.signIn(AppRun.newUser("沈六"));
		AppRun.waitFor(() -> Nearby.shown(main).size() >= 3);

		// The function button swaps the list for the map.
		AppRun.tap(main.findViewById(R.id.function));
		assertEquals(View.VISIBLE, main.findViewById(R.id.bmapViews).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.tabulation).getVisibility());
		BaiduMap map = ((MapView) main.findViewById(R.id.bmapViews)).getMap();
		drawn(map, single);
		assertTrue(ids(map).containsAll(List.of(pair1, pair2)));

		Nearby.pause();
		map.performMarkerClick(marker(map, single));
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(single, open.getStringExtra("taskId"));
		assertEquals("other", open.getStringExtra("type"));
		Nearby.pause();
		// Both tasks of the pair are on one marker position, so the tap opens a dialog listing 2
		// rows, not a detail screen.
		map.performMarkerClick(marker(map, pair1));
		HomeDlg both = AppRun.next(main);
		ListView rows = (ListView) both.findViewById(R.id.dig_listview);
		assertEquals(2, rows.getAdapter().getCount());
		Nearby.pause();
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals(TaskDetailActivity.class.getName(), shadowOf(both).getNextStartedActivity().getComponent().getClassName());
		AppRun.tap(rows.getChildAt(1).findViewById(R.id.member_head));
		AssignmentDataVo task = (AssignmentDataVo) rows.getAdapter().getItem(1);
		// The distance extra is the task's area as MyUtil.getArea formats it, not the raw value.
		assertEquals("its distance in the app's own form", MyUtil.getArea(task.getArea()),
				shadowOf(both).getNextStartedActivity().getStringExtra("distance"));

		List<String> near = new ArrayList<>(); // ten of kind 2 nearer than the pair: the first batch once the map shows kind 2
		for (int i = 0; i < 10; i++) {
			// 0.0005 degrees is about 55 m, against the pair's 0.003 (about 333 m).
			near.add(Nearby.publish(other, "批" + System.nanoTime(), 2, at[0], at[1] + 0.0005));
		}
		AppRun.tap(main.findViewById(R.id.classification_btn));
		Nearby.pick(2);
		// After kind 2 is chosen, the kind-1 single disappears, and the ten nearer tasks fill the
		// batch ahead of the pair.
		AppRun.waitFor(() -> !ids(map).contains(single));
		drawn(map, near.get(0));
		assertFalse(ids(map).contains(pair1) || ids(map).contains(pair2));

		// The change button moves on to the next batch: the ten near tasks go and pair2, the next
		// kind-2 task, is drawn.
		AppRun.tap(main.findViewById(R.id.change_btn));
		AppRun.waitFor(() -> !ids(map).contains(near.get(0)));
		drawn(map, pair2);

		// LatLng takes latitude first, so this centres the map 0.2 along index 0, where far lies,
		// and its marker loads.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(at[1], at[0] + 0.2)));
		drawn(map, far);
		AppRun.tap(main.findViewById(R.id.location_btn));
		// The locate button brings the map target back to the device's own position.
		AppRun.waitFor(() -> Math.abs(map.getMapStatus().target.longitude - at[0]) < 1e-6);
	}

	@Test
	public void theMapStopsLocatingWhenLeftAfterTheLocateButtonWasTapped() {
		double[] at = Nearby.here();
		MainActivity main = AppRun.signIn(AppRun.newUser("韩七"));
		AppRun.waitFor(() -> AppRun.taskTabLoaded(main));
		AppRun.tap(main.findViewById(R.id.function));
		// The locate button is tapped twice and the test then leaves the map. The position moved
		// later should then never reach it.
		AppRun.tap(main.findViewById(R.id.location_btn));
		AppRun.tap(main.findViewById(R.id.location_btn));
		AppRun.tap(main.findViewById(R.id.center_button)); // back to the list
		BaiduMap map = ((MapView) main.findViewById(R.id.bmapViews)).getMap();
		// The reported position moves 0.01 along index 0 during the three idle seconds. The map's
		// location data must stay at the old value.
		System.setProperty("ebang.location.x", String.valueOf(at[0] + 0.01)); // the phone moves on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("no fix reaches the hidden map", at[0], map.getLocationData().longitude, 1e-9);
	}

	/** Waits until the task's marker is on the map with its avatar drawn (the loader adds it a second time). */
	static void drawn(BaiduMap map, String id) {
		// A count of exactly 2 markers with this id is the point where the avatar copy has been
		// added.
		AppRun.waitFor(() -> map.getMarkers().stream().filter(m -> id.equals(m.getExtraInfo().getString("id"))).count() == 2);
		AppRun.waitFor(() -> true);
	}

	static List<String> ids(BaiduMap map) {
		// The "id" extra of every marker, duplicates included.
		return map.getMarkers().stream().map(m -> m.getExtraInfo().getString("id")).collect(Collectors.toList());
	}

	static Marker marker(BaiduMap map, String id) {
		// The first marker carrying this id; get() throws if none is drawn.
		return map.getMarkers().stream().filter(m -> id.equals(m.getExtraInfo().getString("id"))).findFirst().get();
	}
}
