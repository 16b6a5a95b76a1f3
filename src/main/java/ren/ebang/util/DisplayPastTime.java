/*
 * Turns a yyyyMMddHHmmss timestamp into a label saying how many minutes, hours, days, months or
 * years ago it was.
 */
package ren.ebang.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @description转换用户时间显示工具类
 *
 */
public class DisplayPastTime {
	private static String time;

	public static String showTime(String str) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date date = sdf.parse(str);
			String dateTime = sdf.format(date);
			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(dateTime));
			long msgTime = c.getTimeInMillis();
			long currTime = System.currentTimeMillis();
			// Each unit is the previous one under integer division, with a month as 30 days and a
			// year as 12 such months. The ifs all run and the last match wins: 90 minutes gives
			// showHour 1, so the label is "1小时前".
			long showM = currTime - msgTime;
			long showMin = (showM /(1000*60));
			long showHour = (showM /(1000*60))/60;
			long showDay = ((showM /(1000*60))/60)/24;
			long showMon = (((showM /(1000*60))/60)/24)/30;
			long showYear = ((((showM /(1000*60))/60)/24)/30)/12;
			if(showMin==0){
				time = "刚刚" ;
			}
			if(showMin <60 && showMin >=1){
				time = showMin + "分钟前";
			}
			if(showHour >=1 && showHour <24){
				time = showHour + "小时前";
			}
			if(showDay >=1 && showDay <30){
				time = showDay +"天前";
			}
			if(showMon >=1 && showMon <12){
				time = showMon + "个月前";
			}
			if(showYear >=1){
				time = showYear + "年前";
			}

		} catch (ParseException e) {
			// After a parse error, or for a time more than a minute in the future, no branch sets
			// the static field, so its previous value is returned.
			e.printStackTrace();
		}
		return time;
	}
}
