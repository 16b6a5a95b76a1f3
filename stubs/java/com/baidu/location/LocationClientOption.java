// Stand-in for the Baidu location SDK's LocationClientOption: request settings; LocationClient reads the scan span.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	private int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	/**
	 * Ignored in this stub, unlike Baidu's, which sets the coordinate system of the fixes.
	 */
	public void setCoorType(String coorType) {
	}

	/** Interval between fixes in ms; below 1000 means a single fix per start/request. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setAddrType(String addrType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setLocationMode(LocationMode locationMode) {
	}
}
