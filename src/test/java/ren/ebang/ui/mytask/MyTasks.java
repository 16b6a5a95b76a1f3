package ren.ebang.ui.mytask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.main.Nearby;
import ren.ebang.ui.task.MyAssigmentDetailsActivity;
import ren.ebang.util.TakeSystem;

/** Steps the my-task tests share: tasks made from the users' other devices, the history tab, its rows, a person's taps. */
final class MyTasks {
	private MyTasks() {
	}

	/** Starts the backend and seeds the local system tables (kinds, reasons) as the first run does. */
	static void setUp() {
		AppRun.startServer();
		new TakeSystem(RuntimeEnvironment.getApplication());
	}

	/** Waits for the alert dialog with this title; answers it. */
	static AlertDialog alert(String title) {
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for a toast with this text. */
	static void toasted(String text) {
		AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A task text no other test (or test JVM) uses. */
	static String unique(String what) {
		return what + " " + System.nanoTime();
	}

	/** Publishes a task of kind {@code kind}, due in two hours, needing {@code need} helpers from the session's device; answers its id. */
	static String publish(String cookie, String desc, int need, int kind) {
		return JSON.parseObject(AppRun.postAs(cookie, "/api/task/create", "descText", desc, "kindId", String.valueOf(kind),
				"x", "113.72", "y", "34.78", "buildingName", "二七广场", "deadline", "7200", "fee", "5",
				"needMembers", String.valueOf(need))).getString("taskId");
	}

	static String publish(String cookie, String desc, int need) {
		return publish(cookie, desc, need, 1);
	}

	/** A task action (join, end, cancel, exit, evaluate, ...) from the session's device; it must succeed. */
	static void act(String cookie, String op, String taskId, String... more) {
		String[] kv = new String[more.length + 2];
		kv[0] = "taskId";
		kv[1] = taskId;
		System.arraycopy(more, 0, kv, 2, more.length);
		assertEquals("0", JSON.parseObject(AppRun.postAs(cookie, "/api/task/" + op, kv)).getString("status"));
	}

	/** The task as a user's other device reads it from the backend. */
	static JSONObject detail(String cookie, String taskId) {
		return JSON.parseObject(AppRun.postAs(cookie, "/api/task/detail", "taskId", taskId));
	}

	/** Signs the user in through the app and opens the history tab. */
	static MainActivity history(String phone) {
		MainActivity main = AppRun.signIn(phone);
		AppRun.tap(main.findViewById(R.id.history));
		AppRun.waitFor(() -> onScreen(main, R.id.ll_option) != null);
		return main;
	}

	/** Opens a task's detail screen the way the history list does, for the user signed in. */
	static MyAssigmentDetailsActivity detailScreen(String taskId) {
		MyAssigmentDetailsActivity d = Robolectric.buildActivity(MyAssigmentDetailsActivity.class,
				new Intent().putExtra("taskId", taskId)).setup().get();
		AppRun.waitFor(() -> ((TextView) d.findViewById(R.id.status_text)).length() > 0);
		return d;
	}

	/** Lets the main thread run what is due within the next 100 ms. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static boolean visible(View parent, int id) {
		return parent.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The view with this id that is on screen (the main screen's tabs reuse ids), or null. */
	static View onScreen(Activity a, int id) {
		return shown(a.getWindow().getDecorView(), id);
	}

	private static View shown(View root, int id) {
		if (root.getId() == id && root.isShown()) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View v = shown(((ViewGroup) root).getChildAt(i), id);
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	/** Waits until the list shows a row whose synopsis is {@code desc}; answers the row. */
	static View row(Activity a, int listId, String desc) {
		View[] found = new View[1];
		AppRun.waitFor(() -> (found[0] = find(a, listId, desc)) != null);
		return found[0];
	}

	static View find(Activity a, int listId, String desc) {
		ListView list = (ListView) onScreen(a, listId);
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.synopsis_text);
			if (text != null && desc.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps (or long-presses) the row as a person does. */
	static void press(View row, boolean longPress) {
		ListView list = (ListView) row.getParent();
		int pos = list.getPositionForView(row);
		Nearby.pause();
		if (longPress) {
			list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
		} else {
			list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		}
		idle();
		Nearby.pause();
	}

	/** Taps a row and answers the screen it opens. */
	static <T extends Activity> T open(Activity a, View row) {
		press(row, false);
		return AppRun.next(a);
	}

	/** Picks the entry at {@code position} of the drop-down list shown last. */
	static void pick(int position) {
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lvGroup);
		Nearby.pause();
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
		Nearby.pause();
	}

	/** Drags the list up from its end, as a person does to see more. */
	static void dragToEnd(ListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		idle();
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2, y = list.getHeight();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y - 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 10, 0));
	}
}
