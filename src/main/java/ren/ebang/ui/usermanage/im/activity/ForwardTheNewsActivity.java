/*
 * Lists the user's friends so a chat message can be forwarded to one of them. Two sources feed
 * CityListAdapter. The first is list: friends loaded from the local FriendsDB and given
 * first-letter sort keys by filledData. The second is contactList: the chat SDK's contact map
 * without its special entries and blacklisted users. Tapping a row opens a confirmation dialog.
 * Confirming closes any open ChatActivity and starts a new one for that user, passing on this
 * screen's "forward_msg_id" extra.
 */
package ren.ebang.ui.usermanage.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbCharacterParser;
import com.ab.util.AbDialogUtil;
import com.ab.view.sample.AbLetterFilterListView;
import com.easemob.chat.EMContactManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.db.FriendsDB;
import ren.ebang.model.Friend;
import ren.ebang.model.FriendsDBVo;
import ren.ebang.ui.adapters.CityListAdapter;
import ren.ebang.ui.usermanage.im.applib.controller.HXSDKHelper;
import ren.ebang.ui.usermanage.im.db.User;

public class ForwardTheNewsActivity extends AbActivity{
	
	 
	 private ListView friendList;
	 
	 
	    private CityListAdapter mCityListAdapter = null;
	    private List<Friend> list = null;
	    
	    /** 显示要被转发的人 **/
	    private List<User> contactList;
	    private TextView title;
	    private FriendsDB friendsDB;
	    private ImageView backBtn;
	    /** 黑名单列表 **/
		private List<String> blackList;

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.setContentView(R.layout.forward_the_new);
	        AbLetterFilterListView letterView = (AbLetterFilterListView)this.findViewById(R.id.letterView);
	        friendList=(ListView) this.findViewById(R.id.listView);
	        title=(TextView)this.findViewById(R.id.tv_title);
	        backBtn=(ImageView)this.findViewById(R.id.main_ico);
	        title.setText("消息转发");
	        friendsDB=new FriendsDB(this);
	        list = new ArrayList<Friend>();
	        contactList = new ArrayList<User>();
	        blackList = new ArrayList<String>();
			// Without a login, blackList stays an empty list, so the contact filter removes
			// nothing.
			if (DemoHXSDKHelper.getInstance().isLogined()) {
				blackList = EMContactManager.getInstance().getBlackListUsernames();
			}
	        // Must run after blackList is set, because getContactList filters against it.
	        getContactList();//加载好友
	        mCityListAdapter = new CityListAdapter(ForwardTheNewsActivity.this, list,contactList);
	        friendList.setAdapter(mCityListAdapter);
	        
	        friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					final TextView userName=(TextView)view.findViewById(R.id.friend_name);
					View mView = mInflater.inflate(R.layout.dig_add_hint, null);
					TextView title = (TextView) mView.findViewById(R.id.dlg_tiltie);
					final EditText edit = (EditText) mView.findViewById(R.id.dlg_edit);
					TextView ok = (TextView) mView.findViewById(R.id.dlg_ok);
					TextView cancel = (TextView) mView.findViewById(R.id.dlg_cancel);
					TextView prompt = (TextView) mView.findViewById(R.id.dlg_text);
					// The shared dialog layout is turned into a plain confirmation. The input
					// field is hidden and the friend's name is shown as the prompt.
					edit.setVisibility(android.view.View.GONE);
					prompt.setVisibility(android.view.View.VISIBLE);
					title.setText("确定把消息转发给");
					prompt.setText(userName.getText().toString());
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(ForwardTheNewsActivity.this);
							
