/*
 * Shows the outcome of a real-name check from intent extras: the status code "Con", a card ID, a
 * name and a reason text. The card ID is masked before display, and the status sets the wording: 2
 * shows a pass and hides the retry link, while 3 shows a rejection with the reason and the retry
 * link. The retry link opens AttestationActivity and closes this screen.
 */
package ren.ebang.ui.usermanage.realname;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.util.MyUtil;

public class PassOkActivity extends Activity implements View.OnClickListener {
	private ImageView main_ico, center_button, ok_pic;
	private TextView tv_title, pass, again, cardNum, name, introduce;
	private LinearLayout one, two;
	private String cardId, userName, reasonText;
	private Intent intent;
	private int authStatusCon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBangApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_attestation_one);
		intent = getIntent();
		// Defaults to 9 when "Con" is missing, which matches no case below and leaves the layout's
		// own status texts.
		authStatusCon = intent.getIntExtra("Con", 9);
		cardId = intent.getStringExtra("cardId");
		userName = intent.getStringExtra("name");
		reasonText = intent.getStringExtra("reasonText");
		center_button = (ImageView) findViewById(R.id.center_button);
		main_ico = (ImageView) findViewById(R.id.main_ico);
		tv_title = (TextView) findViewById(R.id.tv_title);
		one = (LinearLayout) findViewById(R.id.one);
		two = (LinearLayout) findViewById(R.id.two);
		ok_pic = (ImageView) findViewById(R.id.ok_pic);
		introduce = (TextView) findViewById(R.id.introduce);
		again = (TextView) findViewById(R.id.num);
		pass = (TextView) findViewById(R.id.pass);
		cardNum = (TextView) findViewById(R.id.nums);

		center_button.setVisibility(View.GONE);
		tv_title.setText("实名认证");
		again.setText("重新认证");
		name = (TextView) findViewById(R.id.name);
		// Keeps only the first and last characters with sixteen stars between them, whatever the
		// length, so "123456789012345678" becomes "1****************8"; this needs a non-empty
		// cardId extra.
		cardId = cardId.substring(0, 1) + "****************" + cardId.substring(cardId.length() - 1, cardId.length());
		name.setText(userName);
		cardNum.setText(cardId);
		one.setVisibility(View.GONE);
		two.setVisibility(View.VISIBLE);
		main_ico.setOnClickListener(this);
		cardNum.setOnClickListener(this);
		again.setOnClickListener(this);

		switch (authStatusCon) {
		case 2:
			pass.setText("已通过");
			ok_pic.setImageResource(R.drawable.icon_pass_ok);
			introduce.setText("恭喜您，已经通过实名认证");
			again.setVisibility(View.GONE);
			break;
		case 3:
			pass.setText("驳回");
			introduce.setText(reasonText);
			again.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that MyUtil.isFastClick() flags are dropped before dispatch.
		if (MyUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.main_ico:
			finish();
			break;
		case R.id.num:
			// Finishing here keeps Back from returning to the old result once a new attempt
			// starts.
			startActivity(new Intent(this, AttestationActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
