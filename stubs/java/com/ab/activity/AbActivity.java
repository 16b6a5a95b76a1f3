// Stand-in for the andbase framework's AbActivity: a FragmentActivity with an inflater, the Application, and a title
// bar (AbTitleBar) that setAbContentView puts above the layout.
package com.ab.activity;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ab.view.titlebar.AbTitleBar;

public class AbActivity extends FragmentActivity {
	public LayoutInflater mInflater;
	public Application abApplication;
	private AbTitleBar mAbTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		abApplication = getApplication();
	}

	public AbTitleBar getTitleBar() {
		if (mAbTitleBar == null) mAbTitleBar = new AbTitleBar(this);
		return mAbTitleBar;
	}

	/** The layout below the title bar. */
	public void setAbContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		AbTitleBar bar = getTitleBar();
		if (bar.getParent() instanceof ViewGroup) ((ViewGroup) bar.getParent()).removeView(bar);
		root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		View content = LayoutInflater.from(this).inflate(layoutResID, root, false);
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);
	}

	/** Back button handler (also android:onClick="back"): closes the screen. */
	public void back(View view) {
		finish();
	}
}