							// Any exception from finishing the existing chat screen is ignored,
							// including when no instance is held. The forward then goes ahead
							// either way.
							try {
								ChatActivity.activityInstance.finish();
							} catch (Exception e) {
								
							}
							Intent in=new Intent(ForwardTheNewsActivity.this,ChatActivity.class);
							// The recipient id comes from the tag on the row's name view, not from
							// its text.
							in.putExtra("userId", userName.getTag().toString());
							in.putExtra("forward_msg_id", getIntent().getStringExtra("forward_msg_id"));
							startActivity(in);
							// Finishing here means back from the new chat screen does not return
							// to this picker.
							ForwardTheNewsActivity.this.finish();
						}
					});
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AbDialogUtil.removeDialog(ForwardTheNewsActivity.this);
						}
					});
					AbDialogUtil.showAlertDialog(mView);
				}
			});
	        backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ForwardTheNewsActivity.this.finish();
				}
			});
	        // Runs after the adapter exists, because getData calls notifyDataSetChanged on it.
	        getData();
	    }
	    
		public void getData() {	
				// A null result from the database leaves the list and adapter unchanged.
				List<FriendsDBVo> listFriendsDBVos=friendsDB.selectFriendsAll();
				List<Friend> friendData = new ArrayList<Friend>();
				if (listFriendsDBVos!=null) {
					for (int i =0;i<listFriendsDBVos.size();i++) {
						Friend friend = new Friend();
						friend.setId(listFriendsDBVos.get(i).getUserid());
						friend.setUserHeadSculpture(listFriendsDBVos.get(i).getPortrait());
						friend.setUserName(listFriendsDBVos.get(i).getUsername());
						 friendData.add(friend);
					}
					list.clear();
		            list.addAll(filledData(friendData));
		            mCityListAdapter.notifyDataSetChanged();
				}
		}
	 
	    /**
	     * 为ListView填充数据
		 */
		private List<Friend> filledData(List<Friend> friends){
			// Copies id, portrait and name into new Friend objects and gives each a first letter
			// taken from the pinyin of its name. For example, a name whose pinyin starts with "z"
			// gets "Z", and one starting with a digit or symbol gets "#". An empty pinyin string
			// makes substring throw.
			List<Friend> newList = new ArrayList<Friend>();
			AbCharacterParser mCharacterParser = AbCharacterParser.getInstance();
			
	        Friend mSortModel;
			if (friends.size()>0) {
				for(int i=0;i<friends.size();i++){
					mSortModel = new Friend();
					mSortModel.setId(friends.get(i).getId());
					mSortModel.setUserHeadSculpture(friends.get(i).getUserHeadSculpture());
					mSortModel.setUserName(friends.get(i).getUserName());
			        //汉字转换成拼音
	                String pinyin = mCharacterParser.getSelling(friends.get(i).getUserName());
	                String sortString = pinyin.substring(0, 1).toUpperCase();
	                
	                // 正则表达式，判断首字母是否是英文字母
	                if(sortString.matches("[A-Z]")){
	                	mSortModel.setFirstLetter(sortString.toUpperCase());
	                }else{
	                	mSortModel.setFirstLetter("#");
	                }
	                
	                newList.add(mSortModel);
	                
				}
	            // Orders the copies by Friend's own natural ordering. An empty input returns an
	            // empty list without sorting.
	            Collections.sort(newList);
			}
			return newList;
		
		}
	    
	    /**
	     * 获取通讯录
	     */
	    private void getContactList() {
			// Rebuilt from scratch on each call, so repeated loads do not add duplicates.
			contactList.clear();
			
			Map<String, User> users = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
			Iterator<Map.Entry<String, User>> iterator = users.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, User> entry = iterator.next();
				// Skips the three special entries stored in the contact map, and any username on
				// the blacklist.
				if(!entry.getKey().equals("item_new_friends") && !entry.getKey().equals("item_groups")
						&&!entry.getKey().equals("item_chatroom") && !blackList.contains(entry.getKey())){
					contactList.add(entry.getValue());
				}
			}
			// 排序
			Collections.sort(contactList, new Comparator<User>() {

				@Override
				public int compare(User lhs, User rhs) {
						 // Plain String.compareTo is case-sensitive, so uppercase usernames sort
						 // before lowercase ones.
						 return lhs.getUsername().compareTo(rhs.getUsername());
				}
			});
		}
}
