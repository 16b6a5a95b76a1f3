/*
 * Shows the "msg" string extra in a dialog layout and closes the activity when OK is tapped.
 */
package ren.ebang.ui.usermanage.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ren.ebang.R;

/**
 * 提示框：显示 "msg"，点击确定关闭
 */
public class AlertDialog extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_alert);
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
