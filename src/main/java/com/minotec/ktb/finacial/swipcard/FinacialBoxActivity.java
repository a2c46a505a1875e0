/*
 * Drives a card-reader payment step: it starts the reader, reads its KSN, asks the front server
 * whether that reader is bound to the logged-in user (offering to bind it if not), then reads the
 * card and passes the result on. Control runs onStart → initBox → getKSN, then
 * boxHandler.onBoxCardGetKSN → checkBoxBind → checkBoxBindHandler, optionally bindBox →
 * bindBoxHandler, and finally getCardInfo → onBoxDecodeCompleted → jumpBack. Reader callbacks and
 * HTTPS handlers share the fields boxManager, encryptManager, progressDialog, amt, ksn and
 * currentType. The repeating toast is driven by a handler that exists only after the first reader
 * prompt arrives.
 */
package com.minotec.ktb.finacial.swipcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.bean.M_POSPrintBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BoxHandler;
import com.minotec.framework.utils.AmountUtils;
import com.minotec.framework.utils.BoxManager;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4BindBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 连接刷卡器获取卡信息
 */
@SuppressLint("NewApi") public class FinacialBoxActivity extends BaseActivity implements
		View.OnClickListener {

	/* 刷卡器采集类型：刷卡 */
	public static final String TYPE_BOX = "type-box";
	/* 刷卡器采集类型：柜台终端 */
	public static final String TYPE_M_POS = "type-m-pos";

	/* 获取到KSN的广播 */
	public static final String BOX_ACTION_GET_KSN = "com.zalvovia.pay.box_action.get_ksn";
	/* 获取到卡信息和刷卡动作的广播 */
	public static final String BOX_ACTION_GET_CARD_INFO = "com.zalvovia.pay.box_action.get_card_info";
	/* 获取到打印结果和签字结果的广播 */
	public static final String BOX_ACTION_PRINT_DATE = "com.zalvovia.pay.box_action.print_data";
	/**
	 * Created lazily on the main looper by onBoxUserOperation; showToast and both runnables post
	 * to it, so they can run only after the first reader prompt.
	 */
	private Handler handler;
	private GifView gf1;
	private GifView gf2;
	private Resources res;
	/**
	 * Read only when action is "3": if non-null, the decode start and decode success prompts are
	 * not shown.
	 */
	private String cardnum;

	private ProgressDialog progressDialog;

	private static final String TAG = FinacialBoxActivity.class.getSimpleName();

	private AnimationDrawable animDrawable;

	/**
	 * Set to TYPE_BOX or TYPE_M_POS when a reader mode is started; jumpBack picks its path from
	 * it.
	 */
	private String currentType;

	/* 刷卡器管理器 */
	private BoxManager boxManager;

	/**
	 * Taken from the "amt" extra; the M_POS paths convert it with changeY2F before reading, and
	 * jumpBack converts it back with changeF2Y.
	 */
	private String amt;// 传过来的订单金额
	private String action;

	private String useid; // 用户id
	private String torderId; // 订单号

	private TextView phone_tv;

	/**
	 * Fetched again by checkBoxBind and bindBox; each response handler verifies with it and then
	 * sets it to null, so a request must always go through one of those methods first.
	 */
	private EncryptManager encryptManager;

	private TextView getfous;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_box_swiper);
		init();

	}

	/**
	 * 初始化
	 */
	@SuppressLint("NewApi") private void init() {

		phone_tv = (TextView) findViewById(R.id.phone_tv);

		getfous = (TextView) findViewById(R.id.getfous);

		gf1 = (GifView) findViewById(R.id.iv_box_swiper);
		gf1.setGifImage(R.drawable.box_swiper);
		gf1.setGifImageType(GifView.GifImageType.COVER);

		// If the adapter returns null here, initBox only fetches it again and does not start the
		// reader.
		boxManager = app.getAdapter(BoxManager.class);
		res = getResources();
		Intent intent = getIntent();
		useid = intent.getStringExtra("userId");
		torderId = intent.getStringExtra("torderId");
		amt = intent.getStringExtra("amt");
		// Any missing extra ends the activity before a reader is started.
		if (useid == null || torderId == null || amt == null) {
			Toast.makeText(this, "订单异常，终止支付", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * 初始化刷卡器组件
	 */
	private void initBox() {

		// The dialog is created once and set to null whenever it is dismissed, so a later initBox
		// call shows a new one.
		if (progressDialog == null) {
			progressDialog = ProgressDialog
					.show(this, getResources().getString(R.string.dialog_title),
							getResources().getString(R.string.progress_content_message), true,
							false);

		}

		if (boxManager == null) {
			boxManager = app.getAdapter(BoxManager.class);
		} else {

			// Starts the F2F reader; the KSN from getKSN arrives asynchronously in
			// boxHandler.onBoxCardGetKSN, which starts the bind check.
			boxManager.initBox(this, boxHandler, BoxManager.POSType.F2F);
			boxManager.getKSN(1);
			currentType = TYPE_BOX;

		}

	}

	/**
	 * 初始化电子平台组件
	 */
	private void initPos() {
		// 传入付款方式
		boxManager.initBox(this, boxHandler, BoxManager.POSType.FSK);
		// Same M_POS start-up as option 0 of the selection dialog in onCreateDialog.
		boxManager.getKSN(1);
		// Converted before the card is read; jumpBack converts it back in the M_POS branch.
		amt = AmountUtils.changeY2F(amt);
		currentType = TYPE_M_POS;
	}

	/**
	 * 打印相关数据
	 * 
	 * @param printBean
	 */
	private void printDate(final M_POSPrintBean printBean) {
		if (printBean == null) {
			Toast.makeText(this, getString(R.string.print_data_error), Toast.LENGTH_SHORT).show();
		} else {
			// Printing runs off the main thread; the outcome comes back in
			// boxHandler.onPrintResult, which releases the device and finishes.
			new Thread(new Runnable() {

				@Override
				public void run() {
					boxManager.initBox(FinacialBoxActivity.this, boxHandler, BoxManager.POSType.FSK);
					boxManager.printData(printBean);
				}
			}).start();

		}
	}

	private Toast toast = null;

	public void showToast(long l) {

		// Clearing both pending runnables first stops repeated calls from stacking show loops or
		// stop timers.
		handler.removeCallbacks(toastThread);
		handler.removeCallbacks(stopToastRunnable);
		handler.post(toastThread);

		// Ends the repeating prompt after the given length; a newer prompt replaces this timer.
		handler.postDelayed(stopToastRunnable, l);

	}

	private Runnable stopToastRunnable = new Runnable() {

		@Override
		public void run() {
			stopToast();
		}
	};

	/**
	 * Shows the toast again every 3300 ms and reposts itself, so a long prompt stays on screen
	 * until stopToast removes it.
	 */
	private Runnable toastThread = new Runnable() {

		@Override
		public void run() {
			if (toast != null)
				toast.show();
			// 3300 ms is just under the display time of Toast.LENGTH_LONG, so each new show begins
			// before the previous one ends.
			handler.postDelayed(toastThread, 3300);
		}
	};

	/**
	 * Removes only the show loop; a pending stopToastRunnable still fires later and calls this
	 * again, which has no further effect.
	 */
	public void stopToast() {

		handler.removeCallbacks(toastThread);

		if (toast != null) {
			toast.cancel();
		}

	}

	/**
	 * 初始化Toast提示框
	 * 
	 * @param content
	 *            toast显示内容
	 */

	private void initToast(String content, int duration) {

		// The toast is built once and reused, with the picture inserted at index 0 above the text;
		// onStop, onKeyDown and onClick set it to null, so the next prompt rebuilds it.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG);
			// 设置Toast位置居中
			toast.setGravity(Gravity.CENTER, 0, 0);

			// 获得包含Toast的布局
			LinearLayout toastView = (LinearLayout) toast.getView();

			// 创建ImageView,并添加到Toast布局
			ImageView iv = new ImageView(getApplicationContext());
			// Fixed size in pixels, not dp.
			iv.setLayoutParams(new LinearLayout.LayoutParams(230, 243));
			iv.setImageResource(R.drawable.poseey_check_dialog);
			toastView.setGravity(Gravity.CENTER_HORIZONTAL);
			toastView.addView(iv, 0);
		}
		// Runs on every call, so a reused toast always shows the latest prompt.
		toast.setText(content);

		if (!isFinishing()) {

			// 显示Toast
			toast.show();

			// Moves focus to getfous and disables phone_tv while a reader prompt is shown.
			getfous.setFocusable(true);
			getfous.requestFocus();
			phone_tv.setFocusable(false);
			phone_tv.setClickable(false);
			phone_tv.setEnabled(false);

		}

	}

	/**
	 * Runs on every return to the foreground: the action bar is set up again and the reader is
	 * restarted through initBox.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initView();
		// headsetDetect, hasHeadset and updateHeadsetFlags are inherited; either flag being false
		// ends the activity with a connect error.
		if (!headsetDetect) {
			Toast.makeText(this, getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
			finish();
		} else {
			updateHeadsetFlags();
			if (hasHeadset) {
				initBox();
			} else {
				Toast.makeText(this, getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	private void initView() {
		LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setVisibility(View.VISIBLE);
		action_bar_right.setVisibility(View.GONE);
		TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(res.getString(R.string.box_swiper));

		action_bar_left.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dropping the toast lets a running toastThread continue harmlessly, because it checks for
		// null before showing.
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		// The receiver is unregistered and the device released before the reference is dropped;
		// onClick does the same, and the null check skips the work if it already ran.
		if (boxManager != null) {
			boxManager.unRegisterBoxReceiver();
			boxManager.releaseDevice();
			boxManager = null;
		}

	}

	/**
	 * 检验用户登录状态
	 */
	private void checkUserLogin() {
		if (toast != null) {
			toast.cancel();
		}
		// When the user is not logged in this opens the login screen and finishes, but the
		// caller's code after this call still runs.
		if (!app.getBaseBean().isLogin()) {// 未登录
			// 跳转到登录页面
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 刷卡其处理流程
	 */
	private BoxHandler boxHandler = new BoxHandler() {
		// Only the "onTimeout" debug message has an effect; all others are ignored.
		@Override protected void onShowDebugInfo(String debugInfo) {
			// 超时后关闭进度框
			if (debugInfo.equals("onTimeout") && progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		/**
		 * 刷卡过程中的显示信息
		 * 
		 * @param content
		 */
		@Override protected void onBoxUserOperation(String content) {
			if (handler == null) {
				handler = new Handler(getMainLooper());
			}
			// With action "3" and a known cardnum, the decode start and decode success prompts are
			// skipped; every other prompt is shown through the repeating toast and stopped after
			// 60000 ms.
			if ("3".equals(action)) {
				if (cardnum != null) {
					if (content.equals("开始解码") || content.equals("解码成功")) {
						return;
					}
					initToast(content, 60000);
					showToast(60000);
				} else {
					initToast(content, 60000);
					showToast(60000);
				}
			} else {
				initToast(content, 60000);
				showToast(60000);
			}

		}

		@Override protected void onBoxUserOperationWaitingForDevice(Message msg) {
		}

		@Override protected void onBoxUserOperationStart() {

		}

		/**
		 * 刷卡器获得KSN
		 */
		@Override protected void onBoxCardGetKSN(String ksn) {
			super.onBoxCardGetKSN(ksn);
			// A null or blank KSN is ignored, so no bind check starts and the progress dialog
			// stays open.
			if (ksn != null && !ksn.trim().equals("")) {
				// Stored for jumpBack, which copies it into the card bean in M_POS mode.
				FinacialBoxActivity.this.ksn = ksn;
				// 验证是否绑定
				checkBoxBind(ksn);
			}
		}

		/**
		 * 刷卡结束后的结果
		 */
		@Override protected void onBoxDecodeCompleted(CardBean cardBean) {
			super.onBoxDecodeCompleted(cardBean);
			jumpBack(cardBean);
		}

		// Both outcomes release the reader and finish; only a successful print sets RESULT_OK.
		@Override protected void onPrintResult(boolean isPrintSucceed) {
			if (isPrintSucceed) {
				Intent data = new Intent();
				setResult(Activity.RESULT_OK, data);
				boxManager.unRegisterBoxReceiver();
				boxManager.releaseDevice();
				finish();
			} else {
				Toast.makeText(FinacialBoxActivity.this, "打印失败", Toast.LENGTH_SHORT).show();
				FinacialBoxActivity.this.boxManager.unRegisterBoxReceiver();
				FinacialBoxActivity.this.boxManager.releaseDevice();
				finish();
			}

		}

		// Releases the device, then asks for a new swipe with the same amt.
		@Override protected void onBoxRestartSwipe(String message) {
			boxManager.releaseDevice();
			boxManager.getCardInfo(amt);
		}

		private void jumpBack(CardBean cardBean) {
			// F2F mode goes on to the signature screen: userId and torderId go in as intent
			// extras, and the card bean, amt and a TYPE_BOX marker go in the bundle.
			if (TYPE_BOX.equals(currentType)) {
				Intent intent = new Intent(FinacialBoxActivity.this,
						FinacialUserSignatureActivity.class);
				cardBean.getMaskedPAN();
				Bundle bundle = new Bundle();
				intent.putExtra("userId", useid);
				intent.putExtra("torderId", torderId);
				if (cardBean != null) {
					bundle.putSerializable("cardBean", cardBean);
				}

				if (amt != null) {
					bundle.putString("amt", amt);

				}
				bundle.putString(TYPE_BOX, TYPE_BOX);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();

				/** 电子平台处理结果 */
			} else if (currentType.equals(TYPE_M_POS)) {
				Intent data = new Intent();
				if (cardBean != null) {
					cardBean.setKsn(ksn);
					data.putExtra("cardBean", cardBean);
				}
				if (amt != null) {
					try {
						// If the conversion throws, amt is returned unchanged.
						amt = AmountUtils.changeF2Y(amt);
					} catch (Exception e) {
						e.printStackTrace();
					}
					data.putExtra("amt", amt);
				}
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {// 没有选择刷卡方法吧而已
				finish();
			}
		}
	};

	// 请求 刷卡是否绑定网络请求
	private void checkBoxBind(String ksn) {
		// Builds the bind-status request for this KSN, adds the mob key, signs it over its own
		// parameter names, sends it as Gson JSON to the front server, and leaves the reply to
		// checkBoxBindHandler.
		if (toast != null) {
			toast.cancel();
		}
		if (ksn != null) {
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e) {
				// If the encryptor fails to start, a message is shown and no request is sent.
				Log.isLoggable(TAG, Log.DEBUG);
				Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			RequestParams4CheckBox request =
					RequestParamesUtil.getBoxBindStatus(app, ksn);
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			String mobSign = null;
			try {
				mobSign = encryptManager.getMobResSign(paramNames, map);
				request.setSign(mobSign);
			} catch (Exception e) {
				// If signing throws, the method returns without a message and the progress dialog
				// stays open.
				Log.isLoggable(TAG, Log.DEBUG);
				return;
			}

			String request_url = new Gson().toJson(request);
			// 向服务器发送数据进行验证
			checkBoxBindHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST,
					request_url, false);

		}

	}

	/**
	 * 收银员与刷卡器绑定网络请求
	 * 
	 * @param ksn
	 */
	private void bindBox(String ksn) {
		// Sends a bind request built by RequestParamesUtil.bindBox from the KSN and the logged-in
		// user's userId and taccountId; the reply goes to bindBoxHandler.
		if (toast != null) {
			toast.cancel();
		}
		// 获取基本参数
		BaseBean bean = app.getBaseBean();
		// 获取终端秘钥
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			// 初始化加密管理器
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String request_url =
				RequestParamesUtil.bindBox(app, encryptManager, ksn, bean.getUserId(),
						bean.getTaccountId());
		// 发送前置机绑定请求
		bindBoxHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST,
				request_url, true);
	}

	/**
	 * 收银员与刷卡器绑定提交请求
	 */
	private HttpsHandler bindBoxHandler = new HttpsHandler() {

		@Override public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);

			Gson gson = new Gson();
			String json = null;
			if (msg.obj != null) {
				json = msg.obj.toString();
			}
			// If msg.obj is null, json stays null and Gson parses nothing from it.
			ResponseParams4BindBox response =
					gson.fromJson(json, ResponseParams4BindBox.class);

			// Only these six fields are covered by the response signature; sign is passed in the
			// map but not listed. A response that fails verification is dropped with a message.
			String[] resParamNames =
					new String[]{"seq", "funCode", "retCode", "ksn",
							"userId", "taccountId"};
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("ksn", response.getKsn());
			map.put("userId", response.getUserId());
			map.put("taccountId", response.getTaccountId());
			map.put("sign", response.getSign());
			try {
				boolean flag = encryptManager.verifyMobRequestSign(resParamNames, map);
				if (!flag) {
					Toast.makeText(FinacialBoxActivity.this, "刷卡器检查失败，请返回重试", Toast.LENGTH_LONG).show();
					return;
				}
			} catch (Exception e) {
				Toast.makeText(FinacialBoxActivity.this, "刷卡器检查失败，请返回重试", Toast.LENGTH_LONG).show();
				return;
			}

			// hard_type from the server is stored on the shared BaseBean before retCode is
			// checked.
			app.getBaseBean().setHard_type(response.getHard_type());

			encryptManager = null;
			// Only retCode "0000" goes on to read the card; any other code shows the server's
			// retMsg and leaves the screen waiting.
			if (response.getRetCode().equals("0000")) {
				boxManager.getCardInfo(amt);
			} else {
				Toast.makeText(FinacialBoxActivity.this, response.getRetMsg(), Toast.LENGTH_SHORT)
						.show();
			}

		}
	};
	/**
	 * 刷卡器与收银员绑定判断请求
	 */
	private HttpsHandler checkBoxBindHandler = new HttpsHandler() {
		@Override public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		// Failures and errors only close the progress dialog; no retry is made and the reader
		// stays started.
		@Override public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override public void onHttpError(Message msg) {
			super.onHttpError(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Log.isLoggable(TAG, Log.DEBUG);
			Gson gson = new Gson();
			String responseJSON = msg.obj.toString();
			final ResponseParams4CheckBox response =
					gson.fromJson(responseJSON, ResponseParams4CheckBox.class);
			// These seven fields are the ones verified against the signature that
			// response.getMap() supplies.
			String[] paramNamesRes ={"seq", "funCode", "retCode", "ksn", "userId", "taccountId", "bindState"};

			Map<String, String> map = response.getMap();
			boolean flag = false;
			try {
				flag = encryptManager.verifyMobRequestSign(paramNamesRes, map);
			} catch (Exception e1) {
				e1.printStackTrace();
				flag = false;
			}
			// On a failed verification the progress dialog is closed and a message is shown.
			if (!flag) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(FinacialBoxActivity.this, "刷卡器检查失败，请返回重试", Toast.LENGTH_LONG).show();
				encryptManager = null;
				return;
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// bindState "1" decrypts the bound userId and compares it with the logged-in user:
				// if they differ, the screen ends; if they match, the card read starts.
				if (response.getBindState().equals("1")) { // 绑定过
					String userId = encryptManager.getDecryptDES(response.getUserId());
					BaseBean bean = app.getBaseBean();
					if (!bean.getUserId().equals(userId)) {
						Toast.makeText(FinacialBoxActivity.this,
								getString(R.string.box_bind_with_others), Toast.LENGTH_SHORT).show();
						encryptManager = null;
						finish();
						return;
					} else {
						boxManager.getCardInfo(amt);
						encryptManager = null;
					}

				} else if (response.getBindState().equals("0")) { // 没绑定过
					try {
						AlertDialog.Builder builder = new AlertDialog.Builder(FinacialBoxActivity.this);
						builder.setMessage(R.string.boxBindContent);
						builder.setTitle(R.string.title_box_bind);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								bindBox(response.getKsn());
							}

						});

						builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});

						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(FinacialBoxActivity.this, "刷卡器检查失败，请返回重试", Toast.LENGTH_LONG).show();
					}
					// Runs as soon as the dialog is shown, before the user answers; bindBox
					// fetches a fresh encryptor, so the yes path still works.
					encryptManager = null;
				}
			}
		}
	};

	@SuppressLint("NewApi") @Override protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
			// Option 0 starts M_POS mode like initPos and option 1 starts F2F mode like initBox;
			// any other index throws.
			case 1: // 选择交易类型
				dialog =
						new AlertDialog.Builder(this).setTitle(R.string.select_dialog_type)
								.setItems(R.array.select_dialog_items_type,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// 检查登录状态，未登录则跳转到登录页面
												checkUserLogin();
												switch (which) {
													/* 电子平台 */
													case 0:
														boxManager.initBox(FinacialBoxActivity.this, boxHandler,
																BoxManager.POSType.FSK);
														boxManager.getKSN(1);
														amt = AmountUtils.changeY2F(amt);
														currentType = TYPE_M_POS;
														break;
													/* 刷卡器 */
													case 1:
														boxManager.initBox(FinacialBoxActivity.this, boxHandler,
																BoxManager.POSType.F2F);
														boxManager.getKSN(1);
														currentType = TYPE_BOX;
														break;
													default:
														throw new IllegalArgumentException("");
												}
											}

										}).setCancelable(false).create();
				break;
			// Bind confirmation for the KSN passed in args; args must contain "ksn".
			case 0:
				final String ksn = args.getString("ksn");
				AlertDialog alertDialog =
						new AlertDialog.Builder(FinacialBoxActivity.this, 1)
								.setIconAttribute(R.drawable.icon)
								.setTitle(R.string.title_box_bind).setCancelable(false)
								.setMessage(R.string.boxBindContent)
								.setPositiveButton(R.string.yes, new DialogInterface
										.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										bindBox(ksn);
									}
								}).setNegativeButton(R.string.no, new DialogInterface
										.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										finish();
									}
								}).create();
				dialog = alertDialog;
				break;
			// Same confirmation text as id 0, but its yes button takes no action and only no
			// closes the screen.
			case 3:

				AlertDialog alertDialog1 =
						new AlertDialog.Builder(FinacialBoxActivity.this, 1)
								.setIconAttribute(R.drawable.icon)
								.setTitle(R.string.title_box_bind).setCancelable(false)
								.setMessage(R.string.boxBindContent)
								.setPositiveButton(R.string.yes, new DialogInterface
										.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

									}
								}).setNegativeButton(R.string.no, new DialogInterface
										.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										finish();
									}
								}).create();
				dialog = alertDialog1;
				break;
			default:
				break;
		}
		return dialog;
	}

	/**
	 * Request code 1 copies cardBean, pwd, amt and signature (each only if present) and phoneNum
	 * (always) into the result, then finishes; any other result code only finishes.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1: // 支付结束
				if (resultCode == Activity.RESULT_OK) {
					// 支付结果
					CardBean cardBean = (CardBean) data.getSerializableExtra("cardBean");

					String pwd = data.getStringExtra("pwd");// 支付密码

					String amt = data.getStringExtra("amt");

					String signature = data.getStringExtra("signature");
					String phoneNum = data.getStringExtra("phoneNum");
					Intent intent = new Intent();

					intent.putExtra("phoneNum", phoneNum);

					if (cardBean != null) {
						intent.putExtra("cardBean", cardBean);
					}

					if (amt != null) {
						intent.putExtra("amt", amt);

					}
					if (pwd != null) {
						intent.putExtra("pwd", pwd);

					}
					if (signature != null) {
						intent.putExtra("signature", signature);
					}

					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					/* 取消交易或交易失败 */
					finish();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	private String ksn;

	/**
	 * Any key press cancels and drops the toast and stops the show loop before the default key
	 * handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (toast != null) {
			toast.cancel();
			stopToast();
			toast = null;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			// The action-bar back button releases the reader here, so onDestroy later finds
			// boxManager null and skips that step.
			case R.id.action_bar_left:
				if (toast != null) {
					toast.cancel();
					stopToast();
					toast = null;
				}
				if (boxManager != null) {
					boxManager.unRegisterBoxReceiver();
					boxManager.releaseDevice();
					boxManager = null;
				}
				finish();
				break;
			default:

				break;

		}

	}

	/**
	 * "订单中心" releases the reader and opens TransactionActivity without finishing this one; "取消支付"
	 * dismisses the dialog and finishes.
	 */
	private void setDialog(String message) {
		Dialog alertDialog =
				new AlertDialog.Builder(this).setMessage(message)
						.setPositiveButton("订单中心", new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								if (boxManager != null) {
									boxManager.unRegisterBoxReceiver();
									boxManager.releaseDevice();
									boxManager = null;
								}

								Intent userin =
										new Intent(FinacialBoxActivity.this, TransactionActivity.class);
								startActivity(userin);

							}
						}).setNegativeButton("取消支付", new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

								finish();
							}
						}).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
	}
}
