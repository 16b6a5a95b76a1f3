/*
 * Shows a date slider, preselects a date, and returns the user's choice to the activity that
 * started it. The date comes from the optional "showDate" extra. The choice is limited to the span
 * from seventy years ago up to the current moment. Every slider change goes through
 * onTimeChangeListener to setTitle. Pressing OK reads the slider through getTime, builds a compact
 * and a display form of the date, returns both with result code 1011, and finishes.
 */
package ren.ebang.ui.usermanage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.common.datepicke.DateSlider;
import ren.ebang.ui.common.datepicke.SliderContainer;

public class WheelDialog extends Activity {

	protected int mLayoutID;
	protected SliderContainer mContainer;
	protected OnDateSetListener onDateSetListener;
	/**
	 * Overwritten by the OK handler before it is sent, so only the built value is returned.
	 */
	private String nowDay = "19490101";
	private String showDay = "1949年01月01日";
	protected int minuteInterval;
	protected TextView mTitleText;
	private String showDate; 
	/**
	 * Starts from the current date, or from the "showDate" extra when one is given. The container
	 * then gets that date and the allowed range.
	 */
	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_birthday);
		
		EBangApplication.getInstance().addActivity(this);
		
		Calendar c = Calendar.getInstance();
		
		showDate = getIntent().getStringExtra("showDate");//选择日期
		
		// The extra must start with eight digits in yyyyMMdd form. For example, "19900315" gives
		// year 1990, month 2 (Calendar months start at zero, so March) and day 15. A shorter
		// string throws StringIndexOutOfBoundsException, and non-digits throw
		// NumberFormatException.
		if(!TextUtils.isEmpty(showDate)){
			int year = Integer.parseInt(showDate.substring(0, 4));
			int month =Integer.parseInt(showDate.substring(4, 6))-1;
			int day =  Integer.parseInt(showDate.substring(6, 8));
			// Sets only year, month and day, so the time of day stays at the current moment.
			c.set(year, month, day);
		}
		
		Calendar minTime=Calendar.getInstance();
		Calendar maxTime=Calendar.getInstance();
		// The range is from 70 years before now up to now; maxTime stays at the current moment.
		minTime.add(Calendar.YEAR, -70);// 70年前
		mContainer = (SliderContainer) findViewById(R.id.dateSliderContainer);
		mContainer.setOnTimeChangeListener(onTimeChangeListener );
		mContainer.setMinuteInterval(1);
		mContainer.setTime(c);
		mContainer.setMinTime(minTime);
		mContainer.setMaxTime(maxTime);
		
		
		Button okButton = (Button) findViewById(R.id.dateSliderOkButton);
		okButton.setOnClickListener(okButtonClickListener);
	}
	private View.OnClickListener okButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds the result from whatever the slider holds when the button is pressed.
			Calendar ca = getTime();
			String year = String.valueOf(ca.get(Calendar.YEAR));
			int dayNum = ca.get(Calendar.DAY_OF_MONTH);
			int monthNum = ca.get(Calendar.MONTH);
			String month , day;
			// monthNum starts at zero, so values 0 to 8 are months 1 to 9 and need a leading zero.
			// For example, 8 becomes "09" and 9 becomes "10".
			if (monthNum < 9) {
				month = ("0" + (monthNum + 1));
			} else {
				month = String.valueOf((monthNum + 1));
			}
			if (dayNum < 10) {
				day = "0" + dayNum;
			} else {
				day = String.valueOf(dayNum);
			}
			// For example, 2001, monthNum 2 and day 7 give "20010307", and the display form is
			// "2001年03月07日".
			nowDay = year + month + day;
			showDay = year +"年"+ month +"月"+ day+"日";
			Intent intent = new Intent();
			intent.putExtra("nowDay", nowDay);
			intent.putExtra("showDay", showDay);
			// The caller has to check for 1011 to tell this result apart from its other requests.
			setResult(1011, intent);
			finish();
		}
	};
	
	/**
	 * The single read point for the selected date, used by both the OK handler and setTitle.
	 */
	protected Calendar getTime() {
		return mContainer.getTime();
	}
	
	
	/**
	 * 处理时间被选中的事件
	 */
	private SliderContainer.OnTimeChangeListener onTimeChangeListener = new SliderContainer.OnTimeChangeListener() {
		@Override
		public void onTimeChange( Calendar time )
		{
			setTitle();
		}
	};
	protected void setTitle() {
		// Skips the update when no title view has been set.
		if (mTitleText != null) {
			Calendar c = getTime();
			// Day of month, full month name in the default locale, and four-digit year, such as ":
			// 7. March 2001".
			mTitleText .setText( this.getBaseContext().getString(R.string.dateSliderTitle) + String.format(": %te. %tB %tY", c, c, c));
		}
	}
	
	/**
	 * 选择器选定日期回掉函数
	 * @param dateSlider
	 * @param selectedDate
	 */
	public interface OnDateSetListener {
		void onDateSet(DateSlider dateSlider, Calendar selectedDate);
	}

}
