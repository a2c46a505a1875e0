/*
 * Holds a card-reader payment request: encrypted track data, plaintext card details, PIN and MAC
 * fields, on top of the order fields it inherits. Callers fill it through the setters and then
 * call getMap. getMap reads the inherited header values (seq, funCode, IMEI, MAC, IP, mobKey,
 * torderId, userId) and this class's card fields into one string map. The params array names
 * exactly the same 24 keys that getMap writes. Some fields also carry Gson @SerializedName
 * annotations, so they serialize to JSON under those names.
 */
package com.zalvovia.pay.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * getMap calls getTorderId and getUserId, which are not declared here, so they come from the
 * inherited type.
 */
public class RequestParamboxpaymobile extends RequestParams4PayOrderBase {

    @SerializedName("cardSeqNum")
    private String cardSeqNum;
    /**
     * distinguish and cardSeqNum are stored here, but getMap never reads them.
     */
    private String distinguish;// 0: 通联
    private String formatID;// 卡数据格式（01：明文
    // 02：密文)
    private String ksn;// 卡数据密钥标号
    private String encTracks;// 磁道信息密文(二、三磁道数据密文，数据顺序
    // 是二、三磁道长度顺序，以&为间隔)
    private String track1Length;// 磁道1 数据长度
    private String track2Length;// 磁道2数据长度
    private String track3Length;// 磁道3数据长度

    /********************************************************
     * 
     * 以下为明文参数
     * 
     *******************************************************/
    private String randomNumber;// 由EPOS 设备随机生成8个字节的随机数
    // ，该随机数必须符合标准的加密强度。与卡片安全数据一起用于磁道密文的产生
    private String maskedPAN;// 主账号（卡号）
    private String expiryDate;// 卡片有效期(良好期MMYY)
    /**
     * getMap always writes cardHolderName, whatever track1Length holds, so the rule in the comment
     * beside the field is left to the caller.
     */
    private String cardHolderName;// 当track1Length长度>1，上送该信息
    // 卡用户名 varchar(20)，按照ISO7813 编码
    private String currencyCode; // 货币代码（默认156）
    private String cardPwd;// 卡密码 卡密码经随机数运算后得到的电子现金密码密文密文为明文异或运算后
    // ，再使用卡 片安全数据的会话密钥进行3DES 运算后的结果，
    // 密码明文的填充方式参照ANSIX.923。密文长度16 个字节n16。
    @SerializedName("chkmac")
    private String chkmac;
    @SerializedName("track2")
    private String track2;
    @SerializedName("track3")
    private String track3;
    @SerializedName("field55")
    private String field55;

    /**
     * pinLen, isSendSms, notifyMobileNo, phoneNum and orderAmt have accessors but no key in getMap
     * or in params. Sending one of them means adding it in both places.
     */
    private String pinLen;// [char][2] 密码长度 0 到 32 之间的两位整数,表示密码长度
    private String isSendSms;// [char][1] 是否发送短息 1-不发送，0-发送
    private String notifyMobileNo;// [char][11] 接收短息手机号码
    private String phoneNum;
    private String orderAmt;


    public String getPinLen() {
        return pinLen;
    }

    public void setPinLen(String pinLen) {
        this.pinLen = pinLen;
    }


    public String getIsSendSms() {
        return isSendSms;
    }


    public void setIsSendSms(String isSendSms) {
        this.isSendSms = isSendSms;
    }


    public String getNotifyMobileNo() {
        return notifyMobileNo;
    }


    public void setNotifyMobileNo(String notifyMobileNo) {
        this.notifyMobileNo = notifyMobileNo;
    }


    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }


    public String getChkmac() {
        return chkmac;
    }

    public void setChkmac(String chkmac) {
        this.chkmac = chkmac;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        this.track2 = track2;
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        this.track3 = track3;
    }

    public String getField55() {
        return field55;
    }

    public void setField55(String field55) {
        this.field55 = field55;
    }

    public String getCardSeqNum() {
        return cardSeqNum;
    }

    public void setCardSeqNum(String cardSeqNum) {
        this.cardSeqNum = cardSeqNum;
    }

    public String getDistinguish() {
        return distinguish;
    }

    public void setDistinguish(String distinguish) {
        this.distinguish = distinguish;
    }

    public String getFormatID() {
        return formatID;
    }

    public void setFormatID(String formatID) {
        this.formatID = formatID;
    }

    public String getKsn() {
        return ksn;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public String getEncTracks() {
        return encTracks;
    }

    public void setEncTracks(String encTracks) {
        this.encTracks = encTracks;
    }

    public String getTrack1Length() {
        return track1Length;
    }

    public void setTrack1Length(String track1Length) {
        this.track1Length = track1Length;
    }

    public String getTrack2Length() {
        return track2Length;
    }

    public void setTrack2Length(String track2Length) {
        this.track2Length = track2Length;
    }

    /**
     * params lists the same 24 keys that getMap writes, and the two are kept in step by hand, so a
     * key added to one must also be added to the other.
     */
    private String[] params = {"seq", "funCode", "IMEI", "MAC", "IP",
            "mobKey", "torderId", "userId", "formatID", "ksn", "encTracks",
            "track1Length", "track2Length", "track3Length", "randomNumber",
            "maskedPAN", "expiryDate", "cardHolderName", "currencyCode",
            "cardPwd", "chkmac", "track2", "track3", "field55"};

    public String[] getParams() {
        return params;
    }

    /**
     * setParams replaces the whole array, but getMap does not read params, so changing the array
     * does not change the keys in the map.
     */
    public void setParams(String[] params) {
        this.params = params;
    }

    public String getTrack3Length() {
        return track3Length;
    }

    public void setTrack3Length(String track3Length) {
        this.track3Length = track3Length;
    }

    public String getRandomNumber() {
        return randomNumber;
    }

    public void setRandomNumber(String randomNumber) {
        this.randomNumber = randomNumber;
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCardPwd() {
        return cardPwd;
    }

    public void setCardPwd(String cardPwd) {
        this.cardPwd = cardPwd;
    }

    /**
     * Holds the map built by the latest getMap call; each call replaces it with a new HashMap, so
     * later calls do not touch a map returned earlier.
     */
    private Map<String, String> map = null;

    /**
     * Builds the map fresh on every call from the current field values, so a setter called
     * afterwards is not reflected in a map already returned. HashMap accepts null values, so any
     * unset field appears as a key mapped to null rather than being left out. The result's key
     * order does not follow the order of the put calls.
     */
    public Map getMap() {
        map = new HashMap<String, String>();
        // These are the same six header keys that the getMap methods of the other request classes
        // start with.
        map.put("seq", getSeq());
        map.put("funCode", getFunCode());
        map.put("IMEI", getIMEI());
        map.put("MAC", getMAC());
        map.put("IP", getIP());
        map.put("mobKey", getMobKey());
        map.put("torderId", getTorderId());
        map.put("userId", getUserId());
        map.put("formatID", getFormatID());
        map.put("ksn", getKsn());
        map.put("encTracks", getEncTracks());
        map.put("track1Length", getTrack1Length());
        map.put("track2Length", getTrack2Length());
        map.put("track3Length", getTrack3Length());

        map.put("randomNumber", getRandomNumber());
        map.put("maskedPAN", getMaskedPAN());
        map.put("expiryDate", getExpiryDate());
        map.put("cardHolderName", getCardHolderName());
        map.put("currencyCode", getCurrencyCode());
        map.put("cardPwd", getCardPwd());
        map.put("chkmac", getChkmac());
        map.put("track2", getTrack2());
        map.put("track3", getTrack3());
        map.put("field55", getField55());

        return map;
    }


}
