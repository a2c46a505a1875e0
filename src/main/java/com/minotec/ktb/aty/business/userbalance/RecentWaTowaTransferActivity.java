/*
 * Runs a screen that moves money from the signed-in user's wallet to another wallet, whose holder
 * name, number and id come from the "com" intent extra. On creation it builds the view and asks
 * for the current balance through balanceHandler, which checks the response signature and stores
 * the decrypted amount in the shared balance field. The transfer button runs yzParams, which
 * checks the amount against the per-transfer limit and that balance, then opens the password
 * dialog. Confirming the dialog calls walletTransfer, which encrypts and signs the fields and
 * posts them through waHandler. On success the activity opens BuyFinacSucess and finishes; on
 * error or failure the password dialog is shown again.
 */
package com.minotec.ktb.aty.business.userbalance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.AmountUtils;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.minotec.ktb.aty.business.finacial.BuyFinacSucess;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParams4QueryAccountBlance;
import com.zalvovia.pay.bean.RequestParamsWalletTra;
import com.zalvovia.pay.bean.ResponseRequestParamsUserBanlance;
import com.zalvovia.pay.bean.commonCardInfoBean;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

public class RecentWaTowaTransferActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout actionBarLeft;
	private ImageView actionBarRight;
	private TextView actionTitle;
	private TextView wa_recive_name, transfer_info, user_balance;
	private EditText transfer_acount;
	private ImageView clearnum_amount, head;
	private Button trasfer_bt;
	/**
	 * Per-transfer cap; yzParams compares it with the whole-number part of the typed amount.
	 */
	private int limitAmount = 100000;
	/**
	 * Written only by balanceHandler after a verified response, so until the balance arrives it
	 * stays 0.00 and yzParams rejects every positive amount as exceeding the balance.
	 */
	private double balance = 0.00;
	private LinearLayout cancle_bt, yes_bt;
	private EditText paypwd;
	private EncryptManager encryptManager;
	private Dialog dialog;
	/**
	 * Password dialog content, inflated once in initView and handed to the dialog that initDialog
	 * builds.
	 */
	private View v;
	private TextView text;
	/**
	 * Holds the typed password, and walletTransfer then overwrites it with its hashed and
	 * encrypted form.
	 */
	private String pwd;
	private boolean moneyFlag;
	private commonCardInfoBean com_2;
	private String taccountIdIn;
	private String reciveNum;
	private String reciveName;
	

	/**
	 * Handles the balance query; only a "0000" retCode is processed, and any other code shows
	 * retMsg.
	 */
	private HttpsHandler balanceHandler = new HttpsHandler() {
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
			Gson gson = new Gson();
			ResponseRequestParamsUserBanlance info = gson.fromJson(msg.obj.toString(),
					ResponseRequestParamsUserBanlance.class);
			if (info.getRetCode().equals("0000")) {
				String[] param = info.getParamNames();
				Map<String, String> map = info.getMap();
				boolean verifyReturnSign;
				try {
					// If verification throws, the handler returns without any message and the
					// balance is left unchanged.
					verifyReturnSign = encryptManager.verifyMobRequestSign(param, map);
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}
				if (!verifyReturnSign) {
					Toast.makeText(RecentWaTowaTransferActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
					return;
				} else {
					try {
						// If the decrypted text is not a number, the catch shows the raw decrypted
						// text and balance keeps its earlier value.
						balance = Double.parseDouble(encryptManager.getDecryptDES(info.getBalanceCash()));
						user_balance.setText(AmountUtils.splitAmount(encryptManager.getDecryptDES(info.getBalanceCash())));
					} catch (Exception e) {
						e.printStackTrace();
						user_balance.setText(encryptManager.getDecryptDES(info.getBalanceCash()));
					}
				}
			} else {
				Toast.makeText(RecentWaTowaTransferActivity.this, "错误信息是：" + info.getRetMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Handles the transfer request; on error or failure the password dialog is reopened with the
	 * typed password still in it, because the confirm path never clears the field.
	 */
	private HttpsHandler waHandler = new HttpsHandler() {
		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			dialog.show();
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			dialog.show();
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Intent in = new Intent();
			in.setClass(RecentWaTowaTransferActivity.this, BuyFinacSucess.class);
			in.putExtra("transfer", "yes");
			startActivity(in);
			// The dialog was dismissed before the request was sent, so it is closed here only if
			// it has been shown again since.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			finish();
			encryptManager = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_watransfer);
		initView();
		getUserBalance();
	}

	public void initView() {
		actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
		actionTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarRight.setVisibility(View.GONE);
		actionBarLeft.setOnClickListener(this);
		actionTitle.setText("转到卡通宝钱包");

		wa_recive_name = (TextView) findViewById(R.id.wa_recive_name);
		transfer_info = (TextView) findViewById(R.id.transfer_info);
		transfer_acount = (EditText) findViewById(R.id.transfer_acount);
		clearnum_amount = (ImageView) findViewById(R.id.clearnum_amount);
		user_balance = (TextView) findViewById(R.id.user_balance);
		head = (ImageView) findViewById(R.id.head);
		trasfer_bt = (Button) findViewById(R.id.trasfer_bt);
		trasfer_bt.setOnClickListener(this);
		clearnum_amount.setOnClickListener(this);

		v = LayoutInflater.from(this).inflate(R.layout.buyfinacialdialog, null);

		cancle_bt = (LinearLayout) v.findViewById(R.id.cancle_bt);
		yes_bt = (LinearLayout) v.findViewById(R.id.yes_bt);
		text = (TextView) v.findViewById(R.id.text);
		paypwd = (EditText) v.findViewById(R.id.paypwd);
		cancle_bt.setOnClickListener(this);
		yes_bt.setOnClickListener(this);
		text.setVisibility(View.GONE);

		// The activity must be started with a "com" extra, because both labels and the recipient
		// id used in walletTransfer are read from it.
		com_2 = (commonCardInfoBean) getIntent().getSerializableExtra("com");
		wa_recive_name.setText(com_2.getBankUserName());
		transfer_info.setText(com_2.getBankcard());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			this.finish();
			break;
		case R.id.trasfer_bt:
			yzParams();
			break;
		case R.id.clearnum_amount:
			transfer_acount.setText("");
			break;

		case R.id.cancle_bt:
			dialog.dismiss();
			paypwd.setText("");
			break;
		case R.id.yes_bt:
			// The password must be non-empty and at least 8 characters after trimming before a
			// request is sent.
			if (StringUtil.isEmpty(paypwd.getText().toString().trim())) {
				Toast.makeText(this, "请输入支付密码", Toast.LENGTH_SHORT).show();
				break;
			} else if (paypwd.getText().toString().trim().length() < 8) {
				Toast.makeText(this, "支付密码长度不正确", Toast.LENGTH_SHORT).show();
				break;
			} else {
				// Once the dialog is dismissed, further taps on confirm do nothing, so one dialog
				// showing sends at most one request.
				if (!dialog.isShowing()) {
					break;
				}
				dialog.dismiss();
				pwd = paypwd.getText().toString().trim();
				// 交易
				walletTransfer();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Validates the amount in order: empty, leading dot, limit, zero, then balance; only if all
	 * pass and a payment password is set does the dialog open. For example "100000.5" splits into
	 * 100000 and 5 and is over the limit, "100000.00" passes, and ".5" is rejected.
	 */
	public void yzParams() {
		String transfernum = transfer_acount.getText().toString().trim();
		moneyFlag = false;
		if (StringUtil.isEmpty(transfernum)) {
			Toast.makeText(this, "你输入的是无效金额", Toast.LENGTH_SHORT).show();
		} else {
			try {
			if (transfernum.indexOf(".") != -1) {
				if (transfernum.indexOf(".") == 0) {
					Toast.makeText(this, "你输入的是无效金额", Toast.LENGTH_SHORT).show();
					return;
				}
				String num = "";
				String num2 = "";
				try {
					// For "5." split drops the empty trailing part, so index 1 throws and the
					// amount is reported as invalid.
					num = transfernum.split("\\.")[0];
					num2 = transfernum.split("\\.")[1];
				} catch (Exception e) {
					Toast.makeText(this, "你输入的是无效金额", Toast.LENGTH_SHORT).show();
					return;
				}
				// The decimal part is parsed as an int, so "100000.00" gives 0 and is allowed.
				if (Integer.parseInt(num) > limitAmount) {
					Toast.makeText(this, "不能超出单笔限额", Toast.LENGTH_SHORT).show();
					return;
			
				} else if (Integer.parseInt(num) == limitAmount && Integer.parseInt(num2) > 0) {
					Toast.makeText(this, "不能超出单笔限额", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				if (Integer.parseInt(transfernum) > limitAmount) {
					Toast.makeText(this, "不能超出单笔限额", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			} catch (NumberFormatException e) {
				Toast.makeText(this, "不能超出单笔限额", Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				if (Double.parseDouble(transfernum) == 0) {
					Toast.makeText(this, "请输入有效金额", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "请输入有效金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty balance label is treated as insufficient funds.
			if (StringUtil.isEmpty(user_balance.getText().toString())) {
				Toast.makeText(this, "您的账户余额不足", Toast.LENGTH_SHORT).show();
			} else if (Double.parseDouble(transfernum) > balance) {
				Toast.makeText(this, "您的账户余额不足", Toast.LENGTH_SHORT).show();
			} else {
				moneyFlag = true;
				// An isSetPwd of "0" sends the user to set a payment password instead of opening
				// the dialog.
				if ("0".equals(app.getBaseBean().getIsSetPwd())) {
					Toast.makeText(this, "您还没有设置支付密码，请到用户中心设置", Toast.LENGTH_LONG).show();
				} else {
					initDialog();
				}
			}
		}
	}

	/**
	 * 查询钱包余额
	 */
	public void getUserBalance() {
		// Does nothing when the account id is empty, which leaves balance at 0.00.
		BaseBean baseBean = app.getBaseBean();
		String taccountId = baseBean.getTaccountId();
		if (!StringUtil.isEmpty(taccountId)) {
			try {
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams4QueryAccountBlance request = RequestParamesUtil.queryAccountBalanceInfo(
					app, encryptManager.getEncryptDES(taccountId));
			request.setMobKey(encryptManager.getMobKey());
			// Names of the fields covered by the request signature, in the order passed to
			// getMobResSign.
			String[] param = { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "taccountId" };
			Map<String, String> map = request.getMap();
			try {
				String mobSign = encryptManager.getMobResSign(param, map);
				request.setSign(mobSign);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			Gson gson = new Gson();
			String strRequest = gson.toJson(request);
			balanceHandler.getHttpsResponse(RecentWaTowaTransferActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
		}
	}
	/**
	 * 钱包到钱包
	 */
	public void walletTransfer(){
		// Not logged in: the login screen is opened with request code 2 and no transfer is sent.
		BaseBean baseBean = app.getBaseBean();
		boolean isLogin = baseBean.isLogin();
		if (!isLogin) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 2);
		} else {
			try {
				// The encryptor is fetched and initialised again before every transfer.
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			String taccountId = encryptManager.getEncryptDES(baseBean.getTaccountId());//付款人
			String turnInNum = encryptManager.getEncryptDES(com_2.getBankId());//收款人卡号
			String orderAmt = encryptManager.getEncryptDES(transfer_acount.getText().toString().trim());//转账金额
			// The password is MD5-hashed and Base64-encoded, then DES-encrypted, and the result
			// replaces pwd.
			pwd = encryptManager.getEncryptDES(encryptManager.encryptByMd5AndBASE64(pwd));
			//收款人手机号码
			String phoneNumIn = encryptManager.getEncryptDES(transfer_info.getText().toString().trim());
			//付款人手机号码
			String phoneNumOut = encryptManager.getEncryptDES(baseBean.getUserId());
			RequestParamsWalletTra params = RequestParamesUtil.getWalletTowallet(app, taccountId, turnInNum, orderAmt, pwd, phoneNumIn, phoneNumOut);
			params.setMobKey(encryptManager.getMobKey());
			// Signature field names for the transfer; every name must also be a key in wamap.
			String[] param = { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "taccountIdOut", "taccountIdIn", "orderAmt", "payPwd" };
			// The map is filled by hand from the request's getters, so each signed name matches
			// the value that Gson serialises.
			Map<String, String> wamap = new HashMap<String, String>();
			wamap.put("seq", params.getSeq());
			wamap.put("funCode", params.getFunCode());
			wamap.put("IMEI", params.getIMEI());
			wamap.put("MAC", params.getMAC());
			wamap.put("IP", params.getIP());
			wamap.put("mobKey", params.getMobKey());
			wamap.put("taccountIdOut", params.getTaccountIdOut());
			wamap.put("taccountIdIn", params.getTaccountIdIn());
			wamap.put("orderAmt", params.getOrderAmt());
			wamap.put("payPwd", params.getPayPwd());
			try {
				String mobSign = encryptManager.getMobResSign(param, wamap);
				params.setSign(mobSign);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			Gson gson = new Gson();
			String strRequest = gson.toJson(params);
			// Transfers go to the pay front server, while balance queries use the mobile front
			// server.
			waHandler.getHttpsResponse(RecentWaTowaTransferActivity.this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);
		}
	}
	/**
	 * Builds the dialog on first use and reuses it afterwards, so it keeps the same view and
	 * listeners.
	 */
	public void initDialog() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setView(v).create();
		}
		dialog.show();
		/** 在页面上点击一下无效果，防止点击外放让dialog消失 */
		dialog.setCanceledOnTouchOutside(false);
	}
}
