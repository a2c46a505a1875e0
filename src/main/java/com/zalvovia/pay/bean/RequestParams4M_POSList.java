/*
 * Adds the account id, a date range, order state, type and paging values to the base request. Only
 * taccountId has a getter; the other fields are write-only.
 */
package com.zalvovia.pay.bean;

/**
 * 7004: one page of M-POS transactions.
 */
public class RequestParams4M_POSList extends BaseRequestParams {

	private String taccountId;

	/**
	 * The dates are plain Strings. Nothing here checks their format or that startDate is not after
	 * endDate.
	 */
	private String startDate;

	private String endDate;

	private String orderState;

	private String type;

	private String pageSize;

	private String pageNo;

	public String getTaccountId() {
		return taccountId;
	}

	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageNo(String pageNo) {
		this.pageNo = pageNo;
	}
}
