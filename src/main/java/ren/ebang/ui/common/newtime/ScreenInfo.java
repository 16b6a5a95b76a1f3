/*
 * Reads the display height in pixels once, from the activity's resources, when constructed.
 */
package ren.ebang.ui.common.newtime;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenInfo {

	private final int height;

	public ScreenInfo(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		height = dm.heightPixels;
	}

	public int getHeight() {
		return height;
	}
}
