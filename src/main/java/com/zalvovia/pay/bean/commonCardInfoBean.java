/*
 * Serializable holder of one payee: id, bankId, bankName, bankNo, bankUserName, bankcard and
 * productId. Every field is read-only except bankNo, whose setter lets it change after the object
 * is filled.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;

/**
 * A recent payee (0533); passed between screens as an extra.
 */
public class commonCardInfoBean implements Serializable {

	/**
	 * A fixed serialVersionUID lets a serialized instance still read back after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String bankId;

	private String bankName;

	private String bankNo;

	private String bankUserName;

	private String bankcard;

	private String productId;

	public String getId() {
		return id;
	}

	public String getBankId() {
		return bankId;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankNo() {
		return bankNo;
	}

	public String getBankUserName() {
		return bankUserName;
	}

	public String getBankcard() {
		return bankcard;
	}

	public String getProductId() {
		return productId;
	}

	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}
}
