/*
 * Runs a card-reader screen whose intent action picks one of three jobs: read a card for an
 * amount, fetch the reader's KSN, or print a bean on the reader. For reading, onStart initialises
 * the reader and asks for its KSN. boxHandler passes the KSN to checkBoxBind, which signs a
 * request and sends it. checkBoxBindHandler verifies the reply's signature, checks the bind state
 * and owner, and then starts the card read, or asks the user and binds via bindBox and
 * bindBoxHandler. A decoded card goes to jumpBack, which opens a PIN or signature screen whose
 * result onActivityResult forwards, or returns the card at once. The fields encryptManager,
 * progressDialog, toast and boxManager are shared across these callbacks and reset to null at
 * fixed points.
 */
package com.zalvovia.pay.aty.business.box;

import android.annotation.SuppressLint;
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
import com.zalvovia.pay.aty.main.AppCenterActivity;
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
 * 
 * 刷卡器功能分为三类:
 * 
 * 1. IntentAction为com.qdcf.pay.box_action.get_card_info,
 * 则获取卡片信息,需要输入金额，以及唤醒刷卡器。
 * 
 * 输入参数：金额：字段名：amt
 * 
 * 返回结果：CardBean
 * 
 * 2.
 * IntentAction为com.qdcf.pay.box_action.get_ksn,则获取KSN，不需要输入金额
 * 
 * 3.IntentAction为com.qdcf.pay.box_action.print_data,则打印数据
 * 
 * 输入参数：打印数据：字段名：printDate
 * 
 */
