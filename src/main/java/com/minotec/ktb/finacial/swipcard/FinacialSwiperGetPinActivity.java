/*
 * Collects a six-digit PIN for a swiped card on a popup keypad whose digit keys are reshuffled
 * each time it opens. What happens on confirm depends on the launch extras. With a "torderId"
 * extra the activity signs and sends a wallet payment itself. On a verified reply it opens the
 * success screen, then compresses the cardholder signature image and uploads it. In the other
 * modes confirm returns the PIN, card, amount, signature and phone number to the caller through
 * setResult. The handlers share encryptManager, which is re-initialised before each outgoing
 * request and cleared once a verified reply has been handled.
 */
package com.minotec.ktb.finacial.swipcard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.AmountUtils;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.business.box.BoxSwiperResultActivity;
import com.zalvovia.pay.aty.business.recharge.RechargeSuccessActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.RequestParamswalletpay;
import com.zalvovia.pay.bean.ResponseParams4UserRecharge;
import com.zalvovia.pay.bean.ResponseParamspaysuccess;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.ImageUtils;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Listens for clicks on the screen and keypad buttons, and for a long press on the keypad delete
 * key.
 */
public class FinacialSwiperGetPinActivity extends BaseActivity implements
		View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = FinacialSwiperGetPinActivity.class
			.getSimpleName();

	private Button btnConfirm;
	private TextView tvGetPin;

	/**
	 * Card read by the swiper, passed in through the "cardBean" extra; its masked PAN fills the
	 * card number field.
	 */
	private CardBean cardBean = null;

	private EditText etCardNum;

	private Button btn0;
	private Button btn1;
	private Button btn2;

	private Button btn6;

	private Button btn5;
	private Button btn4;
	private Button btn3;
	private Button btn9;
	private Button btn8;
	private Button btn7;

	private Button btn_del;
	private Button btn_clear;
	private Button btn_conf;
	private EditText keyboard_show;

	private PopupWindow popupWindow;

	/**
	 * Live text of the keypad's display field, so digit, delete and clear presses edit what the
	 * user sees directly.
	 */
	private Editable editable;
	/**
	 * Amount from the launch extras; the value "0.01" hides the amount row and keeps the phone
	 * number row hidden.
	 */
	private String amt;

	/**
	 * Acquired and initialised just before each signed request, used by the matching handler to
	 * check the reply's signature, then set to null once a verified reply is handled.
	 */
	private EncryptManager encryptManager = null;
	/**
	 * Filled from a verified payment reply and read by uploadPic, so they must be set before the
	 * signature upload begins.
	 */
	private String orderid;
	private String merId;
	private String transTime;

	private TableRow payrow_row;
	private EditText et_pay_num;
	/**
	 * Set to "ordertype" only in order mode, which makes confirm call orderpay instead of
	 * returning a result.
	 */
	private String usertype = "";
	/**
	 * When false, the confirm button does nothing, so the PIN cannot leave this screen.
	 */
	private boolean isReturnPWD;
	/**
	 * Order-mode values from the intent; ditiguish is derived from the device hard_type in
	 * onCreate and stays null for other types.
	 */
	private String useId, torderId, ditiguish;
	private EditText et_moblie_num;
	private TableRow rw_moblie_num;
	private LinearLayout content_ly;
	private String boxtype;
	/**
	 * Path of the signature image; after a verified payment it is compressed and uploaded only if
	 * it is non-null.
	 */
	private String signature;
	private Bitmap bitmap = null;
	/**
	 * Compressed signature file being uploaded; it is deleted after the server confirms the upload
	 * with a valid signature.
	 */
	private File file;

	/**
	 * Handles a recharge reply: parses the JSON, rebuilds the signed fields and opens the result
	 * screen only if the signature verifies.
	 */
	private HttpsHandler handler = new HttpsHandler() {
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);

			ResponseParams4UserRecharge resParam = new Gson().fromJson(msg.obj
					.toString(), ResponseParams4UserRecharge.class);

			// The signature is checked over these seven names in this order, plus "sign"; the
			// order and the map keys must match the server's signing.
			String[] paramName = { "seq", "funCode", "retCode", "paySta",
					"chargeAmt", "userId", "chargeType" };
			Map<String, String> mapParam = new HashMap<String, String>();
			mapParam.put("seq", resParam.getSeq());
			mapParam.put("funCode", resParam.getFunCode());
			mapParam.put("retCode", resParam.getRetCode());
			mapParam.put("paySta", resParam.getPaySta());
			mapParam.put("chargeAmt", resParam.getChargeAmt());
			mapParam.put("userId", resParam.getUserId());
			mapParam.put("chargeType", resParam.getChargeType());
			mapParam.put("sign", resParam.getSign());
			boolean b = false;
			try {
				b = encryptManager.verifyMobRequestSign(paramName, mapParam);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A failed check or an exception leaves b false, and the reply is then ignored with no
			// navigation.
			if (b) {
				Intent i = new Intent(FinacialSwiperGetPinActivity.this,
						BoxSwiperResultActivity.class);

				Bundle bundle = new Bundle();
				// "0000" is the success code. Any other code sends result 0 with the server's
				// retMsg; success sends result 1.
				if (!resParam.getRetCode().equals("0000")) {
					bundle.putInt("result", 0);
					bundle.putString("retMsg", resParam.getRetMsg());
				} else {
					bundle.putInt("result", 1);

				}
				i.putExtras(bundle);
				startActivity(i);
				FinacialSwiperGetPinActivity.this.finish();
			}

		};
	};

	/**
	 * Handles the reply to orderpay: shows a toast on error or failure, and on success verifies
	 * the signature before moving on.
	 */
	private HttpsHandler payHandler = new HttpsHandler() {
		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			Toast.makeText(FinacialSwiperGetPinActivity.this, "付款失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			Toast.makeText(FinacialSwiperGetPinActivity.this, "付款失败",
					Toast.LENGTH_SHORT).show();
		}

		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			// A null message body is passed to Gson as null. Gson then returns null, and the
			// getter calls below would fail.
			ResponseParamspaysuccess resParam = new Gson().fromJson(
					msg.obj != null ? msg.obj.toString() : null,
					ResponseParamspaysuccess.class);

			// Nine signed fields plus "sign" are checked, in the order the server signs them.
			String[] paramName = { "seq", "funCode", "retCode", "torderId",
					"paySta", "orderAmt", "channelid", "userId", "orderId" };

			Map<String, String> mapParam = new HashMap<String, String>();
			mapParam.put("seq", resParam.getSeq());
			mapParam.put("funCode", resParam.getFunCode());
			mapParam.put("retCode", resParam.getRetCode());
			mapParam.put("torderId", resParam.getTorderId());
			mapParam.put("paySta", resParam.getPaySta());
			mapParam.put("orderAmt", resParam.getOrderAmt());
			mapParam.put("channelid", resParam.getChannelid());
			mapParam.put("userId", resParam.getUserId());
			mapParam.put("orderId", resParam.getOrderId());
			mapParam.put("sign", resParam.getSign());

			boolean b;
			try {
				// An exception during verification is reported like a mismatch and stops handling,
				// so no navigation or upload happens.
				b = encryptManager.verifyMobRequestSign(paramName, mapParam);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(FinacialSwiperGetPinActivity.this, "验签失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!b) {
				Toast.makeText(FinacialSwiperGetPinActivity.this, "验签失败",
						Toast.LENGTH_SHORT).show();
			} else {
				// These three values feed uploadPic, which runs later in this same branch, so they
				// must be stored before smallPic is called.
				transTime = resParam.getDateTime();
				orderid = resParam.getTorderId();
				merId = resParam.getChannelid();
				Intent in = new Intent(FinacialSwiperGetPinActivity.this,
						RechargeSuccessActivity.class);

				Bundle budle = new Bundle();
				resParam.setOrderAmt(resParam.getOrderAmt());
				// The userId in the reply is encrypted; it is decrypted before the response object
				// goes to the success screen.
				resParam
						.setUserId(encryptManager.getDecryptDES(resParam
								.getUserId()));
				budle.putSerializable("response", resParam);
				in.putExtras(budle);
				startActivity(in);

				// Cleared after this verification; uploadPic fetches and initialises a fresh
				// manager for the upload request.
				encryptManager = null;
				try {
					// Any exception while compressing or sending the signature only shows a toast;
					// the payment result is already shown.
					if (signature!=null) {
						smallPic(signature);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(FinacialSwiperGetPinActivity.this,
							"持卡人签名上传失败" + "\n ", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/**
	 * Handles the signature upload reply; only a verified success deletes the local file.
	 */
	private HttpsHandler uploadUserSignHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			// A failure reply is parsed only for its retMsg, which is appended to the failure
			// toast.
			BaseResponseParams resParam = new Gson().fromJson(msg.obj
					.toString(), BaseResponseParams.class);
			encryptManager = null;
			Toast.makeText(FinacialSwiperGetPinActivity.this,
					"持卡人签名上传失败" + "\n " + resParam.getRetMsg(),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			encryptManager = null;
		}

		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			BaseResponseParams resParam = new Gson().fromJson(msg.obj
					.toString(), BaseResponseParams.class);
			String[] paramName = { "seq", "funCode", "retCode" };
			Map<String, String> mapParam = new HashMap<String, String>();
			mapParam.put("seq", resParam.getSeq());
			mapParam.put("funCode", resParam.getFunCode());
			mapParam.put("retCode", resParam.getRetCode());
			mapParam.put("sign", resParam.getSign());
			boolean b;
			try {

				// If verification fails or throws, the method returns before clearing
				// encryptManager, showing the success toast or deleting the file.
				b = encryptManager.verifyMobRequestSign(paramName, mapParam);
				if (!b) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			encryptManager = null;
			Toast.makeText(FinacialSwiperGetPinActivity.this, "持卡人签名上传成功",
					Toast.LENGTH_SHORT).show();
			
			 // The compressed file is removed only after a verified success, so a failed upload
			 // leaves it on disk.
			 if (file != null && file.exists()) { 
				 file.delete(); 
			 }

		}

		@Override
		public void onHttpSessionTimeOut(Message msg) {
			super.onHttpSessionTimeOut(msg);
		}
	};

	/**
	 * Needs file, orderid, merId and transTime already set, as smallPic and payHandler do. Returns
	 * silently if the encryption manager cannot be initialised.
	 */
	private void uploadPic() {
		// 初始化加密管理器
		encryptManager = app.getAdapter(EncryptManager.class);
		try {
			encryptManager.initEncrypt();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String request_url = RequestParamesUtil.uploadPicture(app,
				encryptManager,orderid,merId,transTime,"7010","");
		// 发送请求
		uploadUserSignHandler.postHttp(this,
				Constant.MOBILE_PAY_FRONT_UP_LOAD_PICTURE, request_url, file);
	}

	/**
	 * Picks one of three modes from the extras: order payment when "torderId" is present; PIN
	 * return when the bundle has "type-box"; otherwise PIN return disabled. With no extras it only
	 * shows a missing-data toast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box_get_pin);
		et_moblie_num = (EditText) findViewById(R.id.et_moblie_num);
		rw_moblie_num = (TableRow) findViewById(R.id.rw_moblie_num);
		content_ly = (LinearLayout) findViewById(R.id.content_ly);

		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				Bundle bundle = getIntent().getExtras();

				if (getIntent().getStringExtra("torderId") != null) {
					isReturnPWD = true;
					usertype = "ordertype";
					useId = getIntent().getStringExtra("useId");
					torderId = getIntent().getStringExtra("torderId");
					amt = getIntent().getStringExtra("amt");
					cardBean = (CardBean) bundle.getSerializable("cardBean");
					signature=bundle.getString("signature");

					// Maps the device hard_type to ditiguish: "6" gives "6", "2" gives "0", "9"
					// gives "4", and any other type leaves it null.
					if ("6".equals(app.getBaseBean().getHard_type())) {
						ditiguish = "6";
					} else if ("2".equals(app.getBaseBean().getHard_type())) {
						ditiguish = "0";
					} else if ("9".equals(app.getBaseBean().getHard_type())) {
						ditiguish = "4";
					}
				} else {
					if (bundle.containsKey("type-box")) {
						isReturnPWD = true;
						amt = bundle.getString("amt");
						signature=bundle.getString("signature");
						cardBean = (CardBean) bundle.getSerializable("cardBean");
						// Only amounts other than "0.01" show the phone number row and the content
						// area.
						if ("0.01".equals(amt)) {

						} else {
							rw_moblie_num.setVisibility(View.VISIBLE);
							content_ly.setVisibility(View.VISIBLE);

						}

					} else {
						isReturnPWD = false;

						amt = bundle.getString("amt");
						signature=bundle.getString("signature");
						// Normalises the amount to two decimals, for example "5" becomes "5.00"
						// and "0.5" becomes "0.50".
						DecimalFormat decimalFormat = new DecimalFormat(
								"##0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
						amt = decimalFormat.format(Double.valueOf(amt));
						cardBean = (CardBean) bundle.getSerializable("cardBean");

					}

				}

			} else {
				Toast.makeText(this, getString(R.string.miss_date),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * initView runs on every start, so the views are rebound and the keypad popup is rebuilt each
	 * time the activity becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initView();

	}

	private void initView() {
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);
		etCardNum = (EditText) findViewById(R.id.et_card_num);
		etCardNum.setEnabled(false);
		if (cardBean != null)
			etCardNum.setText(cardBean.getMaskedPAN());
		tvGetPin = (TextView) findViewById(R.id.tv_get_pin);
		tvGetPin.setOnClickListener(this);
		// 标题栏
		TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_right.setOnClickListener(this);
		action_bar_left.setOnClickListener(this);
		action_bar_title.setText(getString(R.string.title_box_swiper));
		payrow_row = (TableRow) findViewById(R.id.payrow_row);
		et_pay_num = (EditText) findViewById(R.id.et_pay_num);
		// Uses the same "0.01" rule as onCreate to hide the amount row.
		if ("0.01".equals(amt)) {
			payrow_row.setVisibility(View.GONE);

		} else {

		}
		et_pay_num.setText(AmountUtils.splitAmount(amt));
		et_pay_num.setFocusable(false);

		// 随机数字键盘的视图
		LayoutInflater inflater = getLayoutInflater();
		View keyboardView = inflater.inflate(R.layout.random_keyboard, null);
		Display disp = getWindowManager().getDefaultDisplay();
		int keyboardHeight = (int) getResources().getDimension(
				R.dimen.keyboard_height);
		// A popup still showing from an earlier start is dismissed before its reference is
		// replaced by the new one.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		popupWindow = new PopupWindow(this);
		popupWindow.setContentView(keyboardView);
		// Five key heights tall and as wide as the display.
		popupWindow.setHeight(keyboardHeight * 5);
		popupWindow.setWidth(disp.getWidth());
		// Not focusable, so the keypad does not take input focus from the activity window.
		popupWindow.setFocusable(false);
		keyboard_show = (EditText) keyboardView
				.findViewById(R.id.keyboard_show);
		editable = keyboard_show.getEditableText();
		// keyboard_btn0-9 10个数字，一个删除，一个清空，一个确定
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
		btn_del = (Button) keyboardView.findViewById(R.id.keyboard_btn_del);
		btn_del.setOnClickListener(this);
		btn_del.setOnLongClickListener(this);
		btn_clear = (Button) keyboardView.findViewById(R.id.keyboard_btn_clear);
		btn_clear.setOnClickListener(this);
		btn_conf = (Button) keyboardView.findViewById(R.id.keyboard_btn_conf);
		btn_conf.setOnClickListener(this);
	}

	/**
	 * Handles both the screen buttons and the keypad keys; the cursor index is read first because
	 * the digit and delete keys edit at that position.
	 */
	@Override
	public void onClick(View v) {
		int index = keyboard_show.getSelectionStart();
		switch (v.getId()) {
		// The digit labels are reshuffled before every display of the keypad.
		case R.id.tv_get_pin:
			updateKeyBoard();
			popupWindow.showAtLocation(
					(View) this.findViewById(R.id.keyboard_root), Gravity.BOTTOM, 0, 0);
			popupWindow.update();
			break;
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
			Intent intent = new Intent(this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.keyboard_btn0:
		case R.id.keyboard_btn1:
		case R.id.keyboard_btn2:
		case R.id.keyboard_btn3:
		case R.id.keyboard_btn4:
		case R.id.keyboard_btn5:
		case R.id.keyboard_btn6:
		case R.id.keyboard_btn7:
		case R.id.keyboard_btn8:
		case R.id.keyboard_btn9:
			// Inserts the button's label, not a digit implied by its id, since updateKeyBoard
			// relabels the keys each time.
			String data = ((Button) v).getText().toString();
			editable.insert(index, data);
			break;
		// Removes the one character before the cursor, and only when the field is not empty.
		case R.id.keyboard_btn_del:
			String str1 = keyboard_show.getText().toString();
			if (!StringUtil.isEmpty(str1))
				editable.delete(index - 1, index);
			break;
		case R.id.keyboard_btn_clear:
			editable.clear();
			break;
		// Copies the typed digits to tvGetPin, the text read as the PIN on confirm, then hides the
		// keypad.
		case R.id.keyboard_btn_conf:
			tvGetPin.setText(keyboard_show.getText());
			popupWindow.dismiss();

			btnConfirm.requestFocus();
			break;
		// The PIN must be exactly six characters; otherwise a toast is shown and nothing else
		// happens.
		case R.id.btn_confirm:// 点击确定按钮
			if (isReturnPWD) {
				String pwd = tvGetPin.getText().toString();
				if (pwd.length() != 6) {
					Toast.makeText(this, getString(R.string.pay_pwd_error),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					Intent data2 = new Intent();

					if (pwd != null) {
						data2.putExtra("pwd", pwd);

					}
					
					if (cardBean != null) {
						data2.putExtra("cardBean", cardBean);
					}
					if(amt != null){
						data2.putExtra("amt", amt);
					}
					if(amt != null){
						data2.putExtra("signature", signature);
					}
					// Order mode pays directly through orderpay, and data2 is not used on that
					// path.
					if (usertype.equals("ordertype")) {
						orderpay();
					} else {
						String phoneNum = et_moblie_num.getText().toString()
								.trim();
						// The phone number is optional; if given, it must pass isMobleNumber or
						// confirm stops with a toast.
						if (!StringUtil.isEmpty(phoneNum)) {
							if (!StringUtil.isMobleNumber(phoneNum)) {
								Toast.makeText(FinacialSwiperGetPinActivity.this,"请填写正确的手机号",Toast.LENGTH_SHORT).show();
								return;
							}
						}
						data2.putExtra("phoneNum", phoneNum);
						// Returns pwd, cardBean, amt, signature and phoneNum to the calling
						// activity and closes this screen.
						setResult(RESULT_OK, data2);
						finish();

					}

				}

			}
			break;
		// Any other clicked id throws, so a new clickable view bound to this listener needs its
		// own case.
		default:
			throw new IllegalArgumentException(
					getString(R.string.click_key_error));
		}
	}

	/**
	 * Relabels the keys so that button N shows keys[N], which places the ten digits in a new
	 * arrangement each time.
	 */
	private void updateKeyBoard() {
		int[] keys = getRandomNum();
		btn0.setText(keys[0] + "");
		btn1.setText(keys[1] + "");
		btn2.setText(keys[2] + "");
		btn3.setText(keys[3] + "");
		btn4.setText(keys[4] + "");
		btn5.setText(keys[5] + "");
		btn6.setText(keys[6] + "");
		btn7.setText(keys[7] + "");
		btn8.setText(keys[8] + "");
		btn9.setText(keys[9] + "");
	}

	/**
	 * Builds a random ordering of the digits 0 to 9 with SecureRandom, drawing again until each
	 * slot gets a digit not yet used.
	 */
	private int[] getRandomNum() {
		Random random = new SecureRandom();
		int[] keys = new int[10];
		boolean flag = false, isNine = true;
		for (int i = 0; i < 10; i++) {
			boolean isRandom = true;
			while (isRandom) {
				int key = random.nextInt(10);
				// The array starts as all zeros, so a drawn 0 always looks taken to the duplicate
				// check. The first 0 drawn is accepted by leaving the slot's default 0 and ending
				// the redraw; isNine then makes later 0 draws retry.
				if (key == 0 && isNine) {
					flag = false;
					isNine = false;
					isRandom = false;
				}

				// Checks all ten slots, including unfilled ones that still hold 0. This is
				// harmless for non-zero keys. Example: with keys = {3,0,...}, drawing 3 matches
				// slot 0 and is drawn again, while drawing 7 matches nothing and is stored.
				for (int temp : keys) {
					if (key != temp) {
						flag = true;
					} else {
						flag = false;
						break;
					}
				}
				if (flag) {
					keys[i] = key;
					isRandom = false;
				}
			}
		}
		return keys;
	}

	/**
	 * A long press on delete clears the whole entry and returns true to consume the event; other
	 * views return false.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean isTrue = false;
		if (v.getId() == R.id.keyboard_btn_del) {
			editable.clear();
			isTrue = true;
		}
		return isTrue;
	}

	/**
	 * Sends the order payment: the PIN, account id and useId are DES-encrypted, the request is
	 * signed over its own parameter list, serialised with Gson and posted, and payHandler handles
	 * the reply.
	 */
	public void orderpay() {
		String taccoutId = app.getBaseBean().getTaccountId();

		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String currencyCode = "156";

		RequestParamswalletpay reques = RequestParamesUtil.getwalletPay(
				(BaseApplication) getApplication(), encryptManager, cardBean,
				currencyCode,
				encryptManager.getEncryptDES(tvGetPin.getText().toString()),
				encryptManager.getEncryptDES(taccoutId), null, encryptManager
						.getEncryptDES(useId), torderId, ditiguish);

		String[] paramName = reques.getParams();
		Map<String, String> valuesMap = reques.getMap();

		// If signing fails, the request is not sent.
		try {
			String sgin = encryptManager.getMobResSign(paramName, valuesMap);
			reques.setSign(sgin);
		} catch (Exception e) {
			Log.e(TAG, "getMobResSign failed", e);
			Toast.makeText(this, "付款失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Gson g = new Gson();
		String request_str = g.toJson(reques);
		payHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST,
				request_str);

	}

	/**
	 * Offers to continue paying, which opens the transaction screen, or to cancel, which closes
	 * this activity.
	 */
	private void setDialog(String message) {
		Dialog dialo = new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("继续支付",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								Intent userin = new Intent(
										FinacialSwiperGetPinActivity.this,
										TransactionActivity.class);

								startActivity(userin);

							}
						})
				.setNegativeButton("取消支付",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();

							}
						}).create();
		dialo.show();
		// Touches outside the dialog do not dismiss it, so the user must pick one of its two
		// buttons.
		dialo.setCanceledOnTouchOutside(false);

	}
/**
 * Decodes the signature image at 300 by 300 and writes it back to the file for its path, then
 * starts the upload. The computed screen-based sizes are not used for the decode.
 */
public void smallPic(String bitmapurl) {
		
		int width = systemResolution.get("width");
		int height = systemResolution.get("height");
		int dpi = systemResolution.get("density");
		int disWidth = width;
		int disHeight = height;
		int rate = disWidth / dpi;
		/** 压缩后的尺寸  */
		int pictureWidth = disWidth / rate;
		int pictureHeight = disHeight / rate;
		try {
			// If the image cannot be decoded, the upload is skipped and a failure toast is shown.
			bitmap=ImageUtils.getsignBitmap(bitmapurl, 300 , 300);
		 } catch (Exception e) { 
			 e.printStackTrace();
			 Toast.makeText(this,"持卡人签名上传失败" + "\n ", Toast.LENGTH_SHORT).show();
			 return; 
		 }  
		
		try {
			/** 根据url得到一个文件  */
			file = new File(bitmapurl);
			// The file returned by ImageUtils replaces the one built from the path, and that
			// returned file is the one uploaded and later deleted.
			file = ImageUtils.getFileFromBitmap(bitmap, file);
			long length =file.length();
			
			uploadPic();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this,"持卡人签名上传失败" + "\n ", Toast.LENGTH_SHORT).show();
		}
	
	}
	/**
	 * Dismisses a visible keypad popup before the activity is destroyed, so its window is not left
	 * attached.
	 */
	@Override
	protected void onDestroy() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Back finishes the activity, and the key event is still passed on to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){ 
			finish();
		} 
			
		return super.onKeyDown(keyCode, event);
}
}
