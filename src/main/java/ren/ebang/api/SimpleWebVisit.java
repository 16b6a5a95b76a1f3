package ren.ebang.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.alibaba.fastjson.JSON;

import ren.ebang.model.AllResMsgVo;

public class SimpleWebVisit {
	/**
	 * Each request (instance) keeps its own dialog, so overlapping requests dismiss their own.
	 */
	private ProgressDialog dialog;
	private static AllResMsgVo allResMsg;
	/**
	 * @param params 提交参数
     * @param url 请求地址
	 * @param context 上下文
	 */
	public SimpleWebVisit(AbRequestParams params, String url, final Context context) {
		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(context);
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			//获取数据成功会调用这里
			@Override
			public void onSuccess(int statusCode, String response) {
				// The callbacks assume onStart has already assigned dialog. A status of "0" means
				// success, as everywhere in the backend's replies; any other value is a failure.
				dialog.dismiss();
				allResMsg = JSON.parseObject(response, AllResMsgVo.class);
				if (allResMsg != null) {
					if (allResMsg.getStatus().equals("0")) {
						Toast.makeText(context, "成功",Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "失败",Toast.LENGTH_SHORT).show();
					}
				}
			}
			// 失败，调用
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				dialog.dismiss();
			}
			// 开始执行前
			@Override
			public void onStart() {
				dialog = ProgressDialog.show(context, "加载中...", "请稍后！");
			}
			// 完成后调用，失败，成功，都要调用
			@Override
			public void onFinish() {
				// Runs after both success and failure, so dismiss is called twice on each path.
				dialog.dismiss();
			}
		});
	}
}
