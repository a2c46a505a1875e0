/*
 * Holds two groups of plain properties with getters and setters: device and app details, and the
 * logged-in user's account state. Every field is a String except the login flag, so values from
 * replies are stored as text without parsing. The object does no checks and no synchronisation.
 */
package com.minotec.framework.bean;

/**
 * The app's session: device details gathered at start (BaseApplication.onCreate) and the
 * logged-in user's state (login reply 0004 and later replies). Held in memory only.
 */
public class BaseBean {

	/**
	 * Device and app details; each starts null until its setter runs.
	 */
	private String appType;
	private String appOs;
	private String appVersion;
	private String imei;
	private String imsi;
	private String deviceSN;
	private String deviceType;
	private String mac;
	private String ip;
	private String cookie;
	private String token;

	/**
	 * Starts false, so a new session counts as logged out until setLogin(true).
	 */
	private boolean login;
	/**
	 * The account fields below are held as received text; flags such as isSetPwd and
	 * iscontinueSubmit are Strings, so their values are compared as text.
	 */
	private String userId;
	private String userName;
	private String taccountId;
	private String merType;
	private String isSetQust;
	private String isSetPwd;
	private String progress_audit;
	private String hard_type;
	private String iscontinueSubmit;
	/**
	 * pushUserId and channelId do not depend on the login flag and keep their values across
	 * setLogin(false) unless set again.
	 */
	private String pushUserId;
	private String channelId;
	/** Bluetooth address of the chosen card reader. */
	private String address;

	public String getAppType() { return appType; }
	public void setAppType(String appType) { this.appType = appType; }
	public String getAppOs() { return appOs; }
	public void setAppOs(String appOs) { this.appOs = appOs; }
	public String getAppVersion() { return appVersion; }
	public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
	public String getImei() { return imei; }
	public void setImei(String imei) { this.imei = imei; }
	public String getImsi() { return imsi; }
	public void setImsi(String imsi) { this.imsi = imsi; }
	public String getDeviceSN() { return deviceSN; }
	public void setDeviceSN(String deviceSN) { this.deviceSN = deviceSN; }
	public String getDeviceType() { return deviceType; }
	public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
	public String getMac() { return mac; }
	public void setMac(String mac) { this.mac = mac; }
	public String getIp() { return ip; }
	public void setIp(String ip) { this.ip = ip; }
	public void setCookie(String cookie) { this.cookie = cookie; }
	public void setToken(String token) { this.token = token; }

	public boolean isLogin() { return login; }
	/**
	 * Only flips the flag; user fields keep their values, so clearing a session means setting them
	 * too.
	 */
	public void setLogin(boolean login) { this.login = login; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getTaccountId() { return taccountId; }
	public void setTaccountId(String taccountId) { this.taccountId = taccountId; }
	public String getMerType() { return merType; }
	public void setMerType(String merType) { this.merType = merType; }
	public String getIsSetQust() { return isSetQust; }
	public void setIsSetQust(String isSetQust) { this.isSetQust = isSetQust; }
	public String getIsSetPwd() { return isSetPwd; }
	public void setIsSetPwd(String isSetPwd) { this.isSetPwd = isSetPwd; }
	public String getProgress_audit() { return progress_audit; }
	public void setProgress_audit(String progress_audit) { this.progress_audit = progress_audit; }
	public String getHard_type() { return hard_type; }
	public void setHard_type(String hard_type) { this.hard_type = hard_type; }
	public String getIscontinueSubmit() { return iscontinueSubmit; }
	public void setIscontinueSubmit(String iscontinueSubmit) { this.iscontinueSubmit = iscontinueSubmit; }
	public String getPushUserId() { return pushUserId; }
	public void setPushUserId(String pushUserId) { this.pushUserId = pushUserId; }
	public String getChannelId() { return channelId; }
	public void setChannelId(String channelId) { this.channelId = channelId; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }

	/**
	 * Leaves out cookie, token, userId and the other account fields, so only device details, the
	 * login flag and the user name reach a log line.
	 */
	@Override
	public String toString() {
		return "BaseBean [appType=" + appType + ", appOs=" + appOs + ", appVersion=" + appVersion
				+ ", imei=" + imei + ", imsi=" + imsi + ", deviceSN=" + deviceSN + ", deviceType=" + deviceType
				+ ", mac=" + mac + ", ip=" + ip + ", login=" + login + ", userName=" + userName + "]";
	}
}
