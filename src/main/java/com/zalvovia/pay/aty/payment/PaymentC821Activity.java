/*
 * Runs a bill payment or revocation on a Bluetooth card reader. It connects to the reader, either
 * directly when it is already connected or after a device-list screen, then gets the reader's Ksn
 * and asks the payment server whether that reader is bound to the logged-in user. Based on the
 * signed reply it binds the reader, downloads work keys or starts the swipe, and the reader then
 * computes a MAC over the swiped card. Payments go on to the signature screen, while a revocation
 * returns the card data and MAC to the caller as an activity result. Reader events all arrive
 * through one PosHandler, and each server request initialises the shared encrypt manager afresh.
 */
package com.zalvovia.pay.aty.payment;

import android.app.AlertDialog;
import android.app.Dialog;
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
import com.zalvovia.pay.aty.C821.AtyDeviceList;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.aty.model.PaymentModel;
import com.zalvovia.pay.aty.model.PayuserSignatureActivity;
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

public class PaymentC821Activity extends BaseActivity implements View.OnClickListener {
	
	
	/**
	 * Request code for the device-list screen; onActivityResult starts the reader only when that
	 * screen returns RESULT_OK and finishes the screen otherwise.
	 */
	public static final int REQUEST_DEVICE_LIST = 1002;
	/**
	 * Request code for which onActivityResult runs gotoDeviceList again on RESULT_OK and finishes
	 * otherwise.
	 */
	public static final int REQUEST_ENABLE_BT = 3;
	public static final String BLUTH_POS_FREETYPE = "1";
	public static final String BLUTH_POS_SEARCHTYPE = "0";
	private HXPos hxPos;
	
