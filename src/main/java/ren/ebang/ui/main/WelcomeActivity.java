/*
 * Acts as the launch screen. On creation it starts push and checks stored cookies. If cookies
 * exist, it loads chat groups and conversations (when the chat helper reports a login) and opens
 * MainActivity. If not, it clears saved user data and may show a one-time "signed in elsewhere"
 * dialog. It then wires three buttons for browsing, signing in and registering, and a sign-in or
 * register result of 1008 or 1009 leads to MainActivity. The back key needs two presses within two
 * seconds to stop MainService and end the process.
 */
package ren.ebang.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.EMLog;
import com.umeng.message.PushAgent;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

import ren.ebang.R;
import ren.ebang.db.PCookieStore;
import ren.ebang.db.PMyInformation;
import ren.ebang.global.EBangApplication;
import ren.ebang.service.MainService;
import ren.ebang.ui.usermanage.EntryActivity;
import ren.ebang.ui.usermanage.RetrievePasswordActivity;
import ren.ebang.ui.usermanage.im.activity.DemoHXSDKHelper;
import ren.ebang.util.CustomDialog;
import ren.ebang.util.MyUtil;

@SuppressLint("HandlerLeak")
public class WelcomeActivity extends AbActivity {

	protected static final String TAG = "MainActivity";
	/**
	 * Static, so it is shared by every instance. The first back press sets it, and a timer task
	 * clears it 2000 ms later.
	 */
	private static Boolean isQuit = false;
	private TextView casual,register,entry;
	private String deviceId,ebPassword,loginname;
	TelephonyManager telephonyManager;
	List<Map<String,String>> loginInfo;
	String name=null;
	List<String> listStr = new ArrayList<String>();
	Timer timer = new Timer();
	Map<String,Object> map;
	private CustomDialog.Builder builder;
	
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Runs before this activity registers itself with addActivity below.
			EBangApplication.getInstance().exit();
			PushAgent.getInstance(this).onAppStart();
			PushAgent mPushAgent = PushAgent.getInstance(this);
			mPushAgent.enable();
			EBangApplication.getInstance().addActivity(this);
			PCookieStore dbCookieStore = new PCookieStore(
					EBangApplication.getInstance()
							.getApplicationContext());
			// Any stored cookie counts as a live session. finish() does not return from onCreate,
			// so the layout, device id and listeners below are still set up before the activity
			// closes.
			if (dbCookieStore.getCookies().size() > 0) {
				if (DemoHXSDKHelper.getInstance().isLogined()) {
					// 加载所有的群信息到内存中
					EMGroupManager.getInstance().loadAllGroups();
					// 加载所有会话到内存
					EMChatManager.getInstance().loadAllConversations();

				}
				startActivity(new Intent(WelcomeActivity.this,
						MainActivity.class));
				EBangApplication.getInstance().landTab = true;
				finish();
			} else {
				// Reached only when no cookie is stored.
				MyUtil.cancellationData(WelcomeActivity.this);// 失效后清理数据资料
				// The dialog needs both the squeeze flag and the conflict marker "0". The marker
				// is switched to "1" before showing, so later launches skip the dialog until the
				// marker is reset.
				if (EBangApplication.getInstance().isSqueezeDropped()
						&& EBangApplication.getInstance().cacheLand
								.getSigninConflict().equals("0")) {
					EBangApplication.getInstance().cacheLand
							.setSigninConflict("1");
					if (!isFinishing()) {
						try {
							if (builder == null){
								builder = new CustomDialog.Builder(this);
								builder.setMessage("您未登录或已经在别的地方登录");
								builder.setTitle("您未登录");
								// Both buttons behave the same: they dismiss the dialog and clear
								// the squeeze flag. The positive button carries the cancel label
								// and the negative one the confirm label.
								builder.setPositiveButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();				
												EBangApplication.getInstance()
														.setSqueezeDropped(false);
											}
										});
								builder.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {												
												dialog.dismiss();
												EBangApplication.getInstance()
														.setSqueezeDropped(false);
											}
										});
								
								builder.create().show();
							}
						} catch (Exception e) {
							EMLog.e(TAG,	"---------color conflictBuilder error"	+ e.getMessage());
						}					
					}
				}
			}
		
		setContentView(R.layout.activity_welcome);
		casual = (TextView) findViewById(R.id.casual);
		entry = (TextView) findViewById(R.id.entry);
		register = (TextView) findViewById(R.id.register);
		telephonyManager =(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		// The device id is stored on the application as szImei. initConfig copies it into
		// loginInfo, so initConfig must run after this assignment.
		deviceId = telephonyManager.getDeviceId();		
		EBangApplication.getInstance().szImei = deviceId;
		loginInfo = new ArrayList<Map<String,String>>();
		initConfig();
		
		casual.setOnClickListener(new myOnClick());
		entry.setOnClickListener(new myOnClick());
		register.setOnClickListener(new myOnClick());		
	}
	/**
	 * Reads the whole private file in one read, sized by available(), and decodes it as UTF-8. Any
	 * exception is printed and the method returns the initial empty result instead of throwing.
	 */
	public String readFile(String fileName) throws IOException {
		String res = "";
		try {
			FileInputStream fin = openFileInput(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/*
	 * 读取本地保存的登录信息
	 * 用户id  密码  设备id
	 */
	private void initConfig(){
		// Builds loginInfo as three single-entry maps in a fixed order: loginCode, password,
		// deviceId. It also caches the user id and password in loginname and ebPassword.
		PMyInformation myInformation = new PMyInformation(this);
		loginInfo.add(MyUtil.setMap("loginCode",myInformation.getUserId()));
		loginname = myInformation.getUserId();
		ebPassword = myInformation.getEbPwd();
		loginInfo.add(MyUtil.setMap("password",ebPassword));
		loginInfo.add(MyUtil.setMap("deviceId",deviceId));
	
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks the result code, not the request code. Both buttons launch with request code
		// 1008, and a returned 1008 or 1009 replaces this screen with MainActivity.
		if (resultCode == 1008 || resultCode == 1009) {
			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		} 
	}

	/**
	 * 三个按钮的点击监听
	 */
	public class myOnClick implements View.OnClickListener {
		/**
		 * Each button gets its own listener instance, so each reuses its own Intent and only
		 * changes the target class per click.
		 */
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.casual:				
				// Browsing without signing in opens MainActivity but does not finish this screen.
				intent.setClass(WelcomeActivity.this, MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);// 切换动画
				break;
			case R.id.entry:
				intent.setClass(WelcomeActivity.this, EntryActivity.class);
				startActivityForResult(intent, 1008);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);// 切换动画
				break;
			case R.id.register:
				intent.setClass(WelcomeActivity.this,RetrievePasswordActivity.class);
				startActivityForResult(intent, 1008);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);// 切换动画
				break;
			default:
				break;

			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// First press: show the hint and arm a 2000 ms reset. A second press inside that
			// window takes the else branch.
			if (isQuit == false) {
				isQuit = true;
				Toast.makeText(getBaseContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isQuit = false;
					}
				};
				timer.schedule(task, 2000);
			} else {
				Intent intent = new Intent(WelcomeActivity.this,MainService.class);
				stopService(intent);
				finish();
				// After stopping the service and finishing, System.exit ends the whole process.
				System.exit(0);
			}
		}
		
		return false;
	}
}
