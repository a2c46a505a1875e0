package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener (com.baidu.location.BDLocationListener): see
 * LocationClient for when fixes arrive.
 */
public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
