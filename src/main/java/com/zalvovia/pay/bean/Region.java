/*
 * Holds one region. The id is an int and the name a String. It is Serializable, so the whole
 * object can be written out and read back.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;

/**
 * A region (0517); regionId is a number.
 */
public class Region implements Serializable {

	/**
	 * The value is fixed at 1, so Java serialization does not derive it from the fields.
	 */
	private static final long serialVersionUID = 1L;

	private int regionId;

	private String regionName;

	public int getRegionId() {
		return regionId;
	}

	public String getRegionName() {
		return regionName;
	}
}
