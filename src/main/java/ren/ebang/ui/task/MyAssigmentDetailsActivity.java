/*
 * Shows one task's details together with its message board, the avatars of the users who joined
 * it, and the actions allowed in its current status. onCreate reads the task id and gets
 * coordinates, either from the cached location fix or from an IP lookup request. Once it has them,
 * initData binds the views and starts both the task-detail request and the first message-board
 * page. Every request goes through httpRequest, where get() makes the call and update() sends the
 * reply to a branch chosen by URL. The replies fill shared fields (taskDetail, joinUsers, datas,
 * lastMessageBoardId), which the click handlers and the two adapters read later.
 */
package ren.ebang.ui.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbAlertDialogFragment;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewHolder;
import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.IpModelVo;
import ren.ebang.model.task.Msg;
import ren.ebang.model.task.MsgDetail;
import ren.ebang.model.user.TaskDetailsVo;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.ui.common.zrclistview.SimpleFooter;
import ren.ebang.ui.common.zrclistview.SimpleHeader;
import ren.ebang.ui.common.zrclistview.ZrcListView;
import ren.ebang.ui.main.MainActivity;
import ren.ebang.ui.usermanage.im.activity.ReportActivtiy;
import ren.ebang.ui.usermanage.other.OtherActivity;
import ren.ebang.ui.viewall.map.LocationMsgActivity;
import ren.ebang.util.DisplayPastTime;
import ren.ebang.util.MyUtil;

/**
 * 我發佈的任務的詳情+相關功能
 * 
 */
