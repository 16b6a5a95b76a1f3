/*
 * Shows the signed-in user's "我的" page: a one-row profile header plus a footer of menu rows
 * (comments, labels, real-name authentication, help and feedback, settings). onCreateView picks
 * the first data source by network state and login flag: the locally cached user list from MyDB, a
 * fetch through getData, or a placeholder user built by setData. httpRequest serves both server
 * URLs, and its update callback branches on the URL: user info refreshes the list, local database
 * and SharedPreferences, while authentication status picks which activity to open. MyAdapter
 * always draws users.get(0), and on each draw it copies that user's fields into shared preferences
 * and the application's cacheLand.
 */
package ren.ebang.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.alibaba.fastjson.JSON;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.db.MyDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.user.IAuthenticationVo;
import ren.ebang.model.user.UserInfoResponseVo;
import ren.ebang.model.user.UserVo;
import ren.ebang.ui.common.image.ImageShower;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.ui.setting.SettingActivity;
import ren.ebang.ui.usermanage.GetCommentActivity;
import ren.ebang.ui.usermanage.HelpFeedBackActivity;
import ren.ebang.ui.usermanage.UserMessageActivity;
import ren.ebang.ui.usermanage.realname.AttestationActivity;
import ren.ebang.ui.usermanage.realname.PassOkActivity;
import ren.ebang.ui.usermanage.realname.UnderwayActivity;
import ren.ebang.util.MyUtil;

/**
 * 我的界面
 * 
 * @ClassName UserFragment.java
 */
