/*
 * Drives the find-work home screen: it inflates the layout and wires toolbar buttons that switch
 * between a pull-down task list (GetListView) and a map (GetMainMap), a keyword search mode, a
 * refresh button and a publish button. Task data enters through the static gainData. Without a
 * network it feeds locally buffered rows to the map or the list; with one it stores the
 * coordinates and calls httpRequest, whose background task posts the parameters, parses a
 * NearbyAssignmentVo, copies head image URLs and hands the rows to the map or the list by
 * dataModel. Nearly all state is static and first set in onCreateView, so gainData, startLod and
 * httpRequest need a view to have been created first. The changeCon and searchCon flags track
 * map-versus-list and search-versus-normal toolbar.
 */
package ren.ebang.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.map.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.AssignmentDataVo;
import ren.ebang.model.task.AssignmentPageVo;
import ren.ebang.model.task.NearbyAssignmentVo;
import ren.ebang.ui.common.zrclistview.ZrcListView;
import ren.ebang.ui.task.JobHuntDetailedActivity;
import ren.ebang.ui.voice.PronunciationBroadcast;
import ren.ebang.util.BimpUtil;
import ren.ebang.util.MyUtil;

/**
 * 找活页面fragment
 */
@SuppressLint("DefaultLocale")
public class TaskFragment extends Fragment implements View.OnClickListener {
    /**
     * Raw response body, written by the background get() and read by update(); it is set to null
     * when the request throws.
     */
    static String returnStr;
    /**
     * Rows of the most recent successful page, replaced by each response rather than appended to;
     * the function button shows whatever it holds on the map.
     */
    private static List<AssignmentDataVo> assignmentList;

    /**
     * update() parses a response only when the request URL equals this string exactly; for any
     * other URL it just removes the dialog and stops locating.
     */
    private static String taskUrl = "https://api.service.example/api/task/get";
    private static Activity mActivity;
    /**
     * Coordinates from the last networked gainData call, passed to the list's setData; they stay 0
     * until such a call, and the offline path reuses the stored values.
     */
    private static double longitude = 0;
    private static double latitude = 0;
    private static ZrcListView customListView;
    private static LinearLayout noData;
    /**
     * Rows of the first page (page "0"), set on both the offline and networked paths.
     */
    private static List<AssignmentDataVo> assignmentListOne;
    private static GetListView getListView;
    private static GetMainMap getMainMap;
    /**
     * hasMore flag from the last successful response; the offline path passes the stored value
     * again.
     */
    private static boolean isMore;
    public LinearLayout tabulation;
    private ImageView main_ico;
    private LinearLayout search;
    private EditText add_search;
    private ImageView searchBtn;
    private ImageView function;
    private ImageView center_button;
    private ImageView title;
    private TextView createTask;
    private TextView refreshData;
    /**
     * One inflated item view that is handed to every map setData call.
     */
    private static View mapTaskItems;
    static AssignmentPageVo assignmentPage;
    /**
     * 任务实体类
     */
    private static NearbyAssignmentVo taskResponse;// 任务
    private View view;// fragment加载后的view
    private InputMethodManager manager;
    /**
     * Taken from the last parsed response and sent back as a parameter on pages other than "0".
     */
    private static String maxTaskId;
    private MapView mMapView = null;
    public String lod = "";

    /**
     * True while the list is shown; the function button sets it false when the map opens, and the
     * center button's map branch sets it true again.
     */
    private boolean changeCon = true;
    /**
     * True for the normal toolbar; false in search mode, where the left icon acts as a back
     * button.
     */
    private boolean searchCon = true;

    public static Activity getmActivity() {
        return mActivity;
    }

