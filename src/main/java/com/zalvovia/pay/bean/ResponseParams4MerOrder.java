/*
 * Read-only bean of an order's details: every field has a getter and none has a setter, and the
 * subclasses inherit all of them. Several states come in pairs of a code field and a matching Str
 * field (orderState, payState, revokeState, operType), while rechargeStateStr has no code field
 * beside it.
 */
package com.zalvovia.pay.bean;

import java.util.List;

/**
 * 0502 reply: an order's details, common to every kind of order; the subclasses add the fields
 * of each kind. mobOrderMemoList is the order's progress, oldest first.
 */
public class ResponseParams4MerOrder extends BaseResponseParams {

	private String orderId;

	private String userId;

	/**
	 * orderState is the code and orderStateStr its partner string. When branching on state,
	 * compare the code field, not the Str field.
	 */
	private String orderState;

	private String operType;

	private String orderTime;

	private String orderStateStr;

	private String productName;

	private String productNum;

	private String productDesc;

	/**
	 * Amounts and times are kept as strings, so sorting, comparing or summing them needs parsing
	 * first.
	 */
	private String orderAmt;

	private String payTime;

	private String payState;

	private String payStateStr;

	private String operTypeStr;

	private String revokeState;

	private String revokeStateStr;

	private String rechargeStateStr;

	private String closeTime;

	private String merId;

	private String upPosImg;

	private String terSerialNo;

	/**
	 * Each progessBean holds a time and a memo and can be parcelled on its own. The list is null
	 * when it was never filled.
	 */
	private List<progessBean> mobOrderMemoList;

	public String getOrderId() {
		return orderId;
	}

	public String getUserId() {
		return userId;
	}

	public String getOrderState() {
		return orderState;
	}

	public String getOperType() {
		return operType;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public String getOrderStateStr() {
		return orderStateStr;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductNum() {
		return productNum;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getOrderAmt() {
		return orderAmt;
	}

	public String getPayTime() {
		return payTime;
	}

	public String getPayState() {
		return payState;
	}

	public String getPayStateStr() {
		return payStateStr;
	}

	public String getOperTypeStr() {
		return operTypeStr;
	}

	public String getRevokeState() {
		return revokeState;
	}

	public String getRevokeStateStr() {
		return revokeStateStr;
	}

	public String getRechargeStateStr() {
		return rechargeStateStr;
	}

	public String getCloseTime() {
		return closeTime;
	}

	public String getMerId() {
		return merId;
	}

	public String getUpPosImg() {
		return upPosImg;
	}

	public String getTerSerialNo() {
		return terSerialNo;
	}

	public List<progessBean> getMobOrderMemoList() {
		return mobOrderMemoList;
	}
}
