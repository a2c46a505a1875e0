/*
 * Holds a trading account id, one question id and an answer, and flattens part of them. params and
 * getMap both cover the six shared header values, taccountId and questionid, in the same order.
 * answer has a getter and setter but is in neither the list nor the map.
 */
package com.zalvovia.pay.bean;

import java.util.HashMap;
import java.util.Map;

public class RequestParamsyzQuestion extends BaseRequestParams {
  private String taccountId;// 交易账户id
  private String questionid;// 问题类型
  private String answer;// 密码保护问题 答案


  private String[] params =
      new String[] {"seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "taccountId", "questionid"};
  private Map<String, String> map;


  public RequestParamsyzQuestion() {
    super();
  }

  public String getTaccountId() {
    return taccountId;
  }

  public void setTaccountId(String taccountId) {
    this.taccountId = taccountId;
  }

  public String getQuestionid() {
    return questionid;
  }

  public void setQuestionid(String questionid) {
    this.questionid = questionid;
  }

  /**
   * The answer leaves this object only through this getter, because getMap does not include it.
   */
  public String getAnswer() {
    return answer;
  }

  public void setAnswer(String answer) {
    this.answer = answer;
  }

  public String[] getParams() {
    return params;
  }

  /**
   * Returns a raw Map backed by a new HashMap on every call, and the new map replaces the field.
   * An unset questionid goes in as a null value.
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
    map.put("questionid", getQuestionid());
    return map;
  }
}
