/*
 * Shows the details of one water or electricity bill-payment order fetched from the server. It
 * lets the user pay a pending order through the bound card reader, or view and upload the
 * cardholder signature for a paid order. onCreate binds the views and then sends a signed query
 * built from the "orderId" extra. queryMerOrderhandler verifies the response signature and fills
 * the screen in one of two layouts, chosen by order state. Fields set from that response (userId,
 * torderId, amt, merId, transTime, picUrl, temp_operType) are read later by the click handlers, so
 * payment and signature upload rely on the query having finished first.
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

public class BMJFOrderDetailsActivity extends Activity implements View.OnClickListener {
	private static final String TAG = BMJFOrderDetailsActivity.class.getSimpleName();
	/* 页面数据排版 */
	private TextView water_tv; // 订单号
	private TextView payatm_tv; // 支付金额
	private TextView rechargephone; // 充值电话
	private TextView rechargemoney; // 充值金额
	private TableLayout sucesstablayout;// 待支付订单时隐藏
	private TextView paydate_tv; // 支付日期
	private TextView paynum_tv; // 检索交易流水号
	private TextView paytype_tv; // 支付业务类型
	private TextView paymethord_tv; // 支付方式
	private TextView payordertype_tv; // 订单类型
	private TextView paycard_tv; // 支付卡号
	private TextView paybank_tv; // 发卡行
	private TextView payternalid_tv; // 终端唯一编号
	private TextView payreadcode_tv; // 参考号
	private TextView closetimeTv; // 交易关闭时间
	private TextView paystatetitle_tv;// 状态
	private TextView user_name_tv;

	private Button bt_refresh;// 刷新
	private Button seeorder_bt;// 查看小票
	private ImageView action_bar_right;// 应用中心
	private LinearLayout action_bar_left;// 返回
	private TextView actionBarTitle;
	private Button repay_bt;// 重新支付
	/**
	 * Set true by the confirm and card-option clicks, and reset to false only when the user
	 * abandons the payment in attemToast.
	 */
	private boolean orderflag = false;
	// 记录该订单的对应的状态
	private String orderstate = "0";
	private EncryptManager encryptManager;
	private String payAmt;
	private String realAmt;
	private String phonenumber;
	private BaseApplication app;
	private String paytype = "5";
	private LinearLayout orderpay_ly;
	private LinearLayout isshuaka_ly;
	private RelativeLayout shuaka_ry;
	private ImageView shuaka_img;
	private LinearLayout yes_bt;
	private LinearLayout cancle_bt;
	private Dialog dialog;
	private View view;
	private LinearLayout firstclick;
	private LinearLayout twoclick;
	private LinearLayout twocancle_bt;
	private LinearLayout twoyes_bt;
	private TextView orderbymobile_tv;
	private TextView paymoney_tv;
	private TextView texttitle_tv;
	private TextView orderbymoney_tv;
	/**
	 * Filled only in the pending-order branch; a paid order leaves it null.
	 */
	private String amt;
	private String userId;
	/**
	 * Holds the response orderId for pending orders but the response torderId for paid orders, and
	 * is read by both the payment intent and the signature upload.
	 */
	private String torderId;
	private LinearLayout stately;
	/**
	 * Separate instance used only for the signature upload: fetched in uploadPic and cleared by
	 * the upload handler's error, failure and verified-success paths.
	 */
	private EncryptManager encryptManager_3;
	/**
	 * Signature image returned by UserSignatureActivity; it is deleted after a verified upload or
	 * when signing is cancelled.
	 */
	private File file;
	private String merId;
	private String orderAmt;
	private ArrayList<progessBean> list;
	private String tuikuanstate;
	private String chongzhistate;
	private ScrollView merscrool;
	private String picUrl;
	private LinearLayout imageContainer;
	private String transTime;
	private String temp_operType;// 当前订单的 operType
	/**
	 * Non-null when the activity was opened with an "orderState" extra, which makes a pending
	 * order display as closed.
	 */
	private String closeState;// 订单状态

	/**
	 * Screen size in pixels, captured each time the signature image container is sized.
	 */
	private int width;
	private int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		setContentView(R.layout.bmjforderdetail);
		// The returned Intent is not kept; attemptQueryMerOrder reads the extras itself.
		getIntent();
		// Views must be bound before the query is sent, because the response handler writes into
		// them.
		initView();
		attemptQueryMerOrder();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText(getString(R.string.order_detail));
		/* 该订单是关闭订单时候的 提示语句 */
		closetimeTv = (TextView) findViewById(R.id.closetime);
		/* 缴费完成后的数据显示布局 */
		merscrool = (ScrollView) findViewById(R.id.merscrool);
		/* 订单号 */
		water_tv = (TextView) findViewById(R.id.water_tv);
		/* 支付金额 */
		payatm_tv = (TextView) findViewById(R.id.payatm_tv);
		/* 充值电话 */
		rechargephone = (TextView) findViewById(R.id.rechargephone);
		/* 充值金额 */
		rechargemoney = (TextView) findViewById(R.id.rechargemoney);
		/* 支付时间 */
		paydate_tv = (TextView) findViewById(R.id.paydate_tv);
		/* 检索流水 */
		paynum_tv = (TextView) findViewById(R.id.paynum_tv);
		/* 支付类型 */
		paytype_tv = (TextView) findViewById(R.id.paytype_tv);
		/* 支付方式 */
		paymethord_tv = (TextView) findViewById(R.id.paymethord_tv);
		/* 订单类型 */
		payordertype_tv = (TextView) findViewById(R.id.payordertype_tv);
		/* 支付卡号 */
		paycard_tv = (TextView) findViewById(R.id.paycard_tv);
		/* 发卡行 */
		paybank_tv = (TextView) findViewById(R.id.paybank_tv);
		/* 端唯一编号 */
		payternalid_tv = (TextView) findViewById(R.id.payternalid_tv);
		/* 参考号 */
		payreadcode_tv = (TextView) findViewById(R.id.payreadcode_tv);
		/* 已支付订单的显示布局 */
		sucesstablayout = (TableLayout) findViewById(R.id.sucesstablayout);
		/* 查看小票 */
		seeorder_bt = (Button) findViewById(R.id.seeorder_bt);
		seeorder_bt.setOnClickListener(this);
		/* 重新支付 */
		repay_bt = (Button) findViewById(R.id.repay_bt);
		repay_bt.setOnClickListener(this);
		/* 该订单状态的详情 */
		stately = (LinearLayout) findViewById(R.id.stately);
		stately.setOnClickListener(this);

		/* 该订单的支付状态 */
		paystatetitle_tv = (TextView) findViewById(R.id.paystatetitle_tv);
		/* 图片容器 */
		imageContainer = (LinearLayout) findViewById(R.id.image_container);

		user_name_tv= (TextView) findViewById(R.id.user_name_tv);
		
	}

	/**
	 * 发送查询订单请求
	 */
	private void attemptQueryMerOrder() {

		// Builds the order query for orderId, sets the mob key, signs the request over its
		// parameter names and map, then posts it as Gson JSON. If the encrypt manager fails to
		// initialise, a toast is shown; if signing throws, it returns silently. In both cases no
		// request is sent and the screen stays unfilled.
		Intent intent = getIntent();
		if(intent != null){

			String orderId = getIntent().getStringExtra("orderId");
			// Read on every query, so a refresh re-applies the same closed/open display.
			closeState = getIntent().getStringExtra("orderState");
			
			try {
				// Fetched anew on each query because the success handler sets encryptManager to
				// null once it has filled the screen.
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e1) {
				Log.isLoggable(TAG, Log.DEBUG);
				Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams4MerOrder request = RequestParamesUtil.getMerOrderRequestBean(
					(BaseApplication) getApplication(), orderId);
			
			
			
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
			// The reply arrives in queryMerOrderhandler.onHttpSuccess.
			queryMerOrderhandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, request_str);
		}
		
		
	}

	/**
	 * Parses the reply once as ResponseParams4MerOrder to read retCode and orderState, then parses
	 * the same JSON again into the pending or paid type. Any retCode other than "0000" shows a
	 * toast, finishes, and opens TransactionActivity. Exceptions from parsing or formatting are
	 * caught and printed, leaving whatever views were already set.
	 */
	private HttpsHandler queryMerOrderhandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			try {
				ResponseParams4MerOrder merOrder = new Gson().fromJson(msg.obj.toString(),
						ResponseParams4MerOrder.class);
				if (merOrder != null) {
					if (!merOrder.getRetCode().equals("0000")) {
						Toast.makeText(BMJFOrderDetailsActivity.this, getString(R.string.sorry_no_data),
								Toast.LENGTH_SHORT).show();
						
						finish();
						Intent intent=new Intent(BMJFOrderDetailsActivity.this, TransactionActivity.class);
						startActivity(intent);
					} else {
						merscrool.setVisibility(View.VISIBLE);
						// Order states "0" and "99" take the pending layout; every other state
						// value takes the paid layout.
						if (merOrder.getOrderState().equals("0") || "99".equals(merOrder.getOrderState())) {
							// 待支付订单
							ResponseParams4MerOrderMobileRecharge ord = new Gson().fromJson(msg.obj.toString(),
									ResponseParams4MerOrderMobileRecharge.class);
							if (ord == null) {
								return;
							}

							// Type "1" gives operType "91" and any other type gives "92"; this
							// value is later passed as the "operType" extra to some card readers.
							temp_operType = ord.getType().equals("1") ? "91" : "92";

							/** 验签 */
							String[] paramNames = ord.getParamNames();
							Map<String, String> map = ord.getMap();
							try {
								// A failed or throwing verification returns before any view is
								// filled, so the scroll view is visible but empty and
								// encryptManager is not cleared.
								boolean flag = encryptManager.verifyMobRequestSign(paramNames, map);
								if (!flag) {
									return;
								}
							} catch (Exception e) {
								e.printStackTrace();
								return;
							}

							// Both messages are set, but the view is hidden on the next statement,
							// so for a closed order the visible change is the disabled repay
							// button with its new label.
							if (closeState != null) {
								closetimeTv.setText("由于您在48小时内未支付，订单已在" + ord.getCloseTime() + "由系统自动关闭");
								repay_bt.setText("交易关闭");
								repay_bt.setClickable(false);
							} else
								closetimeTv.setText("订单将在" + ord.getCloseTime() + "由系统自动关闭，请尽快完成支付！");

							closetimeTv.setVisibility(View.GONE);

							water_tv.setText(ord.getOrderId());
							// A non-empty decrypted userId together with torderId is what lets the
							// confirm click proceed to a card reader.
							userId = encryptManager.getDecryptDES(ord.getUserId());
							torderId = ord.getOrderId();
							paydate_tv.setText(ord.getOrderTime());
							// The order amount arrives DES-encrypted and is decrypted separately
							// for the display, realAmt, amt and payatm_tv.
							rechargemoney.setText(encryptManager.getDecryptDES(ord.getOrderAmt()) + "元");
							rechargephone.setText(ord.getCustNo());
							// 客户名称
							user_name_tv.setText(ord.getCustName());
							realAmt = encryptManager.getDecryptDES(ord.getOrderAmt()) + "元";
							amt = encryptManager.getDecryptDES(ord.getOrderAmt());
							// orderAmt comes from prodContent while realAmt comes from the
							// decrypted orderAmt; confirmOrderBy shows both in the payment dialog.
							orderAmt = ord.getProdContent() + "元";
							phonenumber = ord.getMobileNo();
							// Parsing through double reformats the amount: a decrypted "50.00"
							// becomes 50.0 and shows as "-50.0元".
							payatm_tv.setText("-" + Double.parseDouble(encryptManager.getDecryptDES(ord.getOrderAmt())) + "元");
							paytype_tv.setText(ord.getOperTypeStr() + " " + ord.getCityName()
									+ (Integer.parseInt(ord.getType()) == 1 ? "自来水费" : "电费"));
							// Pending layout: the paid-details table, receipt button and state row
							// are hidden and only the repay button is offered.
							sucesstablayout.setVisibility(View.GONE);
							seeorder_bt.setVisibility(View.GONE);
							repay_bt.setVisibility(View.VISIBLE);
							stately.setVisibility(View.GONE);
						} else {
							// 已支付订单
							try {
								// This inner try keeps a malformed paid response from reaching the
								// outer handler; errors are only printed.
								ResponseParamsmerOrderMobileRechargeSucess ord = new Gson().fromJson(msg.obj.toString(),
										ResponseParamsmerOrderMobileRechargeSucess.class);
								if (ord == null) {
									return;
								}
								
								temp_operType = ord.getType().equals("1") ? "91" : "92";

								/** 验签 */
								String[] paramNames = ord.getParamNames();
								Map<String, String> map = ord.getMap();
								try {
									boolean flag = encryptManager.verifyMobRequestSign(paramNames, map);
									if (!flag) {
										return;
									}
								} catch (Exception e) {
									e.printStackTrace();
									return;
								}
								// 上传持卡人签名图片路径
								picUrl = ord.getUpPosImg() ;
								merId = ord.getMerId();
								// Cast to ArrayList so the stately click can pass it with
								// putParcelableArrayList.
								list = (ArrayList<progessBean>) ord.getMobOrderMemoList();
								closetimeTv.setVisibility(View.GONE);
								water_tv.setText(ord.getOrderId());
								paynum_tv.setText(ord.getTorderId());
								torderId = ord.getTorderId(); // for the signature upload
								paydate_tv.setText(ord.getOrderTime());
								transTime = ord.getOrderTime();
								// prodContent is divided by 100, so "5000" shows as 50.0元; the
								// same value feeds payatm_tv with a leading minus.
								rechargemoney.setText((Double.parseDouble(ord.getProdContent()) / 100) + "元");
								// 客户名称
								user_name_tv.setText(ord.getCustName());
								rechargephone.setText(ord.getCustNo());
								payatm_tv.setText("-" + Double.parseDouble(ord.getProdContent()) / 100 + "元");
								paytype_tv.setText(ord.getOperTypeStr() + " " + ord.getCityName()
										+ (Integer.parseInt(ord.getType()) == 1 ? "自来水费" : "电费"));
								payordertype_tv.setText(Integer.parseInt(ord.getType()) == 1 ? "自来水缴费" : "电力缴费");
								paycard_tv.setText(ord.getMaskedPAN());
								paybank_tv.setText(ord.getIssuingBank());
								payternalid_tv.setText(ord.getTerSerialNo());
								payreadcode_tv.setText(ord.getReferenceNo());
								paymethord_tv.setText(ord.getPayType());
								// tuikuanstate and chongzhistate both take rechargeState and are
								// passed together to OrderStateViewActivity.
								orderstate = ord.getPayState();
								tuikuanstate = ord.getRechargeState();
								chongzhistate = ord.getRechargeState();
								// The following if/else sets the final text: rechargeState "2"
								// shows the revoke text, and any other value shows the recharge
								// text.
								if (ord.getPayState().equals("1") && ord.getRechargeState().equals("2")) {
									paystatetitle_tv.setText(ord.getRevokeStateStr());
								}
								if (ord.getRechargeState().equals("2")) {
									paystatetitle_tv.setText(ord.getRevokeStateStr());
								} else {
									paystatetitle_tv.setText(ord.getRechargeStateStr());
								}

								// Paid layout: receipt button shown, repay and state row hidden.
								seeorder_bt.setVisibility(View.VISIBLE);
								repay_bt.setVisibility(View.GONE);
								stately.setVisibility(View.GONE);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Reached only when neither branch returned early; the next query fetches
						// a fresh manager.
						encryptManager = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}; // 查询缴费 返回
	// 上传持卡人签名 返回
	private HttpsHandler uploadUserSignHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			// The failure body is expected to be JSON carrying retMsg; a null parse result would
			// throw in the toast line.
			BaseResponseParams response = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
			encryptManager_3 = null;

			Toast.makeText(BMJFOrderDetailsActivity.this, "持卡人签名上传失败\n " + response.getRetMsg(), Toast.LENGTH_SHORT)
					.show();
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

			/* 验签 */
			String[] paramNames = { "seq", "funCode", "retCode" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("sign", response.getSign());
			try {
				boolean flag = encryptManager_3.verifyMobRequestSign(paramNames, map);
				if (!flag) {
					// An unverified reply returns without a toast and leaves encryptManager_3 set.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			encryptManager_3 = null;

			Toast.makeText(BMJFOrderDetailsActivity.this, "持卡人签名上传成功", Toast.LENGTH_SHORT).show();
			// After a verified upload the receipt button is hidden and the local signature file is
			// removed.
			seeorder_bt.setVisibility(View.GONE);

			if (file != null && file.exists()) {
				file.delete();
			}
			// Only runs the superclass onStart, since this class's override does nothing else.
			onStart();
		}

		@Override
		public void onHttpSessionTimeOut(Message msg) {
			super.onHttpSessionTimeOut(msg);
		}
	};

	/**
	 * Created by reGetRefresh and cancelled in onDestroy so no tick touches the button after the
	 * activity is gone.
	 */
	private CountDownTimer timer;

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void reGetRefresh() {
		// Ten-second countdown with one-second ticks: the button is disabled and shows the seconds
		// left, for example 9000 ms left gives "9", and it is re-enabled on finish.
		timer = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				bt_refresh.setEnabled(false);
				bt_refresh.setText(millisUntilFinished / 1000 + getString(R.string.later_refresh));

			}

			@Override
			public void onFinish() {
				bt_refresh.setEnabled(true);
				bt_refresh.setText(getString(R.string.refresh));

			}
		};
		timer.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both action-bar buttons start their target and finish this activity, so it is not left
		// on the back stack.
		case R.id.action_bar_left:
			Intent intent_back = new Intent(BMJFOrderDetailsActivity.this, TransactionActivity.class);
			startActivity(intent_back);
			finish();
			break;
		case R.id.action_bar_right: {
			Intent intent = new Intent(BMJFOrderDetailsActivity.this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		case R.id.bt_refresh:// 刷新
			reGetRefresh();
			// The countdown starts before the query, so the button is locked while the new reply
			// is pending.
			attemptQueryMerOrder();
			break;
		case R.id.seeorder_bt:// 查看小票
			// 判断是否有持卡人签名
			if ( picUrl != null && !picUrl.equals("")) { 
				
				imageContainer.setVisibility(View.VISIBLE);
				
				ImageView imageView = (ImageView)findViewById(R.id.pic_upload);
				
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageContainer.getLayoutParams();
				
				 DisplayMetrics dm = new DisplayMetrics();
				 getWindowManager().getDefaultDisplay().getMetrics(dm);

				
				width = dm.widthPixels;
				height = dm.heightPixels;
				
				// The container takes the full screen width and a third of the height, for example
				// 1080x1920 gives 1080x640.
				linearParams.width = width;
				
				linearParams.height = height / 3;
				
				imageContainer.setLayoutParams(linearParams);
				
				
				// The task changes the button text while downloading and hides the button once the
				// image is shown.
				PicAsynaTask picAsynaTask = new PicAsynaTask(imageView,seeorder_bt);
				picAsynaTask.execute(new String[] { picUrl});
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("温馨提示");
				builder.setCancelable(false);
				builder.setNeutralButton("持卡人签字", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(BMJFOrderDetailsActivity.this, UserSignatureActivity.class);
						// Request code 2 is the case handled in onActivityResult, which uploads
						// the returned signature.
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
			}
			break;

		case R.id.repay_bt:// 重新支付
			// 弹出dialog
			view = View.inflate(this, R.layout.dialogviewone, null);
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

			firstclick.setVisibility(View.GONE);
			twoclick.setVisibility(View.VISIBLE);
			shuaka_img.setImageResource(R.drawable.select);
			confirmOrderBy();
			break;

		case R.id.stately:
			// Only a paid order whose payState is "1" opens the state view; any other state
			// ignores the click.
			if (orderstate.equals("1")) {
				Intent in = new Intent(BMJFOrderDetailsActivity.this, OrderStateViewActivity.class);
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
			if (orderflag) {
				// userId is only filled when a pending order has loaded. On a paid order it stays
				// empty and this toast is shown.
				if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(torderId)) {
					Toast.makeText(BMJFOrderDetailsActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

				} else {
					// A non-empty hard_type chooses the reader activity: "2" BoxActivity, "9"
					// BbPosActivity, "8" BluthPosActivity, "6" BoxIcActivity, "4" QposActivity.
					// Any other value shows a toast, closes the dialog and leaves the switch
					// without starting anything.
					if (app.getBaseBean().getHard_type() != null && !"".equals(app.getBaseBean().getHard_type())) {

						Intent intent = new Intent();

						if ("2".equals(app.getBaseBean().getHard_type())) {
							intent.setClass(BMJFOrderDetailsActivity.this, BoxActivity.class);
						} else if ("9".equals(app.getBaseBean().getHard_type())) {
							intent.setClass(BMJFOrderDetailsActivity.this, BbPosActivity.class);
							intent.putExtra("type", "recive");
						} else if ("8".equals(app.getBaseBean().getHard_type())) {

							intent.setClass(BMJFOrderDetailsActivity.this, BluthPosActivity.class);
							intent.putExtra("type", "chongzhi");
							intent.putExtra("operType", temp_operType);
						} else if ("6".equals(app.getBaseBean().getHard_type())) {

							intent.setClass(BMJFOrderDetailsActivity.this, BoxIcActivity.class);
							intent.putExtra("boxtype", "i21");
							intent.putExtra("operType", temp_operType);
						} else if ("4".equals(app.getBaseBean().getHard_type())) {
							intent.setClass(BMJFOrderDetailsActivity.this, QposActivity.class);
							intent.putExtra("type", "chongzhi");
							intent.putExtra("operType", temp_operType);
							// QposActivity also receives the displayed recharge text, for example
							// "50.00元" for a pending order.
							intent.putExtra("rechargemoney", rechargemoney.getText());
						} else {
							Toast.makeText(BMJFOrderDetailsActivity.this, "该应用不支持您绑定的设备", Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							break;
						}

						// The action and these extras are added whichever supported branch ran above. "amt"
						// is the decrypted yuan amount.
						intent.setAction("com.zalvovia.pay.box_action.get_card_info");
						intent.putExtra("amt", amt);
						intent.putExtra("action", "3");
						intent.putExtra("userId", userId);
						intent.putExtra("torderId", torderId);

						startActivity(intent);
						dialog.dismiss();
					} else {
						// With no bound device the payment dialog stays open and this prompt leads
						// to UserActivity.
						Dialog dialog1 = new AlertDialog.Builder(BMJFOrderDetailsActivity.this)
								.setMessage("您还没有绑定设备，请去用户中心绑定").setPositiveButton("OK,去绑定", new
									android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent in = new Intent();
											in.setClass(BMJFOrderDetailsActivity.this, UserActivity.class);
											startActivity(in);
											dialog.dismiss();
										}
									})
								.create();
						dialog1.show();
					}

				}
			} else {
				Toast.makeText(BMJFOrderDetailsActivity.this, "请选择付款方式", Toast.LENGTH_SHORT).show();
			}

			break;

		case R.id.shuaka_ly:
			orderflag = true;
			shuaka_img.setImageResource(R.drawable.select);
			break;
		}
	}

	/**
	 * Relies on view having been inflated by the repay click; shows the phone number, orderAmt and
	 * realAmt, and the dialog cannot be cancelled by tapping outside.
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
	 * Asks whether to abandon the payment: "是" clears orderflag and closes both this prompt and
	 * the payment dialog, while "否" closes only the prompt.
	 */
	public void attemToast() {
		Dialog dialog1 = new AlertDialog.Builder(BMJFOrderDetailsActivity.this).setTitle("操作提示").setMessage("是否放弃本次操作")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogone, int which) {
						orderflag = false;
						dialog.dismiss();
						dialogone.dismiss();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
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
		// For request code 2, RESULT_OK takes the "signature" path, wraps it in file and uploads
		// it; RESULT_CANCELED deletes any signature file kept from an earlier capture.
		switch (requestCode) {
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				// On RESULT_OK the result Intent is expected to carry extras with the "signature"
				// path.
				String path = data.getExtras().getString("signature");
				file = new File(path);

				uploadPic();

			} else if (resultCode == Activity.RESULT_CANCELED) {// 点击返回键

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

	// 上传持卡人签名图片
	private void uploadPic() {

		// Each upload fetches and initialises its own manager; if initialisation throws, the
		// upload is dropped with no message to the user.
		encryptManager_3 = app.getAdapter(EncryptManager.class);
		try {
			encryptManager_3.initEncrypt();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The request is built from torderId, merId and transTime, all set by a paid-order
		// response, plus the fixed "7010" and an empty string; the signature file is posted along
		// with it.
		String request_url = RequestParamesUtil.uploadPicture(app, encryptManager_3, torderId, merId, transTime,
				"7010", "");
		uploadUserSignHandler.postHttp(this, Constant.MOBILE_PAY_FRONT_UP_LOAD_PICTURE, request_url, file);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns to TransactionActivity and finishes; the superclass still sees the
		// key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent back_int = new Intent(this, TransactionActivity.class);
			startActivity(back_int);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	// 图片下载的 AsyncTask
	
	private class PicAsynaTask extends AsyncTask<String, Integer, Bitmap > {
		
		
		private Button button ;
		
		private ImageView imageView ;
		
		
		public  PicAsynaTask(ImageView imageView, Button button) {
			
			this.button = button;
			
			this.imageView = imageView ;
			
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			button.setText(getString(R.string.begain_downlaod));
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			
			Bitmap bitmap = null ;
			HttpURLConnection connection = null;
			InputStream inputStream = null;
			
				try {
					
					// Opens a plain HttpURLConnection to params[0] and decodes the stream straight
					// into a Bitmap.
					URL url = new URL(params[0]);
					
					connection = (HttpURLConnection) url
							.openConnection();

					connection.setDoInput(true);

					connection.connect();

					inputStream = connection.getInputStream();

				    bitmap = BitmapFactory
							.decodeStream(inputStream);

				} catch (Exception e) {


				} finally {
					// Runs on success and failure alike: the stream is closed first, then the
					// connection is disconnected.
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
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
			
			// Skipped once the activity is finishing. A null bitmap shows a failure toast and
			// keeps the button so the download can be tried again.
			if (!isFinishing()) {
				if (bitmap == null) {
					Toast.makeText(BMJFOrderDetailsActivity.this, "图片下载失败", Toast.LENGTH_SHORT).show();
					return;
				}
				
				imageView.setImageBitmap(bitmap);
				
				Toast.makeText(BMJFOrderDetailsActivity.this,getString(R.string.pic_download_complete),Toast.LENGTH_SHORT).show();
				
				button.setVisibility(View.GONE);
			}
			
			
		
		}
		
		
		
	}
	
}
