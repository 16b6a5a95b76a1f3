/*
 * Shows the user's task history as two lists, published tasks (role "1") and accepted tasks (role
 * "2"), each split over three swipeable status tabs with a sliding cursor under the tab headers.
 * The pager adapter binds each instantiated page's list view to a shared adapter and starts its
 * first fetch. Pull-to-refresh, load-more, the option popup, resume and deletion all lead to init,
 * which builds the request map and passes it to httpRequest. httpRequest fetches in a background
 * AbTask, then in its update callback replaces or appends rows in the static lists, switches
 * between list and empty-state layouts, and handles status "401" by clearing session data and
 * offering sign-out. The fields role, tabTitle and lastTaskId decide what the next request asks
 * for.
 */
package ren.ebang.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import ren.ebang.model.AllResMsgVo;
import ren.ebang.model.task.GetHistoryTaskVo;
import ren.ebang.model.task.HistoryTaskVo;
import ren.ebang.ui.adapters.PublishAssignmentAdapter;
import ren.ebang.ui.common.view.LazyViewPager;
import ren.ebang.ui.common.view.pulldown.ShowWindow;
import ren.ebang.ui.common.zrclistview.SimpleFooter;
import ren.ebang.ui.common.zrclistview.SimpleHeader;
import ren.ebang.ui.common.zrclistview.ZrcListView;
import ren.ebang.ui.task.JobHuntDetailedActivity;
import ren.ebang.ui.task.MyAssigmentDetailsActivity;
import ren.ebang.util.BimpUtil;
import ren.ebang.util.CustomDialog;
import ren.ebang.util.MyUtil;

