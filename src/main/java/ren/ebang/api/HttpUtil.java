/*
 * Sends form or multipart POST requests to the app's backend and returns the response body, or a
 * parsed object, on HTTP 200. Each method builds its own DefaultHttpClient with 20-second connect
 * and read timeouts and the shared User-Agent header. When the application's global cookie store
 * holds cookies, the client uses it. registered and login copy the response cookies back into that
 * store, which later requests then send. On a non-200 status or any exception, the result is null;
 * every method except webRequest also shows a toast when an Activity is given.
 */
package ren.ebang.api;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import ren.ebang.db.PCookieStore;
import ren.ebang.global.EBangApplication;
import ren.ebang.util.MyUtil;

public class HttpUtil {

    /**
     * Default User-Agent sent on every request. login() replaces it with its own value.
     */
    private static final BasicHeader USERAGENT = new BasicHeader("User-Agent", MyUtil.getUserAgent(EBangApplication.getInstance()));
    /**
     * The multipart field name used for every uploaded file, so several files repeat the same
     * name.
     */
    private static final String FILES = "files";
    private static final String CHARSET = "UTF-8";

    /*提交数据到网络
     * @param parameterList 最终提交的数据
     * @param webAddress 接口地址
     */
    public static String webRequest(Map<String, ?> parameterList, String webAddress, Activity context) {
        // The null result does not tell a non-200 status apart from an exception, because the
        // exception is swallowed.
        String txt = null;
        try {
            /*设置提交地址*/
            HttpPost post = new HttpPost(webAddress);
            /*设置网络请求参数*/
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000); //设置请求超时20秒
            HttpConnectionParams.setSoTimeout(httpParams, 20000);              //设置等待数据超时20秒
            post.setHeader(USERAGENT);
            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            /*如果全局cookie存储中有cookie信息，则利用它来连接网络*/
            if (EBangApplication.getInstance().storageCookieStore.getCookies().size() > 0)
                client.setCookieStore(EBangApplication.getInstance().storageCookieStore);
            List<NameValuePair> listNVP = new ArrayList<NameValuePair>();
            // A null map sends an empty form body.
            if (parameterList != null) {
                for (Map.Entry<String, ?> e : parameterList.entrySet()) {
                    String key = e.getKey();
                    /*循环取出参数加入对象列表，开始向网络提交数据*/
                    Object value = e.getValue();
                    // Null values are skipped. An object array becomes one pair per element; for
                    // example, {"ids": ["3","5"]} sends ids=3&ids=5. Any other value is sent
                    // through String.valueOf.
                    if(value == null){

                    } else if (value.getClass().isArray()) {  //判断Object是否为数组类型
                        Object[] arrayValue = (Object[]) value;
                        for (Object obj : arrayValue)
                            listNVP.add(new BasicNameValuePair(key, String.valueOf(obj)));
                    } else {
                        listNVP.add(new BasicNameValuePair(key, String.valueOf(value)));
                    }
                }
            }
            // Keys and values are URL-encoded as UTF-8, so non-ASCII text reaches the server as
            // percent-encoded UTF-8 bytes.
            post.setEntity(new UrlEncodedFormEntity(listNVP, CHARSET));
            HttpResponse response = client.execute(post);
            // The body is read only on status 200, and decoded as UTF-8.
            txt = (response.getStatusLine().getStatusCode() == 200)
                    ? EntityUtils.toString(response.getEntity(), CHARSET) : null;
        } catch (Exception e) {
        }

