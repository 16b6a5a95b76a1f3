/*
 * Shows nearby users as markers on a Baidu map and lets the user page through them, filter them by
 * sex or authentication, and open a profile. Location results drive the first request. httpRequest
 * then fetches a page, and its update() step resets all per-user state and calls initOverlay.
 * initOverlay draws placeholder markers and starts MyThread, which downloads avatars and redraws
 * the markers. All per-user maps are keyed by the user's index in userList as a string. One
 * inflated view is refilled and snapshotted for every marker. The canRequest flag keeps a new
 * request from starting until the reply, and any marker drawing it triggers, has finished.
 */
package ren.ebang.ui.viewall.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.activity.AbActivity;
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
import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.user.NearbayUserVo;
import ren.ebang.model.user.NearbyUserPageVo;
import ren.ebang.ui.common.image.RoundImageView;
import ren.ebang.ui.common.mypopupwidnow.MapPopu;
import ren.ebang.ui.usermanage.other.OtherActivity;
import ren.ebang.util.MyUtil;
import ren.ebang.util.SimpleImageLoader;

/**
 * @desc 附近的人
 */
public class PeopleNearbyActivity extends AbActivity implements View.OnClickListener {

    /**
     * Header and filter-bar widgets; sex_img, icon_auth, ratingbar, item_name and item_age instead
     * point into the shared marker view and are refilled for each user in initOverlay.
     */
    private ImageView backImg, sex_img, icon_auth;
    private RatingBar ratingbar;
    private TextView title, item_name, item_age, sexBtn, authenticationBtn,
            changeBtn;
    private ImageView locationBtn;

    private LinearLayout btnLayout;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    /**
     * Screen point (0, 0), the top-left corner of the map view, converted to a map coordinate
     * after each map move.
     */
    private Point mapPoint;
    private LatLng upperLeftCornerPoint;
    public MyLocationListenner myListener = new MyLocationListenner();
    boolean isFirstLoc = true; // 是否首次定位
    LocationClient mLocClient;
    private LocationClientOption option;

    private List<NearbayUserVo> newUserList;
    /**
     * Users of the current page, replaced by each reply that carries data and read by index in
     * initOverlay, getPic and the marker click handler; static, so any instance of this activity
     * sees the same list.
     */
    private static List<NearbayUserVo> userList;
    /**
     * One parameter map reused for every request; keys put earlier stay in it, so a sex or auth
     * filter chosen once is sent again by map moves and later pages, and only "sex" is ever
     * removed.
     */
    private Map<String, Object> personParams;
    private String personUrl = "https://api.service.example/api/task/nearbyUsers";
    private static NearbyUserPageVo userPage;
    /**
     * Users lying close to a clicked marker; handed to PeopleDlg when there are two or more.
     */
    private static List<NearbayUserVo> duplicationList;

    /**
     * Avatars downloaded by MyThread, keyed "0", "1", ... by index in userList; recycled once
     * drawn into marker icons.
     */
    private Map<String, Bitmap> bitmapMap;
    /**
     * Marker extras (id, x, y) per index, read back by the marker click handler.
     */
    private Map<String, Bundle> extrasMap;
    /**
     * Every entry holds the same view, mapUserItems, so a snapshot shows whatever was last written
     * into it.
     */
    private Map<String, View> viewMap;
    /**
     * Marker icons per index; recycled when replaced, when a new reply arrives, and in onDestroy.
     */
    private Map<String, BitmapDescriptor> descriptorMap;
    /**
     * Full avatar address per index: the application's resource address followed by the user's
     * file url.
     */
    private Map<String, String> urlMap;
    private UiSettings mUiSettings;

    /**
     * Single marker layout reused for all users: filled with one user's data, drawn into a bitmap,
     * then filled with the next user's.
     */
    private static View mapUserItems;

