/*
 * Holds four account limit values as plain strings, with no map or name list of its own, so
 * callers read them only through the getters. The values are not parsed here, and no ordering
 * between the minimum and maximum values is checked.
 */
package com.zalvovia.pay.bean;

public class ResponseParamsLimitInfo extends BaseResponseParams {
	/*最小账户单笔限额*/
	private	String  limitAmtMin;
	
	/*未实名账户,最小账户限额*/
    private String    limitAmt;
    /*最大账户限额*/
    private String 	  limitAccount;
    /*最小账户单笔限额*/
    private	String    singleLimit;
	
	public String getLimitAmtMin() {
		return limitAmtMin;
	}
	public void setLimitAmtMin(String limitAmtMin) {
		this.limitAmtMin = limitAmtMin;
	}
	public String getLimitAmt() {
		return limitAmt;
	}
	public void setLimitAmt(String limitAmt) {
		this.limitAmt = limitAmt;
	}
	public String getLimitAccount() {
		return limitAccount;
	}
	public void setLimitAccount(String limitAccount) {
		this.limitAccount = limitAccount;
	}
	public String getSingleLimit() {
		return singleLimit;
	}
	public void setSingleLimit(String singleLimit) {
		this.singleLimit = singleLimit;
	}
    
    
}
