/*
 * Handles a push message from the Umeng push SDK. The JSON "body" extra is parsed into a UMessage,
 * the click is reported to UTrack and the message parts are logged. When the message's extra map
 * has a "type" key, an alert dialog built from the dig_add_hint layout shows the push title. Its
 * OK button opens either a task detail screen or a web page, chosen by that type, and passes the
 * "data" extra along. Any exception while parsing or building the dialog is caught and logged.
 */
package ren.ebang.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.umeng.fb.util.Log;
import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import ren.ebang.R;
import ren.ebang.ui.setting.MyWebActivity;
import ren.ebang.ui.task.TaskDetailActivity;

/**
 * 接收消息
 */
public class MyPushIntentService extends UmengBaseIntentService{
    private static final String TAG = MyPushIntentService.class.getName();
	
    @SuppressLint("InflateParams")
	@Override
    protected void onMessage(final Context context, Intent intent) {
        super.onMessage(context, intent);
        try {
            String message = intent.getStringExtra("body");
            // The body must be a JSON object; a missing or malformed body throws and ends in the
            // catch below, so no dialog is shown.
            UMessage msg = new UMessage(new JSONObject(message));
            /**
             * 可以通过msg.extra获取到除了msg.text的用户自定义内容
             */
            UTrack.getInstance(context).trackMsgClick(msg);
            System.out.println("自定义消息的内容="+message);
            Log.d(TAG, "message=" + message);    //消息体
            Log.d(TAG, "custom=" + msg.custom);    //自定义消息的内容
            Log.d(TAG, "title=" + msg.title);    //通知标题
            Log.d(TAG, "text=" + msg.text);    //通知内容
            boolean isClickOrDismissed = true;
            if(isClickOrDismissed) {
                //自定义消息的点击统计
                UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
                // The extra map carries the routing fields: "type" selects the target screen and
                // "data" is its argument.
                final Map<String, String> map=msg.extra;
                Set<String> keySet = map.keySet();
                if(keySet != null){
                	Iterator<String> it = keySet.iterator(); 
                	//map类型
                	while (it.hasNext()){
                		// The dialog is built only for the key equal to "type"; map keys cannot
                		// repeat, so a message yields at most one dialog.
                		if("type".equals(it.next())){
                			//获取字符数据
                			final String data=map.get("data");
								final Intent intentPush = new Intent();
                                // The activity is started from a service rather than from an
                                // activity, so the new-task flag is needed for startActivity to
                                // succeed.
                                intentPush.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                
                	            /**
                	             * 弹出对话框
                	             */
                				LayoutInflater mInflater=LayoutInflater.from(context);
                				// Inflated with no parent because the view becomes the content of
                				// a dialog that AbDialogUtil shows.
                				final View view=mInflater.inflate(R.layout.dig_add_hint, null);
                				TextView  title = (TextView) view.findViewById(R.id.dlg_tiltie);
                				TextView  hintMsg = (TextView) view.findViewById(R.id.dlg_text);
                				TextView  cancel = (TextView) view.findViewById(R.id.dlg_cancel);
                				TextView  ok = (TextView) view.findViewById(R.id.dlg_ok);
                				TextView  singleOk = (TextView) view.findViewById(R.id.dlg_one_ok);
								EditText editText = (EditText) view.findViewById(R.id.dlg_edit);
								LinearLayout two_layout = (LinearLayout) view.findViewById(R.id.two_layout);
								// The edit box and the single OK are hidden, so the cancel / OK row
								// wired below remains; the title is fixed and the push title is
								// shown as the hint.
								editText.setVisibility(View.GONE);
								
								title.setText("提示");
                				hintMsg.setVisibility(View.VISIBLE);
                				hintMsg.setText(msg.title);
                				singleOk.setVisibility(View.GONE);
                				cancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AbDialogUtil.removeDialog(view);
									}
								});
                				// Type 1 passes the data value as "taskId" to the task detail
                				// screen and type 2 passes it as "url" to the web screen. Any
                				// other number does nothing, and a non-numeric type throws when OK
                				// is tapped.
                				ok.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										/**
										 * 判断是跳转到任务详情还是外链
										 */
										switch (Integer.parseInt(map.get("type"))) {
											case 1:
												intentPush.putExtra("taskId", data);
					                            intentPush.setClass(context,TaskDetailActivity.class);
					                            startActivity(intentPush);
												break;
											case 2:
												intentPush.putExtra("url", data);
					                            intentPush.setClass(context,MyWebActivity.class);
					                            startActivity(intentPush);
												break;

											default:
												break;
										}
									}
								});
                				
                				AbDialogUtil.showAlertDialog(view);
                			
                		}
                	}
                	// Returns once all keys are scanned, whether or not a dialog was shown.
                	return;
                }
            } else {
               //自定义消息的忽略统计
               UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
            }
        } catch (Exception e) {
            // Exceptions are only logged, so a bad push is dropped without any notice to the user.
            Log.e(TAG, e.getMessage());
        }
    }
	
	
}
