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
	private String getFriendsUrl = "https://api.service.example/api/user/getBlacklist";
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
					blackList = JSON.parseObject(returnStr, BlackList.class);
					if (blackList.getStatus().equals("0") && blackList.getData().size() > 0) {
						BlackListData friendsDBVo;
						List<BlackListData> listBlacklist = new ArrayList<BlackListData>();
						List<BlackListData> blacklistData = blackDB.selectBlacklistAll();
						int con = 0;
						// add only entries that are not stored locally yet
						for (int i = 0; i < blackList.getData().size(); i++) {
							for (int j = 0; j < blacklistData.size(); j++) {
								if (String.valueOf(blackList.getData().get(i).getUserId()).equals(blacklistData.get(j).getUserId())) {
									con++;
								}
							}
							if (con == 0) {
								friendsDBVo = new BlackListData();
								friendsDBVo.setUserId(String.valueOf(blackList.getData().get(i).getUserId()));
								friendsDBVo.setNickname(blackList.getData().get(i).getNickname());
								friendsDBVo.setHeadUrl(blackList.getData().get(i).getHeadImgurl().getFileUrl());
								friendsDBVo.setSex(blackList.getData().get(i).getSex());
								friendsDBVo.setAge(blackList.getData().get(i).getAge());
								friendsDBVo.setStatus(blackList.getData().get(i).getStatus());
								friendsDBVo.setCreateTime(blackList.getData().get(i).getCreateTime());
								listBlacklist.add(friendsDBVo);
							}
							con = 0;
						}
						blackDB.insertBlacklist(listBlacklist);
					}
				}
				GetBacklist.this.stopSelf();
			}
		});
		mAbTask.execute(item);
	}

	static String returnStr;
}
