package ren.ebang.ui.common.timepicker.util;

/**
 * 字符串工具
 */
public class TextUtil {

	/** null、空串或只有空白时为true */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
