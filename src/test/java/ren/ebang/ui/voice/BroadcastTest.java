/*
 * Exercises the voice broadcast screen end to end against the test server. Tasks are published at
 * a random spot, the app's position is pinned to that spot through system properties, and a
 * signed-in user opens the broadcast from the task tab. The first test checks the spoken sentence,
 * the map opened for a row, and the full list leading to a task's detail. The second advances the
 * main looper a minute to check that a task already read is not read again while a new one is. The
 * third gives the full-list screen a hand-made list with a repeated task id and no fee, without
 * signing in.
 */
package ren.ebang.ui.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.PlayVoiceData;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.task.TaskDetailActivity;
import ren.ebang.ui.usermanage.EntryActivity;
import ren.ebang.util.TakeSystem;

/** Voice broadcast from the task tab: nearby tasks read aloud and listed, with the "all" list and a task's place. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {
	/** A place of its own, so the tasks published here are the nearest ones. */
	private static final double X = 87 + new Random().nextDouble(), Y = 43 + new Random().nextDouble();
	/**
	 * The location held before each test; tearDown puts it back.
	 */
	private BDLocation before;

	@Before
	public void setUp() {
		AppRun.startServer();
		new TakeSystem(RuntimeEnvironment.getApplication());
		before = EBangApplication.getLocation();
		// Clearing the cached location and setting both properties keeps a position left by
		// another test from being used; tearDown undoes both steps.
		EBangApplication.getInstance().setLocation(null);
		System.setProperty("ebang.location.x", String.valueOf(X));
		System.setProperty("ebang.location.y", String.valueOf(Y));
	}

	@After
	public void tearDown() {
		System.clearProperty("ebang.location.x");
		System.clearProperty("ebang.location.y");
		EBangApplication.getInstance().setLocation(before);
	}

	private static String publish(String text, String place) {
		// Each task comes from a fresh user, at exactly X, Y, with fee 8 and one member. The
		// reply's taskId is returned so the detail intent can be checked against it.
		String reply = AppRun.postAs(AppRun.session(AppRun.newUser("发布者")), "/api/task/create", "kindId", "1", "x", "" + X,
				"y", "" + Y, "descText", text, "buildingName", place, "fee", "8", "needMembers", "1", "deadline", "3600");
		return JSON.parseObject(reply).getString("taskId");
	}

	/** Opens the broadcast from the task tab and lets the platform's speech engine report ready. */
	private static PronunciationBroadcast broadcast() {
		MainActivity main = AppRun.signIn(AppRun.newUser("听众"));
		AppRun.tap(main.findViewById(R.id.main_ico));
		PronunciationBroadcast voice = AppRun.next(main);
		// The success callback is fired by hand so that the screen treats the speech engine as
		// ready and starts reading.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return voice;
	}

	private static int row(ListView list, String text) {
		// Rows arrive after a network round trip, so this polls until the task is listed and then
		// looks it up once more for its position.
		AppRun.waitFor(() -> find(list, text) >= 0);
		return find(list, text);
	}

	private static int find(ListView list, String text) {
		// Starts after the header views so that every position read is a PlayVoiceData row. It
		// returns -1 when the text is not listed.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			if (text.equals(((PlayVoiceData) list.getItemAtPosition(i)).getDescText())) {
				return i;
			}
		}
		return -1;
	}

	private static long said(String text) {
		// Counts the spoken sentences that contain the text, so a second reading of a task shows
		// as 2.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().stream().filter(s -> s.contains(text)).count();
	}

	@Test
	public void broadcastReadsANearbyTaskAloudListsItAndOpensAllAndItsPlace() {
		String text = "帮忙遛狗 " + System.nanoTime();
		String taskId = publish(text, "红山路7号");
		PronunciationBroadcast voice = broadcast();
		ListView list = voice.findViewById(R.id.listView);
		int row = row(list, text);
		// The sentence gives the task's kind, fee, text, place and distance. The distance is 0 m
		// because the listener sits at the task's own spot.
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList()
				.contains("附近有新任务，跑腿代购，赏金8元，" + text + "，地点红山路7号，距您0米"));

		// The row click starts the map for the task's place. The map must be titled with the place
		// and centred with Y as latitude and X as longitude.
		list.performItemClick(null, row, row);
		Intent place = shadowOf(voice).getNextStartedActivity();
		ShowMapActivity map = Robolectric.buildActivity(ShowMapActivity.class, place).setup().get();
		assertEquals("红山路7号", ((TextView) map.findViewById(R.id.tv_title)).getText().toString());
		LatLng centre = ((MapView) map.findViewById(R.id.map)).getMap().getMapStatus().target;
		assertEquals(Y, centre.latitude, 1e-9);
		assertEquals(X, centre.longitude, 1e-9);

		AppRun.tap(voice.findViewById(R.id.all));
		AllHistoryActivity all = AppRun.next(voice);
		assertEquals("全部", ((TextView) all.findViewById(R.id.tv_title)).getText().toString());
		ListView rows = all.findViewById(R.id.item_view);
		int mine = row(rows, text);
		rows.performItemClick(rows.getAdapter().getView(mine, null, rows), mine, mine);
		Intent detail = shadowOf(all).getNextStartedActivity();
		assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent must carry the id returned by publish, which ties this row to the task
		// created above.
		assertEquals(taskId, detail.getStringExtra("taskId"));
	}

	@Test
	public void aTaskIsReadOnceAndANewOneOnTheNextRound() {
		String first = "搬书 " + System.nanoTime();
		publish(first, "友好路1号");
		PronunciationBroadcast voice = broadcast();
		row(voice.findViewById(R.id.listView), first);
		String second = "修自行车 " + System.nanoTime();
		publish(second, "友好路2号");
		// A minute of main-looper time lets the screen's next round run after the second task
		// exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		AppRun.waitFor(() -> said(second) == 1);
		// The first task was already read in the earlier round and must still have been spoken
		// exactly once.
		assertEquals(1, said(first));
	}

	@Test
	public void allListDropsRepeatedTasksAndSendsAGuestToSignIn() {
		ArrayList<PlayVoiceData> heard = new ArrayList<PlayVoiceData>();
		// Task 7 appears twice, so the count of 2 asserted below shows that the repeat was
		// dropped.
		for (long id : new long[] {7, 8, 7}) {
			PlayVoiceData d = new PlayVoiceData();
			d.setTaskId(id);
			d.setUserId(1L);
			d.setRemainingTime(600L);
			d.setSex("F");
			d.setAuthStatus("0");
			d.setDescText("任务" + id);
			heard.add(d);
		}
		AllHistoryActivity all = Robolectric.buildActivity(AllHistoryActivity.class,
				new Intent().putParcelableArrayListExtra("all", heard)).setup().get();
		ListView rows = all.findViewById(R.id.item_view);
		assertEquals(2, rows.getCount());
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("a task with no fee", "免费", ((TextView) first.findViewById(R.id.fee)).getText().toString());
		rows.performItemClick(first, 0, 0);
		// No one is signed in here, so tapping a row leads to the entry screen instead of a task's
		// detail.
		assertEquals(EntryActivity.class.getName(), shadowOf(all).getNextStartedActivity().getComponent().getClassName());
	}
}
