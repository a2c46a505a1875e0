/*
 * Activity that connects to a Bluetooth card reader through BluthPosManager and returns either the
 * reader's KSN or a swiped card with its MAC to the caller through setResult. If the reader is not
 * yet connected, a device list is opened for a result first; otherwise the reader is started at
 * once with the PosHandler below. Server calls (bind check, binding, work-key fetch) follow the
 * same pattern: fetch and init EncryptManager, sign the request map, send it through an
 * HttpsHandler, then verify the response sign in that handler. Because the shared encryptManager
 * field set by each request is what its response handler verifies with, each request must be made
 * before its reply arrives.
 */
package com.zalvovia.pay.aty.C821;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import bt.fsk.HXPos;
import bt.fsk.Util;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.PosHandler;
import com.minotec.framework.utils.BluthPosManager;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.PosGetkeyBean;
import com.zalvovia.pay.bean.PosSignResponse;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4BindBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

public class BluthPosGetKsnActivity extends BaseActivity {

	// Intent request codes
	public static final int REQUEST_ENABLE_BT = 3;

	/**
	 * Request code for the AtyDeviceList screen; its result is handled in onActivityResult, where
	 * RESULT_OK starts the reader and anything else finishes.
	 */
	public static final int REQUEST_DEVICE_LIST = 1002;

	/**
	 * 自由类型布特pos机标志位
	 */
	public static final String BLUTH_POS_FREETYPE = "1";

	/**
	 * 搜索类型布特pos机标志位
	 */
	public static final String BLUTH_POS_SEARCHTYPE = "0";

	/**
	 * Reader manager taken from the app adapter; all reader events come back through the handler
	 * field.
	 */
	private BluthPosManager bluthPosManager;

	/**
	 * KSN reported by the reader in onGetKsn; it is also read by getworkKey and by calMac in
	 * onCompleteSwip.
	 */
	private String Ksn;

	/**
	 * Set by each request method and read by the matching response handler to verify the sign;
	 * handlers clear it afterwards, so every new request fetches and inits it again.
	 */
	private EncryptManager encryptManager;

	private String amt;

	private String action1;

	private HXPos hxPos;

	/**
	 * Compared with "hx1000" in keyhandler and checkBoxBindHandler to choose between the HXPos key
	 * path and the BluthPosManager path.
	 */
	private String postype = "hx10000";

