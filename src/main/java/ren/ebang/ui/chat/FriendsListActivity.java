/*
 * Shows the user's friends in a letter-sorted list with a "new friends" header row, and opens a
 * detail or request screen on tap. onCreate fills the list from the local FriendsDB through
 * getData, then, when online, httpRequest fetches the server list, rewrites FriendsDB and rebuilds
 * the same list. The search box filters that list by name substring or getSelling prefix, and an
 * empty query reloads it from the database. Every child screen is started with request code 1023,
 * and onActivityResult calls renovate to refresh the badge and the list. The adapter must exist
 * before getData or httpRequest runs, because both notify it.
 */
package ren.ebang.ui.chat;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbCharacterParser;
import com.ab.util.AbDialogUtil;
import com.ab.view.sample.AbLetterFilterListView;
import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.db.FriendsDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.Friend;
import ren.ebang.model.FriendsDBVo;
import ren.ebang.model.user.EBangFriendsVo;
import ren.ebang.ui.adapters.CityListAdapter;
import ren.ebang.ui.common.timepicker.util.TextUtil;
import ren.ebang.ui.usermanage.im.activity.AddContactActivity;
import ren.ebang.ui.usermanage.im.activity.DemoHXSDKHelper;
import ren.ebang.ui.usermanage.im.activity.NewFriendsMsgActivity;
import ren.ebang.ui.usermanage.im.applib.controller.HXSDKHelper;
import ren.ebang.ui.usermanage.im.db.User;
import ren.ebang.ui.usermanage.other.AdditionalOtherActivity;
import ren.ebang.util.MyUtil;

/**
 * 好友页
 * @ClassName FriendsListActivity 
 */
public class FriendsListActivity extends AbActivity implements View.OnClickListener {
	/**
	 * Backing list shared with CityListAdapter; it is changed in place and then
	 * notifyDataSetChanged is called, so the field must keep pointing to the same list.
	 */
	private List<Friend> list = null;         //原始数据
	private ListView mListView = null;
	private EditText mSearchEditText = null;			//查询输入框
	private CityListAdapter mCityListAdapter = null;
	
	private ImageView backImg;
	private TextView title;
	private ImageView iv_new_contact;
	private TextView msgNum;
	
	private SharedPreferences sp;										//共享首选项
	private FriendsDB friendsDB;										//数据操作
	private String myUserId;											//我的ID
	/**
	 * Messaging contacts from the HX helper with the new-friends entry moved to the front, handed
	 * to the adapter together with list.
	 */
	private List<User> contactList;										//联系人
	private List<String> blackList;										//黑名单
	/**
	 * Points to the most recently created instance, set in onCreate.
	 */
	public static FriendsListActivity activity;
	
	private EBangFriendsVo eBangFriendsVo;								//好友包
    private String getFriendsUrl = "https://api.service.example/api/user/getFriends";						//好友信息
	/**
	 * Static, written by httpRequest's get() and read by its update().
	 */
	static String returnStr;											//接口返回信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setAbContentView(R.layout.activity_friend_list);
		EBangApplication.getInstance().addActivity(this);
		EBangApplication.getInstance().addChatActivity(this);
		activity = this;
		
        sp = this.getSharedPreferences("config", MODE_PRIVATE);
		myUserId = sp.getString("userId", "");
		
		friendsDB = new FriendsDB(this);
		View headerView = LayoutInflater.from(this).inflate(R.layout.firend_list_head, null);
		mListView = (ListView) findViewById(R.id.listView);
		// 增加头部（添加新朋友）
		mListView.addHeaderView(headerView);
		// The header is added before the adapter is set, which makes it position 0 in onItemClick;
		// msgNum is its unread badge.
		msgNum = (TextView) headerView.findViewById(R.id.unread_msg_number);
		AbLetterFilterListView mLetterListView = (AbLetterFilterListView)findViewById(R.id.letterView);
		backImg = (ImageView) findViewById(R.id.back_img);
		iv_new_contact = (ImageView) findViewById(R.id.iv_new_contact);
		iv_new_contact.setOnClickListener(this);
		title = (TextView) findViewById(R.id.message_title);
		title.setText("通讯录");
		backImg.setOnClickListener(this);
		
