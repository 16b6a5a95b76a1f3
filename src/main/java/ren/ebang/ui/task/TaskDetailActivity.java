/*
 * Shows one task's details and lets the user leave a message on it, join it, report or share it,
 * and play its voice description. onCreate reads the task id. If the application holds no
 * location, it first asks the IP-location endpoint for coordinates; either way initData then binds
 * the views and requests the detail with the id and coordinates. Every request goes through
 * httpRequest, whose update callback picks a branch by comparing the url with the endpoint fields,
 * then fills views, resets the canSend gate or navigates. Message and join requests share canSend,
 * so at most one of them is pending at a time.
 */
package ren.ebang.ui.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ab.util.AbViewHolder;
import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.AllResMsgVo;
import ren.ebang.model.IpModelVo;
import ren.ebang.model.user.ImgUrl;
import ren.ebang.model.user.TaskDetailsVo;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.ui.common.timepicker.util.TextUtil;
import ren.ebang.ui.common.view.MyGridView;
import ren.ebang.ui.usermanage.EntryActivity;
import ren.ebang.ui.usermanage.im.activity.ReportActivtiy;
import ren.ebang.ui.usermanage.im.adapter.GroupAdapter;
import ren.ebang.ui.usermanage.other.OtherActivity;
import ren.ebang.ui.viewall.map.LocationMsgActivity;
import ren.ebang.util.MyUtil;
import ren.ebang.util.Share;

/**
 * 任务详情
 */

