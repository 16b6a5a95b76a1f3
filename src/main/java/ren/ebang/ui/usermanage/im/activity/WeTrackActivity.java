/*
 * Shows a user's task history under two roles, "1" (TA帮我) and "2" (我帮TA), picked from a popup,
 * across three status tabs in a LazyViewPager. When the pager instantiates a page, the page's
 * pull-to-refresh list is bound to the shared publish or accept adapter and its first page is
 * requested with the page position as the status. Every request goes through httpRequest: get()
 * fetches the reply and update() either merges history into the static list for the requested role
 * or, after a delete, posts message 88 to reload. Paging sends the lastTaskId from the previous
 * reply, and an empty lastTaskId means start over. onPause records the role and tab, which
 * onResume reloads once the application's success flag is set.
 */
package ren.ebang.ui.usermanage.im.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.fragment.AbAlertDialogFragment;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.GetHistoryTaskVo;
import ren.ebang.model.task.HistoryTaskVo;
import ren.ebang.ui.adapters.PublishAssignmentAdapter;
import ren.ebang.ui.common.view.LazyViewPager;
import ren.ebang.ui.common.view.pulldown.ShowWindow;
import ren.ebang.ui.common.zrclistview.SimpleFooter;
import ren.ebang.ui.common.zrclistview.SimpleHeader;
import ren.ebang.ui.common.zrclistview.ZrcListView;
import ren.ebang.ui.task.MyAssigmentDetailsActivity;
import ren.ebang.util.MyUtil;

@SuppressLint("InflateParams")
public class WeTrackActivity extends AbActivity implements View.OnClickListener {
	/**
	 * Last parsed history reply, overwritten by each history response.
	 */
	private static GetHistoryTaskVo historyMsg;
	/**
	 * Lists, adapters and empty-state layouts are static, so every instance of this activity
	 * shares them.
	 */
	private static PublishAssignmentAdapter publishAdapter = null;   // TA帮我的
	private static PublishAssignmentAdapter acceptAdapter = null;     // 我帮TA的
	private static List<HistoryTaskVo> acceptList = new ArrayList<HistoryTaskVo>();
	private static List<HistoryTaskVo> publishList = new ArrayList<HistoryTaskVo>();
	private static LinearLayout publishLinear = null;
	private static LinearLayout acceptLinear = null;
	/**
	 * Tab headers; each one moves the pager to page 0, 1 or 2.
	 */
	private LinearLayout middleTab, leftTab, rightTab;
	private ImageView cursor;
	/**
	 * Reused for delete requests; only the "taskId" key is written, and it is replaced on each
	 * delete.
	 */
	private Map<String, Object> params;
	private String userId;
	private LazyViewPager tabPager;
	private ZrcListView publishView, acceptView;
	/**
	 * Role captured in onPause and reloaded in onResume.
	 */
	private String pausedRole;
	/**
	 * One third of the screen width, read when MyOnPageChangeListener is constructed.
	 */
	private int AnimationImgWidth;
	private TextView tv_title;
	private PopupWindow popupWindow;
	private LinearLayout option;
	private ShowWindow showWindow;
	private ListView optionList;
	private ViewGroup.LayoutParams cursorParams;
	private List<Map<String, String>> classification;
	/**
	 * Paging cursor taken from the last non-empty history reply and sent when a request is not for
	 * the first page.
	 */
	private long lastTaskId;
	private int offset = 0; // 动画图片偏移量
	private int currIndex = 0;// 当前页卡编号
	/**
	 * Mutable query reused by init; each request gets a copy of it.
	 */
	private Map<String, Object> categoryParams = null;
	private String historyUrl = "https://api.service.example/api/task/his";// 查看历史任务列表
	/**
	 * Status index sent by onRefresh and onLoadMore, updated in onPageSelected.
	 */
	private int tabIndex;
	private List<View> tabViews;
	/**
	 * Stays false until the first onPause, so onResume does not reload on the first launch.
	 */
	private boolean isFirst = false;
	private boolean publishHasMore = true;// 标记TA帮我是否还有数据
	private boolean acceptHasMore = true;// 标记我帮TA是否还有数据
	private boolean showPublish = true;
	/**
	 * Position of the item most recently confirmed for deletion.
	 */
	static int delNum;
	private String delUrl = "https://api.service.example/api/task/delete";// 删除任务
	/**
	 * Message 88 is sent after a successful delete and makes onRefresh reload the current role and
	 * tab.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 88) {
				onRefresh();
			}
		}
	};
	private int pausedTab;
	/**
	 * Role key sent to the server and used to choose which list clear, onRefresh and onLoadMore
	 * work on.
	 */
	private String role = "1"; // 1是TA帮我，2是我帮TA
	/**
	 * Parallel lists: popup row i shows scopeValue[i] and selects role scopeKey[i].
	 */
	private List<String> scopeValue = new ArrayList<String>();
	private List<String> scopeKey = new ArrayList<String>();

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("TA帮我");

