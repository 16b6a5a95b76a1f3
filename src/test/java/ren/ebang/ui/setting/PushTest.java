/*
 * Tests the push path: the device token upload after sign-in, the push intent service that turns a
 * message body into a dialog, and NewPushActivity, which shows the task whose id arrives as its
 * data extra. The push helper starts MyPushIntentService with a body extra, waits until the
 * service stops itself, drains the main looper so the dialog it posted is shown, and returns the
 * latest dialog. ok checks the dialog's title, taps its OK button and returns the activity the
 * application was asked to start. Extras of type 1 carry a task id and type 2 a page URL.
 */
package ren.ebang.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.umeng.message.UmengRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.service.MyPushIntentService;
import ren.ebang.ui.main.LogoActivity;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.task.NewPushActivity;
import ren.ebang.ui.task.TaskDetailActivity;

/** Push: the device token upload, a message turned into a dialog that opens a task or a page, the push task page. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void server() {
		AppRun.startServer();
	}

	/** Delivers a push message as the push SDK does and answers the dialog it brings up (null when none). */
	private Dialog push(String body) {
		// startCommand(0, 1) passes no flags and start id 1.
		MyPushIntentService service = Robolectric.buildService(MyPushIntentService.class,
				new Intent(app, MyPushIntentService.class).putExtra("body", body)).create().startCommand(0, 1).get();
		// The service stopping itself is the only sign here that it finished with the message.
		AppRun.waitFor(() -> shadowOf(service).isStoppedBySelf());
		// Idling the main looper runs the work the service posted there, such as showing the
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private Intent ok(Dialog dialog) {
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.dlg_tiltie)).getText().toString());
		assertTrue(dialog.findViewById(R.id.dlg_ok).isShown());
		AppRun.tap(dialog.findViewById(R.id.dlg_ok));
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void mainScreenUploadsTheDeviceTokenOnce() {
		MainActivity main = AppRun.signIn(AppRun.newUser("推送"));
		assertFalse(UmengRegistrar.getRegistrationId(main).isEmpty());
		// isLoad defaults to true in this read, so the wait ends only once the upload has stored
		// false.
		AppRun.waitFor(() -> !main.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isLoad", true));
	}

	@Test
	public void aTaskMessageOpensTheTaskAndAPageMessageOpensThePage() {
		Dialog dialog = push("{\"body\":{\"title\":\"附近有人需要帮忙\"},\"extra\":{\"type\":\"1\",\"data\":\"42\"}}");
		assertEquals("附近有人需要帮忙", ((TextView) dialog.findViewById(R.id.dlg_text)).getText().toString());
		Intent task = ok(dialog);
		assertEquals(TaskDetailActivity.class.getName(), task.getComponent().getClassName());
		assertEquals("42", task.getStringExtra("taskId"));

		String url = "http://api.service.example/help/questions.html";
		Intent page = ok(push("{\"body\":{\"title\":\"常见问题更新了\"},\"extra\":{\"type\":\"2\",\"data\":\"" + url + "\"}}"));
		assertEquals(MyWebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(url, page.getStringExtra("url"));
	}

	@Test
	public void messagesWithoutATypeOrUnreadableShowNothingAndAnUnknownTypeOpensNothing() {
		// ShadowDialog.getLatestDialog keeps the last dialog shown, so both null checks must run
		// before the third message brings one up.
		assertNull(push("{\"body\":{\"title\":\"无类型\"},\"extra\":{\"data\":\"42\"}}"));
		assertNull(push("不是JSON"));
		// Type 3 still brings up the dialog, but its OK starts no activity, so ok answers null.
		assertNull(ok(push("{\"body\":{\"title\":\"新版本\"},\"extra\":{\"type\":\"3\",\"data\":\"x\"}}")));
	}

	@Test
	public void pushTaskPageShowsTheTaskOfItsDataAndEveryActionOpensTheApp() {
		String text = "帮忙取快递 " + System.nanoTime(), voice = "/media/voice/" + System.nanoTime() + ".amr";
		// MediaInfo(3000, 20000) gives the voice a 3 s duration and a 20 s preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://api.service.example" + voice),
				new ShadowMediaPlayer.MediaInfo(3000, 20000)); // a voice that takes the network 20 s to get ready
		String reply = AppRun.postAs(AppRun.session(AppRun.newUser("发布者")), "/api/task/create", "kindId", "1", "x", "113.7",
				"y", "34.78", "descText", text, "buildingName", "金水路1号", "fee", "8", "needMembers", "1", "deadline", "3600",
				"descVoiceUrl", voice);
		// The task id from the create reply is what the page receives as its data extra.
		Intent open = new Intent(app, NewPushActivity.class).putExtra("data", JSON.parseObject(reply).getString("taskId"));
		long opened = SystemClock.uptimeMillis();
		NewPushActivity page = Robolectric.buildActivity(NewPushActivity.class, open).setup().get();
		AppRun.waitFor(() -> page.findViewById(R.id.summary_text) != null
				&& text.equals(((TextView) page.findViewById(R.id.summary_text)).getText().toString()));
		// The description must show well before the 20 s the voice takes to prepare.
		assertTrue("the page does not wait for the voice", SystemClock.uptimeMillis() - opened < 20000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// Once 20 s of looper time have passed the player is prepared, and its 3000 ms duration
		// shows as 3 seconds.
		assertEquals("3″", ((TextView) page.findViewById(R.id.overall_time)).getText().toString());
		assertEquals("金水路1号", ((TextView) page.findViewById(R.id.address_text)).getText().toString());
		assertEquals("去看看", ((TextView) page.findViewById(R.id.begin_btn)).getText().toString());
		AppRun.tap(page.findViewById(R.id.begin_btn));
		assertEquals(LogoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// Without a data extra the page finishes during setup.
		assertTrue(Robolectric.buildActivity(NewPushActivity.class).setup().get().isFinishing());
	}
}
