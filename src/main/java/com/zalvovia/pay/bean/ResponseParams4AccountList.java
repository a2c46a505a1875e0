/*
 * Response bean for a paged account query. It carries an order list of RecordBean, an account list
 * of AccountItem, paging values and a date range, with the paging values held as strings. getMap
 * returns seq, funCode, retCode, taccountId, startDate and endDate, matching paramNames, together
 * with sign.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponseParams4AccountList extends BaseResponseParams {

	/**
	 * Neither list, nor pageCount or pageNum, enters paramNames or getMap, so changing them does
	 * not alter that map.
	 */
	private List<RecordBean> orderList; //交易订单列表
	private String pageCount;
	private String taccountId;
	
	public List<RecordBean> getOrderList() {
		return orderList;
	}
	public void setOrderList(List<RecordBean> orderList) {
		this.orderList = orderList;
	}
	public String getPageCount() {
		return pageCount;
	}
	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}
	public String getTaccountId() {
		return taccountId;
	}
	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}
	public String getPageNum() {
		return pageNum;
	}
	public void setPageNum(String pageNum) {
		this.pageNum = pageNum;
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
	private String pageNum;
	
	private String startDate;
	
	private String endDate;
	public List<AccountItem> getAccountList() {
		return accountList;
	}
	public void setAccountList(List<AccountItem> accountList) {
		this.accountList = accountList;
	}
	private List<AccountItem> accountList;
	/**
	 * 参与签名参数
	 */
	private String paramNames[] = new String[] { "seq", "funCode", "retCode","taccountId","startDate","endDate" };
    
	/**
	 * Unlike the sibling response beans, this class has no setter for paramNames; the array is
	 * returned as is.
	 */
	public String[] getParamNames() {
		return paramNames;
	}
	private Map<String, String> map=null;
	@Override
	public Map<String, String> getMap() {
		// The map is recreated on each call, and a missing date stays a null entry.
		map = new HashMap<String,String >();
		map.put("seq",getSeq());
		map.put("funCode",getFunCode());
		map.put("retCode",getRetCode());
		map.put("taccountId",getTaccountId());
		map.put("startDate",getStartDate());
		map.put("endDate",getEndDate());
		map.put("sign",getSign());
		return map;
	}
	
	
}
