/*
 * Shows another user's profile, loads it from the server, and lets the viewer add, message, call,
 * delete, report or blacklist that user. onCreate reads the extras, finds the views and calls
 * httpRequest with the profile URL. That request's update callback fills the views, stores
 * relationship and calls init, which decides which buttons show. Every server call goes through
 * httpRequest, which keeps the reply in the static returnStr and handles it according to which URL
 * was requested. The news button and the popup menu branch on relationship, type and launchType,
 * friend requests go through addFriends over the chat SDK, and onActivityResult reloads the
 * profile whenever a child screen returns.
 */
package ren.ebang.ui.usermanage.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.http.AbRequestParams;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMContactManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.db.BlacklistDB;
import ren.ebang.db.FriendsDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.BlackListData;
import ren.ebang.model.FriendsDBVo;
import ren.ebang.model.user.UserInfoResponseVo;
import ren.ebang.ui.common.image.ImageShower;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.ui.common.timepicker.util.TextUtil;
import ren.ebang.ui.usermanage.EntryActivity;
import ren.ebang.ui.usermanage.GetCommentActivity;
import ren.ebang.ui.usermanage.im.activity.AlertDialog;
import ren.ebang.ui.usermanage.im.activity.ChatActivity;
import ren.ebang.ui.usermanage.im.activity.DemoHXSDKHelper;
import ren.ebang.ui.usermanage.im.activity.ReportActivtiy;
import ren.ebang.ui.usermanage.im.activity.WeTrackActivity;
import ren.ebang.ui.usermanage.im.adapter.GroupAdapter;
import ren.ebang.ui.usermanage.im.applib.controller.HXSDKHelper;
import ren.ebang.util.MyUtil;

/**
 * Acts as the click listener for the header, news, phone, back and more views; profile values
 * saved by the last reply are read later by the click handlers, the tag adapter and the blacklist
 * branch.
 */
public class OtherActivity extends AbActivity implements OnClickListener {
	private GridView gridView;
	// 界面标题
	private TextView tv_title;
	// 用户头像
	private RoundImageView member_head;
	// 更多按钮
	private ImageView moreBtn;
	// 性别
	private ImageView sex_tab;
	// 返回按钮
	private ImageView main_ico;
	/**
	 * Read from the "userId" extra in onCreate only; onNewIntent does not refresh it, so requests,
	 * DB lookups and launched screens keep using the first value.
	 */
	private String userId = null;

	// 手机号
	private TextView phone_call;
	// 姓名
	private TextView name_text;
	// 访问信息的URL
	private String userUrl = "https://api.service.example/api/user/get";
	/**
	 * Together with userUrl these decide the reply branch in update: the profile URL and the
	 * blacklist URL have their own branches, and any other URL falls into the friend-deletion
	 * branch.
	 */
	private String userDelUrl = "https://api.service.example/api/user/deleteFriend";
	private String blacklistUrl = "https://api.service.example/api/user/blacklist";

