// Stand-in helper for the Baidu search stand-ins: builds places from the configured device address and hands
// listener calls to the main thread, like the real searches answer asynchronously.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchAnswer {
	public static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Places around a point, on the device's address: the point itself, then a few nearby spots ~100 m apart. */
	public static List<PoiInfo> around(LatLng p, String name, BDLocation here) {
		String street = here.getAddrStr();
		List<PoiInfo> list = new ArrayList<PoiInfo>();
		for (int i = 0; i < 4; i++) {
			LatLng ll = new LatLng(p.latitude + 0.0009 * i, p.longitude + 0.0009 * i);
			String n = i == 0 ? name : name + "附近" + i;
			list.add(new PoiInfo(n, street + String.format(Locale.US, "(%.5f,%.5f)", ll.latitude, ll.longitude),
					here.getCity(), ll));
		}
		return list;
	}
}
