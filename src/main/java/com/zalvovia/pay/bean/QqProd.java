/*
 * Serializable bean pairing an online product id with its par value, both strings. It is built
 * either with both values or empty, with both then filled through setters.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;

public class QqProd implements Serializable {

	private static final long serialVersionUID = 1L;

	public QqProd() {
	}

	public QqProd(String onlineId, String parValue) {
		this.onlineId = onlineId;
		this.parValue = parValue;
	}

	private String onlineId;// 产品编号
	private String parValue;// 产品描述

	public String getOnlineId() {
		return onlineId;
	}

	public void setOnlineId(String onlineId) {
		this.onlineId = onlineId;
	}

	public String getParValue() {
		return parValue;
	}

	public void setParValue(String parValue) {
		this.parValue = parValue;
	}
}
