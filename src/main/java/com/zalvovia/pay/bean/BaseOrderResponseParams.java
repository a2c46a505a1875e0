/*
 * Extends BaseResponseParams with seven order fields: merchant name, order time, order id, mobile
 * number, amount, channel and a second order id. Each field is a plain string with a getter and
 * setter.
 */
package com.zalvovia.pay.bean;

public class BaseOrderResponseParams extends BaseResponseParams {

	private String mername;
	private String ordertime;
	private String orderid;
	private String mobileNo;
	private String orderamt;
	private String channelID;
	/**
	 * The accessor names gettOrderid and settOrderid keep the lowercase t, so JavaBeans
	 * introspection reports the property as tOrderid.
	 */
	private String tOrderid;

	public String getMername() {
		return mername;
	}

	public void setMername(String mername) {
		this.mername = mername;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getOrderamt() {
		return orderamt;
	}

	public void setOrderamt(String orderamt) {
		this.orderamt = orderamt;
	}

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public String gettOrderid() {
		return tOrderid;
	}

	public void settOrderid(String tOrderid) {
		this.tOrderid = tOrderid;
	}

}
