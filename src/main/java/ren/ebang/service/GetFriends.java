/*
 * Service that downloads the friend list on creation and inserts into FriendsDB only the friends
 * whose user id is not stored yet. onCreate opens the database and calls httpRequest; the AbTask
 * item fetches in get(), and update() copies the stored friends, compares ids, inserts the new
 * ones and stops the service. get() and update() share data only through the static returnStr.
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
import java.util.List;
import java.util.Map;

import ren.ebang.api.HttpUtil;
import ren.ebang.db.FriendsDB;
import ren.ebang.model.FriendsDBVo;
import ren.ebang.model.user.EBangFriendsVo;
import ren.ebang.ui.common.timepicker.util.TextUtil;

/**
 * 请求好友，并刷新
 * 
 */
public class GetFriends extends Service {
	/**
	 * Requested with no parameters; the server decides whose friends are returned.
	 */
	private String getFriendsUrl = "https://api.service.example/api/user/getFriends";
	private FriendsDB friendsDB;
	private EBangFriendsVo eBangFriendsVo;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		friendsDB = new FriendsDB(GetFriends.this);
		httpRequest(null, getFriendsUrl);
	}

	private void httpRequest(final Map<String, Object> parameterList,
			final String url) {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			@Override
			public void get() {
				try {
					returnStr = HttpUtil.webRequest(parameterList, url, null);
				} catch (Exception e) {

				}
			}

			@Override
			public void update() {
				if (!TextUtil.isEmpty(returnStr)) {
					// Parsed into EBangFriendsVo; only status "0" with a non-empty friends list
					// leads to any database work.
					eBangFriendsVo = JSON.parseObject(returnStr, EBangFriendsVo.class);
					if (eBangFriendsVo.getStatus().equals("0")
							&& eBangFriendsVo.getFriends().size() > 0) {
						FriendsDBVo friendsDBVo;
						List<FriendsDBVo> listFriends = new ArrayList<FriendsDBVo>();
						// Read once before merging, so the comparison uses the stored rows as they
						// were before this run.
						List<FriendsDBVo> friendsDBVosList = friendsDB.selectFriendsAll();
						List<FriendsDBVo> friendData = new ArrayList<FriendsDBVo>();
						int matches = 0;
						// If the stored list is null, no new friends are inserted at all in this
						// run, because the whole merge sits inside this branch.
						if (friendsDBVosList != null) {
							for (int i = 0; i < friendsDBVosList.size(); i++) {
								// Copies only userid, portrait and username, which are the fields
								// the id comparison and insert need.
								FriendsDBVo friend = new FriendsDBVo();
								friend.setUserid(friendsDBVosList.get(i)
										.getUserid());
								friend.setPortrait(friendsDBVosList.get(i)
										.getPortrait());
								friend.setUsername(friendsDBVosList.get(i)
										.getUsername());
								friendData.add(friend);
							}

							// add only friends that are not stored locally yet
							for (int i = 0; i < eBangFriendsVo.getFriends()
									.size(); i++) {
								for (int j = 0; j < friendData.size(); j++) {
									// Server ids are numeric and stored ids are strings, so the
									// server id is converted first: an id of 7 becomes "7" and
									// matches a stored "7".
									if (String.valueOf(
											eBangFriendsVo.getFriends()
													.get(i).getUserId())
											.equals(friendData.get(j)
													.getUserid())) {
										matches++;
									}
								}
								if (matches == 0) {
									friendsDBVo = new FriendsDBVo();
									friendsDBVo
											.setUserid(String.valueOf(eBangFriendsVo
													.getFriends().get(i)
													.getUserId()));
									friendsDBVo
											.setUsername(eBangFriendsVo
													.getFriends().get(i)
													.getNickname());
									friendsDBVo
											.setPortrait(eBangFriendsVo
													.getFriends().get(i)
													.getHeadImgUrl()
													.getFileUrl());
									listFriends.add(friendsDBVo);
								}
								// Reset so the next server friend starts its count from zero;
								// without this, every friend after the first match would be
								// skipped.
								matches = 0;

							}
							// friendData is a snapshot taken before the loop, so two server
							// entries with the same id are both inserted.
							friendsDB.insertFriends(listFriends);
						}
					}
				}
				// Reached on every path through update(), so the service stops after one attempt
				// whatever the response.
				GetFriends.this.stopSelf();
			}
		});
		mAbTask.execute(item);
	}

	static String returnStr;
}
