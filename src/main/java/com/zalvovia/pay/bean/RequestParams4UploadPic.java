/*
 * Adds no fields to BaseRequestParams, so it carries only the inherited values.
 */
package com.zalvovia.pay.bean;

public class RequestParams4UploadPic extends BaseRequestParams {

}
