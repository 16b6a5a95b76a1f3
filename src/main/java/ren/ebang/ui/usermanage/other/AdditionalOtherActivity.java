package ren.ebang.ui.usermanage.other;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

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
import ren.ebang.model.user.UserVo;
import ren.ebang.ui.common.image.ImageShower;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.ui.common.timepicker.util.TextUtil;
import ren.ebang.ui.usermanage.GetCommentActivity;
import ren.ebang.ui.usermanage.im.activity.AlertDialog;
import ren.ebang.ui.usermanage.im.activity.ChatActivity;
import ren.ebang.ui.usermanage.im.activity.InviteMessage;
import ren.ebang.ui.usermanage.im.activity.InviteMessage.InviteMesageStatus;
import ren.ebang.ui.usermanage.im.activity.ReportActivtiy;
import ren.ebang.ui.usermanage.im.activity.WeTrackActivity;
import ren.ebang.ui.usermanage.im.adapter.GroupAdapter;
import ren.ebang.ui.usermanage.im.db.InviteMessgeDao;
import ren.ebang.util.MyUtil;

/**
 * 添加陌生人
 */
public class AdditionalOtherActivity extends AbActivity implements OnClickListener {

    public static final int TYPE_FRIENDS = 0;

    public static final int TYPE_NEARBY = 1;

    public static final int TYPE_TASK = 2;
    public static final int TYPE_SEARCH = 3;
    public static final int CHAT_OTHER = 4;

    /** 用户触发的目的 */
    private String comefromActivity;

    private RoundImageView member_head;
    private ImageView moreBtn, sex_tab;
    private PopupWindow popupWindow;
    private View view;
    private ListView lv_group;
    private TextView name_text, news_btn, sheet, distance_num, age_text,
            agreeBtn, tv_title, id_num;
    private ImageView main_ico, icon_auth;
    private List<String> groups;
    private String myUserId;
    private FriendsDB friendsDB;
    private BlacklistDB blackDB;

    /** 被申请好友的消息 */
    private InviteMessage msg;
    private MyAdapter adapter;
    private List<Long> tags = new ArrayList<Long>();
    private GridView gridView;
    private List<String> kinds = new ArrayList<String>();
    private List<String> codes = new ArrayList<String>();
    private LinearLayout ll_star;
    private int nearbyPeople, age, relationship;
    private String okTextViewString, agreeStr, number, phoneNo, headImgurl;
    private RatingBar room_ratingbar;
    private FriendsDBVo friendsDBVo;
    private boolean againClick = true;
    private boolean againHX = true;