		option = (LinearLayout) findViewById(R.id.ll_option);
		option.setOnClickListener(this);

		tabIndex = 0;
		currIndex = tabIndex;
		userId = getIntent().getStringExtra("userId");

		categoryParams = new HashMap<String, Object>();
		params = new HashMap<String, Object>();

		leftTab = (LinearLayout) findViewById(R.id.text1);
		middleTab = (LinearLayout) findViewById(R.id.text2);
		rightTab = (LinearLayout) findViewById(R.id.text3);

		cursor = (ImageView) findViewById(R.id.cursor);
		tabPager = (LazyViewPager) findViewById(R.id.vPager);

		classification = new ArrayList<Map<String, String>>();
		scopeValue.add("TA帮我");
		scopeValue.add("我帮TA");

		scopeKey.add("1");
		scopeKey.add("2");

		// Builds the id/name maps that ShowWindow shows as popup rows.
		for (int i = 0; i < scopeValue.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", scopeKey.get(i));
			map.put("name", scopeValue.get(i));
			classification.add(map);
		}

		// The cursor's layout params must be fetched before InitImageView writes their width.
		cursorParams = cursor.getLayoutParams();
		categoryParams = new HashMap<String, Object>();
		// InitImageView must run before InitViewPager, because the page listener copies
		// AnimationImgWidth into tabWidth when it is constructed, and with the order reversed
		// tabWidth would be 0.
		InitImageView();
		InitTextView();
		InitViewPager(showPublish);

