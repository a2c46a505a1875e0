/*
 * Shows one mobile top-up order and lets the user pay it or attach a cardholder signature. On
 * creation it sends a signed JSON query for the order id in the launching intent; the response
 * handler checks the reply's signature, fills the views and stores the ids and amounts that later
 * clicks rely on. An unpaid order (state "0" or "99") shows a repay button whose dialog hands the
 * amount and ids to a card-reader screen chosen by the bound hardware type. A paid order shows a
 * receipt button that either downloads the receipt image on a background task or, when there is
 * none, collects a signature from a result activity and uploads it.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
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
import com.zalvovia.pay.bean.ResponseParams4MerOrderMobileRecharge;
import com.zalvovia.pay.bean.ResponseParamsmerOrderMobileRechargeSucess;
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

public class MerOrderDetailsActivity extends Activity implements View.OnClickListener {
	private static final String TAG = MerOrderDetailsActivity.class
			.getSimpleName();
	private BaseApplication app;
	private EncryptManager encryptManager;
	/**
	 * Kept apart from encryptManager because the query handler sets that field to null once the
	 * page is filled; this one serves only the signature upload and is set to null by its handler
	 * on error, failure and verified success.
	 */
	private EncryptManager encryptManager_3;
	private TextView actionBarTitle;
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private LinearLayout imageContainer;
	private ScrollView merscrool;
	private TextView water_tv;
	private TextView payatm_tv;
	private TextView rechargephone;
	private TextView rechargemoney;
	private TextView paydate_tv;
	private TextView paynum_tv;
	private TextView paytype_tv;
	private TextView paymethord_tv;
	private TextView payordertype_tv;
	private TextView paycard_tv;
	private TextView payreadcode_tv;
	private Button seeorder_bt, repay_bt;// 查看回单按钮
	private TextView payternalid_tv, paybank_tv;
	private TableLayout sucesstablayout;
	private Button bt_refresh;
	private TextView closetimeTv;
	private View view;
	private LinearLayout orderpay_ly, yes_bt, cancle_bt;
	private LinearLayout twoyes_bt, twocancle_bt, firstclick, twoclick;
	private RelativeLayout shuaka_ry;
	private Dialog dialog;
	private ImageView shuaka_img;
	private LinearLayout isshuaka_ly;
	private TextView orderbymoney_tv,
			orderbymobile_tv, texttitle_tv, paymoney_tv;
	/**
	 * Set true by the swipe option and by the confirm button, and reset by the abandon dialog.
	 */
	private boolean orderflag = false;
	/**
	 * Receipt image URL of a paid order; null or empty makes the receipt button ask for a
	 * signature instead of downloading.
	 */
	private String picUrl;
	private LinearLayout stately;
	/**
	 * Pay state of a paid order; the state row opens the progress screen only when it equals "1".
	 * It starts as "0" so that check has a value before any reply arrives.
	 */
	private String orderstate = "0";
	/**
	 * These three are filled only for unpaid orders and are shown in the payment dialog by
	 * confirmOrderBy.
	 */
	private String realAmt;
	private String orderAmt;
	private String phonenumber;
	private String tuikuanstate, chongzhistate;
	private String paytype = "5";
	private String payAmt;
	private String merId;
	private String userId;
	/**
	 * For an unpaid order torderId holds the order id, for a paid one the transaction order id;
	 * card payment and the signature upload both send it. amt is the decrypted amount without the
	 * unit suffix.
	 */
	private String torderId, payInfo,amt;
	/**
	 * Read from the "orderState" extra; any non-null value makes an unpaid order show as closed.
	 */
	private String closeState;
	private String transTime;
	private ArrayList<progessBean> list;
	/**
	 * Signature image returned by the signing screen; it is deleted after a verified upload or
	 * when signing is cancelled.
	 */
	private File file;
	private TextView paystatetitle_tv;
	private int width;
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) this.getApplication();
		setContentView(R.layout.orderdetail);
		getIntent();
		// Views must exist before the query, because its handler writes into them.
		initView();
		attemptQueryMerOrder();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText("手机充值");
		closetimeTv = (TextView) findViewById(R.id.closetime);
		merscrool = (ScrollView) findViewById(R.id.merscrool);
		water_tv = (TextView) findViewById(R.id.water_tv);
		payatm_tv = (TextView) findViewById(R.id.payatm_tv);
		rechargephone = (TextView) findViewById(R.id.rechargephone);
		rechargemoney = (TextView) findViewById(R.id.rechargemoney);
		paydate_tv = (TextView) findViewById(R.id.paydate_tv);// 交易时间
		paynum_tv = (TextView) findViewById(R.id.paynum_tv);// 交易流水
		paytype_tv = (TextView) findViewById(R.id.paytype_tv);// 账务类型
		paymethord_tv = (TextView) findViewById(R.id.paymethord_tv);// 付款方式
		payordertype_tv = (TextView) findViewById(R.id.payordertype_tv);// 交易类型
		paycard_tv = (TextView) findViewById(R.id.paycard_tv);// 银行卡号
		paybank_tv = (TextView) findViewById(R.id.paybank_tv);// 发卡行
		payternalid_tv = (TextView) findViewById(R.id.payternalid_tv);// 终端号
		payreadcode_tv = (TextView) findViewById(R.id.payreadcode_tv);// 参考号
		sucesstablayout = (TableLayout) findViewById(R.id.sucesstablayout);

		seeorder_bt = (Button) findViewById(R.id.seeorder_bt);// 查看回单按钮
		seeorder_bt.setOnClickListener(this);
		repay_bt = (Button) findViewById(R.id.repay_bt);// 重新支付
		repay_bt.setOnClickListener(this);

		stately = (LinearLayout) findViewById(R.id.stately);
		// Which of the state row, receipt button and repay button is visible is decided later by
		// the query reply.
		stately.setOnClickListener(this);
		paystatetitle_tv = (TextView) findViewById(R.id.paystatetitle_tv);
		imageContainer = (LinearLayout) findViewById(R.id.image_container);
	}

	/**
	 * 获取订单状态
	 */
	private void attemptQueryMerOrder() {
		// Reads the order id and the optional order state from the launching intent, signs a query
		// and posts it; nothing is sent when the intent is null.
		Intent intent = getIntent();
		if (intent != null) {
			String orderId = getIntent().getStringExtra("orderId");
			closeState = getIntent().getStringExtra("orderState");
			try {
				// A manager is fetched on every call because the response handler clears the field
				// after a verified reply.
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Log.isLoggable(TAG, Log.DEBUG);
				// Without a working manager the request cannot be signed, so the user is told and
				// the query stops here.
				Toast.makeText(MerOrderDetailsActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams4MerOrder request = RequestParamesUtil
					.getMerOrderRequestBean((BaseApplication) this
							.getApplication(), orderId);
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				// The sign covers the parameter names and values the request bean reports; if
				// signing throws, the method returns quietly and nothing is sent.
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				Log.isLoggable(TAG, Log.DEBUG);
				return;
			}
			Gson gson = new Gson();
			String request_str = gson.toJson(request);
			// The reply arrives in queryMerOrderhandler below.
			queryMerOrderhandler.getHttpsResponse(this,
					Constant.MOBILE_FRONT_SERVER_HOST, request_str);
		}
	}

	/**
	 * 订单状态查询
	 */
	private HttpsHandler queryMerOrderhandler = new HttpsHandler() {
		// Parses the reply first as the common order type to read retCode and order state, then
		// again as the unpaid or paid type. Any exception, such as a null retCode or state,
		// reaches the outer catch and is only logged.
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			try {
				ResponseParams4MerOrder merOrder = new Gson().fromJson(
						msg.obj.toString(), ResponseParams4MerOrder.class);
				if (merOrder != null) {
					// Any code other than "0000" closes this screen and returns to the transaction
					// list.
					if (!merOrder.getRetCode().equals("0000")) {
						Toast.makeText(MerOrderDetailsActivity.this,
								getString(R.string.sorry_no_data),
								Toast.LENGTH_SHORT).show();
						finish();
						Intent intent = new Intent(MerOrderDetailsActivity.this, TransactionActivity.class);
						startActivity(intent);
					} else {
						merscrool.setVisibility(View.VISIBLE);

						// State "0" or "99" takes the unpaid branch; any other value, for example
						// "1", takes the paid branch.
						if (merOrder.getOrderState().equals("0")
								|| "99".equals(merOrder.getOrderState())) {
							ResponseParams4MerOrderMobileRecharge ord = new Gson()
									.fromJson(msg.obj.toString(),
											ResponseParams4MerOrderMobileRecharge.class);
							if (ord == null) {
								return;
							}
							String[] paramNames = ord.getParamNames();
							Map<String, String> map = ord.getMap();
							try {
								// A reply whose sign does not verify leaves the details empty and
								// keeps encryptManager for a later call.
								if (!encryptManager
										.verifyMobRequestSign(paramNames, map)) {
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							// closeState is set only when the launcher passed an order state, so a
							// closed order keeps its repay button visible but no longer clickable.
							if (closeState != null) {
								closetimeTv.setText("由于您在48小时内未支付，订单已在"
										+ ord.getCloseTime() + "由系统自动关闭");
								repay_bt.setText("交易关闭");
								repay_bt.setClickable(false);
							} else {
								closetimeTv.setText("订单将在"
										+ ord.getCloseTime()
										+ "由系统自动关闭，请尽快完成支付！");
							}
							water_tv.setText(ord.getOrderId());
							// userId is decrypted only in this branch; the card-payment step
							// refuses to start while it is empty.
							userId = encryptManager
									.getDecryptDES(ord.getUserId());
							torderId = ord.getOrderId();
							paydate_tv.setText(ord.getOrderTime());
							rechargemoney.setText(""
									+ encryptManager.getDecryptDES(ord
											.getOrderAmt()) + "元");
							rechargephone.setText(ord.getMobileNo());
							// If the decrypted amount is "50", realAmt becomes "50元" for display
							// and amt stays "50" for the card reader.
							realAmt = encryptManager.getDecryptDES(ord
									.getOrderAmt())
									+ "元";
							amt =encryptManager.getDecryptDES(ord
									.getOrderAmt());
							orderAmt = ord.getProdContent() + "元";
							phonenumber = ord.getMobileNo();
							payatm_tv.setText("-" + ord.getProdContent() + "元");
							paytype_tv.setText(ord.getOperTypeStr());
							// Unpaid layout: no success table and no receipt, only the repay
							// button.
							sucesstablayout.setVisibility(View.GONE);
							seeorder_bt.setVisibility(View.GONE);
							repay_bt.setVisibility(View.VISIBLE);
							stately.setVisibility(View.GONE);

						} else {
							try {
								ResponseParamsmerOrderMobileRechargeSucess ord = new Gson()
										.fromJson(
												msg.obj.toString(),
												ResponseParamsmerOrderMobileRechargeSucess.class);
								if (ord == null) {
									return;
								}
								String[] paramNames = ord.getParamNames();
								Map<String, String> map = ord.getMap();
								try {
									if (!encryptManager.verifyMobRequestSign(
											paramNames, map)) {
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
								// Paid branch keeps the receipt URL, merchant id, transaction id
								// and time that the receipt and signature upload need.
								picUrl = ord.getUpPosImg();
								merId = ord.getMerId();
								list = (ArrayList<progessBean>) ord
										.getMobOrderMemoList();
								closetimeTv.setVisibility(View.GONE);
								water_tv.setText(ord.getOrderId());
								paynum_tv.setText(ord.getTorderId());
								// Overwrites the order id stored by an earlier unpaid reply, so
								// the upload uses the transaction order id.
								torderId = ord.getTorderId(); // for the signature upload

								paydate_tv.setText(ord.getOrderTime());
								transTime = ord.getOrderTime();
								rechargemoney.setText(""
										+ encryptManager.getDecryptDES(ord
												.getOrderAmt()) + "元");
								rechargephone.setText(ord.getMobileNo());
								payatm_tv.setText("-" + ord.getProdContent()
										+ "元");
								paytype_tv.setText(ord.getOperTypeStr());
								payordertype_tv.setText(ord.getTransType());
								paycard_tv.setText(ord.getMaskedPAN());
								paybank_tv.setText(ord.getIssuingBank());
								payternalid_tv.setText(ord.getTerSerialNo());
								payreadcode_tv.setText(ord.getReferenceNo());
								paymethord_tv.setText(ord.getPayType());
								// Both state fields are taken from the recharge state and passed
								// on together to the progress screen.
								orderstate = ord.getPayState();
								tuikuanstate = ord.getRechargeState();
								chongzhistate = ord.getRechargeState();
								if (ord.getPayState().equals("1")
										&& ord.getRechargeState().equals("2")) {
									paystatetitle_tv.setText(ord
											.getRevokeStateStr());
								}
								// This check sets the final title: recharge state "2" shows the
								// revoke-state text, any other state the recharge-state text.
								if (ord.getRechargeState().equals("2")) {
									paystatetitle_tv.setText(ord
											.getRevokeStateStr());
								} else {
									paystatetitle_tv.setText(ord
											.getRechargeStateStr());
								}
								seeorder_bt.setVisibility(View.VISIBLE);
								repay_bt.setVisibility(View.GONE);
								stately.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Cleared only after a verified reply; the next query fetches a new
						// manager.
						encryptManager = null;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Countdown that locks the refresh button; cancelled in onDestroy so ticks stop touching views
	 * once the activity is gone.
	 */
	private CountDownTimer refreshTimer;

	@Override
	protected void onDestroy() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		super.onDestroy();
	}

	private void reGetRefresh() {
		// Each tick shows whole seconds left, so with 7300 ms remaining integer division shows 7;
		// the button is enabled again when the ten seconds end.
		refreshTimer = new CountDownTimer(10 * 1000, 1000) { // 共10秒，每1000毫秒调用一次onTick()
			@Override
			public void onTick(long millisUntilFinished) {

				bt_refresh.setEnabled(false);
				bt_refresh.setText((millisUntilFinished / 1000)
						+ getString(R.string.later_refresh));
			}

			@Override
			public void onFinish() {
				bt_refresh.setEnabled(true);
				bt_refresh.setText(getString(R.string.refresh));
			}
		}.start();// 开启计时器
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Handles clicks from this screen and from the payment dialog, whose buttons also register
		// this listener.
		switch (v.getId()) {
		case R.id.action_bar_left:
			// Opens the transaction list but keeps this screen; the right button, by contrast,
			// finishes it.
			intent = new Intent(this, TransactionActivity.class);
			startActivity(intent);
			break;
		case R.id.action_bar_right:
			intent = new Intent(this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_refresh:
			reGetRefresh(); // 刷新后倒数操作
			attemptQueryMerOrder();
			break;
		case R.id.seeorder_bt:
			// With no receipt image the user is offered the signing screen; request code 2 is the
			// one onActivityResult waits for.
			if (picUrl == null || picUrl.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("温馨提示");
				builder.setCancelable(false);
				builder.setNeutralButton("持卡人签字",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								intent.setClass(MerOrderDetailsActivity.this,
										UserSignatureActivity.class);
								startActivityForResult(intent, 2);// 跳转到签名界面

							}
						});
				builder.setNegativeButton(getString(android.R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				builder.create();
				builder.show();
				return;
			}

			// The image box is sized to the full screen width and one third of its height, so a
			// 1080 x 1920 screen gives 1080 x 640.
			imageContainer.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) this.findViewById(R.id.pic_upload);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageContainer
					.getLayoutParams();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			width = dm.widthPixels;
			height = dm.heightPixels;
			linearParams.width = width;
			linearParams.height = height / 3;
			imageContainer.setLayoutParams(linearParams);
			PicAsynaTask picAsynaTask = new PicAsynaTask(imageView, seeorder_bt);
			picAsynaTask.execute(picUrl);
			break;
		case R.id.repay_bt:
			// The dialog view is inflated anew on each click, and its children are stored in
			// fields that confirmOrderBy and the later clicks use.
			view = LayoutInflater.from(this).inflate(R.layout.dialogviewone,
					null);
			orderpay_ly = (LinearLayout) view.findViewById(R.id.orderpay_ly);
			isshuaka_ly = (LinearLayout) view.findViewById(R.id.isshuaka_ly);
			texttitle_tv = (TextView) view.findViewById(R.id.texttitle_tv);
			orderbymobile_tv = (TextView) view
					.findViewById(R.id.orderbymobile_tv);
			orderbymoney_tv = (TextView) view
					.findViewById(R.id.orderbymoney_tv);
			paymoney_tv = (TextView) view.findViewById(R.id.paymoney_tv);
			shuaka_ry = (RelativeLayout) view.findViewById(R.id.shuaka_ly);
			shuaka_img = (ImageView) view.findViewById(R.id.shuaka_img);
			shuaka_ry.setOnClickListener(this);
			firstclick = (LinearLayout) view.findViewById(R.id.firstclick);// 刷卡
			twoclick = (LinearLayout) view.findViewById(R.id.twoclick);// 刷卡
			twocancle_bt = (LinearLayout) view.findViewById(R.id.twocancle_bt);
			twoyes_bt = (LinearLayout) view.findViewById(R.id.twoyes_bt);
			twocancle_bt.setOnClickListener(this);
			twoyes_bt.setOnClickListener(this);

			// The second panel is shown with card swipe already marked as the chosen method.
			firstclick.setVisibility(View.GONE);
			twoclick.setVisibility(View.VISIBLE);
			shuaka_img.setImageResource(R.drawable.select);
			confirmOrderBy();

			break;
		case R.id.stately:
			// Only a paid order with pay state "1" opens the progress screen with the stored memo
			// list.
			if (orderstate.equals("1")) {
				Intent in = new Intent(this, OrderStateViewActivity.class);
				in.putExtra("tuikuanstate", tuikuanstate);
				in.putExtra("chongzhistate", chongzhistate);
				Bundle bu = new Bundle();
				bu.putParcelableArrayList("list", list);
				in.putExtra("bundle", bu);
				startActivity(in);
			}
			break;
		case R.id.twocancle_bt:
			attemToast();
			break;
		case R.id.twoyes_bt:
			orderflag = true;
			if (orderflag) {// 刷卡支付
				// Card payment needs both the decrypted user id and the order id from an unpaid
				// reply.
				if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(torderId)) {
					intent = new Intent();
					if (app.getBaseBean().getHard_type() != null
							&& !"".equals(app.getBaseBean().getHard_type())) {// 如果有硬件存在

						// The bound hardware type picks the reader screen: "2", "9", "8", "6" and
						// "4" each map to their own activity with their own extras, and any other
						// value shows an unsupported-device message without starting anything.
						if ("2".equals(app.getBaseBean().getHard_type())) {
							intent.setClass(MerOrderDetailsActivity.this,
									BoxActivity.class);
						} else if("9".equals(app.getBaseBean().getHard_type())){
							intent.setClass(MerOrderDetailsActivity.this,
									BbPosActivity.class);
							intent.putExtra("type","recive");
						}
						else if("8".equals(app.getBaseBean().getHard_type())){
							intent.setClass(MerOrderDetailsActivity.this,
									BluthPosActivity.class);
							intent.putExtra("operType", "0");//0 是充值
							intent.putExtra("type","chongzhi");
						}	else if("6".equals(app.getBaseBean().getHard_type())){
							intent.setClass(MerOrderDetailsActivity.this,
									BoxIcActivity.class);
							intent.putExtra("operType", "0");//0 是充值
							intent.putExtra("boxtype","i21");
						}	else if("4".equals(app.getBaseBean().getHard_type())){
							intent.setClass(MerOrderDetailsActivity.this,
									QposActivity.class);
							intent.putExtra("type","chongzhi");
							intent.putExtra("operType","0");
							intent.putExtra("rechargemoney", rechargemoney.getText());
						}
						else{
							Toast.makeText(MerOrderDetailsActivity.this, "该应用不支持您绑定的设备", Toast.LENGTH_SHORT).show();
							return;
						}
						// Extras shared by every reader screen: the amount without suffix, action
						// "3", the user id and the order id.
						intent.setAction("com.zalvovia.pay.box_action.get_card_info");
						intent.putExtra("amt", amt);
						intent.putExtra("action", "3");
						intent.putExtra("userId", userId);
						intent.putExtra("torderId", torderId);
						startActivity(intent);
						// Closes the payment dialog that confirmOrderBy created.
						dialog.dismiss();
					} else {
						// This local dialog shadows the field; it only offers a way to the user
						// centre to bind a device.
						Dialog dialog = new AlertDialog.Builder(MerOrderDetailsActivity.this)
								.setMessage("您还没有绑定设备，请去用户中心绑定")
								.setPositiveButton(
										"OK,去绑定",
										new Dialog.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent in = new Intent();
												in.setClass(
														MerOrderDetailsActivity.this,
														UserActivity.class);
												startActivity(in);
												dialog.dismiss();
											}
										}).create();
						dialog.show();
					}

				} else {
					Toast.makeText(MerOrderDetailsActivity.this, "支付失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(MerOrderDetailsActivity.this, "请选择付款方式",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.shuaka_ly:// 刷卡支付点击事件
			orderflag = true;
			shuaka_img.setImageResource(R.drawable.select);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the inflated payment view from values stored by the query handler and shows it. It
	 * relies on the repay click having inflated the view first, and it keeps the dialog in a field
	 * so the confirm and abandon actions can close it.
	 */
	public void confirmOrderBy() {
		orderbymobile_tv.setText(phonenumber);
		orderbymoney_tv.setText(orderAmt);
		paymoney_tv.setText(realAmt);
		texttitle_tv.setText("支付方式");
		dialog = new AlertDialog.Builder(this).setView(view).create();
		dialog.show();
		dialog.setCancelable(false);

	}

	/**
	 * Asks whether to abandon payment: "yes" clears the flag and closes both the payment dialog
	 * and this prompt, while "no" closes only the prompt.
	 */
	public void attemToast() {
		Dialog dialog1 = new AlertDialog.Builder(MerOrderDetailsActivity.this)
				.setTitle("操作提示").setMessage("是否放弃本次操作")
				.setPositiveButton("是", new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogone, int which) {
						orderflag = false;
						dialog.dismiss();
						dialogone.dismiss();
					}
				}).setNegativeButton("否", new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogone, int which) {
						dialogone.dismiss();
					}
				}).create();
		dialog1.show();
		dialog1.setCancelable(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 2 is the signing screen: on success the returned path becomes the file to
		// upload, and on cancel any earlier signature file is removed.
		switch (requestCode) {
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				String path = data.getExtras().getString("signature");
				file = new File(path);
				uploadPic();
			} else if (resultCode == Activity.RESULT_CANCELED) {
				if (file != null && file.exists()) {
					file.delete();
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 签名
	 */
	private void uploadPic() {
		// Uses its own manager so a query reply cannot clear it mid-upload; if initialization
		// fails nothing is sent.
		encryptManager_3 = app.getAdapter(EncryptManager.class);
		try {
			encryptManager_3.initEncrypt();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The request carries the transaction order id, merchant id and order time from the paid
		// reply, along with a fixed code; the signature file goes with the post.
		String request_url = RequestParamesUtil.uploadPicture(app,
				encryptManager_3, torderId, merId, transTime, "7010", "");
		uploadUserSignHandler.postHttp(this,
				Constant.MOBILE_PAY_FRONT_UP_LOAD_PICTURE, request_url, file);
	}

	/**
	 * 持卡人签字
	 */
	private HttpsHandler uploadUserSignHandler = new HttpsHandler() {
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			encryptManager_3 = null;
		}

		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			// The failure body is read as a base response only to show its message to the user.
			BaseResponseParams response = new Gson().fromJson(
					msg.obj.toString(), BaseResponseParams.class);
			encryptManager_3 = null;
			Toast.makeText(MerOrderDetailsActivity.this,
					"持卡人签名上传失败\n " + response.getRetMsg(), Toast.LENGTH_SHORT)
					.show();
		}

		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			BaseResponseParams response = new Gson().fromJson(
					msg.obj.toString(), BaseResponseParams.class);
			// The sign is checked over seq, funCode and retCode; the sign itself travels in the
			// map but is not among the names being signed.
			String[] paramNames = new String[] { "seq", "funCode", "retCode" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("sign", response.getSign());
			try {
				if (!encryptManager_3.verifyMobRequestSign(paramNames, map)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			encryptManager_3 = null;
			Toast.makeText(MerOrderDetailsActivity.this, "持卡人签名上传成功",
					Toast.LENGTH_SHORT).show();
			// A verified upload hides the receipt button and removes the local file.
			seeorder_bt.setVisibility(View.GONE);
			if (file != null && file.exists()) {
				file.delete();
			}
			onStart();
		}

		public void onHttpSessionTimeOut(Message msg) {
			super.onHttpSessionTimeOut(msg);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first opens the transaction list, then passes the key on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent2 = new Intent(this, TransactionActivity.class);
			startActivity(intent2);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Downloads the receipt image off the main thread and shows it in the given view, updating the
	 * given button as it goes.
	 */
	private class PicAsynaTask extends AsyncTask<String, Integer, Bitmap> {

		private ImageView imageView;
		private Button button;

		public PicAsynaTask(ImageView imageView, Button button) {
			this.button = button;
			this.imageView = imageView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the download-start text on the button while the image loads.
			button.setText(getString(R.string.begain_downlaod));
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap bitmap = null;
			HttpURLConnection connection = null;
			InputStream inputStream = null;
			try {
				// Any failure here, whether a bad URL, a network error or undecodable data, leaves
				// the bitmap null; the finally block closes the stream and the connection on every
				// path.
				URL url = new URL(params[0]);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);
				connection.connect();
				inputStream = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);

			} catch (Exception e) {
				Log.e(TAG, "picture download failed", e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						Log.e(TAG, "stream close failed", e);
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
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// A result arriving after the activity started finishing is dropped so no views or
			// toasts are touched.
			if (MerOrderDetailsActivity.this.isFinishing()) {
				return;
			}
			if (bitmap == null) {
				Toast.makeText(MerOrderDetailsActivity.this, "回单下载失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			imageView.setImageBitmap(bitmap);
			Toast.makeText(MerOrderDetailsActivity.this,
					getString(R.string.pic_download_complete),
					Toast.LENGTH_SHORT).show();
			// The button is hidden only after the image is shown; on failure it stays so the user
			// can try again.
			button.setVisibility(View.GONE);
		}
	}
}
