/*
 * Settings screen whose rows open the blacklist, the store listing, the about page, an update
 * check and the password screen, plus a logout entry. Every tap first passes MyUtil.isFastClick(),
 * so rapid repeat taps are dropped. Logout with a stored userId asks for confirmation, then posts
 * to the logout endpoint on a background task; on success it clears stored head images and local
 * data through MyUtil. Without a userId it shows a not-logged-in prompt instead. A 1007 result
 * from a child screen is passed up with setResult, and this screen closes too.
 */
package ren.ebang.ui.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.AllResMsgVo;
import ren.ebang.ui.usermanage.im.activity.DemoHXSDKHelper;
import ren.ebang.ui.viewall.AboutWeActivity;
import ren.ebang.util.MyUtil;

public class SettingActivity extends AbActivity implements View.OnClickListener {

	private RelativeLayout grade;
	private RelativeLayout we;
	private RelativeLayout edition;// 版本更新
	private RelativeLayout pwd;
	private RelativeLayout blacklist;
	private TextView withdrawfrom;// 注销
	private ImageView main_ico;
	private TextView tv_title;

	private SharedPreferences sp;

	private AllResMsgVo resMsg;
	private String myUserId;
	/**
	 * Static and shared between the background get() and update() of httpRequest.
	 */
	static String returnStr;

