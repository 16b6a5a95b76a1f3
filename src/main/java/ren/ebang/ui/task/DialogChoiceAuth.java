/*
 * Two-option variant of the choice dialog. It shows the "strOne" and "strTwo" labels and, on a
 * tap, returns the row's text as "strData", with "1" for the first row or "0" for the second as
 * "strNum", using the parsed "markCon" extra as the result code.
 */
package ren.ebang.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;

public class DialogChoiceAuth extends Activity {

	private LinearLayout manLayout, unlimitedLayout;
	private Intent intent;
	private String strOne, strTwo;
	private TextView dialogManText, dialogOnlyText;
	private int markCon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBangApplication.getInstance().addActivity(this);

		setContentView(R.layout.dlg_text_auth);

		intent = getIntent();
		strOne = intent.getStringExtra("strOne");
		strTwo = intent.getStringExtra("strTwo");
		// Throws NumberFormatException when "markCon" is absent or non-numeric.
		markCon = Integer.valueOf(intent.getStringExtra("markCon"));

		manLayout = (LinearLayout) findViewById(R.id.man);
		unlimitedLayout = (LinearLayout) findViewById(R.id.only);
		dialogManText = (TextView) findViewById(R.id.man_text);
		dialogOnlyText = (TextView) findViewById(R.id.only_text);
		dialogManText.setText(strOne);
		dialogOnlyText.setText(strTwo);
		manLayout.setOnClickListener(new mOnClick());
		unlimitedLayout.setOnClickListener(new mOnClick());
	}

	public class mOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.man:
				// Unlike DialogChoice, the text goes in untrimmed and as a CharSequence extra
				// rather than a String.
				intent.putExtra("strData", dialogManText.getText());
				intent.putExtra("strNum", "1");
				// The result code is markCon, not RESULT_OK, so the caller matches on that value.
				DialogChoiceAuth.this.setResult(markCon, intent);
				DialogChoiceAuth.this.finish();
				break;
			case R.id.only:
				intent.putExtra("strData", dialogOnlyText.getText());
				intent.putExtra("strNum", "0");
				DialogChoiceAuth.this.setResult(markCon, intent);
				DialogChoiceAuth.this.finish();
				break;
			default:
				break;
			}
		}
	}

}
