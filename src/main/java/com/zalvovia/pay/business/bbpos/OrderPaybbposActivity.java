/*
 * Runs a card-reader payment screen. The reader's KSN is sent to the server to check that the
 * reader is bound to the logged-in user, with an offer to bind it if not, before the reader is
 * told to wait for a card. A read card is either returned to the caller or passed on to a PIN or
 * signature screen, whose result is relayed back. Chip cards ask for the PIN in a dialog with a
 * shuffled pop-up keypad, and a repeating toast prompts the user while swiping. encryptManager is
 * created for each request and kept only until that response is verified.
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

public class OrderPaybbposActivity extends BaseActivity implements
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * imgview_ly holds the swipe illustration and is resized in initview to a fraction of the
	 * screen.
	 */
	private LinearLayout action_bar_left, imgview_ly;
	private ImageView action_bar_right;
	private TextView action_bar_title;
	private ImageView model_tv;
	private BbposManager bbposManager;
	private EncryptManager encryptManager;

	private Handler handler;
	private Dialog dialog;
	private ProgressDialog progressDialog;
	private TextView payamt_tv, tvGetPin;
	private EditText phoneTv;
	private String phoneNum;
	/**
	 * Kept as a field so the chip-card path can build it step by step in onSwipedResult.
	 */
	private Intent intentic;
	private Resources res;
	private int width, height;
	private Toast toast;
	
	private String action,userId,torderId,cardNum;
	/**
	 * Starts as "unic" and becomes "icc" only when the reader asks for a chip PIN in
	 * onIccInputPass; onSwipedResult picks its path from this value.
	 */
	private String cardType = "unic";
	private String picPath;// 签名图片路径
	private String cardPwd;// 银行卡密码
	// 刷卡类型：search 或 recive
	private String type = "";
	/**
	 * Kept as the raw string from the intent; it is shown on screen and forwarded in extras, never
	 * parsed here.
	 */
	private String amt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbpos);
		Intent intent = getIntent();
		// "type" and "action" select the branches taken later: "recive" shows the amount and leads
		// to the signature screen, and action "3" means a transfer that must not use the source
		// card.
		amt = intent.getStringExtra("amt");
		type = intent.getStringExtra("type");
		action = intent.getStringExtra("action");
		initview();
		// The keypad pop-up must exist before any PIN dialog opens, because the dialog's PIN field
		// opens this pop-up.
		initKeybord();
		// userId, torderId and cardNum are read only for transfers; for other actions they stay
		// null and the same-card check is skipped.
		if("3".equals(action)){ //若为转账,需要获取相关参数
			userId = intent.getStringExtra("userId");
			torderId = intent.getStringExtra("torderId");
			cardNum = intent.getStringExtra("cardnum");
		}
		bbposManager = app.getAdapter(BbposManager.class);
		// Hands bbposHandler to the manager, so every reader event below arrives through that
		// handler's callbacks.
		bbposManager.initbbPosManager(this, bbposHandler, amt);
		res = getResources();
	}

	public void initview() {

		payamt_tv = (TextView) findViewById(R.id.payamt_tv);

		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		model_tv = (ImageView) findViewById(R.id.model_tv);
		imgview_ly = (LinearLayout) findViewById(R.id.imgview_ly);

		action_bar_title.setText("请刷卡 ");
		action_bar_right.setVisibility(View.GONE);
		action_bar_left.setOnClickListener(this);

		if ("recive".equals(type))
		{
			payamt_tv.setText("支付金额：" + amt + "元");
			payamt_tv.setVisibility(View.VISIBLE);
		}

		// For example, on a 1080x1920 screen the illustration area becomes 540 by 640 pixels (half
		// the width, a third of the height).
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgview_ly
				.getLayoutParams();
	    DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
	    width = dm.widthPixels;
		height = dm.heightPixels;
		linearParams.width = width / 2;// 宽设为屏幕宽度的一半
		linearParams.height = height / 3;
		Log.i("width", width + "");
		Log.i("width", height + "");
		imgview_ly.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件imgview_ly
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (toast != null) {
			toast.cancel();
			stopToast();
			toast = null;
		}
		// Stops the reader's audio link and drops the manager so no further reader callbacks reach
		// this finished screen.
		if (bbposManager != null) {
			bbposManager.stopAudio();
			bbposManager = null;
		}
	}

	/**
	 * Handles the reply to the bind-status query sent by checkBoxBind; it relies on encryptManager
	 * still being the instance that signed that request.
	 */
	private HttpsHandler checkBoxBindHandler = new HttpsHandler(){

		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			// Every ending of the request dismisses the "loading" dialog opened in onGetKsn.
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

			if (Log.isLoggable(TAG, Log.DEBUG))
				Log.d(TAG, msg.obj.toString());

			// 对返回的参数进行验签操作
			ResponseParams4CheckBox response = new Gson().fromJson(msg.obj.toString(), ResponseParams4CheckBox.class);

			// These names give the order of the fields covered by the server's signature; the list
			// must match the fields the server signs.
			String[] paramNames = new String[] { "seq", "funCode", "retCode", "ksn", "userId", "taccountId", "bindState" };
			Map<String, String> map = response.getMap();

			boolean verifyMobRequestSign ;
			
			try {
				// If verification throws, the method returns with encryptManager still set and the
				// reader never told to check for a card.
				verifyMobRequestSign = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// 验签不通过
			if (!verifyMobRequestSign) {
				// A reply that fails verification is ignored apart from dropping the encryption
				// state, so the screen stays waiting.
				encryptManager = null;
			} else if (response.getBindState().equals("1")) {
				String userId = encryptManager.getDecryptDES(response.getUserId());
				if (!app.getBaseBean().getUserId().equals(userId)) {
					Toast.makeText(OrderPaybbposActivity.this, getString(R.string.box_bind_with_others), Toast.LENGTH_SHORT).show();
					encryptManager = null;
					finish();
				}else{
					// Only a reader bound to this user moves on to waiting for a card.
					bbposManager.checkCard();
					encryptManager = null;
				}
			} else if (response.getBindState().equals("0")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(OrderPaybbposActivity.this);
				builder.setMessage(R.string.boxBindContent);
				builder.setTitle(R.string.title_box_bind);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Binding uses the KSN echoed back by the server rather than the one first
						// read from the reader.
						bindBox(response.getKsn());
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();
				encryptManager = null;
			}
		}
	};

	/**
	 * Starts the bind check for the reader whose KSN arrived in onGetKsn; a null KSN does nothing
	 * and leaves the loading dialog shown.
	 */
	private void checkBoxBind(String ksn) {
		if (ksn != null) {
			// A fresh encryption setup is made per request; it supplies the mobile key sent in the
			// request and later verifies the reply.
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams4CheckBox request = RequestParamesUtil.getBoxBindStatus(app, ksn);
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				// The request is signed over its own parameter names and values; if signing fails,
				// no request is sent.
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				return;
			}
			String requestUrl = new Gson().toJson(request);
			checkBoxBindHandler.getHttpsResponse(OrderPaybbposActivity.this,
					Constant.MOBILE_PAY_FRONT_SERVER_HOST, requestUrl, false);
		}
	}
	
	/**
	 * Handles the reply to bindBox; on success the reader goes straight to waiting for a card.
	 */
	private HttpsHandler bindBoxHandler = new HttpsHandler() {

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
			String response = msg.obj != null ? msg.obj.toString() : null;
			Gson gson = new Gson();
			ResponseParams4BindBox responseGson = gson.fromJson(response,
					ResponseParams4BindBox.class);
			// Unlike the status reply, this map is built field by field in the signed order, with
			// "sign" added so verification can read it.
			String[] resParamNames = new String[] { "seq", "funCode",
					"retCode", "ksn", "userId", "taccountId" };
			Map<String, String> map = new HashMap<String, String>();
			map.put(resParamNames[0], responseGson.getSeq());
			map.put(resParamNames[1], responseGson.getFunCode());
			map.put(resParamNames[2], responseGson.getRetCode());
			map.put(resParamNames[3], responseGson.getKsn());
			map.put(resParamNames[4], responseGson.getUserId());
			map.put(resParamNames[5], responseGson.getTaccountId());
			map.put("sign", responseGson.getSign());
			try {
				boolean flag = encryptManager.verifyMobRequestSign(
						resParamNames, map);
				if (!flag) {
					// A reply that fails verification ends here with encryptManager still set.
					return;
				}
			} catch (Exception e) {
				return;
			}
			encryptManager = null;
			// "0000" marks a successful bind; any other code shows the server's message and leaves
			// the screen without a card check.
			if (responseGson.getRetCode().equals("0000")) {
				bbposManager.checkCard();
			} else {
				Toast.makeText(OrderPaybbposActivity.this,
						responseGson.getRetMsg(), Toast.LENGTH_SHORT).show();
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
	/**
	 * Sends a request to bind the reader with this KSN to the logged-in user's user id and account
	 * id; the request string is built and signed by RequestParamesUtil with the new
	 * encryptManager.
	 */
	private void bindBox(String ksn) {
		BaseBean bean = app.getBaseBean();
		String requestUrl = null;
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(OrderPaybbposActivity.this,
					getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		requestUrl = RequestParamesUtil.bindBox(app, encryptManager, ksn,
				bean.getUserId(), bean.getTaccountId());
		bindBoxHandler.getHttpsResponse(OrderPaybbposActivity.this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, requestUrl, true);
	}
	
	// 刷卡器回调
	private BbposHandler bbposHandler = new BbposHandler() {
		@Override
		protected void onSwipedResult(CardBean cardBean) {
			Log.i("onSwipedResult", "onSwipedResult");
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (toast != null)
			{
				toast.cancel();
				stopToast();
				toast = null;
			}
			// A chip card (the PIN was already typed in onIccInputPass) returns or forwards
			// directly; otherwise a PIN or signature screen is opened first.
			if(cardType.equals("icc"))
			{
				intentic = new Intent();
				if(type.equals("search"))
				{				
					Log.i("serach", "serach");
					if (cardBean != null)
					{
						// In search mode the card, amount, chip PIN and any signature path go
						// straight back to the caller, so no further screen is shown.
						intentic.putExtra("cardBean", cardBean);
					}
					if (amt != null)
					{
						intentic.putExtra("amt", amt);
					}
					if (cardPwd != null)
					{
						intentic.putExtra("pwd", cardPwd);
					}
					if (picPath != null)
					{
						intentic.putExtra("signature", picPath);
					}
					setResult(RESULT_OK, intentic);
					finish();
				}
				else if (type.equals("recive"))
				{
					intentic.setClass(OrderPaybbposActivity.this,UserSignatureActivity.class);
					Bundle bundle = new Bundle();
					if(cardBean!=null){bundle.putSerializable("cardBean", cardBean);}
					if(amt!=null){bundle.putString("amt", amt);}
					// TYPE_BOX is stored under its own value as key, tagging the extras as coming
					// from this reader screen.
					bundle.putString(OrderPaybbposActivity.TYPE_BOX, TYPE_BOX);
					intentic.putExtras(bundle);
					intentic.putExtra("pwd",cardPwd);
					intentic.putExtra("cardtype", "icc");
					if("3".equals(action)){ //如果是转账操作，做判断
						String cardid =	cardBean.getMaskedPAN();
						intentic.putExtra("action", action);
						intentic.putExtra("userId", userId);
						intentic.putExtra("torderId", torderId);
						// The card read must differ from the transfer's source card, compared by
						// the first six and last four digits; for example a masked PAN
						// "622848******1234" gives "6228481234", which is compared with cardNum.
						if((cardNum!=null && cardNum.equals(cardid.substring(0, 6) + cardid.subSequence(cardid.length()-4, cardid.length())))){
							if(toast != null)
							{
								toast.cancel();
								stopToast();
								toast = null;
							}
							setDialog("转账银行卡与支付银行卡不能是同一张，请去订单中心换张卡继续支付");
							return;
						}
					}
					// Request code 1 makes onActivityResult relay the next screen's result back to
					// this screen's caller.
					startActivityForResult(intentic, 1);
				}
			}
			else
			{
				Intent intent = new Intent();
				
				if(type.equals("search")){
					intent.setClass(OrderPaybbposActivity.this, BoxSwiperGetPinActivity.class);
				}else if(type.equals("recive")){
					intent.setClass(OrderPaybbposActivity.this, UserSignatureActivity.class);
				}
				Bundle bundle = new Bundle();
				if (cardBean != null) {
					bundle.putSerializable("cardBean", cardBean);
				}
				if (amt != null) {
					bundle.putString("amt", amt);
				}
				bundle.putString(OrderPaybbposActivity.TYPE_BOX, TYPE_BOX);
				intent.putExtras(bundle);
				//转账操作多了原账号的参数
				if("3".equals(action)){
					String cardid =	cardBean.getMaskedPAN();
					// Same source-card check as in the chip path: the first six and last four
					// characters of the masked PAN against cardNum.
					if((cardNum!=null && cardNum.equals(cardid.substring(0, 6) + cardid.subSequence(cardid.length()-4, cardid.length())))){
						if(toast != null)
						{
							toast.cancel();
							stopToast();
							toast = null;
						}
						setDialog("转账银行卡与支付银行卡不能是同一张，请去订单中心换张卡继续支付");
						return;
					}
					// The transfer extras are added only after the same-card check passes.
					intent.putExtra("action", action);
					intent.putExtra("userId", userId);
					intent.putExtra("torderId", torderId);
				}
				startActivityForResult(intent, 1);
			}
		}

		@Override
		protected void onStartSwiping(String message) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The handler is created here, so showToast and the toast loop only work after swiping
			// has started.
			handler = new Handler(getMainLooper());
			// The toast is built or updated with the reader's prompt; then showToast keeps showing
			// it for 30 seconds.
			initToast(message, 60000);
			showToast(30 * 1000);
		}

		@Override
		protected void onError(String message) {
			initToast(message, 60000);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
	
			}
		}

		@Override
		protected void onGetKsn(String ksn) {
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(OrderPaybbposActivity.this, "温馨提示", "正在加载", true, true);
			}
			checkBoxBind(ksn);
		}

		@Override
		protected void onDevicePluge(String message) {
			Toast.makeText(OrderPaybbposActivity.this, message,Toast.LENGTH_SHORT).show();
			// Plugging in the reader starts the chain getKsn, then onGetKsn, then the bind check,
			// then checkCard.
			bbposManager.getKsn();
		}

		@Override
		protected void onUnDevicePluge(String message) {
			// stopToast halts the repeat loop and hides the toast, but keeps the toast object, so
			// initToast only changes its text.
			if (toast != null) {
				stopToast();
			}
			initToast(message, 60000);
		}

		@Override
		protected void onIccInputPass(String msg) {
			if(toast != null)
			{
				toast.cancel();
				stopToast();
				toast = null;
			}
			// Recording the chip type here makes onSwipedResult take the chip path once the card
			// data arrives.
			cardType = "icc";

			dialog = new Dialog(OrderPaybbposActivity.this);
			dialog.setContentView(R.layout.pin_dialog);
			dialog.setTitle("输入银行卡密码");
			TableRow rw_phone = (TableRow) dialog.findViewById(R.id.rw_phone);
			LinearLayout ly_content = (LinearLayout)dialog.findViewById(R.id.ly_content);
			// The phone field is shown only for action "1" in recive mode; when hidden it stays
			// empty and passes the phone check below.
			if("1".equals(action)){
				if("recive".equals(type)){
					rw_phone.setVisibility(View.VISIBLE);
					ly_content.setVisibility(View.VISIBLE);
				}
			}		
			
			tvGetPin = (TextView) dialog.findViewById(R.id.pinEditText);
			phoneTv = (EditText) dialog.findViewById(R.id.phoneEditText);
			phoneTv.setCursorVisible(false);
			tvGetPin.setOnClickListener(OrderPaybbposActivity.this);
			// Both fields send taps to this activity's onClick, which opens the keypad for the PIN
			// field and shows the cursor for the phone field.
			phoneTv.setOnClickListener(OrderPaybbposActivity.this);

			dialog.findViewById(R.id.confirmButton).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							String pin = tvGetPin.getText().toString().trim();
							if (pin != null && !pin.equals("")) {
								// A PIN of at least six characters is needed; an empty or shorter
								// entry only changes the dialog title, and the dialog stays open.
								if (pin.length() < 6) {
									dialog.setTitle("密码不正确");
								} else {
									phoneNum = phoneTv.getText().toString();
									// The phone number is optional, but if one is typed it must
									// pass the mobile-number check before the PIN is sent.
									if (!StringUtil.isEmpty(phoneNum)&&!StringUtil.isMobleNumber(phoneNum))
									{
										Toast.makeText(OrderPaybbposActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
									}
									else{
										bbposManager.inputPassword(pin);
										// The PIN is kept so onSwipedResult can pass it on as
										// "pwd" with the card data.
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
						public void onClick(View v) {
							// Cancelling closes the keypad pop-up and the dialog, then leaves the
							// payment screen.
							popupWindow.dismiss();
							dialog.dismiss();
							finish();
						}
					});

			dialog.show();
		}

		@Override
		protected void onGetCardNumber(String cardNum) {
			
		}

		@Override
		protected void onResetSwiping(String message) {
			// When the reader asks to swipe again, the wait for a card simply starts over.
			bbposManager.checkCard();
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK)
			{
				// Request code 1 comes from the next screen: its card, PIN, amount and signature
				// are copied back into this screen's result, so the caller sees one result from
				// the whole chain.
				CardBean cardBean = (CardBean) data.getSerializableExtra("cardBean");
				String pwd = data.getStringExtra("pwd");
				String amt = data.getStringExtra("amt");
				String signature = data.getStringExtra("signature");

				Intent intent = new Intent();
				if (cardBean != null)
				{
					intent.putExtra("cardBean", cardBean);
				}
				if (amt != null)
				{
					intent.putExtra("amt", amt);
				}
				if (pwd != null)
				{
					intent.putExtra("pwd", pwd);
				}
				if (signature != null)
				{
					intent.putExtra("signature", signature);
				}
				setResult(RESULT_OK, intent);
				finish();
			} 
			else
			{
				// Any result other than OK also closes this screen, so backing out of the next
				// screen cancels the payment.
				finish();
			}

			break;
		case 2:
			if (resultCode == RESULT_OK)

			{
				// For request code 2 the returned PIN and signature path are saved for
				// onSwipedResult, and the PIN goes to the reader.
				cardPwd = data.getStringExtra("pwd");
				data.getStringExtra("amt");
				picPath = data.getStringExtra("signature");
				bbposManager.inputPassword(cardPwd);
			} else
			{
				finish();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Starts the toast loop on the main looper and a background thread that ends it after the
	 * given time; handler must already be set by onStartSwiping.
	 */
	public void showToast(final long length) {
		handler.post(toastThread);
		Thread timeThread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(length);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				stopToast();
			}
		};
		timeThread.start();
	}

	/**
	 * Removing toastThread ends the 3.3-second repeat loop, and the current toast is hidden; the
	 * toast object itself is left in place.
	 */
	public void stopToast() {
		try {
			if (handler != null) {
				handler.removeCallbacks(toastThread);
			}
		} catch (Exception e) {

			finish();
		}
		Toast current = toast;
		if (null != current) {
			current.cancel();
		}

	}

	/**
	 * Builds the toast only once, with the reader image added above the text; later calls only
	 * change the text and show it again. Nothing is shown once the activity is finishing.
	 */
	private void initToast(String content, int duration) {
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), content,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView iv = new ImageView(getApplicationContext());
			iv.setLayoutParams(new LinearLayout.LayoutParams(230, 243));
			iv.setImageResource(R.drawable.poseey_check_dialog);
			toastView.setGravity(Gravity.CENTER_HORIZONTAL);
			toastView.addView(iv, 0);
		}
		toast.setText(content);
		if (!isFinishing()) {
			toast.show();
		}
	}

	/**
	 * Shows the toast and schedules itself again after 3300 ms, so the prompt stays on screen
	 * until stopToast removes it.
	 */
	private Runnable toastThread = new Runnable() {
		public void run() {

			if (null != toast) {
				toast.show();
			}
			handler.postDelayed(toastThread, 3300);
		}
	};

	public static final String TYPE_BOX = "type-box";

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(toast != null)
		{
			toast.cancel();
			stopToast();
			toast = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View v) {

		// Keypad presses insert at, or delete before, the cursor position of the keypad's own text
		// field.
		int index = keyboard_show.getSelectionStart();
		String key;
		switch (v.getId()) {
		case R.id.action_bar_left:
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (toast != null)
			{
				toast.cancel();
			}


			finish();
			
			if(toast == null)
			{
				
			}
			break;
		case R.id.keyboard_btn1:
			// The key inserts the digit now shown on the button, which updateKeyBoard shuffles,
			// not a fixed digit for each button.
			key = btn1.getText().toString();
			editable.insert(index, key);
			break;
		case R.id.keyboard_btn2:
			key = btn2.getText().toString();
			editable.insert(index, key);
			break;
		case R.id.keyboard_btn3:
			key = btn3.getText().toString();
			editable.insert(index, key);
			break;
		case R.id.keyboard_btn4:
			key = btn4.getText().toString();
			editable.insert(index, key);
			break;
		case R.id.keyboard_btn5:
			key = btn5.getText().toString();
			editable.insert(index, key);
			break;
		case R.id.keyboard_btn6:
			key = btn6.getText().toString();
			editable.insert(index, key);
			break;
		case R.id.keyboard_btn0:
			key = btn0.getText().toString();
			editable.insert(index, key);
			break;
		case R.id.keyboard_btn7:
			key = btn7.getText().toString();
			editable.insert(index, key);
			break;
		case R.id.keyboard_btn8:
			key = btn8.getText().toString();
			editable.insert(index, key);
			break;
		case R.id.keyboard_btn9:
			key = btn9.getText().toString();
			editable.insert(index, key);
			break;
		case R.id.keyboard_btn_del:
			if (!StringUtil.isEmpty(keyboard_show.getText().toString())) {
				// Removes the one character just before the cursor.
				editable.delete(index - 1, index);
			}
			break;
		case R.id.keyboard_btn_clear:
			editable.clear();
			break;
		case R.id.keyboard_btn_conf:
			// Confirming copies the keypad entry into the dialog's PIN field, where the dialog's
			// confirm button reads it.
			tvGetPin.setText(keyboard_show.getText());
			popupWindow.dismiss();
			break;
		case R.id.pinEditText:
			phoneTv.setCursorVisible(false);
			// The digits are shuffled again each time the PIN field is tapped, before the keypad
			// is shown.
			updateKeyBoard();
			// 测量键盘高度，显示在底部
			popupWindow.getContentView().measure(0, 0);
			int height = popupWindow.getContentView().getMeasuredHeight();
			popupWindow.showAtLocation(tvGetPin, Gravity.BOTTOM, 0, -height);
			popupWindow.update();
			break;
		case R.id.phoneEditText:
			phoneTv.setCursorVisible(true);
			break;

		default:
			break;
		}

	}

	private EditText keyboard_show;
	private PopupWindow popupWindow;
	private Editable editable;
	private Button btn0;
	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	private Button btn6;
	private Button btn7;
	private Button btn8;
	private Button btn9;
	private Button btn_del;
	private Button btn_clear;
	private Button btn_conf;

	/**
	 * On "continue" only this screen closes; on "cancel" the app center opens and this screen
	 * stays open under it.
	 */
	private void setDialog(String message) {
		
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("返回继续支付",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								OrderPaybbposActivity.this.finish();
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消支付",new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent userIntent = new Intent(OrderPaybbposActivity.this,AppCenterActivity.class);
						OrderPaybbposActivity.this.startActivity(userIntent);
						
					}
				}).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
	}

	@SuppressWarnings("deprecation")
	public void initKeybord() {
		View keyboardView = getLayoutInflater().inflate(
				R.layout.random_keyboard, null);
		Display display = getWindowManager().getDefaultDisplay();
		int height = (int) this.getResources().getDimension(
				R.dimen.keyboard_height);
		popupWindow = new PopupWindow(this);
		popupWindow.setContentView(keyboardView);
		// The pop-up is five keyboard_height units tall and as wide as the display.
		popupWindow.setHeight(height * 5);
		popupWindow.setWidth(display.getWidth());

		// A pop-up that cannot take focus leaves input focus on the PIN dialog.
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
		// A long press on delete clears the whole entry (see onLongClick).
		btn_del.setOnLongClickListener(this);
		btn_clear = (Button) keyboardView.findViewById(R.id.keyboard_btn_clear);
		btn_clear.setOnClickListener(this);
		btn_conf = (Button) keyboardView.findViewById(R.id.keyboard_btn_conf);
		btn_conf.setOnClickListener(this);
	}

	// 随机数字键盘：打乱按键上的数字

	private void updateKeyBoard() {
		// Button n shows randomNum[n], so the key-to-digit mapping changes with every shuffle.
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

	/**
	 * Returns a shuffle of the digits 0 to 9, each used once, built by drawing random digits and
	 * keeping only ones not yet placed.
	 */
	private int[] getRandomNum() {
		Random random = new SecureRandom();
		int[] data = new int[10];
		int x;
		boolean unique = false;
		boolean zeroAvailable = true;
		for (int i = 0; i < 10; i++) {

			boolean searching = true;
			while (searching) {
				x = random.nextInt(10);
				// Empty slots already hold 0, so a 0 can never pass the check below. Instead the
				// first 0 drawn ends the search and leaves slot i at 0, and later 0 draws are
				// redrawn.
				if (x == 0) {
					if (zeroAvailable == true) {
						zeroAvailable = false;
						searching = false;

					}

				}
				// unique ends true only when x matches no value in data, counting the zeros in
				// unfilled slots.
				for (int y : data) {
					if (x == y) {
						unique = false;
						break;
					} else {
						unique = true;
					}
					continue;
				}
				if (unique == true) {
					data[i] = x;
					break;
				} else
					continue;
			}

		}
		return data;
	}

	/**
	 * Handles the long press on delete set up in initKeybord; other views are not handled.
	 */
	public boolean onLongClick(View v) {
		// get the id
		switch (v.getId()) {
		case R.id.keyboard_btn_del:
			editable.clear();
			return true;

		default:
			return false;
		}

	}
}
