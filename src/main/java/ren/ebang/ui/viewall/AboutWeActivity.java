/*
 * An "about" screen that shows the installed version name, prepares sharing, and sends taps on its
 * rows and its back icon to one onClick switch. The sharing platforms and share content are set up
 * in onCreate, before any tap, so they are in place when the recommend row calls Share.shareApp.
 * Activity results go to the social SDK controller, which hands each one to the single-sign-on
 * handler registered for that request code.
 */
package ren.ebang.ui.viewall;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import ren.ebang.R;
import ren.ebang.global.EBangApplication;
import ren.ebang.ui.setting.MyWebActivity;
import ren.ebang.util.Share;

public class AboutWeActivity extends AbActivity implements View.OnClickListener {
    private TextView titleText;
    private TextView version;
    private TextView appName;
    private LinearLayout recommend;
    private LinearLayout service;
    private LinearLayout website;
    private LinearLayout weibo;
    private TextView phone;
    private ImageView mainIco;
    private String msg;
    /**
     * Used as the link when the QQ/Qzone platform is registered and again as the link in the share
     * content.
     */
    private String shareUrl = "http://www.app-site.example/mobile.html";
    private String sDescription = "来自e帮的分享";

    /**
     * Built from the same descriptor string the share SDK is keyed by; onActivityResult looks up
     * SSO handlers through this controller's config.
     */
    private final UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.umeng.share");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_we);
        // Registers this screen with the application's activity list.
        EBangApplication.getInstance().addActivity(this);
        mainIco = (ImageView) findViewById(R.id.main_ico);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("关于e帮");

        mainIco.setOnClickListener(this);

        recommend = (LinearLayout) findViewById(R.id.recommend);
        service = (LinearLayout) findViewById(R.id.service);
        website = (LinearLayout) findViewById(R.id.website);
        weibo = (LinearLayout) findViewById(R.id.weibo);
        appName = (TextView) findViewById(R.id.app_name);
        version = (TextView) findViewById(R.id.version);
        phone = (TextView) findViewById(R.id.phone_number);

        // 获取应用版本号
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        try {
            // Flag 0 asks only for basic package info, which already includes versionName.
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = packInfo.versionName;
        // The label and the version name are joined with no space between them.
        version.setText("Version" + versionName);

        // Uses the paint's fake-bold flag, so the text looks bold without a bold typeface.
        appName.getPaint().setFakeBoldText(true);

        recommend.setOnClickListener(this);
        service.setOnClickListener(this);
        website.setOnClickListener(this);
        weibo.setOnClickListener(this);
        phone.setOnClickListener(this);

        msg = "给你推荐一款带有社交温度的技能互助软件";
        // Platform registration runs before setShareContent, and the later recommend tap depends
        // on both having run here.
        Share.addQQQZonePlatform(this, shareUrl);
        Share.addWB();
        Share.addWXPlatform(this);
        Share.setShareContent(this, shareUrl, msg, sDescription);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 推荐给好友
            case R.id.recommend:

                Share.shareApp(this);
                break;
            // 客服
            case R.id.service:
                // Unlike the website and weibo rows, no "url" extra is passed, so MyWebActivity
                // decides what to load.
                Intent intents = new Intent(this, MyWebActivity.class);
                startActivity(intents);
                // Each web row uses the same slide-left enter and exit animations.
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // 官网
            case R.id.website:
                Intent intentWeb = new Intent(this, MyWebActivity.class);
                intentWeb.putExtra("url", "http://www.app-site.example/mobile.html");
                startActivity(intentWeb);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // 新浪微博
            case R.id.weibo:
                Intent intentWb = new Intent(this, MyWebActivity.class);
                intentWb.putExtra("url", "http://weibo.com/appaccount");
                startActivity(intentWb);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // 电话号码
            case R.id.phone_number:
                // 直接拨打显示的号码
                String phoneNumber = (String) phone.getText();
                // ACTION_CALL places the call directly rather than opening the dialer; the number
                // is the phone view's text with "tel:" in front.
                Intent intentP = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                startActivity(intentP);
                break;
            case R.id.main_ico:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request code the SDK did not register gives a null handler, and that result is then
        // ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
