/*
 * Pairs a certificate type's display name with its id, both strings, and is Serializable.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;

public class CertType implements Serializable{
	/**
	 * 证件类型实体类
	 */
	private static final long serialVersionUID = 1L;
	private String certTypeName;
	private String certTypeId;
	
	public CertType() {}
	
    /**
     * The name comes first and the id second; swapping them still compiles.
     */
    public CertType(String certTypeName,String certTypeId) {
		this.certTypeName = certTypeName;
		this.certTypeId = certTypeId;
	}
	public String getCertTypeName() {
		return certTypeName;
	}
	public void setCertTypeName(String certTypeName) {
		this.certTypeName = certTypeName;
	} 
	public String getCertTypeId() {
		return certTypeId;
	}
	public void setCertTypeId(String certTypeId) {
		this.certTypeId = certTypeId;
	}

}