		mSearchEditText = (EditText) findViewById(R.id.editText);
		
		contactList = new ArrayList<User>();
		list = new ArrayList<Friend>();
		blackList = new ArrayList<String>();
		
		// An empty stored user id means nobody is logged in: the list is not set up and
		// MyUtil.dlgShow is shown instead.
		if(!TextUtils.isEmpty(myUserId)){
			getContactList();
			//获取黑名单
			if(DemoHXSDKHelper.getInstance().isLogined()){
				blackList = EMContactManager.getInstance().getBlackListUsernames();
			}
			// The adapter is created only in this branch, and getData and httpRequest call
			// notifyDataSetChanged on it, so they depend on this branch having run.
			mCityListAdapter = new CityListAdapter(FriendsListActivity.this, list, contactList);
			mListView.setAdapter(mCityListAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Taps that MyUtil.isFastClick flags are ignored.
					if(!MyUtil.isFastClick()){
						TextView userName = (TextView) view.findViewById(R.id.friend_name);
						//新好友
						if(position == 0){
							// The new-friends unread count is cleared in both the HX contact entry
							// and the application counter, and the badge hidden, before the
							// request screen opens.
							User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get("item_new_friends");
							if (user != null) {
								user.setUnreadMsgCount(0);
							}
							EBangApplication.getInstance().setApplyCon(0);
							//清空未读数量
							msgNum.setVisibility(View.INVISIBLE);
							Intent intent = new Intent(FriendsListActivity.this,NewFriendsMsgActivity.class);
							startActivityForResult(intent, 1023);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}else{
							//联系人
							Intent intent = new Intent(FriendsListActivity.this, AdditionalOtherActivity.class);
							// The user id comes from the tag on the row's friend_name view;
							// request code 1023 makes the return trigger renovate.
							intent.putExtra("userId", userName.getTag().toString());
							intent.putExtra("userName", userName.getText().toString());
							intent.putExtra("come", "agree");
							startActivityForResult(intent, 1023);
							overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
						}
					}
				}
			});

			/**
			 * EditText添加内容改变监听器
			 */
			mSearchEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					//获取输入框输入信息
					String filterString = mSearchEditText.getText().toString().trim();
					if (filterString.length() > 0 ) {												//如果长度大于0则做处理
						filterData(filterString);
					} else {
						getData();
					}
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			// Cached friends show first; when the network is available the server list then
			// replaces them.
			getData();
			
			if(MyUtil.testingNetwork(FriendsListActivity.this)){
				httpRequest(null,getFriendsUrl);
			}
		}else{
			MyUtil.dlgShow(FriendsListActivity.this);
		}
	}
	
	
	@Override
	public void finish() {
		// RESULT_OK is set on every finish, the back button included, so the caller sees OK
		// however this screen closes.
		setResult(RESULT_OK);
		super.finish();
	}

	/**
	 * 获取好友数据
	 */
	public void getData() {
		//获取好友数据
		List<FriendsDBVo> listFriendsDBVos = friendsDB.selectFriendsAll();
		// Rows map user id, portrait and name onto Friend; a null result leaves list and adapter
		// untouched, while an empty one clears the list.
		List<Friend> friendData  = new ArrayList<Friend>();
		if(listFriendsDBVos != null){
			for (int i = 0; i < listFriendsDBVos.size(); i++) {
				Friend friend = new Friend();
				friend.setId(listFriendsDBVos.get(i).getUserid());
				friend.setUserHeadSculpture(listFriendsDBVos.get(i).getPortrait());
				friend.setUserName(listFriendsDBVos.get(i).getUsername());
				friendData.add(friend);
			}
			
			list.clear();
			//根据a-z进行排序源数据
			list.addAll(filledData(friendData));
			
			//刷新列表
			mCityListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 为ListView填充数据
	 * @param friends
	 * @return
	 */
	private List<Friend> filledData(List<Friend> friends){
		// Returns new Friend copies with a section letter set, sorted by Friend's own compareTo;
		// an empty input gives an empty list.
		List<Friend> newList = new ArrayList<Friend>();
		AbCharacterParser mCharacterParser = AbCharacterParser.getInstance();
		if(friends.size()>0){
			for(int i=0;i<friends.size();i++){
				Friend friend = new Friend();
				friend.setId(friends.get(i).getId());
				friend.setUserHeadSculpture(friends.get(i).getUserHeadSculpture());
				friend.setUserName(friends.get(i).getUserName());
				String pinyin = mCharacterParser.getSelling(friends.get(i).getUserName());
				// The first character of getSelling's result, uppercased, becomes the section
				// letter; e.g. a result of "zhangsan" gives "Z", and one starting with a digit or
				// symbol gives "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				// 正则表达式，判断首字母是否是英文字母
				if(sortString.matches("[A-Z]")){
					friend.setFirstLetter(sortString.toUpperCase());
				}else{
					friend.setFirstLetter("#");
				}
				
				newList.add(friend);
			}
			Collections.sort(newList);
			return newList;
		}else{
			return newList;
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		// A friend matches when the name contains filterStr or its getSelling form starts with it,
		// both case-sensitive, so "zh" can match a name with no Latin letters. The result goes to
		// the adapter through updateListView and list itself stays unchanged.
		List<Friend> filteredList = new ArrayList<Friend>();
		AbCharacterParser characterParser = AbCharacterParser.getInstance();
		//判断是否为null或""
		if(TextUtils.isEmpty(filterStr)){
		}else{
			for(Friend friend : list){
				String name = friend.getUserName();
				if(name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)){
					filteredList.add(friend);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(filteredList);
		mCityListAdapter.updateListView(filteredList);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	//加载联系人
	private void getContactList() {
		// Keeps HX contacts other than the three special entries and blacklisted names, sorts them
		// by username with String.compareTo (uppercase before lowercase), then puts the
		// new-friends entry first and shows its badge from the application's apply count, hiding
		// it at 0.
		contactList.clear();
		Map<String, User> users = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
		if (users != null) {
			Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, User> entry = iterator.next();
				if (!entry.getKey().equals("item_new_friends")
						&& !entry.getKey().equals("item_groups")
						&& !entry.getKey().equals("item_chatroom")
						&& !blackList.contains(entry.getKey())) {
					contactList.add(entry.getValue());
				}
			}
			Collections.sort(contactList, new Comparator<User>() {
				@Override
				public int compare(User lhs, User rhs) {
					return lhs.getUsername().compareTo(rhs.getUsername());
				}
			});
			if(users.get("item_new_friends") != null){
				contactList.add(0, users.get("item_new_friends"));
				if(EBangApplication.getInstance().getApplyCon() > 0){
					msgNum.setVisibility(View.VISIBLE);
					msgNum.setText(EBangApplication.getInstance().getApplyCon()+"");
				}else{
					msgNum.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_new_contact:
			// Started with 1023 like the other child screens, so returning refreshes the list.
			startActivityForResult(new Intent(this, AddContactActivity.class), 1023);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.back_img:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	// 隐藏键盘
	private void hideSoftInput(IBinder token){
		if(token != null){
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, a touch outside the focused EditText closes the soft keyboard; the
        // event still goes to super so the touched view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }
    
    private boolean isHideInput(View v, MotionEvent ev) {
		if(v !=null && v instanceof EditText)	{
			// The box is the EditText's window position plus its size; with left 20, top 100,
			// width 300 and height 50, a touch counts as inside only for 20 < x < 320 and 100 < y
			// < 150, so one exactly on the border hides the keyboard. Focus on anything other than
			// an EditText returns false.
			int[] location = {0, 0};
			v.getLocationInWindow(location);
			int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			// 保留点击EditText的事件
			if(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
				return false;
			}else {
				return true;
			}
	    }
		return false;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// All child screens use 1023 and the result code is not checked, so returning from any of
    	// them refreshes.
    	if(requestCode == 1023){
    		//重新查询好友
    		renovate();
    	}
    }
    
	/**
	 * 重新查询
	 * 1.判断未读消息是否大于0
	 * 2.获取好友
	 */
	public void renovate(){
		// Shows the badge only when unread is above 0 and never hides it here; then refreshes from
		// the server when online, otherwise from FriendsDB.
		User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get("item_new_friends");
		if(user != null && user.getUnreadMsgCount() > 0){
			msgNum.setVisibility(View.VISIBLE);
			msgNum.setText(String.valueOf(user.getUnreadMsgCount()));
		}
		if(!TextUtils.isEmpty(myUserId)){
			if(MyUtil.testingNetwork(FriendsListActivity.this)){
				httpRequest(null,getFriendsUrl);
			}else{
				//获取好友数据
				getData();
			}
		}
	}
	
	/**
     * 后台获数据
     */
    private void httpRequest(final Map<String, Object> parameterList,final String url){

		// get() shows the progress dialog and stores the response in returnStr; update() removes
		// the dialog and parses it. An exception in get() is caught and ignored.
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			@Override
			public void get() {
				try {
                	AbDialogUtil.showProgressDialog(FriendsListActivity.this, 0,"正在查询...");
					returnStr = HttpUtil.webRequest(parameterList,url,FriendsListActivity.this);
				} catch (Exception e) {
				}
			}

			@Override
			public void update() {
				AbDialogUtil.removeDialog(FriendsListActivity.this);
				// An empty response shows the timeout toast; a status other than "0" or an empty
				// friend list leaves both the database and list as they were.
				if (!TextUtil.isEmpty(returnStr)) {
					eBangFriendsVo = JSON.parseObject(returnStr, EBangFriendsVo.class);
					if (eBangFriendsVo.getStatus().equals("0")&&eBangFriendsVo.getFriends().size()>0) {
						//第一步：把数据缓存到本地
						List<FriendsDBVo> friendData  = new ArrayList<FriendsDBVo>();
						for (int i = 0; i < eBangFriendsVo.getFriends().size(); i++) {
							FriendsDBVo friend = new FriendsDBVo();
							friend.setUserid(String.valueOf(eBangFriendsVo.getFriends().get(i).getUserId()));
							friend.setPortrait(eBangFriendsVo.getFriends().get(i).getHeadImgUrl().getFileThumbUrl());
							friend.setUsername(eBangFriendsVo.getFriends().get(i).getNickname());
							friendData.add(friend);
						}
						// The cache is replaced as a whole: every existing row is deleted before
						// the new ones are written.
						friendsDB.deleteFriends(friendsDB.selectFriendsAll());
						friendsDB.updateFriends(friendData);
						
						//第二步：加载并显示
						list.clear();
						// The list is rebuilt from the same response rather than read back from
						// the database.
						List<Friend> friendList  = new ArrayList<Friend>();
						for (int i = 0; i < eBangFriendsVo.getFriends().size(); i++) {
							Friend friendRow = new Friend();
							friendRow.setId(String.valueOf(eBangFriendsVo.getFriends().get(i).getUserId()));
							friendRow.setUserName(eBangFriendsVo.getFriends().get(i).getNickname());
							friendRow.setUserHeadSculpture(eBangFriendsVo.getFriends().get(i).getHeadImgUrl().getFileThumbUrl());
							friendList.add(friendRow);
						}
						//根据a-z进行排序源数据
						list.addAll(filledData(friendList));
						
						//刷新列表
						mCityListAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(FriendsListActivity.this, "访问服务器超时", Toast.LENGTH_LONG).show();
				}
			}
		});
		mAbTask.execute(item);
    }
	
}
