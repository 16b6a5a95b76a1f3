// Stand-in for the Umeng update SDK's UmengUpdateAgent. The update server can't be had, so the latest published
// version is a setting: the system properties ebang.update.versionCode, ebang.update.version and ebang.update.log
// (versionCode unset: nothing newer is published). A check compares it with the installed versionCode and answers
// on the main thread, after the caller had the chance to set its listener: 0 with that version if it is newer, else 1.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setDefault() {
		listener = null;
	}

	/** Nothing pops up by itself: the listener gets the answer. */
	public static void setUpdateAutoPopup(boolean value) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void forceUpdate(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				UmengUpdateListener l = listener;
				if (l == null)
					return;
				UpdateResponse info = null;
				String latest = System.getProperty("ebang.update.versionCode");
				try {
					if (latest != null && Integer.parseInt(latest) > context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionCode) {
						info = new UpdateResponse();
						info.version = System.getProperty("ebang.update.version");
						info.updateLog = System.getProperty("ebang.update.log");
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
				// Only 0 or 1 come from here; Umeng's agent can also answer 2 (no wifi) or 3
				// (timeout).
				l.onUpdateReturned(info != null ? 0 : 1, info);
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
