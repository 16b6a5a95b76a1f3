package ren.ebang.ui.common.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.util.Calendar;

import datetime.DateTime;
import ren.ebang.R;
import ren.ebang.ui.common.view.wheel.NumericWheelAdapter;
import ren.ebang.ui.common.view.wheel.OnWheelChangedListener;
import ren.ebang.ui.common.view.wheel.WheelAdapter;
import ren.ebang.ui.common.view.wheel.WheelView;

/**
 * 日期（今天起 DAYS 天）、小时、分钟三个滚轮，滚动后回调选中的时间
 */
public class TimePicker extends LinearLayout {

	public interface TimePickerListener {
		void onPick(DateTime time);
	}

	private static final int DAYS = 30;
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private final WheelView dateWheel;
	private final WheelView hourWheel;
	private final WheelView minuteWheel;
	private final Calendar today = Calendar.getInstance();
	private TimePickerListener listener;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.dlg_time_picker, this, true);
		dateWheel = (WheelView) findViewById(R.id.wheel_view_date);
		hourWheel = (WheelView) findViewById(R.id.wheel_view_hour);
		minuteWheel = (WheelView) findViewById(R.id.wheel_view_minute);
		dateWheel.setAdapter(new WheelAdapter() {
			@Override
			public int getItemsCount() {
				return DAYS;
			}

			@Override
			public String getItem(int index) {
				if (index == 0) {
					return "今天";
				}
				Calendar c = day(index);
				return String.format("%02d月%02d日 %s", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
						WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
			}

			@Override
			public int getMaximumLength() {
				return 10;
			}
		});
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		hourWheel.setCyclic(true);
		hourWheel.setLabel("时");
		hourWheel.setCurrentItem(today.get(Calendar.HOUR_OF_DAY));
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		minuteWheel.setCyclic(true);
		minuteWheel.setLabel("分");
		minuteWheel.setCurrentItem(today.get(Calendar.MINUTE));
		OnWheelChangedListener changed = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (listener != null) {
					listener.onPick(getTime());
				}
			}
		};
		dateWheel.addChangingListener(changed);
		hourWheel.addChangingListener(changed);
		minuteWheel.addChangingListener(changed);
	}

	private Calendar day(int index) {
		Calendar c = (Calendar) today.clone();
		c.add(Calendar.DAY_OF_MONTH, index);
		return c;
	}

	public void setTimePickerListener(TimePickerListener listener) {
		this.listener = listener;
	}

	/** 当前选中的时间 */
	private DateTime getTime() {
		Calendar c = day(dateWheel.getCurrentItem());
		return new DateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				hourWheel.getCurrentItem(), minuteWheel.getCurrentItem());
	}
}
