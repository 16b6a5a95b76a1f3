/*
 * Hosts the app's main screen. A bottom bar of four tabs switches among task, history,
 * contact-list and user fragments that share one container, and a middle button opens
 * JobHuntDetailedActivity. onCreate sets up only while the application's prevention flag is unset,
 * then sets it, so any later instance finishes at once. The instance that did set up is kept in
 * the static context, and finish and onDestroy check it to decide who stops MainService. Static
 * fields (unreadLabel, friendsDB, context, hxChat) let setNum and getApplyMan run without an
 * instance, but only after that setup has run.
 */
package ren.ebang.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.easemob.chat.EMChatManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.db.FriendsDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.FriendsDBVo;
import ren.ebang.service.GetApplication;
import ren.ebang.service.MainService;
import ren.ebang.ui.chat.HXChat;
import ren.ebang.ui.task.JobHuntDetailedActivity;
import ren.ebang.ui.usermanage.im.activity.BaseActivity;
import ren.ebang.ui.usermanage.im.activity.DemoHXSDKHelper;
import ren.ebang.ui.usermanage.im.applib.controller.HXSDKHelper;
import ren.ebang.util.BimpUtil;
import ren.ebang.util.MyUtil;

@SuppressLint({ "DefaultLocale", "ShowToast" })
public class MainActivity extends BaseActivity implements View.OnClickListener {

	// Middle launch button; its clicks go to onClick, which starts the task-publishing screen.
	private ImageView launchAssignment;

	// Tab views in the same 0..3 order as tabFragments, so one index selects both the view and its
	// fragment.
	private View[] mTabs;
	private TaskFragment mTaskFragment;
	private TrackFragment mTrackFragment;
	private UserFragment mUserFragment;
	public static HXChat hxChat;
	// Target tab picked by the latest click. currentTabIndex is the tab now shown and starts at 0,
	// matching the task fragment shown in onCreate.
	private int index;
	private int currentTabIndex;
	// 账号在别处登录
	public static boolean isConflict = false;

	private Fragment[] tabFragments;

	// True for 2 seconds after a first back press; a second press inside that window exits.
	private static Boolean isQuit = false;

	private static TextView unreadLabel;
	private ContactlistFragment mContactlistFragment;
	private static FriendsDB friendsDB;

	private static Context context;

	private static boolean one = true;
	
	// The "config" preferences. isLoad defaults to true and is set to false only after a
	// device-token upload gets a non-empty reply.
	private SharedPreferences sp;
	
	private String returnStr;

	private String device_token;

	private String url = "https://api.service.example/api/user/deviceToken";

