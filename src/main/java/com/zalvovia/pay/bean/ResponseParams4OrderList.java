package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 0501 reply: one page of orders; pageCount is the total number of orders. getParamNames lists the
 * signed names in order.
 */
public class ResponseParams4OrderList extends BaseResponseParams {

	private String pageCount;

	private String pageNo;

	private List<OrderItem> orderList;

	public String getPageCount() {
		return pageCount;
	}

	public String getPageNo() {
		return pageNo;
	}

	public List<OrderItem> getOrderList() {
		return orderList;
	}

	public String[] getParamNames() {
		return new String[] { "seq", "funCode", "retCode", "pageCount", "pageNo" };
	}

	public Map<String, String> getMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("retCode", getRetCode());
		map.put("pageCount", getPageCount());
		map.put("pageNo", getPageNo());
		map.put("sign", getSign());
		return map;
	}
}
