/*
 * Carries a login request: the constructor fixes funCode to "0004", and getMap builds the map from
 * the header values plus a user id and password it encrypts with EncryptManager.getEncryptDES.
 */
package com.zalvovia.pay.bean;

import com.minotec.framework.utils.EncryptManager;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4UserLogin extends BaseRequestParams {
	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "userId", "passwd" };

	public String getPushUserId() {
		return pushUserId;
	}

	public void setPushUserId(String pushUserId) {
		this.pushUserId = pushUserId;
	}

	public String getPushChannelId() {
		return pushChannelId;
	}

	public void setPushChannelId(String pushChannelId) {
		this.pushChannelId = pushChannelId;
	}

	/**
	 * pushUserId and pushChannelId are held here, but getMap does not write them.
	 */
	private String pushUserId;

	private String pushChannelId;
	
	public RequestParams4UserLogin(){
		super.setFunCode("0004");
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	private String userId;

	private String passwd;

	private Map<String, String> map = null;

	public String[] getParamNames() {
		return paramNames;
	}

	/**
	 * The userId and passwd keys take the uid and pw arguments, not the userId and passwd fields,
	 * so setUserId and setPasswd do not affect this map; a null eManager makes the call throw
	 * NullPointerException.
	 */
	public Map<String, String> getMap(EncryptManager eManager, String uid, String pw) {
		map = new HashMap<String, String>();
		map.put(paramNames[0], this.getSeq());
		map.put(paramNames[1], this.getFunCode());
		map.put(paramNames[2], this.getIMEI());
		map.put(paramNames[3], this.getMAC());
		map.put(paramNames[4], this.getIP());
		map.put(paramNames[5], this.getMobKey());
		map.put(paramNames[6], eManager.getEncryptDES(uid));
		map.put(paramNames[7], eManager.getEncryptDES(pw));
		return map;
	}

}
