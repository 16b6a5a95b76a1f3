/*
 * Runs a 60-second countdown that ticks once a second and publishes the seconds left to the
 * application object, either as the registration countdown or as the password-reset countdown.
 * When the countdown ends it writes -1 and stops itself.
 */
package ren.ebang.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ren.ebang.global.EBangApplication;
import ren.ebang.ui.common.CountDownTimer;

/**
 * 倒计时服务
 */
public class TimingService extends Service {

	/**
	 * 计时器
	 */
	TimeCount timeCount;
	/**
	 * 标记是否为注册倒计时
	 */
	private boolean registerCountdown = false;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			// A "markCon" of "Registered" picks the registration counter, any other value picks
			// the password counter, and a missing extra throws.
			if (intent.getStringExtra("markCon").equals("Registered")) {
				registerCountdown = true;
			} else {
				registerCountdown = false;
			}
			timeCount = new TimeCount(60 * 1000, 1 * 1000);
			timeCount.start();
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			if (registerCountdown) {
				EBangApplication.getInstance().setCountdown(-1);
			} else {
				EBangApplication.getInstance().setBackPassword(-1);
			}
			TimingService.this.stopSelf();
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			if (registerCountdown) {
				// Remaining milliseconds are cut to whole seconds, e.g. 59400 ms gives 59.
				EBangApplication.getInstance().setCountdown((int) (millisUntilFinished / 1000));
			} else {
				EBangApplication.getInstance().setBackPassword((int) (millisUntilFinished / 1000));
			}
		}
	}

}
