/*
 * Drives one card transaction on a Bluetooth card reader, from connecting the reader to handing
 * the swiped card data back to the caller or to a signature screen. onCreate reads the "type" and
 * "amt" extras and the other extras, then connects or opens the device list. Once the reader is
 * connected, handler receives its events in order: the KSN, the start of the swipe, the swiped
 * card and the MAC value. The KSN starts a signed bind check with the server, which may lead to a
 * bind request and a work-key download before swiping. The fields cardbean, Ksn and amt carry
 * state between these asynchronous callbacks, and each request step sets encryptManager, which the
 * response handlers later set back to null.
 */
package com.zalvovia.pay.aty.C821;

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
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.PosGetkeyBean;
import com.zalvovia.pay.bean.PosSignResponse;
import com.zalvovia.pay.bean.ReauestCarBinParams;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.RequestParamsCardBin;
import com.zalvovia.pay.bean.ResponseParams4BindBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

public class BluthPosActivity extends BaseActivity implements View.OnClickListener {
	public static final String BLUTH_POS_SEARCHTYPE = "0";
	public static final String BLUTH_POS_FREETYPE = "1";
	// Intent request codes
	public static final int REQUEST_DEVICE_LIST = 1002;
	public static final int REQUEST_ENABLE_BT = 3;
	/**
	 * Adapter taken from app in onCreate; every reader command in this class goes through it.
	 */
	private BluthPosManager bluthPosManager;
	/**
	 * Replaced in onCreate by the "amt" extra, so this initial value only lasts until then.
	 */
	private String amt = "0.01";
	/**
	 * Set from the required "type" extra; it selects the swipe mode and where the result goes, and
	 * must not be null because it is compared with equals throughout.
	 */
	private String type = "";
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	TextView action_bar_title;
	/**
	 * Card data from the latest swipe, set in onCompleteSwip and read later by searchhandler,
	 * onGetMacValue and the signature result.
	 */
	private CardBean cardbean;
	/**
	 * Replaced with a freshly initialised instance by each request-building method, and set to
	 * null by the response handlers once a signature is checked.
	 */
	private EncryptManager encryptManager;
	/**
	 * Reader key serial number set in onGetKsn; it is passed to every calMac call and to the
	 * work-key request.
	 */
	private String Ksn;
	private String operType;
	/**
	 * Compared with "hx1000" in two places to choose between the HXPos key update and the
	 * BluthPosManager path.
	 */
	private String postype = "hx10000";
	private LinearLayout recive_ly;
	private String action;
	private String notifyMobileNo;
	private String torderId;
	private String userId;
	private String isSendSms = "0";
	/**
	 * Set only when operType is "6"; in "chongzhi" mode it sends the swiped card to a card-BIN
	 * check before the MAC step.
	 */
	private String transferType;
	private TextView recivemoney;
	private String action1;
	private String cardType;
	/**
	 * For "chongzhi", the destination card from the "cardnum" extra, compared with the first six
	 * plus last four digits of the swiped card.
	 */
	private String cardnum;
	/**
	 * Masked PAN of the latest swipe, kept so searchhandler can repeat the same-card check after
	 * the card-BIN lookup.
	 */
	private String creditCardid;
	private TextView brush_card_tv;
	private HXPos hxPos;
	/**
	 * Handles the card-BIN response that validateIsCreditCard requests, so it only runs in
	 * "chongzhi" mode with transferType "6".
	 */
	HttpsHandler searchhandler = new HttpsHandler() {
		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			RequestParamsCardBin paramsCardBin = new Gson().fromJson(
					msg.obj.toString(), RequestParamsCardBin.class);
			// Card types "02" and "03" are refused with the order-center dialog; any other value
			// goes on to the MAC step.
			cardType = paramsCardBin.getCARD_TYPE();
			if ("02".equals(cardType) || "03".equals(cardType)) {
				setDialog("抱歉不能使用信用卡进行还款");
			} else {
				if (creditCardid != null) {
					// A masked PAN "123456******7890" reduces to "1234567890"; if that equals
					// cardnum, the payer and payee cards count as the same card.
					if (cardnum.equals(creditCardid.substring(0, 6)
							+ creditCardid.subSequence(
									creditCardid.length() - 4,
									creditCardid.length()))) {
						setDialog("转账银行卡与支付银行卡不能是同一张，请去订单中心换张卡继续支付");
					} else {
						bluthPosManager.calMac(cardbean.getMaskedPAN(),
								cardbean.getPsamPin(), amt,
								cardbean.getEncTracks(),
								cardbean.getPsamTrack(), Ksn, app
										.getBaseBean().getTaccountId());
					}
				} else {
					bluthPosManager.calMac(cardbean.getMaskedPAN(),
							cardbean.getPsamPin(), amt,
							cardbean.getEncTracks(), cardbean.getPsamTrack(),
							Ksn, app.getBaseBean().getTaccountId());
				}
			}
		}
	};
	/**
	 * Receives the work keys requested by getworkKey and loads them into the reader.
	 */
	private HttpsHandler keyhandler = new HttpsHandler() {
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			PosSignResponse response = new Gson().fromJson(msg.obj.toString(),
					PosSignResponse.class);
			if ("hx1000".equals(postype)) {
				String mackey = response.getMacKey();
				// If the MAC key is shorter than the PIN key, it is repeated, so a 16-character
				// MAC key next to a 32-character PIN key becomes 32 characters before the hex
				// string is converted to bytes.
				if (response.getMacKey().length() != response.getPinKey()
						.length())
					mackey = mackey + mackey;
				HXPos.getObj().SendUpdateKey(
						212,
						Util.HexToBin(response.getPinKey()
								+ response.getPinKeyCheckValue() + mackey
								+ response.getMacKeyCheckValue()
								+ response.getTdkKey()
								+ response.getTdkKeyCheckValue()), 0, 0, 0);
			} else {
				// In the other path, each key is joined with its check value and passed to the
				// manager in the order TDK, MAC, PIN.
				bluthPosManager.disperseTDK(
						response.getTdkKey() + response.getTdkKeyCheckValue(),
						response.getMacKey() + response.getMacKeyCheckValue(),
						response.getPinKey() + response.getPinKeyCheckValue());
			}
		}
	};
	/**
	 * Receives reader events from BluthPosManager; they arrive in the order KSN, start swipe,
	 * swipe complete, MAC value, and a timeout, error or cancel finishes the activity.
	 */
	private PosHandler handler = new PosHandler() {

		@Override
		protected void onOutTime(String msg) {
			Toast.makeText(BluthPosActivity.this, msg, Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		@Override
		protected void onError(String errMsg) {
			Toast.makeText(BluthPosActivity.this, errMsg, Toast.LENGTH_SHORT)
					.show();
			finish();
		}

		@Override
		protected void OnReadCardInfo(String cardInfo) {
		}

		@Override
		protected void onGetKsn(String ksn) {
			Ksn = ksn;
			// The KSN is stored before the bind check because later steps (calMac, getworkKey)
			// read the field and not this argument.
			checkBoxBind(ksn);
		}

		@Override
		protected void onStartSwip(String msg) {
			// Passes the current mode to the reader; a type outside these five starts no swipe.
			if (type.equals("search")) {
				bluthPosManager.startSwipe(amt, "search");
			} else if (type.equals("recive")) {
				bluthPosManager.startSwipe(amt, "recive");
			} else if (type.equals("revocation")) {
				bluthPosManager.startSwipe(amt, "revocation");
			} else if (type.equals("chongzhi")) {
				bluthPosManager.startSwipe(amt, "chongzhi");
			} else if (type.equals("getCardNUM")) {
				bluthPosManager.startSwipe(amt, "getCardNUM");
			}
		}

		@Override
		protected void onCompleteSwip(CardBean cardBean) {
			cardbean = cardBean;
			String cardid = cardBean.getMaskedPAN();
			creditCardid = cardid;
			if (type.equals("search")) {
				amt = "";
			} else if (type.equals("recive")) {
			} else if (type.equals("chongzhi")) {
				// Without a destination card there is nothing to compare, so the MAC is computed
				// at once.
				if (cardnum == null) {
					cardBean.getPinLen();
					bluthPosManager.calMac(cardBean.getMaskedPAN(),
							cardBean.getPsamPin(), amt,
							cardBean.getEncTracks(), cardBean.getPsamTrack(),
							Ksn, app.getBaseBean().getTaccountId());
				} else {
					if (transferType != null
							&& "6".equalsIgnoreCase(transferType)) {
						String pl = cardBean.getPinLen();
						// A PIN length of "0" means no PIN was entered; the activity shows an
						// error and finishes before any request.
						if (!StringUtil.isEmpty(pl) && pl.equals("0")) {
							Toast.makeText(getApplicationContext(),
									"输入密码有误", Toast.LENGTH_LONG).show();
							finish();
							return;
						}
						// For credit-card repayment, the MAC step waits for the card-BIN lookup,
						// which continues in searchhandler.
						validateIsCreditCard(cardid);
					} else {
						if (cardnum.equals(cardid.substring(0, 6)
								+ cardid.subSequence(cardid.length() - 4,
										cardid.length()))) {
							setDialog("转账银行卡与支付银行卡不能是同一张，请去订单中心换张卡继续支付");
							return;
						}
						String pl = cardBean.getPinLen();
						if (!StringUtil.isEmpty(pl) && pl.equals("0")) {
							Toast.makeText(getApplicationContext(),
									"输入密码有误", Toast.LENGTH_LONG).show();
							finish();
							return;
						}
						bluthPosManager.calMac(cardBean.getMaskedPAN(),
								cardBean.getPsamPin(), amt,
								cardBean.getEncTracks(),
								cardBean.getPsamTrack(), Ksn, app
										.getBaseBean().getTaccountId());
					}
				}
			} else if (type.equals("revocation")) {
				amt = "";
			}
			// All modes except "chongzhi" compute the MAC here; "search" and "revocation" have
			// already cleared amt, so they send an empty amount.
			if (!type.equals("chongzhi")) {
				bluthPosManager.calMac(cardBean.getMaskedPAN(),
						cardBean.getPsamPin(), amt, cardBean.getEncTracks(),
						cardBean.getPsamTrack(), Ksn, app.getBaseBean()
								.getTaccountId());
			}
		}

		@Override
		protected void onGetMacValue(final String macValue) {
			// The MAC is stored in the card bean's format ID so that the signature result in
			// onActivityResult can read it back.
			cardbean.setFormatID(macValue);
			if (type.equals("recive")) {
				// Request code 2 brings the signature back to onActivityResult, which builds the
				// final result.
				Intent inRecive = new Intent(BluthPosActivity.this,
						posuserSignatureActivity.class);
				inRecive.putExtra("bluth", "bluth");
				startActivityForResult(inRecive, 2);
			} else if (type.equals("chongzhi")) {
				// The recharge flow does not return here: the signature screen receives everything
				// it needs and this activity stays open under it.
				Intent intent = new Intent(BluthPosActivity.this,
						posuserSignatureActivity.class);
				intent.putExtra("bluth", "bluthchongzhi");
				intent.putExtra("userId", userId);
				intent.putExtra("torderId", torderId);
				intent.putExtra("pwd", cardbean.getPsamPin());
				intent.putExtra("cardBean", cardbean);
				intent.putExtra("amt", amt);
				intent.putExtra("operType", operType);
				intent.putExtra("macValue", macValue);
				intent.putExtra("distinguish", "3");
				intent.putExtra("notifyMobileNo", notifyMobileNo);
				intent.putExtra("isSendSms", isSendSms);
				startActivity(intent);
			} else if (type.equals("revocation")) {
				// "revocation", "getCardNUM" and any other type return the card data straight to
				// the caller; only the first two add "distinguish".
				Intent in = new Intent();
				in.putExtra("pwd", cardbean.getPsamPin());
				in.putExtra("cardBean", cardbean);
				in.putExtra("amt", amt);
				in.putExtra("macValue", macValue);
				in.putExtra("distinguish", "3");
				setResult(RESULT_OK, in);
				finish();
			} else if (type.equals("getCardNUM")) {
				Intent in = new Intent();
				in.putExtra("pwd", cardbean.getPsamPin());
				in.putExtra("cardBean", cardbean);
				in.putExtra("amt", amt);
				in.putExtra("macValue", macValue);
				in.putExtra("distinguish", "3");
				setResult(RESULT_OK, in);
				finish();
			} else {
				Intent in = new Intent();
				in.putExtra("pwd", cardbean.getPsamPin());
				in.putExtra("cardBean", cardbean);

				in.putExtra("amt", amt);
				in.putExtra("macValue", macValue);
				setResult(RESULT_OK, in);
				finish();
			}
		}

		@Override
		protected void onFiled55Error(String result) {

		}

		@Override
		protected void onCancleSwiped(String result) {
			finish();
		}

	};
	// 检验蓝牙是否绑定
	private HttpsHandler checkBoxBindHandler = new HttpsHandler() {
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}

		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			if (Log.isLoggable(TAG, 3)) {
				Log.d(TAG, msg.obj.toString());
			}
			final ResponseParams4CheckBox response = new Gson().fromJson(
					msg.obj.toString(), ResponseParams4CheckBox.class);
			String[] paramNames = new String[] { "seq", "funCode", "retCode",
					"ksn", "userId", "taccountId", "bindState" };
			Map<String, String> map = response.getMap();
			boolean verifyMobRequestSign;
			// If the signature check throws, or returns false, the response is dropped with no
			// message, and the activity waits on the reader screen.
			try {
				verifyMobRequestSign = encryptManager.verifyMobRequestSign(
						paramNames, map);
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			if (!verifyMobRequestSign) {
				encryptManager = null;
				return;
			}
			if (response.getBindState().equals("1")) {// 已经绑定了蓝牙
				// 绑定的不是当前用户时提示蓝牙已经绑定的消息
				String userId = encryptManager
						.getDecryptDES(response.getUserId());
				if (!app.getBaseBean().getUserId().equals(userId)) {
					Toast.makeText(BluthPosActivity.this,
							getString(R.string.box_bind_with_others),
							Toast.LENGTH_SHORT).show();
					encryptManager = null;
					finish();
				} else {

					// 蓝牙是否登录1：是0：否
					if (response.getLoginState().equals("0")) {

						// 获取密钥
						getworkKey(Ksn);
					} else if (!"hx1000".equals(postype)) {
						
						if (!StringUtil.isEmpty(amt)) {
							
							// Removes the currency unit from the amount, so "12.50元" becomes
							// "12.50" before it reaches the reader.
							amt = amt.replace("元", "");
							
						}

						// Unlike onStartSwip, "getCardNUM" has no branch here.
						if (type.equals("search")) {
							bluthPosManager.startSwipe(amt, "search");
						} else if (type.equals("recive")) {
							bluthPosManager.startSwipe(amt, "recive");
						} else if (type.equals("revocation")) {
							bluthPosManager.startSwipe(amt, "revocation");
						} else if (type.equals("chongzhi")) {
							bluthPosManager.startSwipe(amt, "chongzhi");
						}

					}

					encryptManager = null;
				}
			} else if (response.getBindState().equals("0")) {
				// The dialog cannot be cancelled, so the user must either bind the reader to this
				// account or leave the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BluthPosActivity.this);
				builder.setMessage(R.string.boxBindContent);
				builder.setTitle(R.string.title_box_bind);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								bindBox(response.getKsn());
							}
						});
				builder.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// 已经取消蓝牙绑定
								finish();
							}
						});
				builder.create().show();
				encryptManager = null;
			}
		}

	};
	// 前台发送的绑定蓝牙的请求
	private HttpsHandler bindBoxHandler = new HttpsHandler() {
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			// A null response body is passed to Gson as null, which yields a null response object,
			// so the getters below require a body.
			ResponseParams4BindBox response = new Gson().fromJson(
					msg.obj != null ? msg.obj.toString() : null,
					ResponseParams4BindBox.class);
			String[] resParamNames = new String[] { "seq", "funCode", "retCode",
					"ksn", "userId", "taccountId" };
			// The map is filled field by field, with the sign included, because the signature is
			// checked against exactly these six names.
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
				flag = encryptManager.verifyMobRequestSign(resParamNames, map);
			} catch (Exception e) {
				return;
			}
			if (!flag) {
				return;
			} else {
				encryptManager = null;
			}
			if (response.getRetCode().equals("0000")) {// 绑定成功，开始下载秘钥到硬件
				// 下载秘钥
				getworkKey(Ksn);
			} else {
				Toast.makeText(BluthPosActivity.this, response.getRetMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Encrypts the swiped card number and asks the front server for its card-BIN data; the answer
	 * arrives in searchhandler.
	 */
	private void validateIsCreditCard(String cardNum) {
		// An existing manager is reused; a new one is only created and initialised when none is
		// held, and init failure stops the lookup silently.
		if (encryptManager == null) {
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		String cardnum = encryptManager.getEncryptDES(cardNum);

		ReauestCarBinParams request = RequestParamesUtil.getCardBin(app,
				encryptManager, cardnum, "1");
		request.setMobKey(encryptManager.getMobKey());
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		// The request is signed over its own parameter names; a signing failure drops the request,
		// so searchhandler never runs.
		try {
			String sign = encryptManager.getMobResSign(paramNames, map);
			request.setSign(sign);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Gson gson = new Gson();
		String request_url = gson.toJson(request);
		// This lookup goes to MOBILE_FRONT_SERVER_HOST, while the bind and key requests use
		// MOBILE_PAY_FRONT_SERVER_HOST.
		searchhandler.getHttpsResponse(this,
				Constant.MOBILE_FRONT_SERVER_HOST, request_url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluthpos_swiper);

		recive_ly = (LinearLayout) findViewById(R.id.recive_ly);
		recivemoney = (TextView) findViewById(R.id.recivemoney);
		// 左边
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setVisibility(View.GONE);

		brush_card_tv = (TextView) findViewById(R.id.brush_card_tv);
		
		// These extras may be absent, leaving the fields null; isSendSms then loses its "0"
		// default.
		isSendSms = getIntent().getStringExtra("isSendSms");
		notifyMobileNo = getIntent().getStringExtra("notifyMobileNo");
		operType = getIntent().getStringExtra("operType");

		// Only the title and prompt text depend on operType; the flow itself depends on type,
		// except that "6" also sets transferType.
		if (operType != null) {
			if (operType.equals("6")) {
				action_bar_title.setText("信用卡还款");
				// 转账类型转账方式 6 信用卡还款 7转账到储蓄卡
				transferType = operType;
			} else if (operType.equals("7")) {
				action_bar_title.setText("卡卡转账");
				// 转账类型转账方式 6 信用卡还款 7转账到储蓄卡
			} else if (operType.equals("0")) {
				action_bar_title.setText("话费充值");
			} else if (operType.equals("91")) {
				action_bar_title.setText("自来水缴费");
			} else if (operType.equals("92")) {
				action_bar_title.setText("电费缴费");
			} else if (operType.equals("101")) {

				action_bar_title.setText("查询余额");
				brush_card_tv.setText("请刷卡查询余额");
			} else if (operType.equals("100")) {
				action_bar_title.setText("收款");

			} else if (operType.equals("102")) {
				action_bar_title.setText("消费撤销");
				recivemoney.setText(getIntent().getStringExtra("amt"));
			}
		}
		Intent typein = getIntent();
		action = typein.getStringExtra("action");
		amt = typein.getStringExtra("amt");
		type = typein.getStringExtra("type");

		// Only "chongzhi" reads the user, order and destination-card extras; the other modes leave
		// them null.
		if (type.equals("chongzhi")) {
			userId = typein.getStringExtra("userId");
			torderId = typein.getStringExtra("torderId");
			cardnum = typein.getStringExtra("cardnum");
			recivemoney.setText(new StringBuilder().append(amt).append("元")
					.toString());
		}
		if (type.equals("recive")) {
			recive_ly.setVisibility(View.VISIBLE);
			recivemoney.setText(new StringBuilder().append(amt).append("元")
					.toString());
		}

		// The manager is fetched before gotoDeviceList because both connection paths call
		// initBluthPos on it.
		bluthPosManager = app.getAdapter(BluthPosManager.class);

		gotoDeviceList();
	}

	/**
	 * Connects straight away when the shared controller is already connected; otherwise the device
	 * list is opened and onActivityResult finishes the connection.
	 */
	private void gotoDeviceList() {
		// 状态 3 表示蓝牙已连接
		if (BluthPosManager.controller.getState() == 3) {
			Toast.makeText(BluthPosActivity.this, "蓝牙已连接。。。",
					Toast.LENGTH_SHORT).show();

			bluthPosManager.initBluthPos(this.getApplicationContext(),
					"bluthpos", handler);

		} else {
			// 如果蓝牙未连接则跳转到蓝牙列表页面
			Intent intent = new Intent(this, AtyDeviceList.class);
			startActivityForResult(intent, REQUEST_DEVICE_LIST);
		}

	}

	// 获取硬件密钥
	public void getworkKey(String ksn) {
		// The key request uses the Ksn field set in onGetKsn, not the ksn argument.
		BaseBean baseBean = app.getBaseBean();
		baseBean.getUserId();

		try {
			// 初始化加密管理对象
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
			return;
		}
		PosGetkeyBean request = RequestParamesUtil.getPosKey(app,
				encryptManager, baseBean.getTaccountId(),
				Ksn);

		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		try {
			String sign;
			sign = encryptManager.getMobResSign(paramNames, map);
			request.setSign(sign);
		} catch (Exception e) {
			return;
		}

		// Gson 序列化
		Gson gson = new Gson();
		String strRequest = gson.toJson(request);
		// The signed request is sent as JSON; keyhandler receives the answer and loads the keys
		// into the reader.
		keyhandler.getHttpsResponse(this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);

	}

	// //////////////////////蓝牙绑定////////////////////////////////////
	/**
	 * 校验蓝牙是否绑定
	 * 
	 * @param ksn
	 */
	private void checkBoxBind(String ksn) {
		// A null KSN sends no request, and the flow stops at this point.
		if (ksn != null) {
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The mob key is set before signing so that it is part of the signed map.
			RequestParams4CheckBox request = RequestParamesUtil.getBoxBindStatus(app, ksn);
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				String sign = encryptManager.getMobResSign(paramNames, map);
				request.setSign(sign);
			} catch (Exception e) {
				return;
			}
			String request_url = new Gson().toJson(request);
			checkBoxBindHandler.getHttpsResponse(this,
					Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url,
					Boolean.valueOf(false));
		}
	}

	/**
	 * 设备绑定
	 * 
	 * @param ksn
	 */
	private void bindBox(String ksn) {
		// 获取用户代码
		BaseBean bean = app.getBaseBean();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this,getString(R.string.encrypt_manager_error),Toast.LENGTH_SHORT).show();
			return;
		}
        String request_url = RequestParamesUtil.bindBox(app, encryptManager,
        		ksn, bean.getUserId(), bean.getTaccountId());
		bindBoxHandler.getHttpsResponse(this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url,
				Boolean.valueOf(true));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: REQUEST_ENABLE_BT retries the connection, REQUEST_DEVICE_LIST starts the
		// reader after a device is chosen, and 2 is the signature screen.
		switch (requestCode) {
		
		// 打开蓝牙
		case REQUEST_ENABLE_BT:

			if (resultCode == RESULT_OK) {

				gotoDeviceList();

			} else {
				finish();
			}
			break;
		case REQUEST_DEVICE_LIST:

			// A cancelled device list finishes the activity, because no reader is connected.
			if (resultCode == RESULT_OK) {

				bluthPosManager.initBluthPos(this.getApplicationContext(),
						"bluthpos", handler);
			} else {
				finish();
			}
			break;
		case 2:
			// The returned signature and phone number are added to the card data and MAC saved in
			// onGetMacValue, and the whole set goes back to the caller.
			if (resultCode == RESULT_OK) {

				String signature = data.getStringExtra("signature");
				String phoneNum = data.getStringExtra("phoneNum");

				Intent in = new Intent();
				in.putExtra("phoneNum", phoneNum);
				in.putExtra("pwd", cardbean.getPsamPin());
				in.putExtra("cardBean", cardbean);
				in.putExtra("amt", amt);
				in.putExtra("macValue", cardbean.getFormatID());
				in.putExtra("signature", signature);
				in.putExtra("action", action);
				setResult(RESULT_OK, in);
				finish();
			} else {
				// A cancelled signature opens the app center but does not finish this activity.
				Intent i = new Intent(BluthPosActivity.this,
						AppCenterActivity.class);
				startActivity(i);
			}

			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The reader is reset before any click is handled, so leaving through the action bar also
		// stops a swipe that is in progress.
		if (bluthPosManager != null)
			bluthPosManager.reset();
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The activity finishes first and then resets the reader, so a pending swipe does not
		// outlive the screen.
		super.onBackPressed();
		if (bluthPosManager != null)
			bluthPosManager.reset();
	}

	@SuppressWarnings("deprecation")
	private void setDialog(String message) {
		Dialog dialo = new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("订单中心",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (bluthPosManager != null) {
									bluthPosManager.reset();
								}
								Intent userin = new Intent(
										BluthPosActivity.this,
										TransactionActivity.class);
								startActivity(userin);
							}
						})
				.setNegativeButton("取消支付",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (bluthPosManager != null) {
									bluthPosManager.reset();
								}
								dialog.dismiss();
								finish();
								Intent userin = new Intent(
										BluthPosActivity.this,
										AppCenterActivity.class);
								startActivity(userin);
							}
						}).create();
		dialo.show();
		// Touching outside the dialog does not dismiss it, so the user must pick one of its
		// buttons.
		dialo.setCanceledOnTouchOutside(false);
	}

}
