/*
 * Wraps the Baidu location client for one context. init must run before startLocation or
 * stopLocation, because it creates the client, turns on GPS, bd09ll coordinates, address lookup
 * and a 5000 ms scan interval, and registers the listener. Each non-null fix is posted to the
 * handler given to init as message 0 carrying a "longitude|latitude|city" string.
 */
package com.minotec.ktb.location;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalvovia.pay.handler.LocationHandler;

public class getLocationInfo {
	
	/**
	 * 定位时间间隔
	 */
	private static final int UPDATE_TIME = 5000;
	/**
	 * 定位次数
	 */
	private static int LOCATION_COUTNS = 0;
	/**
	 * 定位客户端
	 */
	private LocationClient locationClient = null;
	private Context mcontext;
	private LocationHandler handler;
	
	public getLocationInfo(Context mcontext) {
		this.mcontext=mcontext;
	}
	
		/***
		 * 设置定位的相关配置
		 */
		public void init(LocationHandler handler){
			this.handler=handler;
			locationClient = new LocationClient(mcontext);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
	    	option.setCoorType("bd09ll"); // 设置坐标类型
	    	option.setIsNeedAddress(true);
	    	option.setProdName("LocationDemo");
	    	option.setScanSpan(UPDATE_TIME);
	    	locationClient.setLocOption(option);
	    	//注册位置监听器
	    	locationClient.registerLocationListener(bd);
		}
		
		public void startLocation(){
			// 启动定位
	        locationClient.start();
	        // Requests a fix on top of the periodic updates that start begins.
	        locationClient.requestLocation();
		}
		
		public void stopLocation(){
			// 停止定位
			locationClient.stop();
		}
		
		BDLocationListener bd = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Null results are dropped, so the handler only receives real fixes.
				if (null != location) {
					Log.d("当前位置",location.getProvince()+location.getCity()+location.getCityCode());
					handler.sendMessage(handler.obtainMessage(0,location.getLongitude()+"|"+location.getLatitude()+"|"+location.getCity()));
				}
			}
		};
}
