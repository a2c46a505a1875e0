/*
 * Runs the card-reading screen for an audio-jack card reader: it checks that the reader is bound
 * to the logged-in user, then reads a swiped or inserted card and hands it on. Plugging in the
 * reader asks it for a ksn; checkBoxBind sends a signed HTTPS query, and its handler either starts
 * card checking, offers bindBox, or closes the screen. BbposHandler callbacks then drive the flow:
 * a repeating toast prompts for a swipe, chip cards get a PIN dialog with a shuffled on-screen
 * keypad, and onSwipedResult returns the card to the caller or starts the signature or PIN screen.
 * onActivityResult passes those results back to the caller.
 */
package com.zalvovia.pay.business.bbpos;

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

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BbposHandler;
import com.minotec.framework.utils.BbposManager;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.business.box.BoxSwiperGetPinActivity;
import com.zalvovia.pay.aty.business.box.UserSignatureActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4BindBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * The same instance serves as the click listener for the action bar, the keypad buttons and the
 * PIN dialog fields, and as the long-click listener for the keypad delete key.
 */
public class BbPosActivity extends BaseActivity implements View.OnClickListener,
		View.OnLongClickListener {
	private PopupWindow popupWindow;
	/**
	 * dialo holds the confirm prompt built by setDialog, which onDestroy dismisses; dialog holds
	 * the PIN entry dialog built in onIccInputPass.
	 */
	private Dialog dialo, dialog;
	private EditText keyboard_show;
	private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9,
			btn_del, btn_clear, btn_conf;
	/**
	 * Live text of keyboard_show; keypad clicks insert into and delete from it directly, so its
	 * content is the PIN typed so far.
	 */
	private Editable editable;
	private String cardPwd, picPath, amt, action, userId, torderId, phoneNum,
			cardNum;
	/**
	 * Caller-supplied mode; the code acts on "search" and "recive", and initview dereferences it,
	 * so callers must pass a "type" extra.
	 */
	private String type = "";
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private TextView action_bar_title, payamt_tv;
	private Intent intentic;
	private Resources res;
	/**
	 * Stays "unic" until onIccInputPass switches it to "icc"; it then decides both how
	 * onSwipedResult routes the card and where onActivityResult takes phoneNum from.
	 */
	private String cardType = "unic";
	private ProgressDialog progressDialog;
	private int width, height;
	private LinearLayout imgview_ly;
	private ImageView model_tv;
	private TextView tvGetPin;
	private EditText phoneTv;

	public static final String TYPE_BOX = "type-box";

	private EncryptManager encryptManager;

	private BbposManager bbposManager;
	private Toast toast;
	private Handler handler;

	/**
	 * Starts at 0 and is set to 1 by a key press, the back button in the action bar or a choice in
	 * the setDialog prompt; while it is 1, onStartSwiping no longer starts the repeating toast.
	 */
	private int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbpos);
		Intent intent = getIntent();
		amt = intent.getStringExtra("amt");
		type = intent.getStringExtra("type");
		action = intent.getStringExtra("action");
		// Only action "3" carries an existing order; its userId, torderId and cardnum later go to
		// the next screen and feed the same-card check in onSwipedResult.
		if ("3".equals(action)) {
			userId = intent.getStringExtra("userId");
			torderId = intent.getStringExtra("torderId");
			cardNum = intent.getStringExtra("cardnum");
		}
		initview();
		initKeybord();

		// bbposHandler must already be assigned here; field initializers run before onCreate, so
		// the reader's callbacks reach the handler declared below.
		bbposManager = app.getAdapter(BbposManager.class);
		bbposManager.initbbPosManager(this, bbposHandler, amt);

		res = getResources();
	};

	// 初始化组件
	public void initview() {
		payamt_tv = (TextView) findViewById(R.id.payamt_tv);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		model_tv = (ImageView) findViewById(R.id.model_tv);
		imgview_ly = (LinearLayout) findViewById(R.id.imgview_ly);
		action_bar_title.setText("\u8bf7\u5237\u5361 ");
		action_bar_right.setVisibility(View.GONE);
		action_bar_left.setOnClickListener(this);
		if (type.equals("recive")) {
			payamt_tv.setText("\u652f\u4ed8\u91d1\u989d\uff1a" + amt + "\u5143");
			payamt_tv.setVisibility(View.VISIBLE);
		}

		// 设置刷卡图片区域大小
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgview_ly
				.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// Sizes the swipe picture area to half the screen width and a third of its height, e.g.
		// 1080 x 1920 pixels gives 540 x 640.
		linearParams.width = width / 2;
		linearParams.height = height / 3;
		Log.i("width", width + "");
		Log.i("width", height + "");
		imgview_ly.setLayoutParams(linearParams);
	}

	// 初始化键盘
	public void initKeybord() {
		View keyboardView;
		LayoutInflater layoutInflater = this.getLayoutInflater();
		keyboardView = layoutInflater.inflate(R.layout.random_keyboard, null,
				false);

		Display display = getWindowManager().getDefaultDisplay();

		// The keypad popup is five keyboard_height units tall and as wide as the display.
		int height = (int) getResources().getDimension(R.dimen.keyboard_height);

		popupWindow = new PopupWindow(this);
		popupWindow.setContentView(keyboardView);
		popupWindow.setHeight(height * 5);
		popupWindow.setWidth(display.getWidth());
		// The popup does not take focus, so the PIN dialog below it stays the focused window while
		// digits are tapped.
		popupWindow.setFocusable(false);

		keyboard_show = (EditText) keyboardView
				.findViewById(R.id.keyboard_show);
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
		btn_del.setOnLongClickListener(this);

		btn_clear = (Button) keyboardView.findViewById(R.id.keyboard_btn_clear);
		btn_clear.setOnClickListener(this);

		btn_conf = (Button) keyboardView.findViewById(R.id.keyboard_btn_conf);
		btn_conf.setOnClickListener(this);

	}

	/**
	 * Stops the repeating toast and the reader audio, and dismisses any setDialog prompt, so
	 * nothing keeps running or showing after the screen is gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (toast != null) {
			toast.cancel();
			stopToast();// 关闭线程
			toast = null;
		}
		if (bbposManager != null) {
			bbposManager.stopAudio();// 关闭音频
			bbposManager = null;
		}
		if (dialo != null) {
			dialo.dismiss();
			dialo = null;
		}
	}

	/**
	 * 判断盒子绑定信息 ksn 盒子硬件号
	 */
	private void checkBoxBind(String ksn) {

		// A null ksn sends nothing, so the progress dialog from onGetKsn stays up until the user
		// dismisses it.
		if (ksn != null) {
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e1) {
				Toast.makeText(this, getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 获取查询绑定状态的请求序列化的实体
			RequestParams4CheckBox request = RequestParamesUtil
					.getBoxBindStatus(app, ksn);

			// The mob key is set before signing so it is included in the map that getMobResSign
			// signs.
			request.setMobKey(encryptManager.getMobKey());

			String[] paramNames = request.getParamNames();

			Map<String, String> properties = request.getMap();

			// A signing failure returns without a request or a message; the encryptManager
			// initialised above is kept for the response handler to use.
			try {
				request.setSign(encryptManager.getMobResSign(paramNames,
						properties));
			} catch (Exception e) {
				return;
			}
			// The whole signed request object is serialized to JSON and sent as the body to the
			// front server host.
			String request_url = new Gson().toJson(request);

			checkBoxBindHandler.getHttpsResponse(this,
					Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, false);

		}
	}

	/**
	 * Handles the answer to the bind-status query; each outcome dismisses the progress dialog
	 * opened in onGetKsn.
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

			if (Log.isLoggable(TAG, Log.DEBUG))
				Log.d(TAG, msg.obj.toString());
			// The response is parsed before its signature is checked, and verification below uses
			// the encryptManager that checkBoxBind set up.
			final ResponseParams4CheckBox response = new Gson().fromJson(
					msg.obj.toString(), ResponseParams4CheckBox.class);

			// Only these seven fields take part in the signature check; a field outside this list
			// can change without affecting the result.
			String[] paramNames = new String[] { "seq", "funCode", "retCode",
					"ksn", "userId", "taccountId", "bindState" };

			Map<String, String> properties = response.getMap();
			boolean verified;
			try {
				verified = encryptManager.verifyMobRequestSign(paramNames, properties);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A failed signature check clears encryptManager and shows nothing, so the user stays
			// on the screen with no further prompt.
			if (!verified)
				encryptManager = null;

			else {
				// Bind state "1" means the reader is already bound; the returned userId is
				// DES-encrypted and is compared with the session user only after decryption.
				if (response.getBindState().equals("1")) {
					String userId = encryptManager
							.getDecryptDES(response.getUserId());
					// A match starts card checking on the reader; a different user gets a toast
					// and the screen closes.
					if (app.getBaseBean().getUserId().equals(userId)) {
						bbposManager.checkCard();
						encryptManager = null;
					} else {
						Toast.makeText(
								BbPosActivity.this,
								getString(R.string.box_bind_with_others),
								Toast.LENGTH_SHORT).show();
						encryptManager = null;
						finish();
					}

				} else if (response.getBindState().equals("0")) {
					// Bind state "0" asks the user to bind this reader; the dialog cannot be
					// cancelled, so the user must choose to bind it or close the screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BbPosActivity.this);
					builder.setMessage(R.string.boxBindContent);
					builder.setTitle(R.string.title_box_bind);
					builder.setCancelable(false);

					builder.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {

									bindBox(response.getKsn());

								}
							});
					builder.setNegativeButton(R.string.no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									// if no, close this page
									finish();
								}
							});
					builder.create().show();
					encryptManager = null;
				}
			}

		}
	};

	/**
	 * ksn 盒子对应的硬件号
	 */
	private void bindBox(String ksn) {
		// Binding always sets up a fresh encryptManager, since the status handler cleared its copy
		// before the dialog button could be pressed.
		BaseBean bean = app.getBaseBean();
		// 绑定盒子
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e1) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// RequestParamesUtil builds and signs the bind request from the reader ksn and the session
		// user and account ids.
		String request_url = RequestParamesUtil.bindBox(app, encryptManager,
				ksn, bean.getUserId(), bean.getTaccountId());

		bindBoxHandler.getHttpsResponse(this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, true);

	}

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
			// A null body becomes a null JSON string; Gson then returns null and response.getSeq()
			// below throws.
			String response_json = msg.obj != null ? msg.obj.toString() : null;
			ResponseParams4BindBox response = new Gson().fromJson(
					response_json, ResponseParams4BindBox.class);
			// verify signature
			String[] resParamNames = new String[] { "seq", "funCode", "retCode",
					"ksn", "userId", "taccountId" };
			// The verification map is built by hand and includes the returned sign, so the check
			// covers exactly the six listed fields against that sign.
			Map<String, String> properties = new HashMap<String, String>();
			properties.put("seq", response.getSeq());
			properties.put("funCode", response.getFunCode());
			properties.put("retCode", response.getRetCode());
			properties.put("ksn", response.getKsn());
			properties.put("userId", response.getUserId());
			properties.put("taccountId", response.getTaccountId());
			properties.put("sign", response.getSign());
			boolean flag;
			try {
				flag = encryptManager.verifyMobRequestSign(resParamNames,
						properties);
			} catch (Exception e) {
				flag = false;
			}
			// On a failed check the screen stays open with a toast, and encryptManager is not
			// cleared.
			if (!flag) {
				// 没有通过效验
				Toast.makeText(BbPosActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			encryptManager = null;
			// Only retCode "0000" counts as a successful bind and starts card checking; any other
			// code shows the server's retMsg.
			if (response.getRetCode().equals("0000"))
				bbposManager.checkCard();
			else
				Toast.makeText(BbPosActivity.this, response.getRetMsg(),
						Toast.LENGTH_SHORT).show();
		};

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

	};

	/**
	 * cardBean 卡的磁条信息 如持卡人，卡账号
	 */
	private BbposHandler bbposHandler = new BbposHandler() {

		// 刷卡监听
		@Override
		protected void onSwipedResult(CardBean cardBean) {
			// Called once the reader has the card data; it first removes the progress dialog and
			// the repeating swipe toast so neither covers the next screen.
			Log.i("onSwipedResult", "onSwipedResult");
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (toast != null) {
				toast.cancel();
				stopToast();// 关闭线程
			}
			// cardType is "icc" only if onIccInputPass ran, so chip cards take this branch and
			// magnetic-stripe cards take the else branch.
			if (cardType.equals("icc")) { // IC卡
				intentic = new Intent();
				// In search mode a chip card goes straight back to the caller with whatever card,
				// amount, PIN and signature are known, and this screen closes.
				if (type.equals("search")) {
					Log.i("serach", "serach");
					if (cardBean != null) {
						intentic.putExtra("cardBean", cardBean);
					}
					if (amt != null) {
						intentic.putExtra("amt", amt);
					}
					if (cardPwd != null) {
						intentic.putExtra("pwd", cardPwd);
					}
					if (picPath != null) {
						intentic.putExtra("signature", picPath);
					}
					setResult(RESULT_OK, intentic);
					finish();
				} else if (type.equals("recive")) {
					intentic.setClass(BbPosActivity.this,
							UserSignatureActivity.class);
					Bundle bundle = new Bundle();
					if (cardBean != null) {
						bundle.putSerializable("cardBean", cardBean);
					}
					if (amt != null) {
						bundle.putString("amt", amt);
					}
					bundle.putString(TYPE_BOX, TYPE_BOX);
					intentic.putExtras(bundle);
					intentic.putExtra("pwd", cardPwd);
					intentic.putExtra("cardtype", "icc");

					// With an existing order, the card just read must differ from the order's
					// card: cardNum is compared with the first six plus last four characters of
					// the masked PAN, e.g. "622200******7890" gives "6222007890".
					if ("3".equals(action)) {
						String cardid = cardBean.getMaskedPAN();
						intentic.putExtra("action", action);
						intentic.putExtra("userId", userId);
						intentic.putExtra("torderId", torderId);
						intentic.putExtra("phoneNum", phoneNum);
						// A match stops the toast and shows the setDialog prompt instead of going
						// on to the signature screen.
						if (cardNum != null
								&& cardNum.equals(cardid.substring(0, 6)
										+ cardid.subSequence(
												cardid.length() - 4,
												cardid.length()))) {
							if (toast != null) {
								toast.cancel();
								stopToast();// 关闭线程
								toast = null;

							}
							setDialog("\u8f6c\u8d26\u94f6\u884c\u5361\u4e0e\u652f\u4ed8\u94f6\u884c\u5361\u4e0d\u80fd\u662f\u540c\u4e00\u5f20\uff0c\u8bf7\u53bb\u8ba2\u5355\u4e2d\u5fc3\u6362\u5f20\u5361\u7ee7\u7eed\u652f\u4ed8");
							return;
						}
					}

					startActivityForResult(intentic, 1);
				}
			} else {
				// Stripe cards go to BoxSwiperGetPinActivity in search mode or
				// UserSignatureActivity in receive mode; with any other type the intent has no
				// target class.
				Intent intent = new Intent();
				if (type.equals("search")) {
					intent.setClass(BbPosActivity.this,
							BoxSwiperGetPinActivity.class);
				} else if (type.equals("recive")) {
					intent.setClass(BbPosActivity.this,
							UserSignatureActivity.class);
				}
				Bundle bundle = new Bundle();
				if (cardBean != null) {
					bundle.putSerializable("cardBean", cardBean);
				}
				if (amt != null) {
					bundle.putString("amt", amt);
				}
				bundle.putString(TYPE_BOX, TYPE_BOX);
				intent.putExtras(bundle);

				// The same-card check as in the chip branch, but here phoneNum is not passed on,
				// since the stripe flow has no phone field.
				if ("3".equals(action)) {
					String cardid = cardBean.getMaskedPAN();
					if (cardNum != null
							&& cardNum.equals(cardid.substring(0, 6)
									+ cardid.subSequence(cardid.length() - 4,
											cardid.length()))) {
						if (toast != null) {
							toast.cancel();
							stopToast();// 关闭线程
							toast = null;

						}
						setDialog("\u8f6c\u8d26\u94f6\u884c\u5361\u4e0e\u652f\u4ed8\u94f6\u884c\u5361\u4e0d\u80fd\u662f\u540c\u4e00\u5f20\uff0c\u8bf7\u53bb\u8ba2\u5355\u4e2d\u5fc3\u6362\u5f20\u5361\u7ee7\u7eed\u652f\u4ed8");
						return;
					}

					intent.putExtra("action", action);
					intent.putExtra("userId", userId);
					intent.putExtra("torderId", torderId);

				}

				// Only this branch stops the reader audio after starting the next screen; the chip
				// branch keeps bbposManager for request code 2.
				startActivityForResult(intent, 1);
				if (bbposManager != null) {
					bbposManager.stopAudio();// 关闭音频
					bbposManager = null;
				}
			}
		}

		// 开始刷卡监听
		@Override
		protected void onStartSwiping(String message) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A new main-looper Handler is created on each call and becomes the one the toast loop
			// and stopToast use.
			handler = new Handler(getMainLooper());
			// The 60000 passed to initToast does not set the timing; showToast(30000) repeats the
			// prompt for 30 seconds.
			if (i == 0) {
				initToast(message, 60000);
				showToast(30000);
			}
		}

		// 插入音频设备监听
		@Override
		protected void onDevicePluge(String str) {
			// Each plug-in event requests the reader's ksn, which comes back through onGetKsn and
			// starts the bind check.
			Toast.makeText(BbPosActivity.this, str, Toast.LENGTH_SHORT).show();
			// 获取KSN
			bbposManager.getKsn();
		}

		// 音频设备报错监听
		@Override
		protected void onError(String error) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			initToast(error, 60000);
		}

		@Override
		protected void onGetCardNumber(String message) {

		}

		// 获取ksn的监听
		@Override
		protected void onGetKsn(String ksn) {
			// 获取ksn并开始验证硬件并初始化
			if (progressDialog == null) {
				// The progress dialog is only created if none is open, and it can be cancelled;
				// the bind-check handlers dismiss it.
				progressDialog = ProgressDialog.show(BbPosActivity.this,
						"\u6e29\u99a8\u63d0\u793a", "\u6b63\u5728\u52a0\u8f7d", true, true);
			}
			if (ksn != null) {
				checkBoxBind(ksn);
			}
		}
        //验证完成开始输入密码监听
		@Override
		protected void onIccInputPass(String message) {
			if (toast != null) {
				toast.cancel();
				stopToast();// 关闭线程
				toast = null;
			}
			// Marking the card as "icc" here is what sends the later onSwipedResult down the chip
			// branch.
			cardType = "icc";
			dialog = new Dialog(BbPosActivity.this);
			dialog.setContentView(R.layout.pin_dialog);
			dialog.setTitle("\u8f93\u5165\u94f6\u884c\u5361\u5bc6\u7801");
			
			
			TableRow rw_phone=(TableRow)dialog.findViewById(R.id.rw_phone);
			LinearLayout ly_content=(LinearLayout)dialog.findViewById(R.id.ly_content);
			// The phone row is shown only for action "1" in receive mode; elsewhere phoneTv stays
			// hidden and its text is normally empty.
			if("1".equals(action) && "recive".equals(type)){
				rw_phone.setVisibility(View.VISIBLE);
				ly_content.setVisibility(View.VISIBLE);
			}
			
			tvGetPin = (TextView) dialog.findViewById(R.id.pinEditText);
			phoneTv = (EditText) dialog.findViewById(R.id.phoneEditText);
			phoneTv.setCursorVisible(false);

			tvGetPin.setOnClickListener(BbPosActivity.this);
			phoneTv.setOnClickListener(BbPosActivity.this);
			dialog.findViewById(R.id.confirmButton).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String Password = tvGetPin.getText().toString();
							// An empty PIN or one shorter than 6 characters only changes the
							// dialog title, and the dialog stays open for another attempt.
							if (Password == null || "".equals(Password)) {
								dialog.setTitle("\u5bc6\u7801\u4e0d\u6b63\u786e");
							} else if (Password.length() < 6) {
								dialog.setTitle("\u5bc6\u7801\u4e0d\u6b63\u786e");
							} else {
							    phoneNum=phoneTv.getText().toString();
								
							    // The phone number is optional: it is checked only when something
							    // was typed, and the PIN is passed on only if that check passes.
							    if(!StringUtil.isEmpty(phoneNum) && !StringUtil.isMobleNumber(phoneNum)){
								Toast.makeText(BbPosActivity.this, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7", Toast.LENGTH_SHORT).show();
								}else{
				                bbposManager.inputPassword(Password);
								cardPwd = Password;
								dialog.dismiss();
							    }
							
							}
						}
					});
			dialog.findViewById(R.id.cancelButton).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							finish();
						}
					});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		// 拔出音频设备监听
		@Override
		protected void onUnDevicePluge(String message) {
			if (toast != null) {
				stopToast(); // 关闭toast
			}
			initToast(message, 60000);
		}

		// 重置监听
		@Override
		protected void onResetSwiping(String message) {
			// A reset from the reader restarts card checking without a new bind check.
			bbposManager.checkCard();
		}
	};

	// 刷卡页跳的到签名
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CardBean cardBean;
		// Request code 1 comes from onSwipedResult; its result goes back to the caller with
		// phoneNum taken from the PIN dialog for chip cards or from the next screen otherwise.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				cardBean = (CardBean) data.getSerializableExtra("cardBean");
				String pwd = data.getStringExtra("pwd");
				String amt = data.getStringExtra("amt");
				String signature = data.getStringExtra("signature");
				Intent intent = new Intent();
				if(cardType.equals("icc")){
					intent.putExtra("phoneNum", phoneNum);
				}else{
					intent.putExtra("phoneNum", data.getStringExtra("phoneNum"));
				}
				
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
		// Request code 2 sets the PIN and signature path from the returned data and passes the PIN
		// to the reader; the returned amount is read but not stored.
		case 2:
			if (resultCode == RESULT_OK) {
				cardPwd = data.getStringExtra("pwd");
				data.getStringExtra("amt");
				picPath = data.getStringExtra("signature");
				bbposManager.inputPassword(cardPwd);
			} else {
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Shows the toast and re-posts itself every 3300 ms, so the prompt stays visible until
	 * stopToast removes the callback.
	 */
	private Runnable toastThread = new Runnable() {
		public void run() {
			if (toast != null) {
				toast.show();
			}
			handler.postDelayed(toastThread, 3300);
		}
	};

	/**
	 * Starts the repeating toast and a background thread that calls stopToast after length
	 * milliseconds, e.g. 30000 ends the loop after about 30 seconds.
	 */
	public void showToast(final long length) {
		handler.post(toastThread);

		Thread timeThread = new Thread() {
			public void run() {
				try {
					Thread.sleep(length); // 到时自动取消
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				stopToast();// 关闭线程
			}

		};
		timeThread.start();
	}

	/**
	 * Removes the pending toast callback and cancels the toast; it leaves the toast field set, so
	 * callers that want a new toast built clear it themselves.
	 */
	public void stopToast() {
		try {
			if (handler != null) {
				handler.removeCallbacks(toastThread);// 关闭线程
			}
		} catch (Exception e) {
			finish();
		}

		if (toast != null) {
			toast.cancel();
		}
	}

	private void initToast(String str, int time) {
		// The toast and its added image view are built once; later calls only replace the text, so
		// the image is not added twice.
		if (toast == null) {
			toast = Toast.makeText(this.getApplicationContext(), str,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);

			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageCodeProject = new ImageView(
					getApplicationContext());
			imageCodeProject.setLayoutParams(new LinearLayout.LayoutParams(230, 243));
			imageCodeProject
					.setImageResource(R.drawable.poseey_check_dialog);
			toastView.setGravity(Gravity.CENTER_HORIZONTAL);
			toastView.addView(imageCodeProject, 0);
		}
		toast.setText(str);
		// Showing is skipped once the activity is finishing.
		if (!this.isFinishing()) {
			toast.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press cancels the toast and the progress dialog, even for keys other than back.
		if (toast != null) {
			toast.cancel();
			stopToast();// 关闭线程
			toast = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// With an existing order, back shows the continue-or-cancel prompt and returns false
		// without finishing and without setting i.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (torderId != null) {
				setDialog("\u786e\u5b9a\u53d6\u6d88\u652f\u4ed8\u5417\uff1f\u5982\u679c\u53d6\u6d88\uff0c\u60a8\u53ef\u4ee5\u5728\u8ba2\u5355\u4e2d\u5fc3\u7ee7\u7eed\u652f\u4ed8");
				return false;
			}
			if (bbposManager != null) {
				bbposManager.stopAudio();// 关闭音频
				bbposManager = null;
			}
			finish();
		}
		i = 1;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		String char_input;
		// Digits are inserted at the cursor of keyboard_show; each digit key inserts its current
		// label, which updateKeyBoard shuffles.
		int index = keyboard_show.getSelectionStart();
		switch (v.getId()) {
		case R.id.action_bar_left:

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (toast != null) {
				toast.cancel();
				stopToast();// 关闭线程
				toast = null;
			}
			if (torderId != null) {
				setDialog("\u786e\u5b9a\u53d6\u6d88\u652f\u4ed8\u5417\uff1f\u5982\u679c\u53d6\u6d88\uff0c\u60a8\u53ef\u4ee5\u5728\u8ba2\u5355\u4e2d\u5fc3\u7ee7\u7eed\u652f\u4ed8");
			} else {
				if (bbposManager != null) {
					bbposManager.stopAudio();// 关闭音频
					bbposManager = null;
				}
				i = 1;
				finish();
			}
			break;

		case R.id.keyboard_btn1:
			char_input = btn1.getText().toString();
			editable.insert(index, char_input);
			break;
		case R.id.keyboard_btn2:
			char_input = btn2.getText().toString();
			editable.insert(index, char_input);
			break;

		case R.id.keyboard_btn3:
			char_input = btn3.getText().toString();
			editable.insert(index, char_input);
			break;

		case R.id.keyboard_btn4:
			char_input = btn4.getText().toString();
			editable.insert(index, char_input);
			break;

		case R.id.keyboard_btn5:
			char_input = btn5.getText().toString();
			editable.insert(index, char_input);
			break;

		case R.id.keyboard_btn6:
			char_input = btn6.getText().toString();
			editable.insert(index, char_input);
			break;

		case R.id.keyboard_btn0:
			char_input = btn0.getText().toString();
			editable.insert(index, char_input);
			break;

		case R.id.keyboard_btn7:
			char_input = btn7.getText().toString();
			editable.insert(index, char_input);
			break;

		case R.id.keyboard_btn8:
			char_input = btn8.getText().toString();
			editable.insert(index, char_input);
			break;

		case R.id.keyboard_btn9:
			char_input = btn9.getText().toString();
			editable.insert(index, char_input);
			break;

		case R.id.keyboard_btn_del:
			// Delete removes the single character before the cursor, and only when the field is
			// not empty.
			if (!StringUtil.isEmpty(keyboard_show.getText().toString())) {
				editable.delete(index - 1, index);
			}
			break;
		case R.id.keyboard_btn_clear:
			editable.clear();
			break;
		case R.id.keyboard_btn_conf:
			// Confirm copies the keypad text into the PIN field and closes the popup; the PIN
			// dialog's confirm button then reads it from there.
			tvGetPin.setText(keyboard_show.getText());
			popupWindow.dismiss();
			break;
		case R.id.pinEditText:
			phoneTv.setCursorVisible(false);
			// The digits are reshuffled each time the PIN field is tapped, before the popup is
			// measured and shown.
			updateKeyBoard();
			popupWindow.getContentView().measure(0, 0);
			int height = popupWindow.getContentView().getMeasuredHeight();
			// The content view is measured first so the popup can be shown at the bottom with an
			// upward offset equal to its own height.
			popupWindow.showAtLocation(tvGetPin, Gravity.BOTTOM, 0, -height);
			popupWindow.update();
			break;

		case R.id.phoneEditText:
			phoneTv.setCursorVisible(true);
			break;

		}
	}

	private void setDialog(String info) {
		// Kept in dialo so onDestroy can dismiss the prompt if it is still open.
		dialo = new AlertDialog.Builder(this)
				.setMessage(info)
				.setPositiveButton("\u7ee7\u7eed\u652f\u4ed8",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Continue opens TransactionActivity and stops the reader, but
								// leaves this screen open underneath.
								Intent userin = new Intent(BbPosActivity.this,
										TransactionActivity.class);
								startActivity(userin);
								dialog.dismiss();
								if (bbposManager != null) {
									bbposManager.stopAudio();// 关闭音频
									bbposManager = null;
								}
								i = 1;

							}
						})
				.setNegativeButton("\u53d6\u6d88\u652f\u4ed8",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// Cancel opens AppCenterActivity, stops the reader and closes this
								// screen.
								Intent first = new Intent();
								first.setClass(BbPosActivity.this,
										AppCenterActivity.class);
								startActivity(first);
								if (bbposManager != null) {
									bbposManager.stopAudio();// 关闭音频
									bbposManager = null;
								}
								i = 1;
								finish();

							}
						}).create();
		dialo.show();
		// The prompt does not close on an outside touch, so the user must press one of its two
		// buttons.
		dialo.setCanceledOnTouchOutside(false);

	}

	private void updateKeyBoard() {
		// Gives each of the ten digit keys a different digit, in an order that changes on every
		// call.
		int[] randomNum = getRandomNum();
		btn0.setText(randomNum[0] + "");
		btn1.setText(randomNum[1] + "");
		btn2.setText(randomNum[2] + "");
		btn3.setText(randomNum[3] + "");
		btn4.setText(randomNum[4] + "");
		btn5.setText(randomNum[5] + "");
		btn6.setText(randomNum[6] + "");
		btn7.setText(randomNum[7] + "");
		btn8.setText(randomNum[8] + "");
		btn9.setText(randomNum[9] + "");
	}

	// 产生0-9不重复随机数
	private int[] getRandomNum() {
		// Fills data with a random order of the digits 0 to 9, drawing again whenever a digit is
		// already taken.
		Random random = new Random();

		int[] data = new int[10];// 保存0-9不重复的随机数
		boolean isUnique = false;
		boolean oneUnique = true;
		for (int i = 0; i < 10; i++) {
			boolean suc = true;
			while (suc) {

				int x = random.nextInt(10);
				// Unfilled slots already hold 0, so the first 0 drawn is accepted by leaving the
				// current slot at 0 and stopping the draw. For example, if i=1 draws 0, data[1]
				// stays 0 and oneUnique is cleared.
				if (x == 0 && oneUnique) {
					oneUnique = false;
					suc = false;
				}

				// The digit counts as new only if no slot matches; once oneUnique is false, a 0
				// always matches an unfilled slot and is drawn again.
				for (int y : data) {
					if (x == y) {
						isUnique = false;
						break;
					}
					isUnique = true;
				}
				// Each non-zero digit is kept the first time it is drawn, so after ten slots every
				// digit from 0 to 9 appears exactly once.
				if (isUnique) {
					data[i] = x;
					break;
				}
			}
		}
		return data;
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on delete clears the whole entry and returns true, which stops the normal
		// delete click from also running.
		boolean flag = false;
		if (v.getId() == R.id.keyboard_btn_del) {
			editable.clear();
			flag = true;
		}
		return flag;
	}

}
