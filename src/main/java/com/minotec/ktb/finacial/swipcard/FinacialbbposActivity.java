/*
 * Runs a card-reader payment screen for the amount and order passed in the launching Intent. Data
 * and control flow through the reader callbacks in bbposHandler: a detected device leads to
 * getKsn, and onGetKsn leads to checkBoxBind. The signed bind-status reply in checkBoxBindHandler
 * either starts checkCard, offers bindBox, or closes the screen, and a successful bindBoxHandler
 * reply also starts checkCard. A swiped card is forwarded to FinacialUserSignatureActivity; a chip
 * card first opens a PIN dialog typed on a shuffled digit keypad. progressDialog, toast,
 * encryptManager and bbposManager are shared across callbacks and nulled when their step ends, and
 * the field i set to 1 stops the swipe prompt after the user has left.
 */
package com.minotec.ktb.finacial.swipcard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BbposHandler;
import com.minotec.framework.utils.BbposManager;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4BindBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FinacialbbposActivity extends BaseActivity implements
		View.OnClickListener, View.OnLongClickListener {
	/**
	 * Used as both key and value in the bundle sent to the signature screen, so the receiver only
	 * has to test for the key.
	 */
	public static final String TYPE_BOX = "type-box";
	private PopupWindow popupWindow;
	private EditText keyboard_show;
	private Editable editable;
	/** ui menu */
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private TextView action_bar_title;
	private ImageView model_tv;
	private LinearLayout imgview_ly;
	private TextView payamt_tv;
	/** data */
	// 支付金额
	private String amt;
	// 用户ID
	private String userId;
	// 订单号
	private String torderId;
	/**
	 * Overwritten in onCreate by an Intent extra that may be null; it is only compared through
	 * "recive".equals(type), which tolerates null.
	 */
	private String type = "";
	private String action;
	// 卡号
	private String cardNum;
	// icc卡密码
	private String cardPwd;
	/**
	 * Switched to "icc" by onIccInputPass; that value selects the chip branch in onSwipedResult
	 * and makes onActivityResult take phoneNum from the PIN dialog rather than from the returned
	 * data.
	 */
	private String cardType = "unic";
	private String phoneNum;
	private String picPath;

	// BBPOS读卡器
	private BbposManager bbposManager;
	/**
	 * Fetched anew and initialised by checkBoxBind and bindBox, then set to null by the response
	 * handlers after use, so each handler depends on the request that came just before it.
	 */
	private EncryptManager encryptManager;

	// 控件定义
	private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9,
			btn_del, btn_clear, btn_conf;
	/**
	 * dialog holds the chip PIN dialog; dialo holds the continue/cancel dialog built in setDialog
	 * and is dismissed in onDestroy.
	 */
	private Dialog dialog, dialo;
	private Resources res;
	private Intent intentic;
	private TextView tvGetPin;
	private EditText phoneTv;
	private ProgressDialog progressDialog;
	// 是否已退出的标志
	private int i = 0;
	// Toast提示窗口
	private Toast toast;
	/**
	 * Created on the main looper in onStartSwiping, so it stays null until the reader first asks
	 * for a swipe; stopToast checks it for null for this reason.
	 */
	private Handler handler;
	/**
	 * Screen size in pixels, captured in initview to size the image area.
	 */
	private int width, height;
	/**
	 * Handles the reply to the bind-status query sent by checkBoxBind and dismisses the progress
	 * dialog on every outcome.
	 */
	private HttpsHandler checkBoxBindHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);

		}

		@Override
		public void onHttpFailure(Message msg) {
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
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean verifyResult = false;
			Log.isLoggable(TAG, Log.DEBUG);
			Gson gson = new Gson();
			// The reply body arrives as JSON text in msg.obj.
			final ResponseParams4CheckBox response = gson.fromJson(
					msg.obj.toString(), ResponseParams4CheckBox.class);
			// 验签
			String[] resParamNames = { "seq", "funCode", "retCode", "ksn",
					"userId", "taccountId", "bindState" };
			// The seven named fields are checked against the signature using the map built by the
			// response bean.
			Map<String, String> resMap = response.getMap();
			try {
				verifyResult = encryptManager.verifyMobRequestSign(
						resParamNames, resMap);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A failed check only drops the encryptor: no card check starts and the screen stays
			// as it is.
			if (!verifyResult) {
				encryptManager = null;
			} else {
				// bindState "1" means the reader is already bound. The returned userId is
				// DES-encrypted, so it is decrypted and compared with the logged-in user, and on a
				// mismatch the screen closes. Any bindState other than "1" or "0" leads to no
				// action.
				if (response.getBindState().equals("1")) {
					String sBindUserId = encryptManager.getDecryptDES(
							response.getUserId());
					if (!app.getBaseBean().getUserId().equals(sBindUserId)) {
						Toast.makeText(FinacialbbposActivity.this,
								getString(R.string.box_bind_with_others), Toast.LENGTH_SHORT)
								.show();
						encryptManager = null;
						FinacialbbposActivity.this.finish();
						return;
					}
					// 已经成功绑定，可以调用CheckCard等获取卡信息
					bbposManager.checkCard();
					encryptManager = null;
				} else if (response.getBindState().equals("0")) {
					// 设备未绑定，提示用户是否绑定该设备
					AlertDialog.Builder builder = new AlertDialog.Builder(
							FinacialbbposActivity.this);
					// Unbound reader: the user must choose, because the dialog cannot be
					// cancelled. Yes binds the KSN the server echoed, and no closes the screen.
					builder.setMessage(R.string.boxBindContent);
					builder.setTitle(R.string.title_box_bind);
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									bindBox(response.getKsn());
								}
							});
					builder.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									FinacialbbposActivity.this.finish();
								}
							});
					builder.create().show();
					encryptManager = null;
				}
			}
		}
	};

	/**
	 * Handles the reply to bindBox; a verified reply with retCode "0000" starts the card check.
	 */
	private HttpsHandler bindBoxHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);

		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			String res = null;
			if (msg.obj != null) {
				res = msg.obj.toString();
			}
			Gson gson = new Gson();
			ResponseParams4BindBox vRes = gson.fromJson(res,
					ResponseParams4BindBox.class);
			// Unlike the status reply, the map is filled by hand from the bean's getters. "sign"
			// goes into the map but is not in the name list.
			String[] resParamNames = { "seq", "funCode", "retCode", "ksn",
					"userId", "taccountId" };
			Map<String, String> resMap = new HashMap<String, String>();
			resMap.put("seq", vRes.getSeq());
			resMap.put("funCode", vRes.getFunCode());
			resMap.put("retCode", vRes.getRetCode());
			resMap.put("ksn", vRes.getKsn());
			resMap.put("userId", vRes.getUserId());
			resMap.put("taccountId", vRes.getTaccountId());
			resMap.put("sign", vRes.getSign());
			boolean verifyResult;
			try {
				verifyResult = encryptManager.verifyMobRequestSign(
						resParamNames, resMap);
				// A failed check or an exception returns before encryptManager is cleared, and no
				// message is shown.
				if (verifyResult == false) {
					return;
				}
			} catch (Exception e) {
				return;
			}
			encryptManager = null;
			// "0000" is the success code; for any other code the server's retMsg is shown and the
			// reader is left idle.
			if (vRes.getRetCode().equals("0000")) {
				bbposManager.checkCard();
			} else {
				Toast.makeText(FinacialbbposActivity.this, vRes.getRetMsg(), Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}

		@Override
		public void onHttpFailure(Message msg) {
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
	};

	// 定时显示的线程
	private Runnable toastThread = new Runnable() {
		// A Toast cannot stay up longer than LENGTH_LONG, so this task shows it again every 3300
		// ms and posts itself again. It runs until stopToast removes it from handler.
		public void run() {
			if (toast != null) {
				toast.show();
			}

			handler.postDelayed(toastThread, 3300);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// amt must be read before initview, which shows it. Errors while starting the reader are
		// only printed, and the screen stays open.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbpos);
		// 获取上一页面数据数据
		Intent it = getIntent();
		amt = it.getStringExtra("amt");
		type = it.getStringExtra("type");
		action = it.getStringExtra("action");
		userId = it.getStringExtra("userId");
		torderId = it.getStringExtra("torderId");
		cardNum = it.getStringExtra("cardnum");
		initview();
		initKeybord();
		try {
			bbposManager = app.getAdapter(BbposManager.class);
			bbposManager.initbbPosManager(FinacialbbposActivity.this,
					bbposHandler, amt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		res = getResources();

	}

	/**
	 * Sizes the image area to half the screen width and a third of its height, so 1080x1920 pixels
	 * gives 540x640.
	 */
	public void initview() {
		payamt_tv = (TextView) findViewById(R.id.payamt_tv);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		model_tv = (ImageView) findViewById(R.id.model_tv);
		imgview_ly = (LinearLayout) findViewById(R.id.imgview_ly);
		// 显示支付定单信息
		action_bar_title.setText("请刷卡 ");
		action_bar_right.setVisibility(View.GONE);
		action_bar_left.setOnClickListener(this);
		payamt_tv.setText("支付金额：" + amt + "元");
		payamt_tv.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgview_ly
				.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		linearParams.width = width / 2;
		linearParams.height = height / 3;
		imgview_ly.setLayoutParams(linearParams);
	}

	/**
	 * The keypad popup is full screen width and five times keyboard_height tall. It is not
	 * focusable, so it does not take focus from the PIN dialog. editable is the live buffer of
	 * keyboard_show, and every key edits it directly.
	 */
	public void initKeybord() {
		// 初始化随机键盘

		View view = this.getLayoutInflater().inflate(R.layout.random_keyboard,
				null);
		// 设置键盘高宽
		Display display = getWindowManager().getDefaultDisplay();
		// This local variable hides the height field.
		int height = (int) getResources().getDimension(R.dimen.keyboard_height);
		popupWindow = new PopupWindow(this);
		popupWindow.setContentView(view);
		popupWindow.setHeight(height * 5);
		popupWindow.setWidth(display.getWidth());
		popupWindow.setFocusable(false);
		keyboard_show = (EditText) view.findViewById(R.id.keyboard_show);
		editable = keyboard_show.getEditableText();

		btn0 = (Button) view.findViewById(R.id.keyboard_btn0);
		btn0.setOnClickListener(this);
		btn1 = (Button) view.findViewById(R.id.keyboard_btn1);
		btn1.setOnClickListener(this);
		btn2 = (Button) view.findViewById(R.id.keyboard_btn2);
		btn2.setOnClickListener(this);
		btn3 = (Button) view.findViewById(R.id.keyboard_btn3);
		btn3.setOnClickListener(this);
		btn4 = (Button) view.findViewById(R.id.keyboard_btn4);
		btn4.setOnClickListener(this);
		btn5 = (Button) view.findViewById(R.id.keyboard_btn5);
		btn5.setOnClickListener(this);
		btn6 = (Button) view.findViewById(R.id.keyboard_btn6);
		btn6.setOnClickListener(this);
		btn7 = (Button) view.findViewById(R.id.keyboard_btn7);
		btn7.setOnClickListener(this);
		btn8 = (Button) view.findViewById(R.id.keyboard_btn8);
		btn8.setOnClickListener(this);
		btn9 = (Button) view.findViewById(R.id.keyboard_btn9);
		btn9.setOnClickListener(this);
		btn_del = (Button) view.findViewById(R.id.keyboard_btn_del);
		btn_del.setOnClickListener(this);
		btn_del.setOnLongClickListener(this);
		btn_clear = (Button) view.findViewById(R.id.keyboard_btn_clear);
		btn_clear.setOnClickListener(this);
		btn_conf = (Button) view.findViewById(R.id.keyboard_btn_conf);
		btn_conf.setOnClickListener(this);
	}

	/**
	 * Stops the repeating toast before dropping it, releases the reader's audio link, and closes
	 * any open dialog and keypad so none outlive the Activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (toast != null) {
			toast.cancel();
			stopToast();
			toast = null;
		}
		if (bbposManager != null) {
			bbposManager.stopAudio();
			bbposManager = null;
		}
		if (dialo != null) {
			dialo.dismiss();
			dialo = null;
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}

	}

	/**
	 * Does nothing for a null KSN. It gets a new encryptor, puts its mobKey into the request, and
	 * signs the request fields. The whole request is then serialised as JSON, and that JSON is
	 * what request_url carries to the server. If signing fails, the method returns without a
	 * message.
	 */
	private void checkBoxBind(String ksn) {
		if (ksn != null) {
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			String request_url;
			RequestParams4CheckBox request = RequestParamesUtil
					.getBoxBindStatus(app, ksn);
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String, String> paramMaps = request.getMap();
			String sign;
			try {
				sign = encryptManager.getMobResSign(paramNames, paramMaps);
				request.setSign(sign);
			} catch (Exception e) {
				return;
			}
			Gson gson = new Gson();
			request_url = gson.toJson(request);
			checkBoxBindHandler
					.getHttpsResponse(
							FinacialbbposActivity.this,
							Constant.MOBILE_PAY_FRONT_SERVER_HOST,
							request_url, false);
		}
	}

	/**
	 * Uses the logged-in user's userId and taccountId. The signed request body is built by
	 * RequestParamesUtil with the encryptor created just before.
	 */
	private void bindBox(String ksn) {
		BaseBean baseBean = app.getBaseBean();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String request_url = RequestParamesUtil.bindBox(app, encryptManager,
				ksn, baseBean.getUserId(), baseBean.getTaccountId());
		bindBoxHandler.getHttpsResponse(FinacialbbposActivity.this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, true);
	}

	/**
	 * 接收消息内容
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 copies the card, PIN, amount, signature and phone number into this screen's
		// result, skipping null values. The screen finishes whether or not the result was
		// RESULT_OK.
		CardBean cardBean;
		String pwd, amo, signature;
		Intent intent;

		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// 从页面上获取的参数
				cardBean = (CardBean) data
						.getSerializableExtra("cardBean");
				pwd = data.getStringExtra("pwd");
				amo = data.getStringExtra("amt");
				signature = data.getStringExtra("signature");
				intent = new Intent();
				// A chip card's phone number came from the PIN dialog, so the stored phoneNum is
				// used; otherwise it is taken from the returned data.
				if (cardType.equals("icc")) {
					intent.putExtra("phoneNum", phoneNum);
				} else {
					intent.putExtra("phoneNum",
							data.getStringExtra("phoneNum"));
				}
				if (cardBean != null) {
					intent.putExtra("cardBean", cardBean);
				}
				if (amo != null) {
					intent.putExtra("amt", amo);
				}
				if (pwd != null) {
					intent.putExtra("pwd", pwd);
				}
				if (signature != null) {
					intent.putExtra("signature", signature);
				}
				this.setResult(RESULT_OK, intent);
			}
			finish();
			break;
		// Request 2 with RESULT_OK keeps the PIN and signature path and sends the PIN to the
		// reader, and the screen stays open. The break inside the if skips finish(); any other
		// result closes the screen.
		case 2:
			if (resultCode == RESULT_OK) {
				pwd = data.getStringExtra("pwd");
				amo = data.getStringExtra("amt");
				signature = data.getStringExtra("signature");
				cardPwd = pwd;
				picPath = signature;
				bbposManager.inputPassword(pwd);
				break;
			}
			finish();
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	// 显示提示框的方法
	public void showToast(final long length) {
		// Starts the repeating toast now and a background thread that calls stopToast after length
		// ms. For the 30000 ms from onStartSwiping, posts at 0, 3300, up to 29700 ms give about
		// ten showings.
		handler.post(toastThread);
		Thread timeThread = new Thread() {
			public void run() {
				try {
					sleep(length);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				stopToast();
			}
		};
		timeThread.start();
	}

	// 关闭提示框的方法
	public void stopToast() {
		// If removing the callbacks throws, the Activity is finished. The local copy t keeps the
		// cancel from reading the field a second time.
		try {
			if (handler != null) {
				handler.removeCallbacks(toastThread);
			}
		} catch (Exception e) {
			finish();
		}
		Toast t = toast;
		if (t != null) {
			t.cancel();
		}
	}

	/**
	 * 初始化并显示带图片的提示框
	 */
	private void initToast(String content, int duration) {
		// The toast is built only once, with a 230x243-pixel image inserted above its text at
		// index 0. Later calls only change the text.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), content,
					Toast.LENGTH_LONG);// 创建toast
			toast.setGravity(Gravity.CENTER, 0, 0);// 设置toast显示位置
			LinearLayout toastView = (LinearLayout) toast.getView();// 获取toast布局
			ImageView iv = new ImageView(getApplicationContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(230, 243);// 创建布局参数用于设置图片的大小
			iv.setLayoutParams(params);// 将图片的大小设置到Imageview中
			iv.setImageResource(R.drawable.poseey_check_dialog);// 为Imageview设置背景图片
			toastView.setGravity(Gravity.CENTER_HORIZONTAL);
			toastView.addView(iv, 0);// 向布局中添加view
		}
		toast.setText(content);
		// Not shown while the Activity is finishing, so no prompt appears over a closing screen.
		if (!isFinishing()) {
			toast.show();
		}
	}

	/**
	 * 点击返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press clears the toast and the progress dialog, but only Back stops the reader
		// and closes the screen. i becomes 1 for every key.
		if (toast != null) {
			toast.cancel();
			stopToast();
			toast = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bbposManager != null) {
				bbposManager.stopAudio();
				bbposManager = null;
			}
			finish();
		}
		i = 1;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives the reader's events and moves the flow forward: plug, KSN, bind check, swipe
	 * prompt, and then a PIN request or the card result.
	 */
	private BbposHandler bbposHandler = new BbposHandler() {

		@Override
		protected void onStartSwiping(String response) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A new Handler is made on each swipe prompt, and showToast posts on it.
			handler = new Handler(getMainLooper());
			// i is 0 until the user leaves or takes a dialog choice, so no prompt appears after
			// that.
			if (i == 0) {
				initToast(response, 60000);
				showToast(30000);
			}
		}

		@Override
		protected void onSwipedResult(CardBean cb) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (toast != null) {
				toast.cancel();
				stopToast();
			}
			// The chip branch also sends the PIN typed in the dialog and the "icc" card type.
			// Otherwise only the card, amount, userId and torderId are sent.
			if (cardType.equals("icc")) {
				intentic = new Intent();
				intentic.setClass(FinacialbbposActivity.this,
						FinacialUserSignatureActivity.class);
				Bundle bundle = new Bundle();
				if (cb != null) {
					bundle.putSerializable("cardBean", cb);
				}
				if (amt != null) {
					bundle.putString("amt", amt);
				}
				bundle.putString(TYPE_BOX, TYPE_BOX);
				intentic.putExtras(bundle);
				intentic.putExtra("pwd", cardPwd);
				intentic.putExtra("cardtype", "icc");
				if (cb != null) {
					cb.getMaskedPAN();
				}
				intentic.putExtra("userId", userId);
				intentic.putExtra("torderId", torderId);
				FinacialbbposActivity.this.startActivity(intentic);
				finish();
			} else {
				Intent intent = new Intent();
				intent.setClass(FinacialbbposActivity.this,
						FinacialUserSignatureActivity.class);
				Bundle bundle = new Bundle();
				if (cb != null) {
					bundle.putSerializable("cardBean", cb);
				}
				if (amt != null) {
					bundle.putString("amt", amt);
				}
				bundle.putString(TYPE_BOX, TYPE_BOX);
				intent.putExtras(bundle);
				intent.putExtra("userId", userId);
				intent.putExtra("torderId", torderId);
				FinacialbbposActivity.this.startActivity(intent);
				finish();
			}
			// finish() does not stop this method, so the reader is still released after the next
			// screen is started.
			if (bbposManager != null) {
				bbposManager.stopAudio();
				bbposManager = null;
			}
		}

		@Override
		protected void onGetCardNumber(String response) {

		}

		// Called when a chip card needs its PIN. The phone row is shown only when action is "1"
		// and type is "recive".
		@Override
		protected void onIccInputPass(final String response) {
			// 此处调用设置密码框
			if (toast != null) {
				toast.cancel();
				stopToast();
				toast = null;
			}
			cardType = "icc";

			dialog = new Dialog(FinacialbbposActivity.this);
			dialog.setContentView(R.layout.pin_dialog);
			dialog.setTitle("输入银行卡密码");
			TableRow rw_phone = (TableRow) dialog.findViewById(R.id.rw_phone);
			LinearLayout ly_content = (LinearLayout) dialog
					.findViewById(R.id.ly_content);
			if ("1".equals(action) && "recive".equals(type)) {
				rw_phone.setVisibility(View.VISIBLE);
				ly_content.setVisibility(View.VISIBLE);
			}
			tvGetPin = (TextView) dialog.findViewById(R.id.pinEditText);
			phoneTv = (EditText) dialog.findViewById(R.id.phoneEditText);
			// The PIN field shows no cursor; tapping it opens the shuffled keypad through onClick,
			// and tapping the phone field turns its cursor on.
			phoneTv.setCursorVisible(false);
			tvGetPin.setOnClickListener(FinacialbbposActivity.this);
			phoneTv.setOnClickListener(FinacialbbposActivity.this);
			dialog.findViewById(R.id.confirmButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// A PIN that is empty or shorter than 6 digits only changes the dialog
							// title, and the dialog stays open. The phone number is optional but
							// must pass isMobleNumber if given. For example, "12345" is rejected,
							// while "123456" with no phone is sent to the reader.
							String pin = tvGetPin.getText().toString();
							if (pin != null && !"".equals(pin)) {
								if (pin.length() < 6) {
									dialog.setTitle("密码不正确");
								} else {
									phoneNum = phoneTv.getText().toString();
									if (!StringUtil.isEmpty(phoneNum)
											&& !StringUtil
													.isMobleNumber(phoneNum)) {
										Toast.makeText(FinacialbbposActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
									} else {
										bbposManager.inputPassword(pin);
										cardPwd = pin;
										dialog.dismiss();
									}
								}
							} else {
								dialog.setTitle("密码不正确");
							}
						}
					});
			dialog.findViewById(R.id.cancelButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Cancelling the PIN entry closes the whole payment screen.
							dialog.dismiss();
							finish();
						}
					});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		// Start of the bind flow: the KSN requested here comes back through onGetKsn.
		@Override
		protected void onDevicePluge(final String response) {
			// 检测到设备
			Toast.makeText(FinacialbbposActivity.this, response,
					Toast.LENGTH_SHORT).show();
			bbposManager.getKsn();
		}

		// The progress dialog is created only if none is showing. It is dismissed by the HTTP
		// handlers, by onStartSwiping or by onError.
		@Override
		protected void onGetKsn(String strKsn) {
			// 获取ksn
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(
						FinacialbbposActivity.this, "温馨提示", "正在加载", true, true);
			}
			if (strKsn != null) {
				checkBoxBind(strKsn);
			}
		}

		// The text is replaced, but the toast is not rescheduled here, so it is shown once.
		@Override
		protected void onUnDevicePluge(final String response) {
			// 检测不到设备
			if (toast != null) {
				stopToast();
			}
			initToast(response, 60000);
		}

		@Override
		protected void onError(String str) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			initToast(str, 60000);
		}

		// Asks the reader for a new card check when the swipe must be repeated.
		@Override
		protected void onResetSwiping(String response) {
			bbposManager.checkCard();
		}

	};

	/**
	 * The cursor position is read before the switch, and digit keys insert at it. Delete removes
	 * the character just before it when the buffer is not empty.
	 */
	@Override
	public void onClick(View v) {
		int index = keyboard_show.getSelectionStart();
		String text = null;
		switch (v.getId()) {
		case R.id.action_bar_left:
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (toast != null) {
				toast.cancel();
				stopToast();
				toast = null;
			}
			if (bbposManager != null) {
				bbposManager.stopAudio();
				bbposManager = null;
			}

			i = 1;
			finish();
			break;
		case R.id.keyboard_btn_del:
			// 删除
			if (!StringUtil.isEmpty(keyboard_show.getText().toString())) {
				editable.delete(index - 1, index);
			}
			break;
		case R.id.keyboard_btn_clear:
			// 清除
			editable.clear();
			break;
		case R.id.keyboard_btn_conf:
			// Copies the keypad buffer into the PIN field and hides the keypad. The buffer is not
			// cleared, so reopening continues from the same text.
			tvGetPin.setText(keyboard_show.getText());
			popupWindow.dismiss();
			break;
		case R.id.pinEditText:
			phoneTv.setCursorVisible(false);
			// The digits are shuffled each time the PIN field is tapped. The popup is then
			// measured so it can be placed at the bottom, moved up by its own height.
			updateKeyBoard();
			popupWindow.getContentView().measure(0, 0);
			int keyboardHeight = popupWindow.getContentView()
					.getMeasuredHeight();
			popupWindow.showAtLocation(tvGetPin, Gravity.BOTTOM, 0,
					-keyboardHeight);
			popupWindow.update();

			break;
		case R.id.phoneEditText:
			phoneTv.setCursorVisible(true);
			break;
		case R.id.keyboard_btn0:
			// The label is inserted, not a fixed digit for the button, because the labels are
			// shuffled.
			text = btn0.getText().toString();
			editable.insert(index, text);
			break;
		case R.id.keyboard_btn1:
			text = btn1.getText().toString();
			editable.insert(index, text);
			break;
		case R.id.keyboard_btn2:
			text = btn2.getText().toString();
			editable.insert(index, text);
			break;
		case R.id.keyboard_btn3:
			text = btn3.getText().toString();
			editable.insert(index, text);
			break;
		case R.id.keyboard_btn4:
			text = btn4.getText().toString();
			editable.insert(index, text);
			break;
		case R.id.keyboard_btn5:
			text = btn5.getText().toString();
			editable.insert(index, text);
			break;
		case R.id.keyboard_btn6:
			text = btn6.getText().toString();
			editable.insert(index, text);
			break;
		case R.id.keyboard_btn7:
			text = btn7.getText().toString();
			editable.insert(index, text);
			break;
		case R.id.keyboard_btn8:
			text = btn8.getText().toString();
			editable.insert(index, text);
			break;
		case R.id.keyboard_btn9:
			text = btn9.getText().toString();
			editable.insert(index, text);
			break;
		}
	}

	/**
	 * 继续/取消支付
	 */
	private void setDialog(String title) {
		// Continue opens TransactionActivity and stops the reader without finishing this screen;
		// cancel opens AppCenterActivity and finishes. Both set i to 1.
		dialo = new android.app.AlertDialog.Builder(this)
				.setMessage(title)
				.setPositiveButton("继续支付",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent userin = new Intent(
										FinacialbbposActivity.this,
										TransactionActivity.class);
								FinacialbbposActivity.this.startActivity(userin);
								arg0.dismiss();
								if (bbposManager != null) {
									bbposManager.stopAudio();
									bbposManager = null;
								}
								i = 1;
							}
						})
				.setNegativeButton("取消支付",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
								Intent first = new Intent();
								first.setClass(FinacialbbposActivity.this,
										AppCenterActivity.class);
								FinacialbbposActivity.this.startActivity(first);
								if (bbposManager != null) {
									bbposManager.stopAudio();
									bbposManager = null;
								}
								i = 1;
								finish();
							}
						}).create();
		dialo.show();
		dialo.setCanceledOnTouchOutside(false);
	}

	/**
	 * 更新随机键盘
	 */
	private void updateKeyBoard() {
		// Each button shows one entry of a fresh permutation of 0 to 9.
		int[] nums = getRandomNum();
		btn0.setText(nums[0] + "");
		btn1.setText(nums[1] + "");
		btn2.setText(nums[2] + "");
		btn3.setText(nums[3] + "");
		btn4.setText(nums[4] + "");
		btn5.setText(nums[5] + "");
		btn6.setText(nums[6] + "");
		btn7.setText(nums[7] + "");
		btn8.setText(nums[8] + "");
		btn9.setText(nums[9] + "");
	}

	/**
	 * Builds a permutation of 0 to 9 with SecureRandom. The array starts as all zeros, so 0
	 * already counts as present in the duplicate scan. The first 0 drawn leaves its slot at the
	 * default 0 and clears zeroFlag, and later zeros are rejected. Example: slot 0 draws 7, the
	 * scan finds no 7, and num[0] becomes 7; later a draw of 7 is rejected. If 0 has not come up
	 * by the last slot, only 0 remains for it.
	 */
	private int[] getRandomNum() {
		Random ran = new SecureRandom();
		int[] num = new int[10];
		boolean zeroFlag = false;
		boolean flag = false;
		zeroFlag = true;
		for (int i = 0; i < num.length; i++) {
			for (;;) {
				int n = ran.nextInt(10);
				// 首次抽到0时保留该位置的默认值0
				if (n == 0 && zeroFlag) {
					zeroFlag = false;
					break;
				}
				// flag ends true only if no entry equals n; a match sets it false and stops the
				// scan.
				for (int nu : num) {
					if (n == nu) {
						flag = false;
						break;
					}
					flag = true;
				}
				if (flag) {
					num[i] = n;
					break;
				}
			}
		}

		return num;
	}

	/**
	 * A long press on delete clears the whole buffer. Returning true consumes the press, so no
	 * single-character delete follows.
	 */
	@Override
	public boolean onLongClick(View view) {
		if (view.getId() == R.id.keyboard_btn_del) {
			editable.clear();
			return true;
		}

		return false;
	}
}
