/*
 * Searches for users by keyword and opens a profile screen for the user picked from the results.
 * The search button or the Enter key posts the keyword to searchUrl through an AbTask. That task's
 * get() fetches the raw response into returnStr, and update() parses it into listFriends and
 * refreshes the adapter. editnote and doubleClick block a new search while one is running, and
 * update() resets both whatever the outcome. A touch outside the focused EditText hides the soft
 * keyboard.
 */
package ren.ebang.ui.usermanage.im.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.FriendsVo;
import ren.ebang.model.task.SearchFriendsVo;
import ren.ebang.ui.adapters.SearchFriendsAdapter;
import ren.ebang.ui.common.timepicker.util.TextUtil;
import ren.ebang.ui.usermanage.other.AdditionalOtherActivity;
import ren.ebang.util.MyUtil;

/**
 * 添加好友页面
 * 
 */
public class AddContactActivity extends AbActivity {
    
	private EditText editText;
	private TextView mTextView;
	private ImageView search_btn;
	private TextView nameText;
	private InputMethodManager manager;
	/**
	 * True while no search is running. Both search paths clear it when a request starts, and
	 * update() sets it back.
	 */
	private boolean editnote=true;
	/**
	 * Second gate, used only by the search button. The Enter-key path neither checks nor clears
	 * it.
	 */
	private boolean doubleClick=true;

	private ListView friendList;
	private ImageView avatar;
	private SearchFriendsVo friends;
	private SearchFriendsAdapter friendsAdapter;

	/**
	 * Passed to the adapter in onCreate. update() changes it in place with clear and addAll and
	 * then notifies the adapter.
	 */
	private List<FriendsVo> listFriends;
	/**
	 * Static field that hands the result from the task's get() to its update(). It holds the raw
	 * response text, or null after any exception.
	 */
	static String returnStr;
	private  ProgressDialog progressDialog;
	private String toAddUsername;
	private LinearLayout searchedUserLayout;
	private InputMethodManager inputMethodManager;
	private String searchUrl     = "https://api.service.example/api/user/searchFriends";//模糊查询好友
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		EBangApplication.getInstance().addActivity(this);
		  EBangApplication.getInstance().addChatActivity(this);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mTextView = (TextView) findViewById(R.id.add_list_friends);
		
		editText = (EditText) findViewById(R.id.edit_note);
		search_btn = (ImageView) findViewById(R.id.search_btn);
		mTextView.setText(getResources().getString(R.string.add_friend));
		editText.setHint(getResources().getString(
				R.string.add_user));

		searchedUserLayout = (LinearLayout) findViewById(R.id.ll_user);
		nameText = (TextView) findViewById(R.id.name);
		
