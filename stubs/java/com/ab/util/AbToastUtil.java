// Stand-in for the andbase framework's AbToastUtil: short toasts, shown on the main thread whatever thread calls.
package com.ab.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class AbToastUtil {

	/** {@code text} may be null. */
	public static void showToast(final Context context, final String text) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
		} else {
			showToastInThread(context, text);
		}
	}

	/** For worker threads: posts the toast to the main thread. */
	public static void showToastInThread(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show());
	}
}