/**
 * Hosts the pager, the role popup and the request handling; the static lists and adapters are
 * shared with anything calling the static accessors below.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class TrackFragment extends Fragment implements View.OnClickListener {
	// Rebuilt each time a published page is instantiated; removePublishItem and clear use it
	// directly, so it must exist before they run.
	private static PublishAssignmentAdapter publishAdapter = null;
	private static PublishAssignmentAdapter acceptAdapter = null;
	// Empty-state layout shown in place of the published list when it has no rows.
	private static LinearLayout publishLinear = null;
	private static LinearLayout acceptLinear = null;
	private Activity mActivity;
	private LinearLayout option;
	// Static row lists backing both adapters; responses clear or append to these in place.
	private static List<HistoryTaskVo> acceptList = new ArrayList<HistoryTaskVo>();
	private static List<HistoryTaskVo> publishList = new ArrayList<HistoryTaskVo>();
	private ImageView cursor;
	private LazyViewPager tabPager;
	private List<View> tabViews;
	private ZrcListView publishView;
	private ZrcListView acceptView;
	private LinearLayout leftTab;
	private LinearLayout middleTab;
	private LinearLayout rightTab;
	// Equals one third of the screen width; initImageView uses it to place the cursor on the
	// starting tab.
	private int offset = 0;// 动画图片偏移量
	// Tab the cursor currently sits on; onPageSelected compares it with the new position to choose
	// where the slide starts.
	private int currIndex = 0;// 当前页卡编号
	private int cursorWidth;// 光标宽度
	private TextView tv_title;
	private ShowWindow showWindow;
	private ListView window;
	private PopupWindow popupWindow;
	// Written by the background get and read by update, so the latest response overwrites the
	// previous one.
	GetHistoryTaskVo historyMsg;
	String returnStr;
	// Paging cursor: taken from the last non-empty response, reset to "" on tab change, and sent
	// only when loading more.
	private String lastTaskId;
	private ViewGroup.LayoutParams cursorParams;
	private String historyUrl = "https://api.service.example/api/task/his";
	// Becomes true at the first onPause, so onResume refetches only after the fragment has been
	// paused at least once.
	private boolean isFirst = false;
	// Written by instantiateItem (last page position built) and by onPause (selected tab); used as
	// the status for getListView's first fetch and the onResume refetch.
	private int num;
	private String pausedRole;
	// Whether more published rows remain on the server; onLoadMore for the published list sends a
	// request only while this is true.
	private boolean pullMyCon = true;
	private AllResMsgVo allResMsgVo;
	private CustomDialog.Builder builder;
	// Never reassigned in this class, so the first pager is always built in published mode.
	private boolean flag = true;
	// Selected tab index, sent as the "status" parameter.
	private int tabTitle;
	private String delUrl = "https://api.service.example/api/task/delete";
	// Position of the most recent delete request in its list.
	static int delNum;
	// Message 88 is sent after a successful delete and reloads the current role's list from its
	// first page.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 88) {
				onRefresh();
			}
		}
	};
	// "1" selects the published list and "2" the accepted one; changed only through the option
	// popup.
	private String role = "1";
	// scopeKey and scopeValue are parallel: index i of each describes the same popup entry.
	private List<String> scopeKey = new ArrayList<String>();
	private List<String> scopeValue = new ArrayList<String>();
	private List<Map<String, String>> trackAll;

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This progress dialog is dismissed by the update callback of the first request.
		mActivity = getActivity();
		AbDialogUtil.showProgressDialog(mActivity, 0, "正在加载...");
		View view = inflater.inflate(R.layout.activity_publish, null);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		option = (LinearLayout) view.findViewById(R.id.ll_option);
		option.setOnClickListener(this);
		// The fragment always starts on tab 0 with the cursor under it.
		tabTitle = 0;
		currIndex = tabTitle;
		leftTab = (LinearLayout) view.findViewById(R.id.text1); 
		middleTab = (LinearLayout) view.findViewById(R.id.text2);
		rightTab = (LinearLayout) view.findViewById(R.id.text3);
		cursor = (ImageView) view.findViewById(R.id.cursor); 
		tabPager = (LazyViewPager) view.findViewById(R.id.vPager); 

		// Builds the popup entries, each pairing an id ("1" or "2") with its label.
		trackAll = new ArrayList<Map<String, String>>();
		scopeValue.add("人人帮我");
		scopeValue.add("我帮人人");
		scopeKey.add("1");
		scopeKey.add("2");
		for (int i = 0; i < scopeValue.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", scopeKey.get(i));
			map.put("name", scopeValue.get(i));
			trackAll.add(map);
		}
		// The layout params must be fetched before initImageView, which writes the cursor width
		// into them.
		cursorParams = cursor.getLayoutParams();
		// Order matters: the cursor is sized first so MyOnPageChangeListener can copy its width,
		// and the pager comes last because instantiating its pages triggers the first fetch.
		initImageView();
		initTextView();
		initViewPager(flag);
		return view;
	}

	private void initTextView() {
		// Header clicks only move the pager; onPageSelected handles the cursor, clearing and
		// loading.
		leftTab.setOnClickListener(new MyOnClickListener(0));
		middleTab.setOnClickListener(new MyOnClickListener(1));
		rightTab.setOnClickListener(new MyOnClickListener(2));
	}

	private void initImageView() {

		// Sizes the cursor to one third of the screen; for a 1080 px screen the cursor is 360 px
		// wide and tab 2 starts at 720 px.
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		cursorParams.width = screenW / 3;
		cursorWidth = screenW / 3;
		cursor.setLayoutParams(cursorParams);
		offset = (screenW / 3);// 计算偏移量
		Matrix matrix = new Matrix();
		// tabTitle is 0 when onCreateView calls this, so the cursor starts untranslated.
		switch (tabTitle) {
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

	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {
		/**
		 * Copied once when the listener is built, so initImageView must run first or every slide
		 * would use width 0.
		 */
		int tabWidth = cursorWidth;
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Resetting the cursor makes the new tab start from its first page, and the current
			// role's load-more footer is stopped.
			lastTaskId = "";
			if ("1".equals(role)) {
				if (publishView != null) {
					publishView.stopLoadMore();
				}
			} else {
				if (acceptView != null) {
					acceptView.stopLoadMore();
				}
			}

			Animation animation = null;
			tabTitle = position;                            
			// Clears the current role's rows and shows the loading dialog; this method sends no
			// request itself.
			clear();
			pullMyCon = true;
			AbDialogUtil.showProgressDialog(mActivity, 0, "正在加载...");

			// The slide starts at the old tab and ends at the new one; for example, moving from
			// tab 0 to tab 2 translates from 0 to 2 * tabWidth. Reselecting the same tab leaves
			// the animation null.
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
			}
			if (animation != null) {
				// A 1 ms duration makes the cursor jump, and fill-after keeps it at the end
				// position.
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(1);
				cursor.startAnimation(animation);
			}
			// Recorded last so the next selection slides from this tab.
			currIndex = position;
		}
	}

	// In published mode (roles true) pages bind to the published list, otherwise to the accepted
	// list. Each instantiation rebinds publishView or acceptView, so those fields point at the
	// most recently built page, not always the visible one.
	private class MyPagerAdapter extends PagerAdapter {

		public List<View> mListViews;
		public boolean roles;

		public MyPagerAdapter(List<View> mListViews, boolean roles) {
			this.mListViews = mListViews;
			this.roles = roles;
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
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// initViewPager supplies exactly three views, so every page is added.
			if (position < 3) {
				container.addView(mListViews.get(position));
			}
			// Remembered so getListView's fetch uses this page's position as the status.
			num = position;
			if (roles) {
				System.out.println("roles =  " + roles);
				// Each page layout uses its own view ids, so the lookups branch on position;
				// container.findViewById searches across every page added to the pager.
				if (position == 0) {
					publishView = (ZrcListView) container
							.findViewById(R.id.pull_down_view);
					publishLinear = (LinearLayout) container
							.findViewById(R.id.pull_down_linear);
					TextView task = (TextView) container
							.findViewById(R.id.immediate_release_btn); // 快速发布任务
					TextView findJob = (TextView) container
							.findViewById(R.id.search_task_btn); // 搜索任务
					initPublishAdapter(task, findJob);
				}
				if (position == 1) {
					publishView = (ZrcListView) container
							.findViewById(R.id.two_pull_down_view);
					publishLinear = (LinearLayout) container
							.findViewById(R.id.two_pull_down_linear);
					TextView task = (TextView) container
							.findViewById(R.id.two_immediate_release_btn); // 快速发布任务
					TextView findJob = (TextView) container
							.findViewById(R.id.two_search_task_btn); // 搜索任务
					initPublishAdapter(task, findJob);
				}
				if (position == 2) {
					publishView = (ZrcListView) container
							.findViewById(R.id.three_pull_down_view);
					publishLinear = (LinearLayout) container
							.findViewById(R.id.three_pull_down_linear);
					TextView task = (TextView) container
							.findViewById(R.id.three_immediate_release_btn); // 快速发布任务
					TextView findJob = (TextView) container
							.findViewById(R.id.three_search_task_btn); // 搜索任务
					initPublishAdapter(task, findJob);
				}
			} else {
				System.out.println("roles =  " + roles);
				if (position == 0) {
					acceptView = (ZrcListView) container
							.findViewById(R.id.pull_down_view);
					acceptLinear = (LinearLayout) container
							.findViewById(R.id.pull_down_linear);
					TextView task = (TextView) container
							.findViewById(R.id.immediate_release_btn); // 快速发布任务
					TextView findJob = (TextView) container
							.findViewById(R.id.search_task_btn); // 搜索任务
					initAcceptAdapter(task, findJob);
				}
				if (position == 1) {
					acceptView = (ZrcListView) container
							.findViewById(R.id.two_pull_down_view);
					acceptLinear = (LinearLayout) container
							.findViewById(R.id.two_pull_down_linear);
					TextView task = (TextView) container
							.findViewById(R.id.two_immediate_release_btn); // 快速发布任务
					TextView findJob = (TextView) container
							.findViewById(R.id.two_search_task_btn); // 搜索任务
					initAcceptAdapter(task, findJob);
				}
				if (position == 2) {
					acceptView = (ZrcListView) container
							.findViewById(R.id.three_pull_down_view);
					acceptLinear = (LinearLayout) container
							.findViewById(R.id.three_pull_down_linear);
					TextView task = (TextView) container
							.findViewById(R.id.three_immediate_release_btn); // 快速发布任务
					TextView findJob = (TextView) container
							.findViewById(R.id.three_search_task_btn); // 搜索任务
					initAcceptAdapter(task, findJob);
				}
			}
			// Returns the page view itself, which is why isViewFromObject can compare by identity.
			return mListViews.get(position);
		}

	}

	// Moves the pager to a fixed tab index when a header is clicked.
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			tabPager.setCurrentItem(index);
		}
	};

	// Inflates three fresh pages and a new adapter on every call, so a role switch rebuilds all
	// views; currIndex keeps the selected tab.
	private void initViewPager(boolean publishRole) {
		tabViews = new ArrayList<View>();
		LayoutInflater mInflater = mActivity.getLayoutInflater();
		tabViews.add(0, mInflater.inflate(R.layout.item_tab_listview, null));
		tabViews.add(1, mInflater.inflate(R.layout.item_two_listview, null));
		tabViews.add(2, mInflater.inflate(R.layout.item_three_listview, null));
		tabPager.setAdapter(new MyPagerAdapter(tabViews, publishRole));
		tabPager.setCurrentItem(currIndex);
		tabPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 请求服务器
	 * 
	 * @param role 角色（1，发布 2，接收）
	 * @param flag true 刷新，false 加载更多
	 * @param status 页卡编号
	 */
	private void init(String role, boolean flag, String status) {
		// flag true sends an empty lastTaskId, which makes the response replace the list; false
		// sends the stored cursor and the rows are appended.
		Map<String, String> map = new HashMap<String, String>();
		map.put("role", role);
		map.put("status", status);
		if (flag) {
			map.put("lastTaskId", "");
		} else {
			map.put("lastTaskId", lastTaskId);
		}
		httpRequest(map, historyUrl);
	}

	// Always refreshes the published list for the selected tab, whatever role is current.
	public void onRefreshAb() {
		init("1", true, tabTitle + "");
	}

	/**
	 * 获得已发布列表
	 * 
	 * @param task
	 * @param findJob
	 */
	private void initPublishAdapter(TextView task, TextView findJob) {
		// A new adapter over the shared publishList is built for each instantiated page;
		// getListView then wires the list and starts its fetch.
		publishAdapter = new PublishAssignmentAdapter(mActivity, publishList,
				R.layout.item_publish_assignment, new int[] { R.id.classify,
						R.id.time, R.id.classify_img, R.id.synopsis_text,
						R.id.tip, R.id.ok, R.id.day, R.id.bottom_btn1,
						R.id.bottom_btn2, R.id.button, R.id.gratuity,
						R.id.bottom_btn3, R.id.bottom_btn4, R.id.bottom_btn5,
						R.id.cancel, R.id.gratuity }, true);
		getListView(publishAdapter, publishView, publishList, task, findJob);
	}

	/**
	 * 获得已接受列表
	 * 
	 * @param task
	 * @param findJob
	 */
	private void initAcceptAdapter(TextView task, TextView findJob) {
		acceptAdapter = new PublishAssignmentAdapter(mActivity, acceptList,
				R.layout.item_publish_assignment, new int[] { R.id.classify,
						R.id.time, R.id.classify_img, R.id.synopsis_text,
						R.id.tip, R.id.ok, R.id.day, R.id.bottom_btn1,
						R.id.bottom_btn2, R.id.button, R.id.gratuity,
						R.id.bottom_btn3, R.id.bottom_btn4, R.id.bottom_btn5,
						R.id.cancel, R.id.gratuity }, false);
		getListView(acceptAdapter, acceptView, acceptList, task, findJob);
	}

	/**
	 * 请求网络
	 * 
	 * @param parameterList
	 *            封装参数集合
	 * @param url
	 *            网络请求地址
	 */
	private void httpRequest(final Map<String, ?> parameterList,
			final String url) {
		// For published requests the list is shown and the empty layout hidden before fetching; if
		// the published views are not bound yet, the accepted views are switched instead.
		if ("1".equals(parameterList.get("role"))) {
			if (publishView != null && publishLinear != null) {
				publishView.setVisibility(View.VISIBLE);
				publishLinear.setVisibility(View.GONE);
			} else if (acceptView != null && acceptLinear != null) {
				acceptView.setVisibility(View.VISIBLE);
				acceptLinear.setVisibility(View.GONE);
			}
		}
		// get runs the network call; any exception leaves returnStr null, which update treats as a
		// timeout.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			@Override
			public void get() {
				try {
					returnStr = HttpUtil.webRequest(parameterList, url,
							mActivity);
					System.out.println("轨迹" +returnStr);
				} catch (Exception e) {
					returnStr = null;
				}
			}

			@Override
			public void update() {
				// The loading dialog is dismissed first, on every outcome.
				AbDialogUtil.removeDialog(mActivity);
				if (!TextUtils.isEmpty(returnStr)) {
					allResMsgVo = JSON.parseObject(returnStr,
							AllResMsgVo.class);
					// Any status other than "401" is handled by URL; "401" goes to the sign-out
					// branch.
					if (!allResMsgVo.getStatus().equals("401")) {
						// After a successful delete, message 88 makes the handler reload the
						// current list from its first page.
						if (url.equals(delUrl)) { // 删除
							if (MyUtil.getRequest(returnStr, getActivity())) {
								AbToastUtil.showToast(mActivity, "删除成功");
								handler.sendEmptyMessage(88);
							}
						}

						if (url.equals(historyUrl)) { // 历史记录
							historyMsg = JSON.parseObject(returnStr,
									GetHistoryTaskVo.class);
							if (historyMsg != null) {
								if (MyUtil.getRequest(returnStr,
										getActivity())) {
									// The cursor moves only when the page had rows; an empty page
									// keeps the previous one.
									if (!historyMsg.getPage().getData()
											.isEmpty()) {
										lastTaskId = String.valueOf(historyMsg
												.getLastTaskId());
									}

									// The role is read from the request map, not the field, so a
									// response always lands in the list it was requested for.
									if (parameterList.get("role").toString()
											.equals("1")) { // 已发布
										// An empty lastTaskId in the request means a refresh, so
										// old rows are cleared before appending; a load-more keeps
										// them.
										if (TextUtils
												.isEmpty(parameterList.get(
														"lastTaskId")
														.toString())
												&& !publishList.isEmpty()) {
											publishList.clear();
										}
										publishList.addAll(historyMsg.getPage()
												.getData());
										if (publishAdapter != null) {
											publishAdapter
													.notifyDataSetChanged();
										}
										// Compares the server total with this response's row count
										// only; for example, total 25 with 10 rows gives true, and
										// so does a second page of 10.
										if (historyMsg.getPage().getTotal() > historyMsg
												.getPage().getData().size()) {
											pullMyCon = true;
											if (publishView != null) {
												publishView.startLoadMore();
											}
										} else {
											pullMyCon = false;
											if (publishView != null) {
												publishView.stopLoadMore();
											}
										}
										// Ends both the pull-to-refresh and the load-more
										// animations, whatever the result.
										if (publishView != null) {
											publishView.setRefreshSuccess("");
											publishView.setLoadMoreSuccess();
										}
										// Shows the list when it has rows, otherwise the
										// empty-state layout.
										if (publishList != null
												&& publishList.size() != 0) {
											if (publishView != null) {
												publishView
														.setVisibility(View.VISIBLE);
											}
											if (publishLinear != null) {
												publishLinear
														.setVisibility(View.GONE);
											}
										} else {
											if (publishView != null) {
												publishView
														.setVisibility(View.GONE);
											}
											if (publishLinear != null) {
												publishLinear
														.setVisibility(View.VISIBLE);
											}
										}
									} else { // 已接受
										// The accepted branch mirrors the published one but never
										// changes pullMyCon.
										if (!historyMsg.getPage().getData()
												.isEmpty()) {
											lastTaskId = String
													.valueOf(historyMsg
															.getLastTaskId());
										}
										if (TextUtils.isEmpty(parameterList
												.get("lastTaskId").toString())
												&& !acceptList.isEmpty()) {
											acceptList.clear();
										}
										acceptList.addAll(historyMsg.getPage()
												.getData());
										if (acceptAdapter != null) {
											acceptAdapter.notifyDataSetChanged();
										}
										if (historyMsg.getPage().getTotal() > historyMsg
												.getPage().getData().size()) {
											if (acceptView != null) {
												acceptView.startLoadMore();
											}
										} else {
											if (acceptView != null) {
												acceptView.stopLoadMore();
											}
										}
										if (acceptView != null) {
											acceptView.setRefreshSuccess("");
											acceptView.setLoadMoreSuccess();
										}
										if (acceptList != null
												&& acceptList.size() != 0) {
											if (acceptView != null) {
												acceptView
														.setVisibility(View.VISIBLE);
											}
											if (acceptLinear != null) {
												acceptLinear
														.setVisibility(View.GONE);
											}
										} else {
											if (acceptView != null) {
												acceptView
														.setVisibility(View.GONE);
											}
											if (acceptLinear != null) {
												acceptLinear
														.setVisibility(View.VISIBLE);
											}
										}
									}
								}
							}
						}
					} else {
						/* 清空数据 */
						MyUtil.cancellationData(mActivity);
						// The builder is created only once per fragment, so later "401" responses
						// clear the data without showing the dialog again. "Cancel" only
						// dismisses; "confirm" signs out.
						try {
							if (builder == null) {
								builder = new CustomDialog.Builder(mActivity);
								builder.setMessage("您未登录或已经在别的地方登录");
								builder.setTitle("您未登录");
								builder.setPositiveButton("取消",
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								builder.setNegativeButton("确定",
										new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
												/* 清空数据 返回登录页面 */
												MyUtil.signOut(mActivity);
											}
										});
								builder.create().show();
							}
						} catch (Exception e) {

						}
					}
				} else {
					// A null or empty response is reported as a server timeout, and the list's
					// refresh and load-more states are ended.
					Toast.makeText(mActivity, "访问服务器超时", Toast.LENGTH_LONG)
							.show();
					// 删除请求没有 role，结束当前显示的列表
					if ("1".equals(parameterList.containsKey("role") ? parameterList.get("role") : role)) {
						// The view for the chosen role must already be bound here, since it is
						// used without a null check.
						publishView.setRefreshSuccess("");
						publishView.setLoadMoreSuccess();
					} else {
						acceptView.setRefreshSuccess("");
						acceptView.setLoadMoreSuccess();
					}
				}
			}
		});
		// Starts the background call; get runs first and update follows with its result.
		mAbTask.execute(item);
	}

	// Empties the current role's list; that role's adapter must already exist.
	private void clear() {
		if ("1".equals(role)) {
			publishList.clear();
			publishAdapter.notifyDataSetChanged();
		} else {
			acceptList.clear();
			acceptAdapter.notifyDataSetChanged();
		}
	}

	// Refetches once after a pause when the application's success flag is set, using the role and
	// tab saved in onPause, then resets the flag so it does not repeat.
	@Override
	public void onResume() {
		super.onResume();
		boolean isSuccess = EBangApplication.getInstance().isSuccess();
		if (isFirst && isSuccess) {
			if ("1".equals(pausedRole)) {
				init("1", true, num + ""); // 发布求助列表
			} else {
				init("2", true, num + ""); // 接受求助列表
			}
			EBangApplication.getInstance().setSuccess(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the role and tab so onResume reloads the same list.
		isFirst = true;
		num = tabTitle;
		pausedRole = role;
	}

	/** 获取ListView */
	public void getListView(final PublishAssignmentAdapter adapter,
			ZrcListView listView, final List<HistoryTaskVo> list,
			TextView task, TextView findJob) {
		// 设置下拉刷新样式
		SimpleHeader header = new SimpleHeader(mActivity);
		// Sets the pull-to-refresh header and load-more footer styles before attaching the
		// adapter.
		header.setTextColor(0xff555555);
		header.setCircleColor(0xff555555);
		listView.setHeadable(header);

		// 设置加载更多样式
		SimpleFooter footer = new SimpleFooter(mActivity);
		footer.setCircleColor(0xff555555);
		listView.setFootable(footer);

		listView.setAdapter(adapter);
		listView.setBackgroundColor(0xffebebeb);

		/** 点击ListView item回调 */
		listView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view, int position, long id) {
				// Skips rows with id -1 and rapid repeat taps; the task id comes from the tag on
				// the row's classify view.
				if (id != -1 && !MyUtil.isFastClick()) {
					TextView type = (TextView) view.findViewById(R.id.classify);
					Intent intent = new Intent(mActivity, MyAssigmentDetailsActivity.class);
					intent.putExtra("taskId", String.valueOf(type.getTag()));
					startActivity(intent);
				}
			}
		});

		/** 长按ListView item回调 */
		listView.setOnItemLongClickListener(new ZrcListView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(ZrcListView parent, View view,
					final int position, long id) {
				// A long press asks for confirmation before sending a delete request.
				AbDialogUtil.showAlertDialog(mActivity, "提示", "确定删除该任务",
						new AbAlertDialogFragment.AbDialogOnClickListener() {

							@Override
							public void onPositiveClick() {
								if (!MyUtil.isFastClick()) {
									// position indexes the list passed in for this view, so it
									// must still match the displayed rows when the user confirms.
									Long taskId = list.get(position)
											.getTaskId();
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("taskId", taskId.toString());
									httpRequest(map, delUrl);
									// Recorded after the request starts; the delete map carries no
									// role, so a timeout falls back to the role field.
									delNum = position;
								}
							}

							@Override
							public void onNegativeClick() {

							}
						});
				return true;
			}
		});

		/** 下拉刷新回调，开始刷新 */
		listView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				onRefresh();
			}
		});

		/** 上拉加载更多回调，开始加载更多 */
		listView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			@Override
			public void onStart() {
				onLoadMore();
			}
		});
		// Opening the task creation screen first empties the shared BimpUtil image buffers and
		// recycles their bitmaps, then starts it with request code 1025.
		task.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mActivity, JobHuntDetailedActivity.class);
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
				mActivity.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		// Casts the host activity to MainActivity, so the fragment must be hosted there.
		findJob.setOnClickListener(new View.OnClickListener() { // 寻求任务列表

			@Override
			public void onClick(View v) {
				((MainActivity) mActivity).returnHome();
			}
		});
		System.out.println("我执行了几次");
		// Every page binding triggers a first-page fetch for the current role, with num as the
		// status.
		init(role, true, num + ""); // 已发布求助列表
	}

	/** 删除ListView里特定某项下标 */
	public static void removePublishItem(int position) {
		// Static, so it uses the static adapter; it must be called with a valid index after a
		// published page exists.
		getPublishList().remove(position);
		publishAdapter.notifyDataSetChanged();
	}

	public static List<HistoryTaskVo> getPublishList() {
		return publishList;
	}

	// Replaces the static reference; only adapters built afterwards use the new list.
	public static void setPublishList(List<HistoryTaskVo> publishList) {
		TrackFragment.publishList = publishList;
	}

	public static List<HistoryTaskVo> getAcceptList() {
		return acceptList;
	}

	public static void setAcceptList(List<HistoryTaskVo> acceptList) {
		TrackFragment.acceptList = acceptList;
	}

	// Reloads the current role's selected tab from its first page.
	public void onRefresh() {
		if ("1".equals(role)) { // 已发布求助列表刷新
			init("1", true, tabTitle + "");
			publishAdapter.notifyDataSetChanged();
		} else { // 已接受求助列表刷新
			init("2", true, tabTitle + "");
			acceptAdapter.notifyDataSetChanged();
		}
	}

	// The published list asks for more only while pullMyCon is true, otherwise it just ends the
	// footer; the accepted list always sends a request.
	public void onLoadMore() {
		System.out.println("加载更多");
		if ("1".equals(role)) { // 已发布求助列表加载更多
			if (pullMyCon) {
				init("1", false, tabTitle + "");
				publishAdapter.notifyDataSetChanged();
			} else {
				publishView.setLoadMoreSuccess();
			}
		} else { // 已接受求助列表加载更多
			init("2", false, tabTitle + "");
			acceptAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onClick(View v) {
		// Opens the role popup. A selection updates the title and role and rebuilds the pager in
		// that mode, and the popup closes afterwards.
		switch (v.getId()) {
		case R.id.ll_option:
			showWindow = new ShowWindow(v, mActivity, trackAll,
					R.drawable.bg_choosearea_mid);
			window = showWindow.getListView();
			popupWindow = showWindow.getPop();
			window.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					tv_title.setText(scopeValue.get(position));
					role = scopeKey.get(position);
					if ("1".equals(role)) {
						initViewPager(true);						
					} else {
						initViewPager(false);
						// For the accepted role on tab 0, a fetch is also sent directly, in
						// addition to the one page binding triggers.
						if (currIndex == 0){
							init(role, true,
									currIndex + "");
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
