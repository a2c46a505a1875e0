/*
 * Drives a BBPOS card reader through BbposManager to read the device KSN and hand it back to the
 * calling screen. onCreate creates bbposManager with bbposHandler, whose callbacks react to plug,
 * swipe, error and KSN events: plugging in triggers getKsn, and onGetKsn returns the KSN as the
 * result and finishes. One shared Toast carries reader prompts. The toastThread runnable re-shows
 * it through handler, and stopToast, onBackPressed and onDestroy cancel it. checkBoxBind sends a
 * signed binding query, and checkBoxBindHandler verifies the signed reply and closes the screen if
 * the box belongs to another user. onActivityResult relays card results to the caller and passes a
 * PIN to the reader.
 */
package com.zalvovia.pay.business.bbpos;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BbposHandler;
import com.minotec.framework.utils.BbposManager;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

public class GetbbposKsnActivity extends BaseActivity{
	public static final String TYPE_BOX = "type-box";
	private String cardType = "unic";
	/**
	 * Each callback that ends a wait dismisses this dialog and sets it to null, so the null checks
	 * keep a later callback from dismissing it twice.
	 */
	private ProgressDialog progressDialog;
	private String amt;
	private String type = "";
	private String cardPwd;
	private String picPath;
	private Resources res;
	/**
	 * Set by checkBoxBind before the request is sent and read by checkBoxBindHandler to verify and
	 * decrypt the reply; several reply paths clear it to null afterwards.
	 */
	private EncryptManager encryptManager;
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private TextView action_bar_title;
	private LinearLayout weip_ly;
	private TextView payamt_tv ;

