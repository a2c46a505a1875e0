/*
 * Holds a user login response whose fields Gson fills by JSON key through the SerializedName
 * annotations. Of the eight own fields, only taccountId, userName and userId go into paramNames
 * and getMap, alongside the inherited seq, funCode and retCode. isSetPwd, isSetQust, hard_type,
 * merType and progress_audit are read only through their accessors.
 */
package com.zalvovia.pay.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class ResponseParams4UserLogin extends BaseResponseParams {
	/**
	 * Each annotation repeats its field's own name, so the JSON key equals the field name as
	 * written.
	 */
	@SerializedName("taccountId")
	private	String	taccountId;
	@SerializedName("userName")
	private	String	userName;
	@SerializedName("userId")
	private	String	userId;
	@SerializedName("isSetPwd")
	private	String	isSetPwd;
	@SerializedName("isSetQust")
	private	String	isSetQust;
	/**
	 * The key keeps its underscore, and renaming this Java field leaves the JSON key hard_type
	 * unchanged as long as the annotation stays.
	 */
	@SerializedName("hard_type")
	private	String	hard_type;
	@SerializedName("merType")
	private	String	merType;
	@SerializedName("progress_audit")
	private	String	progress_audit;
	
	public String getHard_type() {
		return hard_type;
	}
	public void setHard_type(String hard_type) {
		this.hard_type = hard_type;
	}
	public String getIsSetQust() {
		return isSetQust;
	}
	public void setIsSetQust(String isSetQust) {
		this.isSetQust = isSetQust;
	}
	public String getIsSetPwd() {
		return isSetPwd;
	}
	public void setIsSetPwd(String isSetPwd) {
		this.isSetPwd = isSetPwd;
	}
	public String getProgress_audit() {
		return progress_audit;
	}
	public void setProgress_audit(String progress_audit) {
		this.progress_audit = progress_audit;
	}
	public String getMerType() {
		return merType;
	}
	public void setMerType(String merType) {
		this.merType = merType;
	}
	/**
	 * Holds six names, and getMap adds sign as a seventh key.
	 */
	private	String[] paramNames = {
			"seq"
			,"funCode"
			,"retCode"	
			,"taccountId"	
			,"userName"	
			,"userId"	
	};
	public String getTaccountId() {
		return taccountId;
	}
	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
	public String[] getParamNames() {
		return paramNames;
	}
	
	private Map<String, String> map = null;

	/**
	 * Built anew on each call, so the values reflect the fields at that moment, and unset fields
	 * map to null.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();

		map.put("seq", this.getSeq());
		map.put("funCode", this.getFunCode());
		map.put("retCode", this.getRetCode());
		map.put("taccountId", this.getTaccountId());
		map.put("userName", this.getUserName());
		map.put("userId", this.getUserId());
		map.put("sign", this.getSign());
		
		return map;
	}

}
