/*
 * Started service that looks up users matching the username passed in the start intent and stores
 * the ones with no saved application in FriendsDB. onStart builds the keyword parameter and hands
 * it to httpRequest, whose AbTask item fetches the response in get() and processes it in update().
 * update() relies on get() having run first, because the two share the static returnStr. Whatever
 * the outcome, update() calls MainActivity.setOne(true) and stops the service.
 */
package ren.ebang.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.api.HttpUtil;
import ren.ebang.db.FriendsDB;
import ren.ebang.model.FriendsDBVo;
import ren.ebang.model.task.SearchFriendsVo;
import ren.ebang.ui.main.MainActivity;

/**
 * 好友申请
 *
 */
public class GetApplication extends Service {
	/**
	 * Static, so every instance posts to this same search endpoint.
	 */
	private static String searchUrl = "https://api.service.example/api/user/searchFriends";
	private FriendsDB friendsDB;
	private SearchFriendsVo friends;

	@Override
	public IBinder onBind(Intent intent) {

		return null;

	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Sent to the server as the keyword parameter, so the start intent must carry a username
		// extra.
		String username = intent.getStringExtra("username");
		// Opened before the request starts, because update() reads friendsDB when the response
		// arrives.
		friendsDB = new FriendsDB(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("keyword", username);
		httpRequest(params, searchUrl);

	}

	private void httpRequest(final Map<String, Object> parameterList,
			final String url) {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			@Override
			public void get() {
				try {
					// No headers argument is passed; the body is just the keyword map.
					returnStr = HttpUtil.webRequest(parameterList, url, null);
				} catch (Exception e) {
					// Any request failure becomes null, which update() treats as "nothing to
					// store".
					returnStr = null;
				}
			}

			@Override
			public void update() {
				if (returnStr != null) {
					friends = JSON.parseObject(returnStr, SearchFriendsVo.class);
					// Status "0" with at least one result is the only case that touches the
					// database; any other status falls through to the clean-up below.
					if (friends.getStatus().equals("0") && friends.getFriends().size() > 0) {
						FriendsDBVo storedApply;
						List<FriendsDBVo> listFriendsDBVos = new ArrayList<FriendsDBVo>();
						for (int j = 0; j < friends.getFriends().size(); j++) {
							FriendsDBVo friend = new FriendsDBVo();
							friend.setUserid(String.valueOf(friends.getFriends()
									.get(j).getUserId()));
							friend.setUsername(friends.getFriends().get(j)
									.getNickname());
							// Stores the thumbnail URL, whereas GetFriends stores the full file
							// URL.
							friend.setPortrait(friends.getFriends().get(j)
									.getHeadImgUrl().getFileThumbUrl());
							// The user id is looked up as a String; a non-null result means an
							// application for that user is already stored.
							storedApply = friendsDB.apply(String.valueOf(friend.getUserid()));
							// only queue users that have no stored application yet
							if (storedApply == null) {
								listFriendsDBVos.add(friend);
							}
						}
						// Runs even when every result was already stored, in which case the list
						// is empty.
						friendsDB.insertApply(listFriendsDBVos);
					}
				}
				// Runs whether or not anything was stored, including when the request failed.
				MainActivity.setOne(true);
				// The service finishes after a single request, so each start performs exactly one
				// search.
				GetApplication.this.stopSelf();

			}
		});
		mAbTask.execute(item);
	}

	/**
	 * Static and shared by every instance, so the value read in update() is whatever get() last
	 * wrote.
	 */
	static String returnStr;
}
