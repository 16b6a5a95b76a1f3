/*
 * Shows a fixed help page in a WebView built in code, with no layout file.
 */
package ren.ebang.ui.usermanage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 帮助与反馈的“常见问题”页
 */
public class WebFragment extends Fragment {
	private static final String QUESTIONS_URL = "https://api.service.example/help/questions.html";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new WebView is made each time the view is created, so the page reloads whenever the
		// fragment's view is rebuilt.
		WebView web = new WebView(getActivity());
		// 页面内的链接仍在本页打开
		web.setWebViewClient(new WebViewClient());
		web.loadUrl(QUESTIONS_URL);
		return web;
	}
}