@SuppressLint({"ViewHolder", "InflateParams"})
public class TaskDetailActivity extends AbActivity implements View.OnClickListener {
	// Static, so every instance of this activity shares it: get() writes each response here and
	// update() reads it back, with null standing for a request that threw.
	static String returnStr;
	private String taskId;
	private String taskUrl = "https://api.service.example/api/task/detail";
	private String msgUrl = "https://api.service.example/api/task/addMessageBoard";
	private String joinTaskUrl = "https://api.service.example/api/task/join";
	// UMeng social service used only to route single-sign-on results in onActivityResult.
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private boolean joinStatusCon = true;
	private String imgUrl;
	private Button ok_help;
	private LinearLayout address_btn;
	private TextView taskClass, fee, gap, endTime, joinCount, age, complete_num,
			nickname, taskDesc, location, voice_time;
	private RelativeLayout sound_layout;
	private ImageView goback, more, sex, voice;
	private InputMethodManager manager;
	private MyGridView gridView;
	private MyAdapter adapter;
	private EditText msg;
	private String headImgUrl, otherId, voiceUrl, vUrl, sTitle, sUrl, sImg,
			sDescription;
	private RatingBar star;
	private View view;
	private PopupWindow popupWindow;
	private ListView lv_group;
	private List<String> groups;
	// Task coordinates from the detail response, passed to the map screen; both stay 0.0 until
	// that response arrives.
	private double x, y;
	private BDLocation myLocation;
	private RoundImageView headImg;
	// Parameters of the detail request: taskId, then x and y as strings from either the cached
	// location or the IP lookup.
	private Map<String, Object> taskParams;
	private TextView send;
	private MediaPlayer mediaPlayer;
	private String shareUrl = "https://api.service.example/api/task/preview";
	private IpModelVo ipVo;
	private List<ImgUrl> descImgUrls;
	private String ipLocation = "https://api.service.example/api/system/getLocationByIp";
	// Blocks a second message or join request while one is pending; set false when one is sent,
	// and back to true when its reply, a failed request or a successful detail load is handled.
	private boolean canSend = true;
	private String shareMsg;
	// Null until the detail reply is parsed, which the send branch checks before building a
	// message.
	private TaskDetailsVo taskDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assignment_details);
		EBangApplication.getInstance().addActivity(this);
		EBangApplication.getInstance().addChatActivity(this);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		taskId = getIntent().getStringExtra("taskId");
		taskParams = new HashMap<String, Object>();
		taskParams.put("taskId", taskId);
		myLocation = EBangApplication.getLocation();
		// Without a cached location the IP lookup runs first and its update branch calls initData;
		// with one, longitude becomes x, latitude becomes y, and the detail is requested at once.
		if (myLocation == null) {
			httpRequest(null, ipLocation);
		} else {
			taskParams.put("x",
					String.valueOf(myLocation.getLongitude()));
			taskParams.put("y",
					String.valueOf(myLocation.getLatitude()));
			initData();
		}
		// The dialog is removed at the start of update, so on the IP-lookup path it closes when
		// the lookup answers, before the detail request is sent.
		AbDialogUtil.showProgressDialog(this, 0, "正在加载...");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Click listeners are attached only here, so buttons do nothing before this runs, and this
		// runs only after a location is known.
		gridView = (MyGridView) findViewById(R.id.grid_desc);
		gridView.setFocusable(false);
		sound_layout = (RelativeLayout) findViewById(R.id.sound_layout);
		taskClass = (TextView) findViewById(R.id.task_class);
		fee = (TextView) findViewById(R.id.fee);
		gap = (TextView) findViewById(R.id.distance_text);
		endTime = (TextView) findViewById(R.id.time_text);
		joinCount = (TextView) findViewById(R.id.num_text);
		complete_num = (TextView) findViewById(R.id.complete_num);
		age = (TextView) findViewById(R.id.age_text);
		nickname = (TextView) findViewById(R.id.name_text);
		taskDesc = (TextView) findViewById(R.id.summary_text);
		location = (TextView) findViewById(R.id.address_text);
		address_btn = (LinearLayout) findViewById(R.id.address_btn);
		ok_help = (Button) findViewById(R.id.begin_btn);
		voice_time = (TextView) findViewById(R.id.overall_time);
		send = (TextView) findViewById(R.id.tv_send);
		goback = (ImageView) findViewById(R.id.back_btn);
		more = (ImageView) findViewById(R.id.more_btn);
		sex = (ImageView) findViewById(R.id.sex_ico);
		voice = (ImageView) findViewById(R.id.broadcast_btn);
		star = (RatingBar) findViewById(R.id.room_ratingbar);
		msg = (EditText) findViewById(R.id.et_msg);
		msg.setOnKeyListener(new myOnKey());
		headImg = (RoundImageView) findViewById(R.id.member_head);
		// The request goes out before the listeners below are set, but its reply is handled in
		// update, after all views above are bound.
		httpRequest(taskParams, taskUrl);
		headImg.setOnClickListener(this);
		ok_help.setOnClickListener(this);
		send.setOnClickListener(this);
		more.setOnClickListener(this);
		address_btn.setOnClickListener(this);
		goback.setOnClickListener(this);
		// Appends the task id to the preview address; initData runs once per activity, so the
		// query is added once.
		shareUrl = shareUrl + "?taskId=" + taskId;
		initShare();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rapid repeat taps are dropped by MyUtil.isFastClick.
				if (MyUtil.isFastClick()) {
				} else {
					// Builds the full-size file URL of every description image and opens the
					// viewer at the tapped position; the grid itself shows thumbnails.
					List<String> descUrls = new ArrayList<String>();
					for (int i = 0; i < descImgUrls.size(); i++) {
						descUrls.add(descImgUrls.get(i).getFileUrl());
					}
					Intent intent = new Intent(TaskDetailActivity.this,
							DescPicActivity.class);
					intent.putExtra("ID", position);
					intent.putStringArrayListExtra("urls",
							(ArrayList<String>) descUrls);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 初始化分享
	 */
	private void initShare() {
		// The share text and description are set, the QQ/QZone, Weibo and WeChat platforms are
		// registered with the preview link, and then the shared content is set.
		shareMsg = "我在e帮发布了一条任务!请求帮忙!快来帮帮我吧!";
		sDescription = "来自e帮的分享";

		Share.addQQQZonePlatform(this, shareUrl);
		Share.addWB();
		Share.addWXPlatform(this);
		Share.setShareContent(this, shareUrl, shareMsg, sDescription);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so getIntent returns it; taskId is read only in onCreate, so the
		// shown task does not change here.
		setIntent(intent);
	}

	@Override
	public void onClick(View v) {
		if (MyUtil.isFastClick()) {
		} else {
			switch (v.getId()) {
			case R.id.member_head:
				// otherId is empty until the detail reply sets it, so avatar taps before then are
				// ignored.
				if (!TextUtils.isEmpty(otherId)) {
					Intent intent = new Intent(this, OtherActivity.class);
					intent.putExtra("userId", otherId);
					startActivity(intent);
				}
				break;
			case R.id.back_btn:
				finish();
				break;
			case R.id.more_btn:
				if (!TextUtil.isEmpty(taskId)) {
					showWindow(v);

				} else {
					AbToastUtil.showToast(TaskDetailActivity.this, "内部错误");
				}
				break;
			case R.id.broadcast_btn:
				// Reached only after the player has prepared, because onPrepared is what makes
				// this activity the voice button's listener; pausing keeps the position, so the
				// next tap resumes.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					stopPlayVoice(voice);
				} else {
					mediaPlayer.start();
					showAnimation(voice);
				}
				break;
			case R.id.tv_send:
				String message = msg.getText().toString().trim();
				if (TextUtils.isEmpty(message)) {
					AbToastUtil.showToast(TaskDetailActivity.this, "留言不能为空");
				} else if (taskDetail == null) {
					AbToastUtil.showToast(TaskDetailActivity.this, "正在获取数据，请稍等...");
				} else if (canSend) {
					// The input is cleared before the reply arrives, and the message is addressed
					// to the task owner's id.
					msg.setText("");
					Map<String, Object> map = new HashMap<String, Object>();
					String userId = taskDetail.getUserId() + "";
					map.put("taskId", taskId);
					map.put("content", message);
					map.put("atUserId", userId);
					httpRequest(map, msgUrl);
					canSend = false;
				}
				break;
			case R.id.address_btn:
				Intent mapIntent = new Intent(this, LocationMsgActivity.class);
				Bundle bundle = new Bundle();
				// X and Y come from the detail reply and are 0.0 each if it has not arrived.
				bundle.putDouble("X", x);
				bundle.putDouble("Y", y);
				mapIntent.putExtras(bundle);
				startActivity(mapIntent);
				break;
			case R.id.begin_btn:
				if (!TextUtil.isEmpty(taskId)) {
					// Joining needs only a task id, not a loaded detail; canSend blocks a second
					// join or message until update handles the reply.
					if (canSend) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("taskId", taskId);
						httpRequest(map, joinTaskUrl);
						canSend = false;
					}
				} else {
					Toast.makeText(TaskDetailActivity.this, "正在获取数据，请稍等...",
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 剩余时间转换为显示文字
	 * 
	 * @param time 剩余秒数
	 * @return 显示文字
	 */
	private String showTime(long time) {
		// Seconds are cut to whole minutes and then whole hours: 7300 s gives 121 minutes and
		// shows 2 hours, 3599 s shows 59 minutes, and anything under 60 s, or negative, shows the
		// expired text.
		int minutes = (int) (time / 60);
		String showTime = null;
		if (minutes >= 60) {
			showTime = "剩余" + minutes / 60 + "小时";
		} else if (minutes <= 0) {
			showTime = "期限已过";
		} else if (minutes < 60) {
			showTime = "剩余" + minutes + "分钟";
		}
		return showTime;
	}

	/**
	 * 距离转换为显示文字
	 * 
	 * @param m 距离（米）
	 * @return 显示文字
	 */
	private String showGap(int m) {
		String gap = null;
		// Under 1000 m shows metres, otherwise whole kilometres truncated, so 1999 gives 1 km;
		// negative values fall into the metre branch.
		if (m < 1000) {
			gap = "距您" + m + "米";
		} else if (m >= 1000) {
			gap = "距您" + (m / 1000) + "公里";
		}
		return gap;
	}

	/**
	 * 网络请求
	 * 
	 * @param parameterList 请求参数
	 * @param url 请求地址
	 */
	private void httpRequest(final Map<String, Object> parameterList,
			final String url) {
		// One task per call; get() does the web request and stores the body, and any exception
		// becomes null so update shows the timeout toast.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			@Override
			public void get() {
				try {
					returnStr = HttpUtil.webRequest(parameterList, url,
							TaskDetailActivity.this);
				} catch (Exception e) {
					returnStr = null;
				}
			}

			public void update() {
				// The progress dialog is removed for every reply, success or not, before any
				// branch runs.
				AbDialogUtil.removeDialog(TaskDetailActivity.this);
				if (!TextUtils.isEmpty(returnStr)) {
					// Branches match by equals against the endpoint fields, and the four addresses
					// differ, so each reply runs one branch.
					if (url.equals(taskUrl)) {
						// Parsed before the success check, and the view updates after that check
						// run either way; only the kind label and canSend depend on
						// MyUtil.getRequest.
						taskDetail = JSON.parseObject(returnStr,
								TaskDetailsVo.class);
						if (MyUtil
								.getRequest(returnStr, TaskDetailActivity.this)) {
							canSend = true;
							// kinds and codes are parallel lists filled by MyUtil, so codes[i] is
							// the numeric id of kinds[i]; the label whose code equals the task's
							// kindId is shown, and each code must parse as an integer.
							List<String> kinds = new ArrayList<String>();
							List<String> codes = new ArrayList<String>();
							MyUtil.getSQLKind(TaskDetailActivity.this, kinds);
							MyUtil.getSQLCode(TaskDetailActivity.this, codes);
							for (int i = 0; i < kinds.size(); i++) {
								if (Integer.parseInt(codes.get(i)) == taskDetail
										.getKindId()) {
									taskClass.setText(kinds.get(i));
								}
							}
						}
						fee.setText("赏金" + taskDetail.getFee() + "元");
						// The area is cast to whole metres for showGap; dividing by 1.0 only makes
						// it a double before the cast.
						String gapTotal = showGap((int) (taskDetail.getArea() / 1.0));// 距您的距离
						gap.setText(gapTotal);
						String time = showTime(taskDetail.getRemainingTime().intValue());// 剩余时间
						endTime.setText(time);
						joinCount.setText(taskDetail.getMemberCount() + "/"
								+ taskDetail.getNeedMembers() + "人");// 已参与/需要人数
						// When the task can't be joined, the button becomes unclickable, shows the
						// server's reason and turns grey; otherwise its text follows the poster's
						// sex.
						boolean canJoin = taskDetail.isCanJoin();//是否自己能接
						if (canJoin) {
							ok_help.setClickable(true);
							if ("M".equals(taskDetail.getSex())) {
								ok_help.setText("帮他一下");
							} else {
								ok_help.setText("帮她一下");
							}
						} else {
							ok_help.setClickable(false);
							ok_help.setText(taskDetail.getCanNotJoinReason());
							ok_help.setBackgroundResource(R.drawable.area_bg_grey);
						}
						age.setText(taskDetail.getAge() + "岁");
						nickname.setText(taskDetail.getNickname());
						taskDesc.setText(taskDetail.getDescText());
						location.setText(taskDetail.getBuildingName());
						// Head image and voice paths are relative and get the application's
						// resource address as a prefix.
						headImgUrl = taskDetail.getHeadImgUrl().getFileThumbUrl();
						String imageUrl = EBangApplication.getInstance()
								.getResourceAddress() + headImgUrl;
						MyUtil.loadBitmap(imageUrl, headImg,
								TaskDetailActivity.this);
						otherId = taskDetail.getUserId() + "";
						complete_num.setText(taskDetail.getEndTaskCount() + "单");
						// The star value is halved for the bar, so 7 becomes 3.5 stars, and the
						// bar is made display-only.
						star.setRating(taskDetail.getStar().intValue() / 2.0F);
						star.setIsIndicator(true);
						descImgUrls = taskDetail.getDescImgUrls();
						if (descImgUrls != null) {
							// A single description image gets a two-column grid; an empty non-null
							// list still gets an adapter, which then reports zero cells.
							if (descImgUrls.size() == 1) {
								gridView.setNumColumns(2);
							}
							adapter = new MyAdapter();
							gridView.setAdapter(adapter);
						}
						if ("M".equals(taskDetail.getSex())) {
							sex.setBackgroundResource(R.drawable.icon_man_tab);
						} else {
							sex.setBackgroundResource(R.drawable.icon_woman_tab);
						}
						vUrl = taskDetail.getDescVoiceUrl();
						voiceUrl = EBangApplication.getInstance()
								.getResourceAddress()
								+ vUrl;
						// Without a voice path the sound layout stays as the layout defines it.
						if (TextUtil.isEmpty(vUrl)) {
						} else {
							sound_layout.setVisibility(View.VISIBLE);
							// 网络语音在后台准备，准备好后再按时长设置播放按钮，界面不等它
							mediaPlayer = new MediaPlayer();
							// If setting the source or starting preparation throws, the player is
							// released and nulled, so no listeners are attached and onPause and
							// onDestroy skip it.
							try {
								mediaPlayer.setDataSource(TaskDetailActivity.this,
										Uri.parse(voiceUrl));
								mediaPlayer.prepareAsync();
							} catch (Exception e) {
								mediaPlayer.release();
								mediaPlayer = null;
							}
							if (mediaPlayer != null) {
								mediaPlayer
										.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

											@Override
											public void onPrepared(
													MediaPlayer mp) {
												// From here on, taps on the voice button go to
												// onClick's broadcast_btn branch, replacing the
												// VoicePlayClickListener attached when the player
												// was created.
												voice.setOnClickListener(TaskDetailActivity.this);
												// 按语音时长设置播放按钮的宽度
												int windowHalf = ((WindowManager) TaskDetailActivity.this
														.getSystemService(Context.WINDOW_SERVICE))
														.getDefaultDisplay().getWidth() / 2;
												int w = View.MeasureSpec.makeMeasureSpec(0,
														View.MeasureSpec.UNSPECIFIED);
												int h = View.MeasureSpec.makeMeasureSpec(0,
														View.MeasureSpec.UNSPECIFIED);
												voice.measure(w, h);
												int viewWidth = voice.getMeasuredWidth();
												int viewHigh = voice.getMeasuredHeight();
												// Half the screen width minus the icon width is
												// spread over 59 seconds with integer division, so
												// (540 − 60) / 59 gives 8 pixels per second.
												float perSecond = (windowHalf - viewWidth) / 59;
												// Milliseconds are rounded to the nearest second:
												// 12300 ms gives 12 s, which widens the button by 96
												// pixels to 156 in the example above; a zero result
												// leaves the layout params unchanged.
												int voice_times = (mediaPlayer.getDuration() + 500) / 1000;
												if (voice_times > 0) {
													float extraWidth = voice_times
															* perSecond;
													RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voice
															.getLayoutParams();
													layoutParams.height = viewHigh;
													layoutParams.width = (int) extraWidth + viewWidth;
													voice.setLayoutParams(layoutParams);
												}
												// The seconds label is set even for a zero-second
												// clip.
												voice_time.setText(voice_times + "″");
											}
										});
								mediaPlayer
										.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

											@Override
											public void onCompletion(
													MediaPlayer mp) {
												// Playback reaching its end restores the still icon.
												stopPlayVoice(voice);
											}
										});
								// This listener handles taps until onPrepared replaces it.
								voice.setOnClickListener(new VoicePlayClickListener(
										voice, TaskDetailActivity.this,
										voiceUrl));
							}
						}
						x = taskDetail.getX();
						y = taskDetail.getY();
					}

					if (url.equals(msgUrl)) {
						// canSend is released before the result is checked, so a failed message
						// can be resent; a 401 status opens EntryActivity with a slide animation.
						canSend = true;
						if (MyUtil.getRequest(returnStr,
								TaskDetailActivity.this)) {
							AbToastUtil.showToast(TaskDetailActivity.this,
									"留言成功");
						} else if ("401".equals(JSON.parseObject(returnStr, AllResMsgVo.class).getStatus())) {
							startActivity(new Intent(
									TaskDetailActivity.this, EntryActivity.class));
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}
					if (url.equals(joinTaskUrl)) {
						// On success this screen is finished and MyAssigmentDetailsActivity opens
						// for the same task with typeCon "true"; finish does not end the method,
						// so startActivity after it still runs.
						canSend = true;
						if (MyUtil.getRequest(returnStr,
								TaskDetailActivity.this)) {
							Intent intent = new Intent(
									TaskDetailActivity.this,
									MyAssigmentDetailsActivity.class);
							intent.putExtra("taskId", taskId);
							intent.putExtra("typeCon", "true");
							finish();
							startActivity(intent);
						}

					}
					if (url.equals(ipLocation)) {
						// The IP location supplies x and y for the detail request that initData
						// sends; if this check fails, initData is not called and no detail request
						// is made.
						ipVo = JSON.parseObject(returnStr, IpModelVo.class);
						if (MyUtil.getRequest(returnStr,
								TaskDetailActivity.this)) {
							taskParams.put("x",
									String.valueOf(ipVo.getX()));
							taskParams.put("y",
									String.valueOf(ipVo.getY()));
							initData();
						}
					}
				} else {
					// An empty or null body, which includes any exception in get(), releases
					// canSend and shows the timeout toast, whichever request it was.
					canSend = true;
					Toast.makeText(TaskDetailActivity.this, "访问服务器超时",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		mAbTask.execute(item);
	}

	/**
	 * gridView的适配器
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero when the list is null or empty, otherwise one cell per description image.
			return descImgUrls != null && descImgUrls.size() != 0 ? descImgUrls
					.size() : 0;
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
				// Rows are inflated with abApplication as context, and a row the grid passes back
				// is reused.
				convertView = View.inflate(abApplication,
						R.layout.item_desc_img, null);
			}
			// 初始化组件
			ImageView descImg = AbViewHolder.get(convertView,
					R.id.desc_img);
			// Each cell loads the thumbnail, built from the resource address plus the thumb path.
			MyUtil.imgLoading(descImg,
					EBangApplication.getInstance().getResourceAddress()
							+ descImgUrls.get(position).getFileThumbUrl(),
					TaskDetailActivity.this);
			return convertView;
		}

	}

	// Holds the running frame animation so stopPlayVoice can stop it; null until playback first
	// starts.
	private AnimationDrawable voiceAnimation = null;

	private void showAnimation(ImageView imageView) {
		// The animation resource replaces the icon and its drawable is started; the cast needs
		// that resource to be a frame animation.
		imageView.setImageResource(R.anim.voice_from_icon);
		voiceAnimation = (AnimationDrawable) imageView.getDrawable();
		voiceAnimation.start();
	}

	public void stopPlayVoice(ImageView imageView) {
		// 停止动画（语音准备失败时也会走到这里，那时还没有动画）
		if (voiceAnimation != null)
			voiceAnimation.stop();

		// The still icon is restored after the animation stops, whether playback was paused by a
		// tap or ran to its end.
		imageView.setImageResource(R.drawable.icon_chatfrom_voice_playing);
	}

	// 停止播放音频并释放资源
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when there is no voice or preparation threw; otherwise the player is stopped and
		// released.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

	/**
	 * 弹出显示更多的窗口
	 * 
	 * @param parent 弹窗依附的视图
	 */
	@SuppressWarnings("deprecation")
	private void showWindow(View parent) {
		// The popup is built on the first call and reused after that; only the first call inflates
		// and sizes it.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.popu_group_list_task, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			groups = new ArrayList<String>();
			groups.add("举报");
			groups.add("分享");
			GroupAdapter groupAdapter = new GroupAdapter(this, groups,
					new int[] { R.drawable.icon_report, R.drawable.icon_share,
							R.drawable.icon_black_list });
			lv_group.setAdapter(groupAdapter);
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(w, h);
			lv_group.measure(w, h);
			// With an unspecified height spec a ListView measures as a single row, so the popup
			// height is the non-list part plus that row times two entries: a 200 px view with a 60
			// px row gives 140 + 120 = 260 px.
			int groupHeight = lv_group.getMeasuredHeight();
			int height = view.getMeasuredHeight();
			int difference = height - groupHeight;
			popupWindow = new PopupWindow(view, (int) MyUtil.dip2px(130, this),
					difference + (groupHeight * groups.size()));
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The x offset is half the screen minus half the popup, so 540 − 195 = 345 px on a 1080 px
		// screen with a 390 px popup, applied from the anchor's left edge by showAsDropDown.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		Log.i("coder",
				"windowManager.getDefaultDisplay().getWidth()/2:"
						+ windowManager.getDefaultDisplay().getWidth() / 2);
		Log.i("coder", "popupWindow.getWidth()/2:" + popupWindow.getWidth() / 2);
		Log.i("coder", "xPos:" + xPos);
		popupWindow.showAsDropDown(parent, xPos, 0);
		// The listener is set again on every show; both entries require signIn "1", otherwise
		// MyUtil.dlgShow is called, and the popup is dismissed afterwards.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				switch (position) {
				case 0:
					// Reporting is refused when the signed-in user id equals the task owner's
					// otherId; the report screen gets the task id with tag "A".
					if (EBangApplication.getInstance().cacheLand.getSignIn()
							.equals("1")) {
						if (!EBangApplication.getInstance().cacheLand
								.getUserId().equals(otherId)) {
							Intent intent = new Intent(TaskDetailActivity.this,
									ReportActivtiy.class);
							intent.putExtra("taskId", taskId);
							intent.putExtra("tag", "A");
							startActivity(intent);
						} else {
							Toast.makeText(TaskDetailActivity.this,
									"不能对自己做这样的操作", Toast.LENGTH_LONG).show();
						}
					} else {
						MyUtil.dlgShow(TaskDetailActivity.this);
					}
					popupWindow.dismiss();
					break;

				case 1:
					if (EBangApplication.getInstance().cacheLand.getSignIn()
							.equals("1")) {
						Share.shareApp(TaskDetailActivity.this);
					} else {
						MyUtil.dlgShow(TaskDetailActivity.this);
					}
					popupWindow.dismiss();
					break;
				}
				// Also dismisses the popup for any position other than the two handled above.
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在页面暂停时暂停音频
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the UMeng handler registered for this request code through
		// authorizeCallBack; codes with no handler are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 软键盘消失
	 */
	public class myOnKey implements View.OnKeyListener {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// The key code is compared with EditorInfo.IME_ACTION_DONE; returning false lets the
			// EditText handle every key as usual.
			if (keyCode == EditorInfo.IME_ACTION_DONE) {
				hideKeyboard();
			}
			return false;
		}
	}

	private void hideKeyboard() {
		// The keyboard is hidden only when the window's soft-input mode is not the hidden state
		// and a view has focus, using that view's window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
