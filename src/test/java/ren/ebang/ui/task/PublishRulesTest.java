package ren.ebang.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static ren.ebang.ui.main.Nearby.text;
import static ren.ebang.ui.task.PublishTaskTest.answer;
import static ren.ebang.ui.task.PublishTaskTest.category;
import static ren.ebang.ui.task.PublishTaskTest.place;
import static ren.ebang.ui.task.PublishTaskTest.record;
import static ren.ebang.ui.task.PublishTaskTest.tap;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.common.view.wheel.WheelView;
import ren.ebang.ui.viewall.imports.AllImportActivity;
import ren.ebang.ui.viewall.imports.JoinNumberActivity;

/** The publish screen's submit checks, a refused upload, and the rules of the reward, helpers and deadline pickers. */
@RunWith(RobolectricTestRunner.class)
public class PublishRulesTest {
	private JobHuntDetailedActivity d;

	@Before
	public void publishScreen() {
		new PublishTaskTest().device();
		d = Robolectric.buildActivity(JobHuntDetailedActivity.class).setup().get();
	}

	private void submitSays(String message) {
		tap(d.findViewById(R.id.submit));
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void submitChecksInTheirOrderThenAGuestsUploadIsRefused() {
		submitSays("文字语音至少选择一项");
		answer(d, record(d, 1500));
		submitSays("请选择你的任务分类");
		category(d);
		submitSays("请选择你的任务位置");
		place(d, 0);
		// The deadline picker always answers with seconds; only an answer without them reaches the last check.
		tap(d.findViewById(R.id.times));
		shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivity(), 4, new Intent().putExtra("time", "12-31 23:59"));
		submitSays("请选择你的任务结束时间");
		tap(d.findViewById(R.id.times));
		WheelDialogActivity wheel = AppRun.next(d);
		tap(wheel.findViewById(R.id.okBtn));
		answer(d, wheel);

		// Nobody is signed in: the voice upload is refused and the login prompt opens instead of the hint screen.
		tap(d.findViewById(R.id.submit));
		AppRun.waitFor(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			return latest != null && latest.findViewById(R.id.dlg_tiltie) != null;
		});
		assertEquals("您未登陆", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_tiltie)).getText().toString());
		assertNull(shadowOf(d).getNextStartedActivity());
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
		assertEquals("600", shadowOf(untouched).getResultIntent().getStringExtra("millisecond"));

		tap(d.findViewById(R.id.times));
		WheelDialogActivity wheel = AppRun.next(d);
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
		assertEquals((at.getTimeInMillis() - System.currentTimeMillis()) / 1000.0, seconds, 2);
		answer(d, wheel);
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(at.getTime()), text(d, R.id.time));
	}
}
