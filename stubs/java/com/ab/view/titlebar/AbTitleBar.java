// Stand-in for the andbase framework's AbTitleBar: a horizontal bar with a logo (tapping it goes back) and a title.
// It stays hidden until the app gives it a title or logo.
package com.ab.view.titlebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;

public class AbTitleBar extends LinearLayout {
	private final ImageView logoView;
	private final TextView titleTextView;

	public AbTitleBar(final Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int dp = Math.round(getResources().getDisplayMetrics().density);
		setMinimumHeight(48 * dp);
		setPadding(8 * dp, 0, 8 * dp, 0);
		logoView = new ImageView(context);
		logoView.setVisibility(GONE);
		logoView.setOnClickListener(v -> {
			if (context instanceof AbActivity) ((AbActivity) context).back(v);
			else if (context instanceof Activity) ((Activity) context).finish();
		});
		addView(logoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		titleTextView = new TextView(context);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleTextView.setSingleLine(true);
		addView(titleTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		setVisibility(GONE);
	}

	public void setTitleText(String text) {
		titleTextView.setText(text);
		setVisibility(VISIBLE);
	}

	public void setLogo(int resId) {
		logoView.setImageResource(resId);
		logoView.setVisibility(VISIBLE);
		setVisibility(VISIBLE);
	}

	/** {@code resId}: a drawable or colour resource. */
	public void setTitleBarBackground(int resId) {
		setBackgroundResource(resId);
	}

	/** Margins of the title text, in pixels. */
	public void setTitleTextMargin(int left, int top, int right, int bottom) {
		LayoutParams lp = (LayoutParams) titleTextView.getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		titleTextView.setLayoutParams(lp);
	}
}
