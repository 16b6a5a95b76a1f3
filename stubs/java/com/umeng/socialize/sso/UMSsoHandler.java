// Stand-in for the Umeng share SDK's UMSsoHandler: a platform's single-sign-on handler, registered in the
// share service's config under its request code. No platform app is installed, so an authorisation result has
// nothing to complete.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	private final int requestCode;

	public UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
