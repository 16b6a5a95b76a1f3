/*
 * Robolectric tests of the share entry, the second item of a task detail's menu. For a signed-in
 * viewer, the menu starts a chooser. The intent it wraps carries text holding a fixed invitation
 * line and ending with the task's preview link. The test then fetches that link itself and expects
 * the page to contain the task's unique description. A guest gets the not-signed-in dialog
 * instead, and no activity starts.
 */
package ren.ebang.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.main.Nearby;

/** Sharing a task from its detail's menu: the share board gets the task's preview link, which serves a page. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@After
	public void away() {
		Nearby.away();
	}

	@Test
	public void sharingOffersThePreviewOfTheTask() throws Exception {
		double[] at = Nearby.here();
		String desc = "求借充电宝" + System.nanoTime();
		// publish returns the new task's id, which the expected preview link below is built from.
		String id = Nearby.publish(AppRun.session(AppRun.newUser("曹七")), desc, 1, at[0], at[1]);
		TaskDetailActivity detail = Nearby.open(AppRun.signIn(AppRun.newUser("严八")), desc);
		AppRun.waitFor(() -> !Nearby.text(detail, R.id.name_text).isEmpty());
		AppRun.tap(detail.findViewById(R.id.more_btn));
		Nearby.pick(1);
		// The share board is a chooser, so the text sits on the intent nested under EXTRA_INTENT,
		// not on the chooser itself.
		Intent board = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, board.getAction());
		String text = ((Intent) board.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		String link = "https://api.service.example/api/task/preview?taskId=" + id;
		assertTrue(text.contains("我在e帮发布了一条任务!请求帮忙!快来帮帮我吧!"));
		// Checking the end of the text means the link must come last, after the invitation line.
		assertTrue(text.endsWith(link));
		// Fetched directly from the backend to prove the link serves a page naming this run's
		// task.
		try (InputStream page = new URL(link).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains(desc));
		}
	}

	@Test
	public void aGuestIsAskedToSignInBeforeSharing() {
		double[] at = Nearby.here();
		String desc = "求带早餐" + System.nanoTime();
		Nearby.publish(AppRun.session(AppRun.newUser("金九")), desc, 1, at[0], at[1]);
		TaskDetailActivity detail = Nearby.openAsGuest(desc);
		AppRun.tap(detail.findViewById(R.id.more_btn));
		Nearby.pick(1);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您未登陆", Nearby.text(ask.getWindow().getDecorView(), R.id.dlg_tiltie));
		// The dialog replaces the share board: no chooser was started.
		assertNull("no share board", shadowOf(detail).getNextStartedActivity());
	}
}
