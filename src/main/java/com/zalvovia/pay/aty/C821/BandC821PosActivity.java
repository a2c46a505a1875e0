/*
 * Binds a Bluetooth card reader to the logged-in user and then returns one card swipe to the
 * caller. Once the device list activity returns OK, the reader manager starts with the PosHandler.
 * Its KSN callback sends a signed bind request. A verified bind reply requests work keys, and
 * those keys are loaded into the reader. Each server call goes through an HttpsHandler whose
 * success callback picks the next step, while the fields Ksn, encryptManager and cardbean carry
 * state between callbacks; a completed swipe is MACed and returned as the activity result.
 */
package com.zalvovia.pay.aty.C821;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.zalvovia.pay.aty.main.UserActivity;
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

public class BandC821PosActivity extends BaseActivity  {

	public static final int REQUEST_ENABLE_BT = 3; // 请求打开蓝牙的功能
	public static final int REQUEST_DEVICE_LIST = 1002;// 请求访问设备的功能
	public static final String BLUTH_POS_FREETYPE = "1";
	public static final String BLUTH_POS_SEARCHTYPE = "0";

	/**
	 * Card read in onCompleteSwip, kept so that onGetMacValue can return its PIN block and the
	 * bean itself.
	 */
	private CardBean cardbean;
	private String amt;
	
	private String action1;
	private String postype = "hx10000";

	private BluthPosManager bluthPosManager;
	private HXPos hxPos;
	private EncryptManager encryptManager;
	/**
	 * Key serial number from the reader, set in onGetKsn before bindBox runs; getworkKey and
	 * calMac later read it from here.
	 */
	private String Ksn;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent typein = new Intent();
		action1 = typein.getAction();
		// The reader manager is fetched here but only started once the device list returns
		// RESULT_OK.
		bluthPosManager = app.getAdapter(BluthPosManager.class);

