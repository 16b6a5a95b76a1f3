/*
 * Confirms a created task and offers to share it through the Umeng social library. onCreate builds
 * the preview link from the "taskId" extra and sets the fixed title and hint texts. initShare then
 * registers the QQ, Qzone, Weibo and WeChat platforms and the share content with that link.
 * Leaving by the back key or the home button both return result code 1025 to the caller, and
 * onActivityResult hands SSO login replies back to Umeng.
 */
package ren.ebang.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.util.MyUtil;
import ren.ebang.util.Share;

/**
 * 提交任务成功界面
 * 
 */
public class HintActivity extends Activity implements View.OnClickListener {
	// 返回按钮
	private ImageView goBack;
	// 分享按钮
	private TextView share;
	// 提示信息
	private TextView hintMsg;
	// 返回首页
	private TextView goHome;
	// 分享链接
	private String shareUrl = "https://api.service.example/api/task/preview";
	private String shareMsg;
	private String sTitle, sImg, sDescription, sUrl;
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	private TextView title;

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBangApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_ok_task);

		intent = getIntent();
		sImg = intent.getStringExtra("img");
		sTitle = intent.getStringExtra("title");
		sDescription = intent.getStringExtra("content");
		sUrl = intent.getStringExtra("url");

		// 设置布局
		goBack = (ImageView) findViewById(R.id.main_ico);
		hintMsg = (TextView) findViewById(R.id.hint_msg);
		goHome = (TextView) findViewById(R.id.okBtn);
		share = (TextView) findViewById(R.id.share);
		title = (TextView) findViewById(R.id.tv_title);

		// Must run before initShare, which registers the link with the platforms; a task id of 42
		// yields the preview address followed by "?taskId=42".
		shareUrl += "?taskId=" + getIntent().getStringExtra("taskId");

		title.setText("创建成功");
		goBack.setVisibility(View.INVISIBLE);
		hintMsg.setText(R.string.hint_msg);
		goHome.setText(R.string.job_hunt_return);

		// 点击回到首页
		goHome.setOnClickListener(this);
		share.setOnClickListener(this);
		initShare();
	}

	/***
	 * <p>
	 * Summary: 初始化友盟分享信息
	 * </p>
	 */
	private void initShare() {
		// 分享内容
		shareMsg = "我在e帮发布了一条任务!请求帮忙!快来帮帮我吧!";
		// Overwrites any description received in the "content" extra.
		sDescription = "来自e帮的分享";
		// 添加QQ和QQZONE的URL
		Share.addQQQZonePlatform(HintActivity.this, shareUrl);
		// 添加sina的微博分享
		Share.addWB();
		// 添加我的微信的分享的URL
		Share.addWXPlatform(HintActivity.this);
		Share.setShareContent(HintActivity.this, shareUrl, shareMsg,
				sDescription);
	}

	// 设置返回键点击事件
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Acting only on ACTION_UP handles one press once, and returning true consumes the event
		// so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			setResult(1025, new Intent());
			finish();
			return true;
		} else
			return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Clicks are acted on only while MyUtil.isFastClick() returns false.
		if (!MyUtil.isFastClick()) {
			switch (v.getId()) {
			// 点击回到首页
			case R.id.okBtn:
				setResult(1025, new Intent());
				finish();
				break;
			case R.id.share:
				Share.shareApp(HintActivity.this);
				break;
			default:
				break;

			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// When no handler is returned for the request code, the reply is ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
}