		listFriends =new ArrayList<FriendsVo>();
		avatar=(ImageView) findViewById(R.id.avatar);
		friendList=(ListView) findViewById(R.id.friend_list);
		// The int array lists the view ids inside item_add_friend that the adapter fills for each
		// row.
		friendsAdapter=new SearchFriendsAdapter(AddContactActivity.this,
				listFriends,
				R.layout.item_add_friend,
				new int[] {R.id.avatar ,R.id.name ,R.id.id,R.id.indicator,R.id.ok_text} );
		friendList.setAdapter(friendsAdapter);
		friendList.setDivider(null);
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(MyUtil.isFastClick()){//防止连点
					return ;			
				}
				TextView userName=(TextView)view.findViewById(R.id.name);
				TextView userId=(TextView)view.findViewById(R.id.id);
				Intent intent = new Intent(AddContactActivity.this,AdditionalOtherActivity.class);
				intent.putExtra("userId", userId.getText().toString());
				intent.putExtra("userName", userName.getText().toString());
				// The portrait comes from the name view's tag, so each row's name view must carry
				// a non-null tag, or toString throws.
				intent.putExtra("portrait", userName.getTag().toString());
				intent.putExtra("come", "add");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		
		editText.setOnKeyListener(new myOnKey());

		
		search_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MyUtil.isFastClick()){//防止连点
					return ;			
				}
				// A search starts only when neither gate is closed and the keyword is non-empty.
				// Otherwise the tap just hides the keyboard, or does nothing.
				if(editnote){
					hideKeyboard();
					String keyword=editText.getText().toString();
					if (!TextUtil.isEmpty(keyword)) {
						if(doubleClick){
							Map<String, Object> params=new HashMap<String, Object>();
							params.put("keyword", keyword);
							httpRequest(params, searchUrl);
							editnote=false;
							doubleClick=false;
						}
						
					}
				}
			}
		});
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	
	/**
	 * Hides the keyboard only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN and
	 * some view has focus, whose window token is then used.
	 */
	private void  hideKeyboard(){
        // If  the soft keyboard display, hiding  it
        if(getWindow ().getAttributes().softInputMode != WindowManager.LayoutParams .SOFT_INPUT_STATE_HIDDEN&&getCurrentFocus() != null){
            manager .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                             InputMethodManager.HIDE_NOT_ALWAYS);
       }
}
	
	@Override
	public void back(View view) {
		// Result code 1023 tells the caller the screen was left through its back control.
		setResult(1023);
		finish();
	}
	/**
	 * The url argument is compared with searchUrl in update() to choose how the response is
	 * parsed. Responses for any other url skip parsing and only notify the adapter.
	 */
	private void httpRequest(final Map<String, Object> parameterList,final String url) {

		  // 创建工作对象
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();

        item.setListener(new AbTaskListener() {

            @Override
            public void get() {
                // Runs on the task's worker thread; an exception clears returnStr, so update()
                // reports the timeout instead of an earlier search's result.
                try {
                	 //弹出加载提示
                   AbDialogUtil.showProgressDialog(AddContactActivity.this, 0, "正在查询...");
                	 returnStr = HttpUtil.webRequest(parameterList, url,
                			AddContactActivity.this);
                } catch (Exception e) {
                	returnStr = null;
                }

            }
            // 更新UI
            @Override
            public void update() {
            	// Both gates reopen before the response is checked, so a failed request does not
            	// block the next search.
            	AbDialogUtil.removeDialog(AddContactActivity.this);//取消弹出提示
            	editnote=true;
    			doubleClick=true;
            	 if (returnStr != null) {
            	if (url.equals(searchUrl)) {
            		// The response is parsed before MyUtil.getRequest runs. The parsed object is
            		// used only when that check returns true.
            		friends=JSON.parseObject(returnStr, SearchFriendsVo.class);
        			if (MyUtil.getRequest(
        					returnStr, AddContactActivity.this)) {
        				// A non-empty result replaces the shown list. An empty one clears it and
        				// shows "无相关用户", so earlier results do not stay visible.
        				if (friends.getFriends().size()>0) {
        					listFriends.clear();
        					listFriends.addAll(friends.getFriends());
        					friendsAdapter.notifyDataSetChanged();
        				}else{
        					listFriends.clear();
        					friendsAdapter.notifyDataSetChanged();
        					Toast.makeText(AddContactActivity.this, "无相关用户", Toast.LENGTH_SHORT).show();
        				}
        			}
        		}
                
        		friendsAdapter.notifyDataSetChanged();
            } else {
            	// Shown for every failure that left returnStr null, not only for a timeout.
            	Toast.makeText(AddContactActivity.this, "访问服务器超时",Toast.LENGTH_LONG).show();
        	}
        }
        });
      mAbTask.execute(item);
		
	}
	
	public class myOnKey implements View.OnKeyListener {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			// The Enter path clears only editnote. Its flag reset still comes from update().
			if (editnote&&(keyCode == KeyEvent.KEYCODE_ENTER)) {
				hideKeyboard();
				String keyword = editText.getText().toString();
				if (!TextUtil.isEmpty(keyword)) {
					Map<String, Object> params=new HashMap<String, Object>();
					params.put("keyword", keyword);
					httpRequest(params, searchUrl);
					editnote=false;
				}
			}
			if (keyCode == EditorInfo.IME_ACTION_DONE) {
				hideKeyboard();
			}
			// Returns false so the EditText still handles the key itself.
			return false;
		}

	}
	/**
	 * 隐藏键盘
	 */
	private void HideSoftInput(IBinder token) {
		// A null token means no view was focused, so there is nothing to hide.
		if (token != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 主要用来处理全局的关闭键盘行为<br>
	 * 1. 得到当前获得焦点的那个View<br>
	 * 2. 判断是不是输入框<br>
	 * 3. 看看是不是点击屏幕的时候在输入框的范围内<br>
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checks only on ACTION_DOWN. The event is always passed on, so views still receive the
		// touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isHideInput(view, ev))
				HideSoftInput(view.getWindowToken());
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its
	 * bounds. The comparisons are strict, so a touch exactly on an edge counts as outside. For
	 * example, a 300×50 field at (20, 100) contains x values between 20 and 320 and y values
	 * between 100 and 150. A touch at (10, 120) therefore returns true.
	 */
	private boolean isHideInput(View v, MotionEvent ev) {
		// 如果是EditText
		if (v != null && v instanceof EditText) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// 判断点击位置是不是在输入框的范围
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top&& ev.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
}
