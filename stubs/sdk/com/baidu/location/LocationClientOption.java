package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption). Only
 * the scan span changes what LocationClient does; the other options have no effect here.
 */
public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setProdName(String name) {
	}

	/** Milliseconds between fixes; below 1000 there is one fix per start or request. */
	public void setScanSpan(int ms) {
		scanSpan = ms;
	}
}
