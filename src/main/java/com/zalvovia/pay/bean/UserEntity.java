package com.zalvovia.pay.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A user stored in the local database (table UserEntity).
 */
@DatabaseTable
public class UserEntity {

	/**
	 * With generatedId the database assigns id on insert, so leave it unset when creating a row.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String name;

	@DatabaseField
	private String email;

	@DatabaseField
	private String IMEI;

	@DatabaseField
	private String pwd;

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
