/*
 * Plays one voice clip per click through MediaPlayer, from a path or a URL, and swaps the clicked
 * icon for a looping animation while it plays. Static fields record the single active listener, so
 * a click on any clip first stops whatever is playing. Clicking the clip that is already playing
 * only stops it. playVoice starts asynchronous preparation, and completion, an error or an
 * explicit stop each end in stopPlayVoice, which restores the icon and releases the player.
 */
package ren.ebang.ui.usermanage.im.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import ren.ebang.R;

/**
 * 语音点击播放：本地文件或网络地址，播放时图标显示动画；同一时间只播放一条
 */
public class VoicePlayClickListener implements View.OnClickListener {
	public static boolean isPlaying = false;
	public static VoicePlayClickListener currentPlayListener = null;

	private static final int[] FRAMES_FROM = { R.drawable.icon_chatfrom_voice_playing_f1,
			R.drawable.icon_chatfrom_voice_playing_f2, R.drawable.icon_chatfrom_voice_playing_f3 };

	protected ImageView voiceIconView;
	protected Activity activity;
	private String path;
	private Drawable restIcon;
	private MediaPlayer mediaPlayer;

	public VoicePlayClickListener(ImageView voiceIconView, Activity activity, String path) {
		this.voiceIconView = voiceIconView;
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying) {
			// Captured before stopping, because stopPlayVoice clears currentPlayListener.
			boolean same = currentPlayListener == this;
			currentPlayListener.stopPlayVoice();
			if (same) {
				return;
			}
		}
		playVoice();
	}

	public void playVoice() {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		((AudioManager) activity.getSystemService(Activity.AUDIO_SERVICE)).setSpeakerphoneOn(true);
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Starts only if this player is still the current one, so a player that was
					// stopped before preparation finished never begins playing.
					if (mp == mediaPlayer) {
						mp.start();
					}
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopPlayVoice();
					return true;
				}
			});
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// If setup fails, the shared playing state stays untouched and no animation starts.
			mediaPlayer.release();
			mediaPlayer = null;
			Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
			return;
		}
		isPlaying = true;
		currentPlayListener = this;
		showAnimation();
	}

	private void showAnimation() {
		restIcon = voiceIconView.getDrawable();
		AnimationDrawable animation = new AnimationDrawable();
		// Each of the three frames lasts 200 ms, so one cycle takes 600 ms and repeats until
		// stopPlayVoice stops it.
		for (int frame : FRAMES_FROM) {
			animation.addFrame(activity.getResources().getDrawable(frame), 200);
		}
		animation.setOneShot(false);
		voiceIconView.setImageDrawable(animation);
		animation.start();
	}

	public void stopPlayVoice() {
		Drawable icon = voiceIconView.getDrawable();
		if (icon instanceof AnimationDrawable) {
			((AnimationDrawable) icon).stop();
			voiceIconView.setImageDrawable(restIcon);
		}
		if (mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(null);
			try {
				// stop throws IllegalStateException while the player is still preparing; release
				// runs either way.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				// 尚未准备完成
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Only the current listener clears the shared state, so stopping a stale listener leaves
		// another clip marked as playing.
		if (currentPlayListener == this) {
			isPlaying = false;
			currentPlayListener = null;
		}
	}
}
