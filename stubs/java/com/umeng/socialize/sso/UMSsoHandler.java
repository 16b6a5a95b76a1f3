// Stand-in for the Umeng share SDK's UMSsoHandler: a platform's single-sign-on handler. No platform app is
// installed, so an authorisation result has nothing to complete.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
