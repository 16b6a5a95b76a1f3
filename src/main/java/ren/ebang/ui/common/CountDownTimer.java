/*
 * Counts down on the main looper. start() fixes an end time on the elapsed-realtime clock and
 * posts tick, which calls onTick with the time left and reposts itself until the end, then calls
 * onFinish. cancel() sets a flag and removes pending ticks, and the flag is checked again after
 * onTick so a cancel made inside it ends the chain.
 */
package ren.ebang.ui.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时：每隔 countDownInterval 在主线程回调 onTick，到时回调 onFinish
 */
public abstract class CountDownTimer {

	private final long millisInFuture;
	private final long countDownInterval;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long stopTime;
	private boolean cancelled;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			synchronized (CountDownTimer.this) {
				if (cancelled) {
					return;
				}
				long left = stopTime - SystemClock.elapsedRealtime();
				if (left <= 0) {
					onFinish();
					return;
				}
				long tickStart = SystemClock.elapsedRealtime();
				onTick(left);
				if (cancelled) {
					return;
				}
				// Subtracts onTick's own run time to keep ticks on the interval; an overrun skips
				// whole intervals. Example: interval 1000, 5000 left, onTick took 1200, so -200
				// becomes 800.
				long delay = Math.min(left, countDownInterval) - (SystemClock.elapsedRealtime() - tickStart);
				while (delay < 0) {
					delay += countDownInterval;
				}
				handler.postDelayed(this, delay);
			}
		}
	};

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	public synchronized final CountDownTimer start() {
		cancelled = false;
		handler.removeCallbacks(tick);
		stopTime = SystemClock.elapsedRealtime() + millisInFuture;
		handler.post(tick);
		return this;
	}

	public synchronized final void cancel() {
		cancelled = true;
		handler.removeCallbacks(tick);
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();
}
