/*
 * Shows a rating screen with a half-step rating bar and a comment box. The submit button reads the
 * current rating into grade, and the top icon closes the screen.
 */
package ren.ebang.ui.usermanage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;

public class AppraiseActivity extends Activity implements View.OnClickListener{

    private RatingBar room_ratingbar;//好评
    private EditText evaluation_edit;//内容
    private TextView submit_btn;//提交
    private TextView tv_title;//标题
    /**
     * Null until submit is tapped, then holds the rating bar's value.
     */
    private Float grade;
    private ImageView main_ico;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EBangApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_comment_on_layout);
        room_ratingbar = findViewById(R.id.room_ratingbar);
        evaluation_edit = findViewById(R.id.evaluation_edit);//内容
        submit_btn = findViewById(R.id.submit_btn);//提交
        tv_title = findViewById(R.id.tv_title);//标题
        main_ico = findViewById(R.id.main_ico);
        // Ratings move in steps of 0.5, and the bar's maximum is set to 10.
        room_ratingbar.setStepSize(0.5f);
        room_ratingbar.setMax(10);
        tv_title.setText("评价");
        submit_btn.setOnClickListener(this);
        main_ico.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
				// getRating returns a float, which is autoboxed into grade; in this method,
				// submitting does nothing further.
				grade = room_ratingbar.getRating();

				break;
			case R.id.main_ico:
				finish();
				break;
		}
    }
}
