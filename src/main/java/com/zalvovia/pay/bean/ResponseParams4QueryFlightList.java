/*
 * Holds a flight list query response: the echoed search values startDate, fromCityId and toCityId,
 * a total, and a list of FlightItem. Only the three search values join the inherited seq, funCode
 * and retCode in paramNames and getMap. total and flightList are read through their accessors
 * alone.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponseParams4QueryFlightList extends BaseResponseParams {
	private	String	startDate;
	private	String	fromCityId;
	private	String	toCityId;
	private	String	total;
	/**
	 * The setter stores the caller's list reference as given, so later changes to that list show
	 * through this bean.
	 */
	private List<FlightItem> flightList;
	
	private	String[] paramNames = {
			"seq"
			,"funCode"
			,"retCode"	
			,"startDate"	
			,"fromCityId"	
			,"toCityId"	
	};

	
	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getFromCityId() {
		return fromCityId;
	}

	public void setFromCityId(String fromCityId) {
		this.fromCityId = fromCityId;
	}

	public String getToCityId() {
		return toCityId;
	}

	public void setToCityId(String toCityId) {
		this.toCityId = toCityId;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<FlightItem> getFlightList() {
		return flightList;
	}

	public void setFlightList(List<FlightItem> flightList) {
		this.flightList = flightList;
	}

	public String[] getParamNames() {
		return paramNames;
	}
	
	private Map<String, String> map = null;

	/**
	 * Builds a new seven-entry map on each call: the six listed names plus sign.
	 */
	public Map<String, String> getMap() {
		map = new HashMap<String, String>();

		map.put("seq", this.getSeq());
		map.put("funCode", this.getFunCode());
		map.put("retCode", this.getRetCode());
		map.put("startDate", this.getStartDate());
		map.put("fromCityId", this.getFromCityId());
		map.put("toCityId", this.getToCityId());
		map.put("sign", this.getSign());
		
		return map;
	}

}
