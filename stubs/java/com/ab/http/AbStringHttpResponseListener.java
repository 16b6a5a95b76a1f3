// Stand-in for the andbase framework's AbStringHttpResponseListener: receives a 2xx response body as text.
package com.ab.http;

public abstract class AbStringHttpResponseListener extends AbHttpResponseListener {
	public abstract void onSuccess(int statusCode, String content);
}
