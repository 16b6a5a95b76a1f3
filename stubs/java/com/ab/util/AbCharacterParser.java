// Stand-in for the andbase framework's AbCharacterParser: Chinese characters to toneless lower-case pinyin (pinyin4j).
package com.ab.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class AbCharacterParser {
	private static final AbCharacterParser INSTANCE = new AbCharacterParser();
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private AbCharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static AbCharacterParser getInstance() {
		return INSTANCE;
	}

	/** Each Chinese character replaced by its (first) pinyin, other characters kept; "" for null. */
	public String getSelling(String chs) {
		if (chs == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] py = null;
			if (c > 0x7f) {
				try {
					synchronized (format) {
						py = PinyinHelper.toHanyuPinyinStringArray(c, format);
					}
				} catch (BadHanyuPinyinOutputFormatCombination ignored) {
					// not reachable with this format
				}
			}
			if (py != null && py.length > 0) sb.append(py[0]);
			else sb.append(c);
		}
		return sb.toString();
	}
}
