/*
 * Collects a bank card number from a Bluetooth card reader and returns it to the calling activity.
 * On start it either uses an already connected reader (controller state 3) or opens AtyDeviceList
 * to pick one, then initializes the reader with the PosHandler. When the reader reports its KSN,
 * the activity asks the server whether that reader is bound to the logged-in user, offers to bind
 * it if not, and requests working keys when needed; the key reply is loaded into the reader. The
 * result goes back through setResult: RESULT_OK with card info, or RESULT_CANCELED on timeout or
 * error. The shared encryptManager field is initialized before each request and read by the
 * matching response handler.
 */
package com.zalvovia.pay.aty.C821;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class BluthPosGetBankNum extends BaseActivity implements View.OnClickListener{
	
	public static final int REQUEST_ENABLE_BT = 0x03;
	public static final int REQUEST_DEVICE_LIST = 1002;
	public static final String BLUTH_POS_SEARCHTYPE = "0";
	public static final String BLUTH_POS_FREETYPE = "1";

	
	private EncryptManager encryptManager;
	private BluthPosManager bluthPosManager;
	private String amt = "0.01";
	private String userId;
	private String action1;
	private String action;
	private CardBean cardbean;
	private String type = "";
	private String torderId;
	
	private LinearLayout recive_ly;
	private TextView recivemoney;
	private LinearLayout action_bar_left;
	TextView action_bar_title;
	private ImageView action_bar_right;
	private TextView brush_card_tv;
	
	

	/**
	 * Selects the key-loading path in keyhandler and whether checkBoxBindHandler starts card
	 * reading directly; the HXPos branches run only when this equals "hx1000".
	 */
	private String postype = "hx10000";
	
	 // 华迅POS
    private HXPos hxPos;
	
    /**
     * Reader serial stored by onGetKsn; getworkKey sends this field as the reader identifier of
     * the key request.
     */
    private String Ksn;
    
    /**
     * Receives the working keys for the reader and loads them into it, in the format the selected
     * reader type expects.
     */
    private HttpsHandler keyhandler = new HttpsHandler() {

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			
			
			
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			PosSignResponse response = new Gson().fromJson(msg.obj.toString(), PosSignResponse.class);
			if ("hx1000".equals(postype)) {
				String mackey = response.getMacKey();
				// When the MAC and PIN key strings differ in length, the MAC key is repeated once;
				// for example, a 16-character MAC key becomes 32 characters before packing.
				if (response.getMacKey().length() != response.getPinKey().length()) {
					mackey = new StringBuilder(String.valueOf(mackey)).append(mackey).toString();
				}
				// The six hex strings are joined in this order: PIN key, PIN check value, MAC key,
				// MAC check value, TDK, TDK check value. They are converted to bytes by
				// Util.HexToBin and sent in one SendUpdateKey call with code 212.
				HXPos.getObj().SendUpdateKey(212, 
						Util.HexToBin(
								new StringBuilder(String.valueOf(response.getPinKey()))
								.append(response.getPinKeyCheckValue())
								.append(mackey)
								.append(response.getMacKeyCheckValue())
								.append(response.getTdkKey())
								.append(response.getTdkKeyCheckValue())
								.toString()
								)
						, 0, 0, 0);
			} else {
				// Other readers receive each key with its check value appended, passed in TDK,
				// MAC, PIN order.
				bluthPosManager.disperseTDK(
						new StringBuilder(String.valueOf(response.getTdkKey())).append(response.getTdkKeyCheckValue()).toString(), 
						new StringBuilder(String.valueOf(response.getMacKey())).append(response.getMacKeyCheckValue()).toString(),
						new StringBuilder(String.valueOf(response.getPinKey())).append(response.getPinKeyCheckValue()).toString());
			}
			
			
		}
    };
	/**
	 * Reader events drive the flow: a reported KSN triggers the bind check, a start-swipe event
	 * begins card reading, and card info ends the activity.
	 */
	private PosHandler handler = new PosHandler() {

		@Override
		protected void onOutTime(String msg) {
			
			Toast.makeText(BluthPosGetBankNum.this, msg, Toast.LENGTH_SHORT).show();
			
			// Both timeout and error drop the manager reference and finish with RESULT_CANCELED,
			// so the caller sees no card data.
			setResult(Activity.RESULT_CANCELED);
			bluthPosManager = null;
			finish();
		}
		@Override
		protected void onError(String errMsg) {
			
			Toast.makeText(BluthPosGetBankNum.this, errMsg,Toast.LENGTH_SHORT).show();
			
			setResult(Activity.RESULT_CANCELED);
			
			bluthPosManager = null;
			finish();
			
		}
		@Override
		protected void onGetMacValue(String macValue) {
			
		}
		@Override
		protected void onFiled55Error(String result) {
			
		}
		@Override
		protected void OnReadCardInfo(String cardInfo) {
			// The card info is returned under the extra key "ksn", not the reader serial held in
			// Ksn.
			Intent in = new Intent();
			in.putExtra("ksn", cardInfo);
			setResult(Activity.RESULT_OK, in);
			bluthPosManager = null;
			finish();
		}
		@Override
		protected void onGetKsn(String ksn) {
			// The field is set before checkBoxBind because later key requests read Ksn rather than
			// the callback argument.
			Ksn = ksn;
			checkBoxBind(ksn);
		}
		@Override
		protected void onStartSwip(String msg) {
			bluthPosManager.startGetBankNum();
		}
		@Override
		protected void onCompleteSwip(CardBean cardBean) {
			cardbean = cardBean;
		}
		@Override
		protected void onCancleSwiped(String result) {
			finish();
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluthpos_swiper);
		recive_ly = (LinearLayout)findViewById(R.id.recive_ly);
		recivemoney = (TextView)findViewById(R.id.recivemoney);
		action_bar_title = (TextView)findViewById(R.id.action_bar_title);
		action_bar_left = (LinearLayout)findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView)findViewById(R.id.action_bar_right);
		brush_card_tv = (TextView)findViewById(R.id.brush_card_tv);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setVisibility(View.GONE);
		action_bar_title.setText("请刷卡");
		brush_card_tv.setText("请刷卡获取卡号");
		Intent intent = getIntent();
		
		// The manager must be obtained before gotoDeviceList, which may call initBluthPos on it
		// immediately.
		bluthPosManager = app.getAdapter(BluthPosManager.class);
		
		gotoDeviceList();
	}

	private void gotoDeviceList() {
		int state = BluthPosManager.controller.getState();
		// State 3 is treated as connected, so the reader is initialized at once; otherwise the
		// user picks a device and onActivityResult performs the same initialization.
		if (state == 3) {
			Toast.makeText(this, "蓝牙已连接。。。", Toast.LENGTH_SHORT).show();
			bluthPosManager.initBluthPos(getApplicationContext(), "bluthpos", handler);
		} else {
			Intent intent = new Intent(this, AtyDeviceList.class);
			startActivityForResult(intent, REQUEST_DEVICE_LIST);
		}
	}
	
	/**
	 * 去请求KEY
	 */
	public void getworkKey(String ksn) {
		BaseBean baseBean = app.getBaseBean();
		baseBean.getUserId();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(BluthPosGetBankNum.this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The key request carries the account's taccountId and Ksn, is signed over its parameter
		// map, and is posted as JSON; keyhandler handles the reply. If signing throws, the method
		// returns without sending anything.
		PosGetkeyBean getposkey = RequestParamesUtil.getPosKey(app, encryptManager, baseBean.getTaccountId(), Ksn);
		String [] parnames = getposkey.getParamNames();
		Map<String, String> parmap = getposkey.getMap();
		try {
			String getsign = encryptManager.getMobResSign(parnames, parmap);
			getposkey.setSign(getsign);
		} catch (Exception e1) {
			return;
		}
		Gson gson = new Gson();
		String strRequest = gson.toJson(getposkey);
			keyhandler.getHttpsResponse(this,
					Constant.MOBILE_PAY_FRONT_SERVER_HOST,strRequest);
	}
	
	private void checkBoxBind(String ksn){
		// A null KSN ends the flow quietly: no request is sent and the activity stays open.
		if(ksn ==null)
			return;
		encryptManager = app.getAdapter(EncryptManager.class);
		try {
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return ;
		}
		RequestParams4CheckBox params = RequestParamesUtil
				.getBoxBindStatus(app, ksn);
		params.setMobKey(encryptManager.getMobKey());
		String[] parnames = params.getParamNames();
		Map<String, String> parmap = params.getMap();
		try {
			String getsign = encryptManager.getMobResSign(parnames, parmap);
			params.setSign(getsign);
		} catch (Exception e1) {
			return;
		}
		String request_url = new Gson().toJson(params);
		// checkBoxBindHandler verifies the reply with the encryptManager initialized here, so the
		// field must not be replaced before the response arrives.
		checkBoxBindHandler.getHttpsResponse(BluthPosGetBankNum.this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url,
				false);
	}

	private void bindBox(String ksn) {
		BaseBean bean = app.getBaseBean();

		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// RequestParamesUtil builds the whole signed request string here; bindBoxHandler receives
		// the reply.
		String request_url = 
				RequestParamesUtil.bindBox(app, encryptManager, ksn, bean.getUserId(), bean.getTaccountId());
		
		bindBoxHandler.getHttpsResponse(BluthPosGetBankNum.this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url,
				true);
	}
	
	private HttpsHandler checkBoxBindHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}
		
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			

		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			

		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			if (Log.isLoggable(TAG, Log.DEBUG))
				Log.d(TAG, msg.obj.toString());
			ResponseParams4CheckBox response = new Gson().fromJson(
					msg.obj.toString(), ResponseParams4CheckBox.class);
			boolean verify = false;
			// The signature is checked over these seven fields of the response map. A failed check
			// or an exception stops the flow without closing the activity.
			String[] resParamNames = { "seq", "funCode", "retCode",
					"ksn", "userId", "taccountId", "bindState"};
			Map<String, String> map = response.getMap();
		
			try {
				verify = encryptManager.verifyMobRequestSign(resParamNames,
						map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (!verify) {
				encryptManager = null;
				return;
			}
			// Bind state "1" means bound: the decrypted userId must match the logged-in user, or
			// the activity closes. For the same user, loginState "0" requests working keys, while
			// any other value lets non-HX readers start card reading directly.
			if (response.getBindState().equals("1")) {
				String userId = encryptManager.getDecryptDES(response
						.getUserId());
				if (!app.getBaseBean().getUserId().equals(userId)) {
					Toast.makeText(BluthPosGetBankNum.this,
							getString(R.string.box_bind_with_others),
							Toast.LENGTH_SHORT).show();
					encryptManager = null;
					finish();
				} else {
					// 根据loginState判断走哪个流程
					if(response.getLoginState().equals("0")){// 未登陆流程
						getworkKey(Ksn);
					}else{
						if(!"hx1000".equals(postype)){ // 非华迅pos特殊处理
							if(bluthPosManager != null)
								bluthPosManager.startGetBankNum();
						}
					}
				
					encryptManager = null;
				}
			} else if (response.getBindState().equals("0")) {
				// Bind state "0" asks the user; yes binds the KSN echoed by the server, and no
				// closes the activity. The manager is cleared once the dialog shows, and bindBox
				// initializes a fresh one. Any other bindState leaves the activity waiting.
				AlertDialog.Builder builder = new AlertDialog.Builder(BluthPosGetBankNum.this);
				builder.setMessage(R.string.boxBindContent);
				builder.setTitle(R.string.title_box_bind);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 去绑定
								bindBox(response.getKsn());
							}
						});
				builder.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.create().show();
				encryptManager = null;
			}
		}
	};
	
	private HttpsHandler bindBoxHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
			
		}
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseParams4BindBox response = new Gson().fromJson(
					msg.obj != null ? msg.obj.toString() : null, ResponseParams4BindBox.class);
			boolean verify = false;
			String[] resParamNames = { "seq", "funCode", "retCode",
					"ksn", "userId", "taccountId"};
			// The verification map is built by hand from six response fields plus "sign", matching
			// the names in resParamNames.
			Map<String, String> map = new HashMap<String,String>();;
			map.put(resParamNames[0], response.getSeq());
			map.put(resParamNames[1], response.getFunCode());
			map.put(resParamNames[2], response.getRetCode());
			map.put(resParamNames[3], response.getKsn());
			map.put(resParamNames[4], response.getUserId());
			map.put(resParamNames[5], response.getTaccountId());
			map.put("sign", response.getSign());
			
			
			try {
				verify = encryptManager.verifyMobRequestSign(resParamNames,
						map);
				if (!verify) {
					return;
				}
			} catch (Exception e) {
				return;
			}

			encryptManager = null;

			// Result code "0000" continues to the working-key request. Any other code shows the
			// server's retMsg and leaves the activity open.
			if (response.getRetCode().equals("0000")) {
				getworkKey(Ksn);
			} else {
				Toast.makeText(BluthPosGetBankNum.this, response.getRetMsg(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A Bluetooth-enable result re-runs the connection check, and a device-list OK initializes
		// the reader. A cancel from either request closes the activity.
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			if (resultCode == RESULT_OK) {
				gotoDeviceList();
			} else {
				finish();
			}
			break;
		case REQUEST_DEVICE_LIST://1002
			if (resultCode == RESULT_OK) {
				bluthPosManager.initBluthPos(getApplicationContext(), "bluthpos", handler);
			} else {
				finish();
			}
			break;
		}
	}
	@Override
	public void onClick(View v) {
		// Every click resets the reader first, including clicks on views other than the back area.
		if (bluthPosManager != null) {
			bluthPosManager.reset();
		}
		switch (v.getId()) {

		case R.id.action_bar_left:
			finish();
			break;
		}
	}


	@Override
	public void onBackPressed() {
		// The reader is reset after the default back handling, and then the reference is dropped.
		super.onBackPressed();
		bluthPosManager.reset();
		bluthPosManager = null;
	}
	
}
