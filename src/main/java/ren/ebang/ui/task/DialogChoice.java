/*
 * Presents three labelled choices supplied as extras and returns the tapped one to the caller. The
 * caller's "markCon" string is parsed to an int and reused as the result code, so the caller tells
 * replies apart by resultCode rather than by request code. Each reply carries the chosen row's
 * trimmed text as "strData" and a code as "strNum": "M", "F" or an empty string.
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

public class DialogChoice extends Activity {

	private LinearLayout manLayout;
	private LinearLayout womanLayout;
	private LinearLayout unlimitedLayout;
	private Intent intent;
	private String strOne, strTwo, strThree;
	private TextView dialogManText, dialogWomanText, dialogOnlyText;
	private int markCon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBangApplication.getInstance().addActivity(this);

		setContentView(R.layout.dlg_text);

		intent = getIntent();
		strOne = intent.getStringExtra("strOne");
		strTwo = intent.getStringExtra("strTwo");
		strThree = intent.getStringExtra("strThree");
		// Integer.valueOf throws NumberFormatException if the extra is missing or not numeric, so
		// callers must always pass it.
		markCon = Integer.valueOf(intent.getStringExtra("markCon"));

		manLayout = (LinearLayout) findViewById(R.id.man);
		womanLayout = (LinearLayout) findViewById(R.id.woman);
		unlimitedLayout = (LinearLayout) findViewById(R.id.only);
		dialogManText = (TextView) findViewById(R.id.man_text);
		dialogWomanText = (TextView) findViewById(R.id.woman_text);
		dialogOnlyText = (TextView) findViewById(R.id.only_text);
		dialogManText.setText(strOne);
		dialogWomanText.setText(strTwo);
		dialogOnlyText.setText(strThree);
		// For 1014 only the second label is hidden; its row layout stays in place with its click
		// listener.
		if (markCon == 1014) {
			dialogWomanText.setVisibility(View.GONE);
		}
		manLayout.setOnClickListener(new mOnClick());
		womanLayout.setOnClickListener(new mOnClick());
		unlimitedLayout.setOnClickListener(new mOnClick());
	}

	public class mOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.man:
				intent.putExtra("strData", dialogManText.getText().toString()
						.trim());
				intent.putExtra("strNum", "M");
				DialogChoice.this.setResult(markCon, intent);
				DialogChoice.this.finish();
				break;
			case R.id.woman:
				intent.putExtra("strData", dialogWomanText.getText().toString()
						.trim());
				intent.putExtra("strNum", "F");
				DialogChoice.this.setResult(markCon, intent);
				DialogChoice.this.finish();
				break;
			case R.id.only:
				intent.putExtra("strData", dialogOnlyText.getText().toString()
						.trim());
				// The third choice returns an empty code, so receivers must accept "" as a valid
				// value.
				intent.putExtra("strNum", "");
				DialogChoice.this.setResult(markCon, intent);
				DialogChoice.this.finish();
				break;
			default:
				break;
			}
		}
	}
}
