/*
 * Checks the rules of the publish screen: the order of its submit checks, a submit without a
 * sign-in and one without the network, a sex chosen after appointing a helper, empty and dot-only
 * input on the reward and helper-count screens, and how the deadline picker turns a picked minute
 * into seconds. A fresh JobHuntDetailedActivity is built before each test, after
 * PublishTaskTest.device. The pickers are driven with PublishTaskTest's helpers, and their results
 * are handed back with answer. What a submit stored is proven by reading the task back from the
 * backend with AppRun.
 */
package ren.ebang.ui.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ren.ebang.ui.main.Nearby.text;
import static ren.ebang.ui.task.PublishTaskTest.answer;
import static ren.ebang.ui.task.PublishTaskTest.category;
import static ren.ebang.ui.task.PublishTaskTest.media;
import static ren.ebang.ui.task.PublishTaskTest.place;
import static ren.ebang.ui.task.PublishTaskTest.record;
import static ren.ebang.ui.task.PublishTaskTest.tap;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.common.view.wheel.WheelView;
import ren.ebang.ui.viewall.imports.AllImportActivity;
import ren.ebang.ui.viewall.imports.JoinNumberActivity;

/** The publish screen's submit checks, a refused then repeated upload, one without the network, and the rules of its pickers. */
@RunWith(RobolectricTestRunner.class)
public class PublishRulesTest {
	private JobHuntDetailedActivity d;

	@Before
	public void publishScreen() {
		new PublishTaskTest().device();
		d = Robolectric.buildActivity(JobHuntDetailedActivity.class).setup().get();
	}

