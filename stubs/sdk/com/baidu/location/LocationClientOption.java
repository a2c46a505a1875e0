package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption). Only
 * the scan span changes what LocationClient does; the others are kept as set.
 */
public class LocationClientOption {
	boolean openGps;
	String coorType = "gcj02";
	boolean needAddress;
	String prodName;
	int scanSpan;

	public void setOpenGps(boolean open) {
		openGps = open;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}

	public void setProdName(String name) {
		prodName = name;
	}

	/** Milliseconds between fixes; below 1000 there is one fix per start or request. */
	public void setScanSpan(int ms) {
		scanSpan = ms;
	}
}
