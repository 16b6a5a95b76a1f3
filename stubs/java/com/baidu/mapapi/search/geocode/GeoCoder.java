// Stand-in for the Baidu search SDK's GeoCoder: reverse lookups answer on the main thread with the configured
// address and places built around the given point.
package com.baidu.mapapi.search.geocode;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.core.SearchAnswer;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		if (option == null || option.location == null)
			return false;
		// The address is always the device's, not the queried point's as with the real service.
		BDLocation here = LocationClient.currentLocation();
		ReverseGeoCodeResult.AddressComponent c = new ReverseGeoCodeResult.AddressComponent();
		c.province = here.getProvince();
		c.city = here.getCity();
		c.district = here.getDistrict();
		c.street = here.getStreet();
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(option.location, here.getAddrStr(), c,
				SearchAnswer.around(option.location, here.getStreet(), here));
		SearchAnswer.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetReverseGeoCodeResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