		// Device selection comes first; every later step starts from onActivityResult.
		gotoDeviceList();

	}
	private void gotoDeviceList() {
			Intent intent = new Intent(this, AtyDeviceList.class);
			startActivityForResult(intent, REQUEST_DEVICE_LIST);
		
	}
	/**
	 * 获取工作密钥接口
	 */
	public void getworkKey(String ksn) {
		BaseBean baseBean = app.getBaseBean();

		String userId = baseBean.getUserId();
		// A fresh EncryptManager is initialized for each request; if that fails the user sees a
		// toast and no request is sent.
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
			return;
		}
		// The request is built from the Ksn field, not from the ksn parameter; each caller passes
		// Ksn, so the two agree.
		PosGetkeyBean request = RequestParamesUtil.getPosKey(app,
				encryptManager, baseBean.getTaccountId(),
				Ksn);
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		// The sign covers the fields named by getParamNames, with values from the request map; if
		// signing throws, the request is dropped without a message.
		try {
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			return;
		}
		
		Gson gson = new Gson();
		String strRequest =gson.toJson(request);
		
		keyhandler.getHttpsResponse(this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);
	}

	private HttpsHandler keyhandler = new HttpsHandler() {
		public void onHttpFailure(android.os.Message msg) {
			super.onHttpFailure(msg);
		};

		public void onHttpSuccess(android.os.Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			PosSignResponse response = gson.fromJson(msg.obj.toString(),
					PosSignResponse.class);
			// postype starts as "hx10000", which does not equal "hx1000", so the disperseTDK
			// branch runs unless postype is changed.
			if ("hx1000".equals(postype)) {
				String mackey = response.getMacKey();
				// When the MAC and PIN keys differ in length, the MAC key is repeated; for
				// example, a 16-character MAC key beside a 32-character PIN key becomes 32
				// characters.
				if (response.getMacKey().length() != response.getPinKey()
						.length()) {
					mackey = mackey
							+ mackey;
				}
				// The PIN, MAC and TDK keys, each followed by its check value, are joined in that
				// order and passed through Util.HexToBin.
				hxPos.getObj().SendUpdateKey(
						0xd4,
						Util.HexToBin(response.getPinKey()
								+ response.getPinKeyCheckValue()
								+ mackey
								+ response.getMacKeyCheckValue()
								+ response.getTdkKey()
								+ response.getTdkKeyCheckValue()), 0, 0, 0);
			} else {
				// Argument order here is TDK, then MAC, then PIN, each with its check value
				// appended.
				bluthPosManager.disperseTDK(response.getTdkKey()
						+ response.getTdkKeyCheckValue(), response.getMacKey()
						+ response.getMacKeyCheckValue(), response.getPinKey()
						+ response.getPinKeyCheckValue());
			}
			// 获取工作密钥成功
		}
	};

	private PosHandler handler = new PosHandler() {

		@Override
		protected void onOutTime(String msg) {
			Toast.makeText(BandC821PosActivity.this, msg, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}

		@Override
		protected void onError(String errMsg) {
			bandResult(errMsg);
		}

		@Override
		protected void OnReadCardInfo(String cardInfo) {
		}

		@Override
		protected void onGetKsn(String ksn) {
			// Ksn is stored before binding because the bind and key responses read it from this
			// field.
			Ksn = ksn;
			bindBox(ksn);
		}

		@Override
		protected void onStartSwip(String msg) {
			bandResult("绑定设备成功");
		}

		@Override
		protected void onCompleteSwip(CardBean cardBean) {
			Toast.makeText(BandC821PosActivity.this, "刷卡成功，进行交易", Toast.LENGTH_SHORT).show();
			cardbean = cardBean;
			// The MAC is calculated from the card data, the stored Ksn and the account id; the
			// result arrives in onGetMacValue.
			bluthPosManager.calMac(cardBean.getMaskedPAN(),cardBean.getPsamPin(),"",cardBean.getEncTracks(),cardBean.getPsamTrack(),Ksn ,app.getBaseBean().getTaccountId());

		}

		@Override
		protected void onFiled55Error(String result) {

		}

		@Override
		protected void onGetMacValue(String macValue) {
			bluthPosManager.displayTer("", "");
			Intent in = new Intent();
			// The amt extra is the literal "200", not the amt field.
			in.putExtra("pwd", cardbean.getPsamPin());
			in.putExtra("cardBean", cardbean);
			in.putExtra("amt", "200");
			in.putExtra("macValue", macValue);
			// The result goes to whoever started this activity for a result; cardbean must already
			// have been set by onCompleteSwip.
			setResult(RESULT_OK, in);
			finish();
		}

		@Override
		protected void onCancleSwiped(String result) {
		}
	};
	
	private HttpsHandler checkBoxBindHandler = new HttpsHandler() {
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		};
		
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			bandResult("设备绑定失败,请返回重试");
			Toast.makeText(BandC821PosActivity.this, msg.obj.toString(),
					Toast.LENGTH_SHORT).show();
		};
		
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			bandResult("设备绑定失败,请返回重试");
		};
		
		public void onHttpSuccess(android.os.Message msg) {
			super.onHttpSuccess(msg);
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, msg.obj.toString());
			}
			Gson gson = new Gson();
			ResponseParams4CheckBox response = gson.fromJson(msg.obj.toString(),
					ResponseParams4CheckBox.class);
			// The signature is checked over these seven response fields; a false result returns
			// with no message.
			String[] paramNames = new String[] { "seq", "funCode", "retCode",
					"ksn", "userId", "taccountId", "bindState" };
			Map<String, String> map = response.getMap();

			boolean flag ;
			try {
					flag = encryptManager.verifyMobRequestSign(paramNames, map);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			if (!flag) {
				encryptManager = null;
				return;
			} else {

				// 如果是绑定处理
				if (response.getBindState().equals("1")) {
					// 核实与当前用户是否一致
					String userId = encryptManager.getDecryptDES(response
							.getUserId());
					// The returned userId is decrypted before it is compared with the logged-in
					// user. A mismatch means the box is bound to someone else, and the screen
					// closes.
					if (!app.getBaseBean().getUserId().equals(userId)) {
						Toast.makeText(BandC821PosActivity.this, getString(com.calneria.tcpay.R.string.box_bind_with_others),
								Toast.LENGTH_SHORT).show();
						encryptManager = null;
						BandC821PosActivity.this.finish();
					} else {
						// 根据loginstate提示交易的状态
						if (response.getLoginState().equals("0")) {
							// A loginState of "0" goes on to the key download; any other value
							// shows "already bound" and closes the screen.
							getworkKey(Ksn);
						} else {
							Toast.makeText(BandC821PosActivity.this, "已经与该用户绑定",
									Toast.LENGTH_SHORT).show();
							encryptManager = null;
							BandC821PosActivity.this.finish();
						}
						encryptManager = null;
					}

					// 如果是未绑定
				} else if (response.getBindState().equals("0")) {
					// 这里调用绑定接口
					bindBox(Ksn);
				}
			}
		};
	};

	/**
	 * Asks the server for the box's bind state, and a null ksn sends nothing. The reply goes to
	 * checkBoxBindHandler, which may call bindBox or getworkKey next.
	 */
	private void checkBoxBind(String ksn) {
		if (ksn != null) {
			encryptManager = app.getAdapter(EncryptManager.class); 
			try {
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(this, getString(com.calneria.tcpay.R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams4CheckBox request = RequestParamesUtil
					.getBoxBindStatus(app, ksn);
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();

			try {
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				return;
			}

			String request_url = new Gson().toJson(request);
			checkBoxBindHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url,
					false);
		}
	}

	private HttpsHandler bindBoxHandler = new HttpsHandler() {
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		};

		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			bandResult("设备绑定失败,请返回重试");
		};

		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			bandResult("设备绑定失败,请返回重试");
		};

		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			String string = msg.obj != null ? msg.obj.toString() : null;
			Gson gson = new Gson();
			ResponseParams4BindBox response = gson.fromJson(string,
					ResponseParams4BindBox.class);
			String[] paramNames = new String[] { "seq", "funCode", "retCode",
					"ksn", "userId", "taccountId" };
			// The map holds sign as well as the six signed names, so verifyMobRequestSign has the
			// value to compare against.
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("ksn", response.getKsn());
			map.put("userId", response.getUserId());
			map.put("taccountId", response.getTaccountId());
			map.put("sign", response.getSign());
			boolean flag = false;
			try {
				flag = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				bandResult("设备绑定失败,请返回重试");
				return;
			}
			// An invalid signature, or an exception while checking it, shows a failure
			// message.
			if (flag) {
				// A retCode of "0000" means the box is bound. getworkKey creates encryptManager
				// again, so clearing it here does not block that call.
				encryptManager = null;
				if (response.getRetCode().equals("0000")) {
					getworkKey(Ksn);
				} else {
					bandResult(response.getRetMsg());
				}
			} else {
				bandResult("设备绑定失败,请返回重试");
			}
		};
	};

	//绑定刷卡器
	private void bindBox(String ksn) {
		// bindandUnBox returns a request body that is ready to send, signed with this freshly
		// initialized encryptManager.
		BaseBean bean = app.getBaseBean();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(com.calneria.tcpay.R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		String request_url = RequestParamesUtil.bindandUnBox(app,
				encryptManager, ksn, bean.getUserId(), bean.getTaccountId());
		bindBoxHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST,
				request_url, true);
	}

	/**
	 * The dialog cannot be cancelled, so only its button closes it; the button opens UserActivity
	 * without finishing this activity.
	 */
	public void bandResult(String result){
		Dialog  dialog = new AlertDialog.Builder(BandC821PosActivity.this).setMessage(result)
				.setPositiveButton("OK,我知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent user = new Intent(BandC821PosActivity.this, UserActivity.class);
						BandC821PosActivity.this.startActivity(user);
					}
				}).create();
		dialog.setCancelable(false); // 保证点击back无效的
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// REQUEST_ENABLE_BT returns from enabling Bluetooth; OK reopens the device list, and any
		// other result closes the screen.
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// 当请求打开蓝牙设备功能请求返回时
			if (resultCode == RESULT_OK) {
				// 蓝牙设备已打开，跳转到设备列表界面
				gotoDeviceList();
			} else {
				// 未打开蓝牙设备
				BandC821PosActivity.this.finish();
			}
			break;
		// After a device is chosen, the manager starts with handler, whose callbacks drive binding
		// and swiping; a cancelled choice closes the screen.
		case REQUEST_DEVICE_LIST:
			// 当请求连接蓝牙设备功能请求返回时
			if (resultCode == RESULT_OK) {
				// POS信息收集器处理
				bluthPosManager.initBluthPos(
						getApplicationContext(), "bluthpos", handler);
			} else {
				// 未成功连接蓝牙设备
				BandC821PosActivity.this.finish();
			}
			break;
		}
	}

}
