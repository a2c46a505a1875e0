/*
 * Holds one order row. Each numeric code has a text form beside it, and the amounts and time are
 * kept as Strings. There are getters only.
 */
package com.zalvovia.pay.bean;

/**
 * A row of the order list (0501); operType and orderState are numbers.
 */
public class OrderItem {

	private String orderId;

	/**
	 * This is an int, so if a reply omits the field it stays at 0, and 0 cannot be told apart from
	 * a missing value. operTypeStr is the text to show.
	 */
	private int operType;

	private String operTypeStr;

	private int orderState;

	private String orderStateStr;

	private String orderAmt;

	private String supplyAmt;

	private String orderTime;

	private String userId;

	public String getOrderId() {
		return orderId;
	}

	public int getOperType() {
		return operType;
	}

	public String getOperTypeStr() {
		return operTypeStr;
	}

	public int getOrderState() {
		return orderState;
	}

	public String getOrderStateStr() {
		return orderStateStr;
	}

	public String getOrderAmt() {
		return orderAmt;
	}

	public String getSupplyAmt() {
		return supplyAmt;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getUserId() {
		return userId;
	}
}