    private InviteMessgeDao messgeDao;
    private List<FriendsDBVo> listFriend;
    private FriendsDBVo passFriend;
    private Intent intent;
    private ProgressDialog progressDialog;
    private SharedPreferences sp;
    private UserInfoResponseVo userInfo;
    private Map<String, Object> params;
    private String userId = null;
    private String userUrl = "https://api.service.example/api/user/get";
    private String userDelUrl = "https://api.service.example/api/user/deleteFriend";
    private String addUserUrl = "https://api.service.example/api/user/addFriend";
    private String blacklistUrl = "https://api.service.example/api/user/blacklist";
    private int type = 4;
    private boolean doubleClick = true;
    static String returnStr;
    private String name, sex, headImg, star, userAge, userSex;
    private boolean addAgain = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_others);
        EBangApplication.getInstance().addActivity(this);
        EBangApplication.getInstance().addChatActivity(this);
        friendsDB = new FriendsDB(this);
        intent = getIntent();
        listFriend = new ArrayList<FriendsDBVo>();
        passFriend = new FriendsDBVo();
        passFriend.setUserid(intent.getStringExtra("userId"));
        passFriend.setUsername(intent.getStringExtra("userName"));
        passFriend.setPortrait(intent.getStringExtra("portrait"));

        comefromActivity = intent.getStringExtra("come");
        sp = getSharedPreferences("config", MODE_PRIVATE);
        myUserId = sp.getString("userId", "");
        blackDB = new BlacklistDB(this);

        if (comefromActivity.equals("add")) {
            okTextViewString = "添加好友";
        } else if (comefromActivity.equals("agree")) {
            okTextViewString = "同意";
            agreeStr = "拒绝";
            msg = (InviteMessage) getIntent().getSerializableExtra("msg");
            messgeDao = new InviteMessgeDao(this);
        }
        listFriend.add(passFriend);
        userId = intent.getStringExtra("userId");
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
        agreeBtn = (TextView) findViewById(R.id.agree_btn);
        id_num = (TextView) findViewById(R.id.id_num);
        room_ratingbar = (RatingBar) findViewById(R.id.room_ratingbar);
        distance_num = (TextView) findViewById(R.id.distance_num);
        news_btn = (TextView) findViewById(R.id.news_btn);
        sheet = (TextView) findViewById(R.id.sheet);
        moreBtn.setVisibility(View.VISIBLE);
        moreBtn.setImageResource(R.drawable.icon_entry);
        gridView = (GridView) findViewById(R.id.grid_tag);
        ll_star = (LinearLayout) findViewById(R.id.ll_star);

        params = new HashMap<String, Object>();
        params.put("userIds", userId);
        if (EBangApplication.getInstance().getLocation() != null) {
            params.put("x",
                    String.valueOf(EBangApplication.getInstance().getLocation()
                            .getLongitude()));
            params.put("y",
                    String.valueOf(EBangApplication.getInstance().getLocation()
                            .getLatitude()));
        }

        room_ratingbar.setStepSize(0.5f);
        room_ratingbar.setMax(10);
        room_ratingbar.setIsIndicator(true);
        news_btn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        moreBtn.setImageResource(R.drawable.icon_more);
        main_ico.setOnClickListener(this);
        agreeBtn.setOnClickListener(this);
        if (!TextUtil.isEmpty(userId)) {
            httpRequest(params, userUrl);
        } else {
            AbToastUtil.showToast(this, "内部错误");
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * 根据不同的模式显示界面
     * 
     * @param type
     */
    private void init(int type) {
        switch (type) {
        case TYPE_FRIENDS:
            news_btn.setVisibility(View.VISIBLE);
            news_btn.setText(okTextViewString);
            if (okTextViewString.equals("同意")) {
                agreeBtn.setVisibility(View.VISIBLE);
                agreeBtn.setText(agreeStr);
            } else {
                agreeBtn.setVisibility(View.GONE);
            }
            break;
        case TYPE_NEARBY:
            news_btn.setVisibility(View.VISIBLE);
            news_btn.setText(okTextViewString);
            agreeBtn.setVisibility(View.VISIBLE);
            agreeBtn.setText(agreeStr);
            break;
        case TYPE_TASK:
            news_btn.setVisibility(View.VISIBLE);
            news_btn.setText(okTextViewString);
            agreeBtn.setVisibility(View.VISIBLE);
            agreeBtn.setText(agreeStr);
            break;
        case CHAT_OTHER:
            break;
        default:
            break;
        }
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (tags == null || tags.size() == 0) ? 0 : tags.size();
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
            View view = getLayoutInflater().inflate(R.layout.grid_tag, null);
            TextView tag = (TextView) view.findViewById(R.id.tv_tag);

            Long code = tags.get(position);
            for (int i = 0; i < kinds.size(); i++) {
                if (code == Integer.parseInt(codes.get(i))) {
                    tag.setText(kinds.get(i));
                }
            }
            return view;
        }
    }

    // 获取参数的请求数据http
    private void httpRequest(final Map<String, Object> parameterList,
            final String url) {
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListener() { // 重写作业类
                    public void get() {
                        try {
                            AbDialogUtil.showProgressDialog(
                                    AdditionalOtherActivity.this, 0, "正在操作...");
                            // 向指定url发送http请求
                            returnStr = HttpUtil.webRequest(parameterList, url,
                                    AdditionalOtherActivity.this);
                            System.out.println(returnStr);
                        } catch (Exception e) {
                            returnStr = null;
                        }

                    }

                    public void update() {
                        doubleClick = true;
                        AbDialogUtil
                                .removeDialog(AdditionalOtherActivity.this);
                        if (!TextUtils.isEmpty(returnStr)) {

                            if (url.equals(AdditionalOtherActivity.this.userUrl)) {
                                userInfo = JSON.parseObject(returnStr,
                                        UserInfoResponseVo.class);
                                if (userInfo != null
                                        && MyUtil.getRequest(returnStr,
                                                AdditionalOtherActivity.this)
                                        && !userInfo.getData().isEmpty()) {

                                    if (userInfo.getData().size() == 1) {
                                        friendsDBVo = new FriendsDBVo();

                                        friendsDBVo.setUserid(String
                                                .valueOf(userInfo.getData()
                                                        .get(0).getUserId()));
                                        friendsDBVo.setPortrait(userInfo
                                                .getData().get(0)
                                                .getHeadImgUrl().getFileThumbUrl());
                                        friendsDBVo.setUsername(userInfo
                                                .getData().get(0).getNickname());

                                        String imageUrl = EBangApplication
                                                .getInstance()
                                                .getResourceAddress();
                                        headImg = userInfo.getData().get(0)
                                                .getHeadImgUrl().getFileUrl();
                                        headImgurl = userInfo.getData().get(0)
                                                .getHeadImgUrl()
                                                .getFileThumbUrl();
                                        if (!TextUtil.isEmpty(imageUrl)) {
                                            MyUtil.loadBitmap(imageUrl
                                                    + headImg, member_head,
                                                    AdditionalOtherActivity.this);
                                        }
                                        if (!"M".equals(userInfo.getData().get(0)
                                                .getSex())) {
                                            sex_tab.setImageResource(R.drawable.icon_woman_tab);
                                        } else {
                                            sex_tab.setImageResource(R.drawable.icon_man_tab);
                                        }
                                        userSex = userInfo.getData().get(0)
                                                .getSex();
                                        sex = userInfo.getData().get(0)
                                                .getSex();
                                        name = userInfo.getData().get(0)
                                                .getNickname();
                                        name_text.setText(name);

                                        id_num.setText(userId);
                                        age = userInfo.getData().get(0)
                                                .getAge();
                                        room_ratingbar.setRating((float) userInfo
                                                .getData().get(0).getStar()
                                                .intValue() / 2);
                                        star = String.valueOf(userInfo.getData()
                                                .get(0).getStar());
                                        age_text.setText(age + "岁");
                                        number = userInfo.getData().get(0)
                                                .getPhoneNo();
                                        sheet.setText(userInfo.getData()
                                                .get(0).getEndTaskCount()
                                                + "单");
                                        distance_num
                                                .setText(userInfo.getData()
                                                        .get(0).getArea()
                                                        .intValue() / 1000 + "km");
                                        phoneNo = userInfo.getData().get(0)
                                                .getPhoneNo();

                                        if (userInfo.getData().get(0)
                                                .getAuthStatus().equals("2")) {
                                            icon_auth
                                                    .setVisibility(View.VISIBLE);
                                        } else {
                                            icon_auth.setVisibility(View.GONE);
                                        }

                                        tags = userInfo.getData().get(0)
                                                .getTags();

                                        adapter = new MyAdapter();
                                        gridView.setAdapter(adapter);

                                    }
                                    type = userInfo.getData().get(0)
                                            .getRelationship();
                                    if (type == 2) { // 好友
                                        okTextViewString = "发送消息";
                                        agreeStr = "打电话";
                                        tv_title.setText("好友");
                                        List<FriendsDBVo> friendsList = new ArrayList<FriendsDBVo>();
                                        FriendsDBVo friendsDBVo = new FriendsDBVo();
                                        friendsDBVo.setUserid(String
                                                .valueOf(userInfo.getData()
                                                        .get(0).getUserId()));
                                        friendsDBVo.setUsername(userInfo
                                                .getData().get(0).getNickname());
                                        friendsDBVo.setPortrait(userInfo
                                                .getData().get(0)
                                                .getHeadImgUrl().getFileUrl());
                                        friendsList.add(friendsDBVo);
                                        friendsDB.updateFriends(friendsList);
                                    } else if (type == 1) { // 黑名单
                                        addPrompt = "此用户已经在您的黑名单，添加好友将会从黑名单中将其移除，您确定要添加TA为好友吗？";
                                        tv_title.setText("陌生人");
                                    } else if (type == 0) {
                                        addPrompt = "你确定要加Ta为好友吗？";
                                        tv_title.setText("陌生人");
                                    }
                                    init(type);
                                    List<BlackListData> listData = blackDB
                                            .selectBlacklistAll();

                                    for (int i = 0; i < listData.size(); i++) {
                                        if (listData
                                                .get(i)
                                                .getUserId()
                                                .equals(String.valueOf(userInfo
                                                        .getData().get(0)
                                                        .getUserId()))) {
                                            agreeBtn.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } else if (url
                                    .equals(AdditionalOtherActivity.this.addUserUrl)) {
                                if (MyUtil.getRequest(returnStr,
                                        AdditionalOtherActivity.this)) {
                                    // 将请求单如数据库重
                                    acceptInvitation(news_btn, userId, msg);
                                }
                            } else if (url
                                    .equals(AdditionalOtherActivity.this.blacklistUrl)) {
                                if (MyUtil.getRequest(returnStr,
                                        AdditionalOtherActivity.this)) {
                                    // 加入黑名单
                                    Toast.makeText(AdditionalOtherActivity.this,
                                            "已经成功加入黑名单", Toast.LENGTH_LONG)
                                            .show();
                                    // 将好友数据数据删除
                                    List<FriendsDBVo> friendsList = new ArrayList<FriendsDBVo>();
                                    FriendsDBVo friendsDBVo = new FriendsDBVo();
                                    friendsDBVo.setUserid(userId);
                                    friendsList.add(friendsDBVo);
                                    friendsDB.deleteFriends(friendsList);
                                    // 黑名单中加入此数据
                                    List<BlackListData> applyList = new ArrayList<BlackListData>();
                                    BlackListData blackListData = new BlackListData();
                                    blackListData.setUserId(userId);
                                    blackListData.setNickname(name);
                                    blackListData.setHeadUrl(headImgurl);
                                    blackListData.setSex(userSex);
                                    blackListData.setStar(star);
                                    blackListData
                                            .setAge(String.valueOf(age));
                                    SimpleDateFormat df = new SimpleDateFormat(
                                            "yyyyMMddHHmmss");
                                    blackListData.setCreateTime(df
                                            .format(new Date()));
                                    applyList.add(blackListData);
                                    blackDB.insertBlacklist(applyList);
                                    AdditionalOtherActivity.this.setResult(1023);
                                    AdditionalOtherActivity.this.finish();
                                }
                            } else { // 删除好友
                                if (MyUtil.getRequest(returnStr,
                                        AdditionalOtherActivity.this)) {
                                    Toast.makeText(AdditionalOtherActivity.this,
                                            "删除好友成功", Toast.LENGTH_LONG)
                                            .show();
                                    FriendsDBVo friends = friendsDB
                                            .find(userId);
                                    if (friends != null) {
                                        List<FriendsDBVo> listFriendsDBVos = new ArrayList<FriendsDBVo>();
                                        listFriendsDBVos.add(friends);
                                        friendsDB.deleteFriends(listFriendsDBVos);
                                    }

                                    AdditionalOtherActivity.this.setResult(1023);
                                    AdditionalOtherActivity.this.finish();
                                }
                            }

                        } else {
                            Toast.makeText(AdditionalOtherActivity.this,
                                    "访问服务器超时", Toast.LENGTH_LONG).show();
                        }
                    }

                });
        mAbTask.execute(item);
    }

    // 不同意
    private void refuse(TextView button, String userId, final InviteMessage msg) {
        final FriendsDBVo applicant = friendsDB.apply(userId);
        if (applicant != null) {
            List<FriendsDBVo> listFriendsDBVos = new ArrayList<FriendsDBVo>();
            listFriendsDBVos.add(applicant);
            friendsDB.deleteApply(listFriendsDBVos);
            button.setVisibility(View.GONE);
            hxRefuse(userId, msg);
        }
    }

    String addPrompt = null;

    public void hxRefuse(String userId, final InviteMessage msg) {

        againClick = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 调用sdk的拒绝方法
                    EMChatManager.getInstance().refuseInvitation(
                            msg.getFrom());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            msg.setStatus(InviteMesageStatus.AGREED);
                            Toast.makeText(AdditionalOtherActivity.this,
                                    "已拒绝方申请", Toast.LENGTH_LONG)
                                    .show();
                            messgeDao.deleteMessage(msg.getFrom());
                            AbDialogUtil
                                    .removeDialog(AdditionalOtherActivity.this);
                            AdditionalOtherActivity.this.setResult(1024);
                            AdditionalOtherActivity.this.finish();
                        }
                    });

                } catch (Exception e) {
                    againHX = false;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(AdditionalOtherActivity.this, "拒绝申请失败",
                                    Toast.LENGTH_LONG).show();
                            AbDialogUtil.removeDialog(AdditionalOtherActivity.this);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userIds", userId);
        if (EBangApplication.getInstance().getLocation() != null) {
            params.put("x",
                    String.valueOf(EBangApplication.getInstance().getLocation()
                            .getLongitude()));
            params.put("y",
                    String.valueOf(EBangApplication.getInstance().getLocation()
                            .getLatitude()));
        }
        if (!TextUtil.isEmpty(userId)) {
            httpRequest(params, userUrl);
        } else {
            AbToastUtil.showToast(this, "内部错误");
        }
    }

    // 同意
    private void acceptInvitation(TextView button, String userId,
            InviteMessage msg) {
        final FriendsDBVo applicant = friendsDB.apply(userId);
        if (applicant != null) {
            List<FriendsDBVo> listFriendsDBVos = new ArrayList<FriendsDBVo>();
            listFriendsDBVos.add(applicant);
            friendsDB.insertFriends(listFriendsDBVos);
            button.setVisibility(View.GONE);
            hxAgree(userId, msg);
        }
    }

    private EMMessage createSentTextMsg(String to) {
        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        TextMessageBody body = new TextMessageBody("我已经同意了你的好友申请，现在可以对话了！");
        msg.addBody(body);
        msg.setTo(to);
        msg.setFrom(EBangApplication.getInstance().cacheLand.getUserId());
        msg.setMsgTime(System.currentTimeMillis());
        return msg;
    }

    public void hxAgree(final String userIdStr, final InviteMessage msg) {

        againClick = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 调用sdk的同意方法
                    EMChatManager.getInstance().acceptInvitation(msg.getFrom());
                    runOnUiThread(new Runnable() {
                        public void run() {
                            msg.setStatus(InviteMesageStatus.AGREED);
                            Toast.makeText(AdditionalOtherActivity.this,
                                    "已同意对方申请", Toast.LENGTH_LONG).show();
                            ContentValues values = new ContentValues();
                            values.put("status", msg.getStatus().ordinal());
                            messgeDao.updateMessage(msg.getId(), values);

                            EMChatManager.getInstance().importMessage(createSentTextMsg(userIdStr),
                                    false);

                            List<String> applyUserIds = new ArrayList<String>();
                            if (EBangApplication.getInstance()
                                    .getApplyUserId() != null
                                    && EBangApplication.getInstance()
                                            .getApplyUserId().size() > 0) {
                                applyUserIds.addAll(EBangApplication.getInstance()
                                        .getApplyUserId());
                                applyUserIds.add(userIdStr);
                            } else
                                applyUserIds.add(userIdStr);
                            EBangApplication.getInstance().setApplyUserId(
                                    applyUserIds);

                            AdditionalOtherActivity.this.setResult(1023);
                            AdditionalOtherActivity.this.finish();
                        }
                    });

                } catch (Exception e) {
                    againHX = false;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(AdditionalOtherActivity.this, "添加失败",
                                    Toast.LENGTH_LONG).show();
                            AbDialogUtil.removeDialog(AdditionalOtherActivity.this);
                        }
                    });

                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (!MyUtil.isFastClick()) { // 防连点
            if (!TextUtils.isEmpty(myUserId)) {
                View mView = mInflater.inflate(R.layout.dig_add_hint, null);
                final TextView title = (TextView) mView
                        .findViewById(R.id.dlg_tiltie);
                final EditText edit = (EditText) mView
                        .findViewById(R.id.dlg_edit);
                final TextView ok = (TextView) mView
                        .findViewById(R.id.dlg_ok);
                TextView cancel = (TextView) mView
                        .findViewById(R.id.dlg_cancel);
                final TextView dlgText = (TextView) mView
                        .findViewById(R.id.dlg_text);
                switch (v.getId()) {
                case R.id.member_head:
                    Intent intent = new Intent();
                    intent.setClass(this, ImageShower.class);
                    intent.putExtra("url", headImg);
                    startActivity(intent);
                    break;
                case R.id.ll_star:
                    Intent starIntent = new Intent(this, GetCommentActivity.class);
                    starIntent.putExtra("userId", userId);
                    startActivity(starIntent);
                    break;
                case R.id.news_btn:
                    // 添加为好友，拉黑
                    switch (type) {
                    case TYPE_FRIENDS:
                        title.setText(addPrompt);
                        ok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                addFriends(id_num.getText().toString(), edit
                                        .getText().toString());
                                AbDialogUtil
                                        .removeDialog(AdditionalOtherActivity.this);
                            }
                        });

                        cancel.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AbDialogUtil
                                        .removeDialog(AdditionalOtherActivity.this);
                            }
                        });
                        if (comefromActivity.equals("add")) {
                            if (addAgain) {
                                AbDialogUtil.showAlertDialog(mView);
                            } else {
                                AbToastUtil.showToast(this, "正在等待对方确认");
                            }
                        } else if (comefromActivity.equals("agree")) {
                            if (againClick) {
                                AbToastUtil.showToast(this, "正在同意对方申请");
                                if (TYPE_FRIENDS == type) {

                                    if (againHX) {
                                        Map<String, Object> params = new HashMap<String, Object>();
                                        params.put("friendUserId", userId);
                                        httpRequest(params, addUserUrl);
                                    } else {
                                        hxAgree(userId, msg);
                                    }

                                }
                            }
                        }
                        break;
                    case TYPE_NEARBY:
                        title.setText("对方在你的黑名单中");
                        edit.setVisibility(View.GONE);
                        dlgText.setVisibility(View.VISIBLE);
                        dlgText.setText(addPrompt);
                        ok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AbDialogUtil
                                        .removeDialog(AdditionalOtherActivity.this);
                                blacklistChangeFriend();
                            }
                        });

                        cancel.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AbDialogUtil
                                        .removeDialog(AdditionalOtherActivity.this);
                            }
                        });
                        AbDialogUtil.showAlertDialog(mView);
                        break;
                    case TYPE_TASK: // 好友
                        FriendsDBVo friends = friendsDB.find(userId);
                        if (friends != null) { // 直接聊天
                            Intent intent1 = new Intent(this, ChatActivity.class);
                            intent1.putExtra("userId", userId);
                            startActivityForResult(intent1, 0);

                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        } else { // 添加好友
                            title.setText("对方已经不是你的好友");
                            dlgText.setText("你已经Ta删除或拉黑，点击确定再次申请成为Ta的好友。");
                            edit.setVisibility(View.GONE);
                            dlgText.setVisibility(View.VISIBLE);
                            ok.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    addFriends(id_num.getText().toString(), null);
                                    AbDialogUtil
                                            .removeDialog(AdditionalOtherActivity.this);
                                    finish();
                                }
                            });

                            cancel.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    AbDialogUtil
                                            .removeDialog(AdditionalOtherActivity.this);
                                    finish();
                                }
                            });
                            AbDialogUtil.showAlertDialog(mView);
                        }

                        break;
                    default:
                        break;
                    }
                    break;
                case R.id.agree_btn:

                    // 拔打电话，拒绝
                    switch (type) {
                    case TYPE_FRIENDS: // 拒绝
                        if (comefromActivity.equals("agree")) {
                            if (againClick) {
                                if (TYPE_FRIENDS == type) {

                                    if (againHX) {
                                        refuse(agreeBtn, userId, msg);
                                    } else {
                                        hxAgree(userId, msg);
                                    }

                                }
                            }
                        }
                        break;
                    case TYPE_NEARBY: // 拒绝
                        if (comefromActivity.equals("agree")) {
                            if (againClick) {
                                if (TYPE_NEARBY == type) {

                                    if (againHX) {
                                        refuse(agreeBtn, userId, msg);
                                    } else {
                                        hxAgree(userId, msg);
                                    }

                                }
                            }
                        }
                        break;
                    case TYPE_TASK: // 打电话
                        Intent callIntent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + phoneNo));
                        startActivity(callIntent);
                        break;
                    default:
                        break;
                    }

                    break;

                case R.id.main_ico:
                    if (!TextUtil.isEmpty(getIntent().getStringExtra("chat"))) {
                        if (getIntent().getStringExtra("chat").equals("chat")) {
                            this.setResult(1022, new Intent());
                        }
                    }
                    finish();
                    break;
                case R.id.function1:

                    if (!TextUtil.isEmpty(userId)) {
                        showWindow(v);
                    } else {
                        AbToastUtil.showToast(this, "内部错误");
                    }
                    break;
                default:
                    break;
                }
            } else {
                MyUtil.dlgShow(this);
            }
        }
    }

    public void blacklistChangeFriend() {
        View mView = mInflater.inflate(R.layout.dig_add_hint, null);
        final TextView title = (TextView) mView.findViewById(R.id.dlg_tiltie);
        final EditText edit = (EditText) mView.findViewById(R.id.dlg_edit);
        TextView okBtn = (TextView) mView.findViewById(R.id.dlg_ok);
        TextView cancelBtn = (TextView) mView.findViewById(R.id.dlg_cancel);
        TextView textView = (TextView) mView.findViewById(R.id.dlg_text);
        textView.setVisibility(View.GONE);
        edit.setVisibility(View.VISIBLE);
        title.setText("陌生人");

        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriends(id_num.getText().toString(), edit.getText()
                        .toString());
                AbDialogUtil.removeDialog(AdditionalOtherActivity.this);
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AbDialogUtil.removeDialog(AdditionalOtherActivity.this);
            }
        });
        AbDialogUtil.showAlertDialog(mView);
    }

    // 保存至数据库同时向服务器发送请求
    private void addFriends(final String friendId, final String helloStr) {
        if (EBangApplication.getInstance().cacheLand.getUserId().equals(
                friendId)) {
            startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
                    getString(R.string.not_add_myself)));
            return;
        }

        // 好友列表查询
        List<FriendsDBVo> listFriendsDBVos = friendsDB.selectFriendsAll();
        if (listFriendsDBVos != null) {
            for (int i = 0; i < listFriendsDBVos.size(); i++) {
                if (listFriendsDBVos.get(i).getUserid().equals(friendId)) {
                    startActivity(new Intent(this, AlertDialog.class).putExtra(
                            "msg", getString(R.string.This_user_is_already_your_friend)));
                    return;
                }
            }
        }
        progressDialog = new ProgressDialog(AdditionalOtherActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.Is_sending_a_request));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Thread(new Runnable() {
            public void run() {

                try {
                    if (!TextUtils.isEmpty(helloStr)) {
                        EMContactManager.getInstance().addContact(friendId,
                                helloStr);
                    } else {
                        EMContactManager.getInstance().addContact(friendId, getResources().getString(
                                R.string.Add_a_friend));
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            AbRequestParams params = new AbRequestParams();
                            params.put("friendUserId", friendId);
                            Toast.makeText(AdditionalOtherActivity.this,
                                    "请求已经发送，等待对方确认", Toast.LENGTH_LONG).show();
                            addAgain = false;
                            FriendsDBVo apply = friendsDB.apply(friendId);
                            if (apply == null && friendsDBVo != null) {
                                List<FriendsDBVo> friendsList = new ArrayList<FriendsDBVo>();
                                friendsList.add(friendsDBVo);
                                friendsDB.insertApply(friendsList);
                            }

                            progressDialog.dismiss();
                            if (!TextUtil.isEmpty(getIntent().getStringExtra(
                                    "chat"))) {
                                if (getIntent().getStringExtra("chat").equals(
                                        "chat")) {
                                    AdditionalOtherActivity.this.setResult(
                                            1022, new Intent());
                                }
                            }
                            finish();
                        }
                    });
                } catch (final Exception e) {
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

    private void showWindow(final View parent) {
        if (popupWindow == null) {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.popu_group_list, null);
            lv_group = (ListView) view.findViewById(R.id.lvGroup);
            groups = new ArrayList<String>();
            if (type == TYPE_TASK) {
                groups.add("删除");
            }
            groups.add("举报");
            if (type == TYPE_TASK) {
                groups.add("拉黑");
            }
            groups.add("我们的任务");

            GroupAdapter groupAdapter;
            if (type == TYPE_TASK) {
                groupAdapter = new GroupAdapter(this, groups, new int[] {
                        R.drawable.icon_popu_del, R.drawable.icon_report,
                        R.drawable.icon_black_list, R.drawable.icon_my_task });
            } else {
                groupAdapter = new GroupAdapter(this, groups, new int[] {
                        R.drawable.icon_report, R.drawable.icon_my_task,
                        R.drawable.icon_my_task });
            }

            lv_group.setAdapter(groupAdapter);
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            view.measure(w, h);
            lv_group.measure(w, h);
            int listHeight = lv_group.getMeasuredHeight();
            int height = view.getMeasuredHeight();
            int difference = height - listHeight; // 1个listView与view的差值
            int width = lv_group.getMeasuredWidth();

            popupWindow = new PopupWindow(view, 2 * width,
                    groups.size() < 6 ? groups.size() * listHeight + difference
                            : listHeight * 6 + difference);

        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 这里必须要重设背景，否则点击外部不会dismiss
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int xPos = windowManager.getDefaultDisplay().getWidth() / 2
                - popupWindow.getWidth() / 2;
        Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:"
                + windowManager.getDefaultDisplay().getWidth() / 2);
        Log.i("coder", "popupWindow.getWidth()/2:" + popupWindow.getWidth() / 2);
        Log.i("coder", "xPos:" + xPos);
        popupWindow.showAsDropDown(parent, xPos, 0);

        lv_group.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                    int position, long id) {

                if (!TextUtils.isEmpty(myUserId)) {
                    switch (position) {
                    case 0:
                        // 删除好友
                        if (type == TYPE_TASK) {
                            if (!EBangApplication.getInstance().cacheLand
                                    .getUserId().equals(userId)) {

                                if (doubleClick) {
                                    Map<String, Object> params = new HashMap<String, Object>();
                                    params.put("friendUserId", getIntent()
                                            .getStringExtra("userId"));
                                    httpRequest(params, userDelUrl);
                                    doubleClick = false; // 防连点
                                }
                            } else {
                                Toast.makeText(AdditionalOtherActivity.this,
                                        "不能对自己做这个操作。", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {// 举报
                            if (!EBangApplication.getInstance().cacheLand
                                    .getUserId().equals(userId)) {
                                Intent intent = new Intent(
                                        AdditionalOtherActivity.this,
                                        ReportActivtiy.class);
                                intent.putExtra("userId", userId);
                                intent.putExtra("tag", "D");
                                startActivity(intent);
                            } else {
                                Toast.makeText(AdditionalOtherActivity.this,
                                        "不能对自己做这个操作。", Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                        break;
                    case 1:
                        if (type == TYPE_TASK) {
                            // 举报
                            if (!EBangApplication.getInstance().cacheLand
                                    .getUserId().equals(userId)) {
                                Intent intent = new Intent(
                                        AdditionalOtherActivity.this,
                                        ReportActivtiy.class);
                                intent.putExtra("userId", userId);
                                intent.putExtra("tag", "D");
                                startActivity(intent);
                            } else {
                                Toast.makeText(AdditionalOtherActivity.this,
                                        "不能对自己做这个操作。", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            // 我们的任务
                            if (EBangApplication.getInstance().cacheLand
                                    .getSignIn().equals("1")) {
                                if (!EBangApplication.getInstance().cacheLand
                                        .getUserId().equals(userId)) {
                                    Intent intent = new Intent(
                                            AdditionalOtherActivity.this,
                                            WeTrackActivity.class);
                                    intent.putExtra("userId", userId);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(AdditionalOtherActivity.this,
                                            "不能对自己做这个操作。",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        break;
                    case 2:
                        // 拉黑
                        if (!EBangApplication.getInstance().cacheLand
                                .getUserId().equals(userId)) {
                            View mView = mInflater.inflate(
                                    R.layout.dig_add_hint, null);
                            final TextView title = (TextView) mView
                                    .findViewById(R.id.dlg_tiltie);
                            final EditText edit = (EditText) mView
                                    .findViewById(R.id.dlg_edit);
                            final TextView ok = (TextView) mView
                                    .findViewById(R.id.dlg_ok);
                            final TextView cancel = (TextView) mView
                                    .findViewById(R.id.dlg_cancel);
                            final TextView prompt = (TextView) mView
                                    .findViewById(R.id.dlg_text);

                            edit.setVisibility(View.GONE);
                            prompt.setVisibility(View.VISIBLE);
                            title.setText("加入黑名单");
                            prompt.setText("确定把Ta加入黑名单吗？");

                            ok.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (doubleClick) {
                                        Map<String, Object> params = new HashMap<String, Object>();
                                        params.put("userId", userId);
                                        // 1拉黑
                                        params.put("operation", "1");
                                        httpRequest(params, blacklistUrl);
                                        doubleClick = false; // 防连点
                                        AbDialogUtil
                                                .removeDialog(AdditionalOtherActivity.this);
                                    }
                                }
                            });
                            cancel.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    AbDialogUtil
                                            .removeDialog(AdditionalOtherActivity.this);
                                }
                            });
                            AbDialogUtil.showAlertDialog(mView);

                        } else {
                            Toast.makeText(AdditionalOtherActivity.this,
                                    "不能对自己做这个操作。", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 3:
                        if (EBangApplication.getInstance().cacheLand
                                .getSignIn().equals("1")) {
                            if (!EBangApplication.getInstance().cacheLand
                                    .getUserId().equals(userId)) {
                                Intent intent = new Intent(
                                        AdditionalOtherActivity.this,
                                        WeTrackActivity.class);
                                intent.putExtra("userId", userId);
                                startActivity(intent);
                            } else {
                                Toast.makeText(AdditionalOtherActivity.this,
                                        "不能对自己做这个操作。", Toast.LENGTH_LONG)
                                        .show();
                            }
                        }

                        break;
                    default:
                        break;
                    }
                } else {
                    MyUtil.dlgShow(AdditionalOtherActivity.this);
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });

    }
}
