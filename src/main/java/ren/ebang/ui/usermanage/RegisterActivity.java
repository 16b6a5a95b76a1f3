/*
 * Second registration screen: it collects a phone number, an SMS code and a password, then sends
 * them together with the profile fields handed over by the previous screen. Typing an 11-character
 * phone number posts it to the phone-check endpoint. Only a reply saying the number is
 * unregistered sets phoneAccepted, which both the send-code button and checkImport require.
 * Sending a code starts a 60-second TimeCount that blocks resending, and a failed send cancels it.
 * checkImport recomputes continueEnabled after each relevant change; the continue button then
 * posts every field through an AbTask whose success stores the new account's ids and opens
 * MainActivity.
 */
package ren.ebang.ui.usermanage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.CheckPhoneNoVo;
import ren.ebang.model.user.RegisterVo;
import ren.ebang.service.GetMyMessage;
import ren.ebang.service.HXLand;
import ren.ebang.service.TimingService;
import ren.ebang.ui.common.CountDownTimer;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.setting.MyWebActivity;
import ren.ebang.util.MD5;
import ren.ebang.util.MyUtil;

/**
 * 注册第二步(手机号，验证码，密码)
 */

public class RegisterActivity extends AbActivity {
	private EditText cellphoneEdit;
	private EditText validateEdit;
	private EditText passwordEdit;
	private ImageView main_ico,passwordToggle;
	private TextView titleText, moreText, validateBtn, continueBtn,protocolBtn;
	private Intent intent;
	private String szImei;
	private SharedPreferences sp;
	private EBangApplication application;
	/**
	 * sendCodeAllowed is false while a countdown runs. phoneAccepted is set true only by a
	 * phone-check reply reporting the number unregistered. continueEnabled holds the last
	 * checkImport result and gates the continue button.
	 */
	private boolean sendCodeAllowed = true, phoneAccepted = false, continueEnabled = false;
	TimeCount timeCount;

	/**
	 * Read from the launching intent in onCreate; each is null if its extra was absent and is sent
	 * as is.
	 */
	private String nickname, birthday, sex, filePath;
	private File file = null;

	private boolean validatePhoneCon = true;
	private RegisterVo register = null;
	/**
	 * Written by the task's get() and read by its update(); null marks a failed request.
	 */
	private String resStr;
	/* 注册接口 */
	private String registerUrl = "https://api.service.example/api/user/register";
	/* 获取短信验证码接口 */
	private String codeUrl = "https://api.service.example/api/user/smsVerifyCode";
	/* 手机号码是否已注册 */
	private String phoneUrl = "https://api.service.example/api/user/checkPhoneNo";
	/**
	 * Last parsed phone-check reply, read only inside the same onSuccess call.
	 */
	private CheckPhoneNoVo checkPhoneNo;
	
