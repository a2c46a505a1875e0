/*
 * Loads one QQ recharge order from the mobile front server and shows it, then lets the user pay it
 * through a bound card device or view and upload the cardholder signature. onCreate sends a signed
 * query; queryMerOrderhandler verifies the reply's signature and fills either the unpaid layout
 * with a repay button or the completed layout with card and reference data. The handler stores
 * decrypted amounts, userId, torderId, merId and transTime in fields, which the payment dialog,
 * the device activity extras and the signature upload read later. Views are bound in initView from
 * onStart, so the handler's writes depend on that binding having run first.
 */
package com.zalvovia.pay.aty.business.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.C821.BluthPosActivity;
import com.zalvovia.pay.aty.business.box.BoxActivity;
import com.zalvovia.pay.aty.business.box.UserSignatureActivity;
import com.zalvovia.pay.aty.business.boxIc.BoxIcActivity;
import com.zalvovia.pay.aty.business.qpos.QposActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.RequestParams4MerOrder;
import com.zalvovia.pay.bean.ResponseParams4MerOrder;
import com.zalvovia.pay.bean.ResponseParams4MerOrderQqRecharge;
import com.zalvovia.pay.bean.progessBean;
import com.zalvovia.pay.business.bbpos.BbPosActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One onClick switch serves both the screen's views and the views inside the inflated payment
 * dialog, because each of them registers this activity as its listener.
 */