@SuppressLint("NewApi")
public class BoxActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = BoxActivity.class.getSimpleName();
	/**
	 * Values of currentType, set when a reader type is initialised. jumpBack reads it to choose
	 * between opening a follow-up screen (box) and returning the card directly (m-pos).
	 */
	public static final String TYPE_M_POS = "type-m-pos";
	public static final String TYPE_BOX = "type-box";
	/**
	 * Intent actions that init understands. A null action counts as GET_CARD_INFO, and any other
	 * unknown action finishes the activity at once.
	 */
	public static final String BOX_ACTION_PRINT_DATE = "com.zalvovia.pay.box_action.print_data";
	public static final String BOX_ACTION_GET_KSN = "com.zalvovia.pay.box_action.get_ksn";
	public static final String BOX_ACTION_GET_CARD_INFO = "com.zalvovia.pay.box_action.get_card_info";

	/**
	 * One toast is reused for all reader prompts. initToast builds it once and later only changes
	 * its text; onStop, onDestroy, key presses and the bar buttons cancel it and set it to null.
	 */
	private Toast toast = null;

	/**
	 * KSN last reported by the reader. In the m-pos path of jumpBack it is copied onto the
	 * returned CardBean.
	 */
	private String ksn = null;

	// 验签工具类
	private EncryptManager encryptManager = null;
	// 刷卡器管理类
	private BoxManager boxManager = null;
	/**
	 * Non-cancelable wait dialog created by initBox. It is dismissed on reader timeout, on HTTP
	 * failure or error of the bind check, or once that check's signature has been verified.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Amount from the "amt" extra and passed to getCardInfo; it may be null. In m-pos mode it is
	 * converted with AmountUtils.changeY2F before the read and back with changeF2Y when the result
	 * is returned.
	 */
	private String amt = null;

	/**
	 * Value of the "action" extra. "3" turns on the order-payment flow: extra fields read in init,
	 * a same-card check, and a confirm dialog on back and bar buttons. "1" sends box reads to
	 * UserSignatureActivity.
	 */
	private String action = null;

	private Resources res;

	private String currentType;

	/**
	 * Created lazily on the main looper by onBoxUserOperation before the first prompt; showToast,
	 * stopToast and toastThread all post through it.
	 */
	private Handler handler;

	/**
	 * Generation counter for showToast timers. Only the timer whose number still matches may stop
	 * the toast, so a newer prompt is not cut short by an older timer.
	 */
	private volatile int toastSeq = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box_swiper);

		init();
	}

	/**
	 * Reads the intent and prepares the view. The reader itself is started later in onStart, apart
	 * from printing, which starts its device here.
	 */
	private void init() {
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		getfous = (TextView) findViewById(R.id.getfous);

		gf1 = (GifView) findViewById(R.id.iv_box_swiper);
		gf1.setGifImage(R.drawable.box_swiper);
		gf1.setGifImageType(GifView.GifImageType.COVER);

		// Taken from the application's adapter registry. onDestroy and the exit paths release it
		// and set it to null.
		boxManager = app.getAdapter(BoxManager.class);
		res = getResources();

		Intent intent = getIntent();
		String intentAction = intent.getAction();
		// With no action, the screen behaves as a card read.
		if (intentAction == null) {
			intentAction = BoxActivity.BOX_ACTION_GET_CARD_INFO;
		}

		// 判断来源
		action = intent.getStringExtra("action");

		// In the order-payment flow, the user id and order id are later handed to the signature
		// screen, and cardnum is compared with the swiped card in jumpBack.
		if ((action != null) && (action.equals("3"))) {
			useid = intent.getStringExtra("userId");
			torderId = intent.getStringExtra("torderId");
			cardnum = intent.getStringExtra("cardnum");
		}

		if (intentAction.equals(BOX_ACTION_GET_KSN)) {
			// 只获取KSN，无需额外参数
		} else if (intentAction.equals(BOX_ACTION_GET_CARD_INFO)) {
			// Only the card-read action needs an amount; a KSN request leaves amt null.
			amt = intent.getStringExtra("amt");
		} else if (intentAction.equals(BOX_ACTION_PRINT_DATE)) {
			// Printing sets RESULT_OK at once. The print itself runs on a background thread and
			// onPrintResult ends the activity, so RESULT_OK here does not mean the print succeeded.
			M_POSPrintBean printBean = intent.getParcelableExtra("printDate");
			printDate(printBean);
			Intent resultIntent = new Intent();
			setResult(RESULT_OK, resultIntent);
			// For a null bean, printDate only shows a toast and never reaches onPrintResult, so
			// the device is released and the activity finished here instead.
			if (printBean == null) {
				boxManager.unRegisterBoxReceiver();
				boxManager.releaseDevice();
				finish();
			}
		} else {
			// Unrecognised action: nothing is set up.
			finish();
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Starts the face-to-face (F2F) reader and requests its KSN; the KSN comes back through
	 * boxHandler.onBoxCardGetKSN. The wait dialog is created only when none is showing, so
	 * repeated calls from onStart do not stack dialogs.
	 */
	private void initBox() {
		// 显示初始化等待窗口
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, getResources()
					.getString(R.string.dialog_title),
					getResources().getString(R.string.progress_content_message)
					, true, false);
		}
		// When boxManager is null, it is fetched first. The device is then initialised and the
		// KSN requested.
		if (boxManager == null) {
			boxManager = app.getAdapter(BoxManager.class);
		}
		// initBox registers boxHandler as the callback target, so it must run before getKSN for
		// the KSN reply to be delivered.
		boxManager.initBox(this, boxHandler, BoxManager.POSType.F2F);
		boxManager.getKSN(1);
		currentType = TYPE_BOX;
	}

	/**
	 * Same steps as choice 0 of the type dialog: FSK reader, KSN request, amount conversion and
	 * the m-pos type.
	 */
	private void initPos() {
		boxManager.initBox(this, boxHandler, BoxManager.POSType.FSK);
		boxManager.getKSN(1);
		amt = AmountUtils.changeY2F(amt);
		currentType = TYPE_M_POS;
	}

	/**
	 * A null bean only gives an error toast. Otherwise a background thread initialises the FSK
	 * device and prints, and the outcome arrives in boxHandler.onPrintResult.
	 */
	private void printDate(final M_POSPrintBean printBean) {
		if (printBean == null) {
			Toast.makeText(this, getString(R.string.print_data_error), Toast.LENGTH_SHORT)
					.show();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					boxManager.initBox(BoxActivity.this, boxHandler,
							BoxManager.POSType.FSK);
					boxManager.printData(printBean);
				}
			}).start();
		}
	}

	/**
	 * Posts toastThread, which keeps re-showing the toast, after removing any pending repost so
	 * two loops never run. A timer thread then sleeps for length ms and stops the toast if no
	 * newer call came in. Example: call A gets seq 1, call B gets seq 2 before A wakes; A then
	 * sees toastSeq 2 and leaves the toast alone, and B's timer ends it.
	 */
	public void showToast(final long length) {
		handler.removeCallbacks(toastThread);
		handler.post(toastThread);
		final int seq = ++toastSeq;
		Thread timeThread = new Thread() {
			public void run() {
				try {
					sleep(length);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (seq == toastSeq) {
					stopToast();
				}
			}
		};
		timeThread.start();
	}

	/**
	 * May run on the timer thread or the UI thread. Removing the callback ends the toastThread
	 * repost loop, and cancel hides the current toast.
	 */
	public void stopToast() {
		handler.removeCallbacks(toastThread);
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * 初始化Toast，已存在时只更新文字
	 * 
	 * @param message
	 * @param length
	 */
	private void initToast(String message, int length) {
		// The first call builds the toast centred on screen, with a 230 by 243 image added at
		// index 0 above the text. The length argument is not read; how long the message stays is
		// set by showToast.
		if (toast == null) {
			toast = Toast
					.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView iv = new ImageView(getApplicationContext());
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(230, 243);
			iv.setLayoutParams(imageParams);
			int code = R.drawable.poseey_check_dialog;
			iv.setImageResource(code);
			toastView.setGravity(Gravity.CENTER_HORIZONTAL);
			toastView.addView(iv, 0);
		}
		toast.setText(message);
		// The toast is shown only while the activity is not finishing. Focus then moves to
		// getfous, and phone_tv is made unfocusable, unclickable and disabled.
		if (!isFinishing()) {
			toast.show();
			getfous.setFocusable(true);
			getfous.requestFocus();
			phone_tv.setFocusable(false);
			phone_tv.setClickable(false);
			phone_tv.setEnabled(false);
		}
	}

	@Override
	protected void onStart() {
		// Runs on every start: the bar buttons are bound, and the headset checks decide between
		// starting the reader and finishing with a connection-error toast.
		super.onStart();
		initView();
		// 判断是否有耳机
		if (!headsetDetect) {
			Toast.makeText(this, getString(R.string.connect_error),
					Toast.LENGTH_SHORT).show();
			finish();
		} else {
			updateHeadsetFlags();
			// 有才获取KSN
			if (hasHeadset) {
				// A print request uses the device from printDate, so no KSN is requested.
				if (!BOX_ACTION_PRINT_DATE.equals(getIntent().getAction())) {
					initBox();
				}
			} else {
				Toast.makeText(this, getString(R.string.connect_error),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		}

	}

	/**
	 * Sets the bar title and routes both bar buttons to onClick.
	 */
	private void initView() {
		LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(res.getString(R.string.box_swiper));
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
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
		if (boxManager != null) {
			boxManager.unRegisterBoxReceiver();
			boxManager.releaseDevice();
			boxManager = null;
		}
	}

	/**
	 * Called from the type-selection dialog before the reader starts. A user who is not logged in
	 * is sent to LoginActivity, and this screen is finished.
	 */
	private void checkUserLogin() {
		if (toast != null) {
			toast.cancel();
		}
		if (!app.getBaseBean().isLogin()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * <b>刷卡器操作过程状态提示</b>
	 * 
	 */
	private BoxHandler boxHandler = new BoxHandler() {

		/**
		 * 测试用 - 打印调试信息
		 * 
		 * @param debugInfo
		 *            调试对象
		 */
		@Override
		protected void onShowDebugInfo(String debugInfo) {

			Log.d(TAG, debugInfo);

			// A reader timeout removes the wait dialog, which is non-cancelable and would
			// otherwise stay on screen.
			if (debugInfo.equals("onTimeout")) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}

		@Override
		protected void onBoxUserOperationStart() {
			/**
			 * 这类主要用于开始提示信息
			 */
		}

		@Override
		protected void onBoxUserOperationWaitingForDevice(Message msg) {
		}

		/**
		 * 获取到KSN后检查刷卡器是否绑定
		 */
		@Override
		protected void onBoxCardGetKSN(String ksn) {
			// A null or blank KSN is ignored and no bind check is sent; otherwise it is stored and
			// the server check starts.
			super.onBoxCardGetKSN(ksn);
			if (ksn != null && !ksn.trim().equals("")) {
				BoxActivity.this.ksn = ksn;
				checkBoxBind(ksn);
			}
		}

		@Override
		protected void onPrintResult(boolean isPrintSucceed) {
			// Both outcomes unregister the receiver, release the device and finish; the failure
			// branch also shows a toast first.
			if (isPrintSucceed) {
				Intent data = new Intent();
				setResult(RESULT_OK, data);
				boxManager.unRegisterBoxReceiver();
				boxManager.releaseDevice();
				finish();
			} else {
				Toast.makeText(BoxActivity.this, "打印失败",
						Toast.LENGTH_SHORT).show();
				boxManager.unRegisterBoxReceiver();
				boxManager.releaseDevice();
				finish();
			}
		}

		/**
		 * 重新刷卡
		 */
		@Override
		protected void onBoxRestartSwipe(String s) {
			// Releases the device and starts a new read with the same amt.
			boxManager.releaseDevice();
			boxManager.getCardInfo(amt);
		}

		/**
		 * 显示刷卡器操作提示
		 */
		@Override
		protected void onBoxUserOperation(String str) {

			// In the order-payment flow with a known cardnum, the two decode-progress messages are
			// not shown. Every other message is shown as a repeating toast for up to 60000 ms, and
			// the handler is created first because showToast posts through it.
			if("3".equals(action)){
				if(cardnum != null){
					if(str.equals("开始解码") || str.equals("解码成功")){
						// 解码过程中不提示
					}else{
						if (handler == null) {
							handler = new Handler(getMainLooper());
						}
						initToast(str, 60000);
						showToast(60000);
					}
				}else{
					if (handler == null) {
						handler = new Handler(getMainLooper());
					}
					initToast(str, 60000);
					showToast(60000);
				}
			}else{
				if (handler == null) {
					handler = new Handler(getMainLooper());
				}
				initToast(str, 60000);
				showToast(60000);
			}
		}

		/**
		 * 解码完成后根据类型跳转
		 */
		@Override
		protected void onBoxDecodeCompleted(CardBean cardBean) {
			// Each decoded card goes straight to jumpBack.
			super.onBoxDecodeCompleted(cardBean);
			jumpBack(cardBean);
		}

		/**
		 * 
		 * <b>根据类型判断返回刷卡信息还是密码，还是只返回卡信息</b>
		 * 
		 * 
		 */
		private void jumpBack(CardBean cardBean) {
			

			// Box reads open a follow-up screen: BoxSwiperGetPinActivity by default,
			// UserSignatureActivity when action is "1", and UserSignatureActivity with order
			// extras when action is "3".
			if (TYPE_BOX.equals(currentType)) {
				Intent pinIntent = new Intent(BoxActivity.this,BoxSwiperGetPinActivity.class);//直接跳到密码界面  BoxSwiperGetPinActivity
				
				 if("1".equals(action)){
					 pinIntent = new Intent(BoxActivity.this, UserSignatureActivity.class);
					 
				 }
				
				String cardid = cardBean.getMaskedPAN();
				Bundle bundle = new Bundle();
				// 判断 类型/来自哪传过来的
				if ("3".equals(action)) {
					// The first six and last four characters of the masked PAN are joined and
					// compared with cardnum. Example: "622202******1234" gives "6222021234". A
					// match stops the toast and shows the order-center dialog, and no screen is
					// opened.
					if(cardnum != null && cardnum.equals(cardid.substring(0, 6) + cardid.subSequence(cardid.length() - 4, cardid.length()))){
						if (toast != null) {
							toast.cancel();
							stopToast();
							toast = null;
						}
						setDialog("转账银行卡与支付银行卡不能是同一张，请去订单中心换张卡继续支付");
						return;
					}else{
						pinIntent = new Intent(BoxActivity.this,
								UserSignatureActivity.class);
						pinIntent.putExtra("userId", useid);
						pinIntent.putExtra("torderId", torderId);
					}
				} 
				

				if (cardBean != null) {
					bundle.putSerializable("cardBean", cardBean);
				}

				if (amt != null) {
					bundle.putString("amt", amt);
				}
				// The TYPE_BOX string is used as both key and value, marking the bundle as coming
				// from a box read.
				bundle.putString(TYPE_BOX, TYPE_BOX);
				pinIntent.putExtras(bundle);
				// Request code 1 is handled in onActivityResult, which forwards the follow-up
				// screen's result to this activity's caller.
				startActivityForResult(pinIntent, 1);
			} else if (currentType.equals(TYPE_M_POS)) {
				Intent data = new Intent();
				cardBean.setKsn(BoxActivity.this.ksn);
				if (cardBean != null) {
					data.putExtra("cardBean", cardBean);
				}

				if (amt != null) {
					try {
						// If conversion throws, the stack trace is printed and amt keeps the value
						// it had in this mode.
						amt = AmountUtils.changeF2Y(amt);
					} catch (Exception e) {
						e.printStackTrace();
					}
					data.putExtra("amt", amt);
				}
				// M-pos reads end here and return the card, KSN and amount with no further screen.
				setResult(RESULT_OK, data);
				finish();
			} else {
				finish();
			}

		}

	};

	/**
	 * <b>绑定刷卡器</b>
	 */
	private HttpsHandler bindBoxHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			// Parses the bind reply, rebuilds the signed fields, and verifies the signature over
			// the six named fields. A failed or throwing check shows a toast and returns, so no
			// read starts.
			super.onHttpSuccess(msg);

			ResponseParams4BindBox temp = null;
			Gson gson = new Gson();
			String response = null;
			if (msg.obj != null) {
				response = msg.obj.toString();
			}
			temp = gson.fromJson(response, ResponseParams4BindBox.class);

			// 验签
			String[] resParamNames = { "seq", "funCode", "retCode", "ksn",
					"userId", "taccountId" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", temp.getSeq());
			map.put("funCode", temp.getFunCode());
			map.put("retCode", temp.getRetCode());
			map.put("ksn", temp.getKsn());
			map.put("userId", temp.getUserId());
			map.put("taccountId", temp.getTaccountId());
			map.put("sign", temp.getSign());

			boolean verify = false;
			try {
				verify = encryptManager.verifyMobRequestSign(resParamNames,
						map);

				if (!verify) {
					Toast.makeText(BoxActivity.this, "刷卡器检查失败，请返回重试",
							Toast.LENGTH_LONG).show();
					return;
				}

			} catch (Exception e) {
				Toast.makeText(BoxActivity.this, "刷卡器检查失败，请返回重试",
						Toast.LENGTH_LONG).show();
				return;
			}

			BaseBean baseBean = app.getBaseBean();
			// The reader model from the reply is stored in the shared BaseBean before retCode is
			// checked.
			baseBean.setHard_type(temp.getHard_type());// 刷卡器机型号
			encryptManager = null;
			// retCode "0000" starts the card read with amt. Any other code shows the server's
			// message and leaves the screen open.
			if (temp.getRetCode().equals("0000")) {
				// 刷卡
				boxManager.getCardInfo(amt);
			} else {
				Toast.makeText(BoxActivity.this, temp.getRetMsg(),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * <b>检查刷卡器是否绑定</b>
	 */
	private HttpsHandler checkBoxBindHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			// A failed request only removes the wait dialog; the screen stays open.
			super.onHttpFailure(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);

			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "http response:\n" + msg.obj);
			}

			Gson gson = new Gson();
			// The reply is verified over seven fields, bindState included, before anything in it
			// is used. A thrown or false check removes the dialog, shows a toast and stops here.
			final ResponseParams4CheckBox temp = gson.fromJson(msg.obj.toString(),
					ResponseParams4CheckBox.class);

			// 验签
			String[] resParamNames = { "seq", "funCode", "retCode", "ksn",
					"userId", "taccountId", "bindState" };
			Map<String, String> map = temp.getMap();

			boolean verify = false;
			try {
				verify = encryptManager.verifyMobRequestSign(resParamNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(BoxActivity.this, "刷卡器检查失败，请返回重试",
						Toast.LENGTH_LONG).show();
				return;
			}

			if (!verify) {
				encryptManager = null;
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				Toast.makeText(BoxActivity.this, "刷卡器检查失败，请返回重试",
						Toast.LENGTH_LONG).show();
				return;
			}

			// 关闭等待窗口
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// bindState "1" means bound, "0" means not bound. Any other value only removes the
			// dialog, and nothing further happens.
			if (temp.getBindState().equals("1")) {// 绑定了
				
				// The user id comes back encrypted and is decrypted with the encryptManager set up
				// in checkBoxBind. That is why the manager is set to null only after this line.
				String userId = encryptManager.getDecryptDES(temp.getUserId());
				BaseBean baseBean = app.getBaseBean();
				// A reader bound to the logged-in user starts the read. One bound to another user
				// shows a toast and finishes.
				if (baseBean.getUserId().equals(userId)) {// KSN是这个用户的
					// 刷卡
					boxManager.getCardInfo(amt);
					encryptManager = null;
					return;
				} else {
					Toast.makeText(BoxActivity.this,
							getString(R.string.box_bind_with_others),
							Toast.LENGTH_SHORT).show();
					encryptManager = null;
					finish();
					return;
				}
			} else if (temp.getBindState().equals("0")) {// 没绑定
				try {

					/**
					 * 询问是否绑定
					 */
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BoxActivity.this);
					builder.setMessage(R.string.boxBindContent);
					builder.setTitle(R.string.title_box_bind);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The KSN echoed by the server reply is bound, not the field
									// stored from the reader.
									bindBox(temp.getKsn());
								}
							});

					builder.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
					builder.create().show();

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(BoxActivity.this,"刷卡器检查失败，请返回重试",
							Toast.LENGTH_LONG).show();
				}
				// Set to null here as well; bindBox fetches and initialises a new manager if the
				// user agrees.
				encryptManager = null;
			}
		}
	};

	@Override
	@SuppressLint("NewApi")
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			// For id 0, args must be non-null and carry a "ksn" string.
			final String ksn = args.getString("ksn");
			AlertDialog.Builder alertBuilderKSN = new AlertDialog.Builder(
					this, AlertDialog.THEME_TRADITIONAL);
			alertBuilderKSN.setIcon(R.drawable.icon);
			alertBuilderKSN.setTitle(R.string.title_box_bind);
			alertBuilderKSN.setCancelable(false);
			alertBuilderKSN.setMessage(R.string.boxBindContent);

			// 设置一个PositiveButton
			alertBuilderKSN.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							bindBox(ksn);
						}
					});
			// 设置一个NegativeButton
			alertBuilderKSN.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();
						}
					});

			dialog = alertBuilderKSN.create();
			break;
		case 1:
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

			alertBuilder.setTitle(R.string.select_dialog_type)
					.setItems(R.array.select_dialog_items_type,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Choice 0 starts the FSK reader as m-pos and converts amt as
									// initPos does. Choice 1 starts the F2F reader as a box.
									checkUserLogin();
									switch (which) {
									case (0):
										boxManager.initBox(BoxActivity.this,
												boxHandler, BoxManager.POSType.FSK);
										boxManager.getKSN(1);
										amt = AmountUtils.changeY2F(amt);
										currentType = TYPE_M_POS;
										break;
									case (1):
										boxManager.initBox(BoxActivity.this,
												boxHandler, BoxManager.POSType.F2F);
										boxManager.getKSN(1);
										currentType = TYPE_BOX;
										break;
									default:
										throw new IllegalArgumentException("");
									}
								}
							}).setCancelable(false);
			dialog = alertBuilder.create();
			break;
		case 3:
			AlertDialog.Builder transactionBind = new AlertDialog.Builder(this,
					1);
			transactionBind.setIconAttribute(R.drawable.icon);
			transactionBind.setTitle(R.string.title_box_bind);
			transactionBind.setCancelable(false);
			transactionBind.setMessage(R.string.boxBindContent);

			// 设置一个PositiveButton
			transactionBind.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			// 设置一个NegativeButton
			transactionBind.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {
							finish();

						}
					});

			dialog = transactionBind.create();
			break;
		default:

			dialog = null;
			break;
		}

		return dialog;
	}

	/**
	 * <b>绑定刷卡器</b>
	 */
	private void bindBox(String ksn) {
		// Gets and initialises a fresh encryptManager. If that throws, a toast is shown and no
		// request is sent. The signed request built from the KSN, user id and account id is
		// answered in bindBoxHandler.
		if (toast != null) {
			toast.cancel();
		}
		BaseBean bean = app.getBaseBean();

		try {
			encryptManager = app
					.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (java.lang.Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "Bind KSN Exception", e);
			}
			Toast.makeText(BoxActivity.this,
					getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String request = RequestParamesUtil.bindBox(app, encryptManager, ksn,
				bean.getUserId(), bean.getTaccountId());
		bindBoxHandler.getHttpsResponse(BoxActivity.this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, request, true);

	}

	/**
	 * 
	 * <b>检查刷卡器是否绑定</b>
	 * 
	 * @param ksn
	 */
	private void checkBoxBind(String ksn) {
		// A null KSN does nothing. If encryption setup throws, a toast is shown and the method
		// returns.
		if (toast != null) {
			toast.cancel();
		}
		if (ksn != null) {
			encryptManager = app
					.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (java.lang.Exception e) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "Get KSN Exception", e);
				}
				Toast.makeText(BoxActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}

			RequestParams4CheckBox requestParams = RequestParamesUtil
					.getBoxBindStatus(app, ksn);
			// The mob key is set before the parameter names and map are taken for signing. The
			// signature is then set on the same object that is serialised to JSON.
			requestParams.setMobKey(encryptManager.getMobKey());
			String[] reqParamNames = requestParams.getParamNames();
			Map<String, String> map = requestParams.getMap();
			String sign = null;
			try {
				sign = encryptManager.getMobResSign(reqParamNames, map);
				requestParams.setSign(sign);
			} catch (java.lang.Exception e) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "getMobSign Exception", e);
				}
				// A signing error returns without a toast, and the wait dialog from initBox stays
				// open.
				return;
			}

			// 转成json
			Gson gson = new Gson();
			String request = gson.toJson(requestParams);
			// checkBoxBindHandler receives the reply.
			checkBoxBindHandler.getHttpsResponse(BoxActivity.this,
					Constant.MOBILE_PAY_FRONT_SERVER_HOST, request, false);
		}

	}

	/** 按键时关闭提示，action为3时询问是否取消支付 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key cancels the prompt toast first.
		if (toast != null) {
			toast.cancel();
			stopToast();
			toast = null;
		}

		// In the order-payment flow, keys open the cancel-payment dialog and false is returned, so
		// the default key handling is skipped. Other flows use the default handling.
		if ("3".equals(action)) {

			setDialog("是否取消继续支付？");

		} else {
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result of the PIN or signature screen opened by jumpBack. On RESULT_OK, its card,
		// password, amount, signature and phone number are copied into this activity's result, and
		// phoneNum is put even when null. Any other result just finishes.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				CardBean cardBean = (CardBean) data
						.getSerializableExtra("cardBean");
				String pwd = data.getStringExtra("pwd");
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
				setResult(RESULT_OK, intent);
				finish();
			} else {
				finish();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	private TextView getfous;

	private TextView phone_tv;

	private GifView gf1;

	private LinearLayout action_bar_left;

	/**
	 * Shows the toast and reposts itself every 3300 ms, so the prompt stays visible longer than
	 * one toast lasts. The loop ends only when showToast or stopToast removes the callback.
	 */
	private Runnable toastThread = new Runnable() {
		public void run() {
			if (toast != null) {
				toast.show();
			}
			handler.postDelayed(toastThread, 3300);
		}
	};

	private ImageView action_bar_right;

	private AnimationDrawable animDrawable;

	private String useid;

	private String cardnum;

	private String torderId;

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_bar_left) {
			if (toast != null) {
				toast.cancel();
				stopToast();
				toast = null;
			}
			// For action "3", only the dialog is shown and the user's choice decides what follows.
			// The box is released and the activity finished only on the other path.
			if("3".equals(action)){
				setDialog("是否取消继续支付？");
			}else{
				if (boxManager != null) {
					boxManager.unRegisterBoxReceiver();
					boxManager.releaseDevice();
					boxManager = null;
				}
				finish();
			}
		}
		// Cancels the toast. In the order-payment flow it shows the dialog, otherwise it releases
		// the reader. It then opens AppCenterActivity in both cases without finishing this
		// activity.
		if (v.getId() == R.id.action_bar_right) {
			if (toast != null) {
				toast.cancel();
				stopToast();
				toast = null;
			}
			if("3".equals(action)){
				setDialog("是否取消继续支付？");
			}else{
				if (boxManager != null) {
					boxManager.unRegisterBoxReceiver();
					boxManager.releaseDevice();
					boxManager = null;
				}
			}
			Intent intent = new Intent(this, AppCenterActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * Offers two exits. "订单中心" releases the reader and opens TransactionActivity without
	 * finishing. "取消支付" finishes and opens AppCenterActivity, and the reader is then released in
	 * onDestroy.
	 */
	private void setDialog(String text) {
		Dialog dia = new AlertDialog.Builder(this)
				.setMessage(text)
				.setPositiveButton("订单中心",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (boxManager != null) {
									boxManager.unRegisterBoxReceiver();
									boxManager.releaseDevice();
									boxManager = null;
								}
								Intent userin = new Intent(BoxActivity.this,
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

								Intent userin = new Intent(BoxActivity.this,
										AppCenterActivity.class);
								startActivity(userin);
							}
						}).create();
		dia.show();
		// Applied after show, so a tap outside does not close the dialog.
		dia.setCanceledOnTouchOutside(false);

	}

}
