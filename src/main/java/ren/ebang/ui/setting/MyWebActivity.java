/*
 * Displays a web page in a WebView. The address comes from the intent extra "url", falling back to
 * the user agreement address. It enables JavaScript, zoom and a wide viewport, and exposes
 * WebAppInterface as "Android" only to pages whose scheme and host match the agreement address.
 * Load progress drives the progress bar, and the page title fills the header. Back steps through
 * WebView history before leaving, and the back icon finishes the activity.
 */
package ren.ebang.ui.setting;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.activity.AbActivity;

import ren.ebang.R;
import ren.ebang.ui.common.view.webview.MyWebViewClient;
import ren.ebang.ui.common.view.webview.WebAppInterface;

public class MyWebActivity extends AbActivity implements View.OnClickListener{
	private TextView titleText;
	private ProgressBar mprogressBar;
	private WebView mWebView;
	private ImageView returnImg;//返回
	private static final String USER_AGREEMENT = "https://api.service.example/api/user/agreement";
	private String uri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_web);
		
		uri = getIntent().getStringExtra("url");
		
		if(TextUtils.isEmpty(uri)){//没有传就用默认的
			uri = USER_AGREEMENT;
		}
		
		// Always true after the fallback above.
		if(!TextUtils.isEmpty(uri)) {
			initView();
		}
		
	}
    @SuppressLint("SetJavaScriptEnabled") 
	private void initView(){
		mprogressBar = (ProgressBar) findViewById(R.id.mProgress);
		mWebView = (WebView) findViewById(R.id.web);
		returnImg = (ImageView) findViewById(R.id.main_ico);//返回
		returnImg.setOnClickListener(this);
		titleText= (TextView) findViewById(R.id.tv_title);//标题
		titleText.setText("");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		
		// 只给本应用服务器（USER_AGREEMENT 的协议和主机）的页面开放 Android 接口，其它网站和明文页面不开放
		Uri own = Uri.parse(USER_AGREEMENT), page = Uri.parse(uri);
		if (own.getScheme().equals(page.getScheme()) && own.getHost().equals(page.getHost())) {
			mWebView.addJavascriptInterface(new WebAppInterface(this),
					"Android");
		}

		mWebView.loadData("", "text/html", "");
		mWebView.loadUrl("javascript:alert(injectedObject.toString())");

		// 内部调用webView
		mWebView.setWebViewClient(new MyWebViewClient(mprogressBar));
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mprogressBar.setProgress(newProgress);
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Replaces the empty title set in initView with the page's own title.
				titleText.setText(title);
			}
		});
		mWebView.loadUrl(uri);
	}
    /**
     * 有返回键切换页面或退出该页面（这里处理返回键需要注意了，当webview可以返回的时候就先goback，这就可以’漫游’曾经点过的链接， 而不是直接把整个 Activity退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back goes to the previous page only when history exists; otherwise the default handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
	@Override
	public void onClick(View v) {
		// Only the back icon registers this listener, so any click here finishes the activity.
		finish();
	}
}
