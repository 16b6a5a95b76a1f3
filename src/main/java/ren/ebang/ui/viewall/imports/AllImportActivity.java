/*
 * A small input screen for a reward amount that returns the trimmed text to its caller. The caller
 * passes a result code as the string extra "cod". On OK, non-empty text goes back under "retDate"
 * with that code. Cancel finishes without a result. finish is overridden so the soft keyboard is
 * hidden on every exit path.
 */
package ren.ebang.ui.viewall.imports;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ab.util.AbToastUtil;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;

/**
 * 赏金输入界面
 */

public class AllImportActivity extends Activity implements View.OnClickListener {

	private Button okBtn;
	private Button cancelBtn;
	private EditText yuanEdit;
	private Intent intent;
	/**
	 * Sent back as the resultCode the caller's onActivityResult receives, instead of a standard
	 * RESULT_OK.
	 */
	private int resultCode;
	private LinearLayout rootLayout;
	private InputMethodManager manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_import_frame);
		EBangApplication.getInstance().addActivity(this);
		intent = getIntent();
		// The "cod" extra must be a decimal integer string; if it is missing or not a number,
		// Integer.valueOf throws NumberFormatException and onCreate fails.
		resultCode = Integer.valueOf(intent.getStringExtra("cod"));
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		rootLayout = (LinearLayout) findViewById(R.id.wx_mian);
		WindowManager wm = this.getWindowManager();
		// The display width is used to stretch the root layout across the full screen, while its
		// height stays wrap-content.
		int allWidth = wm.getDefaultDisplay().getWidth();
		@SuppressWarnings("unused")
		int allHeight = wm.getDefaultDisplay().getHeight();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lp.width = allWidth;
		rootLayout.setLayoutParams(lp);

		okBtn = (Button) findViewById(R.id.okbtn);
		cancelBtn = (Button) findViewById(R.id.cancelbtn);
		yuanEdit = (EditText) findViewById(R.id.yuan_text);
		yuanEdit.setFocusable(true);
		yuanEdit.setHint("请输入赏金（单位:元）");

		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okbtn:
			// Only emptiness after trimming is checked, so any other text, numeric or not, is
			// returned exactly as typed.
			String fee = yuanEdit.getText().toString().trim();
			if (TextUtils.isEmpty(fee)) {
				AbToastUtil.showToast(this, "输入不能为空");
			} else {
				Intent intent = new Intent();
				intent.putExtra("retDate", fee);
				setResult(resultCode, intent);
				finish();
			}
			break;
		case R.id.cancelbtn:
			// No setResult here, so the caller receives RESULT_CANCELED.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Runs before super.finish, while the window and its focused view still exist.
		hideKeyboard();
		super.finish();
	}

	private void hideKeyboard() {
		// Skips hiding when the window's softInputMode equals SOFT_INPUT_STATE_HIDDEN, or when no
		// view has focus, because the focused view's window token is needed.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
