/*
 * Holds a financial product information response and builds a string map from it. getMap writes
 * seq, funCode, retCode, the six product and balance fields from productNo through accountBalance,
 * and sign. productName is kept only for its accessors. The ordered key list lives in params, not
 * paramNames, and holds the same nine names as the map without sign.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 理财信息
 */
public class ResponseParamsFinacialInfo extends BaseResponseParams {
    /*产品名称*/
    private String productName;
    /*产品号*/
    private String productNo;
    /*当年收益(%) */
    private String yearsProfit;
    /*万份分红  */
    private String millionProfit;
    /*余额(份)   */
    private String remainingAmt;
    /*到期日*/
    private String expirationDate;
    /* 账户余额    */
    private String accountBalance;
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductNo() {
		return productNo;
	}
	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}
	/**
	 * The value is kept as a string as received, and nothing here parses or checks it as a
	 * percentage.
	 */
	public String getYearsProfit() {
		return yearsProfit;
	}
	public void setYearsProfit(String yearsProfit) {
		this.yearsProfit = yearsProfit;
	}
	public String getMillionProfit() {
		return millionProfit;
	}
	public void setMillionProfit(String millionProfit) {
		this.millionProfit = millionProfit;
	}
	public String getRemainingAmt() {
		return remainingAmt;
	}
	public void setRemainingAmt(String remainingAmt) {
		this.remainingAmt = remainingAmt;
	}
	public String getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}
	public String getAccountBalance() {
		return accountBalance;
	}

	public void setAccountBalance(String accountBalance) {
		this.accountBalance = accountBalance;
	}
	private Map<String, String> map = null;
	/**
	 * Each call discards the previous map and builds a new ten-entry one, and unset fields map to
	 * null.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();
		map.put("seq", this.getSeq());
		map.put("funCode", this.getFunCode());
		map.put("retCode", this.getRetCode());
		map.put("productNo", this.getProductNo());
		map.put("yearsProfit", this.getYearsProfit());
		map.put("millionProfit", this.getMillionProfit());
		map.put("remainingAmt", this.getRemainingAmt());
		map.put("expirationDate", this.getExpirationDate());
		map.put("accountBalance", this.getAccountBalance());
		map.put("sign", this.getSign());
		
		return map;
	}
	/**
	 * The order is fixed here, while the map's iteration order is not.
	 */
	private	String[] params = {
			"seq"
			,"funCode"
			,"retCode"
			,"productNo"
			,"yearsProfit"
			,"millionProfit"
			,"remainingAmt"
			,"expirationDate"
			,"accountBalance"
	};
	/**
	 * Returns the live array, so edits made through it are seen by later callers.
	 */
	public String[] getParams() {
		return params;
	}
	public void setParams(String[] params) {
		this.params = params;
	}
}
