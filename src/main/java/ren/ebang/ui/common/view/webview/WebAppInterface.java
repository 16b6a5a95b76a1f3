/*
 * Once added to a WebView, exposes showToast to page JavaScript, which shows the given text as a
 * short toast using the stored context.
 */
package ren.ebang.ui.common.view.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface {
    Context mContext;

    public WebAppInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }
}
