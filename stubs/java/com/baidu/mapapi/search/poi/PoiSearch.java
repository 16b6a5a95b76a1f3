// Stand-in for the Baidu search SDK's PoiSearch: a keyword search in a city answers on the main thread with
// places named after the keyword around the configured device position (page 0 only).
package com.baidu.mapapi.search.poi;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchAnswer;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		if (option == null || option.keyword == null || option.keyword.trim().length() == 0)
			return false;
		// The option's city is ignored here; the real search looks only in it.
		BDLocation here = LocationClient.currentLocation();
		List<PoiInfo> pois = option.pageNum == 0
				? SearchAnswer.around(new LatLng(here.getLatitude(), here.getLongitude()), option.keyword.trim(), here)
				: new ArrayList<PoiInfo>();
		final PoiResult result = new PoiResult(pois);
		SearchAnswer.post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onGetPoiResult(result);
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