	/**
	 * Tracks which transformation the toggle last applied, so the first tap switches the field to
	 * visible text.
	 */
	private boolean passwordHidden = true;
	private InputMethodManager manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_one);
		EBangApplication.getInstance().addActivity(this);
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		application = (EBangApplication) getApplication();
		sp = getSharedPreferences("config", MODE_PRIVATE);
		main_ico = (ImageView) findViewById(R.id.main_ico);
		titleText = (TextView) findViewById(R.id.tv_title);
		intent = getIntent();
		sex = intent.getStringExtra("sex");
		nickname = intent.getStringExtra("nickname");
		birthday = intent.getStringExtra("birthday");
		filePath = intent.getStringExtra("filePath");
		// Without a path, file stays null and that null is passed to the registration upload.
		if (!TextUtils.isEmpty(filePath)) {
			file = new File(filePath);
		}
		passwordToggle = (ImageView) findViewById(R.id.mSliderBtn);
		validateBtn = (TextView) findViewById(R.id.validate_button);
		continueBtn = (TextView) findViewById(R.id.continue_button);
		protocolBtn = (TextView) findViewById(R.id.protocol_button);
		moreText = (TextView) findViewById(R.id.num);
		cellphoneEdit = (EditText) findViewById(R.id.cellphone_num);
		validateEdit = (EditText) findViewById(R.id.validate);
		passwordEdit = (EditText) findViewById(R.id.password);
		TelephonyManager TelephonyMgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// Sent later as the deviceId field of the registration.
		szImei = TelephonyMgr.getDeviceId();

		titleText.setText("注册新用户");
		moreText.setText("2/2");
		moreText.setVisibility(View.VISIBLE);

		validateEdit.addTextChangedListener(new myCheck());
		passwordEdit.addTextChangedListener(new myCheck());
		cellphoneEdit.setOnKeyListener(new myOnKey());
		validateEdit.setOnKeyListener(new myOnKey());
		passwordEdit.setOnKeyListener(new myOnKey());
		// The phone number is rechecked on every edit. Exactly 11 characters starts a server
		// lookup, and any other length revokes acceptance at once. For example, deleting one digit
		// from 11 leaves 10, which greys the send button and clears phoneAccepted. The lookup is
		// asynchronous, so the checkImport call below still sees the previous phoneAccepted; the
		// reply handler calls checkImport again.
		cellphoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (cellphoneEdit.getText().toString().length() == 11) {
					AbRequestParams params = new AbRequestParams();
					params.put("phoneNo", cellphoneEdit.getText().toString()
							.trim());
					submit(params, phoneUrl);
				} else {
					validateBtn.setBackgroundColor(0xFFE0E0E0);
					phoneAccepted = false;
				}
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

		main_ico.setOnClickListener(new myOnClick());
		validateBtn.setOnClickListener(new myOnClick());
		continueBtn.setOnClickListener(new myOnClick());
		protocolBtn.setOnClickListener(new myOnClick());
		passwordToggle.setOnClickListener(new myOnClick());
		// A countdown still held by the application is resumed for its remaining seconds. For
		// example, 25 becomes 25000 ms ticking every 1000 ms, and sending stays blocked until it
		// ends.
		if(EBangApplication.getInstance().getCountdown()>0){
			timeCount = new TimeCount(EBangApplication.getInstance().getCountdown()*1000, 1000);// 构造CountDownTimer对象
			timeCount.start();
			validateBtn.setClickable(false);
			sendCodeAllowed = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shared by the code and password fields. It strips spaces from the password and refreshes the
	 * continue state.
	 */
	private class myCheck implements TextWatcher {
		String strippedChars = " ";
		String tmp = "";
		@Override
		public void afterTextChanged(Editable s) {
			String validate = validateEdit.getText().toString();
			// A code of exactly 4 characters reruns checkImport. Any other length only greys the
			// continue button; continueEnabled keeps its last value until checkImport next runs.
			if (validate.length() == 4) {
				checkImport();
			} else {
				continueBtn.setBackgroundColor(0xFFE0E0E0);
			}
			String password = passwordEdit.getText().toString();
			// tmp holds the last space-free text written back, and it is set before setText. The
			// setText call fires this watcher again, and that second pass finds the password equal
			// to tmp and skips the rewrite. For example, typing "ab c" writes back "abc", and the
			// re-entry sees "abc" equal to tmp.
			if (!password.equals(tmp)) {
				StringBuffer sb = new StringBuffer();  
			    for (int i = 0; i < password.length(); i++) {  
			        if (strippedChars.indexOf(password.charAt(i)) < 0) {  
			            sb.append(password.charAt(i));  
			        }  
			    }  
			    tmp = sb.toString();  
			    passwordEdit.setText(tmp);  
				 
				checkImport();
				// setText resets the cursor, so it is moved back to the end of the cleaned text.
				passwordEdit.setSelection(tmp.length());  
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * get() performs the multipart registration request and stores the reply in resStr; update()
	 * then acts on it. Every branch of update() removes the progress dialog shown by the continue
	 * button.
	 */
	private void submitRegistration(List<Map<String, String>> fields, String url, File file) {
		// 创建任务Task
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {

			@Override
			public void get() {
				try {
					resStr = new HttpUtil().registered(fields, application, url, file,
							RegisterActivity.this);

				} catch (Exception e) {
					// Any exception becomes a null reply, which update() reports as a server
					// timeout after showing the exception message.
					resStr = null;
					AbToastUtil.showToastInThread(RegisterActivity.this,
							e.getMessage());
				}
			}

			@Override
			public void update() {
				if (resStr != null) {
					register = JSON.parseObject(resStr, RegisterVo.class);
					// Status "0" means success; any other status shows the server's msg.
					if (register.getStatus().equals("0")) {
						// Stores the nickname, the MD5 of the trimmed password, the IM password
						// and the user id in the application's cacheLand.
						EBangApplication.getInstance().cacheLand.save(nickname,
								MD5.md5Encryption(passwordEdit.getText()
										.toString().trim()),
								register.getIMPassword(), register.getUserId()
										+ "", null, null, null, "1");
						EBangApplication.getInstance().setUserName(
								register.getUserId() + "");
						EBangApplication.getInstance().setPassword(
								register.getIMPassword() + "");
						/* 环信密码登录定SERVICE */
						Intent regIntent = new Intent(RegisterActivity.this,
								HXLand.class);
						regIntent.putExtra("userId", register.getUserId() + "");
						regIntent.putExtra("userpwd", register.getIMPassword());
						startService(regIntent);
						EBangApplication.getInstance().landTab = true;
						/* 获取我的信息 */
						Intent myIntent = new Intent(RegisterActivity.this,
								GetMyMessage.class);
						startService(myIntent);
						AbToastUtil.showToast(RegisterActivity.this, "注册成功");
						EBangApplication.getInstance().cacheLand
								.setUserId(register.getUserId() + "");
						EBangApplication.getInstance().cacheLand
								.setHxPwd(register.getIMPassword());
						AbDialogUtil.removeDialog(RegisterActivity.this);
						// Two separate commits save the loaded flag and the user id in the
						// "config" preferences before MainActivity starts; this activity itself is
						// not finished.
						sp.edit().putBoolean("isLoad", true).commit();
						sp.edit()
								.putString("userId",
										register.getUserId() + "").commit();
						startActivity(new Intent().setClass(
								RegisterActivity.this, MainActivity.class));
					} else {
						AbDialogUtil.removeDialog(RegisterActivity.this);
						AbToastUtil.showToast(RegisterActivity.this,
								register.getMsg());
					}
				} else {
					AbDialogUtil.removeDialog(RegisterActivity.this);
					Toast.makeText(RegisterActivity.this, "访问服务器超时", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		// 放入线程池
		mAbTask.execute(item);
	}

	private void hideKeyboard() {
		// Hides the keyboard only when the window's input mode is not already the hidden state and
		// some view has focus.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/* 点击事件 */
	public class myOnClick implements OnClickListener {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			// Rapid repeated taps are dropped before any handling.
			if(MyUtil.isFastClick()){
				return;
			}
			switch (v.getId()) {
			case R.id.validate_button:
				// Sending needs an accepted number and no running countdown. The countdown starts
				// before the request, so further taps are blocked at once, and TimingService is
				// started with markCon "Registered".
				if (phoneAccepted && sendCodeAllowed == true) {
					timeCount = new TimeCount(60000, 1000);// 构造CountDownTimer对象
					timeCount.start();
					Intent regIntent = new Intent(RegisterActivity.this,
							TimingService.class);
					regIntent.putExtra("markCon", "Registered");
					startService(regIntent);
					AbRequestParams params = new AbRequestParams();
					params.put("phoneNo", cellphoneEdit.getText().toString()
							.trim());
					validateBtn.setBackgroundColor(0xFFE0E0E0);
					submit(params, codeUrl);
				}
				break;
			case R.id.continue_button:
				// Without a location fix nothing is sent and a toast appears instead.
				if (continueEnabled) {
					if (EBangApplication.getLocation()!=null) {
						List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
						dataList.add(MyUtil.setMap("phoneNo", cellphoneEdit
								.getText().toString().trim()));
						dataList.add(MyUtil.setMap("password", MD5.md5Encryption(passwordEdit
								.getText().toString().trim())));
						// x carries the longitude and y the latitude, both as strings.
						String x = String.valueOf(EBangApplication
								.getLocation().getLongitude());
						String y = String.valueOf(EBangApplication
								.getLocation().getLatitude());
						dataList.add(MyUtil.setMap("x", x));
						dataList.add(MyUtil.setMap("y", y));
						dataList.add(MyUtil.setMap("smsVerifyCode",
								validateEdit.getText().toString().trim()));
						dataList.add(MyUtil.setMap("sex", sex));
						dataList.add(MyUtil.setMap("nickname", nickname));
						dataList.add(MyUtil.setMap("birthday", birthday));
						dataList.add(MyUtil.setMap("deviceId", szImei));
						// The progress dialog is shown after the task is queued.
						submitRegistration(dataList, registerUrl, file);
						AbDialogUtil.showProgressDialog(RegisterActivity.this,
								0, "注册中...");
					}else{
						Toast.makeText(RegisterActivity.this, "定位时发生错误",
								Toast.LENGTH_SHORT).show();
					}

				}
				break;
			case R.id.protocol_button:
				startActivity(new Intent(RegisterActivity.this,
						MyWebActivity.class));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.main_ico:
				finish();
				break;
			case R.id.mSliderBtn:
				// Switches between plain and masked text and swaps the eye icon to match.
				if(passwordHidden){
					passwordToggle.setImageResource(R.drawable.iconfont_yanjing);
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordHidden=false;
				}else{
					passwordToggle.setImageResource(R.drawable.iconfont_bukejian);
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordHidden=true;
				}
				break;
			default:
			}
		}
	}

	// 键盘
	public class myOnKey implements OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// A key code equal to EditorInfo.IME_ACTION_DONE hides the keyboard. Returning false
			// leaves the key to normal handling.
			switch (keyCode) {
			case EditorInfo.IME_ACTION_DONE:
				hideKeyboard();
				break;
			default:
				break;
			}
			return false;
		}
	}

	/* 按钮状态 */
	private void checkImport() {
		String validateCode = validateEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		if (phoneAccepted == true) {
			if (!TextUtils.isEmpty(validateCode)) {
				if (!TextUtils.isEmpty(password) && password.length() > 5) {
					continueEnabled = true;
					continueBtn.setBackgroundColor(0xFF30BF78);
				} else {
					continueEnabled = false;
					continueBtn.setBackgroundColor(0xFFE0E0E0);
				}
			} else {
				continueEnabled = false;
				continueBtn.setBackgroundColor(0xFFE0E0E0);
			}
		} else {
			continueEnabled = false;
			continueBtn.setBackgroundColor(0xFFE0E0E0);
		}
	}

	/* 提交数据 */
	public void submit(AbRequestParams params, final String url) {
		AbHttpUtil.getInstance(this).post(url, params,
				new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						if (content != null) {
							if (url.equals(phoneUrl)) {
								checkPhoneNo = JSON.parseObject(content,
										CheckPhoneNoVo.class);
								// All handling depends on getRequest; when it returns false,
								// phoneAccepted keeps its value.
								if(MyUtil.getRequest(content,RegisterActivity.this)){
									View mView = RegisterActivity.this
											.getLayoutInflater().inflate(
													R.layout.dig_add_hint, null);
									TextView title = (TextView) mView
											.findViewById(R.id.dlg_tiltie);
									EditText edit = (EditText) mView
											.findViewById(R.id.dlg_edit);
									TextView prompt = (TextView) mView
											.findViewById(R.id.dlg_text);
									LinearLayout btnLayout = (LinearLayout) mView
											.findViewById(R.id.two_layout);
									TextView ok = (TextView) mView
											.findViewById(R.id.dlg_one_ok);
									edit.setVisibility(View.GONE);
									prompt.setVisibility(View.VISIBLE);
									btnLayout.setVisibility(View.GONE);
									ok.setVisibility(View.VISIBLE);
									// Boolean.parseBoolean yields true only for "true" in any
									// case. Any other value, including null, counts as
									// unregistered and accepts the number.
									if (!Boolean.parseBoolean(checkPhoneNo
											.getIsRegister())) {
										validateBtn.setBackgroundColor(0xFF30BF78);
										phoneAccepted = true;
									} else {
										title.setText("提示");
										prompt.setText("此手机号已经注册");
										btnLayout.setVisibility(View.GONE);
										ok.setOnClickListener(new OnClickListener() {
											
											@Override
											public void onClick(View v) {
												AbDialogUtil.removeDialog(RegisterActivity.this);
											}
										});
										AbDialogUtil.showAlertDialog(mView);
										validateBtn.setBackgroundColor(0xFFE0E0E0);
										phoneAccepted = false;
									}
									checkImport();
									
								}
							} else {
								if (MyUtil.getRequest(content,
										RegisterActivity.this)) {
									AbToastUtil.showToast(
											RegisterActivity.this, "验证码已发送");
									checkImport();
									} else {
									timeCount.cancel();
									validateBtn.setText("发送验证码");
									sendCodeAllowed = true;
									validateBtn.setClickable(true);
								}
							}
							if (validatePhoneCon)
								validatePhoneCon = false;
						}
					}

					// 开始执行前
					@Override
					public void onStart() {
						if (!url.equals(phoneUrl)) {
							AbDialogUtil.showProgressDialog(
									RegisterActivity.this, 0, "正在发送...");
						}
					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(RegisterActivity.this,
								"获取数据 = " + error.getMessage());
						AbDialogUtil.removeDialog(RegisterActivity.this);
						// timeCount is null only when no countdown has been created yet. Otherwise
						// any failure, a phone check included, cancels the countdown and
						// re-enables sending.
						if(timeCount!=null){
							timeCount.cancel();
							validateBtn.setText("发送验证码");
							sendCodeAllowed = true;
							validateBtn.setClickable(true);
						}
					}

					// 完成后调用，失败，成功
					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(RegisterActivity.this);
					}

				});
	}

	/* 验证码 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			validateBtn.setText("重新验证");
			// After the wait, sending is re-enabled only if the phone field holds more than 10
			// characters; otherwise sendCodeAllowed stays false.
			if (cellphoneEdit.length() > 10) {
				validateBtn.setBackgroundColor(0xFF30BF78);
				sendCodeAllowed = true;
				validateBtn.setClickable(true);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示

			validateBtn.setClickable(false);
			sendCodeAllowed = false;
			// Integer division truncates, so 59999 ms shows as "59秒".
			validateBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
