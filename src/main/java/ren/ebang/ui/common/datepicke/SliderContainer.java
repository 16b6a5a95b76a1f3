/*
 * Horizontal row of year, month and day wheels that edit one Calendar held in time. Each setter
 * and each wheel change ends in refresh(), which rounds the minute down to minuteInterval, clamps
 * time into [minTime, maxTime], rebuilds the year and day ranges and moves the wheels to match.
 * The updating flag keeps those wheel moves from being read back as user input, and user edits
 * reach the listener as a copy of the new time.
 */
package ren.ebang.ui.common.datepicke;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;

import ren.ebang.ui.common.view.wheel.NumericWheelAdapter;
import ren.ebang.ui.common.view.wheel.OnWheelChangedListener;
import ren.ebang.ui.common.view.wheel.WheelView;

/**
 * 年、月、日三个滚轮组成的日期选择，时间限制在 [minTime, maxTime] 内
 */
public class SliderContainer extends LinearLayout {

	public interface OnTimeChangeListener {
		void onTimeChange(Calendar time);
	}

	private final WheelView yearWheel;
	private final WheelView monthWheel;
	private final WheelView dayWheel;
	private Calendar time = Calendar.getInstance();
	private Calendar minTime;
	private Calendar maxTime;
	private int minuteInterval = 1;
	private int minYear;
	private boolean updating;
	private OnTimeChangeListener onTimeChangeListener;

	public SliderContainer(Context context) {
		this(context, null);
	}

	public SliderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				onWheelChanged();
			}
		};
		yearWheel = addWheel(context, "年", listener);
		monthWheel = addWheel(context, "月", listener);
		dayWheel = addWheel(context, "日", listener);
		// The month range is fixed and the item index equals Calendar.MONTH, so January is item 0,
		// shown as 01.
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		refresh();
	}

	private WheelView addWheel(Context context, String label, OnWheelChangedListener listener) {
		WheelView wheel = new WheelView(context);
		wheel.setLabel(label);
		wheel.addChangingListener(listener);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	public void setOnTimeChangeListener(OnTimeChangeListener listener) {
		onTimeChangeListener = listener;
	}

	public void setMinuteInterval(int minuteInterval) {
		this.minuteInterval = Math.max(1, minuteInterval);
		refresh();
	}

	public void setTime(Calendar calendar) {
		// The clone means later changes to the caller's Calendar do not alter this view.
		time = (Calendar) calendar.clone();
		refresh();
	}

	public void setMinTime(Calendar calendar) {
		minTime = (Calendar) calendar.clone();
		refresh();
	}

	public void setMaxTime(Calendar calendar) {
		maxTime = (Calendar) calendar.clone();
		refresh();
	}

	public Calendar getTime() {
		return (Calendar) time.clone();
	}

	/** 按范围和分钟间隔修正时间，再把滚轮对到该时间 */
	private void refresh() {
		// Integer division rounds the minute down: 37 with an interval of 15 becomes 30.
		time.set(Calendar.MINUTE, time.get(Calendar.MINUTE) / minuteInterval * minuteInterval);
		if (minTime != null && time.before(minTime)) {
			time = (Calendar) minTime.clone();
		}
		if (maxTime != null && time.after(maxTime)) {
			time = (Calendar) maxTime.clone();
		}
		updating = true;
		int year = time.get(Calendar.YEAR);
		// Without bounds the year wheel spans 1900 to 2100, widened to include the current year.
		minYear = minTime != null ? minTime.get(Calendar.YEAR) : Math.min(1900, year);
		int maxYear = maxTime != null ? maxTime.get(Calendar.YEAR) : Math.max(2100, year);
		yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear, null));
		yearWheel.setCurrentItem(year - minYear);
		monthWheel.setCurrentItem(time.get(Calendar.MONTH));
		// The day range follows the chosen month, for example 29 for February in a leap year.
		dayWheel.setAdapter(new NumericWheelAdapter(1, time.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
		dayWheel.setCurrentItem(time.get(Calendar.DAY_OF_MONTH) - 1);
		updating = false;
	}

	private void onWheelChanged() {
		if (updating) {
			return;
		}
		Calendar c = (Calendar) time.clone();
		// The day is set to 1 before year and month change so a high day cannot roll into the next
		// month, then it is clamped: day 31 with a 30-day month chosen gives 30.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, minYear + yearWheel.getCurrentItem());
		c.set(Calendar.MONTH, monthWheel.getCurrentItem());
		c.set(Calendar.DAY_OF_MONTH, Math.min(dayWheel.getCurrentItem() + 1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		time = c;
		// refresh() then applies the bounds, which may move the wheels again.
		refresh();
		if (onTimeChangeListener != null) {
			onTimeChangeListener.onTimeChange(getTime());
		}
	}
}
