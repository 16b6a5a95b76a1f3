// Stand-in for the Umeng feedback SDK's obfuscated resource lookup: a(ctx) is the colour resource of the
// feedback theme (the app's R.color.umeng_fb_lightblue, looked up by name).
package com.umeng.fb.res;

import android.content.Context;

public class c {
	public static int a(Context context) {
		return context.getResources().getIdentifier("umeng_fb_lightblue", "color", context.getPackageName());
	}
}
