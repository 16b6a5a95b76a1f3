/*
 * Receives incoming-call broadcasts; once the helper reports a login, it reads the "from" and
 * "type" extras and only logs the call.
 */
package ren.ebang.ui.usermanage.im.db;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;

import ren.ebang.ui.usermanage.im.activity.DemoHXSDKHelper;

public class CallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Calls arriving while logged out are ignored.
		if(!DemoHXSDKHelper.getInstance().isLogined()){
		    return ;
		}
		
		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");
		EMLog.d("CallReceiver", "app received a incoming call");
	}

}
