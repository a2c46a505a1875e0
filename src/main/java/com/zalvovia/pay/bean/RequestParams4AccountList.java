/*
 * Carries an account-statement query: a user key, a date range, a query type and paging values,
 * plus inherited header values. getMap copies the six inherited header values, taccountId and
 * endDate into a new HashMap. paramNames lists those same eight keys.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4AccountList extends BaseRequestParams{
	private String taccountId;//用户标识
	private String startDate;//交易开始日期 yyyyMMdd
	private String endDate;//交易结束日期 yyyyMMdd
	private String queryType;//查询类型：00全部、01收入、02支出、03待审核提现（提现时）
	private String pageNum;
	private String pageSize;
	
	public String getQueryType() {
		return queryType;
	}
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}
	/**
	 * setParamNames replaces the key list, but getMap does not read it.
	 */
	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}
	public String getPageSize() {
		return pageSize;
	}
	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}
	public String getPageNum() {
		return pageNum;
	}
	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
	}
	public String getTaccountId() {
		return taccountId;
	}
	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	private String[] paramNames={"seq","funCode","IMEI","MAC","IP","mobKey",
			"taccountId","endDate"}; 
			
	public String[] getParamNames() {
		return paramNames;
	}


	private Map<String,String> map = null;
	
	/**
	 * startDate, queryType, pageNum and pageSize are held but not written into the map, so sending
	 * them needs a put here and an entry in paramNames. An unset field is stored as a null value,
	 * and each call replaces the stored map.
	 */
	public Map<String,String> getMap(){
		map  = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("taccountId", getTaccountId());
		map.put("endDate", getEndDate());
		
		
		return map;
	} 
}
