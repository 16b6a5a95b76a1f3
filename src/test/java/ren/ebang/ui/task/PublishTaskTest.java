/*
 * Publishes a task through every picker of the publish screen, then checks as other users that the
 * backend stored and serves it, and finally opens it in the task detail. Its static helpers serve
 * PublishMediaTest and PublishRulesTest too: tap, pick and touch drive views, answer carries a
 * finished picker's result back to the screen that started it, and category, place and record run
 * whole pickers. Robolectric launches no started activity by itself, so each picker flow takes the
 * started screen with AppRun.next, acts on it and then calls answer, in that order.
 */
package ren.ebang.ui.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ren.ebang.ui.main.Nearby.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.common.view.wheel.WheelView;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.main.Nearby;
import ren.ebang.ui.usermanage.other.OtherActivity;
import ren.ebang.ui.viewall.imports.AllImportActivity;
import ren.ebang.ui.viewall.imports.JoinNumberActivity;
import ren.ebang.ui.viewall.map.PeopleNearbyActivity;
import ren.ebang.util.BimpUtil;
import ren.ebang.util.CropImageActivity;
import ren.ebang.util.MyUtil;

/** Publishing a task from the main screen through every picker. Its helpers serve the other Publish tests too. */
@RunWith(RobolectricTestRunner.class)
public class PublishTaskTest {
	/** The backend, the local system tables the first run seeds, a device with storage, at a place of its own. */
	@Before
	public void device() {
		Nearby.here();
		// The recording screen refuses to record without mounted storage, and PublishMediaTest
		// removes it in one test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The photo lists are static, so photos from an earlier test would stay in the grid
		// without this.
		BimpUtil.drr.clear();
		BimpUtil.bmp.clear();
	}

	/** A tap a person makes (the screens ignore taps closer than half a second to the last one). */
	static void tap(View v) {
		// Zeroing the static last-click time makes every tap count however fast the test runs, and
		// the assert fails if the view has no click listener.
		ReflectionHelpers.setStaticField(MyUtil.class, "lastClickTime", 0L);
		assertTrue(v.performClick());
	}

	static void pick(AdapterView<?> list, int position) {
		// The row view is built fresh from the adapter, so rows that are off screen or not yet
		// laid out can be picked; the position also serves as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Hands a finished picker's answer back to the screen that started it. */
	static void answer(Activity from, Activity picker) {
		assertTrue(picker.isFinishing());
		// The result is delivered under the picker's own intent, which receiveResult matches to
		// the request that started it.
		shadowOf(from).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** A finger on the middle of the view (dy above or below it), delivered through its window. */
	static void touch(View v, int action, float dy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// Window coordinates sent through the root view go through normal dispatch to whatever
		// view is under the point, which the recording screen's move and up handling relies on.
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f + dy, 0));
	}

	static void category(Activity d) {
		tap(d.findViewById(R.id.classify));
		JobHuntActivity kinds = AppRun.next(d);
		// Takes the first kind in the list.
		pick((ListView) kinds.findViewById(R.id.item_view), 0);
		answer(d, kinds);
	}

	/** Picks the row-th place of the position screen; answers the address shown. */
	static String place(Activity d, int row) {
		tap(d.findViewById(R.id.job));
		JobPositionActivity place = AppRun.next(d);
		ListView places = (ListView) place.findViewById(R.id.listView);
		// The list fills after the screen opens, so this waits for at least row + 1 entries.
		AppRun.waitFor(() -> places.getAdapter().getCount() > row);
		pick(places, row);
		answer(d, place);
		return text(d, R.id.address);
	}

	/** Holds the record button for ms and lets go; answers the recording screen. */
	static VoiceRecording record(Activity d, long ms) {
		tap(d.findViewById(R.id.speak));
		VoiceRecording rec = AppRun.next(d);
		View hold = rec.findViewById(R.id.recording_btn);
		touch(hold, MotionEvent.ACTION_DOWN, 0);
		// Advances the main looper's clock by ms while the button is held, so everything timed
		// from the press sees that much time pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		touch(hold, MotionEvent.ACTION_UP, 0);
		return rec;
	}

