/*
 * Response bean for authorised bank cards, with taccountId, a count canRealNameNum held as a
 * string, a list of AuthBank and a page count. getMap returns the five paramNames keys plus sign.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResponseParams4AuthBank extends BaseResponseParams {

	private String taccountId;//商户前台账号id
	
	private String canRealNameNum;//已上账未实名次数
	
	/**
	 * bankList and pageCount are not in paramNames or getMap.
	 */
	private List<AuthBank> bankList;
	
	private String pageCount;
	
	/**
	 * 参与签名参数
	 */
	private String paramNames[] = new String[] { "seq", "funCode", "retCode", "taccountId", "canRealNameNum" };

	public String getTaccountId() {
		return taccountId;
	}

	public void setTaccountId(String taccountId) {
		this.taccountId = taccountId;
	}

	/**
	 * canRealNameNum stays a string; nothing here converts it or checks it as a number.
	 */
	public String getCanRealNameNum() {
		return canRealNameNum;
	}

	public void setCanRealNameNum(String canRealNameNum) {
		this.canRealNameNum = canRealNameNum;
	}

	public String getPageCount() {
		return pageCount;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public List<AuthBank> getBankList() {
		return bankList;
	}

	public void setBankList(List<AuthBank> bankList) {
		this.bankList = bankList;
	}

	public String[] getParamNames() {
		return paramNames;
	}

	public void setParamNames(String[] paramNames) {
		this.paramNames = paramNames;
	}
	
	private Map<String, String> map=null;
	
	@Override
	public Map<String, String> getMap() {
		// getMap replaces the field on every call, so a map set through setMap is discarded the
		// next time getMap runs.
		map = new HashMap<String,String >();
		map.put("seq",getSeq());
		map.put("funCode",getFunCode());
		map.put("retCode",getRetCode());
		map.put("taccountId",getTaccountId());
		map.put("canRealNameNum",getCanRealNameNum());
		map.put("sign",getSign());
		return map;
	}

	public void setMap(Map<String, String> map) {
		this.map = map;
	}
	
}
