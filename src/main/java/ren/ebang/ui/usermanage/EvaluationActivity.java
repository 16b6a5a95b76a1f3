/*
 * Collects a text review and a star rating for the task whose id arrives in the "taskId" extra,
 * and posts them to the evaluate endpoint. The submit button requires non-empty text, doubles the
 * bar's rating into a whole star value and hands the map to httpRequest, which stores the reply in
 * the static returnStr. When MyUtil.getRequest accepts the reply, a toast confirms it,
 * GetCommentActivity opens and this screen finishes. Touches outside a focused EditText hide the
 * keyboard.
 */
package ren.ebang.ui.usermanage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;

import java.util.HashMap;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.util.MyUtil;

/**
 * @ClassName: EvaluationActivity
 * @Description: 评价页面
 * 
 */
public class EvaluationActivity extends AbActivity implements View.OnClickListener {

	private TextView title;
	private ImageView backImg;
	private RatingBar room_ratingbar;
	private Button submit;
	private EditText sayEdit;
	private String taskId;
	private Activity mActivity;

	private String evaluationUrl = "https://api.service.example/api/task/evaluate";
	/**
	 * Static, so every instance of this class shares one reply; get() writes it and update() reads
	 * it.
	 */
	static String returnStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_evaluation);
		EBangApplication.getInstance().addActivity(this);
		EBangApplication.getInstance().setFinish(true);
		EBangApplication.getInstance().setSuccess(true);

		taskId = getIntent().getStringExtra("taskId");
		sayEdit = (EditText) findViewById(R.id.editText);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("评价");
		submit = (Button) findViewById(R.id.submit);
		backImg = (ImageView) findViewById(R.id.main_ico);
		room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
		// Starts the bar at a rating of 10 with half-star steps; onClick doubles whatever rating
		// is chosen.
		room_ratingbar.setMax(10);
		room_ratingbar.setRating(10);
		room_ratingbar.setStepSize(0.5f);
		backImg.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			String msg = sayEdit.getText().toString().trim();
			if (TextUtils.isEmpty(msg)) {
				AbToastUtil.showToast(mActivity, "请输入评价信息");
				break;
			}
			// Doubling turns half steps into whole numbers: a rating of 3.5 becomes 7, which is
			// sent as the string "7".
			int star = (int) (room_ratingbar.getRating() * 2);
			Map<String, Object> params = new HashMap<>();
			params.put("taskId", taskId);
			params.put("descText", msg);
			params.put("star", star + "");
			httpRequest(params, evaluationUrl);
			// The text is cleared as soon as the request starts, so after a failed attempt the
			// review has to be typed again.
			sayEdit.setText("");
			break;
		case R.id.main_ico:
			finish();
			break;
		}
	}

	private void httpRequest(final Map<String, Object> parameterList,
			final String url) {
		final AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();

		item.setListener(new AbTaskListener() {
			@Override
			public void get() {
				// The progress dialog is shown here and removed at the start of update(). An
				// exception leaves returnStr null, which update() reports as a timeout.
				try {
					AbDialogUtil.showProgressDialog(EvaluationActivity.this, 0,
							"正在加载...");
					returnStr = HttpUtil.webRequest(parameterList, url,
							mActivity);
				} catch (Exception e) {
					returnStr = null;
				}
			}

			@Override
			public void update() {
				AbDialogUtil.removeDialog(mActivity);
				if (!TextUtils.isEmpty(returnStr)) {
					// Only replies for evaluationUrl are handled. On success, the next screen gets
					// type true and con "0", and this activity finishes right after starting it
					// for a result.
					if (url.equals(evaluationUrl)) {
						if (MyUtil.getRequest(returnStr, EvaluationActivity.this)) {
							AbToastUtil.showToast(mActivity, "评论成功");
							Intent intent = new Intent(EvaluationActivity.this,
									GetCommentActivity.class);
							intent.putExtra("type", true);
							intent.putExtra("con", "0");
							startActivityForResult(intent, 1021);
							finish();
						}
					}
				} else {
					Toast.makeText(EvaluationActivity.this, "访问服务器超时",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		mAbTask.execute(item);
	}

	private void HideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// 点软键盘外的Editext隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only for a focused EditText touched outside its bounds; a touch exactly on an
	 * edge counts as outside.
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

}
