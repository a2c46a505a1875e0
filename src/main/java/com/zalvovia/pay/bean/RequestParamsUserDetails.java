package com.zalvovia.pay.bean;

/**
 * User details request: only the base fields.
 */
public class RequestParamsUserDetails extends BaseRequestParams {
}
