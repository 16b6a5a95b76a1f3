/*
 * Finds the user's position once and uses it to request the task list through
 * TaskFragment.httpRequest. Longitude goes into params under "x" and latitude under "y". The
 * constructor starts a Baidu LocationClient whose listener acts on the first fix: a fix with
 * longitude inside the checked range is used and saved to the application, and any other fix
 * triggers an IP lookup for coordinates. A null location falls back to the location the
 * application already holds. ipLocation is set false when the device fix is used, and true when
 * the stored location or an IP result is used.
 */
package ren.ebang.util;

import android.content.Context;
import android.text.TextUtils;

import com.ab.task.AbTask;
import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.util.AbToastUtil;
import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.Map;

import ren.ebang.api.HttpUtil;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.IpModelVo;
import ren.ebang.ui.main.TaskFragment;

/**
 * 获取用户当前位置信息
 *
 */
public class GeneralLocationUtil {

    public MyLocationListenner locListener = new MyLocationListenner();
    private LocationClient locClient;
    private  Map<String, Object> params;
    private IpModelVo ipModel;
    private String ipUrl = "https://api.service.example/api/system/getLocationByIp";
    boolean firstLocation = true;// 是否首次定位
    /**
     * returnStr is static, so all instances share it. In httpRequest, get() writes it and update()
     * reads it.
     */
    static String returnStr;
    private static String taskUrl = "https://api.service.example/api/task/get";
    private Context context;

    /**
     * params is the caller's map and is filled in place. It and context are stored after start(),
     * and the listener reads both.
     */
    public GeneralLocationUtil(Context context, final Map<String, Object> params) {

        this.locClient = new LocationClient(context);
        locClient.registerLocationListener(locListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 1000 ms; the listener stops the client after the first fix.
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locClient.setLocOption(option);
        locClient.start();

        this.params = params;
        this.context = context;

    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {

            // A null location does not check firstLocation. It reads the application's stored
            // location and ends locating at once.
            if (location == null) {

                params.put("x",
                        String.valueOf(EBangApplication.getInstance().getLocation().getLongitude()));
                params.put("y",
                        String.valueOf(EBangApplication.getInstance().getLocation().getLatitude()));

                TaskFragment.httpRequest(params, taskUrl);
                EBangApplication.getInstance().ipLocation = true;
                stopLocation();
                onDestroy();

            } else {

                // Any later non-null callback finds firstLocation false and does nothing.
                if (firstLocation) {

                    firstLocation = false;

                    // 经度在国内范围内则使用定位结果，否则按IP定位
                    if (location.getLongitude() <= 135.0416775 && location.getLongitude() >= 73.6666681) {
                        params.put("x", location.getLongitude() + "");
                        params.put("y", location.getLatitude() + "");

                        // The fix is saved as the application's location, which the null branch
                        // reads. Its latitude, longitude and street also go into the cache object.
                        EBangApplication.getInstance().setLocation(location);
                        EBangApplication.getInstance().getCacheLand().setTaskLatitued(location.getLatitude() + "");
                        EBangApplication.getInstance().getCacheLand().setTaskLongitude(location.getLongitude() + "");
                        EBangApplication.getInstance().getCacheLand().setTaskAddress(location.getStreet());
                        TaskFragment.httpRequest(params, taskUrl);
                        EBangApplication.getInstance().ipLocation = false;
                        stopLocation();
                        onDestroy();

                    } else {
                        // On the IP path the client is stopped too; firstLocation stays false, so
                        // no further fixes are used.
                        httpRequest(null, ipUrl);
                        stopLocation();
                    }
                }
            }

        }

        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    /**
     * 网络请求
     */
    private void httpRequest(final Map<String, Object> parameterList, final String url) {

        AbTask mAbTask = new AbTask();
        AbTaskItem item = new AbTaskItem();
        item.setListener(new AbTaskListener() {
            @Override
            public void get() {
                try {
                    // Any exception is swallowed and returnStr keeps its old value, which may come
                    // from an earlier request.
                    returnStr = HttpUtil.webRequest(parameterList, url,
                            null);
                } catch (Exception e) {
                }
            }

            @Override
            public void update() {
                if (!TextUtils.isEmpty(returnStr)) {
                    ipModel = JSON.parseObject(returnStr, IpModelVo.class);
                    // Only status "0" is used, with x and y taken as the IP service gives them.
                    // Any other status does nothing and shows no toast.
                    if (ipModel.getStatus().equals("0")) {

                        params.put("x", ipModel.getX());
                        params.put("y", ipModel.getY());
                        TaskFragment.httpRequest(params, taskUrl);

                        EBangApplication.getInstance().ipLocation = true;
                    }

                }else {
                    AbToastUtil.showToast(context, "对不起，你的网络连接有问题");
                }
            }
        });
        mAbTask.execute(item);
    }

    /**
     * Stops the client and drops the listener reference. stopLocation, by contrast, only stops the
     * client.
     */
    public void onDestroy() {

        locClient.stop();
        locListener = null;

    }

    public void stopLocation() {
        locClient.stop();
    }

}
