// Stand-in for the Umeng share SDK's SocializeConfig: the share board is the platform's share sheet, and no
// platform's single-sign-on handler is registered, so none is found for a request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	/**
	 * Ignored here, unlike Umeng, which picks the platforms its share board shows.
	 */
	public void setPlatforms(SHARE_MEDIA... platforms) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
