/*
 * Fetches the signed-in user's profile once and caches it. onCreate builds the request from the
 * stored user id and, when known, the current location, then httpRequest runs it on an AbTask. The
 * update callback copies the head image URLs and nickname into the "config" preferences and the
 * user row into MyDB. The service stops itself after each response, usable or not, so each start
 * performs one fetch.
 */
package ren.ebang.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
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
import ren.ebang.db.MyDB;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.user.UserInfoResponseVo;
import ren.ebang.model.user.UserVo;
import ren.ebang.ui.common.timepicker.util.TextUtil;

/*** 
 * 获取我的数据
 * **/
public class GetMyMessage extends Service {

	private String getUserUrl = "https://api.service.example/api/user/get";
	/**
	 * Written by the task's get() and read by its update(); being static, it is shared by every
	 * instance of this service.
	 */
	static String returnStr;
	
	public UserVo userVo;
	private UserInfoResponseVo userInfo;
	
	private SharedPreferences sp;
	
	// 数据库
	private MyDB myDB;
	
	private String myUserId;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// Empty string when no user id has been saved; the request is still sent with it.
		myUserId = sp.getString("userId", "");
		Map<String, Object> params = new HashMap<String, Object>();// 参数
		params.put("userIds", myUserId);
		myDB = new MyDB(this);
		// x carries longitude and y latitude, both as strings; with no known location both keys
		// are left out.
		if(EBangApplication.getLocation()!=null){
			params.put("x", String.valueOf(EBangApplication.getLocation().getLongitude())); // 当前经度
			params.put("y", String.valueOf(EBangApplication.getLocation().getLatitude())); // 当前纬度
		}
		httpRequest(params,getUserUrl);
	}

	/*** 请求网络 ***/
	private void httpRequest(final Map<String, Object> parameterList,final String url) {

		final AbTask mAbTask = new AbTask();
		final AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {

			// 子线程中运行
			@Override
			public void get() {
				try{
					returnStr = HttpUtil.webRequest(parameterList, url,null);
				}catch (Exception e) {}
			}

			@Override
			public void update() {
				if(!TextUtil.isEmpty(returnStr)){
					userInfo = JSON.parseObject(returnStr, UserInfoResponseVo.class);
					// Only a status of "0" with exactly one user is accepted; any other count,
					// such as an empty data list, leaves stored data untouched.
					if(userInfo.getStatus().equals("0") && userInfo.getData().size()==1){
						userVo = userInfo.getData().get(0);
						userVo.setHeadUrl(userInfo.getData().get(0).getHeadImgUrl().getFileThumbUrl());
						sp.edit().putString("headImg", userInfo.getData().get(0).getHeadImgUrl().getFileThumbUrl()).commit();
						sp.edit().putString("bigHeadImg", userInfo.getData().get(0).getHeadImgUrl().getFileUrl()).commit();
						sp.edit().putString("nickname", userInfo.getData().get(0).getNickname()).commit();
						List<UserVo> listUser = new ArrayList<UserVo>();
						listUser.add(userVo);
						if(!listUser.isEmpty()){
							myDB.updateMy(listUser);
						}
					}
				}
				// Reached for empty or rejected responses as well, ending the service after one
				// request.
				GetMyMessage.this.stopSelf();
			}
		});
		mAbTask.execute(item);
	}
}
