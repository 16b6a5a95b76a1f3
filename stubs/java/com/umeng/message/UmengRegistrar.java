// Stand-in for the Umeng push SDK's UmengRegistrar: the device token is a random id made once per install and
// kept in SharedPreferences.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UmengRegistrar {
	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences p = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
		String id = p.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			p.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
