package com.zalvovia.pay.aty.model;

import java.io.Serializable;

public class PaymentModel implements Serializable {
	private String torderId;//平台交易号
	private String payAmt;//支付金额
	private String queryNo;//订单号
	private String payType;
	private String macValue;
	private String city_code;
	private String distinguish;
	private String hardType;
	
	public String getCity_code() {
		return city_code;
	}
	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}
	public String getMacValue() {
		return macValue;
	}
	public String getQueryNo() {
		return queryNo;
	}
	public void setQueryNo(String queryNo) {
		this.queryNo = queryNo;
	}
	public void setMacValue(String macValue) {
		this.macValue = macValue;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	/**
	 * @return the torderId
	 */
	public String getTorderId() {
		return torderId;
	}
	/**
	 * @param torderId the torderId to set
	 */
	public void setTorderId(String torderId) {
		this.torderId = torderId;
	}
	/**
	 * @return the payAmt
	 */
	public String getPayAmt() {
		return payAmt;
	}
	/**
	 * @param payAmt the payAmt to set
	 */
	public void setPayAmt(String payAmt) {
		this.payAmt = payAmt;
	}
	
	/**
	 * @return the distinguish
	 */
	public String getDistinguish() {
		return distinguish;
	}
	/**
	 * @param distinguish the distinguish to set
	 */
	public void setDistinguish(String distinguish) {
		this.distinguish = distinguish;
	}
	/**
	 * @return the hardType
	 */
	public String getHardType() {
		return hardType;
	}
	/**
	 * @param hardType the hardType to set
	 */
	public void setHardType(String hardType) {
		this.hardType = hardType;
	}
}
