/*
 * Splash screen that prepares shared HTTP state and, after a two-second delay, opens the next
 * screen. A DefaultHttpClient and the AbHttpUtil singleton both use one PCookieStore, which is
 * also kept on the application. On a first run, decided by the "isFirstRunning" preference in
 * "config", it resets the cached sign-in flags, runs TakeSystem, then starts MainService and opens
 * GuideActivity. Otherwise it starts MainService at once, sends a touch request when the cached
 * sign-in value is "0", and then opens WelcomeActivity.
 */
package ren.ebang.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.alibaba.fastjson.JSON;

import org.apache.http.impl.client.DefaultHttpClient;

import ren.ebang.R;
import ren.ebang.db.PCookieStore;
import ren.ebang.global.EBangApplication;
import ren.ebang.model.AllResMsgVo;
import ren.ebang.service.MainService;
import ren.ebang.util.MyUtil;
import ren.ebang.util.TakeSystem;

@SuppressLint("HandlerLeak")
public class LogoActivity extends Activity {
    private Handler handler;
    private SharedPreferences sp;
    private boolean isFirstRunning;
    private Intent intentService;
    private DefaultHttpClient httpClient;
    public AbHttpUtil httpPostUtil = null;
    private AllResMsgVo allResMsgVo;

    private String touchUrl = "https://api.service.example/api/system/touch";
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        sp = this.getSharedPreferences("config", MODE_PRIVATE);
        // Defaults to true when the key is absent; nothing in this class writes it.
        isFirstRunning = sp.getBoolean("isFirstRunning", true);
        httpClient = new DefaultHttpClient();
        PCookieStore cookieStore = new PCookieStore(EBangApplication
                .getInstance().getApplicationContext());
        httpClient.setCookieStore(cookieStore);
        // Keeping the store on the application lets other code reuse the same cookies.
        EBangApplication.getInstance().storageCookieStore = cookieStore;

        /** 请求头、cookie设置 */
        httpPostUtil = AbHttpUtil.getInstance(this);
        httpPostUtil.setTimeout(20000);
        httpPostUtil.setUserAgent(MyUtil.getUserAgent(this));

        // A first run writes sign-in "0" and conflict "1" to the cached login. Later runs send the
        // touch request only while the cached sign-in is "0".
        if(isFirstRunning) {
            EBangApplication.getInstance().cacheLand.setSignIn("0");
            EBangApplication.getInstance().cacheLand.setSigninConflict("1");
        } else {
            if(EBangApplication.getInstance().cacheLand.getSignIn().equals("0"))
                submit(touchUrl);
        }
        httpPostUtil.setCookieStore(cookieStore);
        // Publishes the cookie-backed client on the application.
        EBangApplication.getInstance().setClients(httpClient);


        /** 首次运行时初始化,否则开启服务 */
        if (sp.getBoolean("isFirstRunning", true)) {
            new TakeSystem(this); // 初始化
        } else {
            intentService = new Intent(this, MainService.class);
            intentService.setAction("WangLi.IO.First_Service");
            startService(intentService); //  开启服务
        }
        // Created in onCreate, the handler runs handleMessage on the UI thread. The first-run path
        // starts MainService here because the branch above did not.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isFirstRunning) {
                    Intent intent = new Intent(LogoActivity.this, GuideActivity.class);
                    intentService = new Intent(LogoActivity.this, MainService.class);
                    intentService.setAction("WangLi.IO.First_Service");
                    startService(intentService);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(LogoActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                }
                LogoActivity.this.finish();
            }
        };
        // The message code 88 is never checked; only the delay of 2000 ms matters.
        handler.sendEmptyMessageDelayed(88, 2000);
    }

    public void submit(final String url) {
        httpPostUtil.post(url, null, new AbStringHttpResponseListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // The body is parsed into AllResMsgVo. Only status "401" has an effect, setting
                // the application's squeeze-dropped flag; other statuses and the empty start,
                // finish and failure callbacks do nothing.
                allResMsgVo = JSON.parseObject(content, AllResMsgVo.class);
                if (allResMsgVo.getStatus().equals("401")) {
                    EBangApplication.getInstance().setSqueezeDropped(true);
                }
            }

            @Override
            public void onFailure(int statusCode, String content,
                                  Throwable error) {
            }
        });
    }
}
