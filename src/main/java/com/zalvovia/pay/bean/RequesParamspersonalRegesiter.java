/*
 * Carries a personal registration request: identity, account and bank-card fields plus three image
 * fields, on top of the six shared request keys. getMap builds a new map with exactly the
 * twenty-three keys listed in paramNames, in the same order. Nine more fields have getters and
 * setters but appear in neither list, so setting them leaves the map unchanged: org_code,
 * cred_img_c, feerate, lowerlimits, upperlimits, expand_code, merinfoid, secondParty and
 * firstParty.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequesParamspersonalRegesiter extends BaseRequestParams {
	/**
	 * The first six names are the shared base fields, and the rest match the fields below whose
	 * values getMap copies. Keep this array and getMap in step by hand, since neither reads the
	 * other.
	 */
	private String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey",
			"version","real_name","cert_type","idcard_no","user_type",
			"terminal_id","taccountid","user_category","bank_id","bank_user_name","card_no",
			"bank_prov_code","bank_city_code","card_branch_bank","cred_img_a","cred_img_b","bank_img"};
	
	
	/**
	 * org_code is not among the map keys, so its value does not go out through getMap.
	 */
	private String org_code;//	机构号

	private String version;//	版本号

	private String real_name;//	真实姓名

	private String cert_type;//	证件类型

	private String idcard_no;//	身份证号

	private String user_type;//	用户类型

	private String terminal_id;//	用户手机号

	private String taccountid;//	用户账号

	private String user_category;//	用户类别

	private String bank_id;//	银行代码

	private String bank_user_name;//	银行账户名

	private String card_no;//	银行卡号

	private String bank_prov_code;//	开户行所属省

	private String bank_city_code;//	开户行所属市

	private String card_branch_bank;//	支行名称

	/**
	 * The three image fields are plain strings, and getMap copies them as they are, with no
	 * encoding step.
	 */
	private String cred_img_a;//	证件正面照片

	private String cred_img_b;//	证件反面照片

	private String bank_img;//	银行卡照片
	
	/**
	 * cred_img_c is held but not put in the map, unlike cred_img_a and cred_img_b.
	 */
	private String cred_img_c;//	受益人证件照片
	
	private String feerate;//	费率类型
	
	/**
	 * The limits are kept as strings with no check that lowerlimits is at most upperlimits, and
	 * neither goes into getMap.
	 */
	private String lowerlimits;//	交易下限
	
	private String upperlimits;//	交易上限

	private String expand_code;//	扩展参数
	
	
	/**
	 * merinfoid, secondParty and firstParty are stored only for callers; paramNames and getMap
	 * ignore them.
	 */
	private String merinfoid;

	private String secondParty;

	private String firstParty;

	/**
	 * Replaced on each getMap call, so it holds only the latest map built.
	 */
	private Map<String,String> map;

	public String getFirstParty() {
		return firstParty;
	}

	
	public void setFirstParty(String firstParty) {
		this.firstParty = firstParty;
	}

	
	public String getSecondParty() {
		return secondParty;
	}

	
	public void setSecondParty(String secondParty) {
		this.secondParty = secondParty;
	}

	
	public String getMerinfoid() {
		return merinfoid;
	}

	
	public void setMerinfoid(String merinfoid) {
		this.merinfoid = merinfoid;
	}

	public String getExpand_code() {
		return expand_code;
	}

	public void setExpand_code(String expand_code) {
		this.expand_code = expand_code;
	}

	public String getUpperlimits() {
		return upperlimits;
	}

	public void setUpperlimits(String upperlimits) {
		this.upperlimits = upperlimits;
	}

	public String getLowerlimits() {
		return lowerlimits;
	}

	public void setLowerlimits(String lowerlimits) {
		this.lowerlimits = lowerlimits;
	}

	public String getFeerate() {
		return feerate;
	}

	public void setFeerate(String feerate) {
		this.feerate = feerate;
	}

	
	
	public String getCred_img_c() {
		return cred_img_c;
	}

	public void setCred_img_c(String cred_img_c) {
		this.cred_img_c = cred_img_c;
	}

	public String getOrg_code() {
		return org_code;
	}

	public void setOrg_code(String org_code) {
		this.org_code = org_code;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getCert_type() {
		return cert_type;
	}

	public void setCert_type(String cert_type) {
		this.cert_type = cert_type;
	}

	public String getIdcard_no() {
		return idcard_no;
	}

	public void setIdcard_no(String idcard_no) {
		this.idcard_no = idcard_no;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getTerminal_id() {
		return terminal_id;
	}

	public void setTerminal_id(String terminal_id) {
		this.terminal_id = terminal_id;
	}

	public String getTaccountid() {
		return taccountid;
	}

	public void setTaccountid(String taccountid) {
		this.taccountid = taccountid;
	}

	public String getUser_category() {
		return user_category;
	}

	public void setUser_category(String user_category) {
		this.user_category = user_category;
	}

	public String getBank_id() {
		return bank_id;
	}

	public void setBank_id(String bank_id) {
		this.bank_id = bank_id;
	}

	public String getBank_user_name() {
		return bank_user_name;
	}

	public void setBank_user_name(String bank_user_name) {
		this.bank_user_name = bank_user_name;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getBank_prov_code() {
		return bank_prov_code;
	}

	public void setBank_prov_code(String bank_prov_code) {
		this.bank_prov_code = bank_prov_code;
	}

	public String getBank_city_code() {
		return bank_city_code;
	}

	public void setBank_city_code(String bank_city_code) {
		this.bank_city_code = bank_city_code;
	}

	public String getCard_branch_bank() {
		return card_branch_bank;
	}

	public void setCard_branch_bank(String card_branch_bank) {
		this.card_branch_bank = card_branch_bank;
	}

	public String getCred_img_a() {
		return cred_img_a;
	}

	public void setCred_img_a(String cred_img_a) {
		this.cred_img_a = cred_img_a;
	}

	public String getCred_img_b() {
		return cred_img_b;
	}

	public void setCred_img_b(String cred_img_b) {
		this.cred_img_b = cred_img_b;
	}

	public String getBank_img() {
		return bank_img;
	}

	public void setBank_img(String bank_img) {
		this.bank_img = bank_img;
	}

	/**
	 * Returns the live array, so a caller that changes an element changes the names every later
	 * caller sees.
	 */
	public String[] getParamNames() {
		return paramNames;
	}
	
	
	
	
	/**
	 * Returns a raw Map, so callers get no String typing from the signature, even though every key
	 * here is a String and every value is a String or null.
	 */
	public Map getMap() {
		
		map = new HashMap<String,String> ();
		
		// The first six entries come from inherited getters, the same six that the other request
		// beans here start with.
		map.put("seq", getSeq());
		map.put("funCode", getFunCode());
		map.put("IMEI", getIMEI());
		map.put("MAC", getMAC());
		map.put("IP", getIP());
		map.put("mobKey", getMobKey());
		map.put("version", getVersion());
		map.put("real_name", getReal_name());
		map.put("cert_type", getCert_type());
		map.put("idcard_no", getIdcard_no());
		map.put("user_type", getUser_type());
		map.put("terminal_id", getTerminal_id());
		map.put("taccountid", getTaccountid());
		map.put("user_category", getUser_category());
		map.put("bank_id", getBank_id());
		map.put("bank_user_name", getBank_user_name());
		map.put("card_no", getCard_no());
		map.put("bank_prov_code", getBank_prov_code());
		map.put("bank_city_code", getBank_city_code());
		map.put("card_branch_bank", getCard_branch_bank());
		map.put("cred_img_a", getCred_img_a());
		map.put("cred_img_b", getCred_img_b());
		map.put("bank_img", getBank_img());
		// The caller gets the same HashMap the field now points to, so changes it makes show
		// through the field until the next call.
		return map;
	}

}
