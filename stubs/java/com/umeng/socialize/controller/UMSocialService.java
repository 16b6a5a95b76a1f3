// Stand-in for the Umeng share SDK's UMSocialService: records the share content; opening the
// share board does nothing (there are no share platforms), it only counts the request.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private int openCount;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		openCount++;
	}

	public int getOpenShareCount() {
		return openCount;
	}
}
