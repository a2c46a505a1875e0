package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 0801 reply for a credit-card repayment: the fee and the amount limits, all in fen. The sign
 * covers the same names as the transfer-fee reply of 0801 (ResponsCounterFeeParams).
 */
public class CreditCardInfoResponse extends BaseResponseParams {

	private String orderAmt;

	private String feeAmt;

	private String upCount;

	private String downCount;

	public String getOrderAmt() {
		return orderAmt;
	}

	public String getFeeAmt() {
		return feeAmt;
	}

	public String getUpCount() {
		return upCount;
	}

	public String getDownCount() {
		return downCount;
	}

	public String[] getParamNames() {
		return new String[] { "seq", "funCode", "retCode", "orderAmt", "feeAmt" };
	}

	public Map<String, String> getMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("retCode", getRetCode());
		map.put("orderAmt", getOrderAmt());
		map.put("feeAmt", getFeeAmt());
		map.put("sign", getSign());
		return map;
	}
}
