/*
 * Drives the home-screen Baidu map. It tracks the device with a LocationClient, shows nearby tasks
 * as markers whose icons are snapshots of one item view, and asks TaskFragment.gainData for new
 * task pages when the map is panned, a kind is picked or the change button is pressed. The owner
 * calls initMap once, then passes each result list to setData, which clears the map and runs
 * initOverlay. initOverlay builds one marker per task and starts MyThread, which downloads
 * avatars, redraws the icons and adds markers with them. Per-task state lives in HashMaps keyed by
 * the task index as a String. The webRequest flag is cleared by each request and set again when an
 * empty list arrives or MyThread ends, so no second request starts before then.
 */
package ren.ebang.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.task.AssignmentDataVo;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.ui.common.mypopupwidnow.MapPopu;
import ren.ebang.ui.task.TaskDetailActivity;
import ren.ebang.util.HomeDlg;
import ren.ebang.util.MyUtil;
import ren.ebang.util.SimpleImageLoader;

/**
 * 主页地图定位
 */

public class GetMainMap implements View.OnClickListener {
    private MapView mMapView;
    /**
     * Obtained in initMap; every other method uses it without a null check.
     */
    private BaiduMap mBaiduMap;
    /**
     * One listener instance, registered on each new LocationClient that startLod creates.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private LocationClient mLocClient;
    private Activity context;
    private TextView classificationBtn, changeBtn;
    private ImageView location_btn;
    /**
     * Counts in-range fixes since the last reset by the location button; once it is at least 1,
     * the next in-range fix clears tag.
     */
    private int fixCount = 0;
    boolean isFirstLoc = true; // 是否首次定位
    /**
     * Latitude of the latest fix as text; this class only writes it.
     */
    public String lod = null;
    /**
     * Together with latitude, holds the last fix, or 0 before any fix arrives. It is the request
     * centre for the kind and change buttons and is passed to every gainData call.
     */
    private double longitude = 0;
    private double latitude = 0;
    // 是否暂停定位
    private boolean tag = true;
    private LocationClientOption option;
    private String taskUrl = "https://api.service.example/api/task/get";
    /**
     * Tasks currently drawn; setData replaces the reference with the caller's list.
     */
    private List<AssignmentDataVo> tasks = new ArrayList<AssignmentDataVo>();
    /**
     * Keeps the initOverlay loop running; setData sets it and the loop clears it.
     */
    private boolean buildingMarkers = true;
    /**
     * Next task for initOverlay to build, reset to 0 by setData; after the loop it equals the
     * number of markers built.
     */
    private int taskIndex = 0;
    /**
     * Holds whichever was written last: the latest marker position or the latest in-range fix.
     */
    private LatLng point = null;
    /**
     * Filled by MyUtil.getAllKinds in the constructor; backs the kind popup, and each entry's "id"
     * is what goes out as kindIds.
     */
    private List<Map<String, String>> classification;
    private MapPopu classifyPopu;
    /**
     * Bundle per index, attached to the marker as extra info and read back when the marker is
     * clicked.
     */
    private Map<String, Bundle> mapBun;
    private Map<String, LatLng> latLngMap;
    /**
     * Avatar address per index, or null when the task has no head image; MyThread downloads from
     * it.
     */
    private Map<String, String> urlMap;
    /**
     * Every value is the same mapTaskItems view, stored once per index.
     */
    private Map<String, View> viewMap;
    /**
     * Downloaded avatars per index; MyThread compares its size with viewMap to choose between
     * downloading and binding.
     */
    private Map<String, Bitmap> bitmapPic;
    /**
     * Marker icon per index; recycled before each rebuild and on pause or destroy.
     */
    private Map<String, BitmapDescriptor> btmMap;
    /**
     * Loop flag of MyThread, set by setData before initOverlay starts the thread.
     */
    private boolean loadingAvatars = true;
    /**
     * Starts false, so no pan, kind or change request goes out until setData has delivered an
     * empty list or MyThread has finished once.
     */
    private boolean webRequest = false;
    private String locationIp = "https://api.service.example/api/system/getLocationByIp";
    private LinearLayout btn_layout;
    private UiSettings mUiSettings;
    String oneLocation = "2";
    private boolean noRepeat = true;
    /**
     * Item view from setData that is drawn into every marker icon.
     */
    private View mapTaskItems;
    private Point mapPoint;
    /**
     * Tasks near a clicked marker, refilled on each click and handed to HomeDlg.
     */
    List<AssignmentDataVo> assignmentList;

