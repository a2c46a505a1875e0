/*
 * Empty activity whose WeChat callback handling is all inherited from the Umeng social base class.
 */
package com.minotec.ktb.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
