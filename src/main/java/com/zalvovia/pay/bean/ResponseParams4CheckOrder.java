/*
 * Response bean for an order status query. It holds the order date, product name, count and
 * description, amount, pay state and a text form of that state, plus the order id, channel id and
 * mobile number, all as strings. It has no getMap or paramNames and does no parsing.
 */
package com.zalvovia.pay.bean;

public class ResponseParams4CheckOrder extends BaseResponseParams {
	
	/**
	 * 交易时间格式：yyyyMMddHHmmss
	 */
	private String orderdate;//交易时间格式：yyyyMMddHHmmss
	
	/**
	 * 商品名称
	 */
	private String productname;
			
	/**
	 * 商品数量
	 */
	private String productnum;
	
	/**
	 * 商品描述
	 */
	private String productdesc;
	
	/**
	 * 金额
	 */
	private String orderamt;//金额
	
	/**
	 * 响应交易状态
	 */
	private String paystate;
	
	/**
	 * The field name starts with a lowercase t followed by an uppercase O, so the JavaBeans
	 * accessors are gettOrderid and settOrderid. Renaming either accessor changes the property
	 * name that reflection-based tools see.
	 */
	private String tOrderid;//交易订单号
	
	private String channelid;//渠道id
	
	private String mobileNo;
	/**
	 * paystateStr is stored on its own; nothing here derives it from paystate, so the two can
	 * disagree.
	 */
	private String paystateStr;//状态文字描述

	public String getPaystateStr() {
		return paystateStr;
	}

	public void setPaystateStr(String paystateStr) {
		this.paystateStr = paystateStr;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public String getChannelid() {
		return channelid;
	}

	public void setChannelid(String channelid) {
		this.channelid = channelid;
	}

	public String gettOrderid() {
		return tOrderid;
	}

	public void settOrderid(String tOrderid) {
		this.tOrderid = tOrderid;
	}

	public String getOrderamt() {
		return orderamt;
	}

	public void setOrderamt(String orderamt) {
		this.orderamt = orderamt;
	}

	public String getPaystate() {
		return paystate;
	}

	public void setPaystate(String paystate) {
		this.paystate = paystate;
	}

	public String getOrderdate() {
		return orderdate;
	}

	public void setOrderdate(String orderdate) {
		this.orderdate = orderdate;
	}

	public String getProductdesc() {
		return productdesc;
	}

	public void setProductdesc(String productdesc) {
		this.productdesc = productdesc;
	}

	public String getProductnum() {
		return productnum;
	}

	public void setProductnum(String productnum) {
		this.productnum = productnum;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

}
