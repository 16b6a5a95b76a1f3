/*
 * Loads recommended friends from the server and lists them, opening the other-user page in add
 * mode on a tap. The request runs as an AbTask: get() stores the raw response in the static
 * returnStr, and update() parses it with fastjson, appends the friends to the list and writes two
 * values into the application's cacheLand. One is the server time reformatted; the other is a
 * summary of up to two nicknames plus the total count. A null response shows a timeout toast.
 */
package ren.ebang.ui.usermanage.im.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.alibaba.fastjson.JSON;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.FriendsVo;
import ren.ebang.model.user.RecommendFriendsVo;
import ren.ebang.ui.adapters.SearchFriendsAdapter;
import ren.ebang.ui.common.timepicker.util.TextUtil;
import ren.ebang.ui.usermanage.other.AdditionalOtherActivity;
import ren.ebang.util.MyUtil;

/**
 * 好友推荐列表
 */
@SuppressLint("SimpleDateFormat")
public class RecommendFriendActivity extends AbActivity implements
		View.OnClickListener {
	private ImageView backImg;
	private TextView titleText;
	private ListView friendList;
	private RecommendFriendsVo friends;
	private String recommendUrl = "https://api.service.example/api/user/recommendFriends";
	private List<FriendsVo> listFriends;
	private SearchFriendsAdapter friendsAdapter;
	/**
	 * Handed from get() to update(); it is static, so it belongs to the class rather than to one
	 * screen.
	 */
	static String returnStr;
	/**
	 * Nicknames accumulate here, each followed by a comma.
	 */
	String recommendSummary;// 缓存

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_friend);
		EBangApplication.getInstance().addActivity(this);
		EBangApplication.getInstance().addChatActivity(this);
		backImg = (ImageView) findViewById(R.id.main_ico);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("推荐好友");
		backImg.setOnClickListener(this);
		friendList = (ListView) findViewById(R.id.friend_list);
		listFriends = new ArrayList<FriendsVo>();
		// The adapter shows listFriends, which update() appends to in place.
		friendsAdapter = new SearchFriendsAdapter(this, listFriends,
				R.layout.item_add_friend, new int[] { R.id.avatar, R.id.name,
						R.id.id });
		friendList.setAdapter(friendsAdapter);
		friendList.setDivider(null);
		friendList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (MyUtil.isFastClick()) {
					return;
				}
				Intent intent = new Intent(RecommendFriendActivity.this,
						AdditionalOtherActivity.class);
				// The id is sent as a string, with "add" telling the next page how it was opened.
				intent.putExtra("userId",
						listFriends.get(position).getUserId() + "");
				intent.putExtra("come", "add");
				startActivity(intent);
			}
		});
		// The progress dialog stays until update() removes it.
		AbDialogUtil.showProgressDialog(this, 0, "查询中...");
		httpRequest(null, recommendUrl);
	}

	private void httpRequest(final Map<String, Object> parameterList,
			final String url) {

		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {

			@Override
			public void get() {
				try {
					// A thrown exception is swallowed, so returnStr keeps whatever value it held
					// before.
					returnStr = HttpUtil.webRequest(parameterList, url,
							RecommendFriendActivity.this);
				} catch (Exception e) {
				}
			}

			@Override
			public void update() {
				AbDialogUtil.removeDialog(RecommendFriendActivity.this);
				if (returnStr != null) {
					friends = JSON.parseObject(returnStr,
							RecommendFriendsVo.class);
					// Rows and cache are touched only when MyUtil.getRequest accepts the response.
					if (MyUtil.getRequest(returnStr, RecommendFriendActivity.this)) {
						if(friends.getFriends() != null){
							listFriends.addAll(friends.getFriends());
							friendsAdapter.notifyDataSetChanged();
							// The server time string goes through StrToDate before caching.
							if(friends.getCurrentTime()!=null){
								EBangApplication
								.getInstance()
								.cacheLand
								.setRecommendtime(
										StrToDate(friends
												.getCurrentTime()));
							}
							// 最多取前两位好友的昵称
							int nameCount = 0;
							// nameCount is the smaller of the friend count and 2, e.g. 5 friends
							// give 2 and 1 friend gives 1.
							if (friends.getFriends().size() > 2) {
								nameCount = 2;
							} else {
								nameCount = friends.getFriends().size();
							}
							for (int i = 0; i < nameCount; i++) {
								if (TextUtil.isEmpty(recommendSummary)) {
									recommendSummary = friends.getFriends().get(i).getNickname() + ",";
								} else {
									recommendSummary = recommendSummary
											+ friends.getFriends().get(i).getNickname() + ",";
								}
							}
							// With nicknames A, B, C the loop builds "A,B,", the last comma is cut
							// and the cache gets "A,B...等3人"; a single friend is stored as "A,"
							// with its comma; with no friends the loop adds nothing and
							// recommendSummary is stored as it stood, null on a first load.
							if (nameCount > 1) {
								EBangApplication
										.getInstance()
										.cacheLand
										.setRecommendfriend(
												recommendSummary.substring(0,
														recommendSummary.length() - 1)
														+ "..."
														+ "等"
														+ friends.getFriends().size()
														+ "人");
							} else {
								EBangApplication
										.getInstance()
										.cacheLand
										.setRecommendfriend(recommendSummary);
							}
						}
					}

				} else {
					Toast.makeText(RecommendFriendActivity.this, "访问服务器超时", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		mAbTask.execute(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_ico:
			// Leaving reports result 1020 with an empty intent.
			setResult(1020, new Intent());
			finish();
			break;
		}
	}
	
	/**
	 * Parses a 14-digit yyyyMMddHHmmss string and reformats it as MM-dd HH:mm, dropping the year
	 * and seconds.
	 */
	public static String StrToDate(String str) {

		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat format1 = new SimpleDateFormat("MM-dd HH:mm");
		Date date = null;
		try {
			date = format.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return format1.format(date);
	}
}
