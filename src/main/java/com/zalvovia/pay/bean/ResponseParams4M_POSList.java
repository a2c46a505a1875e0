/*
 * Read-only reply holding taccountId, startDate and endDate beside pageNo, pageCount and the
 * page's M_POSOrder rows. Every field except the list is a string, and the list stays null if
 * never filled.
 */
package com.zalvovia.pay.bean;

import java.util.List;

/**
 * 7004 reply: one page of M-POS transactions; pageCount is the total number of transactions.
 */
public class ResponseParams4M_POSList extends BaseResponseParams {

	private String taccountId;

	private String startDate;

	private String endDate;

	private String pageCount;

	private String pageNo;

	private List<M_POSOrder> orderList;

	public String getTaccountId() {
		return taccountId;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getPageCount() {
		return pageCount;
	}

	public String getPageNo() {
		return pageNo;
	}

	public List<M_POSOrder> getOrderList() {
		return orderList;
	}
}
