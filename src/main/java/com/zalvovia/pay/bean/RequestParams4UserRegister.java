/*
 * Carries a phone-based user registration request and flattens it for sending. paramNames fixes
 * the key order, and getMap supplies the values: the six shared header values from
 * BaseRequestParams, then userId, passwd, payPwd, randNum and userName. recommendedNo is stored,
 * but it is in neither the key list nor the map.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParams4UserRegister extends BaseRequestParams {
  private String recommendedNo;// 推荐人号码
  private String userId;// 手机号
  private String userName;// 用户名
  private String passwd;// 登录密码
  private String payPwd;// 支付密码
  private String randNum;// 随机数

  /**
   * Lists keys in the same order that getMap puts them. A new key has to be added in both places,
   * or a reader walking this array meets a key that is missing from the map.
   */
  private String[] paramNames =
      new String[] {"seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "userId", "passwd", "payPwd",
          "randNum", "userName"};
  private Map<String, String> map = null;

  public RequestParams4UserRegister() {
    super();
  }

  public String getRecommendedNo() {
	    return recommendedNo;
	  }

	  public void setRecommendedNo(String recommendedNo) {
	    this.recommendedNo = recommendedNo;
	  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }


  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPasswd() {
    return passwd;
  }

  public void setPasswd(String passwd) {
    this.passwd = passwd;
  }

  public String getPayPwd() {
    return payPwd;
  }

  public void setPayPwd(String payPwd) {
    this.payPwd = payPwd;
  }

  public String getRandNum() {
    return randNum;
  }

  public void setRandNum(String randNum) {
    this.randNum = randNum;
  }

  /**
   * Returns the field itself, not a copy. Changing an element changes the list for this instance.
   */
  public String[] getParamNames() {
    return paramNames;
  }

  /**
   * Each call builds a new HashMap and replaces the field, so a map returned earlier is not
   * touched by a later call. HashMap keeps no order, so order comes from paramNames. An unset
   * field goes in as a key with a null value.
   */
  public Map<String, String> getMap() {
    map = new HashMap<String, String>();
    map.put("seq", getSeq());
    map.put("funCode", getFunCode());
    map.put("IMEI", getIMEI());
    map.put("MAC", getMAC());
    map.put("IP", getIP());
    map.put("mobKey", getMobKey());
    map.put("userId", getUserId());
    map.put("passwd", getPasswd());
    map.put("payPwd", getPayPwd());
    map.put("randNum", getRandNum());
    map.put("userName", getUserName());
    return map;
  }



}
