package com.zalvovia.pay.bean;

import java.util.ArrayList;

/**
 * 0517 reply: the regions under a parent region.
 */
public class ResponseParams4RegionList extends BaseResponseParams {

	private ArrayList<Region> regionList;

	public ArrayList<Region> getRegionList() {
		return regionList;
	}
}
