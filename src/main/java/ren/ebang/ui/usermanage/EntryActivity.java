/*
 * Shows the login form, checks input as it is typed, and posts the account, MD5-hashed password,
 * device id and optional verification code to the login endpoint. A text watcher strips spaces
 * from the password and enables the login button once both fields are filled and the password has
 * at least six characters. The click handler then sends the request through httpRequest, which
 * parses the reply into a LandVo. Status "0" stores credentials in the application cache and
 * preferences, starts the chat-login, friends and message services and opens MainActivity; other
 * statuses may reveal the verification-code row and fetch a new image through submit. The
 * repeatLogin flag blocks a second submission until the reply has been handled.
 */
package ren.ebang.ui.usermanage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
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
import java.util.UUID;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.db.PCookieStore;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.user.LandVo;
import ren.ebang.service.GetFriends;
import ren.ebang.service.GetMyMessage;
import ren.ebang.service.HXLand;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.util.MD5;
import ren.ebang.util.MyUtil;

/**
 * @ClassName: EntryActivity
 * @Description: 登录
 * 
 */
public class EntryActivity extends AbActivity {

	private TextView tv_title;

	private ImageView main_ico;

	private EditText account_number, password;
	
	/**
	 * Device id sent with every login request; when the telephony id is empty it falls back to a
	 * random UUID with its dashes removed, which is 32 hex characters.
	 */
	private String szImei;

	private TextView ok_button;

	/**
	 * Set only by the text watcher; the login button stays clickable, but a tap does nothing while
	 * this is false.
	 */
	private boolean loginEnabled = false;

	private TextView register, retrieve;

	// 密码框可见图标
	private ImageView passwordToggle;
	private ImageView identifyingImg;
	private EditText identifying;
	private LinearLayout identifying_layout;

	String returnStr;
	private LandVo landMsg;
	// 登录地址
	private String loginUrl = "https://api.service.example/api/user/login";
	private InputMethodManager manager;
	/**
	 * True means the next tap on the toggle icon will reveal the password text.
	 */
	private boolean passwordHidden = true;
	