	private Map<String, Object> param;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!EBangApplication.getInstance().isPrevention()) {

			// The application's exit() runs before the flag is set. Any MainActivity created while
			// the flag stays true takes the else branch and finishes.
			EBangApplication.getInstance().exit();
			EBangApplication.getInstance().setPrevention(true);

			PushAgent.getInstance(this).onAppStart();
			// 开启推送
			PushAgent mPushAgent = PushAgent.getInstance(this);
			mPushAgent.enable();
			sp = getSharedPreferences("config",Context.MODE_PRIVATE);
			// 设备号只需上传一次
			if(sp.getBoolean("isLoad", true)){
				device_token = UmengRegistrar.getRegistrationId(this);
				if(!TextUtils.isEmpty(device_token)){
					param = new HashMap<String, Object>();
					param.put("deviceToken", device_token);
					httpRequest(param, url);
				}
			}
			EBangApplication.getInstance().addActivity(this);
		
			AbDialogUtil.removeDialog(this);
			
			// After a restore with account_removed or isConflict set, no layout, fragments or
			// hxChat are created, but onResume and onPause still use mTaskFragment and hxChat.
			if (savedInstanceState != null			
					&& savedInstanceState.getBoolean("account_removed", false)) {

			} else if (savedInstanceState != null
					&& savedInstanceState.getBoolean("isConflict", false)) {

			} else {

				EBangApplication.getInstance().addActivity(this);
				// Marks this instance as the owner that finish and onDestroy compare against.
				context = this;

				setContentView(R.layout.activity_main);

				MobclickAgent.updateOnlineConfig(this);
				// Must run before HXChat is built, because unreadLabel is looked up here and
				// passed into its constructor.
				initView();// 底部导航页

				mTaskFragment = new TaskFragment();
				mTrackFragment = new TrackFragment();
				mContactlistFragment = new ContactlistFragment();
				mUserFragment = new UserFragment();

				launchAssignment = (ImageView) findViewById(R.id.middle);
				friendsDB = new FriendsDB(context);
				hxChat = new HXChat(this, mContactlistFragment, unreadLabel,
						friendsDB);
				EBangApplication.getInstance().setHxChat(hxChat);

				// The array order must match the mTabs indices: 0 task, 1 track, 2 contacts, 3
				// user.
				tabFragments = new Fragment[] { mTaskFragment,
						mTrackFragment, mContactlistFragment,
						mUserFragment, };
				// Only the contact list and task fragments are added up front. Track and user
				// fragments are added on their first switch through the isAdded check.
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.fragment_container, mContactlistFragment)

						.add(R.id.fragment_container, mTaskFragment)
						.hide(mContactlistFragment).show(mTaskFragment).commit();

				launchAssignment.setOnClickListener(this);

				hxChat.init();

				FeedbackAgent agent = new FeedbackAgent(this);
				agent.sync();

				if (DemoHXSDKHelper.getInstance().isLogined()) {
					((DemoHXSDKHelper) HXSDKHelper.getInstance())
							.getUserProfileManager().asyncGetCurrentUserInfo();
					((DemoHXSDKHelper) HXSDKHelper.getInstance())
							.getUserProfileManager().asyncGetCurrentUserInfo();
				}
			}
		}else {
			
			finish();
		}
	}

	/**
	 * 底部点击监听事件
	 * 
	 * @param view
	 */
	public void onTabClicked(View view) {
		// An id not listed leaves index at its previous value.
		switch (view.getId()) {
		case R.id.help:
			index = 0;
			break;
		case R.id.history:
			index = 1;
			break;
		case R.id.friend:
			index = 2;
			break;
		case R.id.my:
			index = 3;
			break;
		}
		// When signIn is "0", tabs 1 to 3 show the dialog and return with the selection unchanged;
		// tab 0 is still allowed. Example: a signed-out user tapping "my" (index 3) stays on the
		// current tab.
		if (EBangApplication.getInstance().cacheLand.getSignIn().equals("0")
				&& (index == 1 || index == 2 || index == 3)) {
			//此函数在 MyUtil 类中
			MyUtil.dlgShow(this);
			return;
		}
		// Fragments are hidden, not removed, so each keeps its state between switches.
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(tabFragments[currentTabIndex]);
			if (!tabFragments[index].isAdded()) {
				trx.add(R.id.fragment_container, tabFragments[index]);
			}
			trx.show(tabFragments[index]).commit();
		}
		// The selection update runs even when the same tab is tapped again.
		mTabs[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		mTabs[index].setSelected(true);
		currentTabIndex = index;
	}

	/**
	 * 挤下线
	 */
	public void squeezedOut() {
		mUserFragment.squeezedOut();
	}

	/**
	 * 初始化组件
	 */
	private void initView() {
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		mTabs = new View[4];
		mTabs[0] = findViewById(R.id.help);
		mTabs[1] = findViewById(R.id.history);
		mTabs[2] = findViewById(R.id.friend);
		mTabs[3] = findViewById(R.id.my);
		// 把第一个tab设为选中状态
		mTabs[0].setSelected(true);
		registerForContextMenu(mTabs[1]);
	}

	// Requires initView to have run. It only shows the label; nothing here hides it again.
	public static void setNum(int num) {

		unreadLabel.setVisibility(View.VISIBLE);
		unreadLabel.setText(String.valueOf(num));

	}

	@Override
	public void onClick(View v) {

		// Clears the shared BimpUtil state so the new screen starts empty. Each bitmap is recycled
		// before the list is cleared, and max is reset to 0. The request code is 1025.
		Intent intent = new Intent(this, JobHuntDetailedActivity.class);
		if (BimpUtil.drr.size() > 0) {
			BimpUtil.drr.clear();
		}
		if (BimpUtil.bmp.size() > 0) {
			for (int i = 0; i < BimpUtil.bmp.size(); i++) {
				BimpUtil.bmp.get(i).recycle();
			}
			BimpUtil.bmp.clear();
		}
		if (BimpUtil.max > 0) {
			BimpUtil.max = 0;
		}
		startActivityForResult(intent, 1025);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

	}

	public boolean isConflictDialogShown() {
		return hxChat.isConflictDialogShow;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// First press shows a toast and schedules isQuit back to false after 2000 ms on the timer
		// thread. A second press inside that window finishes and exits the process. It returns
		// false for every key, so no key is reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!MainActivity.isQuit) {
				isQuit = true;
				Toast.makeText(getBaseContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						isQuit = false;
					}
				};

				timer.schedule(task, 2000);
			} else {
				finish();
				System.exit(0);
				friendsDB.close();
				
			}
		}
		return false;
	}

	// Per-instance timer whose only use here is the 2-second back-press reset.
	Timer timer = new Timer();


	// Finishing the instance that set itself up (context) also stops MainService; a second instance
	// that finishes in onCreate leaves the running one's service alone.
	public void finish() {
		super.finish();
		Intent intent = new Intent(this, MainService.class);
		// 停止Service
		if (context == this) {
			stopService(intent);
		}

	}

	/**
	 * 返回主页
	 */
	public void returnHome() {
		// Same switch sequence as onTabClicked for tab 0, but with no sign-in check.
		mTabs[0].setSelected(true);
		index = 0;
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager()
					.beginTransaction();
			trx.hide(tabFragments[currentTabIndex]);
			if (!tabFragments[index].isAdded()) {
				trx.add(R.id.fragment_container, tabFragments[index]);
			}
			trx.show(tabFragments[index]).commit();
		}
		mTabs[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		mTabs[index].setSelected(true);
		currentTabIndex = index;
	}

	/*
	 * @see android.support.v4.app.FragmentActivity#onActivityResult(int,
	 * int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// One-shot flag: it is cleared before switching to the contacts tab (2), so it acts once
		// per set.
		if (EBangApplication.getInstance().isChatCon()) {
			EBangApplication.getInstance().setChatCon(false);
			mTabs[2].setSelected(true);
			index = 2;
			if (currentTabIndex != index) {
				FragmentTransaction trx = getSupportFragmentManager()
						.beginTransaction();
				trx.hide(tabFragments[currentTabIndex]);
				if (!tabFragments[index].isAdded()) {
					trx.add(R.id.fragment_container, tabFragments[index]);
				}
				trx.show(tabFragments[index]).commit();
			}
			mTabs[currentTabIndex].setSelected(false);
			// 把当前tab设为选中状态
			mTabs[index].setSelected(true);
			currentTabIndex = index;
		}
		// Result 1007 opens WelcomeActivity and closes this screen; 1020 asks the contact list to
		// refresh through showRecommendFriend().
		if (resultCode == 1007) {
			Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);

			finish();
		} else if (resultCode == 1019) {
		} else if (resultCode == 1020) {
			mContactlistFragment.showRecommendFriend();

		}
		// Result 1025 moves to the history tab (1). It is checked after the chat switch, so it
		// wins when both apply.
		if (resultCode == 1025) {
			mTabs[1].setSelected(true); // 发布完任务，返回履历
			index = 1;
			if (currentTabIndex != index) {
				FragmentTransaction trx = getSupportFragmentManager()
						.beginTransaction();
				trx.hide(tabFragments[currentTabIndex]);
				if (!tabFragments[index].isAdded()) {
					trx.add(R.id.fragment_container, tabFragments[index]);
				}
				trx.show(tabFragments[index]).commit();
			}
			mTabs[currentTabIndex].setSelected(false);
			// 把当前tab设为选中状态
			mTabs[index].setSelected(true);
			currentTabIndex = index;
		}
	}

	@Override
	protected void onDestroy() {
		// Only the instance that set itself up owns the service and hxChat's listener.
		if (context == this) {
			// 停止service
			stopService(new Intent(this, MainService.class));
			// 移除监听
			EMChatManager.getInstance().removeConnectionListener(hxChat.connectionListener);
		}
		super.onDestroy();
	}

	// Marks the app as in the background and forwards the pause to the task fragment.
	protected void onPause() {
		super.onPause();
		mTaskFragment.onPauses();
		EBangApplication.getInstance().setBackstageFunction(true);
		System.gc();

	}

	// Forwards the resume to the task fragment and the chat helper.
	protected void onResume() {
		super.onResume();
		// 界面显示
		mTaskFragment.onResumes();
		hxChat.onResume();
	}

	protected void onStop() {
		hxChat.onStop();
		super.onStop();
	}

	/**
	 * @return the currentTabIndex
	 */
	public int getCurrentTabIndex() {
		return currentTabIndex;
	}

	// Looks the username up in friendsDB. Only when no apply record exists does it start
	// GetApplication with the "username" extra. A null or empty name does nothing. It relies on
	// the static friendsDB and context set in onCreate.
	public static void getApplyMan(String username) {
		if (!TextUtils.isEmpty(username)) {

			FriendsDBVo applyRecord = friendsDB.apply(username);
			if (applyRecord == null) {
				Intent intent = new Intent(context, GetApplication.class);
				intent.putExtra("username",
						username);
				context.startService(intent);
			}
		}
	}

	/**
	 * @return the one
	 */
	public static boolean isOne() {
		return one;
	}

	/**
	 * @param one
	 *            the one to set
	 */
	public static void setOne(boolean one) {
		MainActivity.one = one;
	}

	/**
	 * 关闭软键盘
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A null token, meaning nothing is focused, is skipped.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 点击屏幕获取事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only on ACTION_DOWN: when the focused view is an EditText and the touch lands outside
		// it, the keyboard is hidden before normal dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		boolean ret = false;
		// An IllegalStateException from normal dispatch is caught, and the event is then reported
		// as not handled.
		try {
			ret = super.dispatchTouchEvent(ev);
		} catch (IllegalStateException e) {
		}
		return ret;
	}

	/**
	 * 判断点击的坐标和EditView的位置
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isHideInput(View v, MotionEvent event) {
		// Bounds are strict. Example: an EditText at left 100, top 200, size 300×50 gives right
		// 400 and bottom 250. A touch at (150,220) returns false and keeps the keyboard; a touch
		// at (100,220) counts as outside and returns true.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = new int[2];
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击位置在输入框请求下 返回false
				return false;
			} else {
				return true;
			}
		}
		// 如果焦点不是EditText则忽略
		return false;
	}

	// get() stores the HttpUtil.webRequest reply in returnStr, and update() reads it. A non-empty
	// reply sets isLoad to false so the token is not sent again. An empty reply leaves isLoad true
	// for the next launch.
	private void httpRequest(final Map<String, Object> parameterList,final String url) {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		// 设置监听器
		item.setListener(new AbTaskListener() {
			@Override
			public void update() {
				if (!TextUtils.isEmpty(returnStr)) {
					sp.edit().putBoolean("isLoad", false).commit();
					System.out.println("上传成功");
				}
			}

			@Override
			public void get() {
				returnStr = HttpUtil
						.webRequest(parameterList, url, MainActivity.this);

			}
		});
		// 加入并执行
		mAbTask.execute(item);

	}
}
