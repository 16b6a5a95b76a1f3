/*
 * A single Robolectric test opens the second registration step and taps its agreement button. It
 * checks that the in-app web screen loads the agreement URL into a WebView that has the app's own
 * client and JavaScript enabled. The URL, fetched from the test backend, must carry the
 * agreement's title, and the top-left icon finishes the web screen.
 */
package ren.ebang.ui.usermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ren.ebang.AppRun;
import ren.ebang.R;
import ren.ebang.ui.common.view.webview.MyWebViewClient;
import ren.ebang.ui.setting.MyWebActivity;

/** The user agreement, opened from the second registration step, in the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

	@Before
	public void server() {
		// Started before each test, because the test fetches the agreement URL from the backend
		// itself.
		AppRun.startServer();
	}

	@Test
	public void theAgreementLinkOpensTheAgreementPage() throws Exception {
		// Step 2 is built with only a class name and no step-1 extras, so the agreement link must
		// work without them.
		Intent i = new Intent().setClassName("ren.ebang", RegisterActivity.class.getName());
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
		AppRun.tap(reg.findViewById(R.id.protocol_button));
		MyWebActivity web = AppRun.next(reg);
		WebView view = (WebView) web.findViewById(R.id.web);
		String url = "https://api.service.example/api/user/agreement";
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		assertTrue(shadowOf(view).getWebViewClient() instanceof MyWebViewClient);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		// Robolectric's WebView records the loaded URL without fetching it, so the page content is
		// checked by a direct request.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>易帮用户协议</title>"));
		}
		AppRun.tap(web.findViewById(R.id.main_ico));
		assertTrue(web.isFinishing());
	}
}
