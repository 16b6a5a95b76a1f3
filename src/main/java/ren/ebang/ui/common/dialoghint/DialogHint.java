/*
 * Activity that serves as a fixed one-button hint dialog saying a selection limit was exceeded.
 * Its content is stretched to the full display width. The shared layout is reduced to a title, one
 * message and a single OK button, and tapping OK finishes the activity.
 */
package ren.ebang.ui.common.dialoghint;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ren.ebang.R;

public class DialogHint extends Activity{

	private LinearLayout rootLayout;
	TextView title, dlgText, dlgOneOk;
	EditText edit;
	LinearLayout twoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dig_add_hint);

		rootLayout = (LinearLayout)findViewById(R.id.wx_mian);
		WindowManager wm = getWindowManager();
		int allWidth = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();

		// The height stays WRAP_CONTENT, while the width is replaced by the display width so the
		// dialog spans the screen horizontally.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.width = allWidth;
		rootLayout.setLayoutParams(lp);



		title = (TextView)findViewById(R.id.dlg_tiltie);
		edit = (EditText)findViewById(R.id.dlg_edit);
		dlgText = (TextView)findViewById(R.id.dlg_text);
		dlgOneOk = (TextView)findViewById(R.id.dlg_one_ok);

		twoLayout = (LinearLayout)findViewById(R.id.two_layout);

		// Only the single-message, single-button variant of the shared layout is used. The edit
		// field and the two-button row are hidden.
		edit.setVisibility(View.GONE);
		dlgText.setVisibility(View.VISIBLE);

		twoLayout.setVisibility(View.GONE);
		dlgOneOk.setVisibility(View.VISIBLE);


		title.setText("已经超出可选限制");
		dlgText.setText("每个人的技能最多只能拥有五个");



		dlgOneOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// An empty listener makes the root clickable, so taps on the dialog body are consumed
		// there and do nothing.
		rootLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
	}


}
