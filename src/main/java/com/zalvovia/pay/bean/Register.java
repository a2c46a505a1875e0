/*
 * Maps a registration row for ORMLite: each @DatabaseField field becomes a column, and registerId
 * is marked as the generated id.
 */
package com.zalvovia.pay.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Register implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite needs a no-argument constructor to create objects when reading rows.
	 */
	public Register()
	{
	}

	/**
	 * With generatedId the database assigns this value on create, so callers leave it unset for
	 * new rows.
	 */
	@DatabaseField(generatedId = true)
	private String registerId;

	@DatabaseField
	private String identityId;

	@DatabaseField
	private String registerName;

	public String getRegisterId()
	{
		return registerId;
	}

	public void setRegisterId(String registerId)
	{
		this.registerId = registerId;
	}

	public String getIdentityId()
	{
		return identityId;
	}

	public void setIdentityId(String identityId)
	{
		this.identityId = identityId;
	}

	public String getRegisterName()
	{
		return registerName;
	}

	public void setRegisterName(String registerName)
	{
		this.registerName = registerName;
	}

}
