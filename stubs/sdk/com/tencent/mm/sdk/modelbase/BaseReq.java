package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq): a request
 * WeChat hands to the app.
 */
public class BaseReq {
}
