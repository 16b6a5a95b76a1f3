/*
 * Waiting screen titled "审核中" with the back icon hidden, so okBtn is the only on-screen way out.
 * With a non-empty "tab" extra it returns result code 1017 before closing; otherwise it just
 * finishes.
 */
package ren.ebang.ui.usermanage.realname;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.util.MyUtil;

public class UnderwayActivity extends Activity implements View.OnClickListener {
	private TextView tv_title;
	private ImageView main_ico;
	private TextView okBtn;
	private String tab=null;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBangApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_underway);
		intent =getIntent();
		tab = intent.getStringExtra("tab");
		main_ico=(ImageView) findViewById(R.id.main_ico);
		tv_title=(TextView) findViewById(R.id.tv_title);
		okBtn =(TextView) findViewById(R.id.okBtn);
		tv_title.setText("审核中");
		main_ico.setVisibility(View.GONE);
		okBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if (MyUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.okBtn:
			// InformationActivity starts this screen without a "tab" extra, so that launch takes
			// this branch; its request-code 1017 case finishes InformationActivity whatever result
			// arrives.
			if (null==tab|| tab.equals("")) {
				finish();
			}else {
				setResult(1017, new Intent());
				finish();
			}
			break;
		default:
			break;
		}
	}
}