		// Explicit first request for role "1", status "0"; the pager's page instantiation also
		// issues requests.
		init("1", true, "0");
	}

	private void InitTextView() {

		leftTab.setOnClickListener(new MyOnClickListener(0));
		middleTab.setOnClickListener(new MyOnClickListener(1));
		rightTab.setOnClickListener(new MyOnClickListener(2));
	}

	private void InitImageView() {
		// 动态获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// The cursor covers one tab, so on a 1080px screen it is 360px wide.
		cursorParams.width = screenW / 3;
		AnimationImgWidth = screenW / 3;
		cursor.setLayoutParams(cursorParams);
		offset = screenW / 3;
		Matrix matrix = new Matrix();
		// tabIndex is 0 at this point, so the matrix is not shifted.
		switch (tabIndex) {
		case 0:
			matrix.postTranslate(0, 0);
			break;
		case 1:
			matrix.postTranslate(offset, 1);
			break;
		case 2:
			matrix.postTranslate(offset * 2, 1);
			break;
		}
		cursor.setImageMatrix(matrix);
	}

	private void InitViewPager(boolean publish) {
		// Fresh page views on each call, so switching roles rebuilds all three pages and re-binds
		// the list fields.
		tabViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		tabViews.add(mInflater
				.inflate(R.layout.item_our_task_listview, null));
		tabViews.add(mInflater.inflate(R.layout.item_two_our_task_listview,
				null));
		tabViews.add(mInflater.inflate(R.layout.item_three_our_task_listview,
				null));

		// 给ViewPager设置适配器
		tabPager.setAdapter(new MyPagerAdapter(tabViews, publish));
		// Keeps the same status tab selected after the pager is rebuilt.
		tabPager.setCurrentItem(currIndex);
		tabPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	@SuppressLint("InflateParams")
	public void init(String role, boolean firstPage, String status) {
		categoryParams.put("userId", userId);
		categoryParams.put("role", role);
		categoryParams.put("status", status);
		// An empty lastTaskId marks a first-page request, and update() clears the role's list when
		// it sees one.
		if (firstPage) {
			categoryParams.put("lastTaskId", "");
		} else {
			categoryParams.put("lastTaskId", lastTaskId + "");
		}

		// The copy keeps the request's map fixed if init runs again before this reply arrives.
		httpRequest(new HashMap<String, Object>(categoryParams), historyUrl);
	}

	// 评价
	public void evaluation() {
		// 获取列表
		Map<String, Object> categoryParams = new HashMap<String, Object>();
		// This request carries only the role, with no userId, status or lastTaskId.
		categoryParams.put("role", "2");
		httpRequest(categoryParams, "https://api.service.example/api/task/his");
	}

	// 下拉刷新
	public void onRefreshAb() {
		// Always reloads role "1", using the current tab as the status.
		init("1", true, tabIndex + "");
	}

	private void initPublishAdapter() {
		// The trailing true marks the adapter as the publish one; initAcceptAdapter passes false.
		publishAdapter = new PublishAssignmentAdapter(this, publishList,
				R.layout.item_publish_assignment, new int[] { R.id.classify,
						R.id.time, R.id.classify_img, R.id.synopsis_text,
						R.id.tip, R.id.ok, R.id.day, R.id.bottom_btn1,
						R.id.bottom_btn2, R.id.button,R.id.gratuity,R.id.bottom_btn3,R.id.bottom_btn4,
						R.id.bottom_btn5,R.id.cancel,R.id.gratuity }, true);
		// publishView must already point at the page's list, which instantiateItem sets just
		// before calling this.
		getListView(publishAdapter, publishView, publishList);

	}

	// 我帮TA的适配器
	private void initAcceptAdapter() {

		acceptAdapter = new PublishAssignmentAdapter(this, acceptList,
				R.layout.item_publish_assignment, new int[] { R.id.classify,
						R.id.time, R.id.classify_img, R.id.synopsis_text,
						R.id.tip, R.id.ok, R.id.day, R.id.bottom_btn1,
						R.id.bottom_btn2, R.id.button,R.id.gratuity,R.id.bottom_btn3,R.id.bottom_btn4,
						R.id.bottom_btn5,R.id.cancel,R.id.gratuity },false);
		getListView(acceptAdapter, acceptView, acceptList);
	}

	private void httpRequest(final Map<String, Object> parameterList,
			final String url) {
		// Before every request, the publish list is shown and its empty placeholder hidden.
		if (publishView != null && publishLinear != null) {
			publishView.setVisibility(View.VISIBLE);
			publishLinear.setVisibility(View.GONE);
		}
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			// Stays null if webRequest throws, so update() then takes the timeout branch.
			String returnStr;

			@Override
			public void get() {
				try {
					// The progress dialog is shown only for deletes; update() removes it along
					// with any "正在加载..." dialog from onPageSelected.
					if (url.equals(delUrl)) {
						AbDialogUtil.showProgressDialog(
								WeTrackActivity.this, 0, "正在删除...");
					}
					returnStr = HttpUtil.webRequest(parameterList, url,
							WeTrackActivity.this);
				} catch (Exception e) {
				}
			}

			@SuppressWarnings("unchecked")
			@SuppressLint("ShowToast")
			@Override
			public void update() {
				AbDialogUtil.removeDialog(WeTrackActivity.this);
				if (!TextUtils.isEmpty(returnStr)) {
					// A successful delete reloads the list through the handler rather than
					// removing the row locally.
					if (url.equals(delUrl)) {
						if (MyUtil.getRequest(returnStr,
								WeTrackActivity.this)) {
							AbToastUtil.showToast(WeTrackActivity.this,
									"删除成功");
							handler.sendEmptyMessage(88);
						}
					}
					if (url.equals(historyUrl)) {
						historyMsg = JSON
								.parseObject(returnStr,
										GetHistoryTaskVo.class);
						if (historyMsg != null) {

							if (MyUtil.getRequest(returnStr,
									WeTrackActivity.this)) {
								// The cursor advances only on a non-empty page, so an empty reply
								// leaves the next page request unchanged.
								if (!historyMsg.getPage().getData().isEmpty()) {
									lastTaskId = historyMsg.getLastTaskId();
								}
								// The role comes from the request's own map, so a reply goes to
								// the list it was requested for even if the role changed
								// meanwhile.
								if (parameterList.get("role").toString()
										.equals("1")) {
									// TA帮我的数据清空这里
									if (TextUtils.isEmpty(parameterList.get(
											"lastTaskId").toString())
											&& !publishList.isEmpty()) {
										publishList.clear();
									}

									publishList.addAll(historyMsg.getPage()
											.getData());
									if (publishAdapter != null) {
										publishAdapter.notifyDataSetChanged();
									}
									// Compares the server's total with this page's size; for
									// example, total 25 and 10 rows gives true, while total 10 and
									// 10 rows gives false.
									if (historyMsg.getPage().getTotal() > historyMsg
											.getPage().getData().size()) {
										publishHasMore = true;
									} else {
										publishHasMore = false;
									}

									// Ends the pull-refresh animation and re-arms load-more; an
									// empty page then marks load-more as finished.
									publishView.setRefreshSuccess();
									publishView.startLoadMore();

									if (historyMsg.getPage().getData() == null
											|| (historyMsg.getPage().getData()
													.size() < 1)) {
										publishView.setLoadMoreSuccess();
									}

									// Swaps between the list and the empty placeholder depending
									// on whether any rows remain.
									if (publishList == null
											|| publishList.size() == 0) {
										if (publishView != null) {
											publishView.setVisibility(View.GONE);
										}
										if (publishLinear != null) {
											publishLinear
													.setVisibility(View.VISIBLE);
										}
									} else {
										if (publishView != null) {
											publishView
													.setVisibility(View.VISIBLE);
										}
										if (publishLinear != null) {
											publishLinear
													.setVisibility(View.GONE);
										}
									}
								} else {
									if (!historyMsg.getPage().getData()
											.isEmpty()) {
										lastTaskId = historyMsg.getLastTaskId();
									}

									// For role "2", a first-page reply always clears the list
									// before appending.
									if (TextUtils.isEmpty(parameterList.get(
											"lastTaskId").toString())) {
										if (acceptList != null) {
											acceptList.clear();
										}
									}

									acceptList.addAll(historyMsg.getPage()
											.getData());
									if (acceptAdapter != null) {
										acceptAdapter.notifyDataSetChanged();
									}
									if (historyMsg.getPage().getTotal() > historyMsg
											.getPage().getData().size()) {
										acceptHasMore = true;
									} else {
										acceptHasMore = false;
									}

									acceptView.setRefreshSuccess();
									acceptView.startLoadMore();

									if (historyMsg.getPage().getData() == null
											|| (historyMsg.getPage().getData()
													.size() < 1)) {
										acceptView.setLoadMoreSuccess();
									}

									if (acceptList == null
											|| acceptList.size() == 0) {
										if (acceptView != null) {
											acceptView.setVisibility(View.GONE);
										}
										if (acceptLinear != null) {
											acceptLinear
													.setVisibility(View.VISIBLE);
										}
									} else {
										if (acceptView != null) {
											acceptView.setVisibility(View.VISIBLE);
										}
										if (acceptLinear != null) {
											acceptLinear
													.setVisibility(View.GONE);
										}
									}
								}

							}
						}
					}
				} else {

					// Any empty reply is reported as a server timeout; for deletes nothing else is
					// reset.
					Toast.makeText(WeTrackActivity.this, "访问服务器超时",
							Toast.LENGTH_LONG).show();
					if (url.equals(delUrl)) {
						return;
					}
					// Stops the refresh and load-more indicators of the list the request belonged
					// to.
					if (parameterList.get("role").toString().equals("1")) {
						publishView.setRefreshSuccess();
						publishView.startLoadMore();
						publishView.setLoadMoreSuccess();
					} else {
						acceptView.setRefreshSuccess();
						acceptView.startLoadMore();
						acceptView.setLoadMoreSuccess();
					}
				}
			}
		});
		mAbTask.execute(item);
	}

	private void clear() {
		// Empties the current role's list so the old status's rows do not show while the new tab
		// loads; the matching adapter must already exist.
		if ("1".equals(role)) {
			publishList.clear();
			publishAdapter.notifyDataSetChanged();
		} else {
			acceptList.clear();
			acceptAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * 导航点击监听事件
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Changing the page fires onPageSelected, which resets the lists and moves the cursor.
			tabPager.setCurrentItem(index);
		}
	}

	/**
	 * 页面适配器
	 * <p>
	 * MyPagerAdapter the myPagerAdapter class
	 * </p>
	 */
	private class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;
		public boolean publish;

		public MyPagerAdapter(List<View> mListViews, boolean publish) {
			this.mListViews = mListViews;
			this.publish = publish;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// Adds the page view only for the three known positions.
			if (position < 3) {
				container.addView(mListViews.get(position));
			}

			// The publish flag chooses which static list and adapter fields this page sets up;
			// each instantiated page reassigns them, so they point at the page instantiated last.
			if (publish) {
				if (position == 0) {
					publishView = (ZrcListView) container
							.findViewById(R.id.pull_down_view);
					publishLinear = (LinearLayout) container
							.findViewById(R.id.pull_down_linear);

					initPublishAdapter();
					// The page position doubles as the status value: page 0 sends "0", page 1 "1",
					// page 2 "2".
					init(role, true, "0");
				}
				if (position == 1) {
					publishView = (ZrcListView) container
							.findViewById(R.id.two_pull_down_view);
					publishLinear = (LinearLayout) container
							.findViewById(R.id.two_pull_down_linear);

					initPublishAdapter();
					init(role, true, "1");
				}
				if (position == 2) {
					publishView = (ZrcListView) container
							.findViewById(R.id.three_pull_down_view);
					publishLinear = (LinearLayout) container
							.findViewById(R.id.three_pull_down_linear);

					initPublishAdapter();
					init(role, true, "2");
				}
			} else {
				if (position == 0) {
					acceptView = (ZrcListView) container
							.findViewById(R.id.pull_down_view);
					acceptLinear = (LinearLayout) container
							.findViewById(R.id.pull_down_linear);

					initAcceptAdapter();
					init(role, true, "0");
				}
				if (position == 1) {
					acceptView = (ZrcListView) container
							.findViewById(R.id.two_pull_down_view);
					acceptLinear = (LinearLayout) container
							.findViewById(R.id.two_pull_down_linear);

					initAcceptAdapter();
					init(role, true, "1");
				}
				if (position == 2) {
					acceptView = (ZrcListView) container
							.findViewById(R.id.three_pull_down_view);
					acceptLinear = (LinearLayout) container
							.findViewById(R.id.three_pull_down_linear);

					initAcceptAdapter();
					init(role, true, "2");
				}

			}

			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity comparison is enough.
			return view == object;
		}
	}

	/**
	 * 页卡切换监听
	 * <p>
	 * MyOnPageChangeListener the myOnPageChangeListener class
	 * </p>
	 */
	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {

		/**
		 * Copied once at construction from AnimationImgWidth.
		 */
		int tabWidth = AnimationImgWidth;

		@Override
		public void onPageSelected(int position) {
			// The dialog stays open until a request's update() removes it.
			AbDialogUtil.showProgressDialog(WeTrackActivity.this, 0, "正在加载...");
			Animation animation = null;
			tabIndex = position;

			clear();

			// Both flags are reset because the new status tab starts its paging again.
			publishHasMore = true;
			acceptHasMore = true;

			// Slides the cursor from the old tab to the new one; with tabWidth 360, moving from
			// page 2 to page 0 gives TranslateAnimation(720, 0, 0, 0).
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(tabWidth, 0, 0, 0);
				}
				if (currIndex == 2) {
					animation = new TranslateAnimation(tabWidth * 2, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, tabWidth, 0, 0);
				}
				if (currIndex == 2) {
					animation = new TranslateAnimation(tabWidth * 2, tabWidth, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 1) {
					animation = new TranslateAnimation(tabWidth, tabWidth * 2, 0, 0);
				}
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, tabWidth * 2, 0, 0);
				}
				break;
			default:
				break;
			}

			if (animation != null) {
				animation.setFillAfter(true);
				// A 1 ms duration with fillAfter makes the cursor jump and stay at the new tab.
				animation.setDuration(1);
				cursor.startAnimation(animation);
			}
			// Updated after the switch because the animation needs the previous index.
			currIndex = position;

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Application-wide flag; the paused role and tab are reloaded only when it is set, and it
		// is then cleared so the reload happens once.
		boolean isSuccess = EBangApplication.getInstance().isSuccess();
		if (isFirst) {
			if (isFirst && isSuccess) {
				if ("1".equals(pausedRole)) {
					init("1", true, pausedTab + "");
				} else {
					init("2", true, pausedTab + "");
				}
				EBangApplication.getInstance().setSuccess(false);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isFirst = true;
		// Saves the tab and role so onResume can request the same view.
		pausedTab = currIndex;
		pausedRole = role;
	}

	public void getListView(PublishAssignmentAdapter adapter,
			ZrcListView listView, final List<HistoryTaskVo> list) {
		// Pull-down header and load-more footer styling for the list.
		SimpleHeader header = new SimpleHeader(this);
		header.setTextColor(0xff555555);
		header.setCircleColor(0xff555555);
		listView.setHeadable(header);
		// 设置加载更多的样式（可选）
		SimpleFooter footer = new SimpleFooter(this);
		footer.setCircleColor(0xff555555);
		listView.setFootable(footer);
		// 下拉刷新需要这个属性
		listView.setItemAnimForTopIn(R.anim.topitem_in);
		// 上拉加载更多需要这个属性
		listView.setItemAnimForBottomIn(R.anim.bottomitem_in);
		listView.setAdapter(adapter);
		listView.setBackgroundColor(0xffebebeb);
		// item点击, 跳转到别的界面
		listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			@Override
			public void onItemClick(ZrcListView parent, View view, int position,
					long id) {
				// Rows with id -1 do not open details.
				if (id != -1) {
					TextView type = (TextView) view
							.findViewById(R.id.classify);
					Intent intent = new Intent(WeTrackActivity.this,
							MyAssigmentDetailsActivity.class);
					// The task id is read from the tag on the row's R.id.classify view.
					intent.putExtra("taskId", String.valueOf(type.getTag()));
					startActivity(intent);
				}
			}
		});

		listView.setOnItemLongClickListener(new ZrcListView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(ZrcListView parent, View view,
					final int position, long id) {

				AbDialogUtil.showAlertDialog(WeTrackActivity.this, "提示",
						"确定删除该任务", new AbAlertDialogFragment.AbDialogOnClickListener() {

							@Override
							public void onPositiveClick() {
								// Looks up the task in the list bound to this view, at the
								// long-pressed position.
								Long taskId = list.get(position)
										.getTaskId();
								params.put("taskId", taskId.toString());
								httpRequest(params, delUrl);
								delNum = position;
							}

							@Override
							public void onNegativeClick() {

							}
						});

				// Returning true consumes the long click.
				return true;
			}
		});

	}

	/**
	 * Returns the shared live list itself.
	 */
	public static List<HistoryTaskVo> getPublishList() {
		return publishList;
	}

	// 刷新
	public void onRefresh() {
		if ("1".equals(role)) {
			init("1", true, tabIndex + "");
			// The adapter is redrawn with its current rows right away, and the reply refreshes it
			// again when it arrives.
			publishAdapter.notifyDataSetChanged();
		} else {
			init("2", true, tabIndex + "");
			acceptAdapter.notifyDataSetChanged();
		}
	}

	// 加载更多
	public void onLoadMore() {
		if ("1".equals(role)) {
			// Requests the next page after lastTaskId; once the last reply showed no more rows, it
			// only stops the footer.
			if (publishHasMore) {
				init("1", false, tabIndex + "");
				publishAdapter.notifyDataSetChanged();
			} else {
				publishView.stopLoadMore();
			}
		} else {
			if (acceptHasMore) {
				init("2", false, tabIndex + "");
				acceptAdapter.notifyDataSetChanged();
			} else {
				acceptView.stopLoadMore();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_option:
			// A new popup is built on each click of the option bar.
			showWindow = new ShowWindow(v, this, classification,
					R.drawable.bg_choosearea_mid);
			optionList = showWindow.getListView();
			popupWindow = showWindow.getPop();
			optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					tv_title.setText(scopeValue.get(position));
					// The popup row index selects both the title label and the role key.
					role = scopeKey.get(position);
					if ("1".equals(role)) {
						// Rebuilds the pager so the pages bind the list fields for the chosen
						// role.
						InitViewPager(true);
					} else {
						InitViewPager(false);
						// For role "2" on tab 0, the first page is also requested here explicitly.
						if (currIndex == 0) {
							init(role, true, currIndex + "");
						}
					}
					if (popupWindow != null) {
						popupWindow.dismiss();
					}
				}
			});
			break;
		}
	}
}