        return txt;

    }


    /**
     * Uploads the files and the non-null parameters as one multipart POST and maps the JSON reply
     * onto clazz with fastjson. A null fileList or parameterList throws inside the try, so the
     * call returns null after the network toast.
     */
    public static <T> T SubmitFile(List<File> fileList, String url, Map<String, ?> parameterList, Class<T> clazz, Activity context) {
        HttpPost post = new HttpPost(url);
        try {
            /*设置网络请求参数*/
            BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000); //设置请求超时20秒
            HttpConnectionParams.setSoTimeout(httpParams, 20000);            //设置等待数据超时20秒
            post.setHeader(USERAGENT);
            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            /*如果全局cookie存储中有cookie信息，则利用它来连接网络*/
            if (EBangApplication.getInstance().storageCookieStore.getCookies().size() > 0)
                client.setCookieStore(EBangApplication.getInstance().storageCookieStore);
            // BROWSER_COMPATIBLE mode writes the parts the way an HTML form upload would.
            MultipartEntity multiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            /*取出最终要提交的对象列表，并加入提交实体*/
            for (int i = 0; i < fileList.size(); i++)
                multiEntity.addPart(FILES, new FileBody(fileList.get(i)));
            for (Map.Entry<String, ?> e : parameterList.entrySet()) {
                String key = e.getKey();
                Object value = e.getValue();
                if(value!=null) multiEntity.addPart(key, new StringBody(String.valueOf(value), Charset.forName(CHARSET)));
            }
            post.setEntity(multiEntity);
            // This replaces the cookie store set above, so the request uses a new PCookieStore
            // instance instead of the global one.
            PCookieStore pCookieStore = new PCookieStore(EBangApplication.getInstance().getApplicationContext());
            client.setCookieStore(pCookieStore);
            /*开始执行*/
            HttpResponse response = client.execute(post);
            if (200 == response.getStatusLine().getStatusCode()) {
                String responseText = EntityUtils.toString(response.getEntity(), CHARSET);
                // A body that fastjson cannot map to clazz throws, and that is handled like a
                // network failure.
                return JSON.parseObject(responseText, clazz);
            } else {
                // A toast is shown only when an Activity was passed; callers without one get a
                // silent null.
                if(context != null) Toast.makeText(context, "出错了", Toast.LENGTH_SHORT).show();
                return null;
            }
        } catch (Exception e) {
            if(context != null) Toast.makeText(context, "您的网络不给力", Toast.LENGTH_SHORT).show();
            return null;
        }

    }

    /*提交簿画面数据
     * @param parameterList 最终提交的数据
     * @param eBang 上下文
     * @param webAddress 接口地址
     * @param f 头像文件
     * @param context 告知用户提示信息
     */
    public String registered(List<Map<String, String>> parameterList, EBangApplication eBang, String webAddress, File f, Activity context) {
        // Each map in parameterList is read through its "key" and "value" entries, and each one
        // becomes a UTF-8 text part.
        try {
            List<NameValuePair> nvps;
            //设置提交地址
            HttpPost post = new HttpPost(webAddress);
            //设置网络请求参数
            BasicHttpParams httpParams = new BasicHttpParams();
            //设置请求超时20秒
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
            post.setHeader(USERAGENT);
            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            //如果全局cookie存储中有cookie信息，则利用它来连接网络
            if (EBangApplication.getInstance().storageCookieStore.getCookies().size() > 0)
                client.setCookieStore(EBangApplication.getInstance().storageCookieStore);
            nvps = new ArrayList<NameValuePair>();
            MultipartEntity multiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            //取出最终要提交的对象列表，并加入提交实体
            for (int i = 0; i < parameterList.size(); i++) {
                nvps.add(new BasicNameValuePair(parameterList.get(i).get("key"), parameterList.get(i).get("value")));
                multiEntity.addPart(parameterList.get(i).get("key"), new StringBody(parameterList.get(i).get("value"), Charset.forName(CHARSET)));
            }
            //更新用户头像
            if(f != null)
                multiEntity.addPart("headImg", new FileBody(f));
            // The optional avatar file is already in the entity as the "headImg" part.
            post.setEntity(multiEntity);
            //开始执行
            HttpResponse response = client.execute(post);

            // On success the client's cookies are added to the global store, so later requests
            // send this session because they reuse that store when it is non-empty.
            if (response.getStatusLine().getStatusCode() == 200) {
                //保存用户登录信息
                PCookieStore myCookieStore = EBangApplication.getInstance().getStorageCookieStore();
                List<Cookie> cookies = client.getCookieStore().getCookies();
                for (Cookie c : cookies) {
                    myCookieStore.addCookie(c);
                }
                // The raw body is returned undecoded as JSON; callers parse it themselves.
                return EntityUtils.toString(response.getEntity(), CHARSET);
            } else {
                if(context != null) Toast.makeText(context, "出错了", Toast.LENGTH_SHORT).show();
                return null;
            }
        } catch (Exception e) {
            if(context != null) Toast.makeText(context, "您的网络不给力", Toast.LENGTH_SHORT).show();
            return null;
        }

    }

    /*
    * 登录
    */
    public static String login(Map<String, ?> parameterList, String webAddress, Activity context) {
        // Sends the login form and keeps the session cookies from a 200 reply. A null map throws
        // inside the try, unlike webRequest, so the call returns null with the network toast.
        try {
            List<NameValuePair> listNVP;
            //设置提交地址
            HttpPost post = new HttpPost(webAddress);
            //设置网络请求参数
            BasicHttpParams httpParams = new BasicHttpParams();
            //设置请求超时20秒
            HttpConnectionParams.setConnectionTimeout(httpParams, 20000);
            HttpConnectionParams.setSoTimeout(httpParams, 20000);
            post.setHeader(USERAGENT);
            DefaultHttpClient client = new DefaultHttpClient(httpParams);
            //如果全局cookie存储中有cookie信息，则利用它来连接网络
            if (EBangApplication.getInstance().storageCookieStore.getCookies().size() > 0)
                client.setCookieStore(EBangApplication.getInstance().storageCookieStore);

            // Values are flattened the same way as in webRequest: nulls are skipped and object
            // arrays are repeated per element.
            listNVP = new ArrayList<NameValuePair>();
            for (Map.Entry<String, ?> e : parameterList.entrySet()) {
                //循环取出参数加入对象列表，开始向网络提交数据
                String key = e.getKey();
                Object value = e.getValue();
                if(value == null){

                } else if (value.getClass().isArray()) {     //判断Object是否为数组类型
                    Object[] arrayValue = (Object[]) value;
                    for (Object obj : arrayValue)
                        listNVP.add(new BasicNameValuePair(key, String.valueOf(obj)));
                } else {
                    listNVP.add(new BasicNameValuePair(key, String.valueOf(value)));
                }
            }
            // The setHeader call after this replaces the shared User-Agent with "1/" followed by
            // the app's version name, for this request only.
            post.setEntity(new UrlEncodedFormEntity(listNVP, CHARSET));
            //在请求头中填充字段，以便于服务端读取
            post.setHeader("User-Agent", "1" + "/" + MyUtil.getVersionName(EBangApplication.getInstance()));
            //开始执行
            HttpResponse response = client.execute(post);

            if (response.getStatusLine().getStatusCode() == 200) {
                //保存用户登录信息
                PCookieStore myCookieStore = EBangApplication.getInstance().getStorageCookieStore();
                // These are the cookies the client held after the response, including any the
                // login reply set.
                List<Cookie> cookies = client.getCookieStore().getCookies();
                for (Cookie c : cookies) {
                    myCookieStore.addCookie(c);
                }
                return EntityUtils.toString(response.getEntity(), CHARSET);
            } else {
                if(context != null) Toast.makeText(context, "出错了", Toast.LENGTH_SHORT).show();
                return null;
            }
        } catch (Exception e) {
            // Every failure, including encoding and cookie errors, is reported to the user as a
            // weak network.
            if(context != null) Toast.makeText(context, "您的网络不给力", Toast.LENGTH_SHORT).show();
            return null;
        }

    }


}
