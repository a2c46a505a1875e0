/*
 * Runs either a card-to-card transfer or a credit card repayment, chosen once in onCreate from the
 * paytype extra. On submit, checkInput validates the form, then searchCounterFee sends a signed
 * fee query. Its handler checks the reply's sign, shows the fee and checks the repayment bounds;
 * only then does orderBytransefer send a signed order, whose handler opens TransferConfirm. Both
 * requests and both replies use one EncryptManager key, made fresh in searchCounterFee, so each
 * submit starts a new key and the order reuses it. The card number can be typed or read from the
 * bound card reader through onActivityResult.
 */
package com.zalvovia.pay.aty.business.cardtransfer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.zalvovia.pay.aty.C821.BluthPosGetBankNum;
import com.zalvovia.pay.aty.business.box.GetBoxBankcardId;
import com.zalvovia.pay.aty.business.qpos.GetQposCardNumActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.CounterFeeRequestParams;
import com.zalvovia.pay.bean.CreditCardInfoResponse;
import com.zalvovia.pay.bean.CretidCardResponseParams;
import com.zalvovia.pay.bean.RechargeOrderReponseParams;
import com.zalvovia.pay.bean.ResponsCounterFeeParams;
import com.zalvovia.pay.business.bbpos.GetBBposCardNumActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

/**
 * 卡卡转账（paytype=transfer）与信用卡还款（paytype=creditCard）：输入收款卡号、户名、银行和金额，
 * 查手续费（0801）后下单（0102，operType 7 / 6），再到 TransferConfirm 刷卡付款。
 */
public class CardtransferActivity extends BaseActivity implements View.OnClickListener {

	/** 转账单笔限额（元） */
	private static final double TRANSFER_LIMIT = 50000;

	/**
	 * Request code for the card-reader screens; onActivityResult fills the card field only for
	 * this code.
	 */
	private static final int REQUEST_CARD_NUM = 1;

	private EditText recevecard_et;
	private EditText bankfrom_et;
	private EditText receviname_et;
	private EditText transfernum_et;
	private TextView handlingcharge_tv;
	private CheckBox addcommonman_ck;