public class QqOrderDetailsActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = QqOrderDetailsActivity.class.getSimpleName();
	private BaseApplication app;

	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private TextView actionBarTitle;

	/**
	 * Several of these, from firstclick to orderpay_ly, live in the payment dialog layout and are
	 * re-bound each time the repay button inflates it.
	 */
	private LinearLayout qqchong, shouchong, stately, isshuaka_ly,
			firstclick, twoclick, twocancle_bt, twoyes_bt, cancle_bt, yes_bt,
			orderpay_ly;
	private RelativeLayout shuaka_ry;

	/**
	 * Signs the order query and checks its reply; it is also used to decrypt userId and the order
	 * amount from the reply.
	 */
	private EncryptManager encryptManager;
	/**
	 * Separate manager for the signature upload; it is created in uploadPic and set to null when
	 * the upload ends with a failure, an error or a verified success.
	 */
	private EncryptManager encryptManager_3;
	/**
	 * Filled by the query handler; closeState instead comes from the "orderState" intent extra,
	 * and its being non-null marks the order as closed.
	 */
	private String userId, merId, torderId, phonenumber, amt, orderAmt,
			realAmt, payInfo, payAmt, tuikuanstate, chongzhistate, picUrl,
			closeState, transTime;
	/**
	 * Set when the card option is chosen or payment is confirmed, and cleared when the user
	 * abandons the payment dialog.
	 */
	private boolean orderflag = false;
	/**
	 * orderstate keeps "0" until a completed order is loaded; only the value "1" lets the state
	 * row open the state screen.
	 */
	private String orderstate = "0", paytype = "5";
	/**
	 * Content view of the payment dialog; confirmOrderBy wraps it in a new AlertDialog.
	 */
	private View view;
	private TextView chongzhitype_tv, chongzhinum_tv, chongzhicard_tv;

	private TableLayout sucesstablayout;
	/**
	 * 充值手机号码
	 */
	private TextView rechargephone;
	/**
	 * 充值金额
	 */
	private TextView rechargemoney;
	/**
	 * 成功页面关闭时间
	 */
	private TextView closetimeTv;
	/**
	 * 交易水列表
	 */
	private TextView water_tv;
	/**
	 * 支付金额
	 */
	private TextView payatm_tv;
	/**
	 * 支付时间
	 */
	private TextView paydate_tv;
	/**
	 * 支付流水
	 */
	private TextView paynum_tv;
	/**
	 * 交易类型
	 */
	private TextView paytype_tv;
	/**
	 * 交易方式
	 */
	private TextView paymethord_tv;
	/**
	 * 交易小类
	 */
	private TextView payordertype_tv;
	/**
	 * 卡号
	 */
	private TextView paycard_tv;
	/**
	 * 所属银行
	 */
	private TextView paybank_tv;
	/**
	 * 终端批次号
	 */
	private TextView payternalid_tv;
	/**
	 * 参考号
	 */
	private TextView payreadcode_tv;
	/**
	 * 状态
	 */
	private TextView paystatetitle_tv;
	/**
	 * 支付弹出框
	 */
	private TextView orderbymobile_tv, orderbymoney_tv, paymoney_tv,
			texttitle_tv;

	private Button seeorder_bt, repay_bt;
	private ScrollView merscrool;
	private ImageView shuaka_img;

	/**
	 * Memo entries from the reply, handed to OrderStateViewActivity as a parcelable list inside a
	 * bundle.
	 */
	private ArrayList<progessBean> list;
	private LinearLayout imageContainer;
	/**
	 * Signature image returned by UserSignatureActivity; it is deleted after a verified upload or
	 * when signing is cancelled.
	 */
	private File file;
	/**
	 * Payment dialog; the confirm path and the abandon path both dismiss it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		setContentView(R.layout.orderdetail);

		// The request goes out before onStart binds the views, while closeState is read here so
		// that initView can already use it.
		attemptQueryMerOrder();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// initView runs on every start, including returns from the device and signature screens
		// and the direct onStart call after an upload, so bindings, listeners and the QQ section
		// visibility are reset each time.
		initView();

	}

	private void initView() {
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
		this.actionBarTitle = (TextView) this
				.findViewById(R.id.action_bar_title);
		this.actionBarTitle.setText(this.getString(R.string.order_detail));

		closetimeTv = (TextView) findViewById(R.id.closetime);

		merscrool = (ScrollView) findViewById(R.id.merscrool);

		water_tv = (TextView) findViewById(R.id.water_tv);
		payatm_tv = (TextView) findViewById(R.id.payatm_tv);
		rechargephone = (TextView) findViewById(R.id.rechargephone);

		rechargemoney = (TextView) findViewById(R.id.rechargemoney);
		paydate_tv = (TextView) findViewById(R.id.paydate_tv);
		paynum_tv = (TextView) findViewById(R.id.paynum_tv);

		paytype_tv = (TextView) findViewById(R.id.paytype_tv);
		paymethord_tv = (TextView) findViewById(R.id.paymethord_tv);
		payordertype_tv = (TextView) findViewById(R.id.payordertype_tv);

		paycard_tv = (TextView) findViewById(R.id.paycard_tv);
		paybank_tv = (TextView) findViewById(R.id.paybank_tv);
		payternalid_tv = (TextView) findViewById(R.id.payternalid_tv);

		payreadcode_tv = (TextView) findViewById(R.id.payreadcode_tv);

		sucesstablayout = (TableLayout) findViewById(R.id.sucesstablayout);
		seeorder_bt = (Button) findViewById(R.id.seeorder_bt);
		seeorder_bt.setOnClickListener(this);

		repay_bt = (Button) findViewById(R.id.repay_bt);
		repay_bt.setOnClickListener(this);
		// Repay is clickable only when no "orderState" extra arrived; closeState was set in
		// onCreate before this runs.
		repay_bt.setClickable(closeState == null);
		stately = (LinearLayout) findViewById(R.id.stately);
		stately.setOnClickListener(this);
		paystatetitle_tv = (TextView) findViewById(R.id.paystatetitle_tv);

		imageContainer = (LinearLayout) findViewById(R.id.image_container);
		qqchong = (LinearLayout) findViewById(R.id.qqchong);
		shouchong = (LinearLayout) findViewById(R.id.shouchong);
		// The QQ recharge block is shown and the other recharge block hidden, since this screen
		// only handles QQ orders.
		qqchong.setVisibility(LinearLayout.VISIBLE);
		shouchong.setVisibility(LinearLayout.GONE);
		chongzhitype_tv = (TextView) findViewById(R.id.chongzhitype_tv);
		chongzhinum_tv = (TextView) findViewById(R.id.chongzhinum_tv);
		chongzhicard_tv = (TextView) findViewById(R.id.chongzhicard_tv);

	}

	/** 查询订单详细的信息 */
	private HttpsHandler queryMerOrderhandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			// The body is parsed twice: first as the generic order reply to read retCode and
			// orderState, then as the QQ recharge reply for the detail fields. This first parse
			// sits outside the try below.
			ResponseParams4MerOrder merOrder = new Gson().fromJson(
					msg.obj.toString(), ResponseParams4MerOrder.class);
			try {
				if (merOrder != null) {

					// Any code other than "0000" closes this screen and opens TransactionActivity;
					// a null retCode throws here and falls to the catch, which shows the
					// unstable-network toast.
					if (!merOrder.getRetCode().equals("0000")) {
						Toast.makeText(QqOrderDetailsActivity.this,
								getString(R.string.sorry_no_data),
								Toast.LENGTH_SHORT).show();
						finish();
						Intent intent = new Intent(
								QqOrderDetailsActivity.this,
								TransactionActivity.class);
						startActivity(intent);
					} else {
						ResponseParams4MerOrderQqRecharge ord = new Gson()
								.fromJson(msg.obj.toString(),
										ResponseParams4MerOrderQqRecharge.class);
						if (ord != null) {

							String[] paramNames = ord.getParamNames();
							Map<String, String> map = ord.getMap();
							try {
								// The reply's signature is checked over its own parameter names
								// and map; a false result or an exception returns before the
								// scroll view is made visible, so nothing is shown.
								boolean flag = encryptManager
										.verifyMobRequestSign(paramNames, map);
								if (!flag) {
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							merscrool.setVisibility(ScrollView.VISIBLE);
							chongzhitype_tv.setText(ord.getOperTypeStr());
							chongzhinum_tv.setText(encryptManager
									.getDecryptDES(ord.getOrderAmt())
									+ "元");
							chongzhicard_tv.setText(ord.getQqNo());
							// Order state "0" or "99" takes the unpaid branch: close-time notice,
							// payment values stored in fields, repay button shown and the
							// completed table hidden.
							if (merOrder.getOrderState().equals("0")
									|| "99".equals(merOrder.getOrderState())) {
								// A non-null closeState means the caller reported the order as
								// closed, so the notice names the past close time and repay is
								// disabled.
								if (closeState != null) {
									closetimeTv
											.setText("由于您在48小时内未支付，订单已在"
													+ ord.getCloseTime()
													+ "由系统自动关闭");
									repay_bt.setText("交易关闭");
									repay_bt.setClickable(false);
								} else {
									closetimeTv.setText("订单将在"
											+ ord.getCloseTime()
											+ "由系统自动关闭，请尽快完成支付！");
								}
								water_tv.setText(ord.getOrderId());
								// userId and torderId are required by the confirm button; in this
								// branch torderId holds the order id, while the completed branch
								// stores the terminal order id.
								userId = encryptManager.getDecryptDES(ord
										.getUserId());
								torderId = ord.getOrderId();
								paydate_tv.setText(ord.getOrderTime());

								rechargemoney.setText(encryptManager
										.getDecryptDES(ord.getOrderAmt())
										+ "元");
								rechargephone.setText(ord.getQqNo());
								// realAmt and amt come from the same decrypted amount: for "10.00"
								// realAmt becomes "10.00元" for display and amt stays "10.00" for
								// the device extra; orderAmt is built from prodContent instead.
								realAmt = encryptManager.getDecryptDES(ord
										.getOrderAmt()) + "元";
								amt = encryptManager
										.getDecryptDES(ord.getOrderAmt());
								orderAmt = ord.getProdContent() + "元";
								phonenumber = ord.getQqNo();

								payatm_tv.setText("-" + ord.getProdContent()
										+ "元");
								paytype_tv.setText(ord.getOperTypeStr());
								sucesstablayout.setVisibility(TableLayout.GONE);
								seeorder_bt.setVisibility(Button.GONE);
								repay_bt.setVisibility(Button.VISIBLE);
								stately.setVisibility(LinearLayout.GONE);

								// Returning here keeps the completed-order fields below from
								// overwriting the unpaid layout.
								return;
							}
							// Completed orders keep the picture URL, merchant id and transaction
							// time, which the signature view and upload use later.
							picUrl = ord.getUpPosImg();
							merId = ord.getMerId();
							list = (ArrayList<progessBean>) ord
									.getMobOrderMemoList();

							closetimeTv.setVisibility(TextView.GONE);

							water_tv.setText(ord.getOrderId());

							paynum_tv.setText(ord.getTorderId());
							torderId = ord.getTorderId(); // for the signature upload
							paydate_tv.setText(ord.getOrderTime());
							transTime = ord.getOrderTime();
							rechargemoney.setText(encryptManager
									.getDecryptDES(ord.getOrderAmt())
									+ "元");
							rechargephone.setText(ord.getQqNo());
							payatm_tv.setText("-" + ord.getProdContent() + "元");
							paytype_tv.setText(ord.getOperTypeStr());
							payordertype_tv.setText(ord.getTransType());
							paycard_tv.setText(ord.getMaskedPAN());
							paybank_tv.setText(ord.getIssuingBank());
							payternalid_tv.setText(ord.getTerSerialNo());
							payreadcode_tv.setText(ord.getReferenceNo());
							paymethord_tv.setText(ord.getPayType());

							// orderstate gates the state row click; both state extras passed there
							// come from rechargeState.
							orderstate = ord.getPayState();
							tuikuanstate = ord.getRechargeState();
							chongzhistate = ord.getRechargeState();
							// The second check decides the final text: rechargeState "2" shows the
							// revoke string whatever payState is, and any other value shows the
							// recharge state string.
							if (ord.getPayState().equals("1")
									&& ord.getRechargeState().equals("2")) {
								paystatetitle_tv.setText(ord
										.getRevokeStateStr());
							}
							if (ord.getRechargeState().equals("2")) {
								paystatetitle_tv.setText(ord
										.getRevokeStateStr());
							} else {
								paystatetitle_tv.setText(ord
										.getRechargeStateStr());
							}

							seeorder_bt.setVisibility(Button.VISIBLE);
							repay_bt.setVisibility(Button.GONE);
							stately.setVisibility(LinearLayout.GONE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(QqOrderDetailsActivity.this, "您的网络不稳定",
						Toast.LENGTH_SHORT).show();
			}

		};
	};

	/** 尝试查询订单详细信息 */
	private void attemptQueryMerOrder() {
		// 获取传递的订单号
		Intent intent = getIntent();
		// Reads the order id to query and the optional "orderState" extra that marks a closed
		// order.
		if (intent != null) {

			String orderId = getIntent().getStringExtra("orderId");
			closeState = getIntent().getStringExtra("orderState");
			// 初始化加密管理器
			try {
				// If the encryption manager cannot be obtained or initialised, a toast is shown
				// and no request is sent.
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Log.isLoggable(TAG, Log.DEBUG);
				Toast.makeText(QqOrderDetailsActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// 请求参数
			RequestParams4MerOrder request = RequestParamesUtil
					.getMerOrderRequestBean((BaseApplication) getApplication(),
							orderId);
			// 获取随机密钥
			request.setMobKey(encryptManager.getMobKey());
			// 生成签名
			String[] paramNames = request.getParamNames();

			Map<String, String> map = request.getMap();
			try {
				// 设置签名
				String sign = encryptManager
						.getMobResSign(paramNames, map);
				request.setSign(sign);
			} catch (Exception e) {
				// A signing failure returns without sending the request or telling the user.
				Log.isLoggable(TAG, Log.DEBUG);

				return;
			}

			Gson gson =  new Gson();
			String request_str = gson.toJson(request);

			// The JSON request is posted to the mobile front server and the reply is delivered to
			// queryMerOrderhandler.
			queryMerOrderhandler.getHttpsResponse(this,
					Constant.MOBILE_FRONT_SERVER_HOST, request_str);

		}

	}

	/**
	 * Countdown started by the refresh button; onDestroy cancels whichever instance is current.
	 */
	private CountDownTimer timer;

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Starts a ten-second countdown that ticks each second; both callbacks are empty.
	 */
	private void reGetRefresh() {
		timer = new CountDownTimer(10000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {

			}
		};
		timer.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.action_bar_left:
			finish();
			break;
		// 右上角返回首页
		case R.id.action_bar_right:
			// Opens the app centre and then closes this screen.
			Intent intent = new Intent(QqOrderDetailsActivity.this,
					AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.bt_refresh:
			// Refresh restarts the countdown and re-sends the order query with the same intent
			// extras.
			reGetRefresh();
			attemptQueryMerOrder();
			break;

		case R.id.seeorder_bt:
			// With no picture URL the user is offered signature capture, started with request code
			// 2 and handled in onActivityResult, or a cancel button that only closes the prompt.
			if (picUrl == null || "".equals(picUrl)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("温馨提示");
				builder.setCancelable(false);
				builder.setNeutralButton("持卡人签字", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass( QqOrderDetailsActivity.this, UserSignatureActivity.class);
						startActivityForResult(intent, 2);


					}
				});
				builder.setNegativeButton(QqOrderDetailsActivity.this.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

				builder.create();
				builder.show();
				return;
			}
			// With a URL, the image area is shown and the picture is downloaded off the main
			// thread; the task updates the button text and hides the button on success.
			imageContainer.setVisibility(LinearLayout.VISIBLE);
			// 获取图片区域
			ImageView imageView = (ImageView) findViewById(R.id.pic_upload);
			PicAsynaTask picAsynaTask = new PicAsynaTask(imageView, seeorder_bt);

			picAsynaTask.execute(picUrl);
			break;
		case R.id.repay_bt:
			// Each repay click inflates a fresh dialog layout, shows the second-step panel with
			// the card option already selected, and hands it to confirmOrderBy.
			view = LayoutInflater.from(this).inflate(R.layout.dialogviewone,
					null);
			orderpay_ly = (LinearLayout) view.findViewById(R.id.orderpay_ly);
			isshuaka_ly = (LinearLayout) view.findViewById(R.id.isshuaka_ly);
			texttitle_tv = (TextView) view.findViewById(R.id.texttitle_tv);

			orderbymobile_tv = (TextView) view
					.findViewById(R.id.orderbymobile_tv);
			orderbymoney_tv = (TextView) view.findViewById(R.id.orderbymoney_tv);
			paymoney_tv = (TextView) view.findViewById(R.id.paymoney_tv);

			shuaka_ry = (RelativeLayout) view.findViewById(R.id.shuaka_ly);
			shuaka_img = (ImageView) view.findViewById(R.id.shuaka_img);

			shuaka_ry.setOnClickListener(this);

			firstclick = (LinearLayout) view.findViewById(R.id.firstclick);
			twoclick = (LinearLayout) view.findViewById(R.id.twoclick);
			twocancle_bt = (LinearLayout) view.findViewById(R.id.twocancle_bt);
			twoyes_bt = (LinearLayout) view.findViewById(R.id.twoyes_bt);
			twocancle_bt.setOnClickListener(this);
			twoyes_bt.setOnClickListener(this);

			firstclick.setVisibility(LinearLayout.GONE);
			twoclick.setVisibility(LinearLayout.VISIBLE);
			shuaka_img.setImageResource(R.drawable.select);

			confirmOrderBy();
			break;
		case R.id.stately:
			// The state screen opens only for orderstate "1", receiving both state values and the
			// memo list in a bundle.
			if (orderstate.equals("1")) {
				Intent in = new Intent(QqOrderDetailsActivity.this,
						OrderStateViewActivity.class);
				in.putExtra("tuikuanstate", tuikuanstate);
				in.putExtra("chongzhistate", chongzhistate);
				Bundle bu = new Bundle();
				bu.putParcelableArrayList("list", list);
				in.putExtra("bundle", bu);
				startActivity(in);
			}
			break;
		case R.id.twocancle_bt:

			// Cancel does not close the payment dialog directly; it asks for confirmation first.
			attemToast();

			break;
		case R.id.twoyes_bt:
			orderflag = true;

			if (orderflag) {
				// Both values come from the unpaid branch of the query reply; if either is
				// missing, payment stops with a failure toast.
				if (StringUtil.isEmpty(userId)
						|| StringUtil.isEmpty(torderId)) {
					Toast.makeText(QqOrderDetailsActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent1 = new Intent();

				// The bound hardware type picks the reader activity: "2" Box, "9" BbPos, "8"
				// BluthPos, "6" BoxIc with "i21", and "4" Qpos; any other non-empty value gets an
				// unsupported-device toast.
				if (app.getBaseBean().getHard_type() != null
						&& !"".equals(app.getBaseBean().getHard_type())) {
					if ("2".equals(app.getBaseBean().getHard_type())) {

						intent1.setClass(QqOrderDetailsActivity.this,
								BoxActivity.class);

					} else if ("9".equals(app.getBaseBean().getHard_type())) {

						intent1.setClass(QqOrderDetailsActivity.this,
								BbPosActivity.class);
						intent1.putExtra("type", "recive");

					} else if ("8".equals(app.getBaseBean().getHard_type())) {
						intent1.setClass(QqOrderDetailsActivity.this,
								BluthPosActivity.class);
						intent1.putExtra("type", "chongzhi");
					} else if ("6".equals(app.getBaseBean().getHard_type())) {

						intent1.setClass(QqOrderDetailsActivity.this,
								BoxIcActivity.class);
						intent1.putExtra("boxtype", "i21");

					} else if ("4".equals(app.getBaseBean().getHard_type())) {

						intent1.setClass(QqOrderDetailsActivity.this,
								QposActivity.class);
						intent1.putExtra("type", "chongzhi");

					} else {
						Toast.makeText(QqOrderDetailsActivity.this,
								"该应用不支持您绑定的设备", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					// The explicit class set above decides which activity starts; the action and
					// extras carry the amount, action "3", userId and torderId.
					intent1.setAction("com.zalvovia.pay.box_action.get_card_info");
					intent1.putExtra("amt", amt);
					intent1.putExtra("action", "3");
					intent1.putExtra("userId", userId);
					intent1.putExtra("torderId", torderId);

					startActivity(intent1);
					// dialog is non-null here because this button exists only inside the dialog
					// that confirmOrderBy creates.
					dialog.dismiss();
				} else {
					// A null or empty hardware type means no device is bound, so the user is
					// offered the user centre to bind one.
					final Dialog dialogone = new AlertDialog.Builder(
							QqOrderDetailsActivity.this)
							.setMessage("您还没有绑定设备，请去用户中心绑定")
							.setPositiveButton("OK,去绑定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent in = new Intent();
											in.setClass(
													QqOrderDetailsActivity.this,
													UserActivity.class);
											startActivity(in);
											dialog.dismiss();

										}
									}).create();
					dialogone.show();

				}
			} else {

				Toast.makeText(QqOrderDetailsActivity.this, "请选择付款方式",
						Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.shuaka_ly:
			// Choosing the card row marks a payment method as selected and refreshes its selected
			// icon.
			orderflag = true;
			shuaka_img.setImageResource(R.drawable.select);
			break;

		}
	}

	/**
	 * Fills the dialog from the fields saved by the unpaid branch, then shows it non-cancelable so
	 * that it closes only through its own buttons.
	 */
	public void confirmOrderBy() {
		orderbymobile_tv.setText(phonenumber);
		orderbymoney_tv.setText(orderAmt);
		paymoney_tv.setText(realAmt);
		texttitle_tv.setText("支付方式");
		dialog = new AlertDialog.Builder(QqOrderDetailsActivity.this).setView(
				view).create();
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * On "是" the flag is cleared and both dialogs close; because the callback parameter is named
	 * dialogone, dialog here still means the payment dialog field.
	 */
	public void attemToast() {
		Dialog dialogone = new AlertDialog.Builder(
				QqOrderDetailsActivity.this)
				.setTitle("操作提示")
				.setMessage("是否放弃本次操作")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogone,
									int which) {
								orderflag = false;
								dialog.dismiss();
								dialogone.dismiss();
							}
						})
				.setNegativeButton("否",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogone,
									int which) {
								dialogone.dismiss();
							}
						}).create();
		dialogone.show();
		dialogone.setCancelable(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				// Request code 2 is the signature screen; on success its "signature" path becomes
				// the file that is uploaded.
				String path = data.getExtras().getString("signature");
				file = new File(path);
				uploadPic();
			} else if(resultCode == RESULT_CANCELED){
				// On cancel, a signature file left from an earlier capture is deleted if it still
				// exists.
				if (file != null && file.exists()) {
					file.delete();
				}
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a fresh encryption manager for the upload; if initialisation fails it returns without
	 * uploading or telling the user.
	 */
	private void uploadPic() {
		encryptManager_3 = app
				.getAdapter(EncryptManager.class);
		try {
			encryptManager_3.initEncrypt();
		} catch (Exception e) {
			e.printStackTrace();
			
			return;
		}
		
		// The upload request carries the terminal order id, merchant id and transaction time saved
		// from a completed order, and the signature file is posted together with it.
		final String request_str = RequestParamesUtil.uploadPicture(app,
				encryptManager_3, torderId, merId, transTime, "7010", "");
		uploadUserSignHandler.postHttp(this,
				Constant.MOBILE_PAY_FRONT_UP_LOAD_PICTURE, request_str, file);
		
	}

	/** 图片上传 */
	private HttpsHandler uploadUserSignHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			// On failure the body is parsed for its retMsg, which is shown to the user, and the
			// upload manager is released.
			final BaseResponseParams response = new Gson().fromJson(msg.obj
					.toString(), BaseResponseParams.class);
			encryptManager_3 = null;
			Toast.makeText(QqOrderDetailsActivity.this,
					"持卡人签名上传失败\n " + response.getRetMsg(), Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			encryptManager_3 = null;
		}

		// Overridden with an empty body, so a session timeout during upload takes no action here.
		@Override
		public void onHttpSessionTimeOut(Message msg) {

		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);

			final BaseResponseParams response = new Gson().fromJson(msg.obj
					.toString(), BaseResponseParams.class);

			boolean result = false;
			// The reply is verified over seq, funCode and retCode, with its sign passed in the
			// map; a failed or throwing check returns early and keeps the manager.
			String[] paramNames = { "seq", "funCode", "retCode" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("sign", response.getSign());
			try {
				result = encryptManager_3.verifyMobRequestSign(paramNames, map);
				if (!result) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();

				return;
			}
			encryptManager_3 = null;
			Toast.makeText(QqOrderDetailsActivity.this,
					"持卡人签名上传成功", Toast.LENGTH_SHORT).show();
			// After a verified upload the view button is hidden and the local signature file
			// deleted, and onStart is called again to re-bind the views.
			seeorder_bt.setVisibility(Button.GONE);
			if (file != null && file.exists()) {
				file.delete();
			}
			onStart();

		}
	};

	/** 下载图片用异步 */
	private class PicAsynaTask extends AsyncTask<String, Integer, Bitmap> {

		/**
		 * Button whose text shows download progress and which is hidden once the image is shown.
		 */
		private Button button;
		private ImageView imageView;

		/** 构造函数 */
		public PicAsynaTask(ImageView imageView, Button button) {
			super();
			this.button = button;
			this.imageView = imageView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			button.setText(getString(R.string.begain_downlaod));
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			URL url;
			HttpURLConnection connection = null;
			InputStream inputStream = null;
			Bitmap bitmap = null;
			try {
				// Opens the URL, decodes the stream into a bitmap and returns null on any
				// exception; the finally block closes the stream and disconnects in either case.
				url = new URL(params[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				inputStream = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Results are ignored once the activity is finishing; a null bitmap shows a failure
			// toast and leaves the button visible so the user can try again.
			if (!isFinishing()) {
				if (result == null) {
					Toast.makeText(QqOrderDetailsActivity.this,
							"图片下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				imageView.setImageBitmap(result);
				Toast.makeText(QqOrderDetailsActivity.this,
						getString(R.string.pic_download_complete),
						Toast.LENGTH_SHORT).show();
				button.setVisibility(Button.GONE);
			}
		}
	}

}
