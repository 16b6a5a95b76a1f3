/*
 * Robolectric tests of password recovery, reached from the login screen's retrieve link. sendCode
 * types a phone, waits for the send button to turn RegisterTest's green, taps it and expects the
 * sent toast. The backend's last code for that phone then lets a new password be set, after which
 * the new password logs in and the old one is refused. An unregistered phone, a three-digit code
 * and a wrong four-digit code are each refused without finishing the screen, and the right code
 * still works afterwards.
 */
package ren.ebang.ui.usermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ren.ebang.AppRun;
import ren.ebang.R;

/** Forgot password: a new one set with an SMS code, reached from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

	@Before
	public void server() {
		AppRun.startServer();
	}

	private static ForgetPasswordActivity open() {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class).setup().get();
		AppRun.tap(entry.findViewById(R.id.retrieve));
		return AppRun.next(entry);
	}

	private static void type(ForgetPasswordActivity f, int id, String text) {
		((EditText) f.findViewById(id)).setText(text);
	}

	/** Types the phone, waits for the check, asks for the code. */
	private static void sendCode(ForgetPasswordActivity f, String phone) {
		type(f, R.id.cellphone_num, phone);
		// The button turns green only after the phone has been checked, so tapping earlier would
		// send nothing.
		AppRun.waitFor(() -> RegisterTest.green(f.findViewById(R.id.validate_button)));
		AppRun.tap(f.findViewById(R.id.validate_button));
		assertEquals("验证码已发送", AppRun.toast());
	}

	@Test
	public void aNewPasswordBySmsCodeLetsThePersonIn() {
		String phone = AppRun.newUser("健忘");
		ForgetPasswordActivity f = open();
		assertEquals("找回密码", ((TextView) f.findViewById(R.id.tv_title)).getText().toString());
		sendCode(f, phone);
		type(f, R.id.validate, AppRun.lastCode(phone));
		// "new 456" is typed but "new456" is what logs in below, so the space is dropped before
		// the password is sent.
		type(f, R.id.password, "new 456");
		AppRun.tap(f.findViewById(R.id.continue_button));
		assertEquals("修改密码成功", AppRun.toast());
		assertTrue(f.isFinishing());
		assertEquals("0", AppRun.loginStatus(phone, "new456"));
		// Status "0" is a successful login, as the line above shows; "1" for the former password
		// shows the change took effect.
		assertEquals("1", AppRun.loginStatus(phone, "123456"));
	}

	@Test
	public void anUnknownPhoneAShortCodeAndAWrongCodeAreRefused() {
		ForgetPasswordActivity f = open();
		// Recorded dialogs are cleared, so the wait below can end only on a dialog opened by the
		// phone check.
		ShadowDialog.reset();
		type(f, R.id.cellphone_num, RegisterTest.newPhone());
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog hint = ShadowDialog.getLatestDialog();
		assertEquals("该手机号还未注册", ((TextView) hint.findViewById(R.id.dlg_text)).getText().toString());
		// An unregistered phone never turns the send button green.
		assertFalse(RegisterTest.green(f.findViewById(R.id.validate_button)));
		AppRun.tap(hint.findViewById(R.id.dlg_one_ok));

		String phone = AppRun.newUser("又忘了");
		sendCode(f, phone);
		type(f, R.id.password, "new456");
		// Three digits are refused on the screen with the enter-a-correct-code toast, apart from
		// the backend's wrong-or-expired answer below.
		type(f, R.id.validate, "123");
		AppRun.tap(f.findViewById(R.id.continue_button));
		assertEquals("请输入正确的验证码", AppRun.toast());
		// This picks a four-digit code that differs from the real one: 1111 if the sent code is
		// 0000, otherwise 0000.
		type(f, R.id.validate, AppRun.lastCode(phone).equals("0000") ? "1111" : "0000");
		AppRun.tap(f.findViewById(R.id.continue_button));
		assertEquals("验证码错误或已过期", AppRun.toast());
		assertFalse(f.isFinishing());
		// After both refusals the old password still logs in, so nothing was changed.
		assertEquals("0", AppRun.loginStatus(phone, "123456"));
		// the right code after the refusal goes through
		type(f, R.id.validate, AppRun.lastCode(phone));
		AppRun.tap(f.findViewById(R.id.continue_button));
		assertEquals("修改密码成功", AppRun.toast());
	}
}
