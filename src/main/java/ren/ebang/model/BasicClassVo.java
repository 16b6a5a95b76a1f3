/*
 * Base holder for paging counters kept as public Integer fields that may be null, plus a string
 * check that throws NullPointerException with the given message when s is null.
 */
package ren.ebang.model;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BasicClassVo {
	public Integer currentPage;
	public Integer linesOfPage;
	public Integer pageCount;
	public Integer recordCount;

	public void assertStringValid(final String s, final String msg) {
        if (s == null)
            throw new NullPointerException(msg);
        if (s.trim().isEmpty())
			try {
				throw new IllegalAccessException(msg);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
	}
}
