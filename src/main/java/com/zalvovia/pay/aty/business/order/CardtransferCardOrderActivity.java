/*
 * Shows the details of one card-to-card transfer order and lets the user pay it, view its payment
 * voucher, or upload a cardholder signature for it. onCreate binds the views, then builds a signed
 * query from the "orderId" intent extra and sends it through queryMerOrderhandler. The verified
 * response fills either the unfinished-order layout (with a repay button) or the finished-order
 * layout (with a voucher button). Repaying opens a dialog whose confirm button starts a
 * card-reader activity chosen by the application's hard_type. Signatures come back through
 * onActivityResult and are uploaded by uploadUserSignHandler.
 */
package com.zalvovia.pay.aty.business.order;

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
import com.zalvovia.pay.aty.business.box.OrderPayBoxActivity;
import com.zalvovia.pay.aty.business.box.UserSignatureActivity;
import com.zalvovia.pay.aty.business.boxIc.BoxIcActivity;
import com.zalvovia.pay.aty.business.qpos.QposActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.RequestParams4MerOrder;
import com.zalvovia.pay.bean.ResponseParams4MerOrder;
import com.zalvovia.pay.bean.ResponseParamsCretidRecharg;
import com.zalvovia.pay.bean.progessBean;
import com.zalvovia.pay.business.bbpos.OrderPaybbposActivity;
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
 * 卡卡转账详情
 * 
 */
