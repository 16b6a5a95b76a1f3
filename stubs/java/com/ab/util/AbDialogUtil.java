// Stand-in for the andbase framework's AbDialogUtil: progress, alert and custom-view dialogs kept per Activity.
// Callable from any thread: the dialog is built on the main thread, and removeDialog also closes a dialog whose show
// was posted but has not run yet.
package com.ab.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

import com.ab.fragment.AbAlertDialogFragment.AbDialogOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class AbDialogUtil {
	/** One shown (or about to be shown) dialog. */
	private static final class Entry {
		final Object owner;
		final View view;
		Dialog dialog;
		boolean removed;

		Entry(Object owner, View view) {
			this.owner = owner;
			this.view = view;
		}
	}

	private interface Factory {
		Dialog create(Context context);
	}

	private static final List<Entry> ENTRIES = new ArrayList<Entry>();

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else new Handler(Looper.getMainLooper()).post(r);
	}

	private static Context owner(Context context) {
		for (Context c = context; c != null; c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null) {
			if (c instanceof Activity) return c;
			if (!(c instanceof ContextWrapper)) break;
		}
		return context;
	}

	private static void show(Context context, View view, final Factory factory) {
		final Context owner = owner(context);
		final Entry e = new Entry(owner, view);
		synchronized (ENTRIES) {
			ENTRIES.add(e);
		}
		runOnMain(() -> {
			synchronized (ENTRIES) {
				if (e.removed) return;
				if (owner instanceof Activity && (((Activity) owner).isFinishing() || ((Activity) owner).isDestroyed())) {
					ENTRIES.remove(e);
					return;
				}
			}
			Dialog d = factory.create(owner);
			d.setOnDismissListener(di -> {
				synchronized (ENTRIES) {
					ENTRIES.remove(e);
				}
			});
			e.dialog = d;
			d.show();
		});
	}

	private static void detach(View view) {
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
	}

	private static Dialog viewDialog(Context context, View view, boolean bottom) {
		Dialog d = new Dialog(context);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detach(view);
		d.setContentView(view);
		Window w = d.getWindow();
		if (w != null) {
			w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			if (bottom) {
				w.setGravity(Gravity.BOTTOM);
				w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		return d;
	}

	private static Dialog alertDialog(Context context, int icon, String title, String message, View view,
			final AbDialogOnClickListener listener) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		if (icon != 0) b.setIcon(icon);
		if (title != null) b.setTitle(title);
		if (message != null) b.setMessage(message);
		if (view != null) {
			detach(view);
			b.setView(view);
		}
		b.setPositiveButton("确定", (d, which) -> {
			if (listener != null) listener.onPositiveClick();
		});
		b.setNegativeButton("取消", (d, which) -> {
			if (listener != null) listener.onNegativeClick();
		});
		return b.create();
	}

	/** A modal progress dialog with {@code message}; {@code indeterminateDrawable} 0 = the default spinner. */
	public static void showProgressDialog(Context context, final int indeterminateDrawable, final String message) {
		show(context, null, c -> {
			ProgressDialog d = new ProgressDialog(c);
			d.setIndeterminate(true);
			if (indeterminateDrawable != 0) d.setIndeterminateDrawable(c.getResources().getDrawable(indeterminateDrawable, c.getTheme()));
			d.setMessage(message);
			d.setCanceledOnTouchOutside(false);
			return d;
		});
	}

	/** A dialog whose whole content is {@code view}, for the Activity the view was inflated with. */
	public static void showAlertDialog(final View view) {
		show(view.getContext(), view, c -> viewDialog(c, view, false));
	}

	/** {@code view} under {@code title} with OK/Cancel buttons. */
	public static void showAlertDialog(final String title, final View view, final AbDialogOnClickListener listener) {
		show(view.getContext(), view, c -> alertDialog(c, 0, title, null, view, listener));
	}

	/** A confirm dialog: OK calls onPositiveClick, Cancel onNegativeClick. */
	public static void showAlertDialog(Context context, final String title, final String message, final AbDialogOnClickListener listener) {
		show(context, null, c -> alertDialog(c, 0, title, message, null, listener));
	}

	/** Like the confirm dialog with an icon; {@code listener} may be null (the buttons only close). */
	public static void showAlertDialog(Context context, final int icon, final String title, final String message,
			final AbDialogOnClickListener listener) {
		show(context, null, c -> alertDialog(c, icon, title, message, null, listener));
	}

	/** {@code view} as a sheet at the bottom of the screen. The animator ids are not applied. */
	public static void showDialog(final View view, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
		show(view.getContext(), view, c -> viewDialog(c, view, true));
	}

	private static void remove(final List<Entry> removed) {
		if (removed.isEmpty()) return;
		runOnMain(() -> {
			for (Entry e : removed) {
				if (e.dialog != null && e.dialog.isShowing()) e.dialog.dismiss();
			}
		});
	}

	/** Closes every dialog shown for this Activity (including ones still on their way); nothing showing is fine. */
	public static void removeDialog(Context context) {
		Object owner = owner(context);
		List<Entry> removed = new ArrayList<Entry>();
		synchronized (ENTRIES) {
			for (Entry e : new ArrayList<Entry>(ENTRIES)) {
				if (e.owner == owner) {
					e.removed = true;
					ENTRIES.remove(e);
					removed.add(e);
				}
			}
		}
		remove(removed);
	}

	/** Closes the dialog that shows {@code view} (or a view containing it). */
	public static void removeDialog(View view) {
		List<Entry> removed = new ArrayList<Entry>();
		synchronized (ENTRIES) {
			for (Entry e : new ArrayList<Entry>(ENTRIES)) {
				for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
					if (e.view == v) {
						e.removed = true;
						ENTRIES.remove(e);
						removed.add(e);
						break;
					}
				}
			}
		}
		remove(removed);
	}
}
