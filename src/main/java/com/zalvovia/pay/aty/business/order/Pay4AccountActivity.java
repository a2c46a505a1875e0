/*
 * Lets the user pay an order from their account balance, typing the payment password on a pop-up
 * digit keyboard. onCreate reads the order from the "_order" intent extra. onStart builds the
 * views and the keyboard, and onResume then asks for the balance through queryBalanceHandler. That
 * handler verifies the signed reply, decrypts the balance and turns on the pay button, labelled
 * either pay or recharge. Paying sends a signed request with encrypted credentials through
 * payHandler, which opens an order-details screen chosen by operation type and then finishes. The
 * encryptManager field is set up again before each request, and each handler clears it after its
 * reply verifies.
 */
package com.zalvovia.pay.aty.business.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.user.UserRechargeActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.RechargeOrderReponseParams;
import com.zalvovia.pay.bean.RequestParams4PayOrderAccount;
import com.zalvovia.pay.bean.RequestParams4QueryAccountBlance;
import com.zalvovia.pay.bean.ResponseParams4BuyOrder;
import com.zalvovia.pay.bean.ResponseParams4QueryAccountBalance;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 账户余额支付,增加软键盘进行账户支付密码输入
 * */
public class Pay4AccountActivity extends Activity implements View.OnClickListener,
		View.OnLongClickListener {

	public static final String TAG = Pay4AccountActivity.class.getSimpleName();

	private EditText etUserName;
	private EditText keyboard_show;
	private EncryptManager encryptManager;
	private BaseApplication app;
	private Button btn_pay;
	private Button btn_recharge;
	@Override
	protected void onStart() {
		super.onStart();
		initView();
	}

	private TextView orderID;
	private TextView orderValue;
	private TextView prod_name;
	private LinearLayout action_bar_left;
	private TextView actionBarTitle, rechargeValue, tv_balance;
	private ImageView action_bar_right;
	/**
	 * Last payment reply, set by payHandler and read there to choose the details screen and its
	 * extras.
	 */
	ResponseParams4BuyOrder resBean = null;
	/**
	 * Runs from onStart, so it runs again each time the activity becomes visible; it needs
	 * reponseParams from onCreate to be non-null.
	 */
	private void initView() {
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setVisibility(View.GONE);
		action_bar_right.setVisibility(View.GONE);
		prod_name = (TextView) findViewById(R.id.prod_name);
		prod_name.setText(reponseParams.getMerName());
		orderID = (TextView) findViewById(R.id.orderID);
		orderID.setText(reponseParams.getOrderId());
		rechargeValue = (TextView) findViewById(R.id.rechargeValue);
		// The view named for the recharge value shows the order time.
		rechargeValue.setText(reponseParams.getOrderTime());
		orderValue = (TextView) findViewById(R.id.orderValue);
		orderValue.setText(reponseParams.getPayAmt()+this.getString(R.string.yuan));

		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText(getString(R.string.pay_by_account));

		
		etUserName = (EditText) findViewById(R.id.etUserName);
		etUserName.setEnabled(false);
		tvPayPWD = (TextView) findViewById(R.id.tvPayPWD);

		tvPayPWD.setOnClickListener(this);
		BaseBean bean = app.getBaseBean();
		if(bean.isLogin()){
			etUserName.setText(bean.getUserId());
			tvPayPWD.performLongClick();
		}else
			etUserName.requestFocus();
		
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
		// Stays disabled until a balance reply passes its retCode and signature checks.
		btn_pay.setEnabled(false);
		tv_balance = (TextView) findViewById(R.id.tv_balance);

		
		// 随机密码键盘相关
		View keyboardView = getLayoutInflater().inflate(
				R.layout.random_keyboard, null);
		Display display = getWindowManager().getDefaultDisplay();
		int height = (int) getResources().getDimension(R.dimen.keyboard_height);
		// A rerun of onStart would otherwise leave the previous keyboard popup showing.
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		popupWindow = new PopupWindow(this);
		popupWindow.setContentView(keyboardView);
		// Five key heights tall and as wide as the display.
		popupWindow.setHeight(height * 5);
		popupWindow.setWidth(display.getWidth());
		// The popup does not take focus, so the underlying screen keeps input focus while the
		// keyboard is shown.
		popupWindow.setFocusable(false);

		keyboard_show = (EditText) keyboardView
				.findViewById(R.id.keyboard_show);
		// Live buffer of keyboard_show; the key handlers in onClick edit it in place.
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
		btn_del = (Button) keyboardView.findViewById(R.id.keyboard_btn_del);
		btn_del.setOnClickListener(this);
		// Delete has two gestures: a click removes one character and a long click clears the
		// entry.
		btn_del.setOnLongClickListener(this);
		btn_clear = (Button) keyboardView.findViewById(R.id.keyboard_btn_clear);
		btn_clear.setOnClickListener(this);
		btn_conf = (Button) keyboardView.findViewById(R.id.keyboard_btn_conf);
		btn_conf.setOnClickListener(this);
		
		}
	
	/**
	 * The order being paid, as passed in the "_order" extra; shown by initView and compared with
	 * the balance.
	 */
	private RechargeOrderReponseParams reponseParams;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		Bundle bundle = getIntent().getExtras();
		// Without extras no layout is set and reponseParams stays null, and initView relies on
		// both.
		if (bundle != null) {
			reponseParams = (RechargeOrderReponseParams) bundle
					.getSerializable("_order");
			setContentView(R.layout.pay_activity);
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onStart has built etUserName, so the user id it reads is already filled in.
		attemptQueryAccountBalance();
	}

	@Override
	protected void onDestroy() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		super.onDestroy();
	}

	// 查询账户余额
	private void attemptQueryAccountBalance() {
		try {
			// A fresh manager is fetched and set up for each query; if setup fails the query is
			// dropped after a toast.
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(Pay4AccountActivity.this,  getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String userName = etUserName.getText().toString();
		if (userName == null) {
			Toast.makeText(Pay4AccountActivity.this,  getString(R.string.user_name_null),
					Toast.LENGTH_SHORT).show();

		} else {
			final RequestParams4QueryAccountBlance requestBean = RequestParamesUtil
					.queryAccountBalance(
							(BaseApplication) getApplication(),
							encryptManager.getEncryptDES(etUserName.getText()
									.toString()));
			requestBean.setMobKey(encryptManager.getMobKey());
			// The names array fixes which fields are signed and in what order, and the map gives
			// each one's value; if signing throws, the request is dropped without a message.
			String[] names = {"seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "userId"};
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", requestBean.getSeq());
			map.put("funCode", requestBean.getFunCode());
			map.put("IMEI", requestBean.getIMEI());
			map.put("MAC", requestBean.getMAC());
			map.put("IP", requestBean.getIP());
			map.put("mobKey", requestBean.getMobKey());
			map.put("userId", requestBean.getUserId());
			try {
				requestBean.setSign(encryptManager.getMobResSign(names, map ));
			} catch (Exception e) {
				return;
			}

			Gson gson = new Gson();
			String request_str = gson.toJson(requestBean);
			queryBalanceHandler.getHttpsResponse(this,Constant.MOBILE_PAY_FRONT_SERVER_HOST,request_str);
		}

	}

	private HttpsHandler queryBalanceHandler = new HttpsHandler(){

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);

			ResponseParams4QueryAccountBalance resp = new Gson().fromJson(msg.obj.toString(), 
					ResponseParams4QueryAccountBalance.class);
			// Any code other than "0000" shows the server message, and the pay button stays
			// disabled.
			if(!resp.getRetCode().equals("0000")){
				Toast.makeText(Pay4AccountActivity.this, resp.getRetMsg(),
						Toast.LENGTH_SHORT).show();
			}else{
				String[] names = resp.getParamNames();
				Map<String, String> map = resp.getMap();
				try{
					// An unverified or failing signature ends handling silently, so the button
					// stays disabled.
					if(!encryptManager.verifyMobRequestSign(names, map)){
						return;
					}
				}catch(Exception e){
					e.printStackTrace();
					return;
				}
				// The balance arrives DES-encrypted and is decrypted before it is shown and
				// compared.
				String strBalance = encryptManager.getDecryptDES(resp
						.getBalance());
				tv_balance.setText(strBalance);

				// Example: payAmt "50.00" with balance "30.5" gives 30.5 < 50, so the label
				// becomes recharge; a balance of exactly 50.00 gets the pay label. A value that is
				// not numeric makes parseDouble throw.
				Double payAmt = Double.parseDouble(reponseParams.getPayAmt());
				Double balance = Double.parseDouble(strBalance);
				encryptManager = null;
				if (balance < payAmt) {
					btn_pay.setText(getString(R.string.place_recharge));
					
				} else {
					btn_pay.setText(getString(R.string.pay));
				}
				// Enabled with either label; onClick chooses the action from the button text.
				btn_pay.setEnabled(true);
				
			}
			
		}
	};
	
	private HttpsHandler payHandler = new HttpsHandler(){

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			resBean = new Gson().fromJson(msg.obj.toString(), 
					ResponseParams4BuyOrder.class);
			String[] names = resBean.getParamNames();
			Map<String, String> map = resBean.getMap();
			try{
				// There is no retCode check here; the reply is acted on once its signature
				// verifies.
				if(!encryptManager.verifyMobRequestSign(names, map)){
					Toast.makeText(Pay4AccountActivity.this, getString(R.string.encrypt_manager_error),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(Pay4AccountActivity.this, getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}

			encryptManager = null;
			Intent intent = new Intent();
	
			//运营类型 0-商户,1-话费,2-QQ币,3-游戏,4-旅游 5-网游在线交易
			if("0".equals(resBean.getOperType())){
				intent = new Intent(Pay4AccountActivity.this,MerOrderDetailsActivity.class);
			}else if ("1".equals(resBean.getOperType())){
				intent = new Intent(Pay4AccountActivity.this,PayOrderDetailsActivity.class);
			}else if("2".equals(resBean.getOperType())){
				intent = new Intent(Pay4AccountActivity.this,QqOrderDetailsActivity.class);
			}else if("3".equals(resBean.getOperType())){
				intent = new Intent(Pay4AccountActivity.this,GameOrderDetailsActivity.class);
			}else if("4".equals(resBean.getOperType())){
				intent = new Intent(Pay4AccountActivity.this,FlightOrderDetailsActivity.class);
			}else if("5".equals(resBean.getOperType())){
				intent = new Intent(Pay4AccountActivity.this,MerOrderDetailsActivity.class);
			}
			
			// The details screen gets the merchant and order ids, and finish removes this payment
			// screen from the back stack.
			intent.putExtra("merId", resBean.getMerId());
			intent.putExtra("orderId", resBean.getOrderId());
			startActivity(intent);
			finish();
		}
	};

	// 扣款余额
	private void attemptPayOrder() {
		// Emptiness is tested on the trimmed text, but the values encrypted below are the
		// untrimmed text.
		String userName = etUserName.getText().toString().trim();
		String payPWD = tvPayPWD.getText().toString().trim();
		if (userName == null || TextUtils.isEmpty(userName)) {
			etUserName.setError(getString(R.string.user_cant_be_null));
		} else if(payPWD == null || TextUtils.isEmpty(payPWD)){
			tvPayPWD.setError(getString(R.string.password_error));
		}else{
			try {
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(Pay4AccountActivity.this, getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// The order is read again from the intent extras, which must still hold "_order"; its
			// torder id names the order to charge.
			Bundle bundle = getIntent().getExtras();
			RechargeOrderReponseParams reponseParams = (RechargeOrderReponseParams) bundle
					.getSerializable("_order");
			final RequestParams4PayOrderAccount requestBean = RequestParamesUtil
					.getPayOrderAccountRequestBean(
							(BaseApplication) getApplication(),
							reponseParams.getTorderId(),
							encryptManager.getEncryptDES(etUserName.getText()
									.toString()),
							encryptManager.getEncryptDES(tvPayPWD.getText()
									.toString()));
			requestBean.setMobKey(encryptManager.getMobKey());
			// The field names and values to sign come from the request bean itself.
			String[] names = requestBean.getParamNames();
			Map<String, String> map = requestBean.getMap();
			try {
				requestBean.setSign(encryptManager.getMobResSign(names, map));
			} catch (Exception e) {
				return;
			}

			Gson gson = new Gson();
			String request_str = gson.toJson(requestBean);
			payHandler.getHttpsResponse(this,Constant.MOBILE_PAY_FRONT_SERVER_HOST,request_str);
		}
	}

	private TextView tvPayPWD;
	private PopupWindow popupWindow;
	private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9,
			btn_clear, btn_del, btn_conf;
	private Editable editable;

	@Override
	public void onClick(View v) {
		// The cursor position is read first so that digit inserts and deletes happen at the
		// cursor.
		int index = keyboard_show.getSelectionStart();// 获取光标所在位置
		String str;
		switch (v.getId()) {
		case R.id.tvPayPWD:
			updateKeyBoard();
			popupWindow.showAtLocation((View) findViewById(R.id.keyboard_root),
					Gravity.BOTTOM, 0, 0);
			popupWindow.update();
			break;
		case R.id.btn_pay:
			String tempStr = btn_pay.getText().toString();
			// The label is compared with literal strings, so these must match the text of
			// R.string.pay and R.string.place_recharge, or the tap does nothing.
			if(tempStr.equals("支付")){
				attemptPayOrder();
			}else if(tempStr.equals("余额不足，请充值")){
				Intent intent = new Intent(this,UserRechargeActivity.class);
				startActivity(intent);
				// Finishing means the recharge screen does not return here.
				this.finish();
			}
			break;
		// Each digit key inserts its current label, not a fixed digit, because the labels are
		// shuffled; if btn1 shows "7", tapping it inserts "7".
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
		case R.id.keyboard_btn_del:
			if (!StringUtil.isEmpty(keyboard_show.getText().toString()))
				editable.delete(index - 1, index);// 删除选定范围的字符
			break;
		case R.id.keyboard_btn_clear:
			editable.clear();
			break;
		case R.id.keyboard_btn_conf:
			// attemptPayOrder reads the password from tvPayPWD, so a digit entry counts only after
			// confirm.
			tvPayPWD.setText(keyboard_show.getText());
			popupWindow.dismiss();
			btn_pay.requestFocus();
			break;
		default:
			// Any view id without a case here raises an exception.
			throw new IllegalArgumentException(getString(R.string.click_key_error));
		}
	}

	/**
	 * Called each time the keyboard opens, so the digit layout changes on every opening.
	 */
	private void updateKeyBoard() {
		int[] randomNum = getRandomNum();
		btn0.setText(String.valueOf(randomNum[0]));
		btn1.setText(String.valueOf(randomNum[1]));
		btn2.setText(String.valueOf(randomNum[2]));
		btn3.setText(String.valueOf(randomNum[3]));
		btn4.setText(String.valueOf(randomNum[4]));
		btn5.setText(String.valueOf(randomNum[5]));
		btn6.setText(String.valueOf(randomNum[6]));
		btn7.setText(String.valueOf(randomNum[7]));
		btn8.setText(String.valueOf(randomNum[8]));
		btn9.setText(String.valueOf(randomNum[9]));
	}

	/**
	 * 返回0-9的随机数
	 * */
	private int[] getRandomNum() {
		// Builds a random ordering of the digits 0 to 9, each appearing once. Unfilled slots
		// already hold 0, so 0 cannot be told apart from an empty slot. Instead, the first 0 drawn
		// is accepted by leaving its slot at the default.
		Random random = new Random();
		int[] data = new int[10];

		boolean justOnce = true;

		boolean isUnique = false;
		for (int i = 0; i < data.length; i++) {

			// Keeps drawing until a digit is accepted for slot i.
			boolean isBreaked = true;
			while (isBreaked) {
				int x = random.nextInt(10);
				// The first 0 drawn claims this slot as it stands. After that, a 0 always matches
				// an entry that is still 0, so it is rejected.
				if (x == 0 && justOnce) {
					justOnce = false;
					isBreaked = false;
					break;
				}
				// A nonzero digit is refused only if it was already placed. Example: with
				// data[0]=3, drawing 3 again matches and is redrawn, while drawing 5 passes.
				for (int y : data) {
					if (x == y) {
						isUnique = false;
						break;
					} else
						isUnique = true;
				}
				// isUnique is true only when the scan finished without a match.
				if (isUnique) {
					data[i] = x;
					isBreaked = false;
					break;
				}
			}
		}
		return data;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so the click handler does not also delete a
		// character.
		if (v.getId() == R.id.keyboard_btn_del) {
			editable.clear();
			return true;
		}
		return false;
	}

}
