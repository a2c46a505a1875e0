package com.zalvovia.pay.bean;

/**
 * 0517 (regions) and 0522 (merchant categories) under a parent id.
 */
public class RequestParams4RegionList extends BaseRequestParams {

	private String parentId;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
