/*
 * Centres a map at zoom 14 on the latitude and longitude passed as string extras and shows the
 * "title" extra in the header. Only the back icon has a click listener, and it closes the screen.
 */
package ren.ebang.ui.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;

public class ShowMapActivity extends Activity implements View.OnClickListener{
	private ImageView returnImg;
	private MapView mapView;
	private BaiduMap mBaiduMap;
	private Intent intent;
	private String longitude;
	private String latitude;
	private TextView titleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_map);
		EBangApplication.getInstance().addActivity(this);
		intent = getIntent();
		longitude = intent.getStringExtra("longitude");
		latitude = intent.getStringExtra("latitude");
		returnImg = (ImageView)findViewById(R.id.main_ico);
		titleText = (TextView)findViewById(R.id.tv_title);
		mapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mapView.getMap();
		// Double.parseDouble throws NullPointerException when an extra is missing and
		// NumberFormatException when it is not numeric, so both extras must hold decimal numbers.
		LatLng cenpt = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(14)
				.build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		titleText.setText(intent.getStringExtra("title"));
		returnImg.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Finishes without checking the view id, because the back icon is the only view registered
		// with this listener.
		finish();
	}

}