	/** 1 信用卡还款，2 转账 */
	private String productId;
	/**
	 * Sent in the fee query: "6" for repayment, "7" for transfer.
	 */
	private String operType;
	/**
	 * Holds the encrypted fee from the fee reply, then its decrypted value in fen, which
	 * TransferConfirm receives as receiveFee.
	 */
	private String feeAmt;
	/**
	 * Set in initEncrypt, and the fee and order handlers read it, so they rely on a fee query
	 * having run first.
	 */
	private EncryptManager encryptManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardtransfer);
		// Any paytype other than creditCard, including none, makes this a transfer.
		boolean credit = "creditCard".equals(getIntent().getStringExtra("paytype"));
		productId = credit ? "1" : "2";
		operType = credit ? "6" : "7";

		TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setText(credit ? "信用卡还款" : "转账");
		findViewById(R.id.action_bar_left).setOnClickListener(this);
		((TextView) findViewById(R.id.cardtype_tv)).setText(credit ? "信用卡卡号：" : "收款卡号：");
		TextView read_tv = (TextView) findViewById(R.id.read_tv);
		read_tv.setText(credit ? "《信用卡还款业务须知》" : "《转账业务须知》");
		read_tv.setOnClickListener(this);

		recevecard_et = (EditText) findViewById(R.id.recevecard_et);
		bankfrom_et = (EditText) findViewById(R.id.bankfrom_et);
		receviname_et = (EditText) findViewById(R.id.receviname_et);
		transfernum_et = (EditText) findViewById(R.id.transfernum_et);
		if (!credit) {
			transfernum_et.setHint("单笔限额50,000");
		}
		handlingcharge_tv = (TextView) findViewById(R.id.handlingcharge_tv);
		addcommonman_ck = (CheckBox) findViewById(R.id.addcommonman_ck);
		findViewById(R.id.commonmanbt_click).setOnClickListener(this);
		findViewById(R.id.clear_bt).setOnClickListener(this);
		findViewById(R.id.getksn_bt).setOnClickListener(this);
		findViewById(R.id.transfer_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.commonmanbt_click:
			Intent list = new Intent(this, CommonManList.class);
			list.putExtra("productId", productId);
			startActivity(list);
			break;
		case R.id.clear_bt:
			recevecard_et.setText("");
			break;
		case R.id.getksn_bt:
			readCardNumber();
			break;
		case R.id.read_tv:
			startActivity(new Intent(this, "1".equals(productId) ? CreditNoticeAcitvity.class
					: ChargeNoticeActivity.class));
			break;
		case R.id.transfer_submit:
			// Checks the trimmed text; the fee and order steps read the fields again later, so
			// edits made while a request is out are what gets ordered.
			String error = checkInput(recevecard_et.getText().toString().trim(),
					receviname_et.getText().toString().trim(), transfernum_et.getText().toString().trim(),
					productId);
			if (error != null) {
				Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
			} else {
				searchCounterFee();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查输入
	 * 
	 * @return 错误提示，输入无误时为 null
	 */
	static String checkInput(String cardNo, String name, String amount, String productId) {
		// Only 12 to 19 digits pass; spaces or dashes fail.
		if (!cardNo.matches("\\d{12,19}")) {
			return "请输入正确的卡号";
		}
		if (StringUtil.isEmpty(name)) {
			return "请输入持卡人姓名";
		}
		// At most seven whole digits and two decimals, and above zero: "12.5" passes, while
		// "12.345" and "0.00" fail. The regex runs first, so parseDouble only ever sees a valid
		// number.
		if (!amount.matches("\\d{1,7}(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
			return "你输入的是无效金额";
		}
		// Only transfers have the 50,000 yuan cap, and the cap itself is allowed: "50000" passes,
		// "50000.01" fails.
		if ("2".equals(productId) && Double.parseDouble(amount) > TRANSFER_LIMIT) {
			return "不能超出转账限额";
		}
		return null;
	}

	/**
	 * 用绑定的刷卡器读卡号
	 */
	private void readCardNumber() {
		String hardType = app.getBaseBean().getHard_type();
		Intent intent = new Intent();
		// Chooses the reader screen from the user's hard_type, and onActivityResult reads the
		// number from the ksn extra; any other type gets a prompt to type the card number.
		if ("4".equals(hardType)) {
			intent.setClass(this, GetQposCardNumActivity.class);
			intent.putExtra("productId", productId);
			// Only the Qpos screen gets extras here: product id, amount "0" and type getCardNUM.
			intent.putExtra("amt", "0");
			intent.putExtra("type", "getCardNUM");
		} else if ("8".equals(hardType)) {
			intent.setClass(this, BluthPosGetBankNum.class);
		} else if ("9".equals(hardType)) {
			intent.setClass(this, GetBBposCardNumActivity.class);
		} else if ("2".equals(hardType)) {
			intent.setClass(this, GetBoxBankcardId.class);
		} else {
			Toast.makeText(this, "请手动输入卡号", Toast.LENGTH_SHORT).show();
			return;
		}
		startActivityForResult(intent, REQUEST_CARD_NUM);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores cancels, other request codes and results without a ksn extra, leaving the field
		// unchanged.
		if (requestCode == REQUEST_CARD_NUM && resultCode == RESULT_OK && data != null
				&& data.getStringExtra("ksn") != null) {
			recevecard_et.setText(data.getStringExtra("ksn"));
		}
	}

	private boolean initEncrypt() {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			// Makes a new random key on each submit; if that fails, an error is shown and the
			// query is not sent.
			encryptManager.initEncrypt();
			return true;
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * 查询手续费（0801）
	 */
	private void searchCounterFee() {
		if (!initEncrypt()) {
			return;
		}
		CounterFeeRequestParams request = RequestParamesUtil.getSearchCounterFee(app, encryptManager,
				transfernum_et.getText().toString().trim(), operType, recevecard_et.getText().toString().trim());
		try {
			// Signs the values named by getParamNames, in that order; if signing fails, the error
			// is only logged and the submit is dropped.
			request.setSign(encryptManager.getMobResSign(request.getParamNames(), request.getMap()));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		feeHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, new Gson().toJson(request));
	}

	private HttpsHandler feeHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			String json = msg.obj.toString();
			String[] paramNames;
			Map<String, String> map;
			String upCount = null;
			String downCount = null;
			// Repayment replies are parsed as CreditCardInfoResponse, which carries the bounds;
			// transfer replies leave upCount and downCount null, so the bound checks below are
			// skipped.
			if ("1".equals(productId)) {
				CreditCardInfoResponse credit = new Gson().fromJson(json, CreditCardInfoResponse.class);
				paramNames = credit.getParamNames();
				map = credit.getMap();
				feeAmt = credit.getFeeAmt();
				upCount = credit.getUpCount();
				downCount = credit.getDownCount();
			} else {
				ResponsCounterFeeParams fee = new Gson().fromJson(json, ResponsCounterFeeParams.class);
				paramNames = fee.getParamNames();
				map = fee.getMap();
				feeAmt = fee.getFeeAmt();
			}
			boolean flag = false;
			try {
				// The sign is checked before any field is decrypted; an exception while checking
				// counts as a failed check.
				flag = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!flag) {
				Toast.makeText(CardtransferActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Decrypts to fen; a null result from a wrong key or an unreadable value stops here
			// with a retry prompt.
			feeAmt = encryptManager.getDecryptDES(feeAmt);
			if (StringUtil.isEmpty(feeAmt)) {
				Toast.makeText(CardtransferActivity.this, "手续费查询失败，请重试！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Shown in yuan as the double prints: a fee of "250" fen shows 2.5.
			handlingcharge_tv.setText(Double.parseDouble(feeAmt) / 100 + "");
			// 还款额度以分为单位，upCount 为 0 表示不限最高
			double fen = Double.parseDouble(transfernum_et.getText().toString().trim()) * 100;
			if (downCount != null && fen < Double.parseDouble(downCount)) {
				Toast.makeText(CardtransferActivity.this, "不能低于最低还款额", Toast.LENGTH_SHORT).show();
				return;
			}
			if (upCount != null && Double.parseDouble(upCount) > 0 && fen > Double.parseDouble(upCount)) {
				Toast.makeText(CardtransferActivity.this, "不能超出还款限额", Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only when the sign, the fee and any bounds have all passed.
			orderBytransefer();
		}
	};

	/**
	 * 下单（0102）
	 */
	private void orderBytransefer() {
		String orderAmt = transfernum_et.getText().toString().trim();
		// Sent as "1" when the checkbox is ticked, otherwise "0".
		String isUserCard = addcommonman_ck.isChecked() ? "1" : "0";
		// 下单的手续费以元为单位（同 CommonManRechargeActivity），0801 答的是分
		CretidCardResponseParams request = RequestParamesUtil.getcretiCarOrder(app, encryptManager,
				encryptManager.getEncryptDES(app.getBaseBean().getUserId()),
				recevecard_et.getText().toString().trim(), bankfrom_et.getText().toString().trim(),
				receviname_et.getText().toString().trim(), encryptManager.getEncryptDES(orderAmt), "",
				isUserCard, "0", "", app.getBaseBean().getTaccountId(), handlingcharge_tv.getText().toString(), productId);
		// The user id and amount go encrypted with the fee query's key, the card, bank and name go
		// as typed, and the fee goes as the yuan text shown in handlingcharge_tv; the sign covers
		// the listed fields.
		try {
			request.setSign(encryptManager.getMobResSign(request.getParamNames(), request.getMap()));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		orderHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, new Gson().toJson(request));
	}

	private HttpsHandler orderHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			RechargeOrderReponseParams response = new Gson().fromJson(msg.obj.toString(),
					RechargeOrderReponseParams.class);
			boolean flag = false;
			try {
				flag = encryptManager.verifyMobRequestSign(response.getParamNames(), response.getMap());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!flag) {
				Toast.makeText(CardtransferActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// A correctly signed reply with an empty user id is treated as a failed order.
			if (StringUtil.isEmpty(response.getUserId())) {
				Toast.makeText(CardtransferActivity.this, "订单返回异常", Toast.LENGTH_SHORT).show();
				return;
			}
			// receiveAmt is in yuan as typed while receiveFee is in fen, and the user id is passed
			// decrypted.
			Intent confirm = new Intent(CardtransferActivity.this, TransferConfirm.class);
			confirm.putExtra("receiveAmt", transfernum_et.getText().toString().trim());
			confirm.putExtra("receiveFee", feeAmt);
			confirm.putExtra("receiveName", receviname_et.getText().toString().trim());
			confirm.putExtra("action", "3");
			confirm.putExtra("receiveCard", recevecard_et.getText().toString().trim());
			confirm.putExtra("productId", productId);
			confirm.putExtra("userId", encryptManager.getDecryptDES(response.getUserId()));
			confirm.putExtra("receiveOrderId", response.getTorderId());
			startActivity(confirm);
		}
	};
}
