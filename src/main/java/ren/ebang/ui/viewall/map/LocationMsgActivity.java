/*
 * Shows a map with a marker at the coordinates passed in the "X" and "Y" extras, and lets the user
 * start live tracking of their own position with a button. The button centres the map on the
 * position cached in EBangApplication and starts a LocationClient. The inner listener feeds each
 * fix from that client into the map's my-location layer and pans to the first fix only. The
 * lifecycle methods pause, restart and stop the client and forward the same events to the MapView,
 * which onDestroy releases and nulls.
 */
package ren.ebang.ui.viewall.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.util.MyUtil;

public class LocationMsgActivity extends AbActivity {
	/**
	 * The same listener instance is registered with every LocationClient created by the button;
	 * each press stops the client of the press before.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private ImageView goBack;
	private TextView title;
	private MapView map;
	private ImageView location_btn;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private LocationClientOption options;
	/**
	 * Cleared on the first fix and never set back, so later fixes, including those after a later
	 * button press, do not move the camera.
	 */
	private boolean isFirstLoc = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_all_map);
		EBangApplication.getInstance().addActivity(this);
		Bundle bundle = getIntent().getExtras();
		// getDouble returns 0.0 when the key is absent, so a missing extra places the marker at 0
		// rather than failing.
		double longitude = bundle.getDouble("X");// 经度
		double latitude = bundle.getDouble("Y");// 纬度
		goBack = (ImageView) findViewById(R.id.main_ico);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText("位置信息");
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocationMsgActivity.this.finish();
			}
		});
		map = (MapView) findViewById(R.id.bmapViews);
		map.showZoomControls(true);

		location_btn = (ImageView) findViewById(R.id.location_btn);
		location_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fast-click guard keeps rapid taps from building several clients in quick
				// succession.
				if (!MyUtil.isFastClick()) {
					mBaiduMap = map.getMap();
					if (EBangApplication.getInstance().getLocation() != null) {
						LatLng cenpt = new LatLng(
								EBangApplication.getInstance().getLocation().getLatitude(),
								EBangApplication.getInstance().getLocation().getLongitude());
						// 定义地图状态
						MapStatus mapStatus = new MapStatus.Builder()
								.target(cenpt).zoom(18).build();
						// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
						MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
								.newMapStatus(mapStatus);
						// 改变地图状态
						mBaiduMap.setMapStatus(mapStatusUpdate);
					} else {
						// With no cached position there is nothing to centre on, so only the zoom
						// level changes and the map stays on the marker.
						MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.0f);
						mBaiduMap.setMapStatus(msu);
					}
					// 开启定位图层
					mBaiduMap.setMyLocationEnabled(true);
					map.showScaleControl(false);

					// 定位初始化；上一次按下时的定位先停掉
					if (mLocClient != null)
						mLocClient.stop();
					mLocClient = new LocationClient(getApplicationContext());
					mLocClient.registerLocationListener(myListener);
					options = new LocationClientOption();
					options.setOpenGps(true);// 打开gps
					options.setCoorType("bd09ll");// 设置坐标类型
					// Requests a new fix every 1000 ms, so the listener keeps firing once a second
					// while the client runs.
					options.setScanSpan(1000);
					options.setAddrType("all");// 返回的定位结果包含地址信息
					mLocClient.setLocOption(options);
					mLocClient.start();
				}
			}
		});

		mBaiduMap = map.getMap();

		// The "Y" extra is the latitude and "X" the longitude, so latitude must come first here.
		LatLng cenpt = new LatLng(latitude, longitude);

		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(cenpt).icon(bitmap);
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(17)
				.build();

		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.addOverlay(option);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}

	// 百度地图定位
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map is set to null in onDestroy, so a fix delivered after destruction is dropped
			// here.
			if (location == null || map == null)
				return;

			// Overwrites the reported radius, so the accuracy circle is always drawn at 500
			// whatever the fix's real accuracy.
			location.setRadius(500);
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);

			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		map.onPause();
		if (mLocClient != null)
			mLocClient.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		map.onResume();
		// Restarts only a client the button has created, so tracking does not begin on resume
		// before the first press.
		if (mLocClient != null)
			mLocClient.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocClient != null)
			mLocClient.stop();
		// mBaiduMap is assigned in onCreate, so it is non-null here even if the button was never
		// pressed.
		mBaiduMap.setMyLocationEnabled(false);
		map.onDestroy();
		map = null;
	}
}
