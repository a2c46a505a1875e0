package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory). WeChat answers
 * an app by starting its &lt;package&gt;.wxapi.WXEntryActivity with the result in the intent;
 * handleIntent reads these extras:
 * <ul>
 * <li>{@value #EXTRA_RESP_ERRCODE} (int, BaseResp.ErrCode): a response → onResp;</li>
 * <li>otherwise {@value #EXTRA_REQ_TRANSACTION} (String): a request from WeChat → onReq.</li>
 * </ul>
 * handleIntent returns false, calling nothing, for an intent with neither.
 */
public class WXAPIFactory {
	public static final String EXTRA_RESP_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_REQ_TRANSACTION = "_wxapi_basereq_transaction";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(appId);
	}

	private static class Api implements IWXAPI {
		private String appId;

		Api(String appId) {
			this.appId = appId;
		}

		public boolean registerApp(String id) {
			appId = id;
			return id != null;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null)
				return false;
			if (intent.hasExtra(EXTRA_RESP_ERRCODE)) {
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, BaseResp.ErrCode.ERR_COMM);
				handler.onResp(resp);
				return true;
			}
			if (intent.hasExtra(EXTRA_REQ_TRANSACTION)) {
				handler.onReq(new BaseReq());
				return true;
			}
			return false;
		}
	}
}
