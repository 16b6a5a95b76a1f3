/*
 * Runs a press-and-hold voice recording screen. Pressing the button starts a VoiceRecorder and a
 * 60-second TimeCount. Sliding above the button marks the take for cancelling. Releasing the
 * finger or the timer running out both go through stopSound, which either discards the audio or
 * returns its path and length to the caller. The touch listener, the timer and stopSound share
 * touchView, touchEvent, secondsLeft and the wake lock, so stopSound on expiry acts on whatever
 * event the listener stored last. The recorder is built with micImageHandler, whose messages pick
 * the microphone animation frame.
 */
package ren.ebang.ui.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMError;
import com.easemob.util.VoiceRecorder;

import java.text.SimpleDateFormat;
import java.util.Date;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.common.CountDownTimer;
import ren.ebang.ui.usermanage.im.adapter.VoicePlayClickListener;
import ren.ebang.util.CommonUtils;

//语音输入
@SuppressLint({ "SimpleDateFormat", "ClickableViewAccessibility" })
public class VoiceRecording extends Activity{
	// Fourteen animation frames; a handler message's what value indexes this array, so it must
	// stay within 0 to 13.
	private Drawable[] micImages;
	private TextView recordingHint;
	private RelativeLayout rl;
	private ImageView speakBtn;
	private View recordingContainer;
	private ImageView micImage;
	private VoiceRecorder voiceRecorder;
	private PowerManager.WakeLock wakeLock;
	// Whole seconds remaining as last written by TimeCount.onTick; the touch listener resets it to
	// 0 on every event.
	private long secondsLeft;
	private SimpleDateFormat df;
	// The last view and event seen by the touch listener are kept so TimeCount.onFinish can call
	// stopSound without a live touch, and that event's getY decides between sending and
	// discarding.
	private View touchView;
	private MotionEvent touchEvent;
	private TimeCount timeCount;// 倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_voice_recording);
		secondsLeft = 0;
		EBangApplication.getInstance().addActivity(this);
		rl = findViewById(R.id.wx_mian);
		// Stretches the root layout to the full display width, replacing the wrap-content width.
		WindowManager wm = this.getWindowManager();
		int allWidth = wm.getDefaultDisplay().getWidth();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.width = allWidth;
		rl.setLayoutParams(lp);
		speakBtn = findViewById(R.id.recording_btn);
		recordingContainer = findViewById(R.id.recording_container);
		recordingHint = findViewById(R.id.recording_hint);
		// micImageHandler is a field initializer, so it is already assigned when onCreate passes
		// it here even though it is declared below.
		voiceRecorder = new VoiceRecorder(micImageHandler);
		micImage = findViewById(R.id.mic_image);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen on while recording; it is acquired on press and released in stopSound
		// or when starting fails.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "demo");

		micImages = new Drawable[] { getResources().getDrawable(R.drawable.icon_record_animate_01), getResources().getDrawable(R.drawable.icon_record_animate_02),
				getResources().getDrawable(R.drawable.icon_record_animate_03), getResources().getDrawable(R.drawable.icon_record_animate_04),
				getResources().getDrawable(R.drawable.icon_record_animate_05), getResources().getDrawable(R.drawable.icon_record_animate_06),
				getResources().getDrawable(R.drawable.icon_record_animate_07), getResources().getDrawable(R.drawable.icon_record_animate_08),
				getResources().getDrawable(R.drawable.icon_record_animate_09), getResources().getDrawable(R.drawable.icon_record_animate_10),
				getResources().getDrawable(R.drawable.icon_record_animate_11), getResources().getDrawable(R.drawable.icon_record_animate_12),
				getResources().getDrawable(R.drawable.icon_record_animate_13), getResources().getDrawable(R.drawable.icon_record_animate_14) };

