/*
 * Lets a user change their password: the confirm button is enabled only when all three password
 * fields hold at least six characters. Tapping it sends MD5 hashes of the old and new passwords to
 * the modify-password endpoint on a background AbTask. The doubleClick flag is cleared before the
 * request and restored in update(), so taps are ignored while a request is in flight. When the
 * server reports a failure and asks for a verification code, the code layout is shown and an image
 * is fetched through submit(); later confirms must then include the typed code. Touches outside a
 * focused EditText hide the soft keyboard.
 */
package ren.ebang.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbBinaryHttpResponseListener;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbImageUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.user.ModifyPasswordResponse;
import ren.ebang.util.MD5;
import ren.ebang.util.MyUtil;

public class RevisePasswordActivity extends AbActivity implements
		View.OnClickListener {

	private ImageView main_ico;

	private EditText oldEdit;
	private EditText newEdit;
	private EditText againEdit;
	private EditText verificationEdit;

	private TextView tv_title;
	private TextView ok;

	private LinearLayout verificationImgLayout;
	private ImageView verificationImgView;

	private Activity mActivity;
	private InputMethodManager manager;
	/**
	 * Starts true, is set false just before httpRequest, and is set back to true in the task's
	 * update() whatever the reply.
	 */
	private boolean doubleClick;// 防止重复提交

	private String myUserId;
	private ModifyPasswordResponse passwordMsg;

	/**
	 * Static, so every instance shares it; the background get() writes it and update() reads it.
	 */
	static String returnStr;
	private String modifyPwdUrl = "https://api.service.example/api/user/modifyPassword";// 修改密码链接

	/**
	 * Only checkPassword() sets this; the confirm tap does nothing while it is false.
	 */
	private boolean landingBtn;// 确认按钮是否可用
	private SharedPreferences sp;

	/**
	 * Counts failed modify-password replies handled in update().
	 */
	private int verifyAttempts;// 失败次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EBangApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_revise_password);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		doubleClick = true;
		landingBtn = false;

		mActivity = this;
		verifyAttempts = 0;

		sp = getSharedPreferences("config", MODE_PRIVATE);
		// Empty string when no userId is stored; it is sent as loginCode when the verification
		// image is tapped.
		myUserId = sp.getString("userId", "");
		verificationImgLayout = (LinearLayout) findViewById(R.id.verification_layout);
		verificationImgView = (ImageView) findViewById(R.id.verification_img);
		verificationEdit = (EditText) findViewById(R.id.verification_text);

		main_ico = (ImageView) findViewById(R.id.main_ico);
		oldEdit = (EditText) findViewById(R.id.old_pwd);
		newEdit = (EditText) findViewById(R.id.new_pwd);
		againEdit = (EditText) findViewById(R.id.again_pwd);

		tv_title = (TextView) findViewById(R.id.tv_title);
		ok = (TextView) findViewById(R.id.tv_ok);
		tv_title.setText("修改密码");

		main_ico.setOnClickListener(this);
		verificationImgView.setOnClickListener(this);

		// Starts in the same color checkPassword() uses for the disabled state, matching
		// landingBtn being false.
		ok.setBackgroundColor(0xffe0e0e0);
		ok.setOnClickListener(this);

		// Each field gets its own watcher instance because the watcher keeps per-field state in
		// tmp.
		newEdit.addTextChangedListener(new newEditText(newEdit));

		againEdit.addTextChangedListener(new newEditText(againEdit));

		oldEdit.addTextChangedListener(new newEditText(oldEdit));

		// Warns only when the field loses focus holding 1 to 5 characters; an empty field gives no
		// warning.
		newEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!newEdit.hasFocus()) {

					String str = newEdit.getText().toString();
					if (!TextUtils.isEmpty(str)) {
						if (str.length() < 6) {
							AbToastUtil.showToast(RevisePasswordActivity.this,
									"密码长度最少为6位");
						}
					}
				}
			}

		});
	}

	//软键盘的隐藏
	private void hideKeyboard() {
		// Skips the call when the soft input mode is the hidden state or nothing has focus, since
		// the window token comes from getCurrentFocus().
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getCurrentFocus() != null) {
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.main_ico:

			finish();

			break;

		case R.id.verification_img:

			// Clears the current image so the old code is not shown while the new one loads;
			// submit() sets the new bitmap on success.
			verificationImgView.setImageBitmap(null);

			AbRequestParams params = new AbRequestParams();
			params.put("loginCode", myUserId);

			submit("https://api.service.example/api/user/verifyCode", params);

			break;

		case R.id.tv_ok:

			// 防止重复提交，且输入有效时才响应
			if (doubleClick == true && landingBtn == true) {

				String old = oldEdit.getText().toString().trim();
				String newPwd = newEdit.getText().toString().trim();
				String again = againEdit.getText().toString().trim();
				if (TextUtils.isEmpty(old) || TextUtils.isEmpty(newPwd)
						|| TextUtils.isEmpty(again)) {

					AbToastUtil.showToast(RevisePasswordActivity.this, "密码不能为空");
					return;
				}

				else if (!newPwd.equals(again)) {

					AbToastUtil.showToast(RevisePasswordActivity.this, "两次输入不相同");
					return;
				}

				else {

					Map<String, Object> parameterList = new HashMap<String, Object>();

					// Both passwords leave the device as MD5.md5Encryption results rather than as
					// typed text.
					parameterList.put("password", MD5.md5Encryption(old));
					parameterList.put("newPassword", MD5.md5Encryption(newPwd));

					String code = verificationEdit.getText().toString().trim();

					// 显示了验证码就要带上验证码
					if (verificationImgLayout.getVisibility() == View.VISIBLE) {

						if (TextUtils.isEmpty(code)) {
							AbToastUtil.showToast(this, "验证码不能为空");
							return;
						} else {
							parameterList.put("verifyCode", code);
						}

					}

					// Cleared only after every check above passes, so an early return leaves the
					// button usable.
					doubleClick = false;

					httpRequest(parameterList, modifyPwdUrl);

				}

			}

			break;

		}

	}

	/**
	 * Runs HttpUtil.webRequest in the task's get() off the UI thread and handles the reply in
	 * update(). Any exception becomes a null returnStr, which update() reports as a server
	 * timeout.
	 */
	private void httpRequest(final Map<String, Object> parameterList,
			final String url) {

		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {

			@Override
			public void get() {
				try {
					returnStr = HttpUtil.webRequest(parameterList, url,
							mActivity);

				} catch (Exception e) {
					returnStr = null;
				}

			}

			@Override
			public void update() {
				// Removes any progress dialog and re-arms the confirm button before the reply is
				// examined.
				AbDialogUtil.removeDialog(mActivity);
				doubleClick = true;

				if (!TextUtils.isEmpty(returnStr)) {

					passwordMsg = JSON.parseObject(returnStr,
							ModifyPasswordResponse.class);

					if (passwordMsg != null) {

						// MyUtil.getRequest judges success from the raw JSON; on failure the
						// parsed passwordMsg supplies only the needVerifyCode flag.
						if (MyUtil.getRequest(returnStr, RevisePasswordActivity.this)) {

							AbToastUtil.showToast(RevisePasswordActivity.this,
									"修改成功");
							finish();

						} else {

							verifyAttempts++;

							if (passwordMsg.isNeedVerifyCode()) {

								// Nothing in this class hides the layout again, so every later
								// confirm must carry a code.
								verificationImgLayout.setVisibility(View.VISIBLE);

								AbRequestParams params = new AbRequestParams();
								params.put("loginCode",
										EBangApplication.getInstance().cacheLand
												.getUserId());

								submit("https://api.service.example/api/user/verifyCode", params);

							}

						}

					}

				} else {

					Toast.makeText(mActivity, "访问服务器超时", Toast.LENGTH_LONG)
							.show();

				}

			}

		});

		mAbTask.execute(item);

	}

	/**
	 * 判断三个密码输入框的长度是否都不少于6位
	 */
	private void checkPassword() {
		// Uses the untrimmed text. Because the watcher strips spaces, the lengths count only
		// non-space characters. Example: old "abcdef", new "abcdef" and again "abcde" leave the
		// button disabled, because the third field has only 5 characters.
		String oldPwd = oldEdit.getText().toString();
		String newPwd = newEdit.getText().toString();
		String againPwd = againEdit.getText().toString();

		// A length of 5 or less fails, so each field needs at least 6 characters.
		if (TextUtils.isEmpty(oldPwd) || oldPwd.length() <= 5) {

			ok.setBackgroundColor(0xffe0e0e0);
			landingBtn = false;
		} else {

			if (TextUtils.isEmpty(newPwd) || newPwd.length() <= 5) {

				ok.setBackgroundColor(0xffe0e0e0);
				landingBtn = false;

			} else {
				if (TextUtils.isEmpty(againPwd) || againPwd.length() <= 5) {

					ok.setBackgroundColor(0xffe0e0e0);
					landingBtn = false;
				}

				else {

					ok.setBackgroundColor(0xff30bf78);
					landingBtn = true;

				}
			}
		}

	}

	/**
	 * Removes every character found in digits, which holds just a space, from the field as it is
	 * typed, then rechecks the confirm button. tmp holds the last text written back. setText fires
	 * onTextChanged again with that same text, and the equality check ends the recursion. Example:
	 * typing "ab c" leads to setText("abc"), and the nested call sees "abc" equals tmp and does
	 * nothing.
	 */
	private class newEditText implements TextWatcher {

		String digits = " ";
		EditText textView;
		String tmp = "";

		public newEditText(EditText textView) {
			this.textView = textView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String text = s.toString();
			if (!text.equals(tmp)) {

				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < text.length(); i++) {
					if (digits.indexOf(text.charAt(i)) < 0) {
						sb.append(text.charAt(i));
					}
				}
				tmp = sb.toString();
				textView.setText(tmp);

				// Runs after the cleaned text is set, so the lengths it measures exclude spaces.
				checkPassword();

				// Puts the cursor after the last character of the cleaned text that was just
				// written back.
				textView.setSelection(tmp.length());
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checks only on ACTION_DOWN and always passes the event on, so the tap still reaches its
		// view.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when an EditText has focus and the touch lies strictly outside its
	 * window-relative bounds. Example: left 100 and width 200 give right 300; a touch at x 350
	 * returns true, and one at x 150 with y inside returns false.
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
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

	/**
	 * Returns false in every case, so the key event is never consumed here.
	 */
	public class myOnKey implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			if (keyCode == EditorInfo.IME_ACTION_DONE) {

				hideKeyboard();
			}

			return false;
		}

	}

	/**
	 * Fetches an image from a URL with no parameters and shows it in the verification ImageView.
	 * Unlike submit(), it shows no progress dialog on start but still removes one on finish.
	 */
	public void submitImg(String url) {
		AbHttpUtil.getInstance(this).get(url,
				new AbBinaryHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, byte[] content) {
						verificationImgView.setImageBitmap(AbImageUtil.bytes2Bimap(content));
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFailure(int statusCode,
							String content, Throwable error) {
						AbToastUtil.showToast(RevisePasswordActivity.this,
								error.getMessage());

					}

					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(RevisePasswordActivity.this);
					}
				});
	}

	/**
	 * 获取验证码图片并显示
	 * 
	 * @param url
	 * @param params
	 */
	public void submit(String url, AbRequestParams params) {

		// onStart shows a progress dialog that onFinish removes. A failure only toasts the error
		// message and leaves the ImageView as it was.
		AbHttpUtil.getInstance(this).get(url, params,
				new AbBinaryHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, byte[] content) {
						verificationImgView.setImageBitmap(AbImageUtil.bytes2Bimap(content));
					}

					@Override
					public void onStart() {
						AbDialogUtil.showProgressDialog(
								RevisePasswordActivity.this, 0, "正在查询...");
					}

					@Override
					public void onFailure(int statusCode,
							String content, Throwable error) {
						AbToastUtil.showToast(RevisePasswordActivity.this,
								error.getMessage());

					}

					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(RevisePasswordActivity.this);
					}
				});
	}

}
