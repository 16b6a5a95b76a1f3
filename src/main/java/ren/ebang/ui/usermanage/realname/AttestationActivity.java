/*
 * Shows the entry screen of real-name authentication. A toggle records whether the user accepts
 * the agreement, a link opens the agreement in a web page, and the start button opens the
 * information screen only while the agreement is accepted. When that screen returns under request
 * code 1017, this screen sets result 1 for its own caller and closes, whatever result came back.
 */
package ren.ebang.ui.usermanage.realname;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.util.AbToastUtil;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.setting.MyWebActivity;
import ren.ebang.util.MyUtil;

public class AttestationActivity extends Activity implements View.OnClickListener {

    private ImageView main_ico, ok_pic,agree;
    private TextView tv_title, protocol, immediately;
    /**
     * Starts as accepted. Each tap on agree flips it, and the start button reads it.
     */
    private boolean agreed = true;//默认同意

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EBangApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_attestation_one);
        main_ico = (ImageView) findViewById(R.id.main_ico);
        tv_title = (TextView) findViewById(R.id.tv_title);
        protocol = (TextView) findViewById(R.id.protocol);
        immediately = (TextView) findViewById(R.id.immediately);
        agree = (ImageView) findViewById(R.id.agree);
        ok_pic=(ImageView)findViewById(R.id.ok_pic);

        ok_pic.setImageResource(R.drawable.bg_attestation);
        agree.setOnClickListener(this);

        tv_title.setText("实名认证");
        main_ico.setOnClickListener(this);
        protocol.setOnClickListener(this);
        immediately.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that MyUtil.isFastClick flags are dropped entirely.
        if (!MyUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.main_ico:
                    finish();
                    break;
                case R.id.protocol://协议
                    Intent intent = new Intent(this, MyWebActivity.class);
                    intent.putExtra("url", "https://api.service.example/api/user/authAgreement");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.agree:
                    // Flips the state and restyles both views: declining greys the start button
                    // with 0xffe0e0e0, while accepting restores the green selector and the red
                    // check icon.
                    if (agreed) {
                        agree.setBackgroundResource(R.drawable.icon_gray_no);
                        immediately.setBackgroundColor(0xffe0e0e0);
                        agreed = false;
                    } else {
                        immediately.setBackgroundResource(R.drawable.bg_selector_green);
                        agree.setBackgroundResource(R.drawable.icon_red_ok);
                        agreed = true;
                    }
                    break;
                case R.id.immediately://该同意
                    if (agreed) {
                        Intent intent2 = new Intent(AttestationActivity.this, InformationActivity.class);
                        // Request code 1017 is the one onActivityResult waits for.
                        startActivityForResult(intent2, 1017);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        // When declined, the start button stays tappable but only shows a toast
                        // asking the user to accept the agreement.
                        AbToastUtil.showToastInThread(AttestationActivity.this, "同意e帮协议进入实名认证");
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the information screen, cancel included, finishes this screen with
        // result 1 and an empty intent.
        if (requestCode == 1017) {
            setResult(1, new Intent());
            AttestationActivity.this.finish();
        }
    }
}
