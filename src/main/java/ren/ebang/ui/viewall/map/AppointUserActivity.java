/*
 * A map screen that zooms to level 18, turns on the my-location layer and starts a location client
 * that reports about every 1000 ms. Its listener draws each fix on the map and centers the camera
 * only on the first one. initOverlay shows one info window for each UserMapModel in listModel, and
 * getView can build those models from a name/synopsis map plus a point. Two request paths, a
 * background AbTask and an async POST, parse a NearbyUserPageVo into static fields. onDestroy
 * stops location updates and then releases the map.
 */
package ren.ebang.ui.viewall.map;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.UserMapModel;
import ren.ebang.model.user.NearbyUserPageVo;
import ren.ebang.util.MyUtil;

public class AppointUserActivity extends AbActivity implements View.OnClickListener {

	/**
	 * 返回
	 */
	private ImageView returnImg;
	private TextView switchDisplay;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private Map<String, Object> testMap;
	private Map<String, Object> testMap2;
	private ArrayList<Map<String, String>> dataList;
	private TextView itemName, itemSynopsis;
	private ImageView headImg;
	private List<UserMapModel> listModel;
	BitmapDescriptor mCurrentMarker;
	private LocationClientOption option;
	/**
	 * Registered with the location client in init; its callbacks read and write this activity's
	 * map fields.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	/**
	 * Cleared on the first fix, so the camera is centered only once; later fixes only move the
	 * location marker.
	 */
	boolean isFirstLoc = true;
	public String latitude = null;
	/**
	 * The same value is set as the tag on every view that getView builds.
	 */
	private int ss = 1000;
	/**
	 * Static, so the last response and parsed page are shared by every instance and outlive the
	 * activity.
	 */
	static String returnStr;
	static NearbyUserPageVo nearbyUserPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.include_all_map);
		EBangApplication.getInstance().addActivity(this);
		returnImg = (ImageView) findViewById(R.id.main_ico);
		switchDisplay = (TextView) findViewById(R.id.num);
		switchDisplay.setText("认识的人");
		returnImg.setOnClickListener(this);
		dataList = new ArrayList<Map<String, String>>();
		testMap = new HashMap<String, Object>();
		testMap2 = new HashMap<String, Object>();
		listModel = new ArrayList<UserMapModel>();
		mMapView = (MapView) findViewById(R.id.bmapViews);
		// Must run before the marker listener is set below, because init is what assigns
		// mBaiduMap.
		init();

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			/**
			 * 地图 Marker 覆盖物点击事件监听函数
			 * 
			 * @param marker
			 *            被点击的 marker
			 */
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Returning true consumes the marker tap, so the map's default handling does not
				// run.
				return true;
			}
		});
	}

	public void init() {
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// 设置地图放大比例
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18);
		mBaiduMap.setMapStatus(msu);
		// Required for the data passed to setMyLocationData to be drawn.
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		option = new LocationClientOption();
		option.setOpenGps(true);
		// Fixes arrive in bd09ll, and the listener passes them to the map unconverted.
		option.setCoorType("bd09ll");
		// A 1000 ms scan span makes the client report repeatedly, calling onReceiveLocation on
		// each fix.
		option.setScanSpan(1000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		// Started only after setLocOption, so the first request already uses these options.
		mLocClient.start();
		initOverlay();
	}

	public void initOverlay() {
		LatLng point = new LatLng(34.780368, 113.727496);
		LatLng point1 = new LatLng(34.785368, 113.725496);
		List<LatLng> listLatLngs = new ArrayList<LatLng>();
		listLatLngs.add(point);
		listLatLngs.add(point1);
		for (int i = 0; i < dataList.size(); i++) {
		}

		for (int i = 0; i < listModel.size(); i++) {
			// Each window is anchored at its model's point with a vertical offset of 0.
			InfoWindow infoWindow = new InfoWindow(listModel.get(i).getView(), listModel.get(i).getLatLng(), 0);
			mBaiduMap.showInfoWindow(infoWindow);
		}
	}

	private void httpRequest(final Map<String, Object> parameterList, final String url) {
		AbTask mAbTask = new AbTask();
		AbTaskItem item = new AbTaskItem();
		item.setListener(new AbTaskListener() {
			@Override
			public void get() {

				try {
					// Runs off the UI thread; a thrown exception is caught, so returnStr keeps
					// whatever value it already had.
					returnStr = HttpUtil.webRequest(parameterList, url, AppointUserActivity.this);
				} catch (Exception e) {
				}
			}

			@Override
			public void update() {
				// update runs after get, and the progress dialog is removed first whatever the
				// outcome.
				AbDialogUtil.removeDialog(AppointUserActivity.this);
				if (returnStr != null) {
					nearbyUserPage = JSON.parseObject(returnStr, NearbyUserPageVo.class);
					// Both a non-null parse result and a true result from MyUtil.getRequest are
					// needed to enter the loop.
					if (nearbyUserPage != null && MyUtil.getRequest(returnStr, AppointUserActivity.this)) {
						for (int i = 0; i < nearbyUserPage.getData().size(); i++) {
							Map<String, Object> map = new HashMap<>();
						}

						return;
					}

				} else {
					// Only a null response string shows the network-error toast; a failed parse or
					// check shows nothing.
					AbToastUtil.showToast(AppointUserActivity.this, "网络错误");
				}

			}

		});
		mAbTask.execute(item);

	}

	public void search(AbRequestParams params, String url) {

		AbHttpUtil.getInstance(this).post(url, params, new AbStringHttpResponseListener() {
			// 获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String content) {

				if (content != null) {
					// Uses the same parse-and-check steps as httpRequest, but takes the body from
					// the POST callback.
					nearbyUserPage = JSON.parseObject(content, NearbyUserPageVo.class);
					if (nearbyUserPage != null && MyUtil.getRequest(content, AppointUserActivity.this)) {
						for (int i = 0; i < nearbyUserPage.getData().size(); i++) {
							Map<String, Object> map = new HashMap<>();
						}

						return;
					}
				}
			}

			@Override
			public void onStart() {
				// 开始执行前
			}

			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {

			}

			@Override
			public void onFinish() {
				// 完成后调用，失败，成功，都要调用
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_ico:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时停止定位并销毁地图
		mLocClient.stop();
		mMapView.onDestroy();
		// With this null, a late onReceiveLocation call returns at its null check.
		mMapView = null;
	}

	/**
	 * 自定义View
	 */
	public UserMapModel getView(Map<String, Object> mapData, LatLng point) {
		UserMapModel model = new UserMapModel();
		// mInflater is inherited from the base activity, and the view is inflated with no parent.
		View view = mInflater.inflate(R.layout.item_map_assignment, null);
		headImg = (ImageView) view.findViewById(R.id.member_head);
		itemName = (TextView) view.findViewById(R.id.item_name);
		itemSynopsis = (TextView) view.findViewById(R.id.item_time);
		// mapData must hold non-null "name" and "synopsis" values, or toString throws.
		itemName.setText(mapData.get("name").toString());
		itemSynopsis.setText(mapData.get("synopsis").toString());
		view.setTag(ss);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		model.setView(view);
		model.setLatLng(point);
		return model;
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Drops null fixes, and any fix that arrives after onDestroy.
			if (location == null || mMapView == null)
				return;
			// Accuracy uses the fix radius; the direction is always the constant 100.
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			// Stores the latitude as a string by joining it with an empty string.
			latitude = location.getLatitude() + "";// 纬度
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
