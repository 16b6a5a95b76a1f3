/*
 * Drives the password change screen reached through the settings screen of a newly created user,
 * and checks both the toast and what the backend accepts afterwards. The static settings helper
 * signs in, taps the "my" tab and its setup row, and builds SettingActivity from the intent
 * MainActivity started; revise goes on to RevisePasswordActivity, and type fills the three fields
 * before tapping confirm. The captcha tests expect the captcha after the second wrong old
 * password, even when the first was made on an earlier screen.
 */
package ren.ebang.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.main.MainActivity;

/** Change password from the settings screen, and the captcha after repeated wrong old passwords. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	@Before
	public void server() {
		AppRun.startServer();
	}

	/** Signs in and opens Settings the way a person does: the "my" tab, then its settings entry. */
	static SettingActivity settings(String phone) {
		MainActivity main = AppRun.signIn(phone);
		AppRun.tap(main.findViewById(R.id.my));
		// The setup row is looked up only once the tab has put it on screen, so the wait keeps the
		// next tap from landing on a null view.
		AppRun.waitFor(() -> main.findViewById(R.id.setup) != null);
		AppRun.tap(main.findViewById(R.id.setup));
		IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		// Only the low 16 bits are compared, so a code carrying extra upper bits, as when a
		// fragment starts the activity, still matches: 66543 & 0xffff = 1007.
		assertEquals(1007, open.requestCode & 0xffff);
		// Robolectric only records the started intent, so the settings screen is built from that
		// intent here.
		return Robolectric.buildActivity(SettingActivity.class, open.intent).setup().get();
	}

	private static RevisePasswordActivity revise(String phone) {
		SettingActivity settings = settings(phone);
		AppRun.tap(settings.findViewById(R.id.pwd));
		return AppRun.next(settings);
	}

	private static void type(RevisePasswordActivity r, String old, String news, String again) {
		((EditText) r.findViewById(R.id.old_pwd)).setText(old);
		((EditText) r.findViewById(R.id.new_pwd)).setText(news);
		((EditText) r.findViewById(R.id.again_pwd)).setText(again);
		AppRun.tap(r.findViewById(R.id.tv_ok));
	}

	@Test
	public void changePasswordFromSettings() {
		String phone = AppRun.newUser("改密码");
		RevisePasswordActivity r = revise(phone);
		// The new password is typed with a space yet matches the confirmation and later logs in as
		// 654321, so the screen is expected to drop the space.
		type(r, "123456", "654 321", "654321");
		assertEquals("修改成功", AppRun.toast());
		assertTrue(r.isFinishing());
		assertEquals("0", AppRun.loginStatus(phone, "654321"));
		assertEquals("1", AppRun.loginStatus(phone, "123456"));
	}

	@Test
	public void mismatchShortAndWrongOldPasswordsThenTheCaptcha() {
		String phone = AppRun.newUser("手滑");
		RevisePasswordActivity r = revise(phone);
		EditText news = (EditText) r.findViewById(R.id.new_pwd);
		news.setText("654");
		news.requestFocus();
		// Moving focus from the new password field to its confirmation is what runs the length
		// check on the three characters typed.
		r.findViewById(R.id.again_pwd).requestFocus();
		assertEquals("密码长度最少为6位", AppRun.toast());
		type(r, "123456", "654321", "654322");
		assertEquals("两次输入不相同", AppRun.toast());

		View captcha = r.findViewById(R.id.verification_layout);
		for (int i = 0; i < 2; i++) {
			assertEquals(View.GONE, captcha.getVisibility());
			type(r, "111111", "654321", "654321");
			assertEquals("原密码错误", AppRun.toast());
		}
		ImageView image = (ImageView) r.findViewById(R.id.verification_img);
		AppRun.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, captcha.getVisibility());
		type(r, "123456", "654321", "654321");
		assertEquals("验证码不能为空", AppRun.toast());
		((EditText) r.findViewById(R.id.verification_text)).setText(AppRun.lastCode(EBangApplication.getInstance().cacheLand.getUserId()));
		// With the code the backend last issued for this user filled in, the same request that was
		// just refused now succeeds.
		type(r, "123456", "654321", "654321");
		assertEquals("修改成功", AppRun.toast());
		assertEquals("0", AppRun.loginStatus(phone, "654321"));
	}

	@Test
	public void aCaptchaAskedAfterThisScreensFirstWrongTryIsSentAndItsImageReloadsOnATap() {
		String phone = AppRun.newUser("再来");
		SettingActivity settings = settings(phone);
		AppRun.tap(settings.findViewById(R.id.pwd));
		RevisePasswordActivity first = AppRun.next(settings);
		type(first, "111111", "654321", "654321");
		assertEquals("原密码错误", AppRun.toast());
		// The back icon closes this screen so that settings can open a new one.
		AppRun.tap(first.findViewById(R.id.main_ico));

		// opened again: its first wrong try is the second one, after which the backend asks for a captcha
		AppRun.tap(settings.findViewById(R.id.pwd));
		RevisePasswordActivity r = AppRun.next(settings);
		type(r, "111111", "654321", "654321");
		assertEquals("原密码错误", AppRun.toast());
		ImageView image = (ImageView) r.findViewById(R.id.verification_img);
		AppRun.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
		String me = EBangApplication.getInstance().cacheLand.getUserId(), shown = AppRun.lastCode(me);
		AppRun.tap(image);
		// A tap on the picture asks for a new code; the wait ends once the backend's latest code
		// differs from the one shown and a bitmap is loaded again.
		AppRun.waitFor(() -> !shown.equals(AppRun.lastCode(me)) && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
		assertNull("a new picture, not a password reply", ShadowToast.getTextOfLatestToast());
		((EditText) r.findViewById(R.id.verification_text)).setText(AppRun.lastCode(me));
		type(r, "123456", "654321", "654321");
		assertEquals("修改成功", AppRun.toast());
	}
}
