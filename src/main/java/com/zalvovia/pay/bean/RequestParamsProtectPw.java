/*
 * Holds a password-protection setup: a trading account plus three question ids, each with an
 * answer. getMap returns the six shared header values, then taccountId and questionid1 to
 * questionid3, in the same order as params. The three answers are reachable only through their own
 * getters and are in neither the list nor the map.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParamsProtectPw extends BaseRequestParams {
  private String taccountId;// 交易账户id
  private String questionid1;// 问题1
  private String questionid2;// 问题2
  private String questionid3;// 问题3
  private String answer1;// 答案1
  private String answer2;// 答案2
  private String answer3;// 答案3
  private Map<String, String> map;
  /**
   * Matches the put order in getMap entry for entry. answer1 to answer3 have no entry, so adding
   * one means changing both this array and getMap.
   */
  private String[] params = new String[] {"seq", "funCode", "IMEI", "MAC", "IP", "mobKey",
      "taccountId", "questionid1", "questionid2", "questionid3"};

  public RequestParamsProtectPw() {
    super();
  }

  /**
   * Returns a raw Map backed by a new HashMap on every call, and the new map replaces the field. A
   * caller that sets only questionid1 still gets questionid2 and questionid3 as keys with null
   * values.
   */
  public Map getMap() {
    map = new HashMap<String, String>();
    map.put("seq", getSeq());
    map.put("funCode", getFunCode());
    map.put("IMEI", getIMEI());
    map.put("MAC", getMAC());
    map.put("IP", getIP());
    map.put("mobKey", getMobKey());
    map.put("taccountId", getTaccountId());
    map.put("questionid1", getQuestionid1());
    map.put("questionid2", getQuestionid2());
    map.put("questionid3", getQuestionid3());
    return map;
  }

  public String getTaccountId() {
    return taccountId;
  }


  public void setTaccountId(String taccountId) {
    this.taccountId = taccountId;
  }


  public String getQuestionid1() {
    return questionid1;
  }


  public void setQuestionid1(String questionid1) {
    this.questionid1 = questionid1;
  }


  public String getQuestionid2() {
    return questionid2;
  }


  public void setQuestionid2(String questionid2) {
    this.questionid2 = questionid2;
  }


  public String getQuestionid3() {
    return questionid3;
  }


  public void setQuestionid3(String questionid3) {
    this.questionid3 = questionid3;
  }


  /**
   * The answers leave this object only through these getters. Whatever sends them has to read them
   * here, since getMap leaves them out.
   */
  public String getAnswer1() {
    return answer1;
  }


  public void setAnswer1(String answer1) {
    this.answer1 = answer1;
  }


  public String getAnswer2() {
    return answer2;
  }


  public void setAnswer2(String answer2) {
    this.answer2 = answer2;
  }


  public String getAnswer3() {
    return answer3;
  }


  public void setAnswer3(String answer3) {
    this.answer3 = answer3;
  }

  public String[] getParams() {
    return params;
  }

}
