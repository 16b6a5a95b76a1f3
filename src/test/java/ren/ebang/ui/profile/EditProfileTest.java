/*
 * Edits the nickname and avatar from the profile card and checks the saved values on the backend
 * and the card. pickAndCrop simulates the gallery and crop steps by feeding activity results back
 * to the screen, so an avatar save needs a tap on headsculpture, then pickAndCrop, then a tap on
 * num. The second test covers a cancelled camera, two saves in a row, a failed upload, and a
 * backend restart that no longer knows the session.
 */
package ren.ebang.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.usermanage.UserMessageActivity;

/** Job 32: editing my nickname and avatar from the card. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

	@Before
	public void server() {
		// Each test starts the backend; the second one stops and restarts it.
		AppRun.startServer();
	}

	/** Picks a photo in the gallery the screen opened, then crops it; the screen gets the cropped file back. */
	static void pickAndCrop(Activity screen) throws Exception {
		ShadowActivity s = shadowOf(screen);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		popup.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A unique file name keeps repeated picks in one test from reusing an earlier photo.
		File photo = new File(screen.getCacheDir(), "photo" + System.nanoTime() + ".png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A small blank PNG is enough as the picked image.
			Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Returns the file URI as the gallery's answer, which should open the crop screen.
		s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Activity crop = AppRun.next(screen);
		crop.findViewById(R.id.okBtn).performClick();
		// Hands the crop screen's result back to the editing screen under the request it was
		// started with.
		s.receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
	}

	@Test
	public void nicknameAndAvatarAreSavedAndShownAgainOnTheCard() throws Exception {
		String phone = AppRun.newUser("改名前");
		MainActivity main = AppRun.signIn(phone);
		main.findViewById(R.id.my).performClick();
		AppRun.waitFor(() -> "改名前".equals(ProfileCardTest.text(main, R.id.name_text)));
		ProfileCardTest.view(main, R.id.individual_information).performClick();
		UserMessageActivity edit = AppRun.next(main);
		AppRun.waitFor(() -> "改名前".equals(ProfileCardTest.text(edit, R.id.name_text)));

		edit.findViewById(R.id.name_text).performClick();
		((EditText) edit.findViewById(R.id.edit_name)).setText("改名后");
		// num, the save button, is visible once the name is being edited.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.num).getVisibility());
		AppRun.tap(edit.findViewById(R.id.num));
		AppRun.waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("改名后", ProfileCardTest.text(edit, R.id.name_text));

		AppRun.tap(edit.findViewById(R.id.headsculpture));
		pickAndCrop(edit);
		ShadowToast.reset();
		AppRun.tap(edit.findViewById(R.id.num));
		AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Reads the avatar URL from the backend by the id shown on the screen; it must differ from
		// the default head.
		String head = JSON.parseObject(AppRun.postAs(AppRun.session(phone), "/api/user/get", "userIds", ProfileCardTest.text(edit, R.id.id_text)))
				.getJSONArray("data").getJSONObject(0).getJSONObject("headImgUrl").getString("fileUrl");
		assertNotEquals("/media/head/default.png", head);

		AppRun.tap(edit.findViewById(R.id.main_ico));
		// Going back returns code 1011 with refresh "0" for the main screen.
		assertEquals(1011, shadowOf(edit).getResultCode());
		assertEquals("0", shadowOf(edit).getResultIntent().getStringExtra("refresh"));
		// Pausing and resuming the main screen makes it reload the card and the cached big head
		// image.
		Instrumentation back = new Instrumentation();
		back.callActivityOnPause(main);
		back.callActivityOnResume(main);
		AppRun.waitFor(() -> "改名后".equals(ProfileCardTest.text(main, R.id.name_text)));
		assertEquals(head, main.getSharedPreferences("config", 0).getString("bigHeadImg", ""));
	}

	@Test
	public void anAvatarIsSavedTwiceAFailedUploadIsNotAndAnEndedSessionAsksToLogIn() throws Exception {
		AppRun.signIn(AppRun.newUser("换头像"));
		// Opened directly, not from the card, since only the screen itself is under test.
		UserMessageActivity edit = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		AppRun.waitFor(() -> "换头像".equals(ProfileCardTest.text(edit, R.id.name_text)));

		// the camera closed without a photo leaves nothing to crop
		AppRun.tap(edit.findViewById(R.id.headsculpture));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// A cancelled camera result leaves no crop screen started.
		assertNull(shadowOf(edit).getNextStartedActivity());

		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			AppRun.tap(edit.findViewById(R.id.headsculpture));
			pickAndCrop(edit);
			AppRun.tap(edit.findViewById(R.id.num));
			AppRun.waitFor(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
		}

		// with the backend gone the upload fails, and the earlier answer is not shown as its own
		AppRun.stopServer();
		ShadowToast.reset();
		AppRun.tap(edit.findViewById(R.id.headsculpture));
		pickAndCrop(edit);
		AppRun.tap(edit.findViewById(R.id.num));
		// Waits for the progress dialog to close; no success toast may appear for the failed
		// upload.
		AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowToast.showedToast("修改头像成功"));

		// a backend that no longer knows the session asks to log in again
		AppRun.startServer();
		// A restarted backend has lost the session, so saving again asks to log in.
		AppRun.tap(edit.findViewById(R.id.num));
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dlg_tiltie) != null);
		assertEquals("您未登陆", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_tiltie)).getText().toString());
	}
}