    public GetMainMap(Activity context, MapView mMapView, View view) {
        this.context = context;
        this.mMapView = mMapView;
        // The buttons and their layout come from the passed container view, not from the activity.
        changeBtn = (TextView) view.findViewById(R.id.change_btn);
        classificationBtn = (TextView) view.findViewById(R.id.classification_btn);
        location_btn = (ImageView) view.findViewById(R.id.location_btn);
        btn_layout = (LinearLayout) view.findViewById(R.id.btn_layout);
        classification = new ArrayList<Map<String, String>>();
        location_btn.setOnClickListener(this);
        classificationBtn.setOnClickListener(this);
        changeBtn.setOnClickListener(this);
        // Fills classification for the kind popup before any click can open it.
        MyUtil.getAllKinds(context, classification, true);

        // Maps are created here so that setData, listSwitch and onDestroys can clear or walk them.
        mapBun = new HashMap<String, Bundle>();
        latLngMap = new HashMap<String, LatLng>();
        urlMap = new HashMap<String, String>();
        viewMap = new HashMap<String, View>();
        bitmapPic = new HashMap<String, Bitmap>();
        btmMap = new HashMap<String, BitmapDescriptor>();
        assignmentList = new ArrayList<AssignmentDataVo>();
        mapPoint = new Point();
        mapPoint.x = 0;
        mapPoint.y = 0;
    }