	/**
	 * Reader model compared with "hx1000" in the key and bind-check replies; only that exact value
	 * selects the HXPos key update and skips the swipe after the bind check.
	 */
	private String postype = "hx10000";	//pos机型
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	TextView action_bar_title;
	private BluthPosManager bluthPosManager;
	/**
	 * Shared by the three server requests: each request fetches and initialises it again, and the
	 * bind-check and bind replies verify their signatures with it before setting it to null.
	 */
	private EncryptManager encryptManager;
	/**
	 * Key serial number reported by the reader in onGetKsn; it is later used by the work-key
	 * request, the MAC calculation and the key download after a successful bind.
	 */
	private String Ksn;
	/**
	 * Order passed in by the caller; its pay type, "1" or "2" for a payment or "revocation",
	 * selects the swipe mode and where the result goes, and any other type starts no swipe.
	 */
	private PaymentModel model;
	/**
	 * Card read in onCompleteSwip; onGetMacValue adds the MAC to it and passes it on.
	 */
	private CardBean cardbean;
	private String isSendSms;
	private String notifyMobileNo;
	private String cardnum;
	private LinearLayout recive_ly;
	String payamount_tv;
	private TextView recivemoney;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String operType;
		setContentView(R.layout.activity_bluthpos_swiper);
		operType = getIntent().getStringExtra("operType");
		payamount_tv = getIntent().getStringExtra("payamount_tv");
		notifyMobileNo = getIntent().getStringExtra("notifyMobileNo");
		isSendSms = getIntent().getStringExtra("isSendSms");
		recive_ly = (LinearLayout) findViewById(R.id.recive_ly);
		recivemoney = (TextView) findViewById(R.id.recivemoney);
		// The amount text gets the yuan suffix, so "12.50" is shown as "12.50元".
		recivemoney.setText(payamount_tv+"元");
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setVisibility(View.GONE);
		// Operation type "91" titles the screen as a water bill and "92" as an electricity bill;
		// any other value, or none, leaves the layout's title.
		if (operType != null) {
			if (operType.equals("91")) {
				action_bar_title.setText("自来水缴费");
			} else if (operType.equals("92")) {
				action_bar_title.setText("电费缴费");
			}
		}
		model = (PaymentModel) getIntent().getSerializableExtra("model");
		bluthPosManager = app.getAdapter(BluthPosManager.class);
		// Connecting starts at the end of onCreate, after model is read, because the reader
		// callbacks read model.
		gotoDeviceList();
	}
	
	private void gotoDeviceList(){
		// state 3: the bluetooth POS is already connected
		if(BluthPosManager.controller.getState()==3){
			Toast.makeText(PaymentC821Activity.this, "蓝牙已连接。。。", Toast.LENGTH_SHORT).show();
			// The reader reports back through handler, starting with onGetKsn.
			bluthPosManager.initBluthPos(getApplicationContext(), "bluthpos", handler);
		}else{
			Intent intent = new Intent(PaymentC821Activity.this, AtyDeviceList.class);
			startActivityForResult(intent, REQUEST_DEVICE_LIST);
		}
	}
	
	/**
	 * Receives the work keys requested by getworkKey and writes them into the reader; failures
	 * only get the base handling.
	 */
	private HttpsHandler keyhandler = new HttpsHandler() {
		
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			
			PosSignResponse response = new Gson().fromJson(msg.obj.toString(),PosSignResponse.class);
			if ("hx1000".equals(postype)){
				String mackey = response.getMacKey();
				// A MAC key whose length differs from the PIN key is sent twice, so a 16-char MAC
				// key beside a 32-char PIN key becomes 32 chars.
				if(response.getMacKey().length()!=response.getPinKey().length()){
					mackey = response.getMacKey()+response.getMacKey();
				}
				// For this model the keys and their check values go as one hex string converted to
				// bytes, in the order PIN, MAC, TDK.
				HXPos.getObj().SendUpdateKey(
						212,
						Util.HexToBin(response.getPinKey()+response
								.getPinKeyCheckValue()
								+ mackey + response.getMacKeyCheckValue()
								+ response.getTdkKey()
								+ response.getTdkKeyCheckValue()), 0, 0,
						0);
			} else {
				// Other models get each key with its check value appended, passed in the order
				// TDK, MAC, PIN.
				bluthPosManager.disperseTDK(response.getTdkKey() + response.getTdkKeyCheckValue(),
						response.getMacKey() + response.getMacKeyCheckValue(), 
						response.getPinKey() + response.getPinKeyCheckValue());
			}
			
		}
	};
	
	
	/**
	 * Reader callbacks drive the sale: the Ksn leads to the bind check, a swipe start to the
	 * swipe, a finished swipe to the MAC, and the MAC to the next screen or the result. A timeout,
	 * an error or a cancelled swipe finishes the screen.
	 */
	private PosHandler handler = new PosHandler() {
		
		@Override
		protected void onOutTime(String msg) {
			Toast.makeText(PaymentC821Activity.this, msg, Toast.LENGTH_SHORT).show();
			finish();
		}
		
		@Override
		protected void onError(String errMsg) {
			Toast.makeText(PaymentC821Activity.this, errMsg, Toast.LENGTH_SHORT).show();
			finish();
		}
		
		@Override
		protected void onFiled55Error(String result) {
			
		}
		
		@Override
		protected void onGetKsn(String ksn) {
			// The Ksn is stored before the check so later steps can reuse it; a null Ksn stops the
			// flow here.
			Ksn = ksn;
			
			if(Ksn != null) {
				checkBoxBind(Ksn);
			}
			
		}
		
		@Override
		protected void OnReadCardInfo(String cardInfo) {
			
		}
		
		@Override
		protected void onStartSwip(String msg) {
			// After the work keys are loaded the swipe starts as after the bind check: a revocation,
			// or a bill payment (pay types 1 and 2) swiped as "chongzhi".
			if(model.getPayType().equals("revocation")){
				bluthPosManager.startSwipe(model.getPayAmt(), "revocation");
			}else if(model.getPayType().equals("1")||"2".equals(model.getPayType())){
				bluthPosManager.startSwipe(model.getPayAmt(), "chongzhi");
			}
		}
		
		@Override
		protected void onCompleteSwip(CardBean cardBean) {
			cardbean=cardBean;
			cardBean.getMaskedPAN();
			if(model.getPayType().equals("1")||model.getPayType().equals("2")){
				// payments keep their amount
			}else if(model.getPayType().equals("revocation")){
					// A revocation clears the amount, so calMac and the returned "amt" extra both
					// receive an empty string; payments keep the order amount.
					model.setPayAmt("");
			}
			// The MAC covers the masked card number, PIN block, amount, encrypted tracks, Ksn and
			// the user's account ID.
			bluthPosManager.calMac(cardBean.getMaskedPAN(), cardBean.getPsamPin(),model.getPayAmt(), cardBean.getEncTracks(), cardBean.getPsamTrack(), Ksn, app.getBaseBean().getTaccountId());
		}
		@Override
		protected void onGetMacValue(String macValue) {
			// The MAC is stored both as the card bean's format ID and in the model, so it reaches
			// the next screen with either object.
			cardbean.setFormatID(macValue);
			model.setMacValue(macValue);
			if(model.getPayType().equals("1")||"2".equals(model.getPayType())){
				// A payment continues on the signature screen with the order, card and SMS
				// settings, and this screen stays open.
				Intent intent =new Intent(PaymentC821Activity.this,PayuserSignatureActivity.class);
				intent.putExtra("model", model);
				intent.putExtra("cardBean", cardbean);
				intent.putExtra("notifyMobileNo", notifyMobileNo);
				intent.putExtra("isSendSms", isSendSms);
				startActivity(intent);
			}else if(model.getPayType().equals("revocation")){
				// A revocation hands the PIN block, card, amount and MAC back to the caller,
				// tagged with distinguish "3", and closes.
				Intent in = new Intent();
				in.putExtra("pwd", cardbean.getPsamPin());
				in.putExtra("cardBean", cardbean);
				in.putExtra("amt", model.getPayAmt());
				in.putExtra("macValue", macValue);
				in.putExtra("distinguish", "3");
				setResult(RESULT_OK, in);
				finish();
			}
		}
		
		@Override
		protected void onCancleSwiped(String result) {
			finish();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			if(resultCode == RESULT_OK){
				gotoDeviceList();
			} else {
				finish();
			}
			break;
		case REQUEST_DEVICE_LIST:
			if(resultCode == RESULT_OK){
				bluthPosManager.initBluthPos(this.getApplicationContext(), "bluthpos", handler);
			} else {
				finish();
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		if(bluthPosManager != null) {
			bluthPosManager.reset();
		}
		finish();
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds and signs the work key request for the current Ksn field, using a freshly initialised
	 * encrypt manager. If init fails it shows a toast. If signing fails it shows a toast and
	 * sends nothing.
	 */
	public void getworkKey(String ksn){
		BaseBean baseBean = app.getBaseBean();
		baseBean.getUserId();
		 try {
			encryptManager = app.getAdapter(EncryptManager.class);
			 encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this,"加密初始化数据出错", Toast.LENGTH_SHORT).show();
			return ;
		}
		// The request is built with the freshly initialised manager and the user's account, then
		// signed over its own parameter names.
		PosGetkeyBean request = RequestParamesUtil.getPosKey(app, encryptManager, baseBean.getTaccountId(), Ksn);
		String[] paramNames;
		String sign;
		paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		try {
			sign = encryptManager.getMobResSign(paramNames, map);
			request.setSign(sign);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		Gson gson = new Gson();
		String strRequest = gson.toJson(request);
		// The reply goes to keyhandler, which writes the keys into the reader.
		keyhandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);
	}
	
	
	@Override
	public void onBackPressed() {
		// The reader is reset after the default back handling has run.
		super.onBackPressed();
		if(bluthPosManager != null) {
			bluthPosManager.reset();
		}
	}
	/**
	 * Checks the signed bind-status reply. A bound reader either proceeds or closes the screen,
	 * and an unbound one offers binding.
	 */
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
			// The raw reply is logged only when debug logging is enabled for TAG.
			if(Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, msg.obj.toString());
			}
			ResponseParams4CheckBox response = new Gson()
			.fromJson(msg.obj.toString(), ResponseParams4CheckBox.class);
			boolean isVerifySuccess = true;
			
			// The signature is checked over these reply fields; an exception shows a toast, and a
			// false result stops the flow silently with the manager cleared.
			String[] paramNames = { "seq", "funCode", "retCode", "ksn", "userId",
					"taccountId", "bindState" };
			Map<String, String> map = response.getMap();
			try {
				isVerifySuccess = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(PaymentC821Activity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return ;
			}
			if(!isVerifySuccess) {
				encryptManager= null;
				return ;
			} else {
				if(response.getBindState().equals("1")) {
					final String loginState = response.getLoginState();
				 	String userId = encryptManager.getDecryptDES(response.getUserId());
					// The decrypted user ID must equal the logged-in user; otherwise the reader is
					// bound to another user and the screen closes.
					if(!app.getBaseBean().getUserId().equals(userId)) {
						Toast.makeText(PaymentC821Activity.this, getString(R.string.box_bind_with_others), Toast.LENGTH_SHORT).show();
						encryptManager= null;  
						finish();
						return ;
					}
					// Login state "0" downloads the work keys first; any other state skips the
					// download and starts the swipe at once unless the model is "hx1000".
					if(loginState.equals("0")) {
						getworkKey(Ksn);
					} else if(postype.equals("hx1000")) {
						// this model does not start a swipe here
					} else {
						if(model.getPayType().equals("revocation")){
				        	bluthPosManager.startSwipe(model.getPayAmt(), "revocation");
				        }else if(model.getPayType().equals("1")||"2".equals(model.getPayType())){
							bluthPosManager.startSwipe(model.getPayAmt(), "chongzhi");
				        }
					}
					
					// This runs after getworkKey has fetched the manager again, so the next
					// request initialises it afresh.
					encryptManager= null;
				} else if(response.getBindState().equals("0")) {
					// For an unbound reader a dialog that can't be cancelled asks to bind: yes
					// binds with the Ksn from the reply, and no closes the screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(PaymentC821Activity.this);
			 		builder.setMessage(R.string.boxBindContent);
			 		builder.setTitle(R.string.title_box_bind);
			 		builder.setCancelable(false);
			 		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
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
			 		// The manager is cleared while the dialog is open; bindBox fetches and
			 		// initialises it again.
			 		encryptManager= null;
				}
			}
			
		}
	};
	/**
	 * Shows a two-choice dialog: the first button resets the reader and opens TransactionActivity
	 * without closing this screen, while the second resets, dismisses and finishes. Touches
	 * outside it don't dismiss it.
	 */
	private void setDialog(String message) {
		Dialog dialo = new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton("订单中心",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if(bluthPosManager != null) {
							bluthPosManager.reset();
						}
						Intent userin = new Intent(PaymentC821Activity.this,TransactionActivity.class);
						startActivity(userin);
					}
				})
		.setNegativeButton("取消支付",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						if(bluthPosManager != null) {
							bluthPosManager.reset();
						}
						dialog.dismiss();
						finish();	
					}
				}).create();
		dialo.show();
		dialo.setCanceledOnTouchOutside(false);
	}
	/**
	 * Asks the server whether the reader with this Ksn is bound. The request carries the manager's
	 * mob key and a signature, and the reply goes to checkBoxBindHandler; a null Ksn, or a failure
	 * to initialise or sign, sends nothing.
	 */
	private void checkBoxBind(String ksn) {
		
		if(ksn != null) {
			 encryptManager= app.getAdapter(EncryptManager.class);
			 try {
				 encryptManager.initEncrypt();
			} catch (Exception e) {
				
				Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return ;
			}
			 RequestParams4CheckBox request = RequestParamesUtil.getBoxBindStatus(app, ksn);
				request.setMobKey(encryptManager.getMobKey());
				String sign;
				String[] paramNames = request.getParamNames();
				Map<String, String> map = request.getMap();
				try {
					sign = encryptManager.getMobResSign(paramNames, map);
					request.setSign(sign);
				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
					return;
				}
				String request_url = new Gson().toJson(request);
				checkBoxBindHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, false);
		}
	}
	/**
	 * Rebuilds the signed fields from the parsed bind reply and verifies them. If they verify,
	 * retCode "0000" continues to the work-key download with the stored Ksn, and any other code
	 * shows the server's message.
	 */
	private HttpsHandler bindBoxHandler = new HttpsHandler() {
		
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}
		
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseParams4BindBox response = new Gson()
			.fromJson(msg.obj != null ? msg.obj.toString() : null, ResponseParams4BindBox.class);
			boolean isVerifySuccess = true;
			String[] resParamNames = {"seq", "funCode", "retCode", "ksn", "userId",
					"taccountId" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("ksn", response.getKsn());
			map.put("userId", response.getUserId());
			map.put("taccountId", response.getTaccountId());
			map.put("sign", response.getSign());
			
			try {
				isVerifySuccess = encryptManager.verifyMobRequestSign(resParamNames, map);
				// When verification fails the method returns quietly, and the manager is not
				// cleared.
				if(!isVerifySuccess) { //签名验证失败
					return ;
				}
			} catch (Exception e) {
				Toast.makeText(PaymentC821Activity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return ;
			}
			encryptManager= null;
			
			if(response.getRetCode().equals("0000")) {
				getworkKey(Ksn);
			} else {
				Toast.makeText(PaymentC821Activity.this, response.getRetMsg(), Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	/**
	 * Binds the reader to the logged-in user and account. The signed request string comes
	 * ready-made from RequestParamesUtil, and the reply goes to bindBoxHandler.
	 */
	private void bindBox(String ksn) {
		final BaseBean bean = app.getBaseBean();
		 try {
			 encryptManager = app.getAdapter(EncryptManager.class);
			 encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return ;
		}
		String request_url = RequestParamesUtil.bindBox(app, encryptManager, ksn, bean.getUserId(), bean.getTaccountId());
		bindBoxHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, true);
	}
}
