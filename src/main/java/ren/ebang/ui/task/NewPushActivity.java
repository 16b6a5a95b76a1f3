/*
 * Shows one task's details fetched from a server, using two chained network calls. onCreate reads
 * the task id and first asks an IP-location endpoint for coordinates. That response puts x, y and
 * taskId into taskParams and calls initData, which binds the views and only then requests the task
 * detail. The detail response fills the views, the description picture grid and an optional voice
 * clip. Both requests pass their response through the static returnStr, from each task's get step
 * to its update step, and most taps open the launcher activity of the ren.ebang package.
 */
package ren.ebang.ui.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbViewHolder;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.model.IpModelVo;
import ren.ebang.model.user.ImgUrl;
import ren.ebang.model.user.TaskDetailsVo;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.ui.common.timepicker.util.TextUtil;
import ren.ebang.ui.common.view.MyGridView;
import ren.ebang.util.MyUtil;

public class NewPushActivity extends AbActivity implements View.OnClickListener {

	private LinearLayout address_btn;// 地址按钮
	private TextView taskClass;// 任务种类
	private TextView location;// 地址名称
	private TextView fee;// 任务赏金
	private TextView gap;// 距离差距值
	private TextView nickname;// 用户名称
	private TextView endTime;// 任务结束时间
	private TextView joinCount;// 任务参与人数
	private TextView complete_num;// 任务成功完成数量
	private TextView age;// 用户年龄
	private TextView taskDesc;// 任务描述
	private MediaPlayer mediaPlayer;// 音频播放器
	private RoundImageView headImg;// 头像
	private String headImgUrl;// 头像Url
	private ImageView goback;// 返回键
	private ImageView more;// 扩展按钮
	private ImageView sex;// 性别图标
	private ImageView voice;// 播放音频
	private RelativeLayout sound_layout;// 音频布局
	private RatingBar star;// 五星得分
	private Button ok_help;// 去看看按钮
	private AnimationDrawable voiceAnimation = null;// 动画
	private String voiceUrl;// 音频的Url
	private String vUrl;// 音频相对路径
	private TextView voice_time;
	private TextView send;// 发送消息按钮
	private TaskDetailsVo taskDetail;
	private IpModelVo ipVo;// 根据ip获取经纬度

	private String taskUrl = "https://api.service.example/api/task/detail";// 任务详情接口
	/**
	 * Written by get and read by the following update of the same request. The IP request and the
	 * detail request run one after the other, so each update sees its own response.
	 */
	static String returnStr;// 服务器返回数据
	/**
	 * Stays empty until the IP-location response adds x, y and taskId; it is then sent as the
	 * detail request's parameters.
	 */
	private Map<String, Object> taskParams = new HashMap<String, Object>();// 要发送的数据
	private String taskId;// 任务ID

	private MyGridView gridView;
	private MyAdapter adapter;
	private List<ImgUrl> descImgUrls;// 描述图片

