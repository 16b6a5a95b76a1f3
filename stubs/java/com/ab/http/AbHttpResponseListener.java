// Stand-in for the andbase framework's common base of the HTTP response listeners: start, failure and finish callbacks.
package com.ab.http;

public abstract class AbHttpResponseListener {
	/** Main thread, before the request. */
	public abstract void onStart();

	/** Main thread; {@code error} is never null, {@code content} is the response body if there was one. */
	public abstract void onFailure(int statusCode, String content, Throwable error);

	/** Main thread, after onSuccess or onFailure. */
	public abstract void onFinish();
}
