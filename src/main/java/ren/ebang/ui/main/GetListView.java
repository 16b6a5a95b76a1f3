/*
 * Drives the home task list. Tasks cached in the local buffer database are shown first. Pages are
 * then requested from the task endpoint through TaskFragment.httpRequest, using the current
 * category, area, sort order and optional keyword. Responses come back through setData, which
 * replaces the database cache on the first page and appends rows to the shown list. Three header
 * tabs open ShowWindow popups; a choice there resets paging and reloads. While no location is
 * known, requests are retried through the handler until one exists.
 */
package ren.ebang.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.global.Constant;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.AssignmentDataVo;
import ren.ebang.ui.adapters.HomeTaskListAdapter;
import ren.ebang.ui.common.view.pulldown.ShowWindow;
import ren.ebang.ui.common.zrclistview.SimpleFooter;
import ren.ebang.ui.common.zrclistview.SimpleHeader;
import ren.ebang.ui.common.zrclistview.ZrcListView;
import ren.ebang.ui.task.TaskDetailActivity;
import ren.ebang.util.GeneralLocationUtil;
import ren.ebang.util.MyUtil;

@SuppressLint("HandlerLeak")
public class GetListView implements View.OnClickListener {
	/**
	 * Static, so the list view from the most recently built GetListView is shared by every
	 * instance.
	 */
	private static ZrcListView customListView;
    private static String taskUrl = "https://api.service.example/api/task/get";
	private String mUserId;
	// 当前页
    private int currentPage = 0;
    private TextView reorder_one, reorder_two, reorder_three;
    private Activity context;
    private HomeTaskListAdapter adapter = null;
	// 类型
	private String category = "";
    // 离你距离
	private String distances = "";
	// 排序
	private String sort = "2";
    private boolean hasMore = true;
    /**
     * Toggled by dataModelChange; when true, requests send dataModel "3" with condition as the
     * keyword.
     */
    private boolean keywordSearch = false;
    private String condition;
	private List<String> scopeValue,scopeKey,sortValue,sortKey;
    private List<Map<String, String>> classAll = new ArrayList<>(), distanceAll = new ArrayList<>(),releaseAll = new ArrayList<>();
	private List<AssignmentDataVo> assignmentList, assignmentListCache;
    private double latitude,longitude;
    private ShowWindow showWindow;
    private PopupWindow popupWindow;
    private ListView window;
    /**
     * Any message runs onRefresh; clickData and onRefresh post message 88 with a delay as a retry
     * while the location is still null.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
			onRefresh();
		}
	};

	private int pageSize = 10;

	public GetListView(Activity context,
                       ZrcListView customListV, View v) {
		customListView = customListV;
		assignmentList = new ArrayList<>();
		// The cached rows are copied into assignmentList so the adapter created in init shows them
		// before the first response arrives.
		assignmentListCache = EBangApplication
				.getInstance().taskBufferDB.selectHomePageAll();
		for (int i = 0; i < assignmentListCache.size(); i++) {
			assignmentList.add(assignmentListCache.get(i));
		}

		this.context = context;
		reorder_one = (TextView) v.findViewById(R.id.reorder_one);
		reorder_two = (TextView) v.findViewById(R.id.reorder_two);
		reorder_three = (TextView) v.findViewById(R.id.reorder_three);
        MyUtil.getAllKinds(context,classAll,true);
        scopeValue = new ArrayList<>();
        scopeKey = new ArrayList<>();
        sortValue = new ArrayList<>();
        sortKey = new ArrayList<>();
        // The leading "不限" entry has an empty key, so picking it leaves distances empty and
        // clickData sends no area parameter.
        scopeValue.add("不限");
        scopeKey.add("");
        for(int i = 0; i < Constant.MIDDLE_RIGHT_TAB.length; i++){
            scopeValue.add( Constant.MIDDLE_RIGHT_TAB[i]);
            scopeKey.add(Constant.MIDDLE_RIGHT_ID[i]);
        }
        // The maps carry "id" and "name" keys for the popup list adapter.
        for (int j = 0; j < scopeValue.size(); j++) {
            Map<String, String> map = new HashMap<>();
            map.put("id", scopeKey.get(j));
            map.put("name", scopeValue.get(j));
            distanceAll.add(map);
        }
        // Index i of MAIN_RIGHT_TAB pairs with MAIN_RIGHT_ID[i]; the loop bound comes from the TAB
        // array, so the ID array must be at least as long.
        for(int i = 0; i < Constant.MAIN_RIGHT_TAB.length; i++){
            sortValue.add(Constant.MAIN_RIGHT_TAB[i]);
            sortKey.add(Constant.MAIN_RIGHT_ID[i]);
        }
        for (int j = 0; j < sortValue.size(); j++) {
            Map<String, String> map = new HashMap<>();
            map.put("id", sortKey.get(j));
            map.put("name", sortValue.get(j));
            releaseAll.add(map);
        }
		reorder_one.setOnClickListener(this);
		reorder_two.setOnClickListener(this);
		reorder_three.setOnClickListener(this);
		init();
	}
    /**
     * Marks the refresh as finished, then starts a load-more and immediately marks it finished.
     */
    public void close(){
        customListView.setRefreshSuccess("");
        customListView.startLoadMore();
        customListView.setLoadMoreSuccess();
    }
	/**
	 * Example: with currentPage 0 and 10 new tasks, the list is cleared, the database home-page
	 * rows are replaced, and the list holds 10 rows. On page 2 the 10 rows are appended to the 20
	 * already shown. If page 0 returns nothing, the list is cleared but the database cache is
	 * kept.
	 */
	public void setData(double longitude, double latitude, List<AssignmentDataVo> assignmentListNew,boolean more) {
		// 加载第一页之前删除缓存
		if (currentPage == 0) {
			assignmentList.clear();
			if (assignmentListNew != null && assignmentListNew.size() > 0) {
				if (EBangApplication
						.getInstance().taskBufferDB.selectHomePageAll().size() > 0) {
					EBangApplication
							.getInstance().taskBufferDB
							.deleteHomePage(EBangApplication
									.getInstance().taskBufferDB
									.selectHomePageAll());
				}
				EBangApplication
						.getInstance().taskBufferDB
						.insertHomePage(assignmentListNew);
			}
		}

		this.longitude = longitude;
		this.latitude = latitude;

		// The null check in the loop condition skips appending when the response has no list.
		for (int j = 0; assignmentListNew != null && j < assignmentListNew.size(); j++) {
			assignmentList.add(assignmentListNew.get(j));
		}
		// Once a response says there are no more pages, load-more stays off until a refresh, a
		// filter change or a new keyword.
		if (!more) {
			hasMore = false;
		}
		adapter.notifyDataSetChanged();
        customListView.setRefreshSuccess("");
        // A null or empty page finishes the load-more footer; with 1 or more rows it is left as it
        // is.
        if (assignmentListNew == null || assignmentListNew.size() <1) {
			customListView.setLoadMoreSuccess();
		}
	}
	// 初始化列表并请求第一页数据
	public void init() {
		// 设置下拉刷新Header
		SimpleHeader header = new SimpleHeader(context);
		// 0xff555555 is an opaque grey in ARGB.
		header.setTextColor(0xff555555);
		header.setCircleColor(0xff555555);
		customListView.setHeadable(header);
		// 设置加载更多的样式
		SimpleFooter footer = new SimpleFooter(context);
		footer.setCircleColor(0xff555555);
		customListView.setFootable(footer);
		// 添加数据
		adapter = new HomeTaskListAdapter(context,
						assignmentList, R.layout.item_home_task, new int[] { R.id.member_head,
						R.id.title, R.id.fee, R.id.distance_text, R.id.synopsis,R.id.sex_img,R.id.name_text, R.id.time_text,R.id.authentication_img, R.id.tag},
						customListView);
		customListView.setAdapter(adapter);
		customListView.setItemsCanFocus(false);
		customListView.setDivider(null);

		customListView.setOnItemLongClickListener(new ZrcListView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(ZrcListView parent, View view,
					int position, long id) {
				// 长按时把item背景设为白色
				LinearLayout lay = (LinearLayout) view
						.findViewById(R.id.item_layout);
				lay.setBackgroundColor(Color.WHITE);
				// Returning false reports the long press as not consumed.
				return false;

			}
		});
		// 设置ListView的单击事件
		customListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {

			@Override
			public void onItemClick(ZrcListView parent, View view,
					int position, long id) {
                if (!MyUtil.isFastClick()) {
                    mUserId = assignmentList.get(position).getUserId();
                    TextView name_text = (TextView) view.findViewById(R.id.name_text);
                    ImageView sex_img = (ImageView) view.findViewById(R.id.sex_img);
                    Intent intent = new Intent(context, TaskDetailActivity.class);
                    // The task id is read from the tag on name_text, not from assignmentList.
                    intent.putExtra("taskId", name_text.getTag() + "");
                    // The type is "my" only when the poster's id is non-empty and equals the
                    // cached logged-in user's id; otherwise it is "other".
                    if (!TextUtils.isEmpty(mUserId) && mUserId.equals(EBangApplication.getInstance().getCacheLand().getUserId())) {
                        intent.putExtra("type", "my");
                    } else {
                        intent.putExtra("type", "other");
                    }
                    context.startActivityForResult(intent, 0);
                }
			}
		});
		customListView
                .setOnRefreshStartListener(new ZrcListView.OnStartListener() {
					@Override
					public void onStart() {
						onRefresh();
					}
				});
		customListView
                .setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
					@Override
					public void onStart() {
						onLoadMore();
					}
				});
        // The first request is always page 0 with dataModel "2" and orderBy "2", regardless of the
        // tab selections.
        Map<String, Object> params = new HashMap<>();
        params.put("area", "");
        params.put("dataModel", "2");
        params.put("page", "0");
        params.put("size", pageSize+"");
        params.put("orderBy","2");
        if(EBangApplication.getLocation() == null){
            // With no location yet, the params go to GeneralLocationUtil instead of being sent
            // directly.
            new GeneralLocationUtil(context,params);
        }else{
            params.put("x", String.valueOf(EBangApplication.getLocation().getLongitude()));
            params.put("y", String.valueOf(EBangApplication.getLocation().getLatitude()));
            TaskFragment.httpRequest(params, taskUrl);
        }
	}

	/**
	 * Resets paging and reloads; the keyword is only sent while keywordSearch is true.
	 */
	public void setCondition(String condition) {
		this.condition = condition;
        hasMore = true;
        currentPage = 0;
        clickData(true);

		// Notifying here redraws the current rows; the new results arrive later through setData.
		adapter.notifyDataSetChanged();
	}
	/**
	 * Flips the mode, so two calls return to plain listing.
	 */
	public void dataModelChange(){
		keywordSearch = !keywordSearch;
	}

	public void onRefresh(){
        if(EBangApplication.getLocation()==null){
            // Retries after 200 ms through the handler, which calls onRefresh again; this repeats
            // until a location exists.
            handler.sendEmptyMessageDelayed(88, 200);
        }
        else{
            hasMore = true;
            currentPage = 0;
            clickData(true);
        }
		
	}

	/**
	 * Requests the next page while hasMore allows it, otherwise stops the footer.
	 */
	public void onLoadMore(){

		if (hasMore) {
			// Incremented before clickData reads it, so after page 0 the next load asks for page
			// 1.
			currentPage = currentPage + 1;
			clickData(false);
		} else {
			customListView.stopLoadMore();
		}
	}

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // 点击类型
            case R.id.reorder_one:
                // Each tap builds and shows a new popup and replaces the popupWindow and window
                // fields.
                showWindow = new ShowWindow(v,context, classAll,R.drawable.bg_choosearea_bg_left);
                window = showWindow.getListView();
                popupWindow = showWindow.getPop();
                window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView groupItem = (TextView) view.findViewById(R.id.groupItem);
                        reorder_one.setText(groupItem.getText().toString());
                        // The tag becomes the category; "-1" or empty sends no kindIds filter.
                        category = String.valueOf(groupItem.getTag());
                        hasMore = true;
                        currentPage = 0;
                        clickData(true);
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
            // 点击离你距离
            case R.id.reorder_two:
                showWindow = new ShowWindow(v,context, distanceAll,R.drawable.bg_choosearea_mid);
                window = showWindow.getListView();
                popupWindow = showWindow.getPop();
                window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView groupItem = (TextView) view.findViewById(R.id.groupItem);
                        reorder_two.setText(groupItem.getText().toString());
                        distances = String.valueOf(groupItem.getTag());
                        hasMore = true;
                        currentPage = 0;
                        clickData(true);
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
            // 点击排序
            case R.id.reorder_three:
                showWindow = new ShowWindow(v,context, releaseAll,R.drawable.bg_choosearea_right);
                window = showWindow.getListView();
                popupWindow = showWindow.getPop();
                window.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView groupItem = (TextView) view.findViewById(R.id.groupItem);
                        reorder_three.setText(groupItem.getText().toString());
                        sort = String.valueOf(groupItem.getTag());
                        hasMore = true;
                        currentPage = 0;
                        clickData(true);
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
                break;

        }
    }

	// 按当前筛选条件请求数据
	private void clickData(boolean operation) {
        if(EBangApplication.getLocation()==null){
        // The retry message runs onRefresh, not clickData, so a load-more attempt without a
        // location turns into a full reload from page 0.
        handler.sendEmptyMessageDelayed(88, 500);
        }
        else {
            Map<String, Object> params = new HashMap<>();
            params.put("page", currentPage + "");
            params.put("size", pageSize + "");
            if (keywordSearch) {
                params.put("keyword", condition);
                params.put("dataModel", "3");
            } else {
                params.put("dataModel", "2");
            }
            if (!TextUtils.isEmpty(category) && !category.equals("-1")) {
                params.put("kindIds", category);
            }
            if (!TextUtils.isEmpty(distances)) {
                params.put("area", distances);
            }
        if(!TextUtils.isEmpty(sort)){
            params.put("orderBy", sort);
        }
            // Refreshes and filter changes (operation true) under ipLocation go through
            // GeneralLocationUtil; load-more uses the stored location directly.
            if (EBangApplication.getInstance().ipLocation && operation) {
                new GeneralLocationUtil(context, params);
            } else {
                // x carries the longitude and y the latitude.
                params.put("x", String.valueOf(EBangApplication.getLocation().getLongitude()));
                params.put("y", String.valueOf(EBangApplication.getLocation().getLatitude()));
                TaskFragment.httpRequest(params, taskUrl);
            }
        }
	}
}