@SuppressLint({ "ViewHolder", "InflateParams" })
public class MyAssigmentDetailsActivity extends AbActivity implements
		View.OnClickListener {
	private Activity mActivity = null;
	private ZrcListView mListView;
	private LinearLayout ll_msg1, background_layout, type_layout,
			type_layout1, ll_msg, ll_head, sendMsg1, callPhone, sendMsg,
			ll_map_location, ll_time;
	private TextView status_text, assignment, gratuity, time, address, tv_send,
			take_num, tv_title, cancel_help, remind_ok, cancel_task, ok_finish,
			tv_send1, more;
	private EditText et_msg, et_msg1;
	private ImageView goback;
	private SharedPreferences sp;
	private RoundImageView head_1, head_2, head_3;
	private MyAdapter adapter;
	// taskParams holds taskId plus x/y coordinates for the detail request. msgParams carries a
	// plain board message. atParams is rebuilt on each tap of a message row, and the reply send
	// button adds its content.
	private Map<String, String> taskParams, msgParams, atParams;
	// taskId comes from the launching intent, and userId is set to the task owner once the detail
	// reply arrives. httpRequest routes replies by comparing URLs with equals, so each request URL
	// here must be distinct.
	private String taskId,
			getTaskDetailUrl = "https://api.service.example/api/task/detail",
			getUserDetailUrl = "https://api.service.example/api/user/get",
			sendMessage = "https://api.service.example/api/task/addMessageBoard",
			getMessageUrl = "https://api.service.example/api/task/getMessageBoards",
			remindFinish = "https://api.service.example/api/task/remindFinish",
			userId;
	private GridView gridView;
	private InputMethodManager manager;
	private IpModelVo ipVo;
	private MsgDetail msgDetail;
	private BDLocation location;
	// joinCount is the member count from the detail reply and decides how many avatar slots are
	// filled. replyPosition is the index into datas of the message being replied to.
	private int joinCount, replyPosition;
	private List<RoundImageView> imgs;
	private HeadImgAdapter imgAdapter;
	// Paging cursor taken from the last message-board reply and sent by onLoadMore. refurbishMsg
	// sends it empty instead, to ask for the first page.
	private Long lastMessageBoardId;
	// Rows shown by MyAdapter. A first-page reply clears this list before adding, and a later-page
	// reply only appends.
	private List<Msg> datas = new ArrayList<Msg>();
	private String finishUrl = "https://api.service.example/api/task/end", phoneNumber;
	private String ipLocation = "https://api.service.example/api/system/getLocationByIp";
	private List<TaskDetailsVo.UserVo> joinUsers;
	private TaskDetailsVo taskDetail;
	// Removes the progress dialog when a message with what == 100 arrives.
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// 移除
				AbDialogUtil.removeDialog(MyAssigmentDetailsActivity.this);
				break;
			}
		}
	};
	private boolean taskTag = false, msgTag = false, Con = true;

	/** 按键时隐藏虚拟键盘 */
	public class myOnKey implements View.OnKeyListener {
		// 按键处理
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == EditorInfo.IME_ACTION_DONE) {
				// 隐藏软键盘
				hideKeyboard();
			}
			// Returns false so the key event still reaches the EditText after the keyboard is
			// hidden.
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_assignment_details);
		// 添加Activity到堆棧
		EBangApplication.getInstance().addActivity(this);
		// The activity is also registered in the application's chat-activity list, not only in the
		// general activity stack.
		EBangApplication.getInstance().addChatActivity(this);
		manager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mActivity = this;
		sp = this.getSharedPreferences("config", MODE_PRIVATE);
		taskId = getIntent().getStringExtra("taskId");
		location = EBangApplication.getLocation();
		taskParams = new HashMap<String, String>();
		taskParams.put("taskId", taskId);
		// With no cached fix, the IP lookup request goes first; its reply supplies x/y and calls
		// initData. With a fix, x is the longitude and y the latitude, and loading starts at once.
		if (location == null) {
			httpRequest(null, ipLocation);
		} else {
			taskParams.put("x", location.getLongitude() + "");
			taskParams.put("y", location.getLatitude() + "");
			initData();
		}
	}

	// Binds every view and listener, then opens a progress dialog and fires the task-detail and
	// first-page message requests. It is reached once the coordinates are known, or when the IP
	// lookup returns no reply at all.
	private void initData() {
		ll_time = (LinearLayout) this.findViewById(R.id.ll_time);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("任务详情");
		ll_msg1 = (LinearLayout) this.findViewById(R.id.ll_msg1);
		et_msg1 = (EditText) this.findViewById(R.id.et_msg1);
		tv_send1 = (TextView) this.findViewById(R.id.tv_send1);
		tv_send1.setOnClickListener(this);
		background_layout = (LinearLayout) this
				.findViewById(R.id.background_layout);
		type_layout = (LinearLayout) this.findViewById(R.id.type_layout);
		type_layout1 = (LinearLayout) this.findViewById(R.id.type_layout1);
		ll_msg = (LinearLayout) this.findViewById(R.id.ll_msg);
		ll_map_location = (LinearLayout) this.findViewById(R.id.map_location);
		ll_map_location.setOnClickListener(this);
		goback = (ImageView) this.findViewById(R.id.main_ico);
		status_text = (TextView) this.findViewById(R.id.status_text);
		assignment = (TextView) this.findViewById(R.id.assignment);
		gratuity = (TextView) this.findViewById(R.id.gratuity);
		time = (TextView) this.findViewById(R.id.time);
		address = (TextView) this.findViewById(R.id.address);
		tv_send = (TextView) this.findViewById(R.id.tv_send);
		take_num = (TextView) this.findViewById(R.id.nums);
		et_msg = (EditText) this.findViewById(R.id.et_msg);
		ll_head = (LinearLayout) this.findViewById(R.id.ll_head);
		head_1 = (RoundImageView) this.findViewById(R.id.member_head_1);
		head_2 = (RoundImageView) this.findViewById(R.id.member_head_2);
		head_3 = (RoundImageView) this.findViewById(R.id.member_head_3);
		mListView = (ZrcListView) this.findViewById(R.id.mlistview);
		et_msg1.setOnKeyListener(new myOnKey());
		mListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			@Override
			public void onItemClick(ZrcListView zrcListView, View v,
					int position, long id) {
				// A tap on a message row switches the input area to reply mode, aimed at that
				// row's author.
				if (position != datas.size() + 1) {
					if (!EBangApplication.getInstance().getCacheLand()
							.getUserId()
							.equals(datas.get(position).getReplyUserId() + "")) {
						replyPosition = position;
						et_msg.setText("");
						ll_msg.setVisibility(View.GONE);
						ll_msg1.setVisibility(View.VISIBLE);
						et_msg1.setFocusable(true);
						et_msg1.setFocusableInTouchMode(true);
						et_msg1.requestFocus();
						InputMethodManager inputManager = (InputMethodManager) et_msg1
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(et_msg1, 0);
						et_msg1.setHint("给"
								+ datas.get(position).getReplyUserNickname()
								+ "留言");
						// atParams is made fresh on each tap so an earlier target's content does
						// not carry over; the reply send button adds "content" later.
						atParams = new HashMap<String, String>();
						atParams.put("taskId", taskId.toString());
						atParams.put("atUserId", datas.get(position)
								.getReplyUserId() + "");
					}
				}
			}
		});
		head_1.setOnClickListener(this);
		head_2.setOnClickListener(this);
		head_3.setOnClickListener(this);
		background_layout.setOnClickListener(this);
		more = (TextView) this.findViewById(R.id.tv_more);
		more.setOnClickListener(this);
		imgs = new ArrayList<RoundImageView>();
		imgs.add(head_1);
		imgs.add(head_2);
		imgs.add(head_3);
		more.setOnClickListener(this);
		gridView = (GridView) this.findViewById(R.id.grid_head);
		// Grid positions match joinUsers indices because HeadImgAdapter draws joinUsers in list
		// order.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				checkHead(position);
			}
		});
		cancel_help = (TextView) this.findViewById(R.id.cancel_help);
		remind_ok = (TextView) this.findViewById(R.id.remind_ok);
		cancel_task = (TextView) this.findViewById(R.id.cancel_task);
		ok_finish = (TextView) this.findViewById(R.id.ok_finish);
		sendMsg = (LinearLayout) this.findViewById(R.id.icon_msg);
		sendMsg1 = (LinearLayout) this.findViewById(R.id.icon_msg1);
		callPhone = (LinearLayout) this.findViewById(R.id.icon_phone);
		sendMsg1.setOnClickListener(this);
		cancel_help.setOnClickListener(this);
		remind_ok.setOnClickListener(this);
		cancel_task.setOnClickListener(this);
		ok_finish.setOnClickListener(this);
		sendMsg.setOnClickListener(this);
		callPhone.setOnClickListener(this);
		goback.setOnClickListener(this);
		tv_send.setOnClickListener(this);
		// Every reply's update() removes this dialog, so it closes as soon as the first of the two
		// requests returns.
		AbDialogUtil.showProgressDialog(this, 0, "正在加载...");
		httpRequest(taskParams, getTaskDetailUrl);
		refurbishMsg();
	}

	// Only replaces the stored intent so later getIntent() calls see the newest extras; the screen
	// is not reloaded here.
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	// Requests the first page of the board. The empty lastMessageBoardId tells update() to clear
	// datas before adding the new rows.
	private void refurbishMsg() {
		Map<String, String> getMsgParams = new HashMap<String, String>();
		getMsgParams.put("taskId", taskId + "");
		getMsgParams.put("lastMessageBoardId", "");
		httpRequest(getMsgParams, getMessageUrl);
	}

	@SuppressLint({ "NewApi", "ResourceAsColor" })
	@Override
	public void onClick(View v) {
		// MyUtil.isFastClick filters out repeated taps, so a double tap does not send a message or
		// request twice.
		if (!MyUtil.isFastClick()) {
			switch (v.getId()) {
			// A plain board message is addressed to the task owner (atUserId =
			// taskDetail.getUserId()), so it needs the detail reply to have arrived.
			case R.id.tv_send:
				String msg = et_msg.getText().toString().trim();
				if (TextUtils.isEmpty(msg)) {
					AbToastUtil.showToast(mActivity, "留言不能为空");
				} else if (taskDetail == null) {
					AbToastUtil.showToast(mActivity, "正在获取数据，请稍等...");
				} else {
					et_msg.setText("");
					msgParams = new HashMap<String, String>();
					msgParams.put("taskId", taskId.toString());
					msgParams.put("content", msg);
					msgParams.put("atUserId", taskDetail.getUserId() + "");
					httpRequest(msgParams, sendMessage);
				}
				break;
			// Opens the general task detail screen for the same task, marked with joinStatus "1"
			// and type "my".
			case R.id.background_layout:
				Intent taskIntent = new Intent(this, TaskDetailActivity.class);
				taskIntent.putExtra("taskId", taskId);
				taskIntent.putExtra("joinStatus", "1");
				taskIntent.putExtra("type", "my");
				startActivity(taskIntent);
				break;
			// The map screen receives the task's X and Y from the detail reply under the keys "X"
			// and "Y".
			case R.id.map_location:
				if (taskDetail == null) {
					AbToastUtil.showToast(mActivity, "正在获取数据，请稍等...");
					break;
				}
				Intent mapIntent = new Intent(this, LocationMsgActivity.class);
				Bundle bundle = new Bundle();
				bundle.putDouble("X", taskDetail.getX());
				bundle.putDouble("Y", taskDetail.getY());
				mapIntent.putExtras(bundle);
				startActivity(mapIntent);
				break;
			// The three head icons map to joinUsers indices 0–2, the same order in which update()
			// filled them.
			case R.id.member_head_1:
				checkHead(0);
				break;
			case R.id.member_head_2:
				checkHead(1);
				break;
			case R.id.member_head_3:
				checkHead(2);
				break;
			// Replaces the three-avatar row with a grid of every joined member; the grid adapter
			// is built when it is first shown.
			case R.id.tv_more:
				more.setVisibility(View.GONE);
				ll_head.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
				imgAdapter = new HeadImgAdapter();
				gridView.setAdapter(imgAdapter);
				break;
			// The content is prefixed with the user's own nickname from the "config" preferences
			// and the target's nickname. For example, own name "A", target "B" and text "ok" gives
			// "A回复B:ok".
			case R.id.tv_send1:
				String msg1 = et_msg1.getText().toString().trim();
				if (TextUtils.isEmpty(msg1)) {
					AbToastUtil.showToast(mActivity, "留言不能为空");
				} else {
					et_msg1.setText("");
					atParams.put(
							"content",
							sp.getString("nickname", "") + "回复"
									+ datas.get(replyPosition).getReplyUserNickname()
									+ ":" + msg1);
					httpRequest(atParams, sendMessage);
				}
				break;
			// Both message icons toggle the plain input bar. Opening it hides the reply bar and
			// brings up the keyboard, and closing it hides both bars.
			case R.id.icon_msg:
			case R.id.icon_msg1:
				if (ll_msg.getVisibility() == View.GONE) {
					ll_msg.setVisibility(View.VISIBLE);
					ll_msg1.setVisibility(View.GONE);
					et_msg.setFocusable(true);
					et_msg.setFocusableInTouchMode(true);
					et_msg.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) et_msg
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(et_msg, 0);
				} else {
					ll_msg.setVisibility(View.GONE);
					ll_msg1.setVisibility(View.GONE);
				}
				break;
			// phoneNumber stays null until the detail reply has been parsed, so tapping call
			// before then only shows a toast.
			case R.id.icon_phone:
				if (phoneNumber == null) {
					AbToastUtil.showToast(this, "数据错误请稍候再试");
				} else {
					// The number is shown in an EditText inside the confirm dialog. On confirm,
					// ACTION_CALL dials "tel:" plus phoneNumber directly rather than opening the
					// dialer.
					final EditText number = new EditText(this);
					number.setText(phoneNumber);
					number.setBackground(null);
					number.setTextColor(R.color.black_deep);
					AbDialogUtil.showAlertDialog("打电话给任务发布者", number, new AbAlertDialogFragment.AbDialogOnClickListener() {
						@Override
						public void onPositiveClick() {
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + phoneNumber));
							startActivity(intent);
						}

						@Override
						public void onNegativeClick() {
						}
					});
				}
				break;
			// Opens the report screen with tag "C"; the cancel-task button below opens the same
			// screen with tag "B".
			case R.id.cancel_help:
				Intent cancelHelpIntent = new Intent(this, ReportActivtiy.class);
				cancelHelpIntent.putExtra("taskId", taskId);
				cancelHelpIntent.putExtra("tag", "C");
				startActivity(cancelHelpIntent);
				break;
			// Asks the server to send a reminder; update() shows a toast when the status check
			// passes.
			case R.id.remind_ok:
				Map<String, String> remindParams = new HashMap<String, String>();
				remindParams.put("taskId", taskId.toString());
				httpRequest(remindParams, remindFinish);
				break;
			case R.id.cancel_task:
				Intent cancelTaskIntent = new Intent(this, ReportActivtiy.class);
				cancelTaskIntent.putExtra("taskId", taskId);
				cancelTaskIntent.putExtra("tag", "B");
				startActivity(cancelTaskIntent);
				break;
			// Ends the task; on success update() opens MainActivity and closes this screen.
			case R.id.ok_finish:
				Map<String, String> finishParams = new HashMap<String, String>();
				finishParams.put("taskId", taskId.toString());
				httpRequest(finishParams, finishUrl);
				break;
			case R.id.main_ico:
				finish();
				break;
			}
		}
	}

	// Opens the profile screen of the joined member at this position. joinUsers is null until the
	// detail reply arrives.
	private void checkHead(int position) {
		Intent intent = new Intent(this, OtherActivity.class);
		String userId = joinUsers.get(position).getUserId() + "";
		intent.putExtra("userId", userId);
		startActivity(intent);
	}

	// Pull-to-refresh handler; it reloads the first page, which replaces datas.
	public void onRefresh() {
		refurbishMsg();
	}

	// Load-more handler; it sends the stored cursor so the server returns the page after the last
	// message already shown.
	public void onLoadMore() {
		Map<String, String> getMsgParams = new HashMap<String, String>();
		getMsgParams.put("taskId", taskId + "");
		getMsgParams.put("lastMessageBoardId", lastMessageBoardId + "");
		httpRequest(getMsgParams, getMessageUrl);
	}

	// Each call gets its own AbTask and listener, so replies to concurrent requests live in
	// separate fields. The URL decides both which field receives the reply and which branch of
	// update() handles it.
	private void httpRequest(final Map<String, String> parameterList,
			final String url) {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// 每个请求各自的回复，同时进行的请求互不覆盖
			private String taskDetailReply, returnStr;

			@Override
			public void get() {
				try {
					// The detail reply is kept apart in taskDetailReply, so update() parses it
					// only for the detail URL; every other reply goes to returnStr.
					if (url.equals(getTaskDetailUrl)) {
						taskDetailReply = HttpUtil.webRequest(parameterList, url,
								MyAssigmentDetailsActivity.this);
					} else {
						returnStr = HttpUtil.webRequest(parameterList, url,
								MyAssigmentDetailsActivity.this);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void update() {
				AbDialogUtil.removeDialog(MyAssigmentDetailsActivity.this);
				// Both fields empty means the call produced nothing. For the IP lookup, initData
				// still runs, so the page loads without coordinates.
				if (TextUtils.isEmpty(taskDetailReply) && TextUtils.isEmpty(returnStr)) {
					AbToastUtil.showToast(MyAssigmentDetailsActivity.this, "访问服务器超时");
					// 定位失败时不带坐标加载，本页不显示距离
					if (url.equals(ipLocation)) {
						initData();
					}
				}
				if (!TextUtils.isEmpty(taskDetailReply)
						&& url.equals(getTaskDetailUrl)) {
					// The reply is parsed before MyUtil.getRequest checks its status; views are
					// only filled when that check passes.
					taskDetail = JSON.parseObject(
							taskDetailReply, TaskDetailsVo.class);
					if (MyUtil.getRequest(taskDetailReply,
							MyAssigmentDetailsActivity.this)) {
						time.setText(MyUtil.getTime(taskDetail
								.getRemainingTime().intValue()));
						gratuity.setText("￥" + taskDetail.getFee());
						address.setText(taskDetail.getBuildingName());
						joinCount = taskDetail.getMemberCount();
						// Shows joined over needed members; for example, 2 joined of 5 needed
						// shows "2/5".
						take_num.setText(joinCount + "/"
								+ taskDetail.getNeedMembers());
						List<String> kinds = new ArrayList<String>();
						List<String> codes = new ArrayList<String>();
						MyUtil.getSQLKind(MyAssigmentDetailsActivity.this,
								kinds);
						MyUtil.getSQLCode(MyAssigmentDetailsActivity.this,
								codes);
						// kinds and codes are parallel lists read from local storage, and the name
						// whose code equals the task's kindId is shown. If no code matches, the
						// kind text is left as it was. The loop assumes codes has at least as many
						// entries as kinds.
						for (int i = 0; i < kinds.size(); i++) {
							if (Integer.parseInt(codes.get(i)) == taskDetail
									.getKindId().intValue()) {
								assignment.setText(kinds.get(i));
							}
						}
						joinUsers = taskDetail.getJoinMembers();
						phoneNumber = taskDetail.getPhoneNo() + "";
						userId = taskDetail.getUserId() + "";
						// The task owner sees the action bar type_layout1, and any other user sees
						// type_layout.
						if (EBangApplication.getInstance().getCacheLand()
								.getUserId().equals(userId)) {
							type_layout.setVisibility(View.GONE);
							type_layout1.setVisibility(View.VISIBLE);
						} else {
							type_layout.setVisibility(View.VISIBLE);
							type_layout1.setVisibility(View.GONE);
						}
						// Status 0 shows cancel and the countdown row. Status 1 adds finish and
						// remind but hides the countdown. Statuses 2 and 9 hide both action bars
						// and the countdown. Any other value hides both bars but leaves the status
						// text and countdown row as they were.
						int status = taskDetail.getTaskStatus();
						switch (status) {
						case 0:
							status_text.setText("初始状态");
							cancel_task.setVisibility(View.VISIBLE);
							ok_finish.setVisibility(View.GONE);
							cancel_task.setVisibility(View.VISIBLE);
							remind_ok.setVisibility(View.GONE);
							ll_time.setVisibility(View.VISIBLE);
							break;
						case 1:
							status_text.setText("进行中");
							cancel_task.setVisibility(View.VISIBLE);
							ok_finish.setVisibility(View.VISIBLE);
							cancel_task.setVisibility(View.VISIBLE);
							remind_ok.setVisibility(View.VISIBLE);
							ll_time.setVisibility(View.GONE);
							break;
						case 2:
							status_text.setText("取消");
							type_layout.setVisibility(View.GONE);
							type_layout1.setVisibility(View.GONE);
							ll_time.setVisibility(View.GONE);
							break;
						case 9:
							status_text.setText("结束");
							type_layout.setVisibility(View.GONE);
							type_layout1.setVisibility(View.GONE);
							ll_time.setVisibility(View.GONE);
							break;
						default:
							type_layout.setVisibility(View.GONE);
							type_layout1.setVisibility(View.GONE);
							break;
						}
						// At most three avatar slots are filled. For example, joinCount 5 loads
						// joinUsers 0–2 into head_1–head_3 and shows "more". The loops assume
						// joinUsers holds at least min(joinCount, 3) entries.
						if (joinCount <= 3) {
							for (int i = 0; i < joinCount; i++) {
								imgs.get(i).setVisibility(View.VISIBLE);
								MyUtil.loadBitmap(
										EBangApplication.getInstance()
												.getResourceAddress()
												+ joinUsers
														.get(i)
														.getHeadImgUrl()
														.getFileThumbUrl(),
										imgs.get(i),
										MyAssigmentDetailsActivity.this);
							}
						} else {
							for (int i = 0; i < 3; i++) {
								imgs.get(i).setVisibility(View.VISIBLE);
								MyUtil.loadBitmap(
										EBangApplication.getInstance()
												.getResourceAddress()
												+ joinUsers
														.get(i)
														.getHeadImgUrl()
														.getFileThumbUrl(),
										imgs.get(i),
										MyAssigmentDetailsActivity.this);
							}
							more.setVisibility(View.VISIBLE);
						}
					}
				}
				if (!TextUtils.isEmpty(returnStr)) {
					if (url.equals(getMessageUrl)) {
						System.out.println(returnStr);
						msgDetail = JSON.parseObject(returnStr, MsgDetail.class);
						if (MyUtil.getRequest(returnStr,
								MyAssigmentDetailsActivity.this)) {
							// An empty cursor in the request means this reply is the first page,
							// so the old rows are dropped before the new ones are added.
							if (TextUtils.isEmpty(parameterList
									.get("lastMessageBoardId").toString())) {
								if (datas != null) {
									datas.clear();
								}
							}
							datas.addAll(msgDetail.getPage().getData());
							// Header, footer and both pull listeners are installed only once the
							// list has rows, and they are installed again on every such reply.
							if (datas != null && datas.size() > 0) {
								final SimpleHeader header = new SimpleHeader(
										MyAssigmentDetailsActivity.this);
								header.setTextColor(0xff555555);
								header.setCircleColor(0xff555555);
								mListView.setHeadable(header);

								final SimpleFooter footer = new SimpleFooter(
										MyAssigmentDetailsActivity.this);
								footer.setCircleColor(0xff555555);
								mListView.setFootable(footer);

								mListView
										.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
											@Override
											public void onStart() {
												onRefresh();
											}
										});
								mListView
										.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
											@Override
											public void onStart() {
												onLoadMore();
											}
										});

								// The cursor for the next load-more request comes from this reply.
								lastMessageBoardId = msgDetail
										.getLastMessageBoardId();
								// For example, a total of 25 with 10 rows in this page starts
								// load-more. The comparison uses this page's size, not the
								// accumulated datas size.
								if (msgDetail.getPage().getTotal() > msgDetail
										.getPage().getData().size()) {
									mListView.startLoadMore();
								} else {
									mListView.stopLoadMore();
								}

								adapter = new MyAdapter();
								mListView.setAdapter(adapter);
								mListView.setRefreshSuccess("");
								mListView.setLoadMoreSuccess();
							}
						}
					}
					if (url.equals(finishUrl)) {
						if (MyUtil.getRequest(returnStr,
								MyAssigmentDetailsActivity.this)) {
							Intent intent = new Intent(mActivity,
									MainActivity.class);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}
					// After a message is sent, the first page is reloaded so the new message
					// appears.
					if (url.equals(sendMessage)) {
						if (MyUtil.getRequest(returnStr,
								MyAssigmentDetailsActivity.this)) {
							AbToastUtil.showToast(
									MyAssigmentDetailsActivity.this, "留言成功");
							refurbishMsg();
						}
					}
					if (url.equals(remindFinish)) {
						if (MyUtil.getRequest(returnStr,
								MyAssigmentDetailsActivity.this)) {
							AbToastUtil.showToast(
									MyAssigmentDetailsActivity.this, "提醒通知已发出");
						}
					}
					// A reply that passes the status check fills x/y from the IP location and then
					// starts loading. If the check fails, initData is not called here.
					if (url.equals(ipLocation)) {
						ipVo = JSON.parseObject(returnStr, IpModelVo.class);
						if (MyUtil.getRequest(returnStr,
								MyAssigmentDetailsActivity.this)) {
							taskParams.put("x", ipVo.getX() + "");
							taskParams.put("y", ipVo.getY() + "");
							initData();
						}
					}
				}
			}
		});
		mAbTask.execute(item);
	}

	// Sends the local broadcast "android.intent.action.CART_BROADCAST" with no extras.
	protected void refurbish() {
		Intent intent = new Intent("android.intent.action.CART_BROADCAST");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	// Hides the keyboard only when the window's soft-input mode is not STATE_HIDDEN and some view
	// has focus, since the focused view supplies the window token.
	private void hideKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			// 隐藏软键盘
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// Listens for the global "FINISH" broadcast so another screen can close this one.
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("FINISH");
		this.registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			this.unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
			// Only the "Receiver not registered" error is ignored; any other
			// IllegalArgumentException is thrown again.
			if (e.getMessage().contains("Receiver not registered")) {
			} else {
				throw e;
			}
		}
	}

	// Any "FINISH" broadcast closes this screen, whatever its extras.
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	// Hides the keyboard for the given window token; a null token does nothing.
	@SuppressWarnings("unused")
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// On each touch-down, tests the touch against the focused view; the event is always passed on
	// to super afterwards.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			isHideInput(view, ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	// Returns true only when the focused view is an EditText and the touch lies outside its bounds
	// in the window. The checks are strict, so a touch exactly on an edge counts as outside. For
	// example, a field at (0,100) of size 300×50 contains only 0<x<300 and 100<y<150.
	private boolean isHideInput(View v, MotionEvent ev) {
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

	// Draws message rows from datas. getItem and getItemId return null and 0, so callers read rows
	// from datas by position instead.
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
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
			// A recycled row is reused, and AbViewHolder caches the child view lookups per row.
			if (convertView == null) {
				convertView = View.inflate(abApplication,
						R.layout.item_task_detail, null);
			}
			RoundImageView head = (RoundImageView) AbViewHolder.get(
					convertView, R.id.member_head);
			TextView kindName = (TextView) AbViewHolder.get(convertView,
					R.id.item_name);
			TextView msg_time = (TextView) AbViewHolder.get(convertView,
					R.id.msg_time);
			TextView msg_detail = (TextView) AbViewHolder.get(convertView,
					R.id.msg_detail);
			MyUtil.loadBitmap(
					EBangApplication.getInstance().getResourceAddress()
							+ datas.get(position).getReplyHeadImgUrl()
									.getFileThumbUrl(), head,
					MyAssigmentDetailsActivity.this);
			String nickname = datas.get(position).getReplyUserNickname();
			// Nicknames longer than 8 characters are cut to their first 8 plus "...", so a
			// 10-character name loses its last 2.
			if (nickname.length() > 8) {
				nickname = nickname.substring(0, 8) + "...";
			}
			kindName.setText(nickname);
			String showTime = DisplayPastTime.showTime(datas.get(position)
					.getReplyTime());
			msg_time.setText(showTime);
			msg_detail.setText(datas.get(position).getContent());
			return convertView;
		}
	}

	// Draws every joined member's avatar for the grid from joinUsers in order. It inflates a new
	// view on each call instead of reusing convertView.
	private class HeadImgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return joinUsers == null ? 0 : joinUsers.size();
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
			View view = getLayoutInflater()
					.inflate(R.layout.item_grid_head, null);
			RoundImageView headImg = (RoundImageView) view
					.findViewById(R.id.grid_member_head);
			MyUtil.loadBitmap(
					EBangApplication.getInstance().getResourceAddress()
							+ joinUsers.get(position).getHeadImgUrl()
									.getFileThumbUrl(), headImg,
					MyAssigmentDetailsActivity.this);
			return view;
		}
	}
}