	/**
	 * userSex and sex receive the same server value; userSex goes into the blacklist record and
	 * sex into the result returned to a nearby caller.
	 */
	private String userSex;
	private String sex;
	private UserInfoResponseVo userInfo;
	// 年龄
	private int age;
	private String number;
	// ID账号
	private TextView id_num;
	// 认证图片
	private ImageView icon_auth;
	// 评论
	private RatingBar room_ratingbar;
	// 年龄
	private TextView age_text;
	// 距离
	private TextView distance_num;
	/**
	 * Starts at CHAT_OTHER, which init treats as its default case; the profile reply overwrites it
	 * with relationship, so the TYPE_ constants are compared against relationship codes, and
	 * showWindow reads it to choose the menu entries.
	 */
	private int type = 4;
	public static final int TYPE_FRIENDS = 0;
	public static final int TYPE_NEARBY = 1;
	public static final int TYPE_TASK = 2;
	public static final int TYPE_SEARCH = 3;
	public static final int CHAT_OTHER = 4;
	/**
	 * Static, so one value is shared by every instance and every pending request; get writes it on
	 * the worker thread and update reads it afterwards on the UI thread.
	 */
	static String returnStr;
	// 添加好友
	private TextView news_btn;
	/**
	 * Set false when a delete or blacklist request starts and back to true in update, so repeated
	 * taps before a reply send only one request.
	 */
	private boolean doubleClick = true;
	private List<String> kinds = new ArrayList<String>();
	private List<String> codes = new ArrayList<String>();
	/**
	 * Confirmation text for the add-friend dialog; set only for relationship 0 or 1, otherwise it
	 * stays null.
	 */
	private String addPrompt = null;
	// 返回标签
	private List<Long> tags = new ArrayList<Long>();
	private MyAdapter adapter;
	private View view;
	private PopupWindow popupWindow;
	private ListView lv_group;
	private List<String> groups;
	private TextView sheet;
	private String star;
	private String headImgurl;
	private FriendsDB friendsDB;
	private BlacklistDB blackDB;
	private Intent intent;
	private FriendsDBVo friendsDBVo;
	/**
	 * Relationship code from the profile reply. 2 stores the user in the friends table and shows
	 * the phone button, 1 makes the news button report a blacklist failure, 0 opens the add dialog
	 * and 3 opens EntryActivity. It is 0 until a reply arrives.
	 */
	private int relationship;
	/**
	 * Parsed from the "type" extra and left at 0 (TYPE_FRIENDS) when that extra is empty; only
	 * TYPE_NEARBY changes what the news button does.
	 */
	private int launchType;
	/**
	 * myUserId comes from the "config" preferences; while it is empty, onClick ignores every tap.
	 */
	private String myUserId, nearbyExtra;
	private SharedPreferences sp;
	// 评价
	private LinearLayout ll_star;
	/**
	 * Body of the first profile load: userIds, plus x (longitude) and y (latitude) when the
	 * application has a location.
	 */
	private Map<String, Object> params;
	private ProgressDialog progressDialog;
	/**
	 * Cleared after a friend request is sent, so the relationship 0 branch then shows a waiting
	 * toast instead of a second dialog.
	 */
	private boolean addAgain = true;