	private String logOffUrl = "https://api.service.example/api/user/logout";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EBangApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_set_up);

		sp = getSharedPreferences("config", MODE_PRIVATE);
		// Empty when nothing is stored; the logout entry uses this to choose between the confirm
		// dialog and the not-logged-in prompt.
		myUserId = sp.getString("userId", "");

		grade = (RelativeLayout) findViewById(R.id.grade);
		we = (RelativeLayout) findViewById(R.id.we);
		edition = (RelativeLayout) findViewById(R.id.edition);
		pwd = (RelativeLayout) findViewById(R.id.pwd);
		blacklist = (RelativeLayout) findViewById(R.id.blacklist);
		main_ico = (ImageView) findViewById(R.id.main_ico);
		tv_title = (TextView) findViewById(R.id.tv_title);
		withdrawfrom = (TextView) findViewById(R.id.withdrawfrom);

		tv_title.setText("设置");

		grade.setOnClickListener(this);
		we.setOnClickListener(this);
		edition.setOnClickListener(this);
		pwd.setOnClickListener(this);
		blacklist.setOnClickListener(this);

		main_ico.setOnClickListener(this);

		withdrawfrom.setOnClickListener(this);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {

		// Drops the tap entirely when MyUtil.isFastClick() reports it came too soon after another.
		if (MyUtil.isFastClick()) {

			return;
		}

		switch (v.getId()) {

		case R.id.blacklist:

			Intent intent = new Intent(this, BlacklistActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;

		case R.id.main_ico:

			finish();

			break;

		case R.id.grade:

			// Builds a market: URI from this app's package name, and FLAG_ACTIVITY_NEW_TASK opens
			// the store in its own task.
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(marketIntent);

			break;

		case R.id.we:

			Intent aboutIntent = new Intent(this, AboutWeActivity.class);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			startActivity(aboutIntent);

			break;

		case R.id.edition:

			// The progress dialog stays up until the update listener reports a status it handles.
			AbDialogUtil.showProgressDialog(this, 0, "正在检测更新...");

			UmengUpdateAgent.setDefault();
			// 不自动弹出更新对话框，由回调处理
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.forceUpdate(this);
			// Results arrive through onUpdateReturned, where each handled status removes the
			// progress dialog before showing its own message or dialog.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						AbDialogUtil.removeDialog(SettingActivity.this);
						UmengUpdateAgent.showUpdateDialog(SettingActivity.this,
								updateInfo);
						break;
					case 1: // has no update
						AbDialogUtil.removeDialog(SettingActivity.this);
						Toast.makeText(SettingActivity.this, "没有更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						AbDialogUtil.removeDialog(SettingActivity.this);
						Toast.makeText(SettingActivity.this, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						AbDialogUtil.removeDialog(SettingActivity.this);
						Toast.makeText(SettingActivity.this, "超时",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});

			break;

		case R.id.pwd:

			// Request code 1007. onActivityResult reacts to result code 1007 and does not check
			// the request code.
			intent = new Intent(this, RevisePasswordActivity.class);
			startActivityForResult(intent, 1007);

			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

			break;

		case R.id.withdrawfrom://退出

			// A non-empty userId counts as logged in and gets the confirm dialog; otherwise a
			// login prompt is shown.
			if (!TextUtils.isEmpty(myUserId)) {

				View mView = mInflater.inflate(
						R.layout.dlg_button_listview, null);

				AbDialogUtil.showDialog(mView,
						R.animator.fragment_open_enter,
						R.animator.fragment_open_exit,
						R.animator.fragment_close_enter,
						R.animator.fragment_close_exit);

				TextView okBtn = (TextView) mView
						.findViewById(R.id.ok_btn);
				TextView cancelBtn = (TextView) mView
						.findViewById(R.id.cancel_btn);
				TextView renew = (TextView) mView.findViewById(R.id.renew);

				// The shared dialog layout has a third button, which this confirmation hides.
				renew.setVisibility(View.GONE);

				okBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						// This progress dialog is removed in update() once the logout reply
						// arrives.
						AbDialogUtil.showProgressDialog(SettingActivity.this, 0,
								"正在注销...");

						// Passes no parameter map, only the logout URL.
						httpRequest(null, logOffUrl);

					}
				});

				cancelBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AbDialogUtil.removeDialog(SettingActivity.this);

					}
				});

			} else {

				LayoutInflater inflater = getLayoutInflater();
				View mView = inflater.inflate(R.layout.dig_add_hint, null);

				TextView title, ok, cancel, prompt;

				EditText edit;

				title = (TextView) mView.findViewById(R.id.dlg_tiltie);

				edit = (EditText) mView.findViewById(R.id.dlg_edit);
				ok = (TextView) mView.findViewById(R.id.dlg_ok);
				cancel = (TextView) mView.findViewById(R.id.dlg_cancel);
				prompt = (TextView) mView.findViewById(R.id.dlg_text);

				edit.setVisibility(View.GONE);

				prompt.setVisibility(View.VISIBLE);

				title.setText("您未登陆");
				prompt.setText("为了让您有一个更好的体验，请登陆或者注册");

				ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// OK in the not-logged-in prompt calls MyUtil.signOut, the same call a
						// successful logout ends with.
						MyUtil.signOut(SettingActivity.this);

						AbDialogUtil.removeDialog(SettingActivity.this);

					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AbDialogUtil.removeDialog(SettingActivity.this);

					}
				});

				AbDialogUtil.showAlertDialog(mView);
			}

			break;

		}

	}

	/**
	 * get() fills the static returnStr off the UI thread, and update() reads it on completion. An
	 * empty reply gives a server-timeout toast.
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
							SettingActivity.this);

				} catch (Exception e) {

				}

			}

			@Override
			public void update() {
				AbDialogUtil.removeDialog(SettingActivity.this);

				if (!TextUtils.isEmpty(returnStr)) {

					resMsg = JSON.parseObject(returnStr, AllResMsgVo.class);
					if (resMsg != null) {

						if (MyUtil.getRequest(returnStr, SettingActivity.this)) {

							// The two head image keys are blanked before the wider local cleanup
							// and sign-out.
							sp.edit().putString("headImg", "").commit();
							sp.edit().putString("bigHeadImg", "").commit();
							MyUtil.cancellationData(SettingActivity.this);
							// 成功之后对本地数据初始化
							MyUtil.signOut(SettingActivity.this);

						}

					}

				} else {

					Toast.makeText(SettingActivity.this, "访问服务器超时",
							Toast.LENGTH_LONG).show();

				}

			}

		});

		mAbTask.execute(item);

	}

	/**
	 * Logs out through the chat helper. Both callbacks switch to the UI thread with runOnUiThread
	 * before touching views. On success it toasts, clears the application's prevention flag and
	 * finishes with result 1007, so a caller watching for that code also closes. On error it only
	 * toasts.
	 */
	void logout() {

		DemoHXSDKHelper.getInstance().logout(true, new EMCallBack() {

			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						AbToastUtil.showToast(SettingActivity.this,
								"注销成功");

						EBangApplication.getInstance().setPrevention(false);

						setResult(1007,
								new Intent());
						finish();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SettingActivity.this,
								"unbind devicetokens failed", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Passes 1007 upward: a child that finishes with 1007 makes this screen finish with 1007
		// too, so a chain of screens closes together. Any other result code is ignored.
		if (resultCode == 1007) {

			setResult(1007,
					new Intent());

			finish();

		}
	}

	/**
	 * Sends a broadcast with action FINISH to any registered receivers, then calls super.finish()
	 * directly.
	 */
	protected void myExit() {
		Intent intent = new Intent();
		intent.setAction("FINISH");
		sendBroadcast(intent);
		super.finish();
	}

}