    /**
     * Marker positions in index order, so latLngList.get(i) matches the key String.valueOf(i) of
     * the maps above.
     */
    private ArrayList<LatLng> latLngList;
    /**
     * True until the location listener sends the first request; while true, map moves do not fetch
     * anything.
     */
    private boolean beforeFirstRequest = true;
    private LatLng point = null;
    /**
     * Coordinates of the latest location result; the change button and the filter pickers send
     * these, not the map centre.
     */
    private double longitude = 0;
    private double latitude = 0;
    /**
     * Number of location results received; the first request waits until this is non-zero, that
     * is, until the second result arrives.
     */
    private int fixCount = 0;

    /**
     * Keeps initOverlay's build loop running; cleared once all users are built or memory runs
     * high.
     */
    private boolean buildingMarkers = true;
    /**
     * Keeps MyThread's loop running; each reply that carries data sets it back to true.
     */
    private boolean loadingAvatars = true;
    /**
     * Index in userList of the next user initOverlay builds, which also equals the number built so
     * far.
     */
    private int nextUser;
    private int bitmapNum;
    /**
     * False from the moment a request starts until its reply is handled or, when a new list is
     * drawn, until MyThread has finished the markers, so a new request cannot start while one is
     * still being drawn.
     */
    private boolean canRequest;// 位置改变后，一个线程执行完，才可以进行下个线程

    /**
     * Raw reply text of the last request; the background get() writes it and update() reads it.
     */
    static String returnStr;
    /**
     * Page index sent by the change button. Map moves reset it to 0. The filter pickers send page
     * 0 but leave this field unchanged.
     */
    private int page;
    /**
     * sex holds "M", "F" or "A" and needAuth holds "1" or "0", as the pickers store them; both
     * stay empty until something is picked.
     */
    private String sex, needAuth;

    private List<String> optionNames, optionCodes;
    private List<Map<String, String>> sexMapList, authMapList;
    private MapPopu classifyPopu;
    private ListView listView;

