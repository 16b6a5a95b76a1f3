/*
 * Shows the user's blacklist. With a network connection, it fetches the list in a background
 * AbTask, fills the adapter's list and saves the entries to BlacklistDB; offline, it fills the
 * list from that table. Tapping an entry opens that user's profile, using the user id stored as
 * the name view's tag. A long press opens a confirm dialog whose OK sends operation "2" to the
 * removal endpoint, then drops the matching entries from both the list and the table. The response
 * passes from get() to update() through the static returnStr, and update() picks its branch by
 * which URL field it was given.
 */
package ren.ebang.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import ren.ebang.db.BlacklistDB;
import ren.ebang.model.BlackList;
import ren.ebang.model.BlackListData;
import ren.ebang.ui.adapters.BlackListAdapter;
import ren.ebang.ui.usermanage.other.AdditionalOtherActivity;
import ren.ebang.util.MyUtil;

/**
 * 黑名单
 *
 */
public class BlacklistActivity extends AbActivity implements View.OnClickListener{
	
	private ListView blacklistView;
	private ImageView main_ico;// 返回
	private TextView titleText,titleOption;// 标题,编辑功能
	private LinearLayout removeBlacklist;
	private BlackListAdapter adapter;
	private View dividingLineView;
	private List<BlackListData> listDatas;
	private BlackList blackList;
	private BlacklistDB blackDB;
	/**
	 * Static and shared by every request. get() writes it and update() reads it, so overlapping
	 * requests see each other's value.
	 */
	static String returnStr;
	/**
	 * Set by the long press and read when the dialog's OK is clicked, so it always holds the last
	 * long-pressed entry.
	 */
	private String userId;
	private String blackNameUrl="https://api.service.example/api/user/getBlacklist";// 获取黑名单列表
	private String deleteBlackUrl = "https://api.service.example/api/user/blacklist";// 移出黑名单
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blacklist);
		main_ico = (ImageView) findViewById(R.id.main_ico);// 返回
		titleText = (TextView) findViewById(R.id.tv_title);// 标题
		titleOption = (TextView) findViewById(R.id.num);// 编辑功能
		blacklistView = (ListView) findViewById(R.id.blacklist);// 黑名单列表
		removeBlacklist = (LinearLayout)findViewById(R.id.linearLayout);// 删除黑名单
		dividingLineView = findViewById(R.id.view);// 分割线
		blackDB = new BlacklistDB(BlacklistActivity.this); // 黑名单数据
		titleText.setText("黑名单");
		titleOption.setVisibility(View.VISIBLE);// 显示编辑功能
		titleOption.setText("编辑");
		// Net effect of the two visibility calls: the edit label is hidden.
		titleOption.setVisibility(View.INVISIBLE);// 隐藏编辑功能
		removeBlacklist.setVisibility(View.GONE);// 删除黑名单不展示
		dividingLineView.setVisibility(View.GONE);// 分割线不展示
		listDatas=new ArrayList<BlackListData>();
		adapter = new BlackListAdapter(BlacklistActivity.this,listDatas);
		blacklistView.setAdapter(adapter);
		blacklistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 点击事件
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				TextView name = (TextView) view.findViewById(R.id.name);
				Intent intent = new Intent(BlacklistActivity.this,AdditionalOtherActivity.class);
				// Relies on the adapter tagging the name view with the user's id; a missing tag
				// throws here.
				intent.putExtra("userId", name.getTag().toString());
				intent.putExtra("userName",name.getText().toString());
				intent.putExtra("come","add");
				startActivity(intent);
				
			}
		});
		blacklistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {// 长按事件
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView name = (TextView) view.findViewById(R.id.name);
				View mView = mInflater.inflate(R.layout.dig_add_hint, null);
				TextView title = (TextView) mView.findViewById(R.id.dlg_tiltie);// 标题
				EditText edit = (EditText) mView.findViewById(R.id.dlg_edit);// 输入框
				TextView ok = (TextView) mView.findViewById(R.id.dlg_ok);//确定
				TextView cancel = (TextView) mView.findViewById(R.id.dlg_cancel);//取消
				TextView prompt = (TextView) mView.findViewById(R.id.dlg_text);//文本提示
				edit.setVisibility(View.GONE);
				prompt.setVisibility(View.VISIBLE);
				title.setText("移除黑名单");
				prompt.setText("确定把Ta移出黑名单吗?");
				// OK and cancel share this activity's onClick and are told apart by the ids dlg_ok
				// and dlg_cancel.
				ok.setOnClickListener(BlacklistActivity.this);
				cancel.setOnClickListener(BlacklistActivity.this);
				userId = name.getTag().toString();// 要移出黑名单的用户id
				AbDialogUtil.showAlertDialog(mView);
				return true;// 为true时点击不处理
			}
		});
		
		main_ico.setOnClickListener(this);
		
		// Online, the list comes only from the server; offline, only from the local table.
		if(MyUtil.testingNetwork(BlacklistActivity.this)){// 有网
			httpRequest(null, blackNameUrl);// 获取所有黑名单列表
		}else{// 没网
			List<BlackListData> blackListDatas = blackDB.selectBlacklistAll();// 查询所有黑名单列表
			if(blackListDatas.size() > 0){
				for(int i=0;i<blackListDatas.size();i++){
					listDatas.add(blackListDatas.get(i));
				}
			}
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * http请求实例化 参数/网址
	 */
	private void httpRequest(final Map<String, Object> parameterList,final String url){
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			
			@Override
			public void update() {
				AbDialogUtil.removeDialog(BlacklistActivity.this);
				if(returnStr != null){
					// Identity comparison matches because every caller passes one of the two URL
					// fields themselves.
					if(url == blackNameUrl){
						blackList = JSON.parseObject(returnStr, BlackList.class);
						// Entries are used only when MyUtil.getRequest accepts the response.
						if(MyUtil.getRequest(returnStr, BlacklistActivity.this)){
							if(blackList.getData().size() > 0){
								for(int i=0;i<blackList.getData().size();i++){
									// Copies the nested head image file URL into headUrl for the
									// adapter.
									blackList.getData().get(i).setHeadUrl(blackList.getData().get(i).getHeadImgurl().getFileUrl());
									// Inserting at index i keeps the server order at the front.
									// For example, two entries land at positions 0 and 1, ahead of
									// anything already in the list.
									listDatas.add(i, blackList.getData().get(i));
								}
								adapter.notifyDataSetChanged();
								// Saves the whole current list, not just the new entries.
								blackDB.insertBatchBlacklist(listDatas);// 添加到本地表中
							}
						}
					}else if(url == deleteBlackUrl){// 移除黑名单
						if(MyUtil.getRequest(returnStr, BlacklistActivity.this)){
							if(listDatas.size() > 0){
								List<BlackListData> removedList = new ArrayList<BlackListData>();
								for(int i=0;i<listDatas.size();i++){
									// Matches entries by the userId sent in the request.
									if(listDatas.get(i).getUserId().equals(parameterList.get("userId").toString())){
										removedList.add(listDatas.get(i));
										listDatas.remove(i);
									}
								}
								adapter.notifyDataSetChanged();
								// The same entries are removed from the local table.
								blackDB.deleteBlacklist(removedList);
							}
						}
					}
				}else{
					// A null response, including one caused by an exception in get(), is reported
					// as a server timeout.
					Toast.makeText(BlacklistActivity.this, "访问服务器超时", Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void get() {
				try {	
					returnStr = HttpUtil.webRequest(parameterList, url, BlacklistActivity.this);
				} catch (Exception e) {
					returnStr = null;
				}
			}
		});
		mAbTask.execute(item);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_ico:// 返回
			finish();
			break;
			
		case R.id.dlg_cancel://关闭对话框
			AbDialogUtil.removeDialog(BlacklistActivity.this);
			break;
			
		case R.id.dlg_ok:
			Map<String, Object> parameterList = new HashMap<String, Object>();
			parameterList.put("userId", userId);//要移出黑名单的id
			// Operation "2" selects removal, according to the original comment.
			parameterList.put("operation", "2");// 2 移除黑名单
			httpRequest(parameterList, deleteBlackUrl);
			// The dialog is closed right after the task starts; update() also closes any dialog
			// when the task finishes.
			AbDialogUtil.removeDialog(BlacklistActivity.this);
			break;

		default:
			break;
		}
		
	}
	
}
