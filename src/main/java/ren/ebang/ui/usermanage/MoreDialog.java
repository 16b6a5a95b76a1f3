/*
 * Shows the dlg_more layout as its own activity, with report, share and block options. It
 * registers with the application, keeps the launching intent, and sends taps on all three options
 * to this class's onClick.
 */
package ren.ebang.ui.usermanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;

public class MoreDialog extends Activity implements View.OnClickListener{
    private Intent intent;
    private TextView report;//举报
    private TextView share;//分享
    private TextView defriend;//拉黑
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_more);
        EBangApplication.getInstance().addActivity(this);
        intent = getIntent();
        report = (TextView)findViewById(R.id.report);
        share = (TextView)findViewById(R.id.share);
        defriend = (TextView)findViewById(R.id.defriend);
        report.setOnClickListener(this);
        share.setOnClickListener(this);
        defriend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }
}