public class UserFragment extends Fragment implements OnClickListener,
		OnRefreshListener {

	private SwipeRefreshLayout refresh;
	private TextView title;// 标题
	private TextView name_text;// 用户名
	private TextView id_num;// ID号
	private TextView age_text;// 年龄
	private ListView listview;
	private List<UserVo> users;
	private LinearLayout individual_information;
	private LinearLayout authentication;
	private LinearLayout helpfeedback;
	private LinearLayout setup;
	private TextView complete_num;
	private RoundImageView photo;
	private LinearLayout appraise;
	private LinearLayout label;
	private ImageView main_ico;
	private Activity mActivity = null;
	private ImageView sex_tab;// 性别标志
	private RatingBar room_ratingbar;// 星级图片

	private ImageView icon_auth;
	private MyAdapter adapter;
	/**
	 * Holds the body of the latest response, which update() reads back; because it is static, it
	 * is shared by all instances of this fragment.
	 */
	static String returnStr;

	private String userInfoUrl = "https://api.service.example/api/user/get";
	// 获取认证信息
	private String authStatusUrl = "https://api.service.example/api/user/authStatus";
	private IAuthenticationVo authStatusVo;
	private int authStatusCon;

	private UserInfoResponseVo userInfo;
	public UserVo userVo;
	private Integer age;
	private SharedPreferences sp;
	private MyDB myDB;
	/**
	 * Reassigned to the current instance on every onCreateView; nothing in this class reads it.
	 */
	public static Fragment userFragments;
	/**
	 * NEVER, AUDIT, PASS and REJECT match the integer authStatus codes switched on in update();
	 * PASS and REJECT share one branch.
	 */
	private final int NEVER = 0;
	private final int AUDIT = 1;
	private final int PASS = 2;
	private final int REJECT = 3;
	/**
	 * userInfoLoaded and authStatusLoaded are set when the matching response arrives and are never
	 * reset; the second removeDialog call in update() runs only once both have arrived.
	 */
	private boolean userInfoLoaded = false;
	private boolean authStatusLoaded = false;
	/**
	 * Stays false until the first onPause, so onResume does not refetch while the fragment is
	 * first shown.
	 */
	private boolean isFirst = false;
	// 用户登录的ID
	private String myUserId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity = this.getActivity();
		myDB = new MyDB(mActivity);
		userFragments = this;
		sp = mActivity.getSharedPreferences("config", Activity.MODE_PRIVATE);
		// An empty string here means no stored login id; the offline branch below uses it to skip
		// the placeholder.
		myUserId = sp.getString("userId", "");
		View view = inflater.inflate(R.layout.activity_my, container,
				false);
		refresh=(SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		refresh.setColorScheme(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		refresh.setOnRefreshListener(this);
		listview = (ListView) view.findViewById(R.id.listview);
		listview.setDivider(null);
		title = (TextView) view.findViewById(R.id.tv_title);
		title.setText("我的");
		main_ico = (ImageView) view.findViewById(R.id.main_ico);
		main_ico.setVisibility(View.INVISIBLE);

		users = new ArrayList<UserVo>();
		LinearLayout linear = (LinearLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.item_view, null);
		appraise = (LinearLayout) linear.findViewById(R.id.appraise);
		label = (LinearLayout) linear.findViewById(R.id.label);
		authentication = (LinearLayout) linear
				.findViewById(R.id.authentication);
		helpfeedback = (LinearLayout) linear.findViewById(R.id.helpfeedback);
		setup = (LinearLayout) linear.findViewById(R.id.setup);
		// The menu rows live in this footer; the adapter supplies the only data row, the profile
		// header.
		listview.addFooterView(linear);
		label.setOnClickListener(this);
		appraise.setOnClickListener(this);
		authentication.setOnClickListener(this);
		helpfeedback.setOnClickListener(this);
		setup.setOnClickListener(this);
		// Starts from the locally stored profile, so a signed-in user with a cached record is
		// shown without a network call.
		users = myDB.selectMy();
		adapter = new MyAdapter();
		// The login flags "1" and "0" are tested separately, so a value other than these two with
		// network access sets no adapter.
		if (MyUtil.testingNetwork(mActivity)) {
			if (EBangApplication.getInstance().cacheLand.getSignIn().equals(
					"1")) {// 登陆后
				if (!users.isEmpty()) {
					listview.setAdapter(adapter);
				} else {
					getData();

				}
			}
			if (EBangApplication.getInstance().cacheLand.getSignIn()
					.equals("0")) {// 没登陆
				setData();
				users.get(0).setNickname("未登录");
				listview.setAdapter(adapter);

			}
		} else { // 网络异常
			// When offline, only a signed-in user with a stored id gets a row, labelled "网络异常";
			// otherwise the list is left without an adapter.
			if (EBangApplication.getInstance().cacheLand.getSignIn().equals(
					"1")
					&& !TextUtils.isEmpty(myUserId)) {
				setData();
				users.get(0).setNickname("网络异常");
				listview.setAdapter(adapter);

			}
		}

		return view;
	}

	// 设置用户信息--未登陆
	private void setData() {
		UserVo user = new UserVo();
		user.setAge(0);
		user.setNickname("");
		user.setPhoneNo("");
		user.setSex("");
		user.setStar(0);
		user.setUserId(0L);
		user.setHeadUrl("");
		user.setEndTaskCount(0L);
		user.setAuthStatus("");
		// A null or empty list is replaced with a new one; otherwise the existing list is cleared
		// and reused.
		if (users != null && (!users.isEmpty())) {
			users.clear();
		} else {
			users = new ArrayList<UserVo>();
		}
		users.add(user);
	}

	// 获取用户个人信息
	private void getData() {
		Map<String, Object> parameterList = new HashMap<String, Object>();
		parameterList.put("userIds", myUserId);
		if (EBangApplication.getLocation() != null) {
			parameterList.put("x",
					String.valueOf(EBangApplication.getLocation()
							.getLongitude()));
			parameterList.put("y",
					String.valueOf(EBangApplication.getLocation().getLatitude()));
		}
		httpRequest(parameterList, userInfoUrl);
	}

	@Override
	public void onClick(View v) {
		// The whole handler is skipped when MyUtil.isFastClick reports a rapid repeat tap.
		if (!MyUtil.isFastClick()) {
			Intent newIntent = new Intent();
			switch (v.getId()) {
			case R.id.authentication:
				// Opens no screen directly: it fetches the authentication status, and update()
				// then chooses the activity from it.
				httpRequest(null, authStatusUrl);
				break;
			case R.id.appraise:
				newIntent.setClass(mActivity, GetCommentActivity.class);
				newIntent.putExtra("tabTitle", "1");
				startActivity(newIntent);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.label:
				newIntent.setClass(mActivity, LabelSelectActivity.class);
				startActivity(newIntent);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;

			case R.id.helpfeedback:
				Intent feedbackIntent = new Intent();
				feedbackIntent.setClass(getActivity(), HelpFeedBackActivity.class);
				// Passes the id of the feedback agent's default conversation so the help screen
				// can open that conversation.
				FeedbackAgent agent = new FeedbackAgent(getActivity());
				String id = agent.getDefaultConversation().getId();
				feedbackIntent.putExtra("conversation_id", id);
				startActivity(feedbackIntent);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			case R.id.setup:
				newIntent.setClass(mActivity, SettingActivity.class);
				startActivityForResult(newIntent, 1007);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				break;
			}
		}
	}

	// 用户我的刷新页面
	@Override
	public void onResume() {
		super.onResume();
		boolean flag = EBangApplication.getInstance().isFinish();
		if (flag && isFirst) {
			getData();
			EBangApplication.getInstance().setFinish(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isFirst = true;
	}

	/**
	 * Runs one request as an AbTask item: get() stores the response in returnStr, and update()
	 * parses it according to which of the two URLs was requested.
	 */
	private void httpRequest(final Map<String, Object> parameterList,
			final String url) {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {

			@Override
			public void get() {
				try {
					// The response goes into a static field shared by every request this fragment
					// starts; an exception clears it, so update() takes it as no answer.
					returnStr = HttpUtil.webRequest(parameterList, url,
							mActivity);
				} catch (Exception e) {
					returnStr = null;
				}
			}

			@Override
			public void update() {
				AbDialogUtil.removeDialog(mActivity);
				// An empty or null body, which includes the exception case in get(), shows a
				// timeout toast and stops the refresh spinner.
				if (!TextUtils.isEmpty(returnStr)) {
					if (url.equals(userInfoUrl)) {// 获取用户信息
						userInfoLoaded = true;
						refresh.setRefreshing(false);
						userInfo = JSON.parseObject(returnStr,
								UserInfoResponseVo.class);
						// Fields are acted on only after MyUtil.getRequest accepts the response;
						// its result gates both branches.
						if (MyUtil.getRequest(returnStr, getActivity())) {
							// Only a response with exactly one user record replaces the list; zero
							// or several records leave the cached list and the header unchanged.
							if (userInfo.getData().size() == 1) {// 判断只获取到一条用户数据
								if (!users.isEmpty()) {
									users.clear();
								}
								// The list reference is replaced by the response's list, not
								// copied, and the same list is saved to MyDB for the next cold
								// start.
								users = userInfo.getData();
								myDB.updateMy(users);
								// The thumbnail and full image paths are stored separately: the
								// header row loads "headImg", while tapping the avatar opens
								// "bigHeadImg" in ImageShower. A user without a head image has
								// neither.
								if (users.get(0).getHeadImgUrl() != null) {
									sp.edit()
											.putString(
													"headImg",
													users.get(0).getHeadImgUrl()
															.getFileThumbUrl())
											.commit();
									sp.edit()
											.putString(
													"bigHeadImg",
													users.get(0).getHeadImgUrl()
															.getFileUrl())
											.commit();
								}
								sp.edit()
										.putString("nickname",
												users.get(0).getNickname())
										.commit();
								// Setting the adapter again makes the list redraw the header from
								// the new users.
								listview.setAdapter(adapter);
							}
						}
					} else if (url.equals(authStatusUrl)) {// 跳转认证
						authStatusLoaded = true;
						authStatusVo = JSON.parseObject(returnStr,
								IAuthenticationVo.class);
						if (MyUtil.getRequest(returnStr, getActivity())) {
							// authStatus is a numeric string; a code outside 0–3 matches no case,
							// so no screen opens, yet the slide animation below still runs.
							authStatusCon = Integer.valueOf(authStatusVo
									.getAuthStatus());
							// 0未认证、1审核中、2认证通过、3认证失败
							Intent newIntent = new Intent();
							switch (authStatusCon) {
							case NEVER:
								newIntent.setClass(mActivity,
										AttestationActivity.class);
								startActivityForResult(newIntent, 1017);
								break;
							case AUDIT:
								newIntent.setClass(mActivity,
										UnderwayActivity.class);
								startActivityForResult(newIntent, 1017);
								break;
							case PASS:
							// Both outcomes open PassOkActivity; the "Con" extra tells that screen
							// whether authentication passed (2) or failed (3), and the rejection
							// reason travels alongside.
							case REJECT:
								newIntent.setClass(mActivity,
										PassOkActivity.class);
								newIntent.putExtra("Con", authStatusCon);
								newIntent.putExtra("cardId",
										authStatusVo.getCardId());
								newIntent.putExtra("reasonText",
										authStatusVo.getReasonText());
								newIntent.putExtra("name",
										authStatusVo.getName());
								startActivityForResult(newIntent, 1017);
								break;
							}
							mActivity.overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					}
					if (authStatusLoaded && userInfoLoaded) {
						AbDialogUtil.removeDialog(mActivity);
					}
				} else {
					Toast.makeText(mActivity, "访问服务器超时", Toast.LENGTH_LONG).show();
					refresh.setRefreshing(false);// 停止刷新
				}
			}
		});
		mAbTask.execute(item);
	}

	// 登录失效时
	public void squeezedOut() {
		setData();// 设置用户信息--未登陆
		users.get(0).setNickname("未登录"); // 填入用户信息
	}

	@Override
	public void onRefresh() {
		if (MyUtil.testingNetwork(mActivity)
				&& EBangApplication.getInstance().cacheLand.getSignIn().equals(
						"1")) {
			getData();
		} else {
			if (!EBangApplication.getInstance().cacheLand.getSignIn().equals(
					"1")) {
				MyUtil.dlgShow(mActivity);
			}
			refresh.setRefreshing(false);//停止刷新
		}
	}

	/**
	 * getCount follows the size of users, but getView ignores position and always renders
	 * users.get(0), so the list is meant to hold a single row.
	 */
	private class MyAdapter extends BaseAdapter implements OnClickListener {

		@Override
		public int getCount() {
			return users != null ? users.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.item_my_detail,
						null);
			}
			// These view fields belong to the fragment and are reassigned on every getView, so
			// they always point at the most recently drawn row.
			individual_information = (LinearLayout) convertView
					.findViewById(R.id.individual_information);
			icon_auth = (ImageView) convertView.findViewById(R.id.icon_auth);
			photo = (RoundImageView) convertView.findViewById(R.id.member_head);
			name_text = (TextView) convertView.findViewById(R.id.name_text);
			id_num = (TextView) convertView.findViewById(R.id.id_num);
			sex_tab = (ImageView) convertView.findViewById(R.id.sex_tab);
			age_text = (TextView) convertView.findViewById(R.id.age_text);
			complete_num = (TextView) convertView
					.findViewById(R.id.complete_num);
			room_ratingbar = (RatingBar) convertView
					.findViewById(R.id.room_ratingbar);
			// Display-only bar with half-star steps; see the rating computed from star below.
			room_ratingbar.setStepSize(0.5F);
			room_ratingbar.setMax(10);
			room_ratingbar.setIsIndicator(true);

			individual_information.setOnClickListener(this);
			photo.setOnClickListener(this);

			userVo = users.get(0);
			// The thumbnail path saved by update() is prefixed with the application's resource
			// address before loading; no image is loaded when none is stored.
			String headImg = sp.getString("headImg", "");
			if (!TextUtils.isEmpty(headImg)) {
				MyUtil.loadBitmap(EBangApplication.getInstance()
						.getResourceAddress()
						+ headImg, photo, mActivity);
			}
			if (EBangApplication.getInstance().getCacheLand().getUserurl() == null) {
				if (users.get(0).getHeadImgUrl() != null) {
					EBangApplication.getInstance().getCacheLand()
							.setUserurl(
									users.get(0).getHeadImgUrl()
											.getFileThumbUrl());
				}

			}

			// Any value other than "M", including the placeholder's empty sex, shows the woman
			// icon.
			if (!"M".equals(users.get(0).getSex())) {
				sex_tab.setImageResource(R.drawable.icon_woman_tab);
			} else {
				sex_tab.setImageResource(R.drawable.icon_man_tab);
			}
			String name = users.get(0).getNickname();
			// Each draw writes the nickname back under "username" and rewrites "headImg" with the
			// value just read.
			sp.edit().putString("username", name).commit();
			sp.edit().putString("headImg", headImg).commit();
			name_text.setText(name);

			id_num.setText("" + users.get(0).getUserId());
			age = users.get(0).getAge();
			// Halves the integer star value, so star 7 is shown as a rating of 3.5.
			room_ratingbar.setRating(Float.valueOf(users.get(0).getStar()
					.intValue()) / (float) 2);
			// 星级
			EBangApplication
					.getInstance()
					.cacheLand
					.setUsersta(String.valueOf(users.get(0).getStar()));
			// cacheLand's user URL is overwritten here with the preference thumbnail on every
			// draw, even when the block above has just set it.
			EBangApplication.getInstance().cacheLand.setUserurl(headImg);
			EBangApplication.getInstance().cacheLand
					.setUsersex(users.get(0).getSex());
			EBangApplication.getInstance().cacheLand
					.setUserauthentication(users.get(0).getAuthStatus());
			EBangApplication.getInstance().cacheLand.setUserage(age + "");
			age_text.setText(age + "岁");
			// Only status "2", authentication passed, shows the verified badge.
			if (users.get(0).getAuthStatus().equals("2")) {
				icon_auth.setVisibility(View.VISIBLE);
			} else {
				icon_auth.setVisibility(View.GONE);
			}
			complete_num.setText(users.get(0).getEndTaskCount() + "单");
			return convertView;
		}

		@Override
		public void onClick(View v) {
			Intent newIntent = new Intent();
			switch (v.getId()) {
			case R.id.member_head:
				String headImg = sp.getString("bigHeadImg", "");
				if (!TextUtils.isEmpty(headImg)) {
					Intent intent = new Intent(mActivity, ImageShower.class);
					intent.putExtra("url", headImg);
					startActivity(intent);
				}

				break;
			case R.id.individual_information:
				if (MyUtil.testingNetwork(mActivity)) {
					if (EBangApplication.getInstance().cacheLand.getSignIn()
							.equals("1")) {
				newIntent.setClass(mActivity, UserMessageActivity.class);
				newIntent.putExtra("userId", myUserId);
				startActivityForResult(newIntent, 1011);
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
					}
				}

				break;
			}
		}

	}
}