	private boolean joinStatusCon = true;
	private String ipLocation = "https://api.service.example/api/system/getLocationByIp";// 根据ip获取经纬度接口

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assignment_details);

		// 获取要查看的任务的taskId
		Bundle bun = this.getIntent().getExtras();
		// 如果不为空则遍历
		if (bun != null) {
			Set<String> keySet = bun.keySet();
			// Only the "data" extra is read; every other key in the bundle is ignored.
			for (String key : keySet) {
				// 判断key
				if (key.equals("data")) {
					taskId = bun.getString(key);
				}
			}
		}
		// 将任务ID为空的返回
		if (TextUtils.isEmpty(taskId)) {
			// finish() does not return from onCreate, so the IP request below is still started for
			// an empty id.
			finish();
		}

		// Starts the chain with no parameters; the detail request is issued later, from initData,
		// once this response succeeds.
		httpRequest(null, ipLocation);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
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
		headImg = (RoundImageView) findViewById(R.id.member_head);
		// Issued after every view above is bound, because the detail response writes into those
		// fields in update.
		httpRequest(taskParams, taskUrl);

		headImg.setOnClickListener(this);
		ok_help.setOnClickListener(this);
		send.setOnClickListener(this);
		more.setVisibility(View.INVISIBLE);
		address_btn.setOnClickListener(this);
		goback.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps that MyUtil.isFastClick reports as too quick are dropped, so repeated taps
				// do not open the viewer twice.
				if (!MyUtil.isFastClick()) {
					List<String> descUrls = new ArrayList<String>();
					for (int i = 0; i < descImgUrls.size(); i++) {
						// Passes the full-size fileUrl of each picture, whereas the grid itself
						// shows the thumbnails.
						descUrls.add(descImgUrls.get(i).getFileUrl());
					}
					Intent intent = new Intent(NewPushActivity.this,
							DescPicActivity.class);
					// The tapped grid position is sent as "ID", which picks the starting picture
					// in the "urls" list.
					intent.putExtra("ID", position);
					intent.putStringArrayListExtra("urls",
							(ArrayList<String>) descUrls);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * 发起网络请求
	 * 
	 */
	private void httpRequest(final Map<String, Object> parameterList,
			final String url) {

		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			@Override
			public void get() {
				try {
					AbDialogUtil.showProgressDialog(NewPushActivity.this, 0,
							"正在加载...");
					returnStr = HttpUtil.webRequest(parameterList, url,
							NewPushActivity.this);
				} catch (Exception e) {
					// A failed request leaves returnStr null, so update takes the empty branch and
					// shows the timeout toast.
					returnStr = null;
				}
			}

			@Override
			public void update() {
				AbDialogUtil.removeDialog(NewPushActivity.this);
				if (!TextUtils.isEmpty(returnStr)) {
					if (url.equals(taskUrl)) {
						taskDetail = JSON.parseObject(returnStr,
								TaskDetailsVo.class);
						// The views are filled only when MyUtil.getRequest accepts the response;
						// otherwise nothing on screen changes.
						if (MyUtil.getRequest(returnStr, NewPushActivity.this)) {
							List<String> kinds = new ArrayList<String>();
							List<String> codes = new ArrayList<String>();
							MyUtil.getSQLKind(NewPushActivity.this, kinds);
							MyUtil.getSQLCode(NewPushActivity.this, codes);
							// kinds and codes are read as parallel lists: the label at index i
							// belongs to the code at the same index. For example, if code "3"
							// matches kindId 3, kinds.get(i) is shown.
							for (int i = 0; i < kinds.size(); i++) {
								if (Integer.parseInt(codes.get(i)) == taskDetail
										.getKindId()) {
									taskClass.setText(kinds.get(i));
								}
							}
							fee.setText("赏金" + taskDetail.getFee() + "元");
						// The area value is cut to whole metres before formatting; for example,
						// 1250.7 becomes 1250, which showGap shows as 1 km.
						String showGap = showGap((int) (taskDetail.getArea() / 1.0));
						gap.setText(showGap);
						String time = showTime(taskDetail.getRemainingTime());
						endTime.setText(time);
						joinCount.setText(taskDetail.getMemberCount() + "/"
								+ taskDetail.getNeedMembers() + "人");
							boolean canJoin = taskDetail.isCanJoin();
							if (canJoin) {
								ok_help.setClickable(true);
								ok_help.setText("去看看");
							} else {
								ok_help.setClickable(false);
								ok_help.setText(taskDetail
										.getCanNotJoinReason());
								ok_help.setBackgroundResource(R.drawable.area_bg_grey);
							}
							age.setText(taskDetail.getAge() + "岁");
							nickname.setText(taskDetail.getNickname());
							taskDesc.setText(taskDetail.getDescText());
							location.setText(taskDetail.getBuildingName());
							headImgUrl = taskDetail.getHeadImgUrl()
									.getFileThumbUrl();
							String imageUrl = "https://api.service.example"
									+ headImgUrl;
							MyUtil.loadBitmap(imageUrl, headImg,
									NewPushActivity.this);
							complete_num
									.setText(taskDetail.getEndTaskCount() + "单");
							// The server's score is halved for a five-star bar; for example, 7
							// becomes 3.5 stars.
							star.setRating(((float) taskDetail.getStar()) / 2);
							star.setIsIndicator(true);

							descImgUrls = taskDetail.getDescImgUrls();
							if (descImgUrls != null) {
								// With a single picture the grid uses two columns, so that picture
								// takes half the width instead of a full row.
								if (descImgUrls.size() == 1) {
									gridView.setNumColumns(2);
								}
								adapter = new MyAdapter();
								gridView.setAdapter(adapter);
							}

							// 显示性别
							if ("M".equals(taskDetail.getSex())) {
								sex.setBackgroundResource(R.drawable.icon_man_tab);
							} else {
								// Any sex value other than "M", null included, gets the woman
								// icon.
								sex.setBackgroundResource(R.drawable.icon_woman_tab);
							}

							vUrl = taskDetail.getDescVoiceUrl();
							// The server returns a relative path, so the host is prefixed here;
							// the same is done for the head and description images.
							voiceUrl = "https://api.service.example" + vUrl;
							// 播放音频，取出mediaPlayer的录制时间显示并显示音频布局；如果没有录音，则不显示
							if (!(TextUtil.isEmpty(vUrl))) {
								sound_layout.setVisibility(View.VISIBLE);
								// 网络音频在后台准备，准备好后再按时长设置播放按钮，界面不等它
								mediaPlayer = new MediaPlayer();
								try {
									mediaPlayer.setDataSource(NewPushActivity.this,
											Uri.parse(voiceUrl));
									// prepareAsync returns before the audio is ready; if
									// setDataSource or prepareAsync throws, the player is released
									// and no voice listeners are attached.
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
													// Once the player reports prepared, clicks on the voice
													// icon go to onClick, and its length sizes the icon.
													voice.setOnClickListener(NewPushActivity.this);
													// Half the screen width is the widest the voice icon
													// may grow.
													int windowHalf = ((WindowManager) getSystemService(
															Context.WINDOW_SERVICE))
															.getDefaultDisplay().getWidth() / 2;
													int w = View.MeasureSpec.makeMeasureSpec(
															0, View.MeasureSpec.UNSPECIFIED);
													int h = View.MeasureSpec.makeMeasureSpec(
															0, View.MeasureSpec.UNSPECIFIED);
													voice.measure(w, h);
													int viewWidth = voice.getMeasuredWidth();
													int viewHigh = voice.getMeasuredHeight();
													// The division is done in integers before the float
													// conversion. For example, windowHalf 540 and
													// viewWidth 60 give 480/59 = 8 px per second, so a
													// 59-second clip reaches about half the screen.
													float perSecond = (windowHalf - viewWidth) / 59;
													// 取出音频时长显示信息并调整布局
													int voice_times = (mediaPlayer
															.getDuration() + 500) / 1000;

													// A clip that rounds to 0 seconds keeps the icon's
													// default layout but still shows 0″.
													if (voice_times > 0) {
														float extraWidth = voice_times * perSecond;
														RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voice
																.getLayoutParams();

														// 取控件voice当前的布局参数
														layoutParams.height = viewHigh;
														// 宽度随音频时长增加
														layoutParams.width = (int) extraWidth
																+ viewWidth;

														voice.setLayoutParams(layoutParams);
													}
													voice_time.setText(voice_times + "″");
												}
											});

									mediaPlayer
											.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

												@Override
												public void onCompletion(
														MediaPlayer mp) {
													// Resets the icon when playback ends by itself, just
													// as a pause does.
													stopPlayVoice(voice);
												}
											});
									// Until then a click plays the voice through
									// VoicePlayClickListener.
									voice.setOnClickListener(new VoicePlayClickListener(
											voice, NewPushActivity.this,
											voiceUrl));
								}
							}
						}
					}
					// Handled after the detail branch, so each response is matched to the URL it
					// was requested from.
					if (url.equals(ipLocation)) {
						ipVo = JSON.parseObject(returnStr, IpModelVo.class);
						if (MyUtil.getRequest(returnStr, NewPushActivity.this)) {
							// Coordinates are sent as strings, alongside the task id read in
							// onCreate.
							taskParams.put("x", ipVo.getX() + "");
							taskParams.put("y", ipVo.getY() + "");
							taskParams.put("taskId", taskId);
							// Binds the views and issues the detail request; this runs only after
							// a successful IP lookup, so a failed lookup leaves the screen
							// unfilled.
							initData();
						}
					}
				} else {
					// Shown for an empty response from either request.
					Toast.makeText(NewPushActivity.this, "访问服务器超时", Toast.LENGTH_LONG).show();
				}
			}

		});
		mAbTask.execute(item);
	}

	@Override
	public void onClick(View v) {
		if (!MyUtil.isFastClick()) {

			switch (v.getId()) {
			case R.id.member_head:
				// The head, send, address and start buttons all do the same thing: they open the
				// launcher activity of the named package.
				openApp("ren.ebang");
				break;
			case R.id.more_btn:
				openApp("ren.ebang");
				break;
			case R.id.tv_send:
				openApp("ren.ebang");
				break;
			case R.id.address_btn:
				openApp("ren.ebang");
				break;
			case R.id.begin_btn:
				openApp("ren.ebang");
				break;
			case R.id.back_btn:
				finish();
				break;
			case R.id.broadcast_btn:
				// Reached only when mediaPlayer was prepared, since the listener on this view is
				// set only in its onPrepared.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					stopPlayVoice(voice);
				} else {
					mediaPlayer.start();
					showAnimation(voice);
				}
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The activity finishes whenever it leaves the foreground. This includes opening the
		// picture viewer or another app, so going back does not return here.
		finish();
	}

	/**
	 * Looks up the package, asks the PackageManager for its MAIN/LAUNCHER activities, and starts
	 * the first one it finds by explicit component.
	 */
	private void openApp(String packageName) {
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		PackageManager pm = getPackageManager();
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(pi.packageName);
		List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);

		// Only the first matching launcher activity is used.
		ResolveInfo ri = apps.iterator().next();
		if (ri != null) {
			String launchPackage = ri.activityInfo.packageName;
			String className = ri.activityInfo.name;

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			ComponentName cn = new ComponentName(launchPackage, className);

			intent.setComponent(cn);
			startActivity(intent);
		}
	}

	/**
	 * 开启播放动画
	 * 
	 * @param imageView
	 */
	private void showAnimation(ImageView imageView) {
		// Replaces the static icon with the animation resource, then takes that drawable so it can
		// be started now and stopped later.
		imageView.setImageResource(R.anim.voice_from_icon);// 播放动画
		voiceAnimation = (AnimationDrawable) imageView.getDrawable();
		voiceAnimation.start();
	}

	/**
	 * 停止播放
	 * 
	 * @param imageView
	 */
	public void stopPlayVoice(ImageView imageView) {
		// 停止动画（音频准备失败时也会走到这里，那时还没有动画）
		if (voiceAnimation != null)
			voiceAnimation.stop();
		// Puts back the static voice icon, which ends the animation frames shown in the view.
		imageView.setImageResource(R.drawable.icon_chatfrom_voice_playing);
	}

	// 根据秒数显示任务剩余时间
	private String showTime(long time) {

		String showTime = null;
		// Seconds are truncated to whole minutes. For example, 5400 s is 90 minutes, shown as 1
		// hour; 59 s is 0 minutes, shown as expired.
		int minutes = (int) (time / 60);

		if (minutes >= 60) {
			showTime = "剩余" + minutes / 60 + "小时";
		} else if (minutes <= 0) {
			showTime = "期限已过";
		} else if (minutes < 60) {
			showTime = "剩余" + minutes + "分钟";
		}
		return showTime;
	}

	// 显示距离任务发出位置的距离
	private String showGap(int m) {
		String gap = null;

		// Distances of 1000 m or more are shown in whole kilometres, truncated; for example, 2500
		// m shows as 2 km.
		if (m < 1000) {
			gap = "距您" + m + "米";
		} else if (m >= 1000) {
			gap = "距您" + (m / 1000) + "公里";
		}
		return gap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A player exists only if a voice URL was present and setDataSource/prepareAsync did not
		// throw.
		if (null != mediaPlayer) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while descImgUrls is null, although the adapter is only set once the list
			// is non-null.
			return descImgUrls == null || descImgUrls.size() == 0 ? 0
					: descImgUrls.size();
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
				// Inflates a new item only when there is no recycled view; AbViewHolder.get then
				// finds desc_img inside the recycled or new view.
				convertView = View.inflate(abApplication,
						R.layout.item_desc_img, null);
			}
			ImageView descImg = (ImageView) AbViewHolder.get(convertView,
					R.id.desc_img);
			// Each cell loads the thumbnail, while a tap passes the full-size URLs to the viewer.
			MyUtil.imgLoading(descImg,
					"https://api.service.example"
							+ descImgUrls.get(position).getFileThumbUrl(),
					NewPushActivity.this);
			return convertView;
		}

	}
}
