/*
 * Service that downloads the user's blacklist on creation and inserts into BlacklistDB only the
 * entries whose user id is not stored yet. onCreate opens the database and calls httpRequest; the
 * AbTask item fetches the response in get() and merges it in update(), which then stops the
 * service. get() and update() communicate only through the static returnStr.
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
import ren.ebang.db.BlacklistDB;
import ren.ebang.model.BlackList;
import ren.ebang.model.BlackListData;
import ren.ebang.ui.common.timepicker.util.TextUtil;

/**
 * 请求黑名单，并刷新
 * 
 */
public class GetBacklist extends Service {
	/**
	 * Requested with no parameters, so the server decides whose blacklist to return.
	 */
	private String getBlacklistUrl = "https://api.service.example/api/user/getBlacklist";
	private BlacklistDB blackDB;
	private BlackList blackList;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		blackDB = new BlacklistDB(GetBacklist.this);
		// Called from onCreate, so the request runs once per service creation rather than once per
		// start command.
		httpRequest(null, getBlacklistUrl);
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
				// Only a non-empty response is parsed; otherwise nothing is written and the
				// service just stops.
				if (!TextUtil.isEmpty(returnStr)) {
					blackList = JSON.parseObject(returnStr, BlackList.class);
					if (blackList.getStatus().equals("0") && blackList.getData().size() > 0) {
						BlackListData entry;
						List<BlackListData> listBlacklist = new ArrayList<BlackListData>();
						// Loaded once before the loop, so each server entry is compared against
						// the stored rows as they were before this merge.
						List<BlackListData> blacklistData = blackDB.selectBlacklistAll();
						// Counts stored rows with the same user id as the current server entry; it
						// is reset to zero after each entry.
						int matches = 0;
						// add only entries that are not stored locally yet
						for (int i = 0; i < blackList.getData().size(); i++) {
							for (int j = 0; j < blacklistData.size(); j++) {
								// Server ids are numbers and stored ids are strings, so the server
								// id goes through String.valueOf first: a server id of 42 becomes
								// "42" and matches a stored "42".
								if (String.valueOf(blackList.getData().get(i).getUserId()).equals(blacklistData.get(j).getUserId())) {
									matches++;
								}
							}
							if (matches == 0) {
								entry = new BlackListData();
								entry.setUserId(String.valueOf(blackList.getData().get(i).getUserId()));
								entry.setNickname(blackList.getData().get(i).getNickname());
								// Stores the full file URL of the head image, not a thumbnail.
								entry.setHeadUrl(blackList.getData().get(i).getHeadImgurl().getFileUrl());
								entry.setSex(blackList.getData().get(i).getSex());
								entry.setAge(blackList.getData().get(i).getAge());
								entry.setStatus(blackList.getData().get(i).getStatus());
								entry.setCreateTime(blackList.getData().get(i).getCreateTime());
								listBlacklist.add(entry);
							}
							matches = 0;
						}
						// Inserts only the entries that are new; duplicates within the server list
						// itself are not filtered, because the stored snapshot is not updated
						// inside the loop.
						blackDB.insertBlacklist(listBlacklist);
					}
				}
				// Reached on every path through update(), so the service always stops after one
				// attempt.
				GetBacklist.this.stopSelf();
			}
		});
		mAbTask.execute(item);
	}

	static String returnStr;
}