	/**
	 * Preferences file "config", where a successful login records isLoad and userId.
	 */
	private SharedPreferences sp;	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing);
		EBangApplication.getInstance().addActivity(this);
		manager = ((InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE));

		sp = this.getSharedPreferences("config", MODE_PRIVATE);	
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		main_ico = (ImageView) findViewById(R.id.main_ico);
		account_number = (EditText) findViewById(R.id.account_number);
		password = (EditText) findViewById(R.id.password);
		ok_button = (TextView) findViewById(R.id.ok_button);
		identifyingImg = (ImageView) findViewById(R.id.identifying_img);
		identifying_layout = (LinearLayout) findViewById(R.id.identifying_layout);
		identifying = (EditText) findViewById(R.id.identifying);
		register = (TextView) findViewById(R.id.register);
		retrieve = (TextView) findViewById(R.id.retrieve);
		passwordToggle = (ImageView) findViewById(R.id.mSliderBtn);

		TelephonyManager TelephonyMgr = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		szImei = TelephonyMgr.getDeviceId();
		// TelephonyManager can return null here, for example on devices without telephony, so the
		// random id keeps deviceId non-empty.
		if (TextUtils.isEmpty(szImei)) {
			szImei = UUID.randomUUID().toString().replace("-", "");
		}

		// Each view gets its own listener instance, but all of them share one switch on view id,
		// so a new clickable view needs a case there.
		ok_button.setOnClickListener(new myOnClick());
		register.setOnClickListener(new myOnClick());
		retrieve.setOnClickListener(new myOnClick());
		main_ico.setOnClickListener(new myOnClick());
		identifyingImg.setOnClickListener(new myOnClick());
		// A non-empty "type" extra hides the back icon, so main_ico cannot finish the screen.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("type"))) {
			main_ico.setVisibility(View.GONE);
		}
		tv_title.setText("登录");
		account_number.addTextChangedListener(new myChange());
		account_number.setOnKeyListener(new myOnKey());
		password.addTextChangedListener(new myChange());
		password.setOnKeyListener(new myOnKey());
		passwordToggle.setOnClickListener(new myOnClick());
		// 请求登录清除cook
		EBangApplication.getInstance().storageCookieStore.clear();
		// 创建自定义CookieStore
		PCookieStore cookieStore = new PCookieStore(this);

		// Sets up the AbHttpUtil client with a 20-second timeout, the app's user agent and the new
		// cookie store.
		httpPostUtil = AbHttpUtil.getInstance(this);
		httpPostUtil.setTimeout(20000);
		httpPostUtil.setUserAgent(MyUtil.getUserAgent(this));
		httpPostUtil.setCookieStore(cookieStore);
	}

	// 隐藏键盘
	private void hideKeyboard() {
		// Hides the keyboard only when a view has focus, because its window token is needed, and
		// only when the window's soft input mode is not already the hidden state.
		if ((EntryActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
				&& (EntryActivity.this.getCurrentFocus() != null)) {
			manager.hideSoftInputFromWindow(EntryActivity.this
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request code 1009, whatever its resultCode, opens MainActivity and closes
		// this screen.
		if (requestCode == 1009) {
			Intent intent = new Intent(EntryActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		// Only a registration that ended with 1008 is passed on; backing out of it shows this
		// screen again.
		if (resultCode == 1008) {
			setResult(1008, new Intent());
			finish();
		}
	}

	/**
	 * Runs the login on an AbTask. get() calls HttpUtil.login and stores the raw reply in
	 * returnStr, turning any exception into null, and update() interprets that reply.
	 */
	private void httpRequest(final Map<String, ?> parameterList,
			final String url) {
		final AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();

		item.setListener(new AbTaskListener() {
			@Override
			public void get() {
				try {		
					returnStr = HttpUtil.login(parameterList, url, EntryActivity.this);
				} catch (Exception e) {
					returnStr = null;
				}
			}

			@Override
			public void update() {
				// Re-arms the login button as soon as any reply is handled, including an empty
				// one, so a failed attempt can be retried.
				repeatLogin = true;
				AbDialogUtil.removeDialog(EntryActivity.this);
				// An empty or null reply, including one caused by an exception in get(), is
				// reported as a server timeout.
				if (!TextUtils.isEmpty(returnStr)) {
					landMsg = JSON.parseObject(returnStr, LandVo.class);
					if (landMsg != null) {
						// Status "0" means success; any status other than "0" or "1" falls through
						// to the last branch.
						if (landMsg.getStatus().equals("0")) {
							// Caches the MD5 of the trimmed password together with the chat
							// password and user id. The password field is read again at this
							// point, so it must not be cleared before the reply arrives.
							EBangApplication
									.getInstance()
									.cacheLand
									.save(null,
											MD5.md5Encryption(password
													.getText().toString()
													.trim()),
											landMsg.getImPassword(), 
											landMsg.getUserId() + "", null,
											null, null, "1");
							
							EBangApplication
							.getInstance()
							.setUserName(landMsg.getUserId() + "");
							
							// 异步请求登录环信
							Intent regIntent = new Intent(EntryActivity.this, HXLand.class);
							regIntent.putExtra("userId", String.valueOf(landMsg.getUserId()));
							regIntent.putExtra("userpwd", landMsg.getImPassword());
							
							//标示用户已登录
							EBangApplication.getInstance().cacheLand.setSignIn("1");
							//保存当前环信登录用户id
							EBangApplication.getInstance().cacheLand.setUserId(String.valueOf(landMsg.getUserId()));
							EBangApplication.getInstance().cacheLand.setHxPwd(landMsg.getImPassword());
							// 保存环信密码为Application
							EBangApplication.getInstance().setHxPaw(landMsg.getImPassword());
							EBangApplication.getInstance().setHxland(true);
							// 开启监听用户冲突
							EBangApplication.getInstance().cacheLand.setSigninConflict("1");
							startService(regIntent);
							
							//获取当前登录用户好友列表
							Intent friendsIntent = new Intent(EntryActivity.this, GetFriends.class);
							startService(friendsIntent);
							
							// Result 1008 tells a caller that started this screen for a result
							// that the login succeeded; it is the same code that onActivityResult
							// forwards.
							EntryActivity.this.setResult(1008, new Intent());
							
							hideKeyboard();
							EBangApplication.getInstance().landTab = true;

							// 设置个人中心页面无数据显示
							sp.edit().putBoolean("isLoad", true)
									.commit();
							// 保存userid
							sp.edit()
									.putString("userId",
											landMsg.getUserId() + "").commit();
							
							
							//获取当前登录用户消息
							Intent messageIntent = new Intent(EntryActivity.this, GetMyMessage.class);
							startService(messageIntent);
							
							startActivity(new Intent().setClass(
									EntryActivity.this, MainActivity.class));
							finish();
							
						} else if (landMsg.getStatus().equals("1")) {
							// Status "1" shows the verification row and loads a code image only
							// when the reply asks for one; the server message is shown as a toast
							// either way.
							if (landMsg.isNeedVerifyCode()) {
								identifying_layout.setVisibility(View.VISIBLE);
								AbRequestParams params = new AbRequestParams();
								params.put("loginCode", account_number
										.getText().toString());
								submit("https://api.service.example/api/user/verifyCode",
										params);
							}
							AbDialogUtil.removeDialog(EntryActivity.this);
							AbToastUtil.showToast(EntryActivity.this,
									landMsg.getMsg());
						} else {
							// Statuses "8" and "2" always reveal the verification row and request
							// a new code image for the typed account.
							if (landMsg.getStatus().equals("8")||landMsg.getStatus().equals("2")) {
								identifying_layout.setVisibility(View.VISIBLE);
								AbRequestParams params = new AbRequestParams();
								params.put("loginCode", account_number.getText()
										.toString());
								submit("https://api.service.example/api/user/verifyCode", params);
							}
							AbDialogUtil.removeDialog(EntryActivity.this);
							AbToastUtil.showToast(EntryActivity.this,
									landMsg.getMsg());
							// After a failed attempt, the client gets a new PCookieStore built
							// from the application context in place of the one set in onCreate.
							PCookieStore cookieStore = new PCookieStore(EBangApplication.getInstance().getApplicationContext());
	
							httpPostUtil.setCookieStore(cookieStore);
						}
					}
				} else {
					Toast.makeText(EntryActivity.this, "访问服务器超时",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		mAbTask.execute(item);
	}

	public AbHttpUtil httpPostUtil = null;
	/**
	 * True when no login request is in flight; it is cleared when a request is sent and set again
	 * in update().
	 */
	boolean repeatLogin = true;

	/**
	 * 获取验证码
	 * 
	 * @param url
	 * @param params
	 */
	public void submit(String url, AbRequestParams params) {
		AbHttpUtil.getInstance(this).get(url, params,
				new AbBinaryHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, byte[] content) {
						Bitmap bitmap = AbImageUtil.bytes2Bimap(content);
						identifyingImg.setImageBitmap(bitmap);
					}

					@Override
					public void onStart() {
						AbDialogUtil.showProgressDialog(EntryActivity.this, 0,
								"正在查询...");
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						AbToastUtil.showToast(EntryActivity.this,
								error.getMessage());
					}

					@Override
					public void onFinish() {
						AbDialogUtil.removeDialog(EntryActivity.this);
					}

				});
	}

	/**
	 * The account and password fields each get their own instance, each with its own tmp. The
	 * strip-and-recompute block runs only when the current password text differs from that
	 * instance's tmp.
	 */
	private class myChange implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		/**
		 * Last cleaned password written back to the field. Comparing against it stops the setText
		 * below from re-entering the block endlessly.
		 */
		String tmp = "";
		/**
		 * Characters removed from the password; only the space character.
		 */
		String strippedChars = " ";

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
				// For example, "ab c d" becomes "abcd", which is written back to the field and
				// becomes the new tmp.
				for (int i = 0; i < passwordText.length(); i++) {
					if (strippedChars.indexOf(passwordText.charAt(i)) < 0) {
						sb.append(passwordText.charAt(i));
					}
				}
				tmp = sb.toString();
				password.setText(tmp);

				String account_str = account_number.getText().toString();
				String passwordStr = password.getText().toString();
				if (!TextUtils.isEmpty(account_str)) {
					if (!TextUtils.isEmpty(passwordStr)) {
						// A length above 5, meaning at least six characters, turns the button
						// green and enables login; any other case greys it out and disables login.
						if (passwordStr.length() > 5) {
							ok_button.setBackgroundColor(0xff30bf78);
							loginEnabled = true;
						} else {
							ok_button.setBackgroundColor(0xffe0e0e0);
							loginEnabled = false;
						}

					} else {
						ok_button.setBackgroundColor(0xffe0e0e0);
						loginEnabled = false;
					}

				} else {
					ok_button.setBackgroundColor(0xffe0e0e0);
					loginEnabled = false;
				}
				// Puts the cursor back at the end of the cleaned text after setText.
				password.setSelection(tmp.length());
			}
		}
	}

	/**
	 * 软键盘回车
	 * 
	 */
	public class myOnKey implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == EditorInfo.IME_ACTION_DONE) {
				hideKeyboard();
			}
			// Returns false in every case, so the EditText still handles the key itself.
			return false;
		}

	}

	public class myOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Taps that MyUtil.isFastClick reports as too quick are dropped before any view is
			// handled.
			if (MyUtil.isFastClick())
				return;
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.ok_button:
				// A tap while login is disabled does nothing; a tap while a request is in flight
				// only shows a progress dialog.
				if (loginEnabled) {
					if (repeatLogin) {
						String passwordText = password.getText().toString();
						// Checks again the six-character minimum that the text watcher applies.
						if (!TextUtils.isEmpty(passwordText) && passwordText.length() >= 6) {
							AbRequestParams params = new AbRequestParams();

							Map<String, Object> map = new HashMap<String, Object>();
							map.put("loginCode",
									account_number.getText().toString().trim());
							map.put("password", MD5.md5Encryption(password
									.getText().toString().trim()));
							params.put("loginCode", account_number.getText()
									.toString().trim());
							params.put("password", MD5.md5Encryption(password
									.getText().toString().trim()));
							// The verification code is sent only after a rejected attempt has made
							// the row visible.
							if (identifying_layout.getVisibility() == View.VISIBLE) {
								params.put("verifyCode", identifying.getText()
										.toString().trim());
								map.put("verifyCode", identifying.getText()
										.toString().trim());
							}
							params.put("deviceId", szImei);
							map.put("deviceId", szImei);

							httpRequest(map, loginUrl);
							// Cleared right after the task starts, so later taps go to the else
							// branch until update() runs.
							repeatLogin = false;
							AbDialogUtil.showProgressDialog(EntryActivity.this,
									0, "登录中...");
						}
					} else {

						AbDialogUtil.showProgressDialog(EntryActivity.this, 0,
								"正在为您登录中...");
						return;
					}

				}
				break;
			// Starts RetrievePasswordActivity with request code 1008; onActivityResult finishes
			// this screen with 1008 when that activity returns the same result code.
			case R.id.register:
				intent.setClass(EntryActivity.this,
						RetrievePasswordActivity.class);
				EntryActivity.this.startActivityForResult(intent,
						1008);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.retrieve:
				intent.setClass(EntryActivity.this,
						ForgetPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.main_ico:
				finish();
				break;
			case R.id.mSliderBtn:
				// Switches between the visible and masked text and keeps the cursor at the end of
				// the text.
				if (passwordHidden) {
					passwordToggle.setImageResource(R.drawable.iconfont_yanjing);
					password.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
					password.setSelection(password.getText().toString().length());
					passwordHidden = false;
				} else {
					passwordToggle.setImageResource(R.drawable.iconfont_bukejian);
					password.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
					password.setSelection(password.getText().toString().length());
					passwordHidden = true;
				}
				break;
			case R.id.identifying_img:
				// Clears the old image before requesting a new code for the current account text.
				identifyingImg.setImageBitmap(null);
				AbRequestParams params = new AbRequestParams();
				params.put("loginCode", account_number.getText().toString());
				submit("https://api.service.example/api/user/verifyCode", params);
				break;
			}
		}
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
		// Checks only ACTION_DOWN, and the event always goes on to super, so hiding the keyboard
		// never consumes a touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				HideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * bounds in the window. For example, a field at left 40 and width 200 spans 40 to 240, so a
	 * touch at x 250 hides the keyboard and x 100 keeps it. The comparisons are strict, so a touch
	 * exactly on an edge counts as outside.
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
