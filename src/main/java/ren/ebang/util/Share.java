/*
 * Keeps one static share controller and a growing set of target platforms. Each add method merges
 * its platforms into the set and pushes the whole set to the controller. Platforms therefore
 * accumulate across calls and keep the order they were first added in. setShareContent sets the
 * text, and shareApp opens the panel.
 */
package ren.ebang.util;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 友盟分享：先登记平台、设置内容，再打开分享面板。
 * 与调用页面的 mController 使用同一个描述符 "com.umeng.share"。
 */
public final class Share {

	private static final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * LinkedHashSet drops duplicates and keeps first-add order, so calling an add method twice
	 * does not list a platform twice.
	 */
	private static final Set<SHARE_MEDIA> platforms = new LinkedHashSet<SHARE_MEDIA>();

	private Share() {
	}

	/** QQ 与 QQ 空间 */
	public static void addQQQZonePlatform(Activity activity, String targetUrl) {
		addPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
	}

	/** 新浪微博 */
	public static void addWB() {
		addPlatforms(SHARE_MEDIA.SINA);
	}

	/** 微信好友与朋友圈 */
	public static void addWXPlatform(Activity activity) {
		addPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
	}

	/**
	 * Synchronized so that concurrent adds do not change the set while it is copied into an array.
	 */
	private static synchronized void addPlatforms(SHARE_MEDIA... medias) {
		for (SHARE_MEDIA media : medias) {
			platforms.add(media);
		}
		mController.getConfig().setPlatforms(platforms.toArray(new SHARE_MEDIA[0]));
	}

	/** 分享的文字：标题（description）、内容与链接 */
	public static void setShareContent(Activity activity, String url, String msg, String description) {
		// Joins three lines with newlines: description, then message, then link. A null part
		// appears as the text "null".
		mController.setShareContent(description + "\n" + msg + "\n" + url);
	}

	/** 打开分享面板 */
	public static void shareApp(Activity activity) {
		mController.openShare(activity, false);
	}
}
