/*
 * Holds the inputs of a member or merchant registration request as plain strings, on top of the
 * shared fields inherited from BaseRequestParams. The inputs cover personal identity, merchant and
 * company details, credential and licence images, the settlement bank account, and terminal and
 * extension values. Every field starts null and changes only through its own setter. Nothing here
 * checks, trims or converts a value. Unlike the sibling request beans that define a key list and a
 * getMap, this class builds no map, so any sender has to read each value through the getters.
 */
package com.zalvovia.pay.bean;

public class RequestParams4UserReg extends BaseRequestParams {
	/**
	 * Kept apart from bank_user_name. The account holder's name is never filled in from it, so a
	 * caller that needs both has to set both.
	 */
	private String real_name;
	/**
	 * 组织机构号码
	 */
	private String org_code;
	/**
	 * The merchant's own location codes (area_code, prov_code) are separate from the bank branch
	 * codes further down (bank_prov_code, bank_city_code). Filling one pair never fills the other.
	 */
	private String area_code; //[城市区号]
	private String version;
	private String log_type;
	private String login_name; //[登录名]
	/**
	 * Both password values are stored exactly as they are passed to their setters. This class
	 * applies no transformation to either one.
	 */
	private String login_pwd; //[登陆密码]
	private String pay_pwd; //[支付密码]
	private String idcard_no; //[身份证编号 ]
	private String fee_rate_id; //[产品类型]
	private String user_category; //[会员类型]
	private String merchant_name; //[商户名称]
	private String prov_code; //[省份代码]
	/**
	 * The accessor names keep this spelling (getMerchant_adress). Any JavaBeans-style reader
	 * therefore sees the property as merchant_adress, and renaming the field together with its
	 * accessors changes that name.
	 */
	private String merchant_adress; //[商户地址]
	private String register_number; //[工商注册号]
	private String tax_number; //[税务登记号]
	private String business_scope; //[经营范围]
	private String organ_code; //[组织机构号码]
	/**
	 * Same spelling rule as merchant_adress: the property name seen through getOpen_acount_number
	 * is open_acount_number. It also differs from open_account_license below in more than its
	 * suffix.
	 */
	private String open_acount_number; //[公司账号]
	/**
	 * The image fields are plain Strings. Whatever form the caller puts in is returned unchanged
	 * by the getter.
	 */
	private String cred_img_a; //[证件正面照]
	private String cred_img_b; //[证件反面照]
	private String cred_img_c; //[结算人手持证件照]
	private String head_img; // [头像]
	private String business_license; //[营业执照]
	private String tax_card; //[税务登记证]
	private String organ_card; //[组织机构代码证]
	private String open_account_license; //[开户许可证]

	/**
	 * The settlement bank block. Card number, holder name, branch name and the branch's province
	 * and city codes are each set on their own, with no cross-check between them.
	 */
	private String bank_id; //[银行机构号]
	private String bank_user_name; //[银行开户人名]
	private String card_no; //[银行卡号]
	private String bank_prov_code; //[银行开户行所在省]
	private String bank_city_code; //[银行开户行所在市]
	private String card_branch_bank; //[银行开户行名称]
	private String user_type; //[会员等级]
	private String terminal_id; //[终端号]
	/**
	 * The two extension values have no fixed meaning in this class. They are carried as given.
	 */
	private String ext1; //[扩展属性1]
	private String ext2; //[扩展属性2]
	/**
	 * Each instance holds its own value. The field of the same name in RequestParams4UserRegister
	 * is a separate field in a separate class.
	 */
	private String randNum; //[随机数]

	/**
	 * Every getter in this class returns the stored reference as is. It is null until the matching
	 * setter has run, and reading has no side effects.
	 */
	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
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

	public String getLog_type() {
		return log_type;
	}

	public void setLog_type(String log_type) {
		this.log_type = log_type;
	}

	public String getLogin_name() {
		return login_name;
	}

	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	public String getLogin_pwd() {
		return login_pwd;
	}

	public void setLogin_pwd(String login_pwd) {
		this.login_pwd = login_pwd;
	}

	public String getPay_pwd() {
		return pay_pwd;
	}

	public void setPay_pwd(String pay_pwd) {
		this.pay_pwd = pay_pwd;
	}

	public String getIdcard_no() {
		return idcard_no;
	}

	public void setIdcard_no(String idcard_no) {
		this.idcard_no = idcard_no;
	}

	public String getFee_rate_id() {
		return fee_rate_id;
	}

	public void setFee_rate_id(String fee_rate_id) {
		this.fee_rate_id = fee_rate_id;
	}

	public String getUser_category() {
		return user_category;
	}

	public void setUser_category(String user_category) {
		this.user_category = user_category;
	}

	public String getMerchant_name() {
		return merchant_name;
	}

	public void setMerchant_name(String merchant_name) {
		this.merchant_name = merchant_name;
	}

	public String getProv_code() {
		return prov_code;
	}

	public void setProv_code(String prov_code) {
		this.prov_code = prov_code;
	}

	public String getArea_code() {
		return area_code;
	}

	public void setArea_code(String area_code) {
		this.area_code = area_code;
	}


	public String getMerchant_adress() {
		return merchant_adress;
	}

	public void setMerchant_adress(String merchant_adress) {
		this.merchant_adress = merchant_adress;
	}

	public String getRegister_number() {
		return register_number;
	}

	public void setRegister_number(String register_number) {
		this.register_number = register_number;
	}

	public String getTax_number() {
		return tax_number;
	}

	public void setTax_number(String tax_number) {
		this.tax_number = tax_number;
	}

	public String getBusiness_scope() {
		return business_scope;
	}

	public void setBusiness_scope(String business_scope) {
		this.business_scope = business_scope;
	}

	public String getOrgan_code() {
		return organ_code;
	}

	public void setOrgan_code(String organ_code) {
		this.organ_code = organ_code;
	}

	public String getOpen_acount_number() {
		return open_acount_number;
	}

	public void setOpen_acount_number(String open_acount_number) {
		this.open_acount_number = open_acount_number;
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

	public String getCred_img_c() {
		return cred_img_c;
	}

	public void setCred_img_c(String cred_img_c) {
		this.cred_img_c = cred_img_c;
	}

	public String getHead_img() {
		return head_img;
	}

	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}

	public String getBusiness_license() {
		return business_license;
	}

	public void setBusiness_license(String business_license) {
		this.business_license = business_license;
	}

	public String getTax_card() {
		return tax_card;
	}

	public void setTax_card(String tax_card) {
		this.tax_card = tax_card;
	}

	public String getOrgan_card() {
		return organ_card;
	}

	public void setOrgan_card(String organ_card) {
		this.organ_card = organ_card;
	}

	public String getOpen_account_license() {
		return open_account_license;
	}

	public void setOpen_account_license(String open_account_license) {
		this.open_account_license = open_account_license;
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

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getRandNum() {
		return randNum;
	}

	public void setRandNum(String randNum) {
		this.randNum = randNum;
	}

}
