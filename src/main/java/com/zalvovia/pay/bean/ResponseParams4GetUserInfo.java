/*
 * Holds a user information reply: userId, balance, lastLoginTime and ksn, plus progress_audit,
 * nick_name and hard_type, on top of the base reply fields. getMap copies the first four fields
 * with seq, funCode, retCode and sign into a new HashMap. paramNames lists the same keys except
 * sign.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class ResponseParams4GetUserInfo extends BaseResponseParams {
    private String userId;// 用户标志/手机号
    private String balance;// 用户账户余额，以分为单位
    private String lastLoginTime;//上次登录时间
    private String ksn; // 刷卡设备KSN
    /**
     * progress_audit, nick_name and hard_type can be reached only through their accessors; neither
     * paramNames nor getMap includes them.
     */
    private String progress_audit;
    private String nick_name;
    private String hard_type;


    /**
     * Seven keys in getMap's put order; sign is not listed.
     */
    private String[] paramNames = new String[]{
            "seq", "funCode", "retCode", "userId",
            "balance", "lastLoginTime", "ksn"};

    private Map<String, String> map = null;

    public String getHard_type() {
        return hard_type;
    }

    public void setHard_type(String hard_type) {
        this.hard_type = hard_type;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getProgress_audit() {
        return progress_audit;
    }

    public void setProgress_audit(String progress_audit) {
        this.progress_audit = progress_audit;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String[] getParamNames() {
        return paramNames;
    }

    public Map<String, String> getMap() {
        // Built anew on each call. Unset fields become keys with null values, and the sign key is
        // added last, for eight keys in all.
        map = new HashMap<String, String>();
        map.put("seq", this.getSeq());
        map.put("funCode", this.getFunCode());
        map.put("retCode", this.getRetCode());

        map.put("userId", this.getUserId());
        map.put("balance", this.getBalance());
        map.put("lastLoginTime", this.getLastLoginTime());
        map.put("ksn", this.getKsn());

        map.put("sign", this.getSign());
        return map;
    }
}
