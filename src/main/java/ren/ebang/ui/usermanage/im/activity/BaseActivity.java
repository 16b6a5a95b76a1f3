/*
 * Supplies a shared back handler that finishes any activity extending it.
 */
package ren.ebang.ui.usermanage.im.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 聊天相关页面的基类
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * 返回（布局中 android:onClick="back"）
	 */
	public void back(View view) {
		finish();
	}
}
