// Stand-in for the andbase framework's AbLetterFilterListView: a plain container (RelativeLayout) for the list views
// the layout puts inside it; the app drives its own ListView.
package com.ab.view.sample;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AbLetterFilterListView extends RelativeLayout {

	public AbLetterFilterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