public class CardtransferCardOrderActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = MerOrderDetailsActivity.class.getSimpleName();
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private TextView actionBarTitle;
	/**
	 * Obtained and initialised in attemptQueryMerOrder, used to sign the query and to verify and
	 * decrypt its response, then set to null once a successful response has been shown.
	 */
	private EncryptManager encryptManager;
	/**
	 * A separate EncryptManager for the signature upload, so the upload does not depend on
	 * encryptManager, which has already been set to null by then.
	 */
	private EncryptManager encryptManager_3;
	private TextView payinfo_tv, goodsinfo_tv;
	private ImageView shuaka_img;
	/**
	 * Bank card number from getBankCardNo, passed as "cardnum" only when the masked card string is
	 * five characters or shorter.
	 */
	private String cardnum1;
	/**
	 * Decrypted order amount without the currency suffix, passed to the card-reader activity as
	 * "amt".
	 */
	private String amt;
	/**
	 * Voucher image address from a finished order; null or empty means the voucher button asks for
	 * a signature instead of downloading.
	 */
	private String picUrl, merId;
	/**
	 * Taken from the "orderState" intent extra; any non-null value makes an unfinished order show
	 * as closed, with repay disabled.
	 */
	private String closeState;
	private LinearLayout cancle_bt;
	private LinearLayout yes_bt;
	/**
	 * The repay dialog built in confirmOrderBy; twoyes_bt and the cancel confirmation both dismiss
	 * it through this field.
	 */
	private Dialog dialog;
	/**
	 * Set to true by the repay confirm and card-swipe clicks and to false when the user abandons
	 * the payment.
	 */
	private boolean orderflag = false;
	private String userId;
	/**
	 * Unfinished orders store getOrderId here and finished orders store getTorderId, so the value
	 * sent by repay and by the signature upload depends on which branch ran.
	 */
	private String torderId;
	private BaseApplication app;
	private View view;
	private Button bt_refresh;
	private TextView water_tv, payatm_tv, paydate_tv, paynum_tv, paytype_tv, paymethord_tv, payordertype_tv, paycard_tv,
			paybank_tv, payternalid_tv, payreadcode_tv, paystatetitle_tv, orderbymobile_tv, orderbymoney_tv,
			paymoney_tv, texttitle_tv;
	private TextView closetimeTv;
	private TableLayout sucesstablayout;
	// 付款里面，重新支付和查看付款凭证按钮
	private Button repay_bt, seeorder_bt;
	private LinearLayout stately;
	private LinearLayout isshuaka_ly, orderpay_ly;
	private RelativeLayout shuaka_ry;
	private LinearLayout firstclick, twoclick;
	// 支付对话框中的取消和确认按钮
	private LinearLayout twocancle_bt, twoyes_bt;
	// 上下滑动页面
	private ScrollView credetail_scr;
	private ArrayList<progessBean> list; // 进度状态
	private String chongzhistate;// 充值状态
	private String tuikuanstate;// 退款状态
	private File file;// 电子签名图片的file
	/**
	 * Remains "0" until a finished-order response stores its pay state, so clicking stately does
	 * nothing before that.
	 */
	private String orderstate = "0";// 订单状态，在详情里面显示不同的布局
	private String paytype = "5";

	private LinearLayout cretidchong, cardchong;// 信用卡和实体卡的总布局
	private TextView bank_tv, bankcard_tv, hostname_tv;
	/**
	 * realAmt is the decrypted amount with "元" appended; it fills the repay dialog and goes to
	 * QposActivity.
	 */
	private String realAmt, transTime, cardnum, phonenumber, orderAmt, payAmt, payInfo;

	// 上传用户签名
	private LinearLayout imageContainer;// 图片下载的完成布局，图片的父布局

	/**
	 * initView must run before the query, because the response handler writes straight into the
	 * views it binds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		setContentView(R.layout.creditcardorderdetial);
		initView();
		attemptQueryMerOrder();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText(getString(R.string.order_detail));
		closetimeTv = (TextView) findViewById(R.id.closetime);
		credetail_scr = (ScrollView) findViewById(R.id.credetail_scr);
		water_tv = (TextView) findViewById(R.id.water_tv);
		payatm_tv = (TextView) findViewById(R.id.payatm_tv);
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

		stately = (LinearLayout) findViewById(R.id.stately);
		stately.setOnClickListener(this);
		paystatetitle_tv = (TextView) findViewById(R.id.paystatetitle_tv);

		imageContainer = (LinearLayout) findViewById(R.id.image_container);

		// 信用卡代还返回的数据
		bankname_tv = (TextView) findViewById(R.id.bankname_tv);
		cardlastnum_tv = (TextView) findViewById(R.id.cardlastnum_tv);
		cardhostname = (TextView) findViewById(R.id.cardhostname);

		payinfo_tv = (TextView) findViewById(R.id.payinfo_tv);
		goodsinfo_tv = (TextView) findViewById(R.id.goodsinfo_tv);

		bankcard_tv = (TextView) findViewById(R.id.bankcard_tv);
		bank_tv = (TextView) findViewById(R.id.bank_tv);
		hostname_tv = (TextView) findViewById(R.id.hostname_tv);

		cretidchong = (LinearLayout) findViewById(R.id.cretidchong);
		cardchong = (LinearLayout) findViewById(R.id.cardchong);

	}

	/**
	 * Handles the order query response: a retCode of "0000" fills the page, any other code returns
	 * to the transaction list, and a parse error only shows a toast.
	 */
	private HttpsHandler queryMerOrderhandler = new HttpsHandler() {

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			try {
				// The same JSON is parsed twice: this object supplies retCode and order state, and
				// the second one supplies the displayed fields and the signature check.
				ResponseParams4MerOrder merOrder = new Gson().fromJson(msg.obj.toString(),
						ResponseParams4MerOrder.class);
				if (merOrder != null) {
					if (merOrder.getRetCode().equals("0000")) {
						payinfo_tv.setText("支付金额");
						goodsinfo_tv.setText("对方账户");

						// An order state of "0" or "99" counts as unfinished; every other state is
						// shown as finished.
						ResponseParamsCretidRecharg ord = new Gson().fromJson(msg.obj.toString(),
								ResponseParamsCretidRecharg.class);
						// 根据订单状态展现不同的详情
						if ((merOrder.getOrderState().equals("0") || "99".equals(merOrder.getOrderState()))) {
							// 当订单状态为订单未结束时
							if (ord == null)
								return;
							// The response signature is checked over its own parameter names and
							// map; if the check throws or fails, this branch returns and leaves
							// the page unchanged.
							String[] paramNames = ord.getParamNames();
							Map<String, String> map = ord.getMap();
							boolean verifydata;
							try {
								verifydata = encryptManager.verifyMobRequestSign(paramNames, map);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
							if (!verifydata) {
								return;
							}
							// closeState is set only when the caller passed "orderState", so one
							// response can show either the closed or the pending close-time
							// message.
							if (closeState != null) {
								closetimeTv.setText("由于您在48小时内未支付，订单已在" + ord.getCloseTime() + "由系统自动关闭");
								repay_bt.setText("交易关闭");
								repay_bt.setClickable(false);
							} else {
								closetimeTv.setText("订单将在" + ord.getCloseTime() + "由系统自动关闭，请尽快完成支付！");
							}
							water_tv.setText(ord.getOrderId());
							// Decrypted user id; repay refuses to continue while this or torderId
							// is empty.
							userId = encryptManager.getDecryptDES(ord.getUserId());
							torderId = ord.getOrderId();
							paydate_tv.setText(ord.getOrderTime());
							bank_tv.setText(ord.getBankName());
							bankcard_tv.setText(ord.getBankcard());
							// The masked card string is kept for repay, which shortens it to its
							// first six and last four characters.
							cardnum = ord.getBankcard();
							cardnum1 = ord.getBankCardNo();
							hostname_tv.setText(ord.getBankUserName());
							// 订单金额
							realAmt = encryptManager.getDecryptDES(ord.getOrderAmt()) + "元";
							// Each decrypt call works on the same encrypted amount; this copy has
							// no "元" suffix.
							amt = encryptManager.getDecryptDES(ord.getOrderAmt());
							payatm_tv.setText("-" + encryptManager.getDecryptDES(ord.getOrderAmt()) + "元");
							paytype_tv.setText(ord.getOperTypeStr());

							// Unfinished layout: hide the success table, voucher button and state
							// row, and show repay.
							sucesstablayout.setVisibility(View.GONE);
							seeorder_bt.setVisibility(View.GONE);
							repay_bt.setVisibility(View.VISIBLE);
							stately.setVisibility(View.GONE);
						} else {
							//当订单状态为已结束时，展示详情
							if (ord == null)
								return;
							// Any exception while reading the finished order abandons the update
							// without a message.
							try {
								String[] paramNames = ord.getParamNames();
								Map<String, String> map = ord.getMap();
								boolean verifydata;
								try {
									verifydata = encryptManager.verifyMobRequestSign(paramNames, map);
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
								// Unlike the unfinished branch, a failed check here shows a toast
								// before returning.
								if (!verifydata) {
									Toast.makeText(CardtransferCardOrderActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
									return;
								}
								// picUrl and merId are set only in this branch, so voucher viewing
								// and signature upload need a finished order.
								picUrl = ord.getUpPosImg();
								merId = ord.getMerId();
								list = (ArrayList<progessBean>) ord.getMobOrderMemoList();
								closetimeTv.setVisibility(View.GONE);
								water_tv.setText(ord.getOrderId());
								paynum_tv.setText(ord.getTorderId());
								torderId = ord.getTorderId(); // for the signature upload
								paydate_tv.setText(ord.getOrderTime());
								// Kept as the transaction time for the signature upload request.
								transTime = ord.getOrderTime();
								bank_tv.setText(ord.getBankName());
								bankcard_tv.setText(ord.getBankcard());
								hostname_tv.setText(ord.getBankUserName());
								// 订单金额
								payatm_tv.setText("-" + encryptManager.getDecryptDES(ord.getOrderAmt()) + "元");
								paytype_tv.setText(ord.getOperTypeStr());
								payordertype_tv.setText(ord.getTransType());
								paycard_tv.setText(ord.getMaskedPAN());
								paybank_tv.setText(ord.getIssuingBank());

								payternalid_tv.setText(ord.getTerSerialNo());
								payreadcode_tv.setText(ord.getReferenceNo());

								paymethord_tv.setText(ord.getPayType());
								// A pay state of "1" lets the stately click open
								// OrderStateViewActivity.
								orderstate = ord.getPayState();
								tuikuanstate = ord.getRechargeState();
								// Both fields take the recharge state, so OrderStateViewActivity
								// receives the same value under both keys.
								chongzhistate = ord.getRechargeState();
								if (ord.getPayState().equals("1")) {
									actionBarTitle.setText("卡卡转账");
								}
								if (ord.getRechargeState().equals("2")) {
									paystatetitle_tv.setText(ord.getRevokeStateStr());
								}
								// 状态描述
								if (ord.getRechargeState().equals("2")) {
									paystatetitle_tv.setText(ord.getRevokeStateStr());
								} else {
									paystatetitle_tv.setText(ord.getRechargeStateStr());
								}

								seeorder_bt.setVisibility(View.VISIBLE);
								repay_bt.setVisibility(View.GONE);
								stately.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}
						}

						// Runs after either branch and reveals the page, with the card-transfer
						// block shown and the credit-card block hidden.
						credetail_scr.setVisibility(View.VISIBLE);
						cretidchong.setVisibility(View.GONE);
						cardchong.setVisibility(View.VISIBLE);
						// A later refresh can still work, because attemptQueryMerOrder obtains and
						// initialises the manager again.
						encryptManager = null;
					} else {
						// A non-"0000" code closes this screen and opens the transaction list.
						Toast.makeText(CardtransferCardOrderActivity.this, getString(R.string.sorry_no_data), Toast.LENGTH_SHORT).show();
						finish();
						Intent intent = new Intent(CardtransferCardOrderActivity.this, TransactionActivity.class);
						startActivity(intent);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(CardtransferCardOrderActivity.this, getString(R.string.sorry_no_data), Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * 订单详情查询
	 */
	private void attemptQueryMerOrder() {
		// Does nothing without an intent; if the EncryptManager fails to initialise, a toast is
		// shown and no request is sent.
		Intent intent = getIntent();
		if (intent != null) {
			String orderId = getIntent().getStringExtra("orderId");
			closeState = getIntent().getStringExtra("orderState");
			try {
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Log.isLoggable(TAG, Log.DEBUG);
				Toast.makeText(CardtransferCardOrderActivity.this, getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}

			RequestParams4MerOrder request = RequestParamesUtil.getMerOrderRequestBean(
					(BaseApplication) getApplication(), orderId);
			// The mob key is set before the parameter names and map are read for signing; if
			// signing throws, the request is dropped without a message.
			request.setMobKey(encryptManager.getMobKey());

			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				Log.isLoggable(TAG, Log.DEBUG);
				return;
			}
			Gson gson = new Gson();
			String request_str = gson.toJson(request);
			// The signed request is sent as JSON, and the reply arrives in queryMerOrderhandler.
			queryMerOrderhandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, request_str);
		}
	}

	/**
	 * Held so onDestroy can cancel it and no tick touches the button after the activity is gone.
	 */
	private CountDownTimer countdowntimer;

	@Override
	protected void onDestroy() {
		if (countdowntimer != null) {
			countdowntimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Disables the refresh button for 10 seconds, updating its label once per second.
	 */
	private void reGetRefresh() {
		int refresh_Times = 10000;
		countdowntimer = new CountDownTimer(refresh_Times, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				bt_refresh.setEnabled(false);
				// Integer division of the remaining time: with 9850 ms left the label starts with
				// 9.
				bt_refresh.setText(millisUntilFinished / 1000 + getString(R.string.later_refresh));
			}

			@Override
			public void onFinish() {
				bt_refresh.setEnabled(true);
				bt_refresh.setText(getString(R.string.refresh));
			}
		};
		countdowntimer.start();
	}

	@Override
	public void onClick(View v) {
		// Handles clicks from the page, from the repay dialog (twocancle_bt, twoyes_bt, shuaka_ly)
		// and from the action bar.
		switch (v.getId()) {
		case R.id.action_bar_left:
			Intent tradeIntent = new Intent(CardtransferCardOrderActivity.this, TransactionActivity.class);
			startActivity(tradeIntent);
			finish();
			break;
		case R.id.action_bar_right:
			Intent intent = new Intent(CardtransferCardOrderActivity.this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		// Starts the cooldown before re-sending the query.
		case R.id.bt_refresh:
			reGetRefresh();
			attemptQueryMerOrder();
			break;

		case R.id.seeorder_bt://查看付款凭证
			// Without a voucher image, the user is offered a signature capture instead.
			if (picUrl == null || picUrl.equals("")) {
				//当卡片图片不存在或为空时，弹出对话框提示上传签名
				AlertDialog.Builder builder = new AlertDialog.Builder(CardtransferCardOrderActivity.this);
				builder.setTitle("温馨提示");
				builder.setCancelable(false);
				builder.setNeutralButton("持卡人签字", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(CardtransferCardOrderActivity.this, UserSignatureActivity.class);
						// Request code 2 is the one onActivityResult treats as a returned
						// signature.
						startActivityForResult(intent, 2);
					}
				});
				builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				builder.create();
				builder.show();
			} else {
				imageContainer.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) findViewById(R.id.pic_upload);
				// The image container is sized to the full screen width and one third of its
				// height, for example 1080 by 640 on a 1080×1920 display.
				LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) imageContainer
						.getLayoutParams();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				linearParams.width = width;
				linearParams.height = height / 3;
				imageContainer.setLayoutParams(linearParams);
				// The task changes the button text while downloading and hides the button once the
				// image has arrived.
				PicAsynaTask picAsynaTask = new PicAsynaTask(imageView, seeorder_bt);
				//当图片存在时，根据url去下载
				picAsynaTask.execute(new String[] { picUrl });
			}

			break;
		case R.id.repay_bt://重新支付
			// The repay dialog is inflated again on each click, and the dialog field references
			// are rebound to the new view.
			view = LayoutInflater.from(CardtransferCardOrderActivity.this).inflate(R.layout.dialogviewone, null);
			orderpay_ly = (LinearLayout) view.findViewById(R.id.orderpay_ly);
			isshuaka_ly = (LinearLayout) view.findViewById(R.id.isshuaka_ly);
			texttitle_tv = (TextView) view.findViewById(R.id.texttitle_tv);
			orderbymobile_tv = (TextView) view.findViewById(R.id.orderbymobile_tv);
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

			// Only the two-button row (twoclick) is shown, and card swipe is shown as already
			// selected.
			firstclick.setVisibility(View.GONE);
			twoclick.setVisibility(View.VISIBLE);

			//设置刷卡方式的图片默认
			shuaka_img.setImageResource(R.drawable.select);
			confirmOrderBy();
			break;
		case R.id.stately://订单状态，意思为点击进入详情
			// 卡卡转账，进入详情页面
			if (orderstate.equals("1")) {
				// Only finished orders with pay state "1" open the progress screen, which receives
				// the memo list in a bundle.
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
			// Set before the check, so on this path the check below always passes.
			orderflag = true;
			if (orderflag) {
				// Both values come from the unfinished-order response; if either is missing, a
				// "支付失败" toast is shown.
				if (!StringUtil.isEmpty(userId) && !StringUtil.isEmpty(torderId)) {
					Intent intent1 = new Intent();
					// A hard_type that is null or empty means no bound device, so the user is
					// asked to go and bind one.
					if (app.getBaseBean().getHard_type() != null && !"".equals(app.getBaseBean().getHard_type())) {
						if ("2".equals(app.getBaseBean().getHard_type())) {
							intent1.setClass(CardtransferCardOrderActivity.this, OrderPayBoxActivity.class);
						} else if ("9".equals(app.getBaseBean().getHard_type())) {
							intent1.setClass(CardtransferCardOrderActivity.this, OrderPaybbposActivity.class);
							//设置操作类型，是充值还是消费，这里是充值
							intent1.putExtra("type", "recive");
						} else if ("8".equals(app.getBaseBean().getHard_type())) {
							intent1.setClass(CardtransferCardOrderActivity.this, BluthPosActivity.class);
							intent1.putExtra("operType", "7");
							intent1.putExtra("type", "chongzhi");
						} else if ("6".equals(app.getBaseBean().getHard_type())) {
							// ic盒子
							intent1.setClass(CardtransferCardOrderActivity.this, BoxIcActivity.class);
							intent1.putExtra("operType", "7");
							intent1.putExtra("boxtype", "i21");
						} else if ("4".equals(app.getBaseBean().getHard_type())) {
							// qpos
							intent1.setClass(CardtransferCardOrderActivity.this, QposActivity.class);
							intent1.putExtra("type", "chongzhi");
							intent1.putExtra("operType", "7");
							intent1.putExtra("realAmt", realAmt);
						} else {
							Toast.makeText(this, "暂不支持您的设备", Toast.LENGTH_SHORT).show();
							return;
						}

						//获取刷卡信息
						intent1.setAction("com.zalvovia.pay.box_action.get_card_info");
						intent1.putExtra("amt", amt);
						// 卡转账
						intent1.putExtra("action", "3");
						// For example, "6222021234567890" becomes "6222027890": the first six and
						// last four characters.
						if(cardnum.length()>5){
							intent1.putExtra("cardnum", cardnum.substring(0, 6) + cardnum.substring(cardnum.length() - 4, cardnum.length()));
						}else{
							intent1.putExtra("cardnum", cardnum1);
						}
						
						
						
						intent1.putExtra("userId", userId);
						intent1.putExtra("torderId", torderId);
						startActivity(intent1);
						// The repay dialog is dismissed only after the card-reader activity has
						// been started.
						dialog.dismiss();
					} else {
						// This local dialog hides the field; its button opens UserActivity for
						// device binding.
						Dialog dialog = new AlertDialog.Builder(this)
								.setMessage("您还没有绑定设备，请去用户中心绑定").setPositiveButton("OK,去绑定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent in = new Intent();
										in.setClass(CardtransferCardOrderActivity.this, UserActivity.class);
										startActivity(in);
										dialog.dismiss();
									}
								}).create();
						dialog.show();
					}

				} else {
					Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(this, "请选择付款方式", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.shuaka_ly:
			//选中刷卡方式，显示选中图片，并设置flag为true
			orderflag = true;
			shuaka_img.setImageResource(R.drawable.select);
			break;
		default:
			break;
		}
	}

	private TextView bankname_tv, cardlastnum_tv, cardhostname;

	/**
	 * 去支付时弹出dialog
	 */
	public void confirmOrderBy() {
		// Fills the repay dialog inflated in onClick, so it must be called after that view has
		// been bound; phonenumber and orderAmt are not assigned anywhere in this class.
		orderbymobile_tv.setText(phonenumber);
		orderbymoney_tv.setText(orderAmt);
		paymoney_tv.setText(realAmt);
		texttitle_tv.setText("支付方式");
		// Stored in the field so that the confirm and abandon paths can dismiss it later.
		dialog = new AlertDialog.Builder(CardtransferCardOrderActivity.this).setView(view).create();
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * 定义点击取消按钮的操作即对话框
	 */
	public void attemToast() {
		// Asks the user to confirm abandoning the payment; "是" closes both this prompt and the
		// repay dialog, and "否" closes only the prompt.
		Dialog dialog = new AlertDialog.Builder(CardtransferCardOrderActivity.this).setTitle("操作提示")
				.setMessage("是否放弃本次操作").setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogone, int which) {
						orderflag = false;
						// The explicit outer reference is needed because the local variable named
						// dialog hides the field.
						CardtransferCardOrderActivity.this.dialog.dismiss();
						dialogone.dismiss();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogone, int which) {
						dialogone.dismiss();
					}
				}).create();
		dialog.show();
		dialog.setCancelable(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 2:
			//用户返回signature图片，进行上传
			if (resultCode == RESULT_OK) {
				String path = data.getExtras().getString("signature");
				file = new File(path);
				uploadPic();
			}
			//取消的时候，删除创建的file
			else if (resultCode == 0) {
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

	/*
	 * 上传
	 */
	private void uploadPic() {
		// Each upload gets its own EncryptManager; if initialisation fails, nothing is sent.
		encryptManager_3 = app.getAdapter(EncryptManager.class);
		try {
			encryptManager_3.initEncrypt();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The request is built from the finished order's torderId, merId and transTime, and the
		// signature file is posted alongside it.
		String request_url = RequestParamesUtil.uploadPicture(app, encryptManager_3, torderId, merId, transTime,
				"7010", "");
		uploadUserSignHandler.postHttp(CardtransferCardOrderActivity.this, Constant.MOBILE_PAY_FRONT_UP_LOAD_PICTURE,
				request_url, file);

	}

	/**
	 * Handles the upload reply: the response signature is verified before success is shown, and
	 * the signature file is deleted afterwards.
	 */
	private HttpsHandler uploadUserSignHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpSessionTimeOut(Message msg) {

		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			// The failure body is parsed for its retMsg, which is appended to the toast.
			BaseResponseParams response = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
			encryptManager_3 = null;
			Toast.makeText(CardtransferCardOrderActivity.this,
					"持卡人签名上传失败\n " + response.getRetMsg(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			encryptManager_3 = null;
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			BaseResponseParams response = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
			// Only seq, funCode and retCode are covered by the signature; the sign value is put in
			// the map for the check.
			String[] paramNames = new String[] { "seq", "funCode", "retCode" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("sign", response.getSign());
			try {
				boolean verify_code = encryptManager_3.verifyMobRequestSign(paramNames, map);
				if (!verify_code)
					return;
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// After verification succeeds, the voucher button is hidden and the local signature
			// file is removed.
			encryptManager_3 = null;
			Toast.makeText(CardtransferCardOrderActivity.this, "持卡人签名上传成功",
					Toast.LENGTH_SHORT).show();
			seeorder_bt.setVisibility(View.GONE);
			if (file != null && file.exists()) {
				file.delete();
			}
			// onStart here only calls the superclass method, so the page is not queried again.
			onStart();
		}
	};

	/**
	 * Back opens the transaction list and finishes this screen, and the key event is still passed
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//跳转到交易界面
			Intent appIntent = new Intent(this, TransactionActivity.class);
			startActivity(appIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 创建异步线程，下载电子签名图片
	 *
	 */

	private class PicAsynaTask extends AsyncTask<String, Integer, Bitmap> {

		/**
		 * The button is relabelled when the download starts and hidden once the image has been
		 * shown.
		 */
		private Button button;
		private ImageView imageView;

		public PicAsynaTask(ImageView imageView, Button button) {
			this.button = button;
			this.imageView = imageView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			button.setText(getString(R.string.begain_downlaod));
		}

		/**
		 * Any error during connect, read or decode is swallowed and leaves the bitmap null; the
		 * stream and connection are closed in every case.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			URL url;
			Bitmap bitmap = null;
			HttpURLConnection connection = null;
			InputStream inputStream = null;
			try {
				url = new URL(params[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				inputStream = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);

			} catch (Exception e) {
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
			// Views are updated only if the activity is not finishing; a null bitmap produces a
			// failure toast and leaves the button visible.
			if (!CardtransferCardOrderActivity.this.isFinishing()) {
				if (result == null) {
					Toast.makeText(CardtransferCardOrderActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				imageView.setImageBitmap(result);
				Toast.makeText(CardtransferCardOrderActivity.this, getString(R.string.pic_download_complete), Toast.LENGTH_SHORT)
						.show();
				button.setVisibility(View.GONE);
			}

		}
	}

}
