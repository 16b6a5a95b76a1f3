package ren.ebang.ui.usermanage.im.widget.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Wrapper class used to access newer APIs.
 */
@TargetApi(16)
public class SDK16 {
	/**
	 * Only callable on API 16 or later, since View.postOnAnimation does not exist on older
	 * platforms.
	 */
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