		df = new SimpleDateFormat("yyyyMMddHHmmss");
		// 按住说话listener
		speakBtn.setOnTouchListener(new PressToSpeakListen());
	}

	// The no-argument Handler binds to the thread that creates the activity, so frame changes run
	// on the UI thread.
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 切换msg切换图片
			micImage.setImageDrawable(micImages[msg.what]);
		}
	};

	class PressToSpeakListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			touchView = v;
			touchEvent = event;
			// Reset for every event, including the ACTION_UP that leads to stopSound.
			secondsLeft = 0;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Without external storage the press is refused; returning false on ACTION_DOWN
				// means this view gets no further events of the gesture.
				if (!CommonUtils.isExitsSdcard()) {
					String needSdcard = getResources().getString(R.string.Send_voice_need_sdcard_support);
					Toast.makeText(VoiceRecording.this, needSdcard, Toast.LENGTH_SHORT).show();
					return false;
				}
				try {
					v.setPressed(true);
					wakeLock.acquire();
					// Stops a voice message still playing so playback and recording do not
					// overlap.
					if (VoicePlayClickListener.isPlaying)
						VoicePlayClickListener.currentPlayListener.stopPlayVoice();
					recordingContainer.setVisibility(View.VISIBLE);
					recordingHint.setText(getString(R.string.move_up_to_cancel_task));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
					// The recording is named after the press time as a 14-digit yyyyMMddHHmmss
					// timestamp.
					voiceRecorder.startRecording(null, df.format(new Date()), getApplicationContext());
					// A new 60-second timer with 1-second ticks is created for each press, and its
					// onFinish ends the recording the same way as lifting the finger.
					timeCount = new TimeCount(60000, 1000); //实例化对象一分钟
					timeCount.start(); //开始计时
				} catch (Exception e) {
					// Any failure while starting undoes what was done so far: the press state, the
					// wake lock, the partial recording and the overlay.
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();
					recordingContainer.setVisibility(View.INVISIBLE);
					Toast.makeText(VoiceRecording.this, R.string.recoding_fail, Toast.LENGTH_SHORT).show();
					return false;
				}

				return true;
			case MotionEvent.ACTION_MOVE: {
				// Y is relative to the button, so a negative value means the finger is above its
				// top edge, the same cancel zone stopSound checks.
				if (event.getY() < 0) {
					recordingHint.setText(getString(R.string.release_to_cancel_task));
					recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
				}

				return true;
			}
			case MotionEvent.ACTION_UP: //点击--取消-发送
				// The timer is cancelled before stopSound so its onFinish does not also end this
				// recording.
				timeCount.cancel(); //结束时间-计时
				stopSound(v, event); //发送或取消
				return true;
			default:
				// Other actions such as ACTION_CANCEL hide the overlay and drop the recording.
				recordingContainer.setVisibility(View.INVISIBLE);
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				return false;
			}
		}
	}
	// Ends a recording after a release or a timeout. It hides the overlay and frees the wake lock.
	// It then discards the audio if the event lies above the button, or stops the recorder and
	// checks the returned length.
	public void stopSound(View v, MotionEvent event) {
		v.setPressed(false);
		recordingContainer.setVisibility(View.INVISIBLE);
		if (wakeLock.isHeld())
			wakeLock.release();
		if (event.getY() < 0) {
			// discard the recorded audio.
			voiceRecorder.discardRecording();
			
		}else{// 发送
			String noPermission = getResources().getString(R.string.Recording_without_permission);
			String tooShort = getResources().getString(R.string.The_recording_time_is_too_short);
			try {	
				int length = voiceRecorder.stopRecoding();
				// A positive length means success: the file path and the length as a string go
				// back under result code 1015, and the screen closes.
				if (length > 0) {
					Intent intent = new Intent();					
					intent.putExtra("filePath", voiceRecorder.getVoiceFilePath());
					intent.putExtra("mRecord_Time", String.valueOf(length));
					setResult(1015, intent);
					finish();
				} else if (length == EMError.INVALID_FILE) {
					Toast.makeText(getApplicationContext(), noPermission, Toast.LENGTH_SHORT).show();
				} else if (secondsLeft < 1) {
					Toast.makeText(getApplicationContext(), tooShort, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        
        @Override
        public void onFinish() {//计时完毕时触发
        	// Uses the last stored touch event, so if the finger was above the button when time
        	// ran out, the recording is discarded rather than sent.
        	stopSound(touchView, touchEvent);
        }

        @Override
        public void onTick(long millisUntilFinished){//计时过程显示
        	// Integer division drops the remainder: 9500 ms left gives 9, so the hint reads 还能录9秒.
        	// From 10 seconds down, this countdown replaces the cancel hint.
        	secondsLeft = millisUntilFinished/1000;
        	if (secondsLeft<11) {
        		recordingHint.setText("还能录"+secondsLeft+"秒");
			}else{
				recordingHint.setText(getString(R.string.move_up_to_cancel_task));
			}
        }
    }
}