	/**
	 * Each failed submit check reports through a toast, so the newest toast shows which check
	 * stopped it.
	 */
	private void submitSays(String message) {
		tap(d.findViewById(R.id.submit));
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void submitChecksInTheirOrderThenAGuestsUploadIsRefused() throws IOException {
		// Each check passes only once its field is filled, so the toasts come in this order: text
		// or voice, category, place, deadline.
		submitSays("文字语音至少选择一项");
		answer(d, record(d, 1500));
		submitSays("请选择你的任务分类");
		category(d);
		submitSays("请选择你的任务位置");
		place(d, 0);
		// The deadline picker always answers with seconds; only an answer without them reaches the last check.
		tap(d.findViewById(R.id.times));
		// Hands the screen an answer with result code 4 and a time holding only month, day, hour
		// and minute.
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivity(), 4, new Intent().putExtra("time", "12-31 23:59"));
		submitSays("请选择你的任务结束时间");
		tap(d.findViewById(R.id.times));
		WheelDialogActivity wheel = AppRun.next(d);
		// Confirming the real picker untouched gives an answer that passes the deadline check.
		tap(wheel.findViewById(R.id.okBtn));
		answer(d, wheel);

		// Nobody is signed in: the voice upload is refused and the login prompt opens instead of the hint screen.
		tap(d.findViewById(R.id.submit));
		// The dialog shown right after submit is the publishing one, kept to check below that it
		// closes.
		Dialog publishing = ShadowDialog.getLatestDialog();
		// Polls until the newest dialog has the title view, which is the login prompt.
		AppRun.waitFor(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			return latest != null && latest.findViewById(R.id.dlg_tiltie) != null;
		});
		assertEquals("您未登陆", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_tiltie)).getText().toString());
		assertFalse("the publishing dialog closes", publishing.isShowing());
		// No hint screen was started.
		assertNull(shadowOf(d).getNextStartedActivity());

		// Signed in, with a new recording, the second submit sends that recording alone.
		AppRun.signIn(AppRun.newUser("发布者"));
		VoiceRecording again = record(d, 2500);
		// The new recording's path is read before answer, so its bytes can be compared with what
		// the backend serves.
		File voice = new File(shadowOf(again).getResultIntent().getStringExtra("filePath"));
		answer(d, again);
		tap(d.findViewById(R.id.submit));
		AppRun.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		String taskId = shadowOf(d).getNextStartedActivity().getStringExtra("taskId");
		assertArrayEquals(Files.readAllBytes(voice.toPath()),
				media(JSON.parseObject(AppRun.post("/api/task/detail", "taskId", taskId)).getString("descVoiceUrl")));
	}

	@Test
	public void anUploadWithoutTheNetworkClosesThePublishingDialog() {
		answer(d, record(d, 1500));
		category(d);
		place(d, 0);
		// Stopping the server after every check is filled makes the upload itself fail, which must
		// still close the dialog and start no hint screen.
		AppRun.stopServer();
		tap(d.findViewById(R.id.submit));
		Dialog publishing = ShadowDialog.getLatestDialog();
		AppRun.waitFor(() -> !publishing.isShowing());
		assertNull(shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void aSexChosenAfterAnAppointedHelperOpensTheTaskToAll() {
		// The helper needs only an id here, while the passer-by needs a session to ask for the
		// detail as a different user.
		String helper = AppRun.newUser("帮手"), passerBy = AppRun.session(AppRun.newUser("路人"));
		AppRun.signIn(AppRun.newUser("发布者"));
		((EditText) d.findViewById(R.id.job_text)).setText("帮我搬花盆");
		category(d);
		place(d, 0);
		tap(d.findViewById(R.id.job_appoint)); // the nearby people map answers with the helper picked there
		// Hands the screen an appoint answer under result code 1018 that carries the helper's id,
		// name and sex.
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivity(), 1018,
				new Intent().putExtra("userId", AppRun.idOf(helper)).putExtra("userName", "帮手").putExtra("sex", "M"));
		tap(d.findViewById(R.id.job_sex));
		DialogChoice sex = AppRun.next(d);
		tap(sex.findViewById(R.id.only));
		answer(d, sex);
		// Picking a sex after an appointment clears the appointed helper, shown as the
		// not-appointed label.
		assertEquals("不指定", text(d, R.id.appoint));
		tap(d.findViewById(R.id.submit));
		AppRun.waitFor(() -> shadowOf(d).peekNextStartedActivity() != null);
		String taskId = shadowOf(d).getNextStartedActivity().getStringExtra("taskId");
		// An unrelated user can join, so the stored task has no appointed helper.
		assertTrue(JSON.parseObject(AppRun.postAs(passerBy, "/api/task/detail", "taskId", taskId)).getBooleanValue("canJoin"));
	}

	@Test
	public void rewardAndHelperInputsRefuseEmptyAndADotIsFree() {
		tap(d.findViewById(R.id.money));
		AllImportActivity fee = AppRun.next(d);
		((EditText) fee.findViewById(R.id.yuan_text)).setText("  ");
		tap(fee.findViewById(R.id.okbtn));
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(fee.isFinishing());
		((EditText) fee.findViewById(R.id.yuan_text)).setText(".");
		tap(fee.findViewById(R.id.okbtn));
		answer(d, fee);
		assertEquals("免费", text(d, R.id.num_money));

		tap(d.findViewById(R.id.job_number));
		JoinNumberActivity number = AppRun.next(d);
		assertEquals("请输入帮忙人数", ((EditText) number.findViewById(R.id.yuan_text)).getHint().toString());
		// The helper-count screen reuses the same input id with its own hint, and submitting it
		// untouched is refused as empty.
		tap(number.findViewById(R.id.okbtn));
		assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(number.isFinishing());
		((EditText) number.findViewById(R.id.yuan_text)).setText("4");
		tap(number.findViewById(R.id.okbtn));
		answer(d, number);
		assertEquals("4人", text(d, R.id.ren_num));
	}

	@Test
	public void deadlineIsTheSecondsFromNowToThePickedMinute() {
		tap(d.findViewById(R.id.times));
		WheelDialogActivity untouched = AppRun.next(d);
		tap(untouched.findViewById(R.id.okBtn));
		// An untouched picker answers 600, that is ten minutes counted in seconds, even though the
		// extra is named millisecond.
		assertEquals("600", shadowOf(untouched).getResultIntent().getStringExtra("millisecond"));

		tap(d.findViewById(R.id.times));
		WheelDialogActivity wheel = AppRun.next(d);
		// Target: tomorrow, an hour later, at this minute, zero seconds; at 14:25:40 that is
		// tomorrow 15:25:00.
		Calendar at = Calendar.getInstance();
		at.add(Calendar.DAY_OF_MONTH, 1);
		at.set(Calendar.HOUR_OF_DAY, (at.get(Calendar.HOUR_OF_DAY) + 1) % 24);
		at.set(Calendar.SECOND, 0);
		at.set(Calendar.MILLISECOND, 0);
		((WheelView) wheel.findViewById(R.id.wheel_view_date)).setCurrentItem(1);
		((WheelView) wheel.findViewById(R.id.wheel_view_hour)).setCurrentItem(at.get(Calendar.HOUR_OF_DAY));
		((WheelView) wheel.findViewById(R.id.wheel_view_minute)).setCurrentItem(at.get(Calendar.MINUTE));
		tap(wheel.findViewById(R.id.okBtn));
		long seconds = Long.parseLong(shadowOf(wheel).getResultIntent().getStringExtra("millisecond"));
		// Two seconds of slack covers the clock running between the picker and this line; at
		// 14:25:40 that is 86400 + 3560 = 89960 seconds.
		assertEquals((at.getTimeInMillis() - System.currentTimeMillis()) / 1000.0, seconds, 2);
		answer(d, wheel);
		// The publish screen shows the picked time as month-day hour:minute.
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(at.getTime()), text(d, R.id.time));
	}
}
