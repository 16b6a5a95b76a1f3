/*
 * Walks a user through resetting a forgotten password with a phone number, an SMS code and a new
 * password. Typing an 11-character number sends a registration check. A registered number enables
 * the send-code button, which starts a countdown and requests an SMS code. checkImport()
 * recomputes whether the continue button is active from codeSent, phoneAccepted and the password
 * length. Continue submits the code, the phone number and the MD5 of the password, and finishes on
 * success. The static returnStr carries each response from a task's get() to its update(), and
 * touching outside the focused field hides the keyboard.
 */
package ren.ebang.ui.usermanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.AllResMsgVo;
import ren.ebang.model.CheckPhoneNoVo;
import ren.ebang.service.TimingService;
import ren.ebang.ui.common.CountDownTimer;
import ren.ebang.util.MD5;
import ren.ebang.util.MyUtil;

public class ForgetPasswordActivity extends AbActivity implements View.OnClickListener {

	private ImageView main_ico;
	private TextView tv_title, validate_button, continue_button;
	private EditText cellphone_num, validate, password;
	private Map<String, Object> dataParams;
	/**
	 * messageUrl and phoneUrl go through httpRequest, and modifyUrl goes through submit; update()
	 * compares the url against these fields to pick its branch.
	 */
	private String messageUrl = "https://api.service.example/api/user/smsVerifyCode";
	private String modifyUrl = "https://api.service.example/api/user/resetPassword";
	private String phoneUrl = "https://api.service.example/api/user/checkPhoneNo";
	/**倒计时**/
	private TimeCount time;
	private ImageView passwordToggle;
	/**开关**/
	private boolean passwordHidden = true;
	/**
	 * Set only from the registration check and required by the send-code click, so a code can't be
	 * requested for an unknown number.
	 */
	private boolean phoneRegistered = false;
	private CheckPhoneNoVo checkPhoneNo;
	public String phString;
	private InputMethodManager manager;
	/**
	 * Static and shared by every task, so it holds the body of whichever request finished last.
	 */
	static String returnStr;
	static String returnStrs;
	/**
	 * Parsed from the reset response so its msg can be shown when the request fails.
	 */
	private AllResMsgVo resMsg ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBangApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_forget_password);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		main_ico = (ImageView) findViewById(R.id.main_ico);
		tv_title = (TextView) findViewById(R.id.tv_title);
		validate_button = (TextView) findViewById(R.id.validate_button);
		continue_button = (TextView) findViewById(R.id.continue_button);
		cellphone_num = (EditText) findViewById(R.id.cellphone_num);
		validate = (EditText) findViewById(R.id.validate);
		password = (EditText) findViewById(R.id.password);
		dataParams = new HashMap<String, Object>();
		// Default cooldown of 60000 ms with 1000 ms ticks; it is replaced below when an earlier
		// cooldown is still running.
		time = new TimeCount(60000,1000);
		passwordToggle = (ImageView) findViewById(R.id.mSliderBtn);
		cellphone_num.setOnKeyListener(new myOnKey());
		validate.setOnKeyListener(new myOnKey());
		password.setOnKeyListener(new myOnKey());
		// The continue button starts in the inactive color and changes only when checkImport()
		// enables it.
		continue_button.setBackgroundColor(0xffe0e0e0);
		password.addTextChangedListener(new checkImport());
		cellphone_num.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Matches on the untrimmed length, but sends the trimmed value. Typing the 11th
				// digit sends one check; deleting a digit clears phoneAccepted without any
				// request.
				if(cellphone_num.getText().toString().length() == 11){
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("phoneNo",cellphone_num.getText().toString().trim());
					httpRequest(params, phoneUrl);
				}else{
					validate_button.setBackgroundColor(0xffe0e0e0);
					phoneAccepted = false;
				}
				// Re-evaluated here so editing the number after a successful check disables
				// continue again.
				checkImport();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		tv_title.setText("找回密码");
		main_ico.setOnClickListener(this);
		validate_button.setOnClickListener(this);
		continue_button.setOnClickListener(this);
		passwordToggle.setOnClickListener(this);
		// A positive value is treated as seconds left on an earlier cooldown: 25 becomes a 25000
		// ms countdown, and sending stays blocked until onFinish.
		if(EBangApplication.getInstance().getBackPassword()>0 ){
			time = new TimeCount(EBangApplication.getInstance().getBackPassword()*1000,1000);
			time.start();
			validate_button.setClickable(false);
			sendCodeAllowed = false;
		}

	}

	@Override
	public void onClick(View v) {
		// Every click is ignored when MyUtil.isFastClick() reports a rapid repeat.
		if (!MyUtil.isFastClick()) {
			switch (v.getId()) {
			case R.id.main_ico:
				finish();
				break;
			case R.id.validate_button:
				
				// Needs an idle cooldown, a trimmed 11-character number and a registered phone.
				// The countdown starts before the server answers.
				if (sendCodeAllowed == true && !TextUtils.isEmpty(cellphone_num.getText().toString())&&cellphone_num.getText().toString().trim().length()==11&&phoneRegistered) {
					TimeCount timeCount = new TimeCount(60000,1000);
					timeCount.start();
					
					// Starts TimingService with markCon "BackPassword" alongside the local
					// countdown.
					Intent regIntent = new Intent(ForgetPasswordActivity.this,TimingService.class);
					regIntent.putExtra("markCon", "BackPassword");
					startService(regIntent);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("phoneNo", cellphone_num.getText().toString().trim());
					httpRequest(params, messageUrl);
					
				}
				break;
			case R.id.mSliderBtn:
				// HideReturnsTransformationMethod shows the text plainly, and
				// PasswordTransformationMethod masks it again; the icon follows the state.
				if (passwordHidden == true) {
					passwordToggle.setImageResource(R.drawable.iconfont_yanjing);
					password.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					passwordHidden = false;
				} else {
					passwordToggle.setImageResource(R.drawable.iconfont_bukejian);
					password.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					passwordHidden = true;
				}
				break;
			case R.id.continue_button:
				String validateCode = validate.getText().toString();
				// Needs both a registered number and a sent code. The code must be exactly 4
				// characters, untrimmed, so "12 3" passes the length check.
				if (phoneAccepted && codeSent) {
					if(validateCode.length()!=4){
						AbToastUtil.showToast(ForgetPasswordActivity.this,
								"请输入正确的验证码");
					}else {
						// continueEnabled means the password is long enough, and doubleClick means
						// no reset is in flight; it is cleared after submit and restored in
						// update().
						if (continueEnabled && doubleClick) {
							dataParams.put("smsVerifyCode", validate.getText()
									.toString().trim());
							dataParams.put("phoneNo", cellphone_num.getText()
									.toString().trim());
							// The trimmed password is MD5-hashed before it is sent under the key
							// "Password".
							dataParams.put("Password", MD5.md5Encryption(password
									.getText().toString().trim()));
							submit(dataParams, modifyUrl);
							doubleClick = false;
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	private boolean sendCodeAllowed = true;
	// 计时器
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			validate_button.setText("重新验证");
			sendCodeAllowed = true;
			validate_button.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick re-blocks sending, and the seconds shown are truncated: 42500 ms displays
			// "42秒".
			validate_button.setClickable(false);
			sendCodeAllowed = false;
			validate_button.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	/**
	 * continueEnabled is written only by checkImport(); phoneAccepted by the registration result
	 * or a length change; codeSent after a successful SMS request.
	 */
	private boolean continueEnabled = false;
	private boolean phoneAccepted = false;
	private boolean codeSent = false;
/**
 * Continue becomes active only when codeSent, phoneAccepted and a password of at least 6
 * characters all hold: "abc123" enables it and "abc12" does not. Every other branch disables it.
 */
private void checkImport() {
		
		String passwordText = password.getText().toString();
		if (codeSent) {
			
			if(phoneAccepted){
				if (!TextUtils.isEmpty(passwordText)  && passwordText.length() > 5){
					continue_button.setBackgroundColor(0xff30bf78);
					continueEnabled = true;
				} else {
					continue_button.setBackgroundColor(0xffe0e0e0);
					continueEnabled = false;
				}

			}else {
				continue_button.setBackgroundColor(0xffe0e0e0);
				continueEnabled = false;
			}
			
		} else {
			continue_button.setBackgroundColor(0xffe0e0e0);
			continueEnabled = false;
		}

	}

/**
 * Serves both the registration check and the SMS request. get() performs the request into
 * returnStr, and any exception becomes null; update() then reads returnStr.
 */
private void httpRequest(final Map<String, Object> parameterList,final String url) {
	
	AbTask mAbTask = new AbTask();
	AbTaskItem item = new AbTaskItem();
	item.setListener(new AbTaskListener() {
		@Override
		public void get() {
			try {
				
				// The progress text is chosen by which url this task was given.
				if(url.equals(phoneUrl)){
					AbDialogUtil.showProgressDialog(ForgetPasswordActivity.this, 0, "正在验证...");
				}else {
					AbDialogUtil.showProgressDialog(ForgetPasswordActivity.this, 0, "正在发送...");
				}
				returnStr = HttpUtil.webRequest(
						parameterList, url, ForgetPasswordActivity.this);
			
			} catch (Exception e) {
				returnStr = null;
			}

		}

		@Override
		public void update() {
			AbDialogUtil.removeDialog(ForgetPasswordActivity.this);
			doubleClick = true;
			// An empty or null body is reported as a timeout below.
			if (!TextUtils.isEmpty(returnStr)) {
				
				if(url.equals(phoneUrl)){
					checkPhoneNo = JSON.parseObject(returnStr,
							CheckPhoneNoVo.class);
					// Flags change only when MyUtil.getRequest accepts the response.
					if(MyUtil.getRequest(returnStr, ForgetPasswordActivity.this)){
						// Boolean.parseBoolean treats anything but a case-insensitive "true",
						// including null, as not registered.
						if (!Boolean.parseBoolean(checkPhoneNo.getIsRegister())) {
							// Reuses the dig_add_hint layout as a one-button notice by hiding its
							// edit field and its two-button row.
							final View mView = getLayoutInflater().inflate(R.layout.dig_add_hint,null);
							TextView title = (TextView) mView.findViewById(R.id.dlg_tiltie);
							EditText edit = (EditText) mView.findViewById(R.id.dlg_edit);
							TextView prompt = (TextView) mView.findViewById(R.id.dlg_text);
							LinearLayout btnLayout = (LinearLayout) mView.findViewById(R.id.two_layout);
							TextView ok = (TextView) mView.findViewById(R.id.dlg_one_ok);
							edit.setVisibility(View.GONE);
							prompt.setVisibility(View.VISIBLE);
							btnLayout.setVisibility(View.GONE);
							ok.setVisibility(View.VISIBLE);
							title.setText("提示");
							prompt.setText("该手机号还未注册");
							btnLayout.setVisibility(View.GONE);
							ok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(ForgetPasswordActivity.this);
								}
							});
							AbDialogUtil.showAlertDialog(mView);
							validate_button.setBackgroundColor(0xffe0e0e0);
							phoneRegistered = false;
							phoneAccepted = false;
						} else {
							// A registered number enables the send-code button and satisfies the
							// phone requirement for continue.
							validate_button.setBackgroundColor(0xff30bf78);
							phoneRegistered = true;
							phoneAccepted = true;
						}
						checkImport();
					}
				}else {
					// A successful SMS request sets codeSent, so continue can enable once the
					// password is long enough.
					if(MyUtil.getRequest(returnStr, ForgetPasswordActivity.this)){
						AbToastUtil.showToast(ForgetPasswordActivity.this,
								"验证码已发送");
						codeSent = true;
						checkImport();
					}
				}
			} else {
				Toast.makeText(ForgetPasswordActivity.this, "访问服务器超时", Toast.LENGTH_LONG).show();
			}

		}
	});
	mAbTask.execute(item);
}

/**
 * Sends the reset request. The response is parsed into resMsg before the success check so that its
 * msg can be toasted on failure, and a successful reset closes the activity.
 */
private void submit(final Map<String, Object> parameterList,final String url) {
	AbTask mAbTask = new AbTask();
	AbTaskItem item = new AbTaskItem();
	item.setListener(new AbTaskListener() {
		@Override
		public void get() {
			try {
				AbDialogUtil.showProgressDialog(ForgetPasswordActivity.this, 0, "正在修改...");
					returnStr = HttpUtil.webRequest(parameterList, url, ForgetPasswordActivity.this);
			
			} catch (Exception e) {
				returnStr = null;
			}

		}

		@Override
		public void update() {
			AbDialogUtil.removeDialog(ForgetPasswordActivity.this);
			doubleClick = true;
			// Unlike httpRequest, an empty body passes this check and is parsed.
			if (returnStr != null) {
					resMsg = JSON.parseObject(returnStr, AllResMsgVo.class);
					if(MyUtil.getRequest(returnStr, ForgetPasswordActivity.this)){
						if(url.equals(messageUrl)){
							AbToastUtil.showToast(ForgetPasswordActivity.this,
									"发送短信验证码成功");
						}else {
							AbToastUtil.showToast(ForgetPasswordActivity.this,
									"修改密码成功");
							finish();
						}
					}else {
						AbToastUtil.showToast(ForgetPasswordActivity.this, resMsg.getMsg());
					}
			} else {
				AbToastUtil.showToast(ForgetPasswordActivity.this,
						"未找到服务器");
			}

		}
	});
	mAbTask.execute(item);
}


/**
 * Blocks a second reset submit until a response has arrived.
 */
private boolean doubleClick = true;

	/**
	 * 收缩键盘
	 * @param token
	 */
	private void HideSoftInput(IBinder token) {
		// A null token means there is no window to hide the keyboard from.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) ForgetPasswordActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	/**
	 * 点击屏幕隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Acts only on ACTION_DOWN; the event is still passed to super so touches reach their
		// views.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isHideInput(view, ev)) {
				HideSoftInput(view.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	// 判断触摸点是否落在当前输入框之外
	private boolean isHideInput(View v, MotionEvent ev) {
		// Applies only when an EditText has focus. The comparisons are strict, so a field at left
		// 20 with width 300 has right 320, and a touch at x 320 counts as outside.
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top
					&& ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	public class myOnKey implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			if (keyCode == EditorInfo.IME_ACTION_DONE) {
				hideKeyboard();
			}
			// Returning false leaves the key for the field to handle normally.
			return false;
		}
	}
	private void hideKeyboard() {
		// Returns early when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN.
		if (ForgetPasswordActivity.this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			return;
		}

		// Without a focused view there is no token to hide the keyboard from.
		if (ForgetPasswordActivity.this.getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(
					ForgetPasswordActivity.this.getCurrentFocus()
							.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
/**
 * Strips spaces from the password as it is typed. tmp holds the last cleaned text, so the callback
 * fired by setText sees equal text and stops instead of recursing. Typing "ab c" leaves "abc".
 */
public class checkImport implements TextWatcher {
		String strippedChars = " ";
		String tmp = "";

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String passwordText = password.getText().toString();
			if (!passwordText.equals(tmp)) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < passwordText.length(); i++) {
					if (strippedChars.indexOf(passwordText.charAt(i)) < 0) {
						sb.append(passwordText.charAt(i));
					}
				}

				tmp = sb.toString();
				password.setText(tmp);
				// Calls the enclosing activity's checkImport(), since this class has no method of
				// that name.
				checkImport();
				// setText moves the cursor, so it is put back at the end of the cleaned text.
				password.setSelection(tmp.length());
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
