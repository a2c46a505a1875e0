/*
 * Shows the details of a flight order and lets the user refresh it or go on to pay. onCreate sends
 * a signed request for the "orderId" extra. queryFlightOrderhandler verifies the reply's
 * signature, decrypts the encrypted fields and fills the views, and shows the refresh and confirm
 * buttons according to the order and pay states. Confirm calls getOrder, whose handler opens
 * OrderActivity with the decrypted order. The shared encryptManager is set up again by each
 * request method, used by its reply handler, and cleared after a successful reply.
 */
package com.zalvovia.pay.aty.business.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.OrderRequestParams;
import com.zalvovia.pay.bean.RechargeOrderReponseParams;
import com.zalvovia.pay.bean.Register;
import com.zalvovia.pay.bean.RequestParams4MerOrder;
import com.zalvovia.pay.bean.ResponseParams4FlightOrderDetail;
import com.zalvovia.pay.bean.ResponseParams4MerOrder;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.List;
import java.util.Map;

/**
 * 查看订单详情
 */
public class FlightOrderDetailsActivity extends Activity implements
		View.OnClickListener {
	public static final String TAG = FlightOrderDetailsActivity.class
			.getSimpleName();
	TextView actionBarTitle;
	LinearLayout actionBarLeft;
	ImageView actionBarRight;// 返回首页
	TextView tv_orderId;
	TextView tv_orderTime;
	TextView tv_orderAmt;
	TextView tv_orderStateStr;
	TextView tv_revokeStateStr;
	TextView tv_userId;
	TextView tv_startArriveDate;
	TextView tv_startArriveCity;
	TextView tv_registerinfo;
	TextView tv_airTicketNum;
	Button bt_refresh;
	Button btn_confirm;

	private BaseApplication app;
	private EncryptManager encryptManager;
	/**
	 * Holds the last detail reply that reached the display step; replaced on each successful
	 * query.
	 */
	ResponseParams4FlightOrderDetail ord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flight_order_details);
		app = (BaseApplication) getApplication();
		// The query starts here, but the views are looked up only in onStart. The reply handler
		// writes to those views, so they must be bound before a reply is handled.
		attemptQueryFlightOrder();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initView();
	}

	private void initView() {
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText(getString(R.string.order_detail));
		actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarLeft.setVisibility(View.VISIBLE);
		actionBarLeft.setOnClickListener(this);
		actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
		actionBarRight.setVisibility(View.VISIBLE);
		actionBarRight.setOnClickListener(this);
		tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tv_orderTime = (TextView) findViewById(R.id.tv_orderTime);
		tv_orderAmt = (TextView) findViewById(R.id.tv_orderAmt);
		tv_orderStateStr = (TextView) findViewById(R.id.tv_orderStateStr);
		tv_revokeStateStr = (TextView) findViewById(R.id.tv_revokeStateStr);
		tv_userId = (TextView) findViewById(R.id.tv_userId);
		tv_startArriveDate = (TextView) findViewById(R.id.tv_startArriveDate);
		tv_startArriveCity = (TextView) findViewById(R.id.tv_startArriveCity);
		tv_registerinfo = (TextView) findViewById(R.id.tv_registerinfo);
		tv_airTicketNum = (TextView) findViewById(R.id.tv_airTicketNum);
		bt_refresh = (Button) findViewById(R.id.bt_refresh);
		bt_refresh.setOnClickListener(this);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	/**
	 * 订单查询 走https
	 */
	private void attemptQueryFlightOrder() {
		Intent intent = this.getIntent();
		if (intent != null) {
			String staging_number = getIntent().getStringExtra("orderId");
			try {
				// If the encryptor cannot be set up, a toast is shown and no request is sent.
				encryptManager = ((BaseApplication) getApplication())
						.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Log.isLoggable(TAG, Log.DEBUG);
				Toast.makeText(FlightOrderDetailsActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams4MerOrder request = RequestParamesUtil
					.getMerOrderRequestBean(
							(BaseApplication) getApplication(), staging_number);
			// The mob key is set before the parameter names and map are read for signing. The sign
			// is the last field set before Gson serializes the request.
			request.setMobKey(encryptManager.getMobKey());
			String[] pNames = request.getParamNames();
			Map<String, String> pMap = request.getMap();
			try {
				String reqSign = encryptManager.getMobResSign(pNames, pMap);
				request.setSign(reqSign);
			} catch (Exception e) {
				Log.e(TAG, "sign error", e);
				Toast.makeText(FlightOrderDetailsActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			Gson gson = new Gson();
			String request_str = gson.toJson(request);
			queryFlightOrderhandler.getHttpsResponse(FlightOrderDetailsActivity.this,
					Constant.MOBILE_FRONT_SERVER_HOST, request_str);
		}
	}

	/**
	 * 获取订单，成功后进入订单页面
	 */
	private void getOrder(String orderId, String userId) {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(FlightOrderDetailsActivity.this,
					getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// userId arrives as the decrypted text shown on screen, so it is DES-encrypted again
		// before going into the request.
		userId = encryptManager.getEncryptDES(userId);
		OrderRequestParams request = RequestParamesUtil
				.getOrder(app, orderId, userId);
		request.setMobKey(encryptManager.getMobKey());
		String[] pNames = request.getParamNames();
		Map<String, String> pMap = request.getMap();
		try {
			String reqSign = encryptManager.getMobResSign(pNames, pMap);
			request.setSign(reqSign);
		} catch (Exception e) {
			Log.e(TAG, "sign error", e);
			Toast.makeText(FlightOrderDetailsActivity.this,
					getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		Gson gson = new Gson();
		String request_str = gson.toJson(request);
		getOrderhandler.getHttpsResponse(FlightOrderDetailsActivity.this,
				Constant.MOBILE_FRONT_SERVER_HOST, request_str);
	}

	/**
	 * 订单刷新
	 */
	private HttpsHandler queryFlightOrderhandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			// The reply is parsed once only to read retCode. On success the same JSON is parsed
			// again into the richer detail type.
			ResponseParams4MerOrder responsepams4MerOrder = new Gson()
					.fromJson(msg.obj.toString(),
							ResponseParams4MerOrder.class);
			if (responsepams4MerOrder != null) {
				String retCode = responsepams4MerOrder.getRetCode();
				// Any retCode other than "0000" closes this screen and opens the transaction list
				// instead.
				if (!retCode.equals("0000")) {
					Toast.makeText(FlightOrderDetailsActivity.this,
							getString(R.string.sorry_no_data), Toast.LENGTH_SHORT)
							.show();
					finish();
					Intent i = new Intent(FlightOrderDetailsActivity.this,
							TransactionActivity.class);
					startActivity(i);
				} else {
					ord = new Gson().fromJson(msg.obj.toString(),
							ResponseParams4FlightOrderDetail.class);
					if (ord != null) {
						String[] pNames = ord.getParamNames();
						Map<String, String> pMap = ord.getMap();
						try {
							boolean resVerify = encryptManager
									.verifyMobRequestSign(pNames, pMap);
							// If the signature does not verify, the handler returns without a
							// message and leaves the previous display as it was.
							if (!resVerify) {
								return;
							}
						} catch (Exception e) {
							Toast.makeText(FlightOrderDetailsActivity.this,
									getString(R.string.encrypt_manager_error),
									Toast.LENGTH_SHORT).show();
							return;
						}
						// 更新订单详情显示
						tv_orderId.setText(ord.getOrderId());
						tv_orderTime.setText(ord.getOrderTime());
						// The amount and the user id come encrypted and are decrypted with the
						// same encryptManager that signed the request.
						tv_orderAmt.setText(encryptManager
								.getDecryptDES(ord.getOrderAmt()) + "元");
						tv_orderStateStr.setText(ord.getOrderStateStr());
						tv_revokeStateStr.setText(ord.getRevokeStateStr());
						tv_userId.setText(encryptManager.getDecryptDES(ord
								.getUserId()));
						tv_startArriveDate.setText(ord.getStartDate() + " "
								+ StringUtil.getStringToTimeFormat(ord.getEndDate()));
						tv_startArriveCity.setText(ord.getLineStartName()
								+ " > " + ord.getLineArriveName());
						// Builds one "name id" line per passenger; for example, two passengers
						// give two lines, each ending in a newline.
						List<Register> registerlist = ord.getRegisterList();
						String resUserName = "";
						for (Register r : registerlist) {
							resUserName += r.getRegisterName() + " "
									+ r.getIdentityId() + "\n";
						}
						tv_registerinfo.setText(resUserName);
						tv_airTicketNum.setText(getString(R.string.common)
								+ ord.getAirTicketNum()
								+ getString(R.string.ticket));

						// The refresh button is shown only for order state "3". The confirm button
						// is shown only for pay state "0" or "2".
						if ("3".equals(ord.getOrderState())) {
							bt_refresh.setVisibility(View.VISIBLE);
						} else {
							bt_refresh.setVisibility(View.GONE);
						}
						if ("0".equals(ord.getPayState())
								|| "2".equals(ord.getPayState())) {
							btn_confirm.setVisibility(View.VISIBLE);
						} else {
							btn_confirm.setVisibility(View.GONE);
						}
						// Cleared after use, so the next request must initialise the encryptor
						// again, which both request methods do.
						encryptManager = null;
					}
				}
			}
		}
	};

	private HttpsHandler getOrderhandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			RechargeOrderReponseParams responsepams4Order = new Gson()
					.fromJson(msg.obj.toString(),
							RechargeOrderReponseParams.class);
			if (responsepams4Order != null) {
				String retCode = responsepams4Order.getRetCode();
				// On failure the server's own message is shown and the user stays on this screen.
				if (!retCode.equals("0000")) {

					Toast.makeText(FlightOrderDetailsActivity.this,
							responsepams4Order.getRetMsg(), Toast.LENGTH_SHORT)
							.show();
				} else {
					String[] pNames = responsepams4Order.getParamNames();
					Map<String, String> pMap = responsepams4Order.getMap();
					boolean resVerify;
					try {
						resVerify = encryptManager.verifyMobRequestSign(pNames,
								pMap);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(FlightOrderDetailsActivity.this,
								getString(R.string.encrypt_manager_error),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (!resVerify) {
						Toast.makeText(FlightOrderDetailsActivity.this,
								getString(R.string.encrypt_manager_error),
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(
								FlightOrderDetailsActivity.this, OrderActivity.class);
						Bundle bundle = new Bundle();
						// 将加密过后的userId，orderAmt，payAmt解密
						responsepams4Order
								.setUserId(encryptManager
										.getDecryptDES(responsepams4Order
												.getUserId()));
						responsepams4Order
								.setOrderAmt(encryptManager
										.getDecryptDES(responsepams4Order
												.getOrderAmt()));
						responsepams4Order
								.setPayAmt(encryptManager
										.getDecryptDES(responsepams4Order
												.getPayAmt()));

						bundle.putSerializable("order", responsepams4Order);
						// payAmt is also passed as its own extra, already decrypted.
						bundle.putString("payAmt", responsepams4Order.getPayAmt());
						encryptManager = null;
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				}
			}
		}
	};

	/**
	 * Only the most recent timer is kept, and onDestroy cancels it so its callbacks stop touching
	 * the button after the activity is gone.
	 */
	private CountDownTimer refreshTimer;

	@Override
	protected void onDestroy() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		super.onDestroy();
	}

	// 刷新
	private void reGetRefresh() {
		// 倒计时期间禁用刷新按钮
		refreshTimer = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				bt_refresh.setEnabled(false);
				// Integer division gives whole seconds; for example, 9500 ms remaining shows 9.
				bt_refresh.setText(millisUntilFinished / 1000
						+ getString(R.string.later_refresh));
			}

			@Override
			public void onFinish() {
				bt_refresh.setEnabled(true);
				bt_refresh.setText(getString(R.string.refresh));
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
			Intent intent1 = new Intent(FlightOrderDetailsActivity.this,
					AppCenterActivity.class);
			startActivity(intent1);
			finish();
			break;
		// Reads the order id and user id back from the views, so confirm works only after a
		// verified reply has filled them.
		case R.id.btn_confirm:
			String orderId = tv_orderId.getText().toString();
			String userId = tv_userId.getText().toString();
			getOrder(orderId, userId);
			break;
		case R.id.bt_refresh:
			// The countdown starts before the query is resent, so the button is locked while the
			// reply is awaited. Clicks from views not listed here are ignored.
			reGetRefresh();
			attemptQueryFlightOrder();
			break;
		}
	}
}
