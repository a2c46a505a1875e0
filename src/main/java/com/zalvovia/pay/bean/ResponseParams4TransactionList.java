package com.zalvovia.pay.bean;

import java.util.List;

/**
 * 0510 reply: one page of trading-account transactions; pageCount is the total number of rows.
 */
public class ResponseParams4TransactionList extends BaseResponseParams {

	private String pageCount;

	private String pageNo;

	private List<TransactionOrderItem> orderList;

	public String getPageCount() {
		return pageCount;
	}

	public String getPageNo() {
		return pageNo;
	}

	public List<TransactionOrderItem> getOrderList() {
		return orderList;
	}
}
