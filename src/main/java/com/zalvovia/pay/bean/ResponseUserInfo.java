/*
 * Carries a user-info response with identity, bank card, image references, fee and limit settings,
 * review comments and company verification details, all as strings on top of the inherited
 * response fields. Callers fill it through setters, and getMap then copies a fixed subset of those
 * values, plus the inherited seq, funCode, retCode and sign, into a new string map keyed by field
 * name. paramNames separately lists 17 of those keys, and getMap does not read it.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseUserInfo extends BaseResponseParams {

    /**
     * Bank location fields, stored as given with no validation; getMap does not export any of
     * these three.
     */
    private String bank_id;
    private String bank_prov_code;
    private String bank_city_code;
    /**
     * Fee rate kept as text, so any numeric parsing is left to whoever reads it; getMap exports it
     * under the key feerate.
     */
    private String feerate;
    /**
     * Review comments, exported by getMap under their own field names but not listed in
     * paramNames.
     */
    private String e_review_comment;
    private String t_review_comment;
    private String y_review_comment;
    /**
     * Exported by getMap as is_editfeecon, though paramNames does not contain that key.
     */
    private String is_editfeecon;
    private String expand_code;
    /**
     * Upper and lower limits are independent strings; nothing here checks that the lower value
     * stays below the upper one.
     */
    private String upperlimits;
    private String lowerlimits;
    /**
     * Not exported by getMap.
     */
    private String user_category;

    public String getTerm_id() {
        return term_id;
    }

    public void setTerm_id(String term_id) {
        this.term_id = term_id;
    }

    /**
     * Declared after its accessors; getMap exports it as term_id, while paramNames does not
     * contain it.
     */
    private String term_id;

    public String getInter_bank_no() {
        return inter_bank_no;
    }

    public void setInter_bank_no(String inter_bank_no) {
        this.inter_bank_no = inter_bank_no;
    }

    /**
     * Not exported by getMap.
     */
    private String inter_bank_no;
    private String nick_name;
    private String userId;//用户标志
    private String real_name;//真实姓名
    /**
     * Not exported by getMap, so this account id reaches callers only through its getter.
     */
    private String taccountId;//个人交易账户
    private String cert_type;//证件类型
    private String idcard_no;//身份证号码
    /**
     * Holds the map last built by getMap; each call replaces it with a new instance, so a map
     * handed out earlier does not see later setter calls.
     */
    private Map<String, String> map;
    private String bank_user_name;//持卡人姓名
    private String card_no;//银行卡号
    private String card_branch_bank;//开户行
    /**
     * Ordered list of 17 keys, each also written by getMap; getMap writes 23 keys, so sign,
     * is_editfeecon, the three review comments and term_id appear in the map but not here.
     */
    private String[] paramNames = {"seq", "funCode", "retCode", "nick_name", "userId", "real_name", "cert_type",
            "idcard_no", "bank_user_name", "card_no", "card_branch_bank", "cred_img_a", "bank_img", "expand_code",
            "upperlimits", "lowerlimits", "feerate"};
    private String cred_img_a;//身份证正面
    /**
     * The second and third certificate images are not exported by getMap; only cred_img_a is.
     */
    private String cred_img_c;
    private String cred_img_b;
    /**
     * Not exported by getMap.
     */
    private String filePath;
    private String bank_img;//银行卡
    //企业验证的信息
    private String merchant_name;//公司名称
    private String merchant_adress;//公司地址
    private String register_number;//工商注册号
    private String tax_number;//税务登记号
    private String business_scope;//公司主营范围
    private String organ_code;//组织机构代码
    private String head_img;//负责人身份证正面
    private String business_license;//工商营业执照
    private String tax_card;//税务登记证号
    private String organ_card;//组织机构代码正本
    private String merinfoid;

    public String getTaccountId() {
        return taccountId;
    }

    public void setTaccountId(String taccountId) {
        this.taccountId = taccountId;
    }

    /**
     * Replaces the whole key list; getMap builds its keys independently, so changing this list
     * leaves the map's keys unchanged.
     */
    public void setParamNames(String[] paramNames) {
        this.paramNames = paramNames;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getBank_img() {
        return bank_img;
    }

    public void setBank_img(String bank_img) {
        this.bank_img = bank_img;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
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

    /**
     * Returns the stored array itself, so writing into it changes this object's list.
     */
    public String[] getParamNames() {
        return paramNames;
    }

    public String getMerinfoid() {
        return merinfoid;
    }

    public void setMerinfoid(String merinfoid) {
        this.merinfoid = merinfoid;
    }

    public String getBank_id() {
        return bank_id;
    }

    public void setBank_id(String bank_id) {
        this.bank_id = bank_id;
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

    public String getFeerate() {
        return feerate;
    }

    public void setFeerate(String feerate) {
        this.feerate = feerate;
    }

    public String getE_review_comment() {
        return e_review_comment;
    }

    public void setE_review_comment(String e_review_comment) {
        this.e_review_comment = e_review_comment;
    }

    public String getY_review_comment() {
        return y_review_comment;
    }

    public void setY_review_comment(String y_review_comment) {
        this.y_review_comment = y_review_comment;
    }

    public String getT_review_comment() {
        return t_review_comment;
    }

    public void setT_review_comment(String t_review_comment) {
        this.t_review_comment = t_review_comment;
    }

    public String getIs_editfeecon() {
        return is_editfeecon;
    }

    public void setIs_editfeecon(String is_editfeecon) {
        this.is_editfeecon = is_editfeecon;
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

    public String getCred_img_c() {
        return cred_img_c;
    }

    public void setCred_img_c(String cred_img_c) {
        this.cred_img_c = cred_img_c;
    }

    public String getCred_img_b() {
        return cred_img_b;
    }

    public void setCred_img_b(String cred_img_b) {
        this.cred_img_b = cred_img_b;
    }

    public String getUser_category() {
        return user_category;
    }

    public void setUser_category(String user_category) {
        this.user_category = user_category;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    /**
     * Builds a fresh HashMap on every call and also stores it in the map field. Values come
     * straight from the getters, so an unset field yields a key with a null value, not a missing
     * key. Iteration order does not follow the put order. The return type is a raw Map, so callers
     * must cast or use it unchecked to treat it as Map<String, String>.
     */
    public Map getMap() {
        map = new HashMap<String, String>();
        // seq, funCode, retCode and sign are read from the inherited response fields; every other
        // value comes from this class.
        map.put("seq", getSeq());
        map.put("funCode", getFunCode());
        map.put("retCode", getRetCode());
        map.put("nick_name", getNick_name());
        map.put("userId", getUserId());
        map.put("real_name", getReal_name());
        map.put("cert_type", getCert_type());
        map.put("idcard_no", getIdcard_no());
        map.put("bank_user_name", getBank_user_name());
        map.put("card_no", getCard_no());
        map.put("card_branch_bank", getCard_branch_bank());
        map.put("cred_img_a", getCred_img_a());
        map.put("bank_img", getBank_img());
        // Placed between card fields, but HashMap ignores insertion order, so this position has no
        // effect on the result.
        map.put("sign", getSign());
        map.put("expand_code", getExpand_code());
        map.put("upperlimits", getUpperlimits());
        map.put("lowerlimits", getLowerlimits());
        map.put("is_editfeecon", getIs_editfeecon());
        map.put("e_review_comment", getE_review_comment());
        map.put("y_review_comment", getY_review_comment());
        map.put("t_review_comment", getT_review_comment());
        map.put("feerate", getFeerate());
        // term_id is the 23rd key; a repeated put of any key would silently replace the earlier
        // value.
        map.put("term_id", getTerm_id());
        return map;
    }


}
