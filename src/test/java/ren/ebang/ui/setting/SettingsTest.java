/*
 * Tests the settings screen and the pages it leads to. settings reuses ChangePasswordTest's path
 * to a new user's SettingActivity, tapped taps a view and returns the next intent its activity
 * started, and get fetches a URL directly so a page the app points at can be checked against what
 * the server serves. The tests cover each settings row's target, the update check and its answers,
 * the version data MainService keeps in the application, and the about screen's share, web,
 * website, weibo and call actions, including which pages get the JavaScript bridge named Android.
 */
package ren.ebang.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.system.SystemDataVo;
import ren.ebang.service.MainService;
import ren.ebang.ui.viewall.AboutWeActivity;

/** The settings hub from the "my" tab, its update check, the about screen and the version data the app keeps. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void server() {
		AppRun.startServer();
	}

	static SettingActivity settings() {
		return ChangePasswordTest.settings(AppRun.newUser("设置者"));
	}

	/** A plain GET as a browser sends it; answers the page (a non-200 answer fails). */
	static String get(String url) throws IOException {
		// try-with-resources closes the stream even when reading throws; the body is decoded as
		// UTF-8 so the Chinese text checks compare correctly.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static Intent tapped(Activity a, int id) {
		AppRun.tap(a.findViewById(id));
		// getNextStartedActivity removes the intent it returns, so each call sees only what its
		// own tap started, or null.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void eachSettingsRowOpensWhatItNames() {
		SettingActivity s = settings();
		assertEquals("设置", ((TextView) s.findViewById(R.id.tv_title)).getText().toString());
		Intent rate = tapped(s, R.id.grade);
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=ren.ebang", rate.getDataString());
		assertEquals(AboutWeActivity.class.getName(), tapped(s, R.id.we).getComponent().getClassName());
		assertEquals(RevisePasswordActivity.class.getName(), tapped(s, R.id.pwd).getComponent().getClassName());
		assertEquals(BlacklistActivity.class.getName(), tapped(s, R.id.blacklist).getComponent().getClassName());
		AppRun.tap(s.findViewById(R.id.main_ico));
		assertTrue(s.isFinishing());
	}

	@Test
	public void updateCheckShowsCheckingThenNoUpdateOrTheNewerPublishedVersion() {
		SettingActivity s = settings();
		AppRun.tap(s.findViewById(R.id.edition));
		ProgressDialog checking = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在检测更新...", shadowOf(checking).getMessage().toString());
		assertEquals("没有更新", AppRun.toast());
		// The no-update toast comes after the check ends, and by then the checking dialog must be
		// dismissed.
		assertFalse(checking.isShowing());
		// The properties are set inside try so that finally clears them even when an assertion
		// fails, keeping them out of later tests in the same JVM.
		try {
			System.setProperty("ebang.update.versionCode", "1"); // the installed one
			AppRun.tap(s.findViewById(R.id.edition));
			assertEquals("没有更新", AppRun.toast());
			// A versionCode of 2, above the installed 1, must bring up the dialog whose title
			// carries version and whose message carries log.
			System.setProperty("ebang.update.versionCode", "2");
			System.setProperty("ebang.update.version", "1.1");
			System.setProperty("ebang.update.log", "修复问题");
			AppRun.tap(s.findViewById(R.id.edition));
			AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("发现新版本 1.1", shown.getTitle().toString());
			assertEquals("修复问题", shown.getMessage().toString());
		} finally {
			System.clearProperty("ebang.update.versionCode");
			System.clearProperty("ebang.update.version");
			System.clearProperty("ebang.update.log");
		}
	}

	@Test
	public void updateAnswersNoWifiAndTimeout() throws Exception {
		SettingActivity s = settings();
		AppRun.tap(s.findViewById(R.id.edition));
		AppRun.toast();
		// The listener is read by reflection from UmengUpdateAgent's static field, where the
		// earlier tap left it; get(null) works because the field is static.
		Field f = UmengUpdateAgent.class.getDeclaredField("listener");
		f.setAccessible(true);
		UmengUpdateListener answer = (UmengUpdateListener) f.get(null);

		// Answers 2 and 3 are fed straight to the listener to check the no-wifi and timeout toasts
		// without a real update check.
		answer.onUpdateReturned(2, null);
		assertEquals("没有wifi连接， 只在wifi下更新", AppRun.toast());
		answer.onUpdateReturned(3, null);
		assertEquals("超时", AppRun.toast());
	}

	@Test
	public void mainServiceKeepsTheVersionDataOfGetUpdate() {
		// The test holds the application's own SystemDataVo and waits for it to fill, so it passes
		// only if the service writes into that same object.
		SystemDataVo kept = EBangApplication.getInstance().getUpdateSystem();
		Robolectric.buildService(MainService.class).create();
		AppRun.waitFor(() -> kept.getVersion() != null);
		assertEquals("1.0", kept.getVersion());
		assertTrue(kept.isSupport());
		assertFalse(kept.isHasNewVersion());
	}

	@Test
	public void aboutShowsTheVersionSharesTheAppOpensItsPagesAndCalls() throws Exception {
		SettingActivity s = settings();
		AboutWeActivity about = Robolectric.buildActivity(AboutWeActivity.class, tapped(s, R.id.we)).setup().get();
		assertEquals("Version1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

		Intent share = tapped(about, R.id.recommend);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// The chooser wraps the share intent in EXTRA_INTENT, and the recommendation text sits in
		// that inner intent.
		String text = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.contains("给你推荐一款带有社交温度的技能互助软件"));

		MyWebActivity service = Robolectric.buildActivity(MyWebActivity.class, tapped(about, R.id.service)).setup().get();
		String page = shadowOf((WebView) service.findViewById(R.id.web)).getLastLoadedUrl();
		assertEquals("https://api.service.example/api/user/agreement", page);
		assertTrue(get(page).contains("易帮用户协议"));
		// The app's own agreement page, served over https, is the one case here that gets the
		// Android bridge.
		assertNotNull(shadowOf((WebView) service.findViewById(R.id.web)).getJavascriptInterface("Android"));
		assertEquals("http://www.app-site.example/mobile.html", tapped(about, R.id.website).getStringExtra("url"));
		Intent weibo = tapped(about, R.id.weibo);
		assertEquals("http://weibo.com/appaccount", weibo.getStringExtra("url"));
		MyWebActivity outside = Robolectric.buildActivity(MyWebActivity.class, weibo).setup().get();
		assertNull("another site's page gets no app bridge", shadowOf((WebView) outside.findViewById(R.id.web)).getJavascriptInterface("Android"));
		MyWebActivity plain = Robolectric.buildActivity(MyWebActivity.class, new Intent(weibo).putExtra("url", "http://api.service.example/help/questions.html")).setup().get();
		assertNull("a cleartext page gets no app bridge", shadowOf((WebView) plain.findViewById(R.id.web)).getJavascriptInterface("Android"));

		Intent call = tapped(about, R.id.phone_number);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}
}
