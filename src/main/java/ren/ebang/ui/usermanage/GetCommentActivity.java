/*
 * Shows a pull-to-refresh, paged list of star evaluations from the server, filtered by direction
 * and by kind. One shared params map holds every filter and the paging cursor. onCreate, the two
 * filter popups, refresh and load-more each change that map and then call httpRequest. httpRequest
 * fetches the reply, then in update() parses it into mList and rebuilds the adapter. An empty
 * lastEvaluationId marks a first-page request, which clears mList before adding rows. listCon, set
 * from each reply's total, decides whether load-more asks for another page.
 */
package ren.ebang.ui.usermanage;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.EvaluationHistoryVo;
import ren.ebang.model.task.GetEvaluationHistoryVo;
import ren.ebang.ui.adapters.OtherAssignmentAdapter;
import ren.ebang.ui.common.view.pulldown.ShowWindow;
import ren.ebang.ui.common.zrclistview.SimpleFooter;
import ren.ebang.ui.common.zrclistview.SimpleHeader;
import ren.ebang.ui.common.zrclistview.ZrcListView;
import ren.ebang.util.MyUtil;

/**
 * 说明：评价界面
 */
public class GetCommentActivity extends AbActivity implements View.OnClickListener {
    private LinearLayout ll_title;
    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_title;
    private PopupWindow popupWindow;
    private ImageView main_ico;
    /**
     * Set by get() of each request and read by its update(); being static, one value is shared by
     * every instance of this activity.
     */
    static String returnStr;//返回的json字符串
    private GetEvaluationHistoryVo hEvaluationMsg;//历史评价
    private OtherAssignmentAdapter myListViewAdapter = null;//listView适配器
    private List<EvaluationHistoryVo> mList;
    private Intent intent;
    private ShowWindow showWindow;//设置筛选条件框
    private ListView popupList;
    /**
     * Filled by MyUtil.getAllKinds; each row is read through its "id" and "name" keys when a kind
     * is picked.
     */
    private List<Map<String, String>> classification;//精确筛选的具体值
    /**
     * Direction rows built in onCreate from scopeKey and scopeValue, each with "id" and "name"
     * keys.
     */
    private List<Map<String, String>> evaluation;//初筛
    private String historyEvaluationUrl = "https://api.service.example/api/task/getEvaluations";//历史评价请求地址
    private ZrcListView nListView;//上下拉刷新listView
    private LinearLayout publish;
    private LinearLayout accept;
    /**
     * Cursor taken from each accepted reply and sent back on load-more; before any accepted reply
     * it is null, and the string concatenation in onLoadMore would produce the text "null".
     */
    private Long lastEvaluationId;//用于ListView加载下一页
    private Map<String, Object> params;//请求参数
    /**
     * scopeValue and scopeKey are parallel lists: the label at index i belongs to the key at index
     * i, so a popup position indexes both.
     */
    private List<String> scopeValue = new ArrayList<>();
    private List<String> scopeKey = new ArrayList<>();
    /**
     * Starts true and is reset by every accepted reply; when false, onLoadMore ends the footer
     * without a request.
     */
    private boolean listCon = true;//ListView加载下一页的判断参数
    /**
     * Holds only the most recent page; update() replaces it with the reply's data, then appends it
     * to mList.
     */
    private List<EvaluationHistoryVo> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAbContentView(R.layout.activity_history_assignm);
        EBangApplication.getInstance().addActivity(this);
        intent = getIntent();
        // true asks for direction "1", and a missing extra defaults to false, which is direction
        // "2".
        boolean type = intent.getBooleanExtra("type", false);
        main_ico = (ImageView) findViewById(R.id.main_ico);
        tv_title = (TextView) findViewById(R.id.tv_title);
        nListView = (ZrcListView) findViewById(R.id.mlistview);
        publish = (LinearLayout) findViewById(R.id.publish);
        accept = (LinearLayout) findViewById(R.id.accept);
        tv_title.setText("星级评价");
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
        ll_title = (LinearLayout) findViewById(R.id.ll_title);
        mList = new ArrayList<>();
        // Removed in update() of the first request, on success or failure alike.
        AbDialogUtil.showProgressDialog(this, 0, "正在加载...");
        classification = new ArrayList<>();
        evaluation = new ArrayList<>();
        MyUtil.getAllKinds(this, classification, true);
        scopeValue.add("评价TA人");
        scopeValue.add("TA人评价");
        scopeKey.add("1");
        scopeKey.add("2");

