/*
 * Checks real-name verification against a local backend. It walks the agreement screen, the form,
 * the under-review screen, and the passed or rejected result, reached from the profile card.
 * status() reads the server's authStatus. In these tests "1" follows a submission, and "3" follows
 * a rejection. The second test covers a cancelled photo, an emptied name, a session ended on the
 * server, and a backend that is down. In each case, submitting must leave the form where it is or
 * go to sign-in.
 */
package ren.ebang.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;

import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.usermanage.EntryActivity;
import ren.ebang.ui.usermanage.realname.AttestationActivity;
import ren.ebang.ui.usermanage.realname.InformationActivity;
import ren.ebang.ui.usermanage.realname.PassOkActivity;
import ren.ebang.ui.usermanage.realname.UnderwayActivity;

/** Job 51: real-name verification in its four states. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

	@Before
	public void server() {
		AppRun.startServer();
	}

	/** Signs in and taps the card's real-name entry; answers the card's screen. */
	static MainActivity card(String phone, String nickname) {
		// Waiting for the nickname makes sure the card has loaded before its entries are tapped.
		MainActivity main = AppRun.signIn(phone);
		AppRun.tap(main.findViewById(R.id.my));
		AppRun.waitFor(() -> nickname.equals(ProfileCardTest.text(main, R.id.name_text)));
		return main;
	}

	static String status(String phone) {
		return JSON.parseObject(AppRun.postAs(AppRun.session(phone), "/api/user/authStatus")).getString("authStatus");
	}

	@Test
	public void verificationIsSubmittedUnderReviewAndPassed() throws Exception {
		String phone = AppRun.newUser("认证甲");
		MainActivity main = card(phone, "认证甲");
		AppRun.tap(ProfileCardTest.view(main, R.id.authentication));
		AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		AttestationActivity agreement = AppRun.next(main);
		// One tap on the agree box leaves it unticked, so "immediately" is refused with a toast. A
		// second tap ticks it again and the form opens.
		AppRun.tap(agreement.findViewById(R.id.agree));
		AppRun.tap(agreement.findViewById(R.id.immediately));
		assertEquals("同意e帮协议进入实名认证", AppRun.toast());
		AppRun.tap(agreement.findViewById(R.id.protocol));
		assertEquals("https://api.service.example/api/user/authAgreement", shadowOf(agreement).getNextStartedActivity().getStringExtra("url"));
		AppRun.tap(agreement.findViewById(R.id.agree));
		AppRun.tap(agreement.findViewById(R.id.immediately));
		InformationActivity form = AppRun.next(agreement);

		((EditText) form.findViewById(R.id.name)).setText("张三");
		EditText number = (EditText) form.findViewById(R.id.status_num);
		// The field drops the hyphen, leaving 14 digits. That is too short, so the first submit is
		// refused even with both photos in place.
		number.setText("41010519900-101");
		assertEquals("41010519900101", number.getText().toString());
		form.findViewById(R.id.pic_1).performClick();
		EditProfileTest.pickAndCrop(form);
		form.findViewById(R.id.pic_2).performClick();
		EditProfileTest.pickAndCrop(form);
		// Once the second photo is set, its hint text is hidden.
		assertEquals(View.GONE, form.findViewById(R.id.text_pic_2).getVisibility());
		form.findViewById(R.id.submit).performClick();
		assertEquals("信息不完整或信息输入有误", AppRun.toast());
		// An 18-character number with a lowercase x is accepted.
		number.setText("41010519900101123x");
		form.findViewById(R.id.submit).performClick();
		AppRun.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		UnderwayActivity review = AppRun.next(form);
		assertEquals("审核中", ProfileCardTest.text(review, R.id.tv_title));
		assertEquals("1", status(phone));
		AppRun.tap(review.findViewById(R.id.okBtn));
		assertTrue(review.isFinishing());

		AppRun.tap(ProfileCardTest.view(main, R.id.authentication));
		AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(UnderwayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// A stub review with no reason passes the user. The card's entry then opens the passed
		// screen.
		AppRun.post("/stub/review", "userId", main.getSharedPreferences("config", 0).getString("userId", ""));
		AppRun.tap(ProfileCardTest.view(main, R.id.authentication));
		AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		PassOkActivity passed = AppRun.next(main);
		assertEquals("已通过", ProfileCardTest.text(passed, R.id.pass));
		assertEquals("恭喜您，已经通过实名认证", ProfileCardTest.text(passed, R.id.introduce));
		// The number is masked to its first and last characters around 16 stars: 1 + 16 + 1 = 18.
		assertEquals("4****************x", ProfileCardTest.text(passed, R.id.nums));
		assertEquals("张三", ProfileCardTest.text(passed, R.id.name));
		assertEquals(View.GONE, passed.findViewById(R.id.num).getVisibility());
	}

	@Test
	public void aCancelledPhotoAnEmptiedNameAndFailedUploadsSubmitNothing() throws Exception {
		AppRun.signIn(AppRun.newUser("认证丙"));
		InformationActivity form = Robolectric.buildActivity(InformationActivity.class).setup().get();
		form.findViewById(R.id.pic_1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		// A cancelled camera result starts no cropping screen.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(form).getNextStartedActivity());

		form.findViewById(R.id.pic_1).performClick();
		EditProfileTest.pickAndCrop(form);
		form.findViewById(R.id.pic_2).performClick();
		EditProfileTest.pickAndCrop(form);
		EditText name = (EditText) form.findViewById(R.id.name);
		name.setText("王五");
		((EditText) form.findViewById(R.id.status_num)).setText("41010519900101123X");
		// The name is set and then cleared, so submit is refused even though the number and both
		// photos are valid.
		name.setText("");
		form.findViewById(R.id.submit).performClick();
		assertEquals("信息不完整或信息输入有误", ShadowToast.getTextOfLatestToast());

		// The session ends on the server: the upload is refused, the progress closes and sign-in opens.
		name.setText("王五");
		// The app's stored session cookie is replayed to log out on the server, so the app's next
		// upload is refused as signed out.
		Cookie session = EBangApplication.getInstance().getStorageCookieStore().getCookies().get(0);
		AppRun.postAs(session.getName() + "=" + session.getValue(), "/api/user/logout");
		form.findViewById(R.id.submit).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		AppRun.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals(EntryActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// The refusal opens sign-in and closes the progress dialog.
		assertFalse(progress.isShowing());

		// Offline, the upload fails: the progress closes and the earlier refusal is not acted on again.
		AppRun.stopServer();
		// With the server stopped, the upload fails. The progress dialog closes, and no second
		// sign-in screen is started.
		form.findViewById(R.id.submit).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		AppRun.waitFor(() -> !again.isShowing());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void aRejectedVerificationShowsTheReasonAndStartsAgainWhereAnIncompleteFormIsRefused() {
		String phone = AppRun.newUser("认证乙");
		AppRun.postAs(AppRun.session(phone), "/api/user/auth", "cardId", "41010519900101123X", "name", "李四");
		// The review stub with a reason rejects the verification. The reason shows on the result
		// screen.
		AppRun.post("/stub/review", "userId", AppRun.idOf(phone), "reason", "证件照片不清晰");
		MainActivity main = card(phone, "认证乙");
		AppRun.tap(ProfileCardTest.view(main, R.id.authentication));
		AppRun.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		PassOkActivity rejected = AppRun.next(main);
		assertEquals("驳回", ProfileCardTest.text(rejected, R.id.pass));
		assertEquals("证件照片不清晰", ProfileCardTest.text(rejected, R.id.introduce));
		// A rejected result shows "重新认证", which goes back to the agreement screen.
		assertEquals("重新认证", ProfileCardTest.text(rejected, R.id.num));

		AppRun.tap(rejected.findViewById(R.id.num));
		AttestationActivity again = AppRun.next(rejected);
		AppRun.tap(again.findViewById(R.id.immediately));
		InformationActivity form = AppRun.next(again);
		((EditText) form.findViewById(R.id.name)).setText("李四");
		((EditText) form.findViewById(R.id.status_num)).setText("41010519900101123X");
		// The new form has no photos, so it is refused, nothing is sent, and the status stays "3".
		form.findViewById(R.id.submit).performClick();
		assertEquals("信息不完整或信息输入有误", AppRun.toast());
		assertEquals(null, shadowOf(form).getNextStartedActivity());
		assertEquals("3", status(phone));
	}
}
