package com.zalvovia.pay.bean;

import java.io.Serializable;

/**
 * A merchant category (MCC); a top-level category has parentId "-1".
 */
public class CMCC implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	private String mccName;

	private String parentId;

	public String getId() {
		return id;
	}

	public String getMccName() {
		return mccName;
	}

	public String getParentId() {
		return parentId;
	}
}
