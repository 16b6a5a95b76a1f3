// Stand-in for the andbase framework's AbTask: runs each item's get() on one shared worker thread, one item at a time
// in the order executed, then its update() on the main thread (also when get() threw).
package com.ab.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AbTask {
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "AbTask");
		t.setDaemon(true);
		return t;
	});

	/** Callable from any thread. */
	public void execute(final AbTaskItem item) {
		final AbTaskListener listener = item == null ? null : item.getListener();
		if (listener == null) return;
		WORKER.execute(() -> {
			try {
				listener.get();
			} catch (Throwable ignored) {
				// the listener's update() still runs and sees whatever get() left behind
			}
			new Handler(Looper.getMainLooper()).post(listener::update);
		});
	}
}
