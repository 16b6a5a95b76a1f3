/*
 * Lets the user pick a task location on a map. The map opens at the application's last known
 * location. A location client then updates the my-location marker each second and recentres the
 * map on the first fix only. Whenever the map stops moving, its centre is reverse-geocoded; the
 * result fills the shared places list with the address itself followed by nearby points of
 * interest, and the adapter shows them. Tapping a row returns its coordinates and name to the
 * caller and closes the page.
 */
package ren.ebang.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.adapters.JobHuntTwoListAdapter;

/**
 * 任务位置：地图中心的地址及周边地点，选中后以 1003 返回 "latitude"、"longitude"、"retDate"
 */
public class JobPositionActivity extends Activity implements OnGetGeoCoderResultListener {
	private MapView mapView;
	private BaiduMap baiduMap;
	private GeoCoder geoCoder;
	private LocationClient locClient;
	/**
	 * Cleared by the first location fix, so later fixes move only the marker and not a map the
	 * user may be panning.
	 */
	private boolean isFirstLoc = true;
	/**
	 * Each entry holds "name", "address" and "tab" (the LatLng); the list is replaced on every
	 * geocode result.
	 */
	private final List<Map<String, Object>> places = new ArrayList<Map<String, Object>>();
	private JobHuntTwoListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		EBangApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.tv_title)).setText("任务位置");
		findViewById(R.id.main_ico).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView);
		adapter = new JobHuntTwoListAdapter(this, places, R.layout.item_map_seek,
				new int[] { R.id.name_text, R.id.address_text }, listView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView name = (TextView) view.findViewById(R.id.name_text);
				// The row's coordinates are read back from the name view's tag, not from the
				// places list.
				LatLng latLng = (LatLng) name.getTag();
				String str = name.getText().toString();
				Intent intent = new Intent();
				intent.putExtra("latitude", latLng.latitude);
				intent.putExtra("longitude", latLng.longitude);
				// 第一项带 "[当前]" 前缀
				intent.putExtra("retDate", position == 0 ? str.substring(str.lastIndexOf(']') + 1) : str);
				// Result code 1003 is used instead of RESULT_OK, so the caller must check for that
				// value.
				setResult(1003, intent);
				finish();
			}
		});

		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.showZoomControls(false);
		baiduMap = mapView.getMap();
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			public void onMapStatusChangeStart(MapStatus status) {
			}

			public void onMapStatusChange(MapStatus status) {
			}

			// 地图停下后按中心点反查地址
			public void onMapStatusChangeFinish(MapStatus status) {
				// Looks up the current map target, the point under the screen centre, once panning
				// or zooming ends.
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(baiduMap.getMapStatus().target));
			}
		});
		BDLocation last = EBangApplication.getLocation();
		if (last != null) {
			// Both branches use zoom 18; without a cached location only the zoom is set and the
			// centre is left unchanged.
			baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder()
					.target(new LatLng(last.getLatitude(), last.getLongitude())).zoom(18).build()));
		} else {
			baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18));
		}
		baiduMap.setMyLocationEnabled(true);
		locClient = new LocationClient(this);
		locClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// onDestroy sets mapView to null, so fixes that arrive after teardown are ignored.
				if (location == null || mapView == null) {
					return;
				}
				baiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(location.getRadius())
						.latitude(location.getLatitude()).longitude(location.getLongitude()).build());
				if (isFirstLoc) {
					isFirstLoc = false;
					baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(location
							.getLatitude(), location.getLongitude())));
				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 1000 ms; bd09ll matches the map's coordinate system, and
		// setAddrType asks for address details with each fix.
		option.setScanSpan(1000);
		option.setAddrType("all");
		locClient.setLocOption(option);
		locClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// Location updates and the geocoder stop before the map view is destroyed, so no callback
		// draws on a destroyed map.
		locClient.stop();
		geoCoder.destroy();
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}

	public void onGetGeoCodeResult(GeoCodeResult result) {
	}

	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// If the result or its POI list is missing, the previous list is kept and a toast asks for
		// location permission.
		if (result == null || result.getPoiList() == null) {
			Toast.makeText(this, "请开启定位权限", Toast.LENGTH_SHORT).show();
			return;
		}
		places.clear();
		ReverseGeoCodeResult.AddressComponent detail = result.getAddressDetail();
		if (result.getAddress() != null) {
			// The address row's subtitle joins district and street, with null parts treated as
			// empty; its point falls back to the map centre when the result has no location.
			places.add(place(result.getAddress(), detail == null ? "" : text(detail.district) + text(detail.street),
					result.getLocation() != null ? result.getLocation() : baiduMap.getMapStatus().target));
		}
		// Points of interest follow in the order the geocoder returned them.
		for (PoiInfo poi : result.getPoiList()) {
			places.add(place(poi.name, poi.address, poi.location));
		}
		adapter.notifyDataSetChanged();
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private static Map<String, Object> place(String name, String address, LatLng latLng) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("address", address);
		map.put("tab", latLng);
		return map;
	}
}
