// Stand-in for the Umeng share SDK's SocializeConfig: the platforms shown on the share board and the SSO
// handlers of a share service, by request code.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	private final SparseArray<UMSsoHandler> handlers = new SparseArray<UMSsoHandler>();
	private SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

	public synchronized void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = platforms.clone();
	}

	public synchronized SHARE_MEDIA[] getPlatforms() {
		return platforms.clone();
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		handlers.put(handler.getRequestCode(), handler);
	}

	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}
}
