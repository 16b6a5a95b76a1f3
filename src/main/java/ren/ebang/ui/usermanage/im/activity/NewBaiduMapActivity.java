/*
 * Lets the user pick an address from a Baidu map and hands it back to the launching screen. The
 * map opens at zoom 18, centred on the application's cached location when one exists, while a
 * LocationClient feeds fixes into the my-location layer. Each finished pan or zoom
 * reverse-geocodes the map centre; the nearby POIs fill the list and the reply also supplies the
 * current city. Typing runs a keyword POI search in that city and hides the map, and the same list
 * then shows the hits. Tapping a row puts its coordinates and address on the launching intent and
 * finishes with RESULT_OK.
 */
package ren.ebang.ui.usermanage.im.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.util.AbToastUtil;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.adapters.JobHuntTwoListAdapter;

/**
 * 百度地图选择地址
 */
public class NewBaiduMapActivity extends AbActivity implements
		OnGetGeoCoderResultListener, OnGetSuggestionResultListener,
		OnGetPoiSearchResultListener {

	private ImageView backBtn;

	// 百度相关
	private LocationClient mLocClient;
	private LocationClientOption option;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * POIs behind the current list, replaced wholesale by each reverse-geocode or keyword result.
	 */
	private List<PoiInfo> listPoi;
	private PoiSearch mPoiSearch;
	private ListView mListView;
	/**
	 * One map per row with keys name, address and tab (the POI's LatLng); it is cleared and
	 * refilled in place, never reassigned, so the adapter built on it keeps seeing the live rows.
	 */
	private List<Map<String, Object>> places;
	private JobHuntTwoListAdapter myListViewAdapter;
	/**
	 * Its visibility doubles as the screen mode: visible means browsing the map, gone means
	 * keyword results are showing; the back button branches on it.
	 */
	private RelativeLayout mapLayout;
	private EditText searchEdit;

	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EBangApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_address_select);

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.mapview);
		mBaiduMap = mMapView.getMap();

		// 初始化geo search
		mSearch = GeoCoder.newInstance();

		// poi search
		mPoiSearch = PoiSearch.newInstance();
		// Both result listeners are registered before init() and completeLis() can start any
		// search.
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mSearch.setOnGetGeoCodeResultListener(this);
		// 初始化suggestion search
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);

		places = new ArrayList<Map<String, Object>>();
		listPoi = new ArrayList<PoiInfo>();
		backBtn = (ImageView) findViewById(R.id.main_back);
		searchEdit = (EditText) findViewById(R.id.add_search);
		mapLayout = (RelativeLayout) findViewById(R.id.map_layout);
		mListView = (ListView) findViewById(R.id.pull_down_view);
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String keyword = searchEdit.getText().toString();
				// cityStr stays null until the first reverse-geocode reply, so typing before then
				// starts no search and leaves the map visible.
				if (cityStr != null) {
					mPoiSearch.searchInCity((new PoiCitySearchOption())
							.city(cityStr).keyword(keyword).pageNum(0));
					mapLayout.setVisibility(View.GONE);
				}
				// An empty box, such as after the back button clears it, brings the map back; when
				// a city is known the empty keyword has still been sent above.
				if (keyword != null && keyword.equals("")) {
					mapLayout.setVisibility(View.VISIBLE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		mListView.setBackgroundColor(0xffebebeb);
		// The adapter reads from places, the list filled by both result callbacks.
		myListViewAdapter = new JobHuntTwoListAdapter(this, places,
				R.layout.item_job_two, new int[] { R.id.name_text,
						R.id.address_text }, mListView);
		mListView.setAdapter(myListViewAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The name view's tag carries the row's LatLng, which becomes the longitude and
				// latitude extras.
				TextView textView = (TextView) view.findViewById(R.id.name_text);
				String text = textView.getText().toString();
				Intent intent = getIntent();
				intent.putExtra("longitude", ((LatLng) textView.getTag()).longitude);
				intent.putExtra("latitude", ((LatLng) textView.getTag()).latitude);
				// Only the first row has its prefix cut: "[x]Some Road" becomes "Some Road"
				// because lastIndexOf(']') + 1 points just past the bracket; with no ']' the index
				// is -1 + 1 = 0 and the whole text is kept.
				if (position == 0) {
					// 第一项去掉“]”及之前的前缀
					String address = text.substring(text.lastIndexOf(']') + 1);
					intent.putExtra("address", address);
				} else {
					intent.putExtra("address", textView.getText());
				}
				// The result is set on the launching intent before finish() so the caller receives
				// the extras.
				NewBaiduMapActivity.this.setResult(RESULT_OK, intent);
				NewBaiduMapActivity.this.finish();
				overridePendingTransition(R.anim.slide_in_from_left,
						R.anim.slide_out_to_right);
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mapLayout.getVisibility() == View.VISIBLE) {
					NewBaiduMapActivity.this.finish();
				} else {
					mapLayout.setVisibility(View.VISIBLE);
					// Clearing the text fires onTextChanged with an empty keyword, which restores
					// the map.
					searchEdit.setText("");
				}
			}
		});
		// Order matters: completeLis() attaches its listener to the BaiduMap that init() prepares.
		init();
		completeLis();
	}

	public void init() {
		// 隐藏缩放控件
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// With a cached location the map jumps there at zoom 18; otherwise only the zoom is set
		// and the map keeps its default centre.
		if (EBangApplication.getInstance().getLocation() != null) {
			double latitude = EBangApplication.getInstance().getLocation()
					.getLatitude();
			double longitude = EBangApplication.getInstance().getLocation()
					.getLongitude();
			LatLng center = new LatLng(latitude, longitude);
			MapStatus mapStatus = new MapStatus.Builder().target(center)
					.zoom(18).build();
			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mapStatus);
			mBaiduMap.setMapStatus(mapStatusUpdate);
		} else {
			MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18);
			mBaiduMap.setMapStatus(msu);
		}
		// 定位初始化
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		// myListener is initialised at its declaration, so it is already non-null here.
		mLocClient.registerLocationListener(myListener);
		option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Fixes come in bd09ll coordinates, one every 1000 ms, each updating the my-location
		// marker.
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);// 设置定位参数
		mLocClient.start();// 初始化定位
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		mPoiSearch.destroy();
	}

	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 设置坐标类型
		option.setScanSpan(5000);// 设置发起定位请求的间隔时间为5000ms
	}

	public void completeLis() {
		mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			public void onMapLoaded() {
			}
		});

		// Drives the list from map movement: every finished status change starts a reverse geocode
		// of the new centre.
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			public void onMapStatusChangeStart(MapStatus status)
					 {
				// 手势操作地图，设置地图状态等操作导致地图状态开始改变
			}

			public void onMapStatusChangeFinish(MapStatus status)
					 {
				// 地图状态改变结束，按地图中心点反查地址
				LatLng latlng = mBaiduMap.getMapStatus().target;
				// The reply arrives in onGetReverseGeoCodeResult, which rebuilds the list.
				mSearch.reverseGeoCode(new ReverseGeoCodeOption()
						.location(latlng));
			}

			public void onMapStatusChange(MapStatus status)
					 {
				// 地图状态变化中
			}
		});
	}

	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	/**
	 * 移动地图后，按中心点反查到的周边地址
	 */
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// The previous result's POI list is emptied before the new one takes its place.
		if (listPoi != null) {
			listPoi.clear();
		}
		places.clear();
		listPoi = result.getPoiList();
		// The city remembered here scopes every later keyword search.
		cityStr = result.getAddressDetail().city;
		if (listPoi != null) {
			for (int i = 0; i < listPoi.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", listPoi.get(i).name);
				map.put("address", listPoi.get(i).address);
				map.put("tab", listPoi.get(i).location);
				places.add(map);
				// Any POI result clears isFirstLoc, so the location listener no longer recentres
				// the map once addresses are listed.
				isFirstLoc = false;
			}
		} else {
			// A reply with no POI list shows a toast asking the user to enable location permission
			// and leaves the list empty.
			AbToastUtil.showToast(this, "请开启定位权限");
		}
		myListViewAdapter.notifyDataSetChanged();
	}

	/** 建议搜索 */
	@Override
	public void onGetSuggestionResult(SuggestionResult result) {
	}

	/** 具体查找某个PoiInfo */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	/** 关键字搜索 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		// Each keyword result replaces the list, also after a search that came back empty.
		if (listPoi != null) {
			listPoi.clear();
		}
		places.clear();
		// A null or empty hit list leaves the rows cleared, so the old addresses vanish.
		listPoi = result.getAllPoi();
		if (listPoi != null && listPoi.size() > 0) {
			for (int i = 0; i < listPoi.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("name", listPoi.get(i).name);
				map.put("address", listPoi.get(i).address);
				map.put("tab", listPoi.get(i).location);
				places.add(map);
			}
		}
		myListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Pushes each fix into the my-location layer and centres on the first one.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {

				return;
			}
			// The marker uses the fix's radius as accuracy and a fixed direction of 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// Builder.direction()表示方向
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Recentres only while isFirstLoc holds, i.e. before any fix has done so and before
			// any reverse-geocode result has filled the list.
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

	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Cleared both by the first handled fix and by the first reverse-geocode rows.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	private GeoCoder mSearch = null;
	private SuggestionSearch mSuggestionSearch = null;
	/**
	 * City name from the latest reverse-geocode reply; null means no keyword search can run yet.
	 */
	private String cityStr = null;

	/**
	 * Only null counts; an empty string returns false.
	 */
	public boolean isNull(String text) {
		if (text == null) {
			return true;
		} else {
			return false;
		}
	}

	public class MyLocationListener implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			LatLng center = new LatLng(location.getLatitude(),
					location.getLongitude());

			// 定义地图状态
			MapStatus mMapStatus = new MapStatus.Builder().target(center)
					.zoom(14).build();
			// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			// 改变地图状态
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
	}
}
