/*
 * Holds a user's holdings response, with three asset and profit values kept as strings. It offers
 * them both as the ordered params array and as a map, and getMap writes the six names in params
 * plus sign.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的理财
 */
public class ResponseParamsMyFinacial extends BaseResponseParams {
    /*持有资产*/
    private String  holdAssets;
    /*昨日收益*/
    private String    yesterdayProfit;
    /*累计收益*/
    private String 	  cumulativeProfit;
    
    private	String[] params = {
			"seq"
			,"funCode"
			,"retCode"
			,"holdAssets"
			,"yesterdayProfit"
			,"cumulativeProfit"
	};
	public String getHoldAssets() {
		return holdAssets;
	}
	public void setHoldAssets(String holdAssets) {
		this.holdAssets = holdAssets;
	}
	public String getYesterdayProfit() {
		return yesterdayProfit;
	}
	public void setYesterdayProfit(String yesterdayProfit) {
		this.yesterdayProfit = yesterdayProfit;
	}
	public String getCumulativeProfit() {
		return cumulativeProfit;
	}
	public void setCumulativeProfit(String cumulativeProfit) {
		this.cumulativeProfit = cumulativeProfit;
	}
	public String[] getParams() {
		return params;
	}
	public void setParams(String[] params) {
		this.params = params;
	}
	private Map<String, String> map = null;
	/**
	 * Declared with the raw Map type, so assigning the result to Map<String, String> compiles only
	 * with an unchecked warning. The map itself is a new seven-entry HashMap on each call.
	 */
	public Map getMap() {
		map = new HashMap<String, String>();
		map.put("seq", this.getSeq());
		map.put("funCode", this.getFunCode());
		map.put("retCode", this.getRetCode());
		map.put("holdAssets", this.getHoldAssets());
		map.put("yesterdayProfit", this.getYesterdayProfit());
		map.put("cumulativeProfit", this.getCumulativeProfit());
		map.put("sign", this.getSign());
		return map;
	}
    
}
