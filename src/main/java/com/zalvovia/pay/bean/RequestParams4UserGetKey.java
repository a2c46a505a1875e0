/*
 * Adds nothing to BaseRequestParams and sets no funCode, so it carries only the inherited fields.
 */
package com.zalvovia.pay.bean;

public class RequestParams4UserGetKey extends BaseRequestParams {

}
