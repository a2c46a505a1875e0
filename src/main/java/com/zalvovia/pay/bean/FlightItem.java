/*
 * Carries one flight entry as sixteen strings: departure and arrival times, airline, flight
 * number, departure and arrival names and codes, type, build and fuel costs, terminals, price,
 * discount and class. It also holds a list of FlightPriceItem entries. The object can be built
 * empty and filled through setters, or set in one call through the seventeen-argument constructor.
 * Being Serializable, it can be written to an object stream along with its list, provided the list
 * and its elements are serializable too.
 */
package com.zalvovia.pay.bean;

import java.io.Serializable;
import java.util.List;

public class FlightItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every value, including costs, price and discount, is kept as text; this class does no
	 * parsing or arithmetic.
	 */
	private String fromTime;
	private String toTime;
	private String airlineName;
	private String lineNumber;
	private String lineStartName;
	private String lineArriveName;
	private String lineStartCode;
	private String lineArriveCode;
	private String type;
	/**
	 * buildCost and fuelCost are stored separately from price, and nothing here adds them
	 * together.
	 */
	private String buildCost;
	private String fuelCost;
	private String startTerminel;
	private String arriveTerminel;
	private String price;
	/**
	 * discount is unrelated to price in this class; neither one is derived from the other.
	 */
	private String discount;
	private String className;

	// 价格列表
	private List<FlightPriceItem> priceList;
	
	/**
	 * Leaves every field null, including priceList, so callers must check for null before
	 * iterating the list.
	 */
	public FlightItem() {
	}

	/**
	 * Arguments are assigned in the order declared. Sixteen of the seventeen are Strings, so
	 * swapping, say, lineStartCode and lineArriveCode still compiles and silently reverses the
	 * route.
	 */
	public FlightItem(String fromTime, String toTime, String airlineName,
			String lineNumber, String lineStartName, String lineArriveName,
			String lineStartCode, String lineArriveCode, String type,
			String buildCost, String fuelCost, String startTerminel,
			String arriveTerminel, String price, String discount,
			String className, List<FlightPriceItem> priceList) {
		// Only runs Object's constructor; it adds no behaviour beyond what an implicit call would.
		super();
		this.fromTime = fromTime;
		this.toTime = toTime;
		this.airlineName = airlineName;
		this.lineNumber = lineNumber;
		this.lineStartName = lineStartName;
		this.lineArriveName = lineArriveName;
		this.lineStartCode = lineStartCode;
		this.lineArriveCode = lineArriveCode;
		this.type = type;
		this.buildCost = buildCost;
		this.fuelCost = fuelCost;
		this.startTerminel = startTerminel;
		this.arriveTerminel = arriveTerminel;
		this.price = price;
		this.discount = discount;
		this.className = className;
		// Stores the caller's list reference itself, so later changes the caller makes to that
		// list show up in this object.
		this.priceList = priceList;
	}

	public String getFromTime() {
		return fromTime;
	}

	public void setFromTime(String fromTime) {
		this.fromTime = fromTime;
	}

	public String getToTime() {
		return toTime;
	}

	public void setToTime(String toTime) {
		this.toTime = toTime;
	}

	public String getAirlineName() {
		return airlineName;
	}

	public void setAirlineName(String airlineName) {
		this.airlineName = airlineName;
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public String getLineStartName() {
		return lineStartName;
	}

	public void setLineStartName(String lineStartName) {
		this.lineStartName = lineStartName;
	}

	public String getLineArriveName() {
		return lineArriveName;
	}

	public void setLineArriveName(String lineArriveName) {
		this.lineArriveName = lineArriveName;
	}

	public String getLineStartCode() {
		return lineStartCode;
	}

	public void setLineStartCode(String lineStartCode) {
		this.lineStartCode = lineStartCode;
	}

	public String getLineArriveCode() {
		return lineArriveCode;
	}

	public void setLineArriveCode(String lineArriveCode) {
		this.lineArriveCode = lineArriveCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBuildCost() {
		return buildCost;
	}

	public void setBuildCost(String buildCost) {
		this.buildCost = buildCost;
	}

	public String getFuelCost() {
		return fuelCost;
	}

	public void setFuelCost(String fuelCost) {
		this.fuelCost = fuelCost;
	}

	public String getStartTerminel() {
		return startTerminel;
	}

	public void setStartTerminel(String startTerminel) {
		this.startTerminel = startTerminel;
	}

	public String getArriveTerminel() {
		return arriveTerminel;
	}

	public void setArriveTerminel(String arriveTerminel) {
		this.arriveTerminel = arriveTerminel;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	/**
	 * Returns the stored reference, so a caller that adds or removes items changes this object's
	 * list.
	 */
	public List<FlightPriceItem> getPriceList() {
		return priceList;
	}

	public void setPriceList(List<FlightPriceItem> priceList) {
		this.priceList = priceList;
	}
}
