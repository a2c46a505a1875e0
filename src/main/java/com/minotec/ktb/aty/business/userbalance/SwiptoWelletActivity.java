/*
 * Runs a screen for moving money into a wallet by card: the user types an amount on a custom popup
 * keypad, the app checks it against limits fetched at start-up, asks the server for the fee, shows
 * a two-step confirmation dialog, then places an order and opens a card-reading activity chosen by
 * the bound device type. Each server call builds a request through RequestParamesUtil, signs it
 * with an EncryptManager, sends it as JSON through an HttpsHandler, and checks the response
 * signature before using it. The steps must run in order: getLimitInfo fills singleLimit and
 * minLimit, searchCounterFee sets freet and moneyFlag, and only then can confirm_wallet open the
 * dialog. One encryptManager field is shared by all three requests and their handlers, and it is
 * set to null after the fee and order responses succeed.
 */
package com.minotec.ktb.aty.business.userbalance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.AmountUtils;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.minotec.ktb.aty.business.finacial.ServiceTermsWebviewActivity;
import com.minotec.ktb.finacial.swipcard.FinacialBoxActivity;
import com.minotec.ktb.finacial.swipcard.FinacialI21Activity;
import com.minotec.ktb.finacial.swipcard.FinacialQposActivity;
import com.minotec.ktb.finacial.swipcard.FinacialbbposActivity;
import com.minotec.ktb.finacial.swipcard.FinalcialC821Activity;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.CounterFeeRequestParams;
import com.zalvovia.pay.bean.CretidCardResponseParams;
import com.zalvovia.pay.bean.RechargeOrderReponseParams;
import com.zalvovia.pay.bean.RequestParamsLimitInfo;
import com.zalvovia.pay.bean.ResponsCounterFeeParams;
import com.zalvovia.pay.bean.ResponseParamsLimitInfo;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class SwiptoWelletActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = SwiptoWelletActivity.class.getSimpleName();

	private TextView server_notice;
	private Button nextBt, btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7,
			btn8, btn9, btn_clear, btn_conf, btn_del, btnPoint;

	/**
	 * Set true only after a fee response passes its signature check, and reset to false each time
	 * the keypad confirm key is pressed, so the next button works only for an amount whose fee has
	 * been fetched.
	 */
	private boolean moneyFlag = false;

	/**
	 * Created lazily by keyBoard and set back to null after a confirmed entry, so the next click
	 * rebuilds the keypad with a fresh EditText.
	 */
	private PopupWindow popupWindow;
	private EditText keyboard_show;
	/**
	 * Shared by the limit, fee and order requests; each response handler checks its signature and
	 * decrypts its fields with the same instance that signed the request.
	 */
	private EncryptManager encryptManager;
	private TextView get_amount_et, limit_tv, freet, transfermoney_tv,
			handling_tv, paymoney_tv, texttitle_tv;
	/**
	 * Editable text of keyboard_show; keypad keys insert into it at the current cursor position.
	 */
	private Editable editable;
	/**
	 * Decrypted single-transaction limit from the limit response; while it stays "0", any positive
	 * amount is rejected as over the limit.
	 */
	private String singleLimit = "0";
	/**
	 * Stays 0 unless the limit response carries a minimum, in which case there is no lower bound
	 * before that.
	 */
	private double minLimit = 0; // 单笔最小限额

	private LinearLayout yes_bt, cancle_bt, twocancle_bt, twoyes_bt,
			firstclick, twoclick, trasfer_shuaka_ly, cardtransfer_orderpay_ly;

	private RelativeLayout shuaka_rv;
	private View walletView;
	private LinearLayout actionBarLeft;
	private TextView actionTitle;
	private ImageView actionBarRight;
	/**
	 * Holds the confirmation dialog built in confirmOrderBy; the cancel and second confirm buttons
	 * dismiss it.
	 */
	private Dialog dialog;
    private ImageView shuaka_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_input);
		initView();
		// The limit request is sent as soon as the views exist, because the amount checks in
		// onClick compare against the values it returns.
		getLimitInfo();
	}

	private void initView() {
		actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
		actionTitle = (TextView) findViewById(R.id.action_bar_title);
		// Sets the action bar title, hides its right-hand icon and makes the left area close the
		// screen.
		actionTitle.setText("转入钱包");
		actionBarRight.setVisibility(View.GONE);
		actionBarLeft.setOnClickListener(this);

		get_amount_et = (TextView) findViewById(R.id.get_amount_et);
		freet = (TextView) findViewById(R.id.freet);
		server_notice = (TextView) findViewById(R.id.server_notice);
		nextBt = (Button) findViewById(R.id.confirm_wallet);
		limit_tv = (TextView) findViewById(R.id.limit_tv);

		get_amount_et.setOnClickListener(this);
		server_notice.setOnClickListener(this);
		nextBt.setOnClickListener(this);

	}

	/**
	 * Handles every click on the screen, the keypad and the confirmation dialog, telling them
	 * apart by view id.
	 */
	@Override
	public void onClick(View v) {

		// Every click path first needs keyboard_show for the cursor index, so the keypad is built
		// here if it does not exist yet.
		if (popupWindow == null) {
			keyBoard();
		}
		int index = keyboard_show.getSelectionStart();
		// Switching the input type to plain text on each click keeps the system keyboard from
		// taking over input meant for the popup keypad.
		keyboard_show.setInputType(InputType.TYPE_CLASS_TEXT);
		String str = null;
		
		
		switch (v.getId()) {
		
		case R.id.action_bar_left:
			finish();
			break;
		
		case R.id.cancle_bt:
			dialog.dismiss();
			break;
		// First confirmation step: hides the order summary, shows the card payment option and
		// swaps the first button row for the second, retitling the dialog.
		case R.id.yes_bt:
			cardtransfer_orderpay_ly.setVisibility(View.GONE);
			trasfer_shuaka_ly.setVisibility(View.VISIBLE);
			firstclick.setVisibility(View.GONE);
			twoclick.setVisibility(View.VISIBLE);
			texttitle_tv.setText("支付方式");

			shuaka_img.setImageResource(R.drawable.select);
			
			break;

		case R.id.twocancle_bt:
			dialog.dismiss();
			break;
			
		// Second confirmation step: places the order and closes the dialog; the card screen is
		// opened later by orderHadler.
		case R.id.twoyes_bt:
			orderBytransefer();
			dialog.dismiss();
			break;

		// Each digit key and the point key insert the button's own label at the cursor, so the
		// keypad layout decides which characters are typed.
		case R.id.keyboard_btn1:
			str = btn1.getText().toString();
			editable.insert(index, str);
			break;
		case R.id.keyboard_btn2:
			str = btn2.getText().toString();
			editable.insert(index, str);
			break;
		case R.id.keyboard_btn3:
			str = btn3.getText().toString();
			editable.insert(index, str);
			break;
		case R.id.keyboard_btnpoint:
			str = btnPoint.getText().toString();
			editable.insert(index, str);
			break;
		case R.id.keyboard_btn4:
			str = btn4.getText().toString();
			editable.insert(index, str);
			break;
		case R.id.keyboard_btn5:
			str = btn5.getText().toString();
			editable.insert(index, str);
			break;
		case R.id.keyboard_btn6:
			str = btn6.getText().toString();
			editable.insert(index, str);
			break;
		case R.id.keyboard_btn0:
			str = btn0.getText().toString();
			editable.insert(index, str);
			break;
		case R.id.keyboard_btn7:
			str = btn7.getText().toString();
			editable.insert(index, str);
			break;
		case R.id.keyboard_btn8:
			str = btn8.getText().toString();
			editable.insert(index, str);
			break;
		case R.id.keyboard_btn9:
			str = btn9.getText().toString();
			editable.insert(index, str);
			break;
		// Deletes the one character before the cursor when the field is not empty.
		case R.id.keyboard_btn_del:
			if (!StringUtil.isEmpty(keyboard_show.getText().toString())) {
				editable.delete(index - 1, index);
			}
			break;
		case R.id.keyboard_btn_clear:
			editable.clear();
			break;
		// Confirm key: formats the typed text into get_amount_et and, if the formatter throws,
		// shows an invalid-amount message and keeps the keypad open.
		case R.id.keyboard_btn_conf:
			try {
				get_amount_et.setText((AmountUtils.splitAmount(keyboard_show
						.getText().toString().trim())));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "你输入的是无效金额", Toast.LENGTH_SHORT).show();
				return;
			}

			// The keypad is closed and dropped once the text is accepted, and moneyFlag is cleared
			// so a stale fee cannot be used for the new amount.
			popupWindow.dismiss();
			popupWindow = null;

			String transfernum = get_amount_et.getText().toString()
					.trim();
			moneyFlag = false;
			if (StringUtil.isEmpty(transfernum)) {
				Toast.makeText(SwiptoWelletActivity.this, "你输入的是无效金额",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Thousands separators are stripped before the checks below; an amount that starts
			// with a point, such as ".5", is rejected.
			transfernum = transfernum.replaceAll("\\,", "");
			if (transfernum.indexOf(".") != -1) {
				if (transfernum.indexOf(".") == 0) {
					Toast.makeText(SwiptoWelletActivity.this, "你输入的是无效金额",
							Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					String number = null;
					String decimalNum = null;
					String[] transfernumSplit = transfernum.split("\\.");
					if (transfernumSplit.length > 1) {
						number = transfernumSplit[0];
						decimalNum = transfernumSplit[1];
					} else {
						number = transfernumSplit[0];
					}
				} catch (Exception e) {
					Toast.makeText(SwiptoWelletActivity.this, "你输入的是无效金额",
							Toast.LENGTH_SHORT).show();
					return;
				}

			}
			// Compares against the single limit, e.g. with singleLimit "500" an entry of "600" is
			// rejected before any fee is requested.
			double mon = Double.parseDouble(singleLimit);
			if (Double.parseDouble(get_amount_et.getText().toString()
					.replaceAll("\\,", "")) > mon) {
				Toast.makeText(SwiptoWelletActivity.this, "不能超出转入限额",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// A zero amount such as "0.00" is rejected here, so a fee is only requested for a
			// positive amount within the limit.
			try {
				if (Double.parseDouble(transfernum) == 0) {
					Toast.makeText(this, "请输入有效金额", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, "你输入的是无效金额", Toast.LENGTH_SHORT).show();
				return;
			}
			searchCounterFee();

			break;
		// Tapping the amount field shows the keypad pinned to the bottom of keyboard_root,
		// building it first if needed.
		case R.id.get_amount_et:
			if (popupWindow == null) {
				keyBoard();
			}
			popupWindow.showAtLocation(
					(View) findViewById(R.id.keyboard_root),
					Gravity.BOTTOM, 0, 0);
			popupWindow.update();
			break;
		// Opens the terms page in ServiceTermsWebviewActivity, passing the page name and title as
		// extras.
		case R.id.server_notice:
			Intent server = new Intent(this, ServiceTermsWebviewActivity.class);
			server.putExtra("pageName", "recharge.do");
			server.putExtra("pageTitle", "业务说明");
			startActivity(server);
			break;
		// Next button: checks, in order, that an amount exists, that it is within singleLimit,
		// that it is at least minLimit and that a fee was fetched for it, then opens the
		// confirmation dialog.
		case R.id.confirm_wallet:
			if (StringUtil.isEmpty(get_amount_et.getText().toString())) {
				Toast.makeText(SwiptoWelletActivity.this, "请输入转入金额",
						Toast.LENGTH_SHORT).show();
				return;
			}
			DecimalFormat dformat = new DecimalFormat("0.00");
			double amount = Double.parseDouble(get_amount_et.getText()
					.toString().replaceAll("\\,", ""));
			// A singleLimit that cannot be parsed only prints the error, so the check is skipped
			// and the minimum check still runs.
			try {
				double money = Double.parseDouble(singleLimit);
				if (amount > money) {
					Toast.makeText(SwiptoWelletActivity.this, "超出了单笔限额",
							Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The minimum is shown with two decimals, e.g. a minLimit of 10 gives "10.00" in the
			// message.
			if (amount < minLimit) {
				Toast.makeText(
						SwiptoWelletActivity.this,
						"转入金额不能低于" + dformat.format(minLimit) + "元",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!moneyFlag) {
				Toast.makeText(SwiptoWelletActivity.this, "金额输入错误",
						Toast.LENGTH_SHORT).show();
				return;
			}
			initDialog();
			break;
		}
	}

	/**
	 * Inflates the dialog layout afresh on each call and routes all its buttons to onClick before
	 * filling and showing it.
	 */
	public void initDialog() {
		walletView = LayoutInflater.from(this).inflate(
				R.layout.wallet_pay_dialog, null);
		yes_bt = (LinearLayout) walletView.findViewById(R.id.yes_bt);
		cancle_bt = (LinearLayout) walletView.findViewById(R.id.cancle_bt);
		twocancle_bt = (LinearLayout) walletView.findViewById(R.id.twocancle_bt);
		twoyes_bt = (LinearLayout) walletView.findViewById(R.id.twoyes_bt);
		transfermoney_tv = (TextView) walletView.findViewById(R.id.transfermoney_tv);
		handling_tv = (TextView) walletView.findViewById(R.id.handling_tv);
		paymoney_tv = (TextView) walletView.findViewById(R.id.paymoney_tv);
		shuaka_img = (ImageView) walletView.findViewById(R.id.shuaka_img);
		cardtransfer_orderpay_ly = (LinearLayout) walletView.findViewById(R.id.cardtransfer_orderpay_ly);
		trasfer_shuaka_ly = (LinearLayout) walletView.findViewById(R.id.isshuaka_ly);
		texttitle_tv = (TextView) walletView.findViewById(R.id.card_texttitle_tv);
		firstclick = (LinearLayout) walletView.findViewById(R.id.firstclick);
		twoclick = (LinearLayout) walletView.findViewById(R.id.twoclick);
		shuaka_rv = (RelativeLayout) walletView.findViewById(R.id.trasfer_shuaka_Rl);
		shuaka_rv.setOnClickListener(this);
		cancle_bt.setOnClickListener(this);
		yes_bt.setOnClickListener(this);
		twocancle_bt.setOnClickListener(this);
		twoyes_bt.setOnClickListener(this);

		confirmOrderBy();
		
	}

    /**
     * Fills the dialog with the amount, the fee and their sum, e.g. fee "2.50" plus amount
     * "1,000.00" gives 1002.5, formatted "1002.50" before splitAmount.
     */
    public void confirmOrderBy(){
    	Double countFee = Double.parseDouble(freet.getText().toString()) + Double.parseDouble(get_amount_et.getText().toString().replaceAll("\\,", ""));
    	transfermoney_tv.setText(AmountUtils.splitAmount(get_amount_et.getText().toString().replaceAll("\\,", "")));
    	handling_tv.setText(freet.getText().toString());
    	DecimalFormat format = new DecimalFormat("0.00");
    	paymoney_tv.setText(AmountUtils.splitAmount(format.format(countFee)));
    	
		// The dialog cannot be cancelled with the back key, so it is closed only through its own
		// buttons.
		dialog = new AlertDialog.Builder(this).setView(walletView).create();
		dialog.show();
		dialog.setCancelable(false);
		
    }
	/**
	 * 计算手续费
	 */
	public void searchCounterFee() {
		// Reuses the manager from the limit request when it is still set; a new one is created and
		// initialised only after a fee or order response has cleared it.
		if (encryptManager == null) {
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e1) {
				Toast.makeText(this, getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// Sends the amount with thousands separators removed; the mobKey must be set before the
		// sign is computed so it is part of the signed map.
		CounterFeeRequestParams request = RequestParamesUtil
				.getSearchCounterFee(
						app,
						encryptManager,
						get_amount_et.getText().toString().trim()
								.replaceAll("\\,", ""), "8", null);
		request.setMobKey(encryptManager.getMobKey());
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();

		try {

			// If signing fails the request is dropped without a message.
			request.setSign(encryptManager.getMobResSign(paramNames, map));

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Gson gson = new Gson();
		String request_url = gson.toJson(request);
		searchCounterhandler.getHttpsResponse(this,
				Constant.MOBILE_FRONT_SERVER_HOST, request_url);
	}

	/**
	 * Handles the fee response: checks the signature over five named fields and, on success,
	 * stores the decrypted fee in freet and allows the next step.
	 */
	HttpsHandler searchCounterhandler = new HttpsHandler() {
		public void onHttpError(android.os.Message msg) {
			super.onHttpError(msg);
		}

		public void onHttpFailure(android.os.Message msg) {
			super.onHttpFailure(msg);

		}

		public void onHttpSuccess(android.os.Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			ResponsCounterFeeParams respon = gson.fromJson(
					msg.obj.toString(), ResponsCounterFeeParams.class);

			// The sign value is put in the map but is not among the names listed for verification.
			String[] paramNames = new String[] { "seq", "funCode", "retCode",
					"rechargeAmt", "feeAmt" };

			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", respon.getSeq());
			map.put("funCode", respon.getFunCode());
			map.put("retCode", respon.getRetCode());
			map.put("rechargeAmt", respon.getRechargeAmt());
			map.put("feeAmt", respon.getFeeAmt());
			map.put("sign", respon.getSign());

			boolean flag = false;
			try {
				flag = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if (!flag) {
				Toast.makeText(SwiptoWelletActivity.this, "验签失败",
						Toast.LENGTH_SHORT).show();
			} else {
				// freet feeds both the dialog total and the order request, and moneyFlag becoming
				// true unlocks the next button.
				freet.setText(encryptManager.getDecryptDES(respon.getFeeAmt()));
				encryptManager = null;
				moneyFlag = true;
			}

		}
	};
	/**
	 * Handles the order response: checks its signature, then picks the card activity by the user's
	 * hard_type and passes it the decrypted pay amount, user id and order id.
	 */
	private HttpsHandler orderHadler = new HttpsHandler() {
		public void onHttpError(android.os.Message msg) {
			super.onHttpError(msg);
		}

		public void onHttpFailure(android.os.Message msg) {
			super.onHttpFailure(msg);

		}

		public void onHttpSuccess(android.os.Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			RechargeOrderReponseParams orderResponse = gson.fromJson(
					msg.obj != null ? msg.obj.toString() : null,
					RechargeOrderReponseParams.class);
			String[] paramNames = orderResponse.getParamNames();

			Map<String, String> map = orderResponse.getMap();

			boolean flag = false;
			try {
				flag = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if (!flag) {
				Toast.makeText(SwiptoWelletActivity.this, "验签失败",
						Toast.LENGTH_SHORT).show();
			} else {

				// 拉起刷卡界面
				Intent intent = new Intent();
				// With no hard_type bound, offers a dialog that opens UserActivity and stops
				// before any card screen.
				if (app.getBaseBean().getHard_type() == null
						|| "".equals(app.getBaseBean().getHard_type())) {

					Dialog dialog = new AlertDialog.Builder(SwiptoWelletActivity.this).setMessage("您还没有绑定设备，请去用户中心绑定")
							.setPositiveButton(
									"OK,去绑定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											Intent in = new Intent();
											in.setClass(
													SwiptoWelletActivity.this,
													UserActivity.class);
											startActivity(in);

											dialog.dismiss();

										}

									}).create();
					dialog.show();

					return;
				}
				// Maps hard_type "2", "9", "8", "6" and "4" to their card activities, some with a
				// "type" extra; any other value shows an unsupported-device message.
				if ("2".equals(app.getBaseBean().getHard_type())) {
					intent.setClass(SwiptoWelletActivity.this,
							FinacialBoxActivity.class);
				} else if ("9".equals(app.getBaseBean().getHard_type())) {
					intent.setClass(SwiptoWelletActivity.this,
							FinacialbbposActivity.class);
					intent.putExtra("type", "recive");
				} else if ("8".equals(app.getBaseBean().getHard_type())) {
					intent.setClass(SwiptoWelletActivity.this,
							FinalcialC821Activity.class);
					intent.putExtra("type", "chongzhi");
				} else if ("6".equals(app.getBaseBean().getHard_type())) {
					intent.setClass(SwiptoWelletActivity.this,
							FinacialI21Activity.class);
				} else if ("4".equals(app.getBaseBean().getHard_type())) {
					intent.setClass(SwiptoWelletActivity.this,
							FinacialQposActivity.class);
					intent.putExtra("type", "chongzhi");
				} else {
					Toast.makeText(SwiptoWelletActivity.this, "暂不支持此设备",
							Toast.LENGTH_LONG).show();
					return;
				}
				// All card activities get the same action and extras; payAmt and userId are
				// decrypted here with the manager that signed the order.
				intent.setAction("com.zalvovia.pay.box_action.get_card_info");
				String amt = encryptManager.getDecryptDES(orderResponse
						.getPayAmt());
				intent.putExtra("amt", amt);
				intent.putExtra("action", "3");
				intent.putExtra("userId", encryptManager.getDecryptDES(orderResponse.getUserId()));
				intent.putExtra("torderId", orderResponse.getTorderId());

				// The card screen is started only when the response carries a user id; the manager
				// is cleared first so the next fee or order request builds a new one.
				if (orderResponse.getUserId() != null
						&& !orderResponse.getUserId().equals("")) {
					Bundle bundle = new Bundle();
					String userId = orderResponse.getUserId();
					String orderAmt = orderResponse.getOrderAmt();
					String payAmt = orderResponse.getPayAmt();
					orderResponse.setUserId(encryptManager.getDecryptDES(userId));
					orderResponse.setOrderAmt(encryptManager
							.getDecryptDES(orderAmt));
					orderResponse.setPayAmt(encryptManager
							.getDecryptDES(payAmt));
					encryptManager = null;
					startActivity(intent);
				} else {
					Toast.makeText(SwiptoWelletActivity.this, "订单返回异常",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * Places the wallet order: always builds a new EncryptManager, encrypts the user id and
	 * amount, adds the account id and the fee from freet, signs and sends it to orderHadler.
	 */
	public void orderBytransefer() {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		CretidCardResponseParams request = RequestParamesUtil.getcretiCarOrder(
				app,
				encryptManager,
				encryptManager.getEncryptDES(app.getBaseBean().getUserId()),
				null,
				null,
				null,
				encryptManager.getEncryptDES(get_amount_et.getText().toString()
						.trim().replaceAll("\\,", "")), null, null, null,
				null, app.getBaseBean().getTaccountId(), freet.getText()
						.toString().trim(), "3");

		// The parameter names and map come from the request object itself, and a signing failure
		// drops the request silently.
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();

		try {
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			return;
		}

		Gson gson = new Gson();
		String request_url = gson.toJson(request);

		orderHadler.getHttpsResponse(this,
				Constant.MOBILE_FRONT_SERVER_HOST, request_url);
	}

	/**
	 * Requests the limits for the current account; the account id is encrypted and the signature
	 * covers the eight fields listed below.
	 */
	public void getLimitInfo() {
		String taccountId = app.getBaseBean().getTaccountId();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(SwiptoWelletActivity.this,
					getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		RequestParamsLimitInfo limitInfo = RequestParamesUtil
				.getSearchLimitInfo(app,
						encryptManager.getEncryptDES(taccountId), "0");
		limitInfo.setMobKey(encryptManager.getMobKey());
		String[] paramNames = new String[] { "seq", "funCode", "IMEI", "MAC",
				"IP", "mobKey", "riskType", "taccountId" };

		Map<String, String> map = new HashMap<String, String>();

		map.put("seq", limitInfo.getSeq());
		map.put("funCode", limitInfo.getFunCode());
		map.put("IMEI", limitInfo.getIMEI());
		map.put("MAC", limitInfo.getMAC());
		map.put("IP", limitInfo.getIP());
		map.put("mobKey", limitInfo.getMobKey());
		map.put("riskType", limitInfo.getRiskType());
		map.put("taccountId", limitInfo.getTaccountId());

		try {

			limitInfo.setSign(encryptManager.getMobResSign(paramNames, map));

		} catch (Exception e) {
			return;
		}

		Gson gson = new Gson();
		String request_url = gson.toJson(limitInfo);
		limitHadler.getHttpsResponse(this,
				Constant.MOBILE_FRONT_SERVER_HOST, request_url);
	}

	/**
	 * Handles the limit response: after the signature check it sets minLimit and singleLimit and
	 * writes the single limit, daily count and daily amount into limit_tv.
	 */
	private HttpsHandler limitHadler = new HttpsHandler() {
		public void onHttpError(android.os.Message msg) {
			super.onHttpError(msg);
		}

		public void onHttpFailure(android.os.Message msg) {
			super.onHttpFailure(msg);

		}

		public void onHttpSuccess(android.os.Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			ResponseParamsLimitInfo limitInfoResponse = gson.fromJson(msg.obj
					.toString(), ResponseParamsLimitInfo.class);

			String[] paramNames = new String[] { "seq", "funCode", "retCode",
					"limitAmt", "limitAccount", "singleLimit" };

			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", limitInfoResponse.getSeq());
			map.put("funCode", limitInfoResponse.getFunCode());
			map.put("retCode", limitInfoResponse.getRetCode());
			map.put("limitAmt", limitInfoResponse.getLimitAmt());
			map.put("limitAccount", limitInfoResponse.getLimitAccount());
			map.put("singleLimit", limitInfoResponse.getSingleLimit());
			map.put("sign", limitInfoResponse.getSign());

			boolean flag = false;
			try {
				flag = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			if (!flag) {
				Toast.makeText(SwiptoWelletActivity.this, "验签失败",
						Toast.LENGTH_SHORT).show();
			} else {
				// The minimum is parsed as sent, with no decryption, and only when present;
				// singleLimit is decrypted before use.
				if (limitInfoResponse.getLimitAmtMin() != null) {
					minLimit = Double.parseDouble(limitInfoResponse
							.getLimitAmtMin());
				}
				singleLimit = encryptManager.getDecryptDES(limitInfoResponse
						.getSingleLimit());
				limit_tv.setText("单笔限额"
						+ AmountUtils.splitAmount(encryptManager
								.getDecryptDES(limitInfoResponse
										.getSingleLimit())) + "，单日最多"
						+ encryptManager.getDecryptDES(limitInfoResponse
								.getLimitAccount())
						+ "笔，单日限额"
						+ AmountUtils.splitAmount(encryptManager
								.getDecryptDES(limitInfoResponse.getLimitAmt()))
						+ "\n" + "下一工作日到账");
			}

		}
	};

	/**
	 * Builds the popup keypad: five keyboard_height units tall and as wide as the display, not
	 * focusable, with every key routed to onClick.
	 */
	public void keyBoard() {

		View keyboardView = getLayoutInflater().inflate(R.layout.keyboard_view,
				null);
		Display display = getWindowManager().getDefaultDisplay();

		int height = (int) getResources().getDimension(R.dimen.keyboard_height);

		popupWindow = new PopupWindow(this);
		popupWindow.setContentView(keyboardView);
		popupWindow.setHeight(height * 5);
		popupWindow.setWidth(display.getWidth());
		popupWindow.setFocusable(false);

		// keyboard_show and editable are reassigned on each build, so they always point at the
		// current popup's text field.
		keyboard_show = (EditText) keyboardView
				.findViewById(R.id.keyboard_show);
		editable = keyboard_show.getEditableText();

		btn0 = (Button) keyboardView.findViewById(R.id.keyboard_btn0);
		btn0.setOnClickListener(this);

		btn1 = (Button) keyboardView.findViewById(R.id.keyboard_btn1);
		btn1.setOnClickListener(this);

		btn2 = (Button) keyboardView.findViewById(R.id.keyboard_btn2);
		btn2.setOnClickListener(this);

		btn3 = (Button) keyboardView.findViewById(R.id.keyboard_btn3);
		btn3.setOnClickListener(this);

		btn4 = (Button) keyboardView.findViewById(R.id.keyboard_btn4);
		btn4.setOnClickListener(this);

		btn5 = (Button) keyboardView.findViewById(R.id.keyboard_btn5);
		btn5.setOnClickListener(this);

		btn6 = (Button) keyboardView.findViewById(R.id.keyboard_btn6);
		btn6.setOnClickListener(this);

		btn7 = (Button) keyboardView.findViewById(R.id.keyboard_btn7);
		btn7.setOnClickListener(this);

		btn8 = (Button) keyboardView.findViewById(R.id.keyboard_btn8);
		btn8.setOnClickListener(this);

		btn9 = (Button) keyboardView.findViewById(R.id.keyboard_btn9);
		btn9.setOnClickListener(this);

		btnPoint = (Button) keyboardView.findViewById(R.id.keyboard_btnpoint);
		btnPoint.setOnClickListener(this);

		btn_del = (Button) keyboardView.findViewById(R.id.keyboard_btn_del);
		btn_del.setOnClickListener(this);

		btn_clear = (Button) keyboardView.findViewById(R.id.keyboard_btn_clear);
		btn_clear.setOnClickListener(this);

		btn_conf = (Button) keyboardView.findViewById(R.id.keyboard_btn_conf);
		btn_conf.setOnClickListener(this);

	}

}
