/*
 * Reports whether text parses with the given SimpleDateFormat pattern; non-lenient parsing rejects
 * out-of-range fields such as a 13th month.
 */
package ren.ebang.ui.common.newtime;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否为指定格式的日期
 */
public class JudgeDate {

	public static boolean isDate(String text, String pattern) {
		if (text == null || pattern == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		try {
			format.parse(text);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
