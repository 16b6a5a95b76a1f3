/*
 * Shows a full-width time picker dialog and returns the chosen time to the caller. Until the
 * picker reports a pick, the result is the current time as MM-dd HH:mm with a 600-second
 * countdown. Each onPick reformats the picked DateTime and recomputes the seconds from now. The OK
 * button sends both values under result code 4.
 */
package ren.ebang.ui.task;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import datetime.DateTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.annotation.view.ViewInject;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.common.timepicker.TimePicker;
import ren.ebang.ui.common.timepicker.base.TimeBaseActivity;

//时间挑选器
@SuppressLint("SimpleDateFormat")
public class WheelDialogActivity extends TimeBaseActivity implements TimePicker.TimePickerListener,View.OnClickListener {
	/**
	 * This field is not assigned in this class, so it must already be injected through the
	 * annotation by the time onCreate registers the listener.
	 */
	@ViewInject(id=R.id.time_picker)
	private TimePicker timePicker;
	private long currentMillis;
	private String choiceTime;
	/**
	 * Seconds from now until the chosen time, kept as a string and sent under the key millisecond.
	 */
	private String deadlineSeconds;
	private TextView okBtn;
	private LinearLayout mainLayout;

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_choose_four);
		EBangApplication.getInstance().addActivity(this);
		mainLayout = findViewById(R.id.wx_mian);
		WindowManager wm = this.getWindowManager();
		int allWidth = wm.getDefaultDisplay().getWidth();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.width = allWidth;
		mainLayout.setLayoutParams(lp);
		okBtn = findViewById(R.id.okBtn);   
		//下面的几行可实现Btn中的字体大小
	    DisplayMetrics dm = getResources().getDisplayMetrics();  
	    float scale = dm.density;  
	    int sizeInDp = 10;  
	    int sizeInPx = (int) (sizeInDp * scale);  
	    okBtn.setTextSize(sizeInPx);
		okBtn.setOnClickListener(this);
		currentMillis = System.currentTimeMillis();  
	    Date date = new Date(currentMillis);  
	    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");  
	    choiceTime = format.format(date);
		timePicker.setTimePickerListener(this);
		// Default of 600 seconds, used when the user confirms without picking.
		deadlineSeconds = "600";
	}

	@Override
	public void onPick(DateTime time) {
		choiceTime = dateTransformationStr(time);
	}

	/** 
	 * 把DateTime的格式转换为时间字符串 
	 */  
	private String dateTransformationStr(DateTime time) {  
	    // Drops the last four characters of the DateTime text and expects the rest to parse as
	    // yyyy-MM-dd HH:mm:ss. A ParseException is only printed, which leaves date null for
	    // setTime.
	    String str = time.toString();  
	    str = str.substring(0, str.length() - 4);  
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	    Date date = null;  
	    try {  
	        date = format.parse(str);  
	    } catch (ParseException e) {  
	        e.printStackTrace();  
	    }  
	    Calendar ca = Calendar.getInstance();  
	    ca.setTime(date);//设置时间为所选时间  
	    SimpleDateFormat format1 = new SimpleDateFormat("MM-dd HH:mm");  
	    str = format1.format(ca.getTime());  
	    // Each pick also updates deadlineSeconds, keeping it paired with the returned display
	    // string.
	    deadlineSeconds = getTime(ca.getTime());
	    return str;  
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("time", choiceTime);
		intent.putExtra("millisecond", deadlineSeconds);
		setResult(4, intent);
		finish();
	}
	/* 获得当前时间到所给时间的秒数差（用来倒计时用） */
	public String getTime(Date time) {
		Date nowDate = new Date();
		long nowMillis =nowDate.getTime();
		long timeMillis = time.getTime();
		// Whole seconds from now to the given time, truncated toward zero and negative for a past
		// time; a target 90500 ms ahead gives 90.
		return String.valueOf((timeMillis - nowMillis)/1000);
	}
}
