// Stand-in for the andbase framework's AbTaskListener: get() is the background work, update() the main-thread follow-up.
package com.ab.task;

public abstract class AbTaskListener {
	/** Runs on AbTask's worker thread. */
	public abstract void get();

	/** Runs on the main thread after get() has returned or thrown. */
	public abstract void update();
}