        // Pairs keys and labels by index: index 0 gives id "1" with name "评价TA人", and index 1
        // gives id "2" with name "TA人评价".
        for (int i = 0; i < scopeValue.size(); i++) {
            Map<String, String> map = new HashMap<>();
            map.put("id", scopeKey.get(i));
            map.put("name", scopeValue.get(i));
            evaluation.add(map);
        }
        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(0xff555555);
        header.setCircleColor(0xff555555);
        nListView.setHeadable(header);
        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(0xff555555);
        nListView.setFootable(footer);

        //下拉刷新
        nListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                onRefresh();
            }
        });
        //上拉加载更多
        nListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                onLoadMore();
            }
        });
        main_ico.setOnClickListener(this);
        publish.setOnClickListener(this);
        accept.setOnClickListener(this);
        params = new HashMap<>();
        // When a userId is passed, every request carries it, and the ll_title row, which holds
        // tv_left and tv_right, is hidden.
        if (!TextUtils.isEmpty(intent.getStringExtra("userId"))) {
            params.put("userId", intent.getStringExtra("userId"));
            ll_title.setVisibility(View.GONE);

        }
        // Only the true case relabels tv_left; for false the label from the layout stays.
        if (type) {
            params.put("evaluteDir", "1");
            tv_left.setText("评价TA人");
        } else {
            params.put("evaluteDir", "2");
        }
        // An empty cursor makes update() clear mList, so the first reply fills the list from the
        // top.
        params.put("lastEvaluationId", "");
        httpRequest(params, historyEvaluationUrl);
    }

    //点击事件
    @Override
    public void onClick(View v) {
        // Each filter tap builds a new ShowWindow and binds a new item listener; main_ico closes
        // the screen.
        switch (v.getId()) {

            case R.id.publish:
                //选择评价方向
                showWindow = new ShowWindow(v, this, evaluation, R.drawable.bg_choosearea_mid);
                popupList = showWindow.getListView();
                popupWindow = showWindow.getPop();
                popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        tv_left.setText(scopeValue.get(position));
                        // A new direction starts again from its first page.
                        params.put("evaluteDir", scopeKey.get(position));
                        params.put("lastEvaluationId", "");
                        if (popupWindow != null)
                        {
                            popupWindow.dismiss();
                        }
                        httpRequest(params, historyEvaluationUrl);
                    }
                });

                break;

            case R.id.accept:
                //选择分类
                showWindow = new ShowWindow(v, this, classification, R.drawable.bg_choosearea_mid);
                popupList = showWindow.getListView();
                popupWindow = showWindow.getPop();
                popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        tv_right.setText(classification.get(position).get("name"));
                        // The kind filter stays in params for all later requests, including
                        // refresh and paging, until another kind is picked; a new kind starts
                        // again from its first page.
                        params.put("kindId", classification.get(position).get("id"));
                        params.put("lastEvaluationId", "");

                        if (popupWindow != null)
                        {
                            popupWindow.dismiss();
                        }
                        httpRequest(params, historyEvaluationUrl);
                    }
                });
                break;
            case R.id.main_ico:
                // Result code 1021 is set only when the "con" extra is exactly "0"; in every case
                // the activity then finishes.
                if (getIntent().getStringExtra("con") != null && getIntent().getStringExtra("con").equals("0")) {
                    setResult(1021, new Intent());
                }
                finish();
                break;
        }
    }

    /**
     * Keeps every filter in params and resets only the cursor, so the reply replaces mList instead
     * of being appended to it.
     */
    public void onRefresh() {
        params.put("lastEvaluationId", "");
        httpRequest(params, historyEvaluationUrl);
        nListView.startLoadMore();
    }

    //加载下一页数据
    public void onLoadMore() {
        // The request runs asynchronously, so notifyDataSetChanged only redraws the rows already
        // shown; the new page appears when update() rebuilds the adapter.
        if (listCon) {
            params.put("lastEvaluationId", lastEvaluationId + "");
            httpRequest(params, historyEvaluationUrl);
            if (myListViewAdapter != null) {
                myListViewAdapter.notifyDataSetChanged();
            }
        } else {
            nListView.setLoadMoreSuccess();
        }

    }

    /**
     * Called after every accepted reply: a new adapter is built over mList with the item view ids
     * in the order given and set on the list.
     */
    private void init() {
        myListViewAdapter = new OtherAssignmentAdapter(this, mList, R.layout.item_others_layout, new int[]{R.id.sex,
                R.id.age,
                R.id.name,
                R.id.time,
                R.id.room_ratingbar,
                R.id.appraise,
                R.id.hint,
                R.id.hint_text},
                nListView);
        nListView.setAdapter(myListViewAdapter);
    }

    //获取评价信息http网络请求
    private void httpRequest(final Map<String, Object> parameterList, final String url) {
        // As used here, get() only fetches the reply and update() does all work on views, the
        // dialog and the lists.
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListener() {

            @Override
            public void get() {
                try {
                    returnStr = HttpUtil.webRequest(parameterList, url,GetCommentActivity.this);
                } catch (Exception e) {
                    // Any failure leaves returnStr null, so update() takes the timeout branch.
                    returnStr = null;
                }
            }

            @Override
            public void update() {
                AbDialogUtil.removeDialog(GetCommentActivity.this);
                if (!TextUtils.isEmpty(returnStr)) {
                    // The reply is parsed before MyUtil.getRequest checks it; the cursor, lists
                    // and listCon change only when that check returns true.
                    hEvaluationMsg = JSON.parseObject(returnStr, GetEvaluationHistoryVo.class);
                    if (MyUtil.getRequest(returnStr, GetCommentActivity.this)) {
                        lastEvaluationId = hEvaluationMsg.getLastEvaluationId();
                        if (list != null) {
                            list.clear();
                        }
                        // Reads the cursor from the shared params at reply time. An empty value
                        // means a first-page request from onCreate, a filter pick or refresh, so
                        // old rows are dropped before the new page is added.
                        if(TextUtils.isEmpty(params.get("lastEvaluationId").toString())){
                            if(mList != null){
                                mList.clear();
                            }
                        }
                        list = hEvaluationMsg.getPage().getData();
                        mList.addAll(list);
                        // Compares the total with the size of this page, not of mList: a total of
                        // 25 with a page of 10 gives true, and a total of 8 with 8 rows gives
                        // false.
                        if (hEvaluationMsg.getPage().getTotal() > list.size()) {
                            listCon = true;
                        } else {
                            listCon = false;
                        }
                        init();
                        nListView.setRefreshSuccess("");
                        nListView.startLoadMore();
                        // The footer is marked done only when the page has at least one row.
                        if (hEvaluationMsg.getPage().getData() != null && hEvaluationMsg.getPage().getData().size() > 0) {
                            nListView.setLoadMoreSuccess();
                        }
                    }
                } else {
                    // On an empty or null reply, both the refresh header and the load-more footer
                    // are ended so the list does not keep showing progress.
                    Toast.makeText(GetCommentActivity.this, "访问服务器超时", Toast.LENGTH_LONG).show();
                    nListView.setRefreshSuccess("");
                    nListView.startLoadMore();
                    nListView.setLoadMoreSuccess();
                }
            }
        });
        mAbTask.execute(item);
    }

    //触摸其他地方关闭软键盘代码块
    private void HideSoftInput(IBinder token) {
        // A null token, such as a view not yet attached, leaves the keyboard alone.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checks only presses, and always passes the event on to super, so the touched view still
        // gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                HideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the press lands outside it. The
     * bounds are strict: an EditText at left 20 with width 100 has right 120, so a press at x 120
     * counts as outside.
     */
    private boolean isHideInput(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略这个事件。
        return false;
    }

}
