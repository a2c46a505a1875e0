/*
 * Adds no fields. A key update request carries only the inherited BaseRequestParams values.
 */
package com.zalvovia.pay.bean;

public class RequestParams4UserUpdateKey extends BaseRequestParams {

  public RequestParams4UserUpdateKey() {
    super();
  }

}
