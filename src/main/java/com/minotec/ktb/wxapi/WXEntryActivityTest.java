/*
 * Receives WeChat callbacks: onCreate registers the app with the WeChat API and hands it the
 * launching intent, which calls back onReq or onResp on this activity. onResp turns the result
 * code into a toast for shared, cancelled, failed or unknown error, then closes the activity;
 * incoming requests are ignored.
 */
package com.minotec.ktb.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivityTest extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 api = WXAPIFactory.createWXAPI(this,
		 "YOUR_WECHAT_APP_ID",
		 true);
		 api.registerApp("YOUR_WECHAT_APP_ID");
		
		 api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result = "";
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "分享成功";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "取消分享";
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "分享失败";
			break;
		// Every result code other than success, user cancel or auth denied lands here.
		default:
			result = "未知错误";
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
	}

}
