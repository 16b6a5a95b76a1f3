/*
 * Robolectric tests of two-step registration against the test backend. Step 1 takes an avatar
 * (camera or gallery, then crop), a nickname, a sex and a birthday, and passes them to step 2 with
 * request code 1009. Step 2 checks the phone with the backend, sends an SMS code through
 * TimingService and registers with the code and a password, landing signed in on the main screen.
 * Other tests cover a registered phone, a missing location, a wrong code, a stopped backend, and a
 * send countdown kept in the application across reopening. ForgetPasswordTest also uses the static
 * helpers.
 */
package ren.ebang.ui.usermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Calendar;
import java.util.Random;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.service.MainService;
import ren.ebang.service.TimingService;
import ren.ebang.ui.common.newtime.WheelView;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.main.WelcomeActivity;
import ren.ebang.util.CropImageActivity;

/** Register in two steps: avatar, nickname, sex and birthday; then phone, SMS code and password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * The opaque ARGB colour a button's background has once it can be used; green() compares
	 * against it, and the tests wait for it before tapping.
	 */
	static final int GREEN = 0xFF30BF78;

	@Before
	public void server() {
		AppRun.startServer();
		// the phone's IMEI, sent as deviceId (the step-2 screen has no fallback when there is none)
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
	}

	static String newPhone() {
		// This is "15" plus nine random digits padded with zeros, so the result always has 11
		// digits; for example, nextInt giving 42 yields 15000000042.
		return "15" + String.format("%09d", new Random().nextInt(1000000000));
	}

	static boolean green(View v) {
		// Only a plain ColorDrawable background can match; a background of any other drawable type
		// counts as not green.
		return v.getBackground() instanceof ColorDrawable && ((ColorDrawable) v.getBackground()).getColor() == GREEN;
	}

	static Dialog dialog() {
		// Running the main looper's queued work first makes sure a dialog posted by the last tap
		// exists before the latest one is read.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull(d);
		return d;
	}

	/** Step 2 opened with what step 1 hands on. */
	static RegisterActivity step2(String nickname) {
		// These are the extras step 1 passes on, with sex "F" and the birthday written as year,
		// month and day.
		Intent i = new Intent().putExtra("sex", "F").putExtra("nickname", nickname).putExtra("birthday", "20000101");
		return Robolectric.buildActivity(RegisterActivity.class, i.setClassName("ren.ebang", RegisterActivity.class.getName())).setup().get();
	}

	/** Types the phone; the screen checks it with the backend at the 11th digit. */
	static void phone(RegisterActivity reg, String phone) {
		((EditText) reg.findViewById(R.id.cellphone_num)).setText(phone);
	}

	@Test
	public void registerInTwoStepsLandsInMainSignedIn() throws Exception {
		Robolectric.setupService(MainService.class); // started by the launcher; it locates the device
		// Step 2 refuses to register without a location, as the refusal test shows, so the test
		// waits for the service to set one first.
		AppRun.waitFor(() -> EBangApplication.getLocation() != null);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AppRun.tap(welcome.findViewById(R.id.register));
		RetrievePasswordActivity one = AppRun.next(welcome);
		assertEquals("1/2", ((TextView) one.findViewById(R.id.num)).getText().toString());

		// avatar: the camera closed without a photo leaves nothing to crop
		AppRun.tap(one.findViewById(R.id.member_head));
		AppRun.tap(shadowOf(one.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera));
		Intent camera = shadowOf(one).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(one).receiveResult(camera, Activity.RESULT_CANCELED, null);
		// A cancelled camera result starts nothing, so the crop screen does not open.
		assertNull(shadowOf(one).getNextStartedActivity());

		// then a photo from the gallery, cropped
		AppRun.tap(one.findViewById(R.id.member_head));
		PopupWindow sheet = shadowOf(one.getApplication()).getLatestPopupWindow();
		AppRun.tap(sheet.getContentView().findViewById(R.id.item_popupwindows_Photo));
		IntentForResult pick = shadowOf(one).getNextStartedActivityForResult();
		// 3021 is the gallery request; the crop that follows uses 3022.
		assertEquals(3021, pick.requestCode);
		File photo = new File(one.getCacheDir(), "photo.png");
		// The backend's default avatar is saved to the cache directory and returned as the gallery
		// pick through its file URI.
		try (InputStream in = new URL("http://api.service.example/media/head/default.png").openStream()) {
			Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		shadowOf(one).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		IntentForResult toCrop = shadowOf(one).getNextStartedActivityForResult();
		assertEquals(3022, toCrop.requestCode);
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop.intent).setup().get();
		AppRun.tap(crop.findViewById(R.id.okBtn));
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// Robolectric does not deliver the crop result on its own, so it is handed back to step 1
		// by hand.
		shadowOf(one).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		assertNotNull(((ImageView) one.findViewById(R.id.member_head)).getDrawable());

		((EditText) one.findViewById(R.id.nickname)).setText("新 人/甲");
		// Spaces and the slash are stripped from the nickname as it is typed: "新 人/甲" becomes
		// "新人甲".
		assertEquals("新人甲", ((EditText) one.findViewById(R.id.nickname)).getText().toString());
		AppRun.tap(one.findViewById(R.id.man));
		assertFalse("no birthday yet", green(one.findViewById(R.id.continue_button)));
		AppRun.tap(one.findViewById(R.id.birthday));
		// The year wheel's first item is the current year minus 70, so index 1990 minus that base
		// selects 1990.
		Dialog wheel = dialog();
		((WheelView) wheel.findViewById(R.id.year)).setCurrentItem(1990 - (Calendar.getInstance().get(Calendar.YEAR) - 70));
		AppRun.tap(wheel.findViewById(R.id.dateSliderOkButton));
		assertTrue(((TextView) one.findViewById(R.id.birthday)).getText().toString().startsWith("1990年"));
		AppRun.tap(one.findViewById(R.id.continue_button));
		Dialog confirm = dialog();
		// The confirmation warns that sex and birthday cannot be changed after registering.
		assertEquals("一旦注册性别和生日不能修改", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		AppRun.tap(confirm.findViewById(R.id.ok_btn));
		IntentForResult toTwo = shadowOf(one).getNextStartedActivityForResult();
		assertEquals(1009, toTwo.requestCode);
		// "M" comes from the earlier tap on the man button.
		assertEquals("M", toTwo.intent.getStringExtra("sex"));
		RegisterActivity two = Robolectric.buildActivity(RegisterActivity.class, toTwo.intent).setup().get();

		String phone = newPhone();
		phone(two, phone);
		View send = two.findViewById(R.id.validate_button);
		// The send button turns green only after the backend has checked the 11-digit phone.
		AppRun.waitFor(() -> green(send));
		AppRun.tap(send);
		// Sending a code also starts TimingService, which runs the resend countdown.
		assertEquals(TimingService.class.getName(), shadowOf(EBangApplication.getInstance()).getNextStartedService().getComponent().getClassName());
		assertEquals("验证码已发送", AppRun.toast());
		((EditText) two.findViewById(R.id.validate)).setText(AppRun.lastCode(phone));
		((EditText) two.findViewById(R.id.password)).setText("abc 123");
		// "abc 123" is typed but "abc123" logs in at the end, so the space is dropped.
		AppRun.tap(two.findViewById(R.id.continue_button));
		assertEquals("注册成功", AppRun.toast());
		assertEquals("1", EBangApplication.getInstance().cacheLand.getSignIn());
		assertEquals(MainActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());

		String userId = EBangApplication.getInstance().cacheLand.getUserId();
		// The new user is read back from the backend by id. An avatar URL different from the
		// default shows the cropped photo was uploaded.
		JSONObject me = JSON.parseObject(AppRun.post("/api/user/get", "userIds", userId)).getJSONArray("data").getJSONObject(0);
		assertEquals("新人甲", me.getString("nickname"));
		assertEquals("M", me.getString("sex"));
		assertNotEquals("/media/head/default.png", me.getJSONObject("headImgUrl").getString("fileUrl"));
		assertEquals("0", AppRun.loginStatus(phone, "abc123"));
	}

	@Test
	public void aRegisteredPhoneAWrongCodeAndNoLocationAreRefused() {
		RegisterActivity two = step2("试试看");
		// Recorded dialogs are cleared, so the wait can end only on the registered-phone hint.
		ShadowDialog.reset();
		phone(two, AppRun.newUser("老用户"));
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("此手机号已经注册", ((TextView) hint.findViewById(R.id.dlg_text)).getText().toString());
		AppRun.tap(hint.findViewById(R.id.dlg_one_ok));
		assertFalse(green(two.findViewById(R.id.validate_button)));

		String phone = newPhone();
		phone(two, phone);
		AppRun.waitFor(() -> green(two.findViewById(R.id.validate_button)));
		AppRun.tap(two.findViewById(R.id.validate_button));
		assertEquals("验证码已发送", AppRun.toast());
		// The code typed is whichever of 0000 and 1111 differs from the one sent.
		String code = AppRun.lastCode(phone);
		((EditText) two.findViewById(R.id.validate)).setText(code.equals("0000") ? "1111" : "0000");
		((EditText) two.findViewById(R.id.password)).setText("abc123");
		// With no location, the first tap fails with the location error before the code is
		// checked. Once MainService restores the location, the same tap reaches the backend and
		// gets the wrong-code answer.
		EBangApplication.getInstance().setLocation(null);
		AppRun.tap(two.findViewById(R.id.continue_button));
		assertEquals("定位时发生错误", AppRun.toast());
		Robolectric.setupService(MainService.class);
		AppRun.waitFor(() -> EBangApplication.getLocation() != null);
		AppRun.tap(two.findViewById(R.id.continue_button));
		assertEquals("验证码错误或已过期", AppRun.toast());

		// with the backend gone the wait ends with the timeout message, not the last answer
		AppRun.stopServer();
		AppRun.tap(two.findViewById(R.id.continue_button));
		AppRun.waitFor(() -> "访问服务器超时".equals(ShadowToast.getTextOfLatestToast()));
		// No dialog is left showing once the timeout toast has appeared.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void smsCountdownRunsSixtySecondsAndSurvivesReopening() {
		RegisterActivity two = step2("等一等");
		phone(two, newPhone());
		TextView send = (TextView) two.findViewById(R.id.validate_button);
		AppRun.waitFor(() -> green(send));
		AppRun.tap(send);
		Intent timing = shadowOf(EBangApplication.getInstance()).getNextStartedService();
		// Robolectric records the service start without running it, so TimingService is built and
		// started by hand to drive the countdown.
		Robolectric.buildService(TimingService.class, timing).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		// After 20 of 60 seconds the label reads 40 or 39, depending on where the tick falls.
		assertTrue(send.getText().toString(), send.getText().toString().matches("(39|40)秒"));

		// leave and come back: the screen goes on from the app's countdown
		two.finish();
		// The application holds the seconds left, which must be between 36 and 40 here.
		int left = EBangApplication.getInstance().getCountdown();
		assertTrue(left > 35 && left <= 40);
		TextView again = (TextView) step2("等一等").findViewById(R.id.validate_button);
		// The reopened screen takes its label from the application's count, or one less if a tick
		// passes in between.
		assertTrue(again.getText().toString(), again.getText().toString().matches("(" + left + "|" + (left - 1) + ")秒"));
		AppRun.tap(again);
		assertNull("a running countdown sends nothing", shadowOf(EBangApplication.getInstance()).getNextStartedService());
		// Another 41 seconds runs the count past zero, so the label resets and the application's
		// countdown becomes -1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(41));
		assertEquals("重新验证", again.getText().toString());
		assertEquals(-1, EBangApplication.getInstance().getCountdown());
	}
}
