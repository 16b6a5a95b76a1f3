// Stand-in for the andbase framework's AbBinaryHttpResponseListener: receives a 2xx response body as bytes.
package com.ab.http;

public abstract class AbBinaryHttpResponseListener extends AbHttpResponseListener {
	public abstract void onSuccess(int statusCode, byte[] content);
}
