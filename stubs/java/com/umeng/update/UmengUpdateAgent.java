// Stand-in for the Umeng update SDK's UmengUpdateAgent: there is no update server, so a check answers
// "no update" (status 1) on the main thread, after the caller had the chance to set its listener.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setDefault() {
		listener = null;
	}

	/** Nothing ever pops up: no update is ever found. */
	public static void setUpdateAutoPopup(boolean value) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void forceUpdate(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				UmengUpdateListener l = listener;
				if (l != null)
					l.onUpdateReturned(1, null);
			}
		});
	}

	/** Shows the update details with a close button. */
	public static void showUpdateDialog(Context context, UpdateResponse info) {
		if (info == null)
			return;
		new AlertDialog.Builder(context).setTitle("发现新版本 " + info.version).setMessage(info.updateLog)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