    public static void setmActivity(Activity mActivity) {
        TaskFragment.mActivity = mActivity;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is kept in a static field, so the static methods use the activity of
        // whichever instance most recently created its view.
        setmActivity(getActivity());
        mActivity = getActivity();
        // The progress dialog shown here is removed in httpRequest's update().
        AbDialogUtil.showProgressDialog(mActivity, 0, "正在加载...");
        view = inflater.inflate(R.layout.activity_cp_home_page_map, null);
        manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        /*-------------------实例化控件-----------------------*/
        tabulation = (LinearLayout) view.findViewById(R.id.tabulation); // 将要更改的布局
        noData = (LinearLayout) view.findViewById(R.id.pull_down_linear);
        createTask = (TextView) view.findViewById(R.id.immediate_release_btn);
        refreshData = (TextView) view.findViewById(R.id.search_task_btn);
        customListView = (ZrcListView) view.findViewById(R.id.pull_down_view);
        // The list is reset on every view creation, so the map shows nothing until a response
        // arrives.
        assignmentList = new ArrayList<AssignmentDataVo>();
        main_ico = (ImageView) view.findViewById(R.id.main_ico);
        function = (ImageView) view.findViewById(R.id.function);
        center_button = (ImageView) view.findViewById(R.id.center_button);
        title = (ImageView) view.findViewById(R.id.title);
        search = (LinearLayout) view.findViewById(R.id.search);
        add_search = (EditText) view.findViewById(R.id.add_search);
        searchBtn = (ImageView) view.findViewById(R.id.search_btn);

        createTask.setOnClickListener(this);
        refreshData.setOnClickListener(this);
        assignmentListOne = new ArrayList<AssignmentDataVo>();
        mapTaskItems = inflater.inflate(R.layout.item_map_assignment, null);
        searchBtn.setOnClickListener(this);
        main_ico.setOnClickListener(this);
        function.setOnClickListener(this);
        center_button.setOnClickListener(this);
        mMapView = (MapView) view.findViewById(R.id.bmapViews);
        // The screen starts in list mode, matching changeCon's initial true.
        mMapView.setVisibility(View.GONE);
        // Both helpers are built after mActivity is set, because they receive it.
        getMainMap = new GetMainMap(mActivity, mMapView, view);
        getListView = new GetListView(mActivity, customListView, view);
        // A missing network only produces a toast here; gainData checks again and falls back to
        // buffered rows.
        if (!MyUtil.testingNetwork(getActivity())) {
            AbToastUtil.showToast(mActivity, "您的网络不给力，请检查");
        }
        add_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Reacts to the IME send action or an Enter key; a blank keyword skips the search,
                // but the keyboard is still hidden and the event is consumed.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String keyword = add_search.getText().toString();
                    if (!TextUtils.isEmpty(keyword) && keyword.length() > 0) {
                        getListView.setCondition(keyword);
                    }
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });
        return view;
    }

    /**
     * 获取任务接口加载完成后才能使用
     *
     * @param personParams
     * @param task_url
     * @param longitudes
     * @param latitudes
     */
    public static void gainData(Map<String, Object> personParams, String task_url, double longitudes, double latitudes) {

        // personParams must hold "dataModel" and "page". Offline, dataModel "1" sends buffered
        // rows to the map and anything else sends them to the list with the stored coordinates;
        // for example, dataModel "1" with page "0" shows the buffer on the map and also makes it
        // the first page.
        if (!MyUtil.testingNetwork(mActivity)) {
            if (personParams.get("dataModel").toString().equals("1")) {
                getMainMap.setData(EBangApplication.getInstance().taskBufferDB.selectHomePageAll(), mapTaskItems);
            } else {
                getListView.setData(longitude, latitude, EBangApplication.getInstance().taskBufferDB.selectHomePageAll(),
                        isMore);
            }
            if (personParams.get("page").toString().equals("0")) {
                assignmentListOne = EBangApplication.getInstance().taskBufferDB.selectHomePageAll();
            }
        } else {
            // When MainActivity reports isConflictDialogShown, no request is sent and the stored coordinates
            // stay as they were.
            if (!((MainActivity) mActivity).isConflictDialogShown()) {
                // The coordinates are stored only when a request is actually sent.
                longitude = longitudes;
                latitude = latitudes;
                httpRequest(personParams, task_url);
            }
        }
    }

    /**
     * 返回map和list状态
     *
     * @return
     */
    public String getLod() {
        return lod;
    }

    /**
     * map定位结束
     */
    public void stopLod() {
        getMainMap.stopLod();
    }

    /**
     * map生命周期管理的暂停地图
     */
    public void onPauses() {
        getMainMap.onPauses();
    }

    /**
     * map生命周期管理的重启地图
     */
    public void onResumes() {
        getMainMap.onResume();
    }

    /**
     * map生命周期管理的销毁地图
     */
    public void onDestroys() {
        getMainMap.onDestroys();
    }

    @Override
    public void onClick(View v) {
        // Clicks that MyUtil.isFastClick reports as too fast are dropped.
        if (MyUtil.isFastClick()) {

        } else {
            Intent intent;
            switch (v.getId()) {
                // 左边logo
                case R.id.main_ico:
                    // In search mode this button returns to the normal toolbar, resets the list's
                    // data model and refreshes it.
                    if (searchCon) {
                        // 语音播报
                        intent = new Intent(mActivity, PronunciationBroadcast.class);
                        startActivityForResult(intent, 0);
                        // 进入跳转动画
                        mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        // 返回
                        function.setVisibility(View.VISIBLE);
                        title.setVisibility(View.VISIBLE);
                        center_button.setVisibility(View.VISIBLE);
                        search.setVisibility(View.GONE);
                        main_ico.setImageResource(R.drawable.bg_pronunciation_main);
                        // 返回初始状态
                        getListView.dataModelChange();
                        // 刷新
                        getListView.onRefresh();
                        searchCon = true;
                    }
                    break;
                // 中间按钮
                case R.id.center_button:
                    // 切换数据
                    if (changeCon) {
                        function.setVisibility(View.GONE);
                        title.setVisibility(View.GONE);
                        center_button.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                        main_ico.setImageResource(R.drawable.btn_back);
                        // 返回初始状态
                        getListView.dataModelChange();
                        searchCon = false;
                    } else {
                        function.setVisibility(View.VISIBLE);
                        center_button.setImageResource(R.drawable.icon_search);
                        mMapView.setVisibility(View.GONE);
                        tabulation.setVisibility(View.VISIBLE);
                        getMainMap.onPauses();
                        getListView.init();
                        // This branch runs only when changeCon is false, so the flip always sets
                        // it to true.
                        changeCon = changeCon ? false : true;
                    }
                    break;
                // 切换
                case R.id.function:
                    // Acts only in list mode; the button becomes invisible on the map, so leaving
                    // the map goes through the center button.
                    if (changeCon) {
                        function.setVisibility(View.INVISIBLE);
                        center_button.setImageResource(R.drawable.icon_entry);
                        mMapView.setVisibility(View.VISIBLE);
                        tabulation.setVisibility(View.GONE);
                        getMainMap.initMap();
                        // The map is filled from the last fetched page rather than from a new
                        // request.
                        getMainMap.setData(assignmentList, mapTaskItems);
                        getMainMap.onResume();
                        // Always ends false here, marking map mode.
                        changeCon = changeCon ? false : true;
                        searchCon = true;
                    }
                    break;
                // 立即发布
                case R.id.immediate_release_btn:
                    /** 点击立即发布按钮跳转发布页面 */
                    Intent newIntent = new Intent(mActivity,JobHuntDetailedActivity.class);
                    // 清空以前保存的图片
                    if (BimpUtil.drr.size() > 0) {
                        BimpUtil.drr.clear();
                    }
                    if (BimpUtil.bmp.size() > 0) {
                        // Each cached bitmap is recycled to release its pixel memory, then dropped.
                        for (int i = 0; i < BimpUtil.bmp.size(); i++) {
                            BimpUtil.bmp.get(i).recycle();
                        }
                        BimpUtil.bmp.clear();
                    }
                    // Resets BimpUtil.max to 0 along with the other picture caches.
                    if (BimpUtil.max > 0) {
                        BimpUtil.max = 0;
                    }
                    startActivityForResult(newIntent, 1025);
                    // 进入跳转动画
                    mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                // 刷新
                case R.id.search_task_btn:
                    // The refresh starts before the dialog is shown; update() removes the dialog
                    // when the response comes back.
                    getListView.onRefresh();
                    AbDialogUtil.showProgressDialog(mActivity, 0, "加载中...");
                    break;
                // 搜索
                case R.id.search_btn:
                    // Does the same as the keyboard action, but leaves the keyboard open.
                    String keyword = add_search.getText().toString();
                    if (!TextUtils.isEmpty(keyword) && keyword.length() > 0) {
                        getListView.setCondition(keyword);
                    }
                    break;
            }
        }
    }

    /**
     * 地图开始定位
     */
    public static void startLod() {
        getMainMap.startLod(true);
    }

    /**
     * 此类用于获取任务界面后台数据
     *
     * @param parameterList 接口参数
     * @param url           接口路径
     */
    public static void httpRequest(Map<String, Object> parameterList, String url) {
        // 不是第一页并且maxTaskId不为空则加上如果是第一页刷新会返回新的maxtaskid
        if (parameterList.get("page").toString().equals("0") || TextUtils.isEmpty(maxTaskId)) {
        } else {
            parameterList.put("maxTaskId", maxTaskId);
        }
        // get() performs the network call and stores the body in returnStr, and update() then
        // reads it to change the views.
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListener() {
            @Override
            public void get() {
                try {
                    // Any exception becomes null, which update() reports as a network error.
                    returnStr = HttpUtil.webRequest(parameterList, url, mActivity);
                    System.out.println(returnStr);
                } catch (Exception e) {
                    returnStr = null;
                }
            }

            @Override
            public void update() {
                // The dialog is removed and locating is stopped for every outcome, before the
                // response is checked.
                AbDialogUtil.removeDialog(mActivity);
                getMainMap.stopLod();
                if (returnStr != null) {
                    // 任务接口返回值
                    if (url.equals(taskUrl)) {
                        taskResponse = JSON.parseObject(returnStr, NearbyAssignmentVo.class);
                        if (taskResponse != null) {
                            // MyUtil.getRequest judges success from the raw string. On failure the
                            // server's msg is shown, or a generic network error when msg is null.
                            if (MyUtil.getRequest(returnStr, getmActivity())) {
                                // 如果是第一页刷新清空列表
                                if (parameterList.get("page").toString().equals("0")) {
                                    // The cleared object may also be held as assignmentListOne or
                                    // by a helper from an earlier page.
                                    assignmentList.clear();
                                }
                                // 任务查询的maxtaskid ，重新刷新会有刷新的id ，搜索一直为空
                                maxTaskId = taskResponse.getMaxTaskId();
                                // 获取pojo（没有 data 的回复当作空的一页）
                                assignmentList = taskResponse.getData() == null ? new ArrayList<AssignmentDataVo>() : taskResponse.getData();
                                // 为头像地址赋值
                                for (int i = 0; i < assignmentList.size(); i++) {
                                    // Each row's head image URL is copied from the nested
                                    // headImgUrl object into headUrl, which is the field the views
                                    // read; a publisher without a head image has none to copy.
                                    if (taskResponse.getData().get(i).getHeadImgUrl() != null) {
                                        assignmentList.get(i).setHeadUrl(taskResponse.getData().get(i).getHeadImgUrl().getFileUrl());
                                    }
                                }
                                // 是否还有数据
                                isMore = taskResponse.isHasMore();

                                // Unlike the page checks, this compares the stored object without
                                // toString, so only the String "1" selects the map.
                                if (parameterList.get("dataModel").equals("1")) {
                                    getMainMap.setData(assignmentList, mapTaskItems);
                                } else {
                                    getListView.setData(longitude, latitude, assignmentList, isMore);
                                }
                                // 如果是第一页则赋值
                                if (parameterList.get("page").toString().equals("0")) {
                                    // For the first page, an empty result hides the list and shows
                                    // the no-data layout; the null checks cover views that have
                                    // not been created.
                                    assignmentListOne = assignmentList;
                                    if (assignmentListOne.isEmpty()) {
                                        if (customListView != null) {
                                            customListView.setVisibility(View.GONE);
                                        }
                                        if (noData != null) {
                                            noData.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (customListView != null) {
                                            customListView.setVisibility(View.VISIBLE);
                                        }
                                        if (noData != null) {
                                            noData.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                // 结束下拉
                                getListView.close();
                            } else {
                                AbToastUtil.showToast(mActivity, taskResponse.getMsg() == null ? "网络错误" : taskResponse.getMsg());
                                getListView.close();
                            }
                        }
                    }
                } else {
                    AbToastUtil.showToast(mActivity, "网络错误");
                    getListView.close();
                }
            }
        });
        // 开始执行后台任务
        mAbTask.execute(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        // The keyboard is hidden only when the window's soft input state is not already hidden and
        // some view holds focus.
        if (mActivity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (mActivity.getCurrentFocus() != null) {
                manager.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * edittex上键盘监听
     */
    public class myOnKey implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returns false in every case, so the key event still reaches the view's default
            // handling.
            if (keyCode == EditorInfo.IME_ACTION_DONE) {
                // 隐藏键盘
                hideKeyboard();
            }
            return false;
        }
    }
}