	/**
	 * The preferences and the kind/code lists are loaded, and the views found, before the request
	 * is sent, because the reply writes to those views and the tag adapter reads kinds and codes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_others);
		// 程序集中式管理
		EBangApplication.getInstance().addActivity(this);
		EBangApplication.getInstance().addChatActivity(this);
		friendsDB = new FriendsDB(this);
		intent = getIntent();
		userId = intent.getStringExtra("userId");
		String typeExtra = intent.getStringExtra("type");
		nearbyExtra = intent.getStringExtra("nearby");
		if (!TextUtil.isEmpty(typeExtra)) {
			// Reads "type" again rather than using typeExtra. A non-numeric value throws
			// NumberFormatException.
			launchType = Integer.valueOf(intent.getStringExtra("type"));
		}
		blackDB = new BlacklistDB(this);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		myUserId = sp.getString("userId", "");
		// Fills kinds and codes; MyAdapter matches each tag code against codes and shows the kind
		// at the same index.
		MyUtil.getSQLKind(this, kinds);
		MyUtil.getSQLCode(this, codes);
		member_head = (RoundImageView) findViewById(R.id.member_head);
		member_head.setOnClickListener(this);
		moreBtn = (ImageView) findViewById(R.id.function1);
		sex_tab = (ImageView) findViewById(R.id.sex_tab);
		main_ico = (ImageView) findViewById(R.id.main_ico);
		tv_title = (TextView) findViewById(R.id.tv_title);
		icon_auth = (ImageView) findViewById(R.id.icon_auth);
		name_text = (TextView) findViewById(R.id.name_text);
		age_text = (TextView) findViewById(R.id.age_text);
		id_num = (TextView) findViewById(R.id.id_num);
		room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
		distance_num = (TextView) findViewById(R.id.distance_num);
		news_btn = (TextView) findViewById(R.id.news_btn);
		phone_call = (TextView) findViewById(R.id.phone_call);
		sheet = (TextView) findViewById(R.id.sheet);
		moreBtn.setVisibility(View.VISIBLE);
		// Replaced by icon_more further down, so only that icon is ever shown.
		moreBtn.setImageResource(R.drawable.icon_entry);
		gridView = (GridView) findViewById(R.id.grid_tag);
		ll_star = (LinearLayout) findViewById(R.id.ll_star);
		params = new HashMap<String, Object>();
		params.put("userIds", userId);
		if (EBangApplication.getInstance().getLocation() != null) {
			params.put("x", String.valueOf(EBangApplication.getInstance()
					.getLocation().getLongitude()));
			params.put("y", String.valueOf(EBangApplication.getInstance()
					.getLocation().getLatitude()));
		}
		room_ratingbar.setStepSize(0.5f);
		// Max 10 with half steps; update halves the server star count before setting the rating.
		room_ratingbar.setMax(10);
		room_ratingbar.setIsIndicator(true);
		tv_title.setText("用户信息");
		// 点击监听
		phone_call.setOnClickListener(this);
		news_btn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		moreBtn.setImageResource(R.drawable.icon_more);
		main_ico.setOnClickListener(this);

		// Without a userId no request is sent, so the views keep their layout defaults.
		if (!TextUtil.isEmpty(userId)) {
			httpRequest(params, userUrl);
		} else {
			AbToastUtil.showToast(OtherActivity.this, "内部错误");
		}
		// Sets the label before the reply arrives; update and init may set it again once the
		// profile is shown.
		if (!TextUtil.isEmpty(nearbyExtra)) {
			news_btn.setText("发消息");
		}

	}

	
	/**
	 * Later getIntent calls for people, chat and nearby see the new extras, but userId, launchType
	 * and the intent field keep their onCreate values, and nothing is reloaded.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	// 初始化完成根据tap设置按钮点击和显示
	private void init(int type) {
		// type holds the relationship here. 0 and 1 hide the phone and show the news button, 2
		// shows both and relabels the button for messaging, 3 hides both, and any other value
		// leaves them unchanged.
		switch (type) {
		case TYPE_FRIENDS:
			// 不显示电话号码
			phone_call.setVisibility(View.GONE);
			news_btn.setVisibility(View.VISIBLE);
			break;
		case TYPE_NEARBY:
			// 不显示电话号码
			phone_call.setVisibility(View.GONE);
			news_btn.setVisibility(View.VISIBLE);
			break;
		case TYPE_TASK:
			phone_call.setVisibility(View.VISIBLE);
			news_btn.setVisibility(View.VISIBLE);
			news_btn.setText("发消息");
			break;
		case TYPE_SEARCH:
			// 不显示电话号码
			phone_call.setVisibility(View.GONE);
			// 不显示按钮
			news_btn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// A non-empty people extra overrides whatever label the switch or update set.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("people"))) {
			news_btn.setText("发给Ta");
		}
	}

	/**
	 * 联网请求信息
	 * @param parameterList 参数
	 * @param url 请求地址
	 */
	private void httpRequest(final Map<String, Object> parameterList,
			final String url) {
		// Each call gets its own task; get runs off the UI thread, and update runs on the UI
		// thread after it.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// 在工作线程里面的任务内容，就是get/post方法
			@Override
			public void get() {
				try {
					AbDialogUtil.showProgressDialog(OtherActivity.this, 0,"正在查询...");
					// Any exception becomes a null reply, which update reports as a server
					// timeout.
					returnStr = HttpUtil.webRequest(parameterList, url, OtherActivity.this);
				} catch (Exception e) {
					returnStr = null;
				}
			}

			// 在UI线程里面的任务内容，更新UI必须在这个里面执行
			@Override
			public void update() {
				AbDialogUtil.removeDialog(OtherActivity.this);
				// Re-enables delete and blacklist requests whatever the outcome, including a
				// timeout.
				doubleClick = true;
				if (!TextUtils.isEmpty(returnStr)) {
					// The profile is applied only when parsing yields an object, MyUtil.getRequest
					// accepts the reply, and the data list holds exactly one user. With an empty
					// or longer list the view updates are skipped, but the relationship code below
					// still runs with the previous relationship value.
					if (url.equals(userUrl)) {
						userInfo = JSON.parseObject(returnStr,
								UserInfoResponseVo.class);
						if (userInfo != null) {
							if (MyUtil.getRequest(returnStr, OtherActivity.this)) {
								if (userInfo.getData() != null
										&& userInfo.getData().size() == 1) {
									// Kept in a field so the friends-table update below and the
									// apply record in addFriends can reuse it.
									friendsDBVo = new FriendsDBVo();
									friendsDBVo.setUserid(String
											.valueOf(userInfo.getData().get(0)
													.getUserId()));
									friendsDBVo.setPortrait(userInfo.getData()
											.get(0).getHeadImgUrl()
											.getFileThumbUrl());
									friendsDBVo
											.setUsername(userInfo.getData()
													.get(0).getNickname());
									headImgurl = userInfo.getData().get(0)
											.getHeadImgUrl().getFileThumbUrl();
									String imageUrl = EBangApplication
											.getInstance().getResourceAddress();
									// The thumbnail path is relative and is loaded only when the
									// application has a resource address to prefix it with.
									if (!TextUtil.isEmpty(imageUrl)) {
										MyUtil.loadBitmap(imageUrl + headImgurl,
												member_head, OtherActivity.this);
									}
									// Any value other than "M", including null, shows the woman
									// icon.
									if (!"M".equals(userInfo.getData().get(0).getSex())) {
										sex_tab.setImageResource(R.drawable.icon_woman_tab);
									} else {
										sex_tab.setImageResource(R.drawable.icon_man_tab);
									}
									userSex = userInfo.getData().get(0)
											.getSex();
									sex = userInfo.getData().get(0).getSex();
									String name = userInfo.getData().get(0)
											.getNickname();
									name_text.setText(name);
									id_num.setText(userId);
									age = userInfo.getData().get(0).getAge();
									// intValue drops any fraction before halving; for example, a
									// star value of 7 shows as 3.5 on the bar. star keeps the
									// unhalved value for the blacklist record.
									room_ratingbar.setRating(Float.valueOf(userInfo.getData().get(0).getStar().intValue())/2);
									star=String.valueOf(userInfo.getData().get(0).getStar());
									age_text.setText(age + "岁");
									number = userInfo.getData().get(0)
											.getPhoneNo();
									sheet.setText(userInfo.getData().get(0)
											.getEndTaskCount()
											+ "单");
									// Integer division by 1000, so an area of 2500 shows as 2km
									// and anything under 1000 as 0km.
									distance_num.setText(userInfo.getData()
											.get(0).getArea().intValue() / 1000 + "km");
									// Only auth status "2" shows the authentication icon.
									if (userInfo.getData().get(0)
											.getAuthStatus().equals("2")) {
										icon_auth
												.setVisibility(View.VISIBLE);
									} else {
										icon_auth.setVisibility(View.GONE);
									}
									// 标签
									tags = userInfo.getData().get(0).getTags();
									// A new adapter over the replaced tags list makes the grid
									// redraw with this user's tag codes.
									adapter = new MyAdapter();
									gridView.setAdapter(adapter);
									relationship = userInfo.getData().get(0)
											.getRelationship();
								}
								// Relationship 2 refreshes this user's row in the local friends
								// table and shows the phone button; any other value hides the
								// button.
								if (relationship == 2) {
									List<FriendsDBVo> friendsList = new ArrayList<FriendsDBVo>();
									friendsList.add(friendsDBVo);
									friendsDB.updateFriends(friendsList);
									phone_call.setVisibility(View.VISIBLE);
								} else {
									phone_call.setVisibility(View.GONE);
								}
								// && binds tighter than ||. The label becomes 添加好友 whenever the
								// nearby extra is missing; otherwise it changes only when the
								// extra is not "nearby" and the user is not a friend.
								if (getIntent().getStringExtra("nearby") == null
										|| !getIntent().getStringExtra("nearby").equals("nearby")
										&& relationship != 2) {
									news_btn.setText("添加好友");
								}
								// Copying relationship into type drives both init below and the
								// menu that showWindow builds later.
								type = relationship;
								// Relationship 1 warns that adding removes the user from the
								// blacklist; 0 asks for a plain confirmation.
								if (type == 1) {
									addPrompt = "此用户已经在您的黑名单，添加好友将会从黑名单中将其移除，您确定要添加TA为好友吗？";
								} else if (type == 0){
									addPrompt = "你确定要加Ta为好友吗？";
								}
								init(type);
							}
						}
					} else if(url.equals(blacklistUrl)){
						// On success the user is removed from the local friends table and added to
						// the blacklist table, using the values saved by the last profile reply
						// and the current time as yyyyMMddHHmmss. The screen then closes with
						// result code 1023.
						if (MyUtil.getRequest(returnStr, OtherActivity.this)) {
							Toast.makeText(OtherActivity.this, "已经成功加入黑名单",
									Toast.LENGTH_LONG).show();
							// 保存表
							List<FriendsDBVo> friendsList = new ArrayList<FriendsDBVo>();
							FriendsDBVo friendsDBVo = new FriendsDBVo();
							friendsDBVo.setUserid(userId);
							friendsList.add(friendsDBVo);
							friendsDB.deleteFriends(friendsList);
							List<BlackListData> applyList = new ArrayList<BlackListData>();
							BlackListData blackListData = new BlackListData();
							blackListData.setUserId(userId);
							blackListData.setHeadUrl(headImgurl);
							blackListData.setSex(userSex);
							blackListData.setStar(star);
							blackListData.setAge(String.valueOf(age));
							SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
							blackListData.setCreateTime(df.format(new Date()));
							applyList.add(blackListData);
							blackDB.insertBlacklist(applyList);
							setResult(1023);
							finish();
						}
					}
					else {
						// The friend deletion: the local row is removed only if the friends table
						// still has it, and the screen then closes with result code 1023.
						if(MyUtil.getRequest(returnStr,OtherActivity.this)){
							Toast.makeText(OtherActivity.this, "删除好友成功",	Toast.LENGTH_LONG).show();
							FriendsDBVo friend = friendsDB.find(userId);
							if (friend != null) {
								List<FriendsDBVo> listFriendsDBVos = new ArrayList<FriendsDBVo>();
								listFriendsDBVos.add(friend);
								friendsDB.deleteFriends(listFriendsDBVos);
							}
							setResult(1023);
							finish();
						}
					}
				} else {
					// An empty or null reply to any of the three requests lands here.
					Toast.makeText(OtherActivity.this, "访问服务器超时",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		// 执行任务
		mAbTask.execute(item);
	}

	// 点击监听
	@Override
	public void onClick(View v) {
		// The dialog view is inflated on every tap so each dialog gets fresh views; only the
		// news-button cases use it.
		if(!TextUtils.isEmpty(myUserId)){
			View mView = mInflater.inflate(R.layout.dig_add_hint, null);
			final TextView title = (TextView) mView.findViewById(R.id.dlg_tiltie);
			final EditText edit = (EditText) mView.findViewById(R.id.dlg_edit);
			TextView ok = (TextView) mView.findViewById(R.id.dlg_ok);
			TextView cancel = (TextView) mView.findViewById(R.id.dlg_cancel);
			final TextView dlgText = (TextView) mView.findViewById(R.id.dlg_text);
			switch (v.getId()) {
			case R.id.member_head:
				// Opens the full-size image URL rather than the header's thumbnail; nothing
				// happens until a single-user profile has loaded.
				if (userInfo != null) {
					if (userInfo.getData() != null && userInfo.getData().size() == 1) {
						Intent intent = new Intent();
						String headImgUrl = userInfo.getData().get(0)
								.getHeadImgUrl().getFileUrl();
						intent.putExtra("url", headImgUrl);
						intent.setClass(OtherActivity.this, ImageShower.class);
						OtherActivity.this.startActivity(intent);
					}
				}
				break;
			case R.id.ll_star:
				Intent starIntent = new Intent(OtherActivity.this,
						GetCommentActivity.class);
				starIntent.putExtra("userId", userId);
				startActivity(starIntent);
				break;
			case R.id.news_btn:// 进行操作，加好友，揪人，发消息
				// launchType comes from the "type" extra parsed in onCreate, not from the server
				// relationship.
				if (launchType == TYPE_NEARBY) {
					// 从附近的人过来，点击发消息跳转
					Intent returnIntent = new Intent();
					// id_num holds userId only after the profile reply; before that it shows the
					// layout's text. The caller receives these extras with result code 1018.
					returnIntent.putExtra("userId", id_num.getText().toString());
					returnIntent.putExtra("userName", name_text.getText().toString());
					returnIntent.putExtra("sex", sex);
					setResult(1018, returnIntent);
					finish();
				} else {
					// Follows the relationship from the last profile reply; a value outside 0 to 3
					// does nothing.
					switch (relationship) {
					case 0:
						// The ok handler reads the edit text only when tapped, then closes the
						// dialog.
						if (addAgain) {
							title.setText(addPrompt);
							ok.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									addFriends(id_num.getText().toString(), edit.getText().toString());
									AbDialogUtil.removeDialog(OtherActivity.this);
								}
							});
							cancel.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(OtherActivity.this);
								}
							});
							AbDialogUtil.showAlertDialog(mView);
						} else {
							AbToastUtil.showToast(OtherActivity.this, "正在等待对方确认");
						}
						break;
					case 1:
						AbDialogUtil.showAlertDialog(this,
								R.drawable.ic_alert, "失败", "Ta已经被你加入黑名单",
								null);
						break;
					case 2:
						// Coming from a chat screen (any non-empty chat extra), this screen just
						// closes; otherwise the chat opens only if the local friends table still
						// has the user.
						if (!TextUtils.isEmpty(getIntent().getStringExtra(
								"chat"))) {
							finish();
						} else {
							FriendsDBVo friends = friendsDB
									.find(userId);
							if (friends != null) {
								Intent intent = new Intent(
										OtherActivity.this,
										ChatActivity.class);
								intent.putExtra("userId", userId);
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							} else {
								// Relationship 2 without a local friend row offers to send a new
								// request; both buttons then close this screen.
								title.setText("对方已经不是你的好友");
								dlgText.setText("你已经Ta删除或拉黑，点击确定再次申请成为Ta的好友。");
								edit.setVisibility(View.GONE);
								dlgText.setVisibility(View.VISIBLE);
								ok.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										addFriends(id_num.getText().toString(), null);
										AbDialogUtil.removeDialog(OtherActivity.this);
										finish();
									}
								});
								cancel.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(OtherActivity.this);
										finish();
									}
								});
								AbDialogUtil.showAlertDialog(mView);
							}
						}
						break;
					case 3:
						Intent intent = new Intent(this, EntryActivity.class);
						startActivity(intent);
						overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					}
				}
				break;
			case R.id.main_ico:
				// Result code 1022 is set only when the chat extra is exactly "chat"; other values
				// finish without a result.
				if (!TextUtil.isEmpty(getIntent().getStringExtra("chat"))
						&& getIntent().getStringExtra("chat").equals("chat")) {
					setResult(1022, new Intent());
				}
				finish();
				break;
			case R.id.phone_call:
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + number));
				startActivity(intent);
				break;
			// The menu needs a userId, because its actions pass it to other screens and requests.
			case R.id.function1:
				if (!TextUtil.isEmpty(userId)) {
					showWindow(v);
				} else {
					AbToastUtil.showToast(OtherActivity.this, "内部错误");
				}
				break;

			}
		}
	}

	// 加好友的方法
	private void addFriends(final String friendId, final String helloStr) {
		// Compares against the logged-in id in the application cache; an equal id shows an alert
		// screen and sends nothing.
		if (EBangApplication.getInstance().cacheLand.getUserId().equals(friendId)) {
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					getString(R.string.not_add_myself)));
			return;
		}

		// A user already in the chat SDK contact list is not requested again; the alert text
		// differs when that contact is also on the SDK blacklist.
		if (((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList()
				.containsKey(friendId)) {
			// 提示已在好友列表中(在黑名单列表里)，无需添加
			if (EMContactManager.getInstance().getBlackListUsernames()
					.contains(friendId)) {
				startActivity(new Intent(this, AlertDialog.class).putExtra(
						"msg", "暂时无法添加TA为好友"));
				return;
			}
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
					getString(R.string.This_user_is_already_your_friend)));
			return;
		}
		// Touching outside does not cancel it, so it stays until the worker thread's success or
		// failure handler dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.Is_sending_a_request));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// addContact runs on a new thread; every view, toast and database change after it is
		// posted back with runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				try {
					// reason写死，实际应该让用户手动填入
					EMContactManager.getInstance().addContact(friendId, getResources().getString(
							R.string.Add_a_friend));
					runOnUiThread(new Runnable() {
						public void run() {
							AbRequestParams params = new AbRequestParams();
							params.put("friendUserId", friendId);
							Toast.makeText(OtherActivity.this,
									"请求已经发送，等待对方确认", Toast.LENGTH_LONG).show();
							// The apply record below is inserted only when a profile reply has
							// filled friendsDBVo and the table has no apply row for that user yet.
							addAgain = false;
							// 插入申请记录
							if (friendsDBVo != null && friendsDB.apply(friendsDBVo.getUserid()) == null) {
								List<FriendsDBVo> friendsList = new ArrayList<FriendsDBVo>();
								friendsList.add(friendsDBVo);
								friendsDB.insertApply(friendsList);
							}

							progressDialog.dismiss();
							// Same rule as the back button: result code 1022 only when the chat
							// extra equals "chat", and the screen closes after a sent request in
							// either case.
							if (!TextUtil.isEmpty(getIntent()
									.getStringExtra("chat"))
									&& getIntent().getStringExtra("chat")
											.equals("chat")) {
								setResult(1022, new Intent());
							}
							finish();
						}
					});
				} catch (final Exception e) {
					// The failure toast appends the exception message, and the screen stays open
					// so the user can try again.
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.Request_add_buddy_failure) + e.getMessage(), Toast.LENGTH_LONG)
									.show();
						}
					});
				}
			}
		}).start();
	}

	// 标签的适配器
	private class MyAdapter extends BaseAdapter {

		/**
		 * A null or empty tag list gives zero cells.
		 */
		@Override
		public int getCount() {
			return tags == null || tags.size() == 0 ? 0 : tags.size();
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
			// Each cell is inflated fresh; convertView is not reused.
			View view = getLayoutInflater().inflate(R.layout.grid_tag, null);
			TextView tag = (TextView) view.findViewById(R.id.tv_tag);
			Long code = tags.get(position);
			// Scans codes by index and shows the kind at the same index. If several codes match,
			// the last one wins; a code with no match keeps the layout's text; and a non-numeric
			// entry in codes throws NumberFormatException.
			for (int i = 0; i < kinds.size(); i++) {
				if (code == Integer.parseInt(codes.get(i))) {
					tag.setText(kinds.get(i));
				}
			}
			return view;

		}

	}

	/**
	 * The popup and its entries are built once, on the first tap, from type and relationship at
	 * that moment; later taps reuse them even if a reload has changed either value.
	 */
	private void showWindow(View parent) {
		if (popupWindow == null) {
			view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popu_group_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			groups = new ArrayList<String>();
			// With type 2 the entries are delete, report, blacklist and tasks at positions 0 to 3;
			// otherwise they are report and tasks at 0 and 1. onItemClick depends on this order.
			if (type == 2) {
				groups.add("删除");
			}
			groups.add("举报");
			if (type == 2) {
				groups.add("拉黑");
			}
			groups.add("我们的任务");
			GroupAdapter groupAdapter;
			// The icons follow relationship while the entries follow type; update sets both from
			// the same reply value.
			if (relationship == 2) {
				groupAdapter = new GroupAdapter(this, groups, new int[] {
						R.drawable.icon_popu_del, R.drawable.icon_report,
						R.drawable.icon_black_list, R.drawable.icon_my_task });
			} else {
				groupAdapter = new GroupAdapter(this, groups, new int[] {
						R.drawable.icon_report, R.drawable.icon_my_task,
						R.drawable.icon_my_task });
			}
			lv_group.setAdapter(groupAdapter);
			// Measuring with unspecified specs gives the list height and the extra height around
			// it (difference) before the popup is sized.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			lv_group.measure(w, h);
			int listHeight = lv_group.getMeasuredHeight();
			int height = view.getMeasuredHeight();
			int difference = height - listHeight;
			int width = lv_group.getMeasuredWidth();
			// Height is the number of entries times the measured list height, plus the surrounding
			// height, capped at six entries. For example, 4 entries with a list height of 40 and a
			// difference of 10 give 170 pixels. Width is twice the list's measured width.
			popupWindow = new PopupWindow(view, width * 2, (groups.size() < 6) ? (groups
					.size() * listHeight + difference) : (6 * listHeight + difference));
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable, so touches outside the
		// popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Half the screen width minus half the popup width; for example, 1080 and 400 give 340,
		// which is used as the horizontal offset below the anchor.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		Log.i("coder",
				"windowManager.getDefaultDisplay().getWidth()/2:"
						+ windowManager.getDefaultDisplay().getWidth() / 2);
		Log.i("coder", "popupWindow.getWidth()/2:" + popupWindow.getWidth()
				/ 2);
		Log.i("coder", "xPos:" + xPos);
		popupWindow.showAsDropDown(parent, xPos, 0);
		lv_group.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
					long id) {
				// Each action first requires signIn "1" in the application cache and refuses to
				// act on the viewer's own id.
				switch (position) {
				// 删除
				case 0:
					// Delete sends the current intent's userId extra, which after onNewIntent may
					// differ from the userId field.
					if (type == 2) {
						if (EBangApplication.getInstance().cacheLand
								.getSignIn().equals("1")) {
							if (EBangApplication.getInstance().cacheLand
									.getUserId().equals(userId)) {
								Toast.makeText(OtherActivity.this, "不能对自己做这个操作。",
										Toast.LENGTH_LONG).show();
							} else {
								if (doubleClick) {
									// 是朋友删除朋友
									Map<String, Object> params = new HashMap<String, Object>();
									params.put(
											"friendUserId",
											getIntent().getStringExtra("userId"));
									httpRequest(params, userDelUrl);
									doubleClick = false;
								}
							}
						}
						break;
					} else {
						// 举报
						if (EBangApplication.getInstance().cacheLand
								.getSignIn().equals("1")) {
							if (EBangApplication.getInstance().cacheLand
									.getUserId().equals(userId)) {
								Toast.makeText(OtherActivity.this, "不能对自己做这个操作。",
										Toast.LENGTH_LONG).show();
							} else {
								Intent intent = new Intent(OtherActivity.this,
										ReportActivtiy.class);
								intent.putExtra("userId", userId);
								intent.putExtra("tag", "D");
								startActivity(intent);
							}
						}
						break;
					}

				case 1:
					// 举报
					if (type == 2) {
						if (EBangApplication.getInstance().cacheLand
								.getSignIn().equals("1")) {
							if (EBangApplication.getInstance().cacheLand
									.getUserId().equals(userId)) {
								Toast.makeText(OtherActivity.this, "不能对自己做这个操作。",
										Toast.LENGTH_LONG).show();
							} else {
								Intent intent = new Intent(OtherActivity.this,
										ReportActivtiy.class);
								intent.putExtra("userId", userId);
								intent.putExtra("tag", "D");
								startActivity(intent);
							}
						}
						break;
					} else {
						// 我们的任务
						if (EBangApplication.getInstance().cacheLand
								.getSignIn().equals("1")) {
							if (EBangApplication.getInstance().cacheLand
									.getUserId().equals(userId)) {
								Toast.makeText(OtherActivity.this, "不能对自己做这个操作。",
										Toast.LENGTH_LONG).show();
							} else {
								Intent intent = new Intent(OtherActivity.this,
										WeTrackActivity.class);
								intent.putExtra("userId", userId);
								startActivity(intent);
							}
						}
						break;
					}

				// Position 2 exists only in the type 2 menu, so blacklisting is offered only for
				// relationship 2.
				case 2:
					// 拉黑
					if (EBangApplication.getInstance().cacheLand.getSignIn()
							.equals("1")) {
						if (EBangApplication.getInstance().cacheLand
								.getUserId().equals(userId)) {
							Toast.makeText(OtherActivity.this, "不能对自己做这个操作。",
									Toast.LENGTH_LONG).show();
						} else {
							// 确认弹框
							View mView = mInflater.inflate(
									R.layout.dig_add_hint, null);
							TextView title = (TextView) mView
									.findViewById(R.id.dlg_tiltie);
							EditText edit = (EditText) mView
									.findViewById(R.id.dlg_edit);
							TextView ok = (TextView) mView
									.findViewById(R.id.dlg_ok);
							TextView cancel = (TextView) mView
									.findViewById(R.id.dlg_cancel);
							TextView prompt = (TextView) mView
									.findViewById(R.id.dlg_text);
							edit.setVisibility(View.GONE);
							prompt.setVisibility(View.VISIBLE);
							title.setText("加入黑名单");
							prompt.setText("确定把Ta加入黑名单吗？");
							ok.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Sends operation "1"; doubleClick stops a second tap from
									// sending another request before the reply.
									if (doubleClick) {
										Map<String, Object> params = new HashMap<String, Object>();
										params.put("userId", userId);
										params.put("operation", "1");
										httpRequest(params, blacklistUrl);
										doubleClick = false;
										AbDialogUtil
												.removeDialog(OtherActivity.this);
									}
								}
							});
							cancel.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									AbDialogUtil.removeDialog(OtherActivity.this);
								}
							});
							AbDialogUtil.showAlertDialog(mView);
						}
					}
					break;
				case 3:
					// 我们的任务
					if (EBangApplication.getInstance().cacheLand.getSignIn()
							.equals("1")) {
						if (EBangApplication.getInstance().cacheLand
								.getUserId().equals(userId)) {
							Toast.makeText(OtherActivity.this, "不能对自己做这个操作。",
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(OtherActivity.this,
									WeTrackActivity.class);
							intent.putExtra("userId", userId);
							startActivity(intent);
						}
					}
					break;
				}
				// Every item closes the popup after its action, even when the action was refused.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * Any returning child screen, whatever its request or result code, triggers a profile reload
	 * with a fresh location, so changes made there show here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userIds", userId);
		if (EBangApplication.getInstance().getLocation() != null) {
			params.put("x", String.valueOf(EBangApplication.getInstance()
					.getLocation().getLongitude()));
			params.put("y", String.valueOf(EBangApplication.getInstance()
					.getLocation().getLatitude()));
		}
		if (!TextUtil.isEmpty(userId)) {
			httpRequest(params, userUrl);
		} else {
			AbToastUtil.showToast(OtherActivity.this, "内部错误");
		}
	}
}
