package com.zalvovia.pay.bean;

import java.io.Serializable;

/**
 * One cabin class of a flight and its price.
 */
public class FlightPriceItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String className;

	private String discount;

	private String price;

	public String getClassName() {
		return className;
	}

	public String getDiscount() {
		return discount;
	}

	public String getPrice() {
		return price;
	}
}
