// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: address parts and nearby places of a point.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class ReverseGeoCodeResult {
	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
	}

	private final LatLng location;
	private final String address;
	private final AddressComponent detail;
	private final List<PoiInfo> poiList;

	ReverseGeoCodeResult(LatLng location, String address, AddressComponent detail, List<PoiInfo> poiList) {
		this.location = location;
		this.address = address;
		this.detail = detail;
		this.poiList = poiList;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return detail;
	}

	public List<PoiInfo> getPoiList() {
		return poiList;
	}
}