    /**
     * Builds the screen, the empty shared collections and the map, then starts location updates;
     * no request is made here, since the first one comes from the location listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_near_map);
        EBangApplication.getInstance().addActivity(this);

        backImg = (ImageView) findViewById(R.id.main_ico);
        title = (TextView) findViewById(R.id.tv_title);
        sexBtn = (TextView) findViewById(R.id.sex_btn);
        authenticationBtn = (TextView) findViewById(R.id.authentication_btn);
        changeBtn = (TextView) findViewById(R.id.change_btn);
        locationBtn = (ImageView) findViewById(R.id.location_btn);
        btnLayout = (LinearLayout) findViewById(R.id.btn_layout);
        title.setText("附近的人");

        mapPoint = new Point();
        mapPoint.x = 0;
        mapPoint.y = 0;
        latLngList = new ArrayList<LatLng>();
        personParams = new HashMap<String, Object>();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because it is never shown on screen, only drawn into marker
        // bitmaps.
        mapUserItems = inflater.inflate(
                R.layout.item_map_assignment_person, null);
        userList = new ArrayList<NearbayUserVo>();
        viewMap = new HashMap<String, View>();
        extrasMap = new HashMap<String, Bundle>();
        descriptorMap = new HashMap<String, BitmapDescriptor>();
        bitmapMap = new HashMap<String, Bitmap>();
        urlMap = new HashMap<String, String>();
        duplicationList = new ArrayList<NearbayUserVo>();
        newUserList = new ArrayList<NearbayUserVo>();

        mMapView = (MapView) findViewById(R.id.bmapViews);
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        // Fixed starting centre at zoom 18, shown until the first location result animates the map
        // to the user.
        LatLng cenpt = new LatLng(34.7568711, 113.663221);
        MapStatus mapStatus = new MapStatus.Builder().target(cenpt).zoom(18)
                .build();
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                .newMapStatus(mapStatus);
        mBaiduMap.setMapStatus(mapStatusUpdate);
        mMapView.showScaleControl(false);
        mBaiduMap.setMyLocationEnabled(false);
        mLocClient = new LocationClient(getApplicationContext());
        mLocClient.registerLocationListener(myListener);// 注册监听函数

        option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A new fix every 1000 ms until stopLocation runs after a list has been loaded.
        option.setScanSpan(1000);
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        // Results are delivered to MyLocationListenner.onReceiveLocation until stopLocation,
        // onPause or onDestroy stops the client.
        mLocClient.start();

        backImg.setOnClickListener(this);
        sexBtn.setOnClickListener(this);
        authenticationBtn.setOnClickListener(this);
        changeBtn.setOnClickListener(this);
        locationBtn.setOnClickListener(this);

        // 点击地图图标
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Reads the extras initOverlay attached to the marker: user id, x (longitude) and
                // y (latitude), all as strings.
                String id = marker.getExtraInfo().getString("id");
                float x = Float
                        .valueOf(marker.getExtraInfo().getString("x"));
                float y = Float
                        .valueOf(marker.getExtraInfo().getString("y"));
                // Emptied on each click because the static list is reused from click to click.
                if (duplicationList.size() > 0) {
                    duplicationList.clear();
                }
                // Collects every user of the current page whose distance from the clicked marker,
                // as computed by MyUtil.DistanceOfTwoPoints, is below 51, so markers that overlap
                // are shown together.
                for (int i = 0; i < userList.size(); i++) {
                    if (MyUtil.DistanceOfTwoPoints(y, x,
                            userList.get(i).getY(), userList.get(i).getX()) < 51) {
                        duplicationList.add(userList.get(i));
                    }
                }
                // Fewer than two nearby users opens the clicked user's profile directly; two or
                // more open PeopleDlg with the list under the key "pepole". Both are started with
                // request code 1018.
                if (duplicationList.size() < 2) {
                    Intent intent = new Intent(PeopleNearbyActivity.this,
                            OtherActivity.class);
                    intent.putExtra("userId", id);
                    intent.putExtra("type", String.valueOf(1));
                    intent.putExtra("people", "people");
                    intent.putExtra("nearby", "nearby");
                    startActivityForResult(intent, 1018);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(PeopleNearbyActivity.this,
                            PeopleDlg.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("pepole",
                            (Serializable) duplicationList);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1018);
                }
                // Returning true consumes the click.
                return true;
            }
        });

        // 监听地图状态
        mBaiduMap
                .setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                    @Override
                    public void onMapStatusChangeStart(MapStatus arg0) {
                    }

                    @Override
                    public void onMapStatusChangeFinish(MapStatus arg0) {
                        // Map centre after any pan, zoom or animation has finished.
                        LatLng latlng = mBaiduMap.getMapStatus().target;
                        upperLeftCornerPoint = mMapView.getMap()
                                .getProjection()
                                .fromScreenLocation(mapPoint);
                        // Before the first request has gone out, moves such as the first-result
                        // animation are ignored.
                        if (!beforeFirstRequest) {
                            // Refetches only when the last request and its markers are done, so
                            // the lists are never cleared under MyThread; any move resets to page
                            // 0 at the new centre.
                            if (canRequest) {
                                canRequest = false;
                                personParams.put("x",
                                        String.valueOf(latlng.longitude));
                                personParams.put("y",
                                        String.valueOf(latlng.latitude));
                                personParams.put("page", "0");
                                personParams.put("size", "10");
                                httpRequest(personParams, personUrl);
                                page = 0;
                            }
                        }
                    }

                    @Override
                    public void onMapStatusChange(MapStatus arg0) {
                    }
                });

        // 重新设定指南针的位置
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // Unspecified measure specs let the button bar report its natural height.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                btnLayout.measure(w, h);
                int barHeight = btnLayout.getMeasuredHeight();
                // Puts the compass one bar height from the left and two from the top; for example,
                // a 60 px bar gives (60, 120).
                Point compassPosition = new Point(barHeight, barHeight * 2);
                mUiSettings = mBaiduMap.getUiSettings();
                mUiSettings.setCompassPosition(compassPosition);
            }
        });
    }

    /**
     * Builds one marker icon per user of userList from the shared view and adds the markers, then
     * starts MyThread to fetch avatars and redraw them. It expects update() to have reset
     * nextUser, the maps and buildingMarkers first. Markers follow index order, starting at 0.
     */
    public void initOverlay() {
        while (buildingMarkers) {
            // Ends the loop after this pass when every user is built or the heap has grown to two
            // thirds of its maximum; with a 192 MB maximum the limit is 128 MB. The check comes
            // first, so the user at nextUser is still built on that last pass.
            if (userList.size() == nextUser || Runtime.getRuntime().maxMemory() / 3 * 2 <= Runtime
                    .getRuntime().totalMemory()) {
                buildingMarkers = false;
            }
            // With an empty list the first pass only clears buildingMarkers, and no marker is
            // made.
            if (userList != null && userList.size() > nextUser) {
                View itemView = mapUserItems;
                final Bundle extras = new Bundle();
                item_name = (TextView) itemView.findViewById(R.id.item_name);
                sex_img = (ImageView) itemView.findViewById(R.id.sex_ico);
                item_age = (TextView) itemView.findViewById(R.id.item_age);
                ratingbar = (RatingBar) itemView
                        .findViewById(R.id.room_ratingbar);
                icon_auth = (ImageView) itemView.findViewById(R.id.icon_auth);
                // MyThread recycled the avatar the shared view showed last, so the placeholder goes
                // back in before the snapshot.
                ((RoundImageView) itemView.findViewById(R.id.member_head))
                        .setImageResource(R.drawable.icon_empty);

                ratingbar.setStepSize(0.5f);
                ratingbar.setMax(10);
                ratingbar.setIsIndicator(true);
                // Any sex value other than "M" gets the woman icon.
                if (userList.get(nextUser).getSex().equals("M")) {
                    sex_img.setImageResource(R.drawable.icon_man_tab);
                } else {
                    sex_img.setImageResource(R.drawable.icon_woman_tab);
                }
                item_name.setText(userList.get(nextUser).getNickname());
                item_age.setText(userList.get(nextUser).getAge() + "岁");
                // Only auth status "2" shows the badge.
                if (userList.get(nextUser).getAuthStatus().equals("2")) {
                    icon_auth.setVisibility(View.VISIBLE);
                } else {
                    icon_auth.setVisibility(View.GONE);
                }
                // Halves the star value onto the half-step bar; a star of 7 gives a rating of 3.5.
                ratingbar.setRating(Float.valueOf(userList.get(nextUser)
                        .getStar().intValue()) / 2);

                // LatLng takes latitude first, so y is latitude and x is longitude, matching the
                // "y" and "x" request parameters.
                point = new LatLng(userList.get(nextUser).getY(),
                        userList.get(nextUser).getX());
                extras.putString("id", "" + userList.get(nextUser).getUserId());
                extras.putString("x",
                        String.valueOf(userList.get(nextUser).getX()));
                extras.putString("y",
                        String.valueOf(userList.get(nextUser).getY()));

                // Kept by index so MyThread can download the avatar later.
                urlMap.put(String.valueOf(nextUser), EBangApplication
                        .getInstance().getResourceAddress()
                        + userList.get(nextUser).getHeadImgUrl()
                        .getFileUrl());
                latLngList.add(point);
                extrasMap.put(String.valueOf(nextUser), extras);
                viewMap.put(String.valueOf(nextUser), itemView);
                // Snapshot of the shared view taken now, still showing the placeholder avatar;
                // MyThread later replaces this icon.
                descriptorMap.put(String.valueOf(nextUser), BitmapDescriptorFactory
                        .fromBitmap(getViewBitmap(viewMap
                                .get(String.valueOf(nextUser)))));
                nextUser++;
            }
        }

        // Keys run contiguously from "0", so index i lines up with latLngList.get(i).
        for (int i = 0; i < descriptorMap.size(); i++) {
            OverlayOptions option = new MarkerOptions()
                    .position(latLngList.get(i))
                    .icon(descriptorMap.get(String.valueOf(i)))
                    .extraInfo(extrasMap.get(String.valueOf(i)));
            mBaiduMap.addOverlay(option);
        }
        // Avatars load on a separate thread; canRequest stays false until that thread ends.
        MyThread myThread = new MyThread();
        myThread.start();

    }

