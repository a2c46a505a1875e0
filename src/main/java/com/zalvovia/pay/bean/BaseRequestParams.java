/*
 * Holds the call, device and app fields sent with every request, and builds the names and values
 * used for the sign. getResParamNames fixes the order of the names, and getResMap supplies a value
 * for each of them. Both must list the same six names, or a lookup by name finds nothing.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Fields every request carries. Gson writes them under these names; the sign covers the first six
 * (getResParamNames), in that order.
 */
public class BaseRequestParams {

	private String seq;

	private String funCode;

	private String IMEI;

	private String MAC;

	private String IP;

	private String IMSI;

	private String mobKey;

	private String sign;

	private String appType;

	private String appVersion;

	private String appOs;

	private String deviceSN;

	private String deviceType;

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public String getFunCode() {
		return funCode;
	}

	public void setFunCode(String funCode) {
		this.funCode = funCode;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public String getMAC() {
		return MAC;
	}

	public void setMAC(String MAC) {
		this.MAC = MAC;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String IP) {
		this.IP = IP;
	}

	public String getIMSI() {
		return IMSI;
	}

	public void setIMSI(String IMSI) {
		this.IMSI = IMSI;
	}

	public String getMobKey() {
		return mobKey;
	}

	public void setMobKey(String mobKey) {
		this.mobKey = mobKey;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppOs() {
		return appOs;
	}

	public void setAppOs(String appOs) {
		this.appOs = appOs;
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public void setDeviceSN(String deviceSN) {
		this.deviceSN = deviceSN;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Each call builds a new array, so a caller may reorder or change it without affecting later
	 * calls. IMSI, sign and the app and device fields are not in it.
	 */
	public String[] getResParamNames() {
		return new String[] { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey" };
	}

	/**
	 * A HashMap keeps no order, so the ordered values come from walking getResParamNames and
	 * looking each name up here. A field never set is still a key, with a null value: with seq
	 * unset, get("seq") returns null while containsKey("seq") is true.
	 */
	public Map<String, String> getResMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		return map;
	}

	/**
	 * getMap does nothing of its own, so a subclass that overrides getResMap changes what getMap
	 * returns too.
	 */
	public Map<String, String> getMap() {
		return getResMap();
	}
}
