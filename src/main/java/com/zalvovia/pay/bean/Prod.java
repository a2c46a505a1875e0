/*
 * Serializable face-value bean pairing a product code with its description. The two-argument
 * constructor sets both fields, and the empty constructor leaves both null for setters to fill.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;

/**
 * 面额bean
 */
public class Prod implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public Prod() {
	}

	public Prod(String prodContent, String content) {
		this.prodContent = prodContent;
		this.content = content;
	}

	private String prodContent;// 产品编号
	private String content;// 产品描述

	public String getProdContent() {
		return prodContent;
	}

	public void setProdContent(String prodContent) {
		this.prodContent = prodContent;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
