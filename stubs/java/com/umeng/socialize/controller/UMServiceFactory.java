// Stand-in for the Umeng share SDK's UMServiceFactory: one share service per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService s = SERVICES.get(descriptor);
		if (s == null)
			SERVICES.put(descriptor, s = new UMSocialService());
		return s;
	}
}