	private CardBean cardbean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluthpos);
		Intent typein = new Intent();
		action1 = typein.getAction();

		bluthPosManager = app.getAdapter(BluthPosManager.class);
		gotoDeviceList();

	}

	private void gotoDeviceList() {
		// When the controller state is 3 the device list is skipped and the reader is started
		// directly; any other state goes through AtyDeviceList first.
		if (BluthPosManager.controller.getState() == 3) {

			Toast.makeText(this, "蓝牙已连接。。。", Toast.LENGTH_SHORT).show();
			bluthPosManager.initBluthPos(getApplicationContext(), "bluthpos", handler);
		} else {
			// 获得蓝牙列表
			Intent intent = new Intent(this, AtyDeviceList.class);
			startActivityForResult(intent, REQUEST_DEVICE_LIST);
		}
	}

	/**
	 * 获取密钥
	 * 
	 * @param ksn
	 */
	public void getworkKey(String ksn) {

		BaseBean baseBean = app.getBaseBean();
		String userId = baseBean.getUserId();
		// 加密管理类
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
			return;
		}
		// The request is built from the Ksn field, not from the ksn argument.
		PosGetkeyBean request = RequestParamesUtil.getPosKey(app, encryptManager, baseBean.getTaccountId(), Ksn);
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		String sign;
		try {
			// The sign covers the values in map for the names in paramNames; if signing throws,
			// the method returns without sending anything.
			sign = encryptManager.getMobResSign(paramNames, map);
			request.setSign(sign);
		} catch (Exception e) {
			return;
		}
		Gson gson = new Gson();
		String strRequest = gson.toJson(request);

		keyhandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);

	}

	private HttpsHandler keyhandler = new HttpsHandler() {
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		};

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			String body = msg.obj.toString();
			PosSignResponse response = gson.fromJson(body, PosSignResponse.class);
			if ("hx1000".equals(postype)) {
				String mackey = response.getMacKey();
				// When the two key lengths differ, the MAC key is repeated once, e.g. a 16-char
				// MAC key beside a 32-char PIN key becomes 32 chars.
				if (response.getMacKey().length() != response.getPinKey().length()) {
					mackey = new StringBuilder(String.valueOf(mackey)).append(mackey).toString();
				}

				// The hex string is PIN key, PIN check value, MAC key, MAC check value, TDK key,
				// TDK check value, in that order, converted to binary before sending.
				HXPos.getObj().SendUpdateKey(212, Util.HexToBin(new StringBuilder(String.valueOf(response.getPinKey()))
						.append(response.getPinKeyCheckValue()).append(mackey).append(response.getMacKeyCheckValue())
						.append(response.getTdkKey()).append(response.getTdkKeyCheckValue()).toString()), 0, 0, 0);

			} else {
				// Each key is passed with its check value appended, in TDK, MAC, PIN order.
				bluthPosManager.disperseTDK(
						new StringBuilder(String.valueOf(response.getTdkKey())).append(response.getTdkKeyCheckValue())
								.toString(),
						new StringBuilder(String.valueOf(response.getMacKey())).append(response.getMacKeyCheckValue())
								.toString(),
						new StringBuilder(String.valueOf(response.getPinKey())).append(response.getPinKeyCheckValue())
								.toString());

			}

		};
	};

	/**
	 * Reader callbacks; timeout and error end the activity with RESULT_CANCELED, while a KSN or a
	 * MAC value ends it with RESULT_OK.
	 */
	private PosHandler handler = new PosHandler() {
		@Override
		protected void onOutTime(String msg) {
			Toast.makeText(BluthPosGetKsnActivity.this, msg, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}

		@Override
		protected void onError(String errMsg) {
			Toast.makeText(BluthPosGetKsnActivity.this, errMsg, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}

		@Override
		protected void onGetKsn(String ksn) {

			// The KSN is returned to the caller under the extra "ksn" and the activity closes at
			// once.
			Ksn = ksn;
			Intent in = new Intent();
			in.putExtra("ksn", Ksn);
			setResult(RESULT_OK, in);
			finish();

		}

		@Override
		protected void OnReadCardInfo(String cardInfo) {

		}

		@Override
		protected void onStartSwip(String msg) {
		}

		@Override
		protected void onCompleteSwip(CardBean cardBean) {
			Toast.makeText(BluthPosGetKsnActivity.this, "刷卡成功，进行交易", Toast.LENGTH_SHORT).show();

			cardbean = cardBean;
			// The reader computes the MAC over these card fields, the KSN and the account id; the
			// value arrives later in onGetMacValue.
			bluthPosManager.calMac(cardBean.getMaskedPAN(), cardBean.getPsamPin(), "",
					cardBean.getEncTracks(), cardBean.getPsamTrack(), Ksn,app.getBaseBean().getTaccountId());

		}

		@Override
		protected void onFiled55Error(String result) {

		}

		@Override
		protected void onGetMacValue(String macValue) {

			bluthPosManager.displayTer("", "");
			Intent in = new Intent();
			// Reads cardbean stored by onCompleteSwip, so this callback depends on a completed
			// swipe coming first; the amount extra is the fixed string "200", not the amt field.
			in.putExtra("pwd", cardbean.getPsamPin());
			in.putExtra("cardBean", cardbean);
			in.putExtra("amt",  "200");
			in.putExtra("macValue", macValue);
			setResult(RESULT_OK, in);
			finish();
		}

		@Override
		protected void onCancleSwiped(String result) {

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			if (resultCode == RESULT_OK) {
				gotoDeviceList();
			} else {
				finish();
			}
			break;

		case REQUEST_DEVICE_LIST:
			if (resultCode == RESULT_OK) {
				bluthPosManager.initBluthPos(getApplicationContext(), "bluthpos", handler);
			} else {
				finish();
			}
			break;

		}

	}

	/**
	 * 后台检查POS机绑定状态
	 * 
	 * @param ksn
	 */
	private void checkBoxBind(String ksn) {
		// With no KSN there is nothing to check, so no request is sent.
		if (ksn == null) {
			// 无检测到
			return;
		}
		// 加密管理类
		encryptManager = app.getAdapter(EncryptManager.class);
		try {
			// 初始化加密管理类
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}

		RequestParams4CheckBox request = RequestParamesUtil.getBoxBindStatus(app, ksn);
		// The mob key is set on the request before the sign is computed.
		request.setMobKey(encryptManager.getMobKey());
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		String sign;
		try {
			sign = encryptManager.getMobResSign(paramNames, map);
			request.setSign(sign);
		} catch (Exception e) {
			return;
		}
		String request_url = new Gson().toJson(request);
		checkBoxBindHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, false);

	}

	/**
	 * 检测pos机绑定状态处理
	 */
	private HttpsHandler checkBoxBindHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			Toast.makeText(BluthPosGetKsnActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, msg.obj.toString());
			}
			Gson gson = new Gson();
			String body = msg.obj.toString();
			final ResponseParams4CheckBox response = gson.fromJson(body, ResponseParams4CheckBox.class);
			// Only these seven response fields take part in the sign check.
			String[] paramNames = { "seq", "funCode", "retCode", "ksn", "userId", "taccountId", "bindState" };
			Map<String, String> map = response.getMap();
			boolean flag;
			try {
				flag = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A failed sign check drops the manager and stops without telling the user.
			if (!flag) {
				encryptManager = null;
				return;
			}
			if (response.getBindState().equals("1")) {// 1:检测机器成功并且该机器已经绑定
				String userId = encryptManager.getDecryptDES(response.getUserId());
				// The decrypted user id must match the logged-in user; a device bound to another
				// user closes the activity.
				if (!app.getBaseBean().getUserId().equals(userId)) {
					Toast.makeText(BluthPosGetKsnActivity.this, getString(R.string.box_bind_with_others),
							Toast.LENGTH_SHORT).show();
					encryptManager = null;
					finish();
					return;
				} else {
					// 0获取工作密钥
					if (response.getLoginState().equals("0")) {
						getworkKey(Ksn);
					} else {

						if (!"hx1000".equals(postype)) {
							bluthPosManager.startSwipe(amt, "");
						}

					}

					encryptManager = null;
				}

			} else if (response.getBindState().equals("0")) {// 0:检测机器成功并且该机器未绑定
				AlertDialog.Builder builder = new AlertDialog.Builder(BluthPosGetKsnActivity.this);

				// 设置对话框内容与标题
				builder.setMessage(R.string.boxBindContent);
				builder.setTitle(R.string.title_box_bind);
				// Not cancelable, so the user must pick yes (bind) or no (finish).
				builder.setCancelable(false);

				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Binds using the KSN echoed in the check response.
						bindBox(response.getKsn());
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();
				// Cleared while the dialog is still open; bindBox fetches the manager again before
				// its request.
				encryptManager = null;
			}
		}

	};

	/**
	 * 绑定该pos机
	 * 
	 * @param ksn
	 */
	private void bindBox(String ksn) {

		BaseBean bean = app.getBaseBean();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}

		String request_url = RequestParamesUtil.bindBox(app, encryptManager, ksn, bean.getUserId(),
				bean.getTaccountId());

		bindBoxHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, true);
	}

	/**
	 * 绑定Pos机返回处理
	 */
	private HttpsHandler bindBoxHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			// A missing body gives null to Gson rather than calling toString on null.
			String body = msg.obj != null ? msg.obj.toString() : null;
			Gson gson = new Gson();
			ResponseParams4BindBox response = gson.fromJson(body, ResponseParams4BindBox.class);
			String[] resParamNames = { "seq", "funCode", "retCode", "ksn", "userId", "taccountId" };
			// The map includes sign, while the names passed for the check list only the six data
			// fields.
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("ksn", response.getKsn());
			map.put("userId", response.getUserId());
			map.put("taccountId", response.getTaccountId());
			map.put("sign", response.getSign());
			boolean flag;
			try {
				flag = encryptManager.verifyMobRequestSign(resParamNames, map);
			} catch (Exception e) {
				return;
			}
			if (!flag) {
				return;
			}
			// 校验成功
			encryptManager = null;
			// Return code "0000" means the binding succeeded, so the flow moves on to fetching
			// work keys; otherwise the server message is shown.
			if (response.getRetCode().equals("0000")) {
				getworkKey(Ksn);
			} else {
				Toast.makeText(BluthPosGetKsnActivity.this, response.getRetMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	};

}