    /**
     * @Title: getPic
     * @Description: 给item设置数据
     * @param @param bitmap 头像图
     * @return void 返回类型
     */
    private void getPic(Bitmap bitmap, int i) {
        RoundImageView imageView = ((RoundImageView) viewMap.get(
                String.valueOf(i)).findViewById(R.id.member_head));

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.icon_empty);
        }

        TextView item_name = (TextView) viewMap.get(String.valueOf(i))
                .findViewById(R.id.item_name);
        ImageView sex_img = (ImageView) viewMap.get(String.valueOf(i))
                .findViewById(R.id.sex_ico);
        TextView item_age = (TextView) viewMap.get(String.valueOf(i))
                .findViewById(R.id.item_age);
        RatingBar ratingbar = (RatingBar) viewMap.get(String.valueOf(i))
                .findViewById(R.id.room_ratingbar);
        ImageView icon_auth = (ImageView) viewMap.get(String.valueOf(i))
                .findViewById(R.id.icon_auth);

        ratingbar.setStepSize(0.5f);
        ratingbar.setMax(10);
        ratingbar.setIsIndicator(true);

        if (userList.get(i).getSex().equals("M")) {
            sex_img.setImageResource(R.drawable.icon_man_tab);
        } else {
            sex_img.setImageResource(R.drawable.icon_woman_tab);
        }
        String name = userList.get(i).getNickname();
        if (name.length() >= 9) {
            name = name.substring(0, 8) + "...";
        }
        item_name.setText(name);
        item_name.setText(userList.get(i).getNickname());
        item_age.setText(userList.get(i).getAge() + "岁");
        if (userList.get(i).getAuthStatus().equals("2")) {
            icon_auth.setVisibility(View.VISIBLE);
        } else {
            icon_auth.setVisibility(View.GONE);
        }
        ratingbar.setRating(Float.valueOf(userList.get(i).getStar().intValue()) / 2);

    }

    /**
     * Sends the parameters to url through an AbTask: get() makes the network call in the
     * background, then update() handles the reply. Callers clear canRequest before calling, and
     * update() sets it again.
     */
    private void httpRequest(final Map<String, Object> parameterList,
                             final String url) {
        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListener() {

            @Override
            public void get() {
                try {
                    returnStr = HttpUtil.webRequest(parameterList, url,
                            PeopleNearbyActivity.this);
                } catch (Exception e) {

                }
            }

            @Override
            public void update() {
                AbDialogUtil.removeDialog(PeopleNearbyActivity.this);
                // The request is over; only a new list drawn below keeps the next one waiting.
                canRequest = true;
                if (returnStr != null) {
                    userPage = JSON.parseObject(returnStr,
                            NearbyUserPageVo.class);
                    // The parsed page is used only when MyUtil.getRequest also accepts the raw
                    // reply.
                    if (userPage != null
                            && MyUtil.getRequest(returnStr,
                            PeopleNearbyActivity.this)) {
                        if (userPage.getData() != null) { // 将新界面的用户传到userList中
                            if (newUserList.size() > 0) {
                                newUserList.clear();
                            }
                            // Old marker icons are recycled before their map is cleared.
                            for (int i = 0; i < descriptorMap.size(); i++) {
                                descriptorMap.get(String.valueOf(i)).recycle();
                                descriptorMap.put(String.valueOf(i),
                                        null);
                            }

                            // The new page replaces the old list. Markers, the nearby list and all
                            // per-index maps are reset so indexes start again from 0.
                            userList = userPage.getData();
                            mBaiduMap.clear();
                            duplicationList.clear();
                            viewMap.clear();
                            bitmapMap.clear();
                            descriptorMap.clear();
                            extrasMap.clear();
                            // Re-arms both loops: initOverlay's build loop and the loop of the
                            // MyThread it starts.
                            buildingMarkers = true;
                            loadingAvatars = true;
                            nextUser = 0;
                            bitmapNum = 0;
                            latLngList.clear();
                            // MyThread sets it back once the markers are drawn.
                            canRequest = false;

                            initOverlay();
                            // Location updates stop once a list is drawn; the location button
                            // restarts them.
                            stopLocation();
                        } else {
                            // A reply without data keeps the current list and markers, and
                            // canRequest stays true.
                            AbToastUtil.showToast(PeopleNearbyActivity.this,
                                    "已无更多");

                        }
                    }
                } else {
                    // A null reply text is reported to the user as a server timeout.
                    Toast.makeText(PeopleNearbyActivity.this, "访问服务器超时",
                            Toast.LENGTH_LONG).show();
                }

            }
        });
        mAbTask.execute(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_ico:
                finish();
                break;
            case R.id.location_btn:
                // Re-arms the first-result flag so the next location result animates the map to
                // the user. The map move that follows refetches at the new centre if canRequest
                // allows it.
                isFirstLoc = true;
                if (isFirstLoc) {
                    mLocClient.start();
                }
                break;
            case R.id.change_btn: // 换一换
                // A full page of more than 9 users may have more after it, so the next page is
                // requested; a shorter list starts again from page 0. For example, page 0 holding
                // 10 users sends page 1, while a page of 6 sends page 0.
                if (userList.size() > 9) {
                    page++;
                    if (canRequest) {
                        canRequest = false;
                        personParams
                                .put("x",
                                        String.valueOf(longitude));
                        personParams
                                .put("y",
                                        String.valueOf(latitude));
                        personParams.put("page", String.valueOf(page));
                        personParams.put("size", "10");
                        // The change button sends the auth pick under "authStutas".
                        if (!TextUtils.isEmpty(needAuth)) {
                            personParams.put("authStutas", needAuth);
                        }
                        // Only "M" or "F" is put here; "A" (no filter) is left out.
                        if (!TextUtils.isEmpty(sex)
                                && (sex.equals("M") || sex.equals("F"))) {
                            personParams.put("sex", sex);
                        }
                        httpRequest(personParams, personUrl);
                    }
                    break;
                }
                page = 0;
                if (canRequest) {
                    canRequest = false;
                    personParams
                            .put("x",
                                    String.valueOf(longitude));
                    personParams
                            .put("y",
                                    String.valueOf(latitude));
                    personParams.put("page", String.valueOf(page));
                    personParams.put("size", "10");
                    if (!TextUtils.isEmpty(needAuth)) {
                        personParams.put("authStutas", needAuth);
                    }
                    if (!TextUtils.isEmpty(sex)
                            && (sex.equals("M") || sex.equals("F"))) {
                        personParams.put("sex", sex);
                    }
                    httpRequest(personParams, personUrl);
                }
                break;

            case R.id.sex_btn:
                // The pickers open only while no request or marker drawing is running.
                if (canRequest) {
                    // Display names and codes sit at matching positions and are handed to MapPopu
                    // as name/id maps.
                    optionNames = new ArrayList<String>(3);
                    optionCodes = new ArrayList<String>(3);
                    sexMapList = new ArrayList<Map<String, String>>(3);
                    optionNames.add(0, "男");
                    optionNames.add(1, "女");
                    optionNames.add(2, "不限");
                    optionCodes.add(0, "M");
                    optionCodes.add(1, "F");
                    optionCodes.add(2, "A");

                    for (int i = 0; i < optionNames.size(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name", optionNames.get(i));
                        map.put("id", optionCodes.get(i));
                        sexMapList.add(map);
                    }

                    classifyPopu = new MapPopu(PeopleNearbyActivity.this,
                            sexMapList);
                    // 显示窗口
                    classifyPopu.show(v); // 左边
                    listView = classifyPopu.getListView();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            TextView title = (TextView) view
                                    .findViewById(R.id.groupItem);
                            // Cleared without a check because the picker was opened only while
                            // canRequest was true.
                            canRequest = false;
                            personParams
                                    .put("x",
                                            String.valueOf(longitude));
                            personParams
                                    .put("y",
                                            String.valueOf(latitude));
                            // A filter change asks for page 0 but leaves the page field as it was,
                            // so the change button continues from its old page.
                            personParams.put("page", "0");
                            personParams.put("size", "10");
                            if (!TextUtils.isEmpty(needAuth)) {
                                personParams.put("authStutas", needAuth);
                            }
                            // The tag of the picked row is the code from optionCodes; "A" means no sex
                            // filter, so the parameter is removed.
                            sex = title.getTag().toString();
                            if (!TextUtils.isEmpty(sex)
                                    && !sex.equals("A")) {
                                personParams.put("sex", sex);
                            } else {
                                personParams.remove("sex");
                            }
                            sexBtn.setText(title.getText()
                                    .toString().trim());
                            httpRequest(personParams, personUrl);
                            classifyPopu.getPopupWindow().dismiss();
                        }
                    });
                }
                break;

            case R.id.authentication_btn:
                if (canRequest) {
                    optionNames = new ArrayList<String>(2);
                    optionCodes = new ArrayList<String>(2);
                    authMapList = new ArrayList<Map<String, String>>(2);
                    optionNames.add(0, "认证用户");
                    optionNames.add(1, "不限");
                    // Code "1" asks for authenticated users only; code "0" means no restriction.
                    optionCodes.add(0, "1");
                    optionCodes.add(1, "0");

                    for (int i = 0; i < optionNames.size(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name", optionNames.get(i));
                        map.put("id", optionCodes.get(i));
                        authMapList.add(map);
                    }

                    classifyPopu = new MapPopu(PeopleNearbyActivity.this,
                            authMapList);
                    // 显示窗口
                    classifyPopu.show(v); // 左边
                    listView = classifyPopu.getListView();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, int position, long id) {
                            TextView title = (TextView) view
                                    .findViewById(R.id.groupItem);
                            canRequest = false;
                            personParams
                                    .put("x",
                                            String.valueOf(longitude));
                            personParams
                                    .put("y",
                                            String.valueOf(latitude));
                            personParams.put("page", "0");
                            personParams.put("size", "10");
                            // Kept for later requests and sent here under "needAuth"; the change
                            // button sends the same value under "authStutas".
                            needAuth = title.getTag().toString();
                            personParams.put("needAuth", needAuth);
                            if (!TextUtils.isEmpty(sex)
                                    && (sex.equals("M") || sex
                                    .equals("F"))) {
                                personParams.put("sex", sex);
                            }
                            authenticationBtn.setText(title
                                    .getText().toString().trim());
                            httpRequest(personParams, personUrl);
                            classifyPopu.getPopupWindow().dismiss();
                        }
                    });
                }
                break;
        }
    }

    /**
     * @Title: stopLocation
     * @Description: 停止定位
     * @param
     * @return void 返回类型
     */
    public void stopLocation() {
        mLocClient.stop();
    }

    /**
     * Receives a location result each scan span while the client runs. It records the position,
     * recentres the map on the first result after start or after the location button, and sends
     * the first request once.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // mMapView is null after onDestroy, so results that arrive late are dropped.
            if (location == null || mMapView == null)
                return;
            // Direction is fixed at 100 rather than read from the result.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius()).direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
            location.getAddrStr();

            longitude = location.getLongitude();
            latitude = location.getLatitude();
            point = new LatLng(latitude, longitude);
            // fixCount is still 0 on the first result, so the first request goes out on the second
            // one, about one 1000 ms scan span later, and never again from here.
            if (fixCount != 0 && beforeFirstRequest) {
                beforeFirstRequest = false;
                personParams
                        .put("x",
                                String.valueOf(longitude));
                personParams
                        .put("y",
                                String.valueOf(latitude));
                personParams.put("page", "0");
                personParams.put("size", "10");
                httpRequest(personParams, personUrl);
            }
            fixCount++;

        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Stops location results; onResume does not restart them, only the location button does.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
        mLocClient.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * @Title: getViewBitmap
     * @Description: 将需要添加为图标的View转成图片格式并返回
     * @param @param addViewContent
     * @param @return 设定文件
     * @return Bitmap 返回类型
     */
    private Bitmap getViewBitmap(View addViewContent) {
        addViewContent.setDrawingCacheEnabled(true);
        addViewContent.measure(
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                        .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        addViewContent.layout(0, 0, addViewContent.getMeasuredWidth(),
                addViewContent.getMeasuredHeight());
        addViewContent.buildDrawingCache();
        Bitmap cacheBitmap = addViewContent.getDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        addViewContent.setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1018) {
            Intent intent = new Intent();
            intent.putExtra("userId", data.getStringExtra("userId"));
            intent.putExtra("userName", data.getStringExtra("userName"));
            intent.putExtra("sex", data.getStringExtra("sex"));
            setResult(1018, intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationEnabled(false);
        }
        if (descriptorMap.size() > 0) {
            for (int i = 0; i < descriptorMap.size(); i++) {
                // Entries set to null while a reply was being handled are skipped.
                if (descriptorMap.get(String.valueOf(i)) != null) {
                    descriptorMap.get(String.valueOf(i)).recycle();
                }
            }
        }

        mMapView.onDestroy();
        mMapView = null;
    }

    /**
     * @desc 图片设置线程
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            while (loadingAvatars) {
                if (viewMap.size() > 0) {
                    // Downloads every avatar in one pass. A failed download stores null, so
                    // bitmapMap still reaches viewMap's size and the next pass draws.
                    if (bitmapMap.size() < viewMap.size()) {
                        for (int i = 0; i < viewMap.size(); i++) {
                            try {
                                bitmapMap
                                        .put(String.valueOf(i),
                                                SimpleImageLoader
                                                        .getBitmap(urlMap.get(String
                                                                .valueOf(i))));
                            } catch (IOException e) {
                                e.printStackTrace();
                                bitmapMap.put(String.valueOf(i), null);
                            }
                            bitmapNum++;
                        }
                    } else if (bitmapMap.size() == viewMap.size()) {
                        // The icons built by initOverlay are recycled before their replacements
                        // are made.
                        for (int i = 0; i < descriptorMap.size(); i++) {
                            descriptorMap.get(String.valueOf(i))
                                    .recycle();
                        }
                        // Each index calls getPic and then snapshots the shared view at once,
                        // before the next index overwrites it; a null avatar falls back to the
                        // placeholder.
                        for (int i = 0; i < bitmapMap.size(); i++) {
                            if (bitmapMap.get(String.valueOf(i)) != null) {
                                getPic(bitmapMap.get(String.valueOf(i)), i);
                                descriptorMap.put(
                                        String.valueOf(i),
                                        BitmapDescriptorFactory
                                                .fromBitmap(getViewBitmap(viewMap
                                                        .get(String.valueOf(i)))));
                            } else {
                                getPic(null, i);
                                descriptorMap.put(
                                        String.valueOf(i),
                                        BitmapDescriptorFactory.fromBitmap(getViewBitmap(viewMap
                                                .get(String
                                                        .valueOf(i)))));
                            }
                        }
                        // Avatars are recycled once they have been drawn into the new icons.
                        if (bitmapMap.size() > 0) {
                            for (int i = 0; i < bitmapMap.size(); i++) {
                                if (bitmapMap.get(String.valueOf(i)) != null) {
                                    bitmapMap.get(
                                            String.valueOf(i))
                                            .recycle();
                                }
                            }
                        }
                        // Adds markers with the new icons at the same positions and with the same
                        // extras as before.
                        for (int i = 0; i < descriptorMap.size(); i++) {
                            OverlayOptions option = new MarkerOptions()
                                    .position(latLngList.get(i))
                                    .icon(descriptorMap.get(String.valueOf(i)))
                                    .extraInfo(extrasMap.get(String.valueOf(i)));
                            if (mBaiduMap != null) {
                                mBaiduMap.addOverlay(option);
                            }
                        }
                        // Ends the loop and lets the next request start.
                        loadingAvatars = false;
                        canRequest = true;
                    } else {
                        // Reached only if bitmapMap has more entries than viewMap; ends without
                        // redrawing.
                        loadingAvatars = false;
                        canRequest = true;
                    }
                } else {
                    // No users were built, as with an empty list, so there is nothing to load.
                    loadingAvatars = false;
                    canRequest = true;
                }
            }
        }
    }
}
