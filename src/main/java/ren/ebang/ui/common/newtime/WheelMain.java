/*
 * Binds the year, month and day wheels of a view and keeps the day range matched to the chosen
 * year and month. initDateTimePicker fills the wheels, selects the given date and adds a listener
 * on year and month that calls updateDays. getTime and getTimeStr read the wheels back as text.
 */
package ren.ebang.ui.common.newtime;

import android.view.View;

import java.util.Calendar;

import ren.ebang.R;
import ren.ebang.ui.common.view.wheel.NumericWheelAdapter;

/**
 * 年月日三个滚轮组成的日期选择，布局 timepicker 中的 year/month/day
 */
public class WheelMain {

	/**
	 * Screen height in pixels; if set before initDateTimePicker, the wheel text size becomes 3% of
	 * it.
	 */
	public int screenheight;
	private final WheelView wvYear;
	private final WheelView wvMonth;
	private final WheelView wvDay;
	private int startYear = 1950;
	private int endYear = 2050;

	public WheelMain(View view) {
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.month);
		wvDay = (WheelView) view.findViewById(R.id.day);
	}

	public void setSTART_YEAR(int year) {
		startYear = year;
	}

	public void setEND_YEAR(int year) {
		endYear = year;
	}

	/** month 从0开始 */
	public void initDateTimePicker(int year, int month, int day) {
		wvYear.setAdapter(new NumericWheelAdapter(startYear, endYear, null));
		wvYear.setLabel("年");
		// Clamps the year into the wheel: 1940 with a start of 1950 selects 1950, and 2060 with an
		// end of 2050 selects 2050.
		wvYear.setCurrentItem(Math.max(0, Math.min(endYear, year) - startYear));
		wvMonth.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wvMonth.setCyclic(true);
		wvMonth.setLabel("月");
		wvMonth.setCurrentItem(month);
		wvDay.setCyclic(true);
		wvDay.setLabel("日");
		updateDays();
		wvDay.setCurrentItem(day - 1);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(listener);
		wvMonth.addChangingListener(listener);
		if (screenheight > 0) {
			float size = screenheight / 100f * 3;
			wvYear.setTextSize(size);
			wvMonth.setTextSize(size);
			wvDay.setTextSize(size);
		}
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		int current = wvDay.getCurrentItem();
		wvDay.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
		// Keeps the selected day if it still exists, else moves to the last day: index 30 in a
		// 28-day month becomes 27.
		if (current >= days) {
			wvDay.setCurrentItem(days - 1);
		}
	}

	/** yyyy年MM月dd日 */
	public String getTime() {
		return String.format("%d年%02d月%02d日", year(), wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
	}

	/** yyyyMMdd */
	public String getTimeStr() {
		return String.format("%d%02d%02d", year(), wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
	}

	private int year() {
		return startYear + wvYear.getCurrentItem();
	}
}
