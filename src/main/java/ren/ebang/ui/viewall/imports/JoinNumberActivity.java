/*
 * An input screen for the number of helpers, using the same contract as the reward input. The
 * caller passes a result code as the string extra "cod". OK returns the trimmed, non-empty text
 * under "retDate" with that code. Cancel finishes without a result. No keyboard handling is done
 * on exit.
 */
package ren.ebang.ui.viewall.imports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ab.util.AbToastUtil;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;

/**
 * 报名人数编辑
 */

public class JoinNumberActivity extends Activity implements View.OnClickListener {

	private Button okBtn;
	private Button cancelBtn;
	private EditText yuanEdit;
	private Intent intent;
	private int resultCode;
	private LinearLayout rootLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_import_frame_number);
		EBangApplication.getInstance().addActivity(this);
		intent=getIntent();
		// "cod" must be a decimal integer string; a missing or non-numeric value throws while the
		// screen is being created.
		resultCode = Integer.valueOf(intent.getStringExtra("cod"));
		rootLayout = (LinearLayout) findViewById(R.id.wx_mian);
		WindowManager wm = this.getWindowManager();
		int allWidth = wm.getDefaultDisplay().getWidth();
		@SuppressWarnings("unused")
		int allHeight = wm.getDefaultDisplay().getHeight();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The root layout takes the full display width; its height wraps its content.
		lp.width = allWidth;
		rootLayout.setLayoutParams(lp);
		okBtn = (Button) findViewById(R.id.okbtn);
		cancelBtn = (Button) findViewById(R.id.cancelbtn);
		yuanEdit = (EditText) findViewById(R.id.yuan_text);
		yuanEdit.setHint("请输入帮忙人数");
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okbtn:
			// Only an empty value after trimming is rejected; the text is not checked as a number.
			String count = yuanEdit.getText().toString().trim();
			if (TextUtils.isEmpty(count)) {
				AbToastUtil.showToast(this, "输入不能为空");
			} else {
				Intent  intent = new Intent();
				intent.putExtra("retDate", count);
				// The caller reads "retDate" and gets back its own code as resultCode.
				setResult(resultCode, intent);
				finish();
			}
			break;
		case R.id.cancelbtn:
			// Leaving without setResult gives the caller RESULT_CANCELED.
			finish();
			break;
		default:
			break;
		}
	}
}
