package ren.ebang.ui.main;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.AssignmentDataVo;
import ren.ebang.ui.task.TaskDetailActivity;
import ren.ebang.util.TakeSystem;

/** Steps the finding tests share: a place of this device's own, tasks other devices publish there, popups and the list. */
public final class Nearby {
	private Nearby() {
	}

	/** Starts the backend, seeds the local system tables, and puts this device (no fix yet) where no other test publishes; answers {x, y}. */
	public static double[] here() {
		AppRun.startServer();
		new TakeSystem(RuntimeEnvironment.getApplication());
		Random r = new Random();
		// x in [100, 130), y in [25, 40). A nextDouble of 0.5 for both gives {115, 32.5}. The
		// random spot keeps tasks published by other tests out of this device's list.
		double[] at = {100 + r.nextDouble() * 30, 25 + r.nextDouble() * 15};
		System.setProperty("ebang.location.x", String.valueOf(at[0]));
		System.setProperty("ebang.location.y", String.valueOf(at[1]));
		EBangApplication.getInstance().setLocation(null);
		return at;
	}

	/** Publishes a task from the session's device; more are extra form fields (fee, needMembers...); answers its id. */
	public static String publish(String cookie, String desc, int kind, double x, double y, String... more) {
		List<String> kv = new ArrayList<>(List.of(more)); // the backend reads a field's first value: these come before the defaults
		kv.addAll(List.of("descText", desc, "kindId", String.valueOf(kind), "x", String.valueOf(x), "y", String.valueOf(y),
				"buildingName", "花园路", "deadline", "7200", "fee", "5", "needMembers", "2"));
		return JSON.parseObject(AppRun.postAs(cookie, "/api/task/create", kv.toArray(new String[0]))).getString("taskId");
	}

	/** Taps row i of the list in the popup the last tap opened. */
	public static void pick(int i) {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Fails the test if no popup was opened.
		assertNotNull(pop);
		ListView list = (ListView) pop.getContentView().findViewById(R.id.lvGroup);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		AppRun.waitFor(() -> true);
	}

	/** Waits for the task in the task tab's list and taps it, as a person does; answers the screen it opens. */
	public static <T extends Activity> T open(MainActivity main, String desc) {
		AppRun.waitFor(() -> shown(main).contains(desc));
		// Waits out the guard before the tap and again after it, before the next screen is read.
		pause();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) main.findViewById(R.id.pull_down_view);
		int i = shown(main).indexOf(desc); // read with the tap: a reply that arrived meanwhile may have reordered the list
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		pause();
		return AppRun.next(main);
	}

	/** A guest (a first run, then the welcome screen's casual way in) opens the task; answers its detail once it shows the task. */
	public static TaskDetailActivity openAsGuest(String desc) {
		Robolectric.buildActivity(LogoActivity.class).setup(); // a first run: nobody is signed in
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AppRun.tap(welcome.findViewById(R.id.casual));
		TaskDetailActivity detail = open(AppRun.next(welcome), desc);
		AppRun.waitFor(() -> !text(detail, R.id.name_text).isEmpty());
		return detail;
	}

	/** Waits out the app's double-tap guard (MyUtil.isFastClick, 500 ms) around taps that AppRun.tap does not make. */
	public static void pause() {
		try {
			// 50 ms past the 500 ms guard.
			Thread.sleep(550);
		} catch (InterruptedException e) {
			// An interrupt fails the test instead of cutting the wait short unnoticed.
			throw new AssertionError(e);
		}
	}

	/** The text of the TextView with this id in an Activity or a View. */
	public static String text(Object in, int id) {
		// in must be an Activity or a View; anything else throws ClassCastException.
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** Puts the device back where the location stand-in places it by default, with no fix, for the tests that follow. */
	public static void away() {
		System.clearProperty("ebang.location.x");
		System.clearProperty("ebang.location.y");
		EBangApplication.getInstance().setLocation(null);
	}

	/** The descriptions the task list holds now, in order. */
	public static List<String> shown(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.pull_down_view);
		List<String> out = new ArrayList<>();
		// Before the first load there is no adapter, and the answer is empty.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(((AssignmentDataVo) list.getAdapter().getItem(i)).getDescText());
		}
		return out;
	}

	/** A finger drawn over the view from one height to another (pull down at the top refreshes, up at the bottom loads more). */
	public static void swipe(View v, float fromY, float toY) {
		// All events share the down time t.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves, 10 ms apart and evenly spaced. From 100 to 600 they fall at 200, 300,
			// 400, 500 and 600, so the last move is already at toY.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
		}
		// The finger lifts at toY, 60 ms after it went down.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