	/**
	 * Receives the reply to the request built in checkBoxBind. Every outcome first dismisses any
	 * progress dialog.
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

			if (progressDialog != null) 
			{
				progressDialog.dismiss();
				progressDialog = null;
			}

			// The raw reply text is logged only when DEBUG logging is enabled for TAG.
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, msg.obj.toString());
			}

			Gson gson = new Gson();
			ResponseParams4CheckBox responseParams = gson.fromJson(msg.obj.toString(),
					ResponseParams4CheckBox.class);

			// These names select which entries of the reply map go into verifyMobRequestSign
			// together with the map.
			String[] paramNames = { "seq", "funCode", "retCode", "ksn", "userId", "taccountId", "bindState" };
			Map<String, String> map = responseParams.getMap();
			boolean checkResult = false;
			try {
				// If verification throws, the handler returns at once: encryptManager stays set
				// and the bind state is not examined.
				checkResult = encryptManager.verifyMobRequestSign(paramNames, map);

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A reply that fails verification only drops encryptManager. No message is shown and
			// the screen stays open.
			if (!checkResult) {
				encryptManager = null;
			} else {
				// bindState "1" is checked against the logged-in user. "0" and any other value
				// fall through with no action and leave encryptManager set.
				if (responseParams.getBindState().equals("1")) {
					// The reply carries the bound user id DES-encrypted, so it is decrypted before
					// comparing it with the id held by the application's base bean.
					String userId = encryptManager.getDecryptDES(responseParams.getUserId());
					if(!app.getBaseBean().getUserId().equals(userId)){
						Toast.makeText(GetbbposKsnActivity.this, getString(R.string.box_bind_with_others), Toast.LENGTH_SHORT).show();
						encryptManager = null;
						finish();
					}else{
						encryptManager = null;
					}
				} else if (responseParams.getBindState().equals("0")) {
				}
				
			}
		}

	};

	/**
	 * Created once by initToast and reused afterwards. toastThread shows it repeatedly, and
	 * stopToast, onBackPressed and onDestroy cancel it.
	 */
	private Toast toast;
	/**
	 * Stays null until the first onStartSwiping. showToast posts on it without a null check, while
	 * stopToast checks for null.
	 */
	private Handler handler;
	private BbposManager bbposManager;
	private Dialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbpos);
		Intent intent = getIntent();
		amt = intent.getStringExtra("amt");
		type = intent.getStringExtra("type");
		bbposManager = app.getAdapter(BbposManager.class);
		// bbposHandler is an instance field initializer, so it already exists here even though it
		// is declared further down. Reader callbacks are delivered to it.
		bbposManager.initbbPosManager(this, bbposHandler, amt);
		res = getResources();

		initview();
	}
	
	public void initview() {
		payamt_tv =(TextView) findViewById(R.id.payamt_tv);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_right.setVisibility(View.GONE);
		action_bar_title.setText("获取设备号");
		action_bar_left.setOnClickListener(listener);

		weip_ly = (LinearLayout) findViewById(R.id.weip_ly);
			// The weip_ly section of the shared layout is hidden on this screen.
			weip_ly.setVisibility(View.GONE);
	}
	
	/**
	 * The action-bar back button finishes without calling setResult, so the caller receives
	 * RESULT_CANCELED.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// stopToast also removes any pending toastThread reposts, so the toast does not reappear
		// after the activity is gone.
		if (toast != null) {
			toast.cancel();
			stopToast();
		}
		if(bbposManager != null){
			// Stopping audio releases the reader. Setting the field to null makes
			// onActivityResult's later bbposManager call fail rather than reach a stopped manager.
			bbposManager.stopAudio();
			bbposManager = null;
		}
	}

	private BbposHandler bbposHandler = new BbposHandler() {

		@Override
		protected void onDevicePluge(String message) {
			Toast.makeText(GetbbposKsnActivity.this, message, Toast.LENGTH_SHORT).show();
			
			// Plugging the device in starts the KSN read straight away; its value arrives in
			// onGetKsn.
			bbposManager.getKsn();
		}

		
		@Override
		protected void onStartSwiping(String content) {
			if (progressDialog != null) 
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
			// A new main-looper Handler is created on each swipe start. showToast and toastThread
			// need it, so this assignment must come before showToast.
			handler = new Handler(getMainLooper());
			initToast(content, 60000);
			// toastThread re-shows the toast every 3300 ms until showToast's timer stops it after
			// 30000 ms. Runs at 0, 3300, … 29700 give 10 showings.
			showToast(30000);
		}

		protected void onError(String error) {
			// The error reuses the shared toast. It is shown once here and is only repeated if a
			// toastThread cycle is still running.
			initToast(error,60000);
			if (progressDialog != null) 
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected void onIccInputPass(String msg) {

		}


		@Override
		protected void onUnDevicePluge(String message) {


			if (toast != null) {
				// Any repeating swipe prompt is stopped first, so the unplug message replaces it
				// instead of being redrawn over.
				stopToast();
			}

			initToast(message,60000);
		}

		protected void onSwipedResult(CardBean cardBean) {

			Log.i("onSwipedResult", "onSwipedResult");
			
			if (progressDialog != null) {

				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		protected void onResetSwiping(String message) 
		{
		}

		protected void onGetKsn(String ksn) {
			// The KSN goes back to the caller as the "ksn" extra with RESULT_OK, and this screen
			// closes.
			Intent in = new Intent();
			in.putExtra("ksn", ksn);
			setResult(RESULT_OK, in);
			finish();
		}

		@Override
		protected void onGetCardNumber(String cardNum) {
			
		}
	};

	// Queries the server whether the box with this KSN is bound to the current user
	private void checkBoxBind(String ksn) {
		// A null ksn sends nothing. If encryption setup fails, a toast is shown and no request is
		// made.
		if (ksn != null) {
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(GetbbposKsnActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			RequestParams4CheckBox requestParams4CheckBox = RequestParamesUtil.getBoxBindStatus(app, ksn);

			// The mob key is set before the parameter names and map are read for signing.
			requestParams4CheckBox.setMobKey(encryptManager.getMobKey());
			String[] paramNames = requestParams4CheckBox.getParamNames();
			Map<String, String> map = requestParams4CheckBox.getMap();
			try {
				requestParams4CheckBox.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				// If signing throws, the method returns without sending the request or showing a
				// message.
				return;
			}

			Gson gson = new Gson();
			// The JSON text of the whole signed request object is what getHttpsResponse receives.
			String request_url = gson.toJson(requestParams4CheckBox);

			checkBoxBindHandler.getHttpsResponse(GetbbposKsnActivity.this, Constant.MOBILE_PAY_FRONT_SERVER_HOST,
					request_url, false);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 relays a child screen's card result to this screen's caller. Request code
		// 2 takes a PIN for the reader. Cancelling either one closes this screen.
		switch (requestCode) {
		case 1:
			if(resultCode == RESULT_OK){
				CardBean cardBean = (CardBean)data.getSerializableExtra("cardBean");
				String pwd = data.getStringExtra("pwd");
				String amt = data.getStringExtra("amt");
				String signature = data.getStringExtra("signature");
				Intent intent = new Intent();
				// Only non-null values are copied, so the caller sees just the extras the child
				// screen actually returned.
				if(cardBean != null){
					intent.putExtra("cardBean", cardBean);
				}
				if(amt != null){
					intent.putExtra("amt", amt);
				}
				if(pwd != null){
					intent.putExtra("pwd", pwd);
				}
				if(signature != null){
					intent.putExtra("signature", signature);
				}
				setResult(RESULT_OK, intent);
				finish();
			}else{
				finish();
			}
			
			break;
		case 2:
			if(resultCode == RESULT_OK){
				cardPwd = data.getStringExtra("pwd");
				data.getStringExtra("amt");
				picPath = data.getStringExtra("signature");
				// The PIN from the child screen goes to the reader, and the swipe flow continues
				// through bbposHandler callbacks.
				bbposManager.inputPassword(cardPwd);
			}else{
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Starts the repeating toast at once on handler. A separate thread then sleeps for length ms
	 * and calls stopToast to end the cycle.
	 */
	public void showToast(final long length)
	{
		handler.post(toastThread);
		Thread timeThread = new Thread() {

			public void run()
			{
				try {
					Thread.sleep(length);
				} catch (InterruptedException e)
				{
					// An interrupt only cuts the sleep short, so the toast is stopped early
					// instead of being left running.
					e.printStackTrace();
				}
				stopToast();
			}
		};
		timeThread.start();
	}

	/**
	 * Removes pending toastThread reposts before cancelling, so the toast is not shown again. If
	 * the removal throws, the activity finishes.
	 */
	public void  stopToast() {
		try {
			if (handler != null) {
				handler.removeCallbacks(toastThread);
			}
		} catch (Exception e) {
			finish();
		}
		if (toast != null) {
			toast.cancel();
		}
	}

	/**
	 * Runs on the handler's looper rather than on its own thread. Each run shows the toast and
	 * reposts itself after 3300 ms until stopToast removes it.
	 */
	private Runnable toastThread = new Runnable()
	{
		public void run()
		{
			if (toast != null) {
				toast.show();
			}
			handler.postDelayed(toastThread, 3300);
		}
	};

	/**
	 * The first call builds the toast with the application context, centred, with an image
	 * inserted above the text. Later calls only change the text.
	 */
	private void initToast(final String content, final int duration)
	{
		if (toast == null)
		{
			toast = Toast.makeText(GetbbposKsnActivity.this.getApplicationContext(), content, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView iv = new ImageView(getApplicationContext());
			// LinearLayout.LayoutParams sizes are in pixels, so the image is 230 by 243 pixels
			// whatever the screen density.
			iv.setLayoutParams(new LinearLayout.LayoutParams(230, 243));
			iv.setImageResource(R.drawable.poseey_check_dialog);
			toastView.setGravity(Gravity.CENTER_HORIZONTAL);
			toastView.addView(iv,0);
		}
		toast.setText(content);
		// Nothing is shown while the activity is finishing, for example when a callback arrives
		// after finish().
		if (isFinishing() == false) {
			toast.show();
		}
	}

	@Override
	public void onBackPressed() 
	{
		// super finishes the activity first. The toast and progress dialog are then cleared here,
		// and onDestroy removes any pending toastThread reposts.
		super.onBackPressed();
		if (toast != null)
		{
			toast.cancel();
		}
		if (progressDialog != null) {


			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