    /**
     * Must run before setData or onDestroys, because it obtains mBaiduMap. It centres on the
     * cached application location when there is one, and starts location with tag set.
     */
    public void initMap() {
        mMapView.showZoomControls(false);//显示或隐藏缩放控件。
        mBaiduMap = mMapView.getMap();
        // 设置地图中心点
        if (EBangApplication.getInstance().getLocation() != null) {
            double latitude = EBangApplication.getInstance().getLocation().getLatitude();
            double longitude = EBangApplication.getInstance().getLocation().getLongitude();
            LatLng cenpt = new LatLng(latitude, longitude);
            // Zoom 18 in both branches; only the centre depends on whether a cached location
            // exists.
            MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        } else {
            MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(18.0f);
            mBaiduMap.setMapStatus(msu);
        }
        // The location layer stays hidden even though the listener keeps feeding MyLocationData to
        // it.
        mBaiduMap.setMyLocationEnabled(false);// false隐藏我的位置，true显示我的位置
        mMapView.showScaleControl(false);//显示或隐藏比例尺控件
        // 定位初始化
        startLod(true);
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                // A click too soon after the last one is reported as not handled, and nothing
                // opens.
                if (!MyUtil.isFastClick()) {
                    Bundle extraInfo = marker.getExtraInfo();
                    String id = extraInfo.getString("id");
                    // x and y come back as strings from the Bundle built in initOverlay: x is
                    // longitude, y is latitude.
                    float x = Float.valueOf(extraInfo.getString("x"));
                    float y = Float.valueOf(extraInfo.getString("y"));
                    Intent intent;
                    if (assignmentList.size() > 0) {
                        assignmentList.clear();
                    }
                    for (int i = 0; i < tasks.size(); i++) {
                        // Collects every task whose distance from the clicked marker, as returned
                        // by MyUtil.DistanceOfTwoPoints, is under 51; the clicked task itself is
                        // included. Two tasks at the same spot therefore give a list of 2 and open
                        // HomeDlg.
                        if (MyUtil.DistanceOfTwoPoints(y, x, tasks.get(i).getY(), tasks.get(i).getX()) < 51) {
                            assignmentList.add(tasks.get(i));
                        }
                    }
                    if (assignmentList.size() < 2) {
                        intent = new Intent(context,
                                TaskDetailActivity.class);
                        intent.putExtra("taskId", id);
                        // The detail screen gets type "my" when the marker's publisher matches the
                        // cached login user, otherwise "other".
                        if (marker.getExtraInfo().getString("userId").equals(EBangApplication.getInstance().getCacheLand().getUserId()))
                            intent.putExtra("type", "my");
                        else
                            intent.putExtra("type", "other");
                        context.startActivityForResult(intent, 0);
                    } else {
                        intent = new Intent();
                        intent.setClass(context, HomeDlg.class);
                        Bundle bundle = new Bundle();
                        // assignmentList is an ArrayList, so the cast to Serializable holds; both
                        // branches use request code 0.
                        bundle.putSerializable("task", (Serializable) assignmentList);
                        intent.putExtras(bundle);
                        context.startActivityForResult(intent, 0);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             *
             * @param status 地图状态改变开始时的地图状态
             */
            public void onMapStatusChangeStart(MapStatus status) {
            }

            /**
             * 地图状态变化中
             * @param mapStatus 当前地图状态
             */
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            /**
             * 地图状态改变结束
             * @param mapStatus 地图状态改变结束后的地图状态
             */
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Centre of the map after the gesture or animation has finished.
                LatLng latlng = mBaiduMap.getMapStatus().target;
                // Requires both that tag is cleared, which happens after two in-range fixes, and
                // that no request is in flight.
                if (!tag && webRequest) {
                    webRequest = false;
                    Map<String, Object> map = new HashMap<String, Object>();
                    // The request uses the map centre, page 0 and size 10, while gainData also
                    // gets the device longitude and latitude.
                    map.put("x", latlng.longitude + "");
                    map.put("y", latlng.latitude + "");
                    map.put("page", "0");
                    map.put("size", "10");
                    map.put("dataModel", "1");
                    // kindCode is null until a kind is picked, and "-1" means no kind filter.
                    if (!TextUtils.isEmpty(kindCode) && !kindCode.equals("-1")) {
                        map.put("kindIds", kindCode);
                    }
                    TaskFragment.gainData(map, taskUrl, longitude, latitude);
                }
            }
        });
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // UNSPECIFIED lets btn_layout report its natural height even before it has been
                // laid out.
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                btn_layout.measure(w, h);
                int y = btn_layout.getMeasuredHeight();
                // Places the compass one layout height in and two down; a layout 48 pixels high
                // gives (48, 96).
                Point points = new Point(y, y * 2);
                mUiSettings = mBaiduMap.getUiSettings();
                mUiSettings.setCompassPosition(points);
            }
        });
    }

    /**
     * A null list is ignored. An empty list reopens webRequest at once, and MyThread reopens it
     * again when it finds no views.
     */
    public void setData(List<AssignmentDataVo> newTasks, View view) {
        if (null != newTasks) {
            // Empties the previous list object before the field is pointed at newTasks.
            if (tasks.size() > 0) {
                tasks.clear();
            }
            // tasks now aliases the caller's list, so later changes the caller makes show up
            // here.
            tasks = newTasks;
            if (newTasks.size() <= 0) {
                webRequest = true;
            }
            // Removes every marker before the rebuild.
            mBaiduMap.clear();
            buildingMarkers = true;
            bitmapPic.clear();
            latLngMap.clear();
            mapBun.clear();
            viewMap.clear();
            taskIndex = 0;
            assignmentList.clear();
            // Icons are recycled before the map is cleared; keys run "0" to size-1, matching how
            // initOverlay stores them.
            for (int i = 0; i < btmMap.size(); i++) {
                if (btmMap.get(String.valueOf(i)) != null) {
                    btmMap.get(String.valueOf(i)).recycle();
                    btmMap.put(String.valueOf(i), null);//清空BitmapDescriptor
                }
            }
            btmMap.clear();
            // The passed view becomes the template drawn into each icon.
            mapTaskItems = view;
            loadingAvatars = true;
            // initOverlay runs on the caller's thread; only the avatar loading moves to MyThread.
            initOverlay();
        }
    }

    /*
    * 设置覆盖物
    * */
    public void initOverlay() {
        // Each pass builds at most one task; the flag cleared at the top only stops the next pass.
        while (buildingMarkers) {
            // && binds tighter than ||, so the loop ends when every task is built or when the heap
            // total reaches three fifths of the maximum. With a 500 MB maximum that limit is 300
            // MB; the current pass still builds its task. An empty list ends the loop on the first
            // pass with nothing built.
            if (tasks != null && tasks.size() == taskIndex || Runtime.getRuntime().maxMemory() / 5 * 3 <= Runtime.getRuntime().totalMemory()) {
                buildingMarkers = false;
            }
            // Each pass handles one task, indexed by taskIndex. The String keys "0", "1", … are
            // shared by viewMap, mapBun, latLngMap, urlMap, btmMap and bitmapPic, so all of these
            // maps must stay in step.
            if (tasks != null && tasks.size() > taskIndex) {
                Bundle bun = new Bundle();//任务id
                // Every task reuses the same item view. Only the snapshot taken by getViewBitmap
                // keeps each task's look, which is why the bitmap must be taken before taskIndex
                // moves on.
                View v = mapTaskItems;
                TextView item_name = (TextView) v.findViewById(R.id.item_title);
                TextView item_synopsis = (TextView) v.findViewById(R.id.item_time);
                TextView item_fee = (TextView) v.findViewById(R.id.item_fee);
                ImageView item_auth = (ImageView) v.findViewById(R.id.item_auth);
                RoundImageView item_tag = (RoundImageView) v.findViewById(R.id.tag);
                // MyThread recycled the avatar the shared view showed last, so the placeholder goes
                // back in before the snapshot.
                ((RoundImageView) v.findViewById(R.id.member_head)).setImageResource(R.drawable.icon_empty);

                List<String> kinds = new ArrayList<String>();
                List<String> codes = new ArrayList<String>();
                // Kind names and codes are parallel lists read on every pass; the name whose
                // parsed code equals the task's kind id becomes the title, and the last match
                // wins.
                MyUtil.getSQLKind(context, kinds);
                MyUtil.getSQLCode(context, codes);
                // 遍历任务种类
                for (int j = 0; j < kinds.size(); j++) {
                    if (Integer.parseInt(codes.get(j)) == tasks.get(taskIndex).getKindId()) {
                        item_name.setText(kinds.get(j));
                    }
                }
                // 加载头像图片（没有头像的发布者没有地址，marker 显示默认图）
                urlMap.put(String.valueOf(taskIndex), tasks.get(taskIndex).getHeadImgUrl() == null ? null : (EBangApplication.getInstance().getResourceAddress()
                        + tasks.get(taskIndex).getHeadImgUrl().getFileUrl()));
                item_synopsis.setText(MyUtil.getTime(tasks.get(taskIndex).getRemainingTime()));//剩余时间
                // A missing fee reads "免费"; otherwise the fee is followed by "元". bindItemView
                // later uses a "￥" prefix and an int cast instead.
                item_fee.setText((tasks.get(taskIndex).getFee() == null) ? "免费" : tasks.get(taskIndex).getFee() + "元");
                // Auth status "2" shows the auth badge, and task status "0" hides the tag.
                if (tasks.get(taskIndex).getAuthStatus().equals("2"))
                    item_auth.setVisibility(View.VISIBLE);
                else
                    item_auth.setVisibility(View.GONE);
                if ("0".equals(tasks.get(taskIndex).getTaskStatus())) {
                    item_tag.setVisibility(View.GONE);
                } else {
                    item_tag.setVisibility(View.VISIBLE);
                }
                viewMap.put(String.valueOf(taskIndex), v);
                bun.putString("id", tasks.get(taskIndex).getTaskId() + "");
                bun.putString("joinStatusCon", tasks.get(taskIndex).getJoinStatus());
                bun.putString("userId", tasks.get(taskIndex).getUserId());
                // Stored as strings because the marker click handler parses them back with
                // Float.valueOf.
                bun.putString("x", String.valueOf(tasks.get(taskIndex).getX()));
                bun.putString("y", String.valueOf(tasks.get(taskIndex).getY()));
                mapBun.put(String.valueOf(taskIndex), bun);
                // LatLng takes latitude first, so y goes before x.
                point = new LatLng(tasks.get(taskIndex).getY(), tasks.get(taskIndex).getX());
                // 覆盖物图标
                latLngMap.put(String.valueOf(taskIndex), point);
                // Snapshot taken now with the placeholder avatar; MyThread redraws it once the
                // avatars are loaded.
                btmMap.put(String.valueOf(taskIndex), BitmapDescriptorFactory.fromBitmap(getViewBitmap(viewMap.get(String.valueOf(taskIndex)))));
                taskIndex++;
            }
        }
        // btmMap holds taskIndex entries, so every built task gets a marker in index order.
        for (int i = 0; i < btmMap.size(); i++) {
            OverlayOptions option = new MarkerOptions().position(latLngMap.get(String.valueOf(i))).icon(btmMap.get(String.valueOf(i))).extraInfo(mapBun.get(String.valueOf(i)));
            mBaiduMap.addOverlay(option);
        }
        // MyThread later adds markers with avatar icons at the same positions.
        MyThread myThread = new MyThread();
        myThread.start();//启动线程
    }

    /**
     * 开始定位
     */
    public void startLod(boolean tag) {
        // With tag true the client keeps running and map pans send no requests; the listener
        // decides when that ends.
        this.tag = tag;
        // Every call creates and starts a new client with a 1000 ms scan interval, after stopping
        // the previous one.
        stopLod();
        // registerLocationListener must come before start so the first fix is delivered.
        mLocClient = new LocationClient(context.getApplicationContext());
        mLocClient.registerLocationListener(myListener); // 注册监听函数
        option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll coordinates match the map, so fixes can be used as LatLng directly.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    //把图片销毁
    public void listSwitch() {
        if (btmMap != null) {
            for (int i = 0; i < btmMap.size(); i++) {
                if (btmMap.get(String.valueOf(i)) != null) {
                    btmMap.get(String.valueOf(i)).recycle();
                    btmMap.put(String.valueOf(i), null);//清空BitmapDescriptor
                }
            }

        }
    }

    /**
     * mLocClient is null until the first startLod.
     */
    public void stopLod() {
        if (mLocClient != null)
            mLocClient.stop();
    }

    /**
     * Stops location and recycles the icons; onResume only resumes the map view, so location
     * restarts only through startLod.
     */
    public void onPauses() {
        if (mMapView != null)
            mMapView.onPause();
        if (mLocClient != null)
            mLocClient.stop();
        listSwitch();
    }

    public void onResume() {
        if (mMapView != null)
            mMapView.onResume();
    }

    /**
     * mLocClient and mBaiduMap are used without null checks, so initMap() must have run first.
     */
    public void onDestroys() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // With mMapView null, fixes that still arrive are dropped by the listener's first check.
        mMapView.onDestroy();
        mMapView = null;
        for (int i = 0; i < btmMap.size(); i++) {
            if (btmMap.get(String.valueOf(i)) != null) {
                btmMap.get(String.valueOf(i)).recycle();
                btmMap.put(String.valueOf(i), null);//清空BitmapDescriptor
            }
        }
    }

    /**
     * Receives each fix the client reports, every 1000 ms while it runs.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMapView == null) {
                return;
            }
            // The radius is forced to 500 before it is read back as accuracy, and the direction is
            // fixed at 100.
            location.setRadius(500);
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            // Only the first fix after a start or a location-button reset recentres the map, and
            // it animates there.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
            // lod, longitude and latitude change on every fix, including ones outside the
            // longitude range below.
            lod = location.getLatitude() + "";
            longitude = location.getLongitude();
            latitude = location.getLatitude();

            // Fixes whose longitude lies outside 73.67–135.04 are ignored for point, tag and fixCount.
            if (longitude <= 135.0416775 && longitude >= 73.6666681) {
                // Trace after startLod(true): in-range fix 1 keeps the client running and sets
                // fixCount to 1; fix 2 clears tag; fix 3 finds tag cleared and stops the client.
                // Three in-range fixes arrive before location stops.
                if (!tag) {
                    mLocClient.stop();
                }
                point = new LatLng(latitude,
                        longitude);
                // The first in-range fix only increments fixCount. The second one clears tag, which
                // lets map pans trigger requests.
                if (fixCount != 0 && tag)
                    tag = false;
                fixCount++;
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }

    }

    /**
     * Tag of the last kind row picked: null until a pick, and "-1" for all kinds. Pans and the
     * change button reuse it.
     */
    String kindCode;

    /**
     * 按钮点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location_btn:
                // Resetting fixCount and isFirstLoc makes the next fixes recentre the map and go
                // through the two-fix tag sequence again.
                fixCount = 0;
                isFirstLoc = true;
                oneLocation = "1";
                // isFirstLoc was just set, so startLod(true) always runs, and tag again blocks pan
                // requests until two more fixes arrive.
                if (isFirstLoc) {
                    startLod(true);
                }
                break;
            case R.id.classification_btn:
                // A new popup is built on each click from the same classification list.
                classifyPopu = new MapPopu(context, classification);
                classifyPopu.show(btn_layout);
                ListView listView = classifyPopu.getListView();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView title = ((TextView) view.findViewById(R.id.groupItem));
                        // While a request is in flight, picking a row only closes the popup and
                        // changes neither the filter nor the label.
                        if (webRequest) {
                            webRequest = false;
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("x", longitude + "");
                            map.put("y", latitude + "");
                            map.put("page", "0");
                            map.put("size", "10");
                            map.put("dataModel", "1");
                            kindCode = title.getTag().toString();
                            if (!kindCode.equals("-1")) {
                                // The kind id sent comes from classification at the clicked
                                // position, while kindCode keeps the tag of the clicked row for
                                // later pans and page changes.
                                map.put("kindIds", classification.get(position).get("id"));
                            }
                            classificationBtn.setText(title.getText().toString().trim());
                            // A kind pick always asks for page 0 around the device position; the
                            // page field keeps its value.
                            TaskFragment.gainData(map, taskUrl, longitude, latitude);
                        }
                        classifyPopu.getPopupWindow().dismiss();
                    }
                });
                break;

            case R.id.change_btn:
                // A full page of 10 moves to the next page, and a shorter one goes back to 0. For
                // example, 10 tasks on page 0 lead to page 1, and 4 tasks on page 1 lead to page
                // 0. The page changes before the webRequest check.
                if (tasks.size() > 9) {
                    page = page + 1;
                } else {
                    page = 0;
                }
                if (webRequest) {
                    webRequest = false;
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("x", longitude + "");
                    map.put("y", latitude + "");
                    map.put("page", page + "");
                    map.put("size", "10");
                    map.put("dataModel", "1");
                    if (!TextUtils.isEmpty(kindCode) && !kindCode.equals("-1")) {
                        map.put("kindIds", kindCode);
                    }
                    TaskFragment.gainData(map, taskUrl, longitude, latitude);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Page index used only by the change button; only a short list resets it.
     */
    int page = 0;

    /**
     * 将view绘制为Bitmap
     */
    private Bitmap getViewBitmap(View addViewContent) {
        addViewContent.setDrawingCacheEnabled(true);
        addViewContent.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(), addViewContent.getMeasuredHeight());
        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        addViewContent.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Writes task i's avatar or placeholder, kind title, remaining time, fee, auth badge and tag
     * into viewMap's view for i; all indices share that one view.
     */
    public void bindItemView(Bitmap bitmap, int i) {
        RoundImageView imageView = (RoundImageView) viewMap.get(String.valueOf(i)).findViewById(R.id.member_head);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.icon_empty);
        }
        TextView item_name = (TextView) viewMap.get(String.valueOf(i)).findViewById(R.id.item_title);
        TextView item_synopsis = (TextView) viewMap.get(String.valueOf(i)).findViewById(R.id.item_time);
        TextView item_fee = (TextView) viewMap.get(String.valueOf(i)).findViewById(R.id.item_fee);
        RoundImageView item_tag = (RoundImageView) viewMap.get(String.valueOf(i)).findViewById(R.id.tag);
        ImageView item_auth = (ImageView) viewMap.get(String.valueOf(i)).findViewById(R.id.item_auth);
        List<String> kinds = new ArrayList<String>();
        List<String> codes = new ArrayList<String>();
        MyUtil.getSQLKind(context, kinds);
        MyUtil.getSQLCode(context, codes);
        // 遍历任务种类
        for (int j = 0; j < kinds.size(); j++) {
            if (Integer.parseInt(codes.get(j)) == tasks.get(i).getKindId()) {
                item_name.setText(kinds.get(j));
            }
        }
        item_synopsis.setText(MyUtil.getTime(tasks.get(i).getRemainingTime()));//剩余时间
        // Fee is shown as "￥" followed by the fee cast to int, or "免费" when missing.
        item_fee.setText((tasks.get(i).getFee() == null) ? "免费" : "￥" + (int) (tasks.get(i).getFee() / 1.0));
        if (tasks.get(i).getAuthStatus().equals("2"))
            item_auth.setVisibility(View.VISIBLE);
        else
            item_auth.setVisibility(View.GONE);
        if ("0".equals(tasks.get(i).getTaskStatus())) {
            item_tag.setVisibility(View.GONE);
        } else {
            item_tag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 多线程初始化网络图片
     */
    class MyThread extends Thread {
        /**
         * One pass downloads every avatar; the next pass binds them, redraws every icon and adds
         * markers. Views and the map are updated from this thread.
         */
        @Override
        public void run() {
            try {
                // The loop runs until one branch clears loadingAvatars. Every exit path sets webRequest
                // back to true, so new requests are allowed again.
                while (loadingAvatars) {//获取头像图片
                    if (viewMap.size() > 0) {
                        // A failed download stores null, so bitmapPic still reaches viewMap's
                        // size. With three tasks and one failure it holds three entries, one null,
                        // and the next pass takes the bind branch.
                        if (bitmapPic.size() < viewMap.size()) {
                            for (int i = 0; i < viewMap.size(); i++) {
                                try {
                                    bitmapPic.put(String.valueOf(i), SimpleImageLoader.getBitmap(urlMap.get(String.valueOf(i))));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    bitmapPic.put(String.valueOf(i), null);
                                }
                            }
                        } else if (bitmapPic.size() == viewMap.size()) {
                            for (int j = 0; j < bitmapPic.size(); j++) {
                                if (bitmapPic.get(String.valueOf(j)) != null) {
                                    bindItemView(bitmapPic.get(String.valueOf(j)), j);
                                    // Each icon is redrawn after bindItemView fills the shared view
                                    // with task j's avatar and text.
                                    btmMap.put(String.valueOf(j), BitmapDescriptorFactory.fromBitmap(getViewBitmap(viewMap.get(String.valueOf(j)))));
                                } else {
                                    // A null avatar gets the placeholder, and its icon is still
                                    // redrawn.
                                    bindItemView(null, j);
                                    btmMap.put(String.valueOf(j), BitmapDescriptorFactory.fromBitmap(getViewBitmap(viewMap.get(String.valueOf(j)))));
                                }
                            }
                            // Avatars are recycled once the icons are drawn, since each icon is an
                            // independent snapshot.
                            if (bitmapPic.size() > 0) {
                                for (int l = 0; l < bitmapPic.size(); l++) {
                                    if (bitmapPic.get(String.valueOf(l)) != null) {
                                        bitmapPic.get(String.valueOf(l)).recycle();
                                    }
                                }
                            }
                            // Markers with the new icons are added without clearing the map first.
                            for (int k = 0; k < btmMap.size(); k++) {
                                OverlayOptions option = new MarkerOptions().position(latLngMap.get(String.valueOf(k))).icon(btmMap.get(String.valueOf(k))).extraInfo(mapBun.get(String.valueOf(k)));
                                mBaiduMap.addOverlay(option);
                            }
                            loadingAvatars = false;
                            webRequest = true;
                        } else {
                            loadingAvatars = false;
                            webRequest = true;
                        }
                    } else {
                        loadingAvatars = false;
                        webRequest = true;
                    }
                }
            } catch (Exception e) {
                // Any exception recycles the avatars and icons and ends loading, the same way the
                // normal paths reopen webRequest.
                if (bitmapPic.size() > 0) {
                    for (int i = 0; i < bitmapPic.size(); i++) {
                        if (bitmapPic.get(String.valueOf(i)) != null) {
                            bitmapPic.get(String.valueOf(i)).recycle();
                        }
                    }
                }
                for (int i = 0; i < btmMap.size(); i++) {
                    if (btmMap.get(String.valueOf(i)) != null) {
                        btmMap.get(String.valueOf(i)).recycle();
                        btmMap.put(String.valueOf(i), null);//清空BitmapDescriptor
                    }
                }
                loadingAvatars = false;
                webRequest = true;
            }
        }
    }
}