	static File jpeg(File f) throws IOException {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Writes a 40 by 30 bitmap as a JPEG at quality 90; the parent directories are made
			// first because the path may be a new camera output path.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** Crops what the photo source gave and comes back to the publish screen, which the pickers had stopped. */
	static void cropAndReturn(ActivityController<JobHuntDetailedActivity> c) {
		CropImageActivity crop = AppRun.next(c.get());
		crop.findViewById(R.id.okBtn).performClick();
		answer(c.get(), crop);
		// Confirms the crop as shown, then restarts and resumes the publish screen that the
		// pickers had stopped.
		c.restart().resume();
	}

	/** The marker of the person at x, y (only the appointed helper is there). */
	static Marker markerAt(BaiduMap map, String x, String y) {
		for (Marker m : map.getMarkers()) {
			// Coordinates are compared as numbers within 1e-4 rather than as strings, so different
			// number formats still match; null tells waitFor to keep polling.
			if (Math.abs(Double.parseDouble(m.getExtraInfo().getString("x")) - Double.parseDouble(x)) < 1e-4
					&& Math.abs(Double.parseDouble(m.getExtraInfo().getString("y")) - Double.parseDouble(y)) < 1e-4) {
				return m;
			}
		}
		return null;
	}

	/** A file the backend serves, fetched as another device does. */
	static byte[] media(String path) throws IOException {
		try (InputStream in = new URL("http://api.service.example" + path).openStream()) {
			// Reads the whole body of the file served at that path.
			return in.readAllBytes();
		}
	}

	@Test
	public void publishWithEveryPickerThenOthersFindAndOpenTheTask() throws Exception {
		// The device's location comes from system properties, and the helper is placed at exactly
		// that spot so the nearby map shows him.
		String x = System.getProperty("ebang.location.x"), y = System.getProperty("ebang.location.y");
		// The name is unique to this run, so the profile screen can be matched by it.
		String helperName = "帮手" + System.nanoTime() % 100000;
		String helper = AppRun.session(AppRun.newUser(helperName));
		AppRun.postAs(helper, "/api/user/get", "x", x, "y", y);
		MainActivity main = AppRun.signIn(AppRun.newUser("发布者"));
		tap(main.findViewById(R.id.middle));
		ActivityController<JobHuntDetailedActivity> c = Robolectric.buildActivity(JobHuntDetailedActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		JobHuntDetailedActivity d = c.get();

		category(d);
		assertFalse(text(d, R.id.classify_text).isEmpty());
		String desc = "帮我取个快递 " + System.nanoTime();
		((EditText) d.findViewById(R.id.job_text)).setText(desc);
		// The counter shows how many of 255 characters are left.
		assertEquals(String.valueOf(255 - desc.length()), text(d, R.id.text_num));

		VoiceRecording rec = record(d, 3200);
		File voice = new File(shadowOf(rec).getResultIntent().getStringExtra("filePath"));
		answer(d, rec);
		assertEquals("3″", text(d, R.id.voice_time));
		// 3200 ms held give 44 + 3200 × 16 = 51244 bytes: a 44-byte header plus 16 bytes per
		// millisecond.
		assertEquals(44 + 3200 * 16, voice.length());

		pick((GridView) d.findViewById(R.id.myGrid), 0); // the camera closed without a photo leaves nothing to crop
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(d).getNextStartedActivity());
		pick((GridView) d.findViewById(R.id.myGrid), 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(d).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen is stopped while the camera covers it.
		c.pause().stop();
		// No camera runs, so the photo is written to the output path the camera intent asked for.
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// RESULT_OK with no data: the screen takes the photo from the path it chose itself.
		shadowOf(d).receiveResult(camera, Activity.RESULT_OK, null);
		cropAndReturn(c);
		// One photo plus the add cell.
		AppRun.waitFor(() -> ((GridView) d.findViewById(R.id.myGrid)).getAdapter().getCount() == 2);

		tap(d.findViewById(R.id.money));
		AllImportActivity fee = AppRun.next(d);
		((EditText) fee.findViewById(R.id.yuan_text)).setText("5");
		tap(fee.findViewById(R.id.okbtn));
		answer(d, fee);
		assertEquals("5元", text(d, R.id.num_money));
		// The third place's address is kept to compare with the stored building name.
		String building = place(d, 2);

		tap(d.findViewById(R.id.times));
		WheelDialogActivity wheel = AppRun.next(d);
		((WheelView) wheel.findViewById(R.id.wheel_view_date)).setCurrentItem(1);
		tap(wheel.findViewById(R.id.okBtn));
		answer(d, wheel);

		tap(d.findViewById(R.id.job_more));
		// The extra options stay hidden until this toggle.
		assertEquals(View.VISIBLE, d.findViewById(R.id.hide_more).getVisibility());
		tap(d.findViewById(R.id.job_authentication));
		DialogChoiceAuth auth = AppRun.next(d);
		tap(auth.findViewById(R.id.man));
		answer(d, auth);
		assertEquals("认证用户", text(d, R.id.authentication));
		tap(d.findViewById(R.id.job_sex));
		DialogChoice sex = AppRun.next(d);
		tap(sex.findViewById(R.id.woman));
		answer(d, sex);
		assertEquals("女", text(d, R.id.sex));
		tap(d.findViewById(R.id.job_number));
		JoinNumberActivity number = AppRun.next(d);
		((EditText) number.findViewById(R.id.yuan_text)).setText("3");
		tap(number.findViewById(R.id.okbtn));
		answer(d, number);
		assertEquals("3人", text(d, R.id.ren_num));

		// The appointed helper is found on the nearby people map; "发给Ta" on his profile answers with him.
		tap(d.findViewById(R.id.job_appoint));
		PeopleNearbyActivity near = AppRun.next(d);
		BaiduMap map = ((MapView) near.findViewById(R.id.bmapViews)).getMap();
		// The marker appears once the map has loaded the nearby people.
		AppRun.waitFor(() -> markerAt(map, x, y) != null);
		map.performMarkerClick(markerAt(map, x, y));
		OtherActivity other = AppRun.next(near);
		AppRun.waitFor(() -> helperName.equals(text(other, R.id.name_text)));
		assertEquals("发给Ta", text(other, R.id.news_btn));
		tap(other.findViewById(R.id.news_btn));
		// Results go back innermost first: profile to map, then map to publish screen.
		answer(near, other);
		answer(d, near);
		assertEquals(helperName, text(d, R.id.appoint));
		assertEquals("男", text(d, R.id.sex));
		// Appointing overrides earlier choices: the sex becomes the helper's, and the count drops
		// from 3 to 1.
		assertEquals("1人", text(d, R.id.ren_num));

		tap(d.findViewById(R.id.submit));
		// Submit uploads first, so this waits until the hint screen has been started.
		AppRun.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		HintActivity hint = AppRun.next(d);
		String taskId = hint.getIntent().getStringExtra("taskId");
		assertEquals("创建成功", text(hint, R.id.tv_title));
		assertEquals(hint.getString(R.string.hint_msg), text(hint, R.id.hint_msg));
		tap(hint.findViewById(R.id.share));
		// Share starts a chooser, and the text in its wrapped intent ends with the preview path
		// for this task.
		Intent shared = shadowOf(hint).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("/api/task/preview?taskId=" + taskId));
		tap(hint.findViewById(R.id.okBtn));
		answer(d, hint);
		answer(main, d);
		// Closing the hint and then the publish screen leaves main with its history tab selected.
		assertTrue(main.findViewById(R.id.history).isSelected());

		// Others nearby find the task with what was published; its voice and photo are served back.
		JSONObject card = JSON.parseObject(AppRun.post("/api/task/get", "orderBy", "1", "x", x, "y", y)).getJSONArray("data").getJSONObject(0);
		assertEquals(taskId, card.getString("taskId"));
		assertEquals(desc, card.getString("descText"));
		assertEquals(building, card.getString("buildingName"));
		assertEquals(5.0, card.getDoubleValue("fee"), 0);
		// needMembers is 1, the count the appointment set.
		assertEquals(1, card.getIntValue("needMembers"));
		JSONObject task = JSON.parseObject(AppRun.postAs(helper, "/api/task/detail", "taskId", taskId));
		// The deadline a day ahead leaves more than 86000 seconds.
		assertTrue(task.getLongValue("remainingTime") > 86000);
		// Appointed to him, men only (his sex), verified users only: he is stopped by the last.
		assertEquals("仅限实名认证用户", task.getString("canNotJoinReason"));
		// The voice served back matches the recorded file byte for byte.
		assertArrayEquals(Files.readAllBytes(voice.toPath()), media(task.getString("descVoiceUrl")));
		assertEquals(1, task.getJSONArray("descImgUrls").size());
		assertTrue(media(task.getJSONArray("descImgUrls").getJSONObject(0).getString("fileUrl")).length > 0);

		TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
				new Intent().putExtra("taskId", taskId).putExtra("type", "my")).setup().get();
		AppRun.waitFor(() -> desc.equals(text(detail, R.id.summary_text)));
	}
}
