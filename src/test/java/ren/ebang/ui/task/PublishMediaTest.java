/*
 * Exercises the voice and photo parts of the publish screen, a JobHuntDetailedActivity built fresh
 * with Robolectric after PublishTaskTest.device mounts storage and empties the static photo lists.
 * The voice test drives the recording screen through missing storage, a press that is too short, a
 * loud recording cancelled by sliding up and a kept one, then plays, stops and deletes it on the
 * publish screen. The photo test picks an album image, crops it into the grid, opens it in the
 * viewer and deletes it. Both use the tap, touch, pick, record and answer helpers from
 * PublishTaskTest and hand every result back by hand with receiveResult.
 */
package ren.ebang.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ren.ebang.ui.main.Nearby.text;
import static ren.ebang.ui.task.PublishTaskTest.answer;
import static ren.ebang.ui.task.PublishTaskTest.cropAndReturn;
import static ren.ebang.ui.task.PublishTaskTest.pick;
import static ren.ebang.ui.task.PublishTaskTest.record;
import static ren.ebang.ui.task.PublishTaskTest.tap;
import static ren.ebang.ui.task.PublishTaskTest.touch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.common.image.PhotoActivity;
import ren.ebang.ui.usermanage.im.adapter.VoicePlayClickListener;
import ren.ebang.util.BimpUtil;

/** The publish screen's voice (refused, too short, cancelled, played, deleted) and photos (album, view, delete). */
@RunWith(RobolectricTestRunner.class)
public class PublishMediaTest {
	/**
	 * The controller is kept so the photo test can pause, stop, restart and resume the publish
	 * screen around each picker.
	 */
	private ActivityController<JobHuntDetailedActivity> c;
	private JobHuntDetailedActivity d;

	@Before
	public void publishScreen() {
		new PublishTaskTest().device();
		c = Robolectric.buildActivity(JobHuntDetailedActivity.class).setup();
		d = c.get();
	}

	@Test
	public void voiceNeedsStorageAndASecondCancelsUpwardsThenPlaysAndIsDeleted() {
		tap(d.findViewById(R.id.speak));
		VoiceRecording rec = AppRun.next(d);
		View hold = rec.findViewById(R.id.recording_btn), box = rec.findViewById(R.id.recording_container);
		// With storage removed, pressing the record button only shows a toast and the recording
		// box stays hidden.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		touch(hold, MotionEvent.ACTION_DOWN, 0);
		assertEquals(rec.getString(R.string.Send_voice_need_sdcard_support), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, box.getVisibility());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		touch(hold, MotionEvent.ACTION_DOWN, 0);
		// Down and up with no looper time passing between them is too short, and the recording
		// screen stays open.
		touch(hold, MotionEvent.ACTION_UP, 0);
		assertEquals(rec.getString(R.string.The_recording_time_is_too_short), ShadowToast.getTextOfLatestToast());
		assertFalse(rec.isFinishing());

		// A loud voice shows the top level frames; sliding up and letting go there throws the recording away.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offset, int size, boolean isBlocking) {
				// Fills each requested sample with 30000 and reports them all as read, so every
				// read sees the same loud signal.
				Arrays.fill(audioData, offset, offset + size, (short) 30000);
				return size;
			}
		});
		touch(hold, MotionEvent.ACTION_DOWN, 0);
		assertEquals(View.VISIBLE, box.getVisibility());
		ImageView mic = (ImageView) rec.findViewById(R.id.mic_image);
		AppRun.waitFor(() -> shadowOf(mic.getDrawable()).getCreatedFromResId() == R.drawable.icon_record_animate_13);
		// A dy of -300 puts the finger 300 pixels above the button, which switches the hint to the
		// release-to-cancel text.
		touch(hold, MotionEvent.ACTION_MOVE, -300);
		assertEquals(rec.getString(R.string.release_to_cancel_task), text(rec, R.id.recording_hint));
		touch(hold, MotionEvent.ACTION_UP, -300);
		assertFalse(rec.isFinishing());
		// Letting go above the button keeps the recording screen open and hides the box again.
		assertEquals(View.INVISIBLE, box.getVisibility());
		// The source is static, so clearing it keeps the loud signal out of later recordings.
		ShadowAudioRecord.clearSource();

		VoiceRecording clip = record(d, 2400);
		String path = shadowOf(clip).getResultIntent().getStringExtra("filePath");
		// Robolectric's MediaPlayer only plays a path it has media info for, here a 2400 ms
		// duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2400, 0));
		answer(d, clip);
		// A 2400 ms clip is shown as whole seconds, so the fraction is dropped.
		assertEquals("2″", text(d, R.id.voice_time));
		View bubble = d.findViewById(R.id.voice_img);
		tap(bubble);
		// The first tap on the bubble starts playback and the second stops it, as the listener's
		// static isPlaying flag shows.
		assertTrue(VoicePlayClickListener.isPlaying);
		tap(bubble);
		assertFalse(VoicePlayClickListener.isPlaying);
		tap(d.findViewById(R.id.delete));
		// Deleting hides the audio row, and with no text either, submit is refused by its first
		// check again.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.audio_layout).getVisibility());
		tap(d.findViewById(R.id.submit));
		assertEquals("文字语音至少选择一项", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoFromTheAlbumIsCroppedIntoTheGridThenViewedAndDeleted() throws Exception {
		GridView grid = (GridView) d.findViewById(R.id.myGrid);
		// With the photo lists emptied, the grid holds only its add cell at position 0, which
		// opens the source popup.
		pick(grid, 0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The publish screen is paused and stopped, as it would be while the album covers it.
		c.pause().stop();
		File picked = PublishTaskTest.jpeg(new File(d.getCacheDir(), "album.jpg"));
		// The album answers with the picked file's uri as its data.
		shadowOf(d).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		cropAndReturn(c);
		// One photo plus the add cell makes two grid items, and BimpUtil.drr holds one entry.
		AppRun.waitFor(() -> grid.getAdapter().getCount() == 2);
		assertEquals(1, BimpUtil.drr.size());

		// Position 0 is now the photo, so picking it opens the viewer instead of the popup.
		pick(grid, 0);
		PhotoActivity photo = AppRun.next(d);
		c.pause().stop();
		photo.findViewById(R.id.photo_bt_del).performClick();
		assertTrue(photo.isFinishing());
		// After the viewer deletes the photo and finishes, the publish screen is restarted and
		// resumed, and the grid is back to the add cell alone.
		c.restart().resume();
		AppRun.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertTrue(BimpUtil.drr.isEmpty());
	}
}
