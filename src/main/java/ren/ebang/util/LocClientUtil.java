/*
 * Starts a location client as soon as it is constructed. It receives a fix every second until the
 * first one with a longitude inside the checked range arrives. That fix is stored on the
 * application, its latitude, longitude and street are copied into the cached user record, and the
 * client is stopped.
 */
package ren.ebang.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import ren.ebang.db.PMyInformation;
import ren.ebang.global.EBangApplication;

/**
 * 启动时定位一次：取到第一个国内范围的定位结果后保存到应用（同 GeneralLocationUtil 的处理），然后停止定位
 */
public class LocClientUtil implements BDLocationListener {

	private final LocationClient locClient;

	public LocClientUtil(Context context) {
		// Uses the application context, so the client does not keep a reference to the calling
		// screen.
		locClient = new LocationClient(context.getApplicationContext());
		locClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Interval between fixes, in milliseconds. Fixes keep coming until one passes the
		// longitude check.
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		locClient.setLocOption(option);
		locClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// 经度不在国内范围的结果不用（由 GeneralLocationUtil 改用 IP 定位）
		if (location == null || location.getLongitude() > 135.0416775
				|| location.getLongitude() < 73.6666681) {
			return;
		}
		// Only the first accepted fix is used. The client is stopped here, before the values are
		// saved.
		locClient.stop();
		EBangApplication app = EBangApplication.getInstance();
		app.setLocation(location);
		PMyInformation info = app.getCacheLand();
		// The coordinates are turned into strings by appending an empty string.
		info.setTaskLatitued(location.getLatitude() + "");
		info.setTaskLongitude(location.getLongitude() + "");
		info.setTaskAddress(location.getStreet());
	}

	public void onReceivePoi(BDLocation poiLocation) {
	}
}
