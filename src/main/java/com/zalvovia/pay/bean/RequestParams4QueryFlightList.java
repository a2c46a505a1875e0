/*
 * Carries a flight-list query with startDate, fromCityId and toCityId; getMap writes them with the
 * header values into a map under literal keys that repeat the entries of paramNames.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4QueryFlightList extends BaseRequestParams
{

	public String getStartDate()
	{
		return startDate;
	}

	public void setStartDate(String startDate)
	{
		this.startDate = startDate;
	}

	public String getFromCityId()
	{
		return fromCityId;
	}

	public void setFromCityId(String fromCityId)
	{
		this.fromCityId = fromCityId;
	}

	public String getToCityId()
	{
		return toCityId;
	}

	public void setToCityId(String toCityId)
	{
		this.toCityId = toCityId;
	}

	/**
	 * Declared without an access modifier, so other classes in this package can read or replace it
	 * directly; getMap does not read it.
	 */
	String[] paramNames =
	{ "seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "startDate", "fromCityId", "toCityId" };

	private String startDate;

	private String fromCityId;

	private String toCityId;

	/**
	 * 机票预订
	 */
	private Map<String, String> map = null;

	public String[] getParamNames()
	{
		return paramNames;
	}

	/**
	 * These literal keys and paramNames must be edited together to keep getParamNames and the
	 * built map in step.
	 */
	public Map<String, String> getMap()
	{
		map = new HashMap<String, String>();
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("startDate", getStartDate());
		map.put("fromCityId", getFromCityId());
		map.put("toCityId", getToCityId());
		return map;
	}

}
