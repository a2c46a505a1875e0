/*
 * Shows one payment order's details, fetched from the server by the "orderId" intent extra, and
 * lets the user pay, refresh or revoke it. Each action follows the same path: get and initialize
 * an EncryptManager from the application, build a request bean, attach the mob key and a signature
 * over the bean's parameter names and map, serialize it with Gson, and post it through an
 * HttpsHandler to the mobile front server host. The three anonymous handlers parse the reply and
 * verify its signature through the shared encryptManager field. They then fill the views or open
 * the next screen. The query runs again on every onResume.
 */
package com.zalvovia.pay.aty.business.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.aty.result.ResultActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.PayOrderRequestParams;
import com.zalvovia.pay.bean.RechargeOrderReponseParams;
import com.zalvovia.pay.bean.RequestParams4MerOrder;
import com.zalvovia.pay.bean.ResponseParams4MerOrder;
import com.zalvovia.pay.bean.ResponseParams4MerOrderMobileRecharge;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

/**
 * 缴费订单详情
 * 
 */

public class PayOrderDetailsActivity extends Activity implements View.OnClickListener{
	private static final String TAG = PayOrderDetailsActivity.class.getSimpleName();
	/**
	 * Application instance; it supplies the EncryptManager adapter, the BaseBean login state and
	 * the request beans.
	 */
	private BaseApplication app;
	/**
	 * Released only through dissmissDialog, which accepts null.
	 */
	private ProgressDialog progressDialog;
	Button btn_confirm,bt_refresh,bt_revocation;
	TextView actionBarTitle,tv_orderId,tv_orderTime,tv_orderAmt,tv_orderStateStr,tv_userId,tv_revokeStateStr;
	LinearLayout action_bar_left;
	ImageView action_bar_right;
	/**
	 * Replaced by each attempt method and read by the reply handlers to verify and decrypt, so a
	 * handler uses whichever manager the latest request initialized. It is set to null after a pay
	 * or revoke reply; the next attempt creates it again.
	 */
	private EncryptManager encryptManager;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (BaseApplication) getApplication();
        // Only the layout is set here; the views are bound in onStart, before onResume issues the
        // query that fills them.
        setContentView(R.layout.activity_pay_order_details);
    }
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so views and click listeners are bound again each time the
		// activity becomes visible.
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Querying here reloads the order state whenever the screen comes back to the foreground,
		// for example after returning from LoginActivity.
		attemptQueryMerOrder();
	}
	private void initView(){
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
	    actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
	    actionBarTitle.setText(getString(R.string.order_detail));
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
		bt_refresh = (Button) findViewById(R.id.bt_refresh);
		bt_refresh.setOnClickListener(this);
		bt_revocation = (Button) findViewById(R.id.bt_revocation);
		bt_revocation.setOnClickListener(this);
		tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tv_orderTime = (TextView) findViewById(R.id.tv_orderTime);
		tv_orderAmt = (TextView) findViewById(R.id.tv_orderAmt);
		tv_orderStateStr = (TextView) findViewById(R.id.tv_orderStateStr);
		tv_revokeStateStr = (TextView) findViewById(R.id.tv_revokeStateStr);
		tv_userId = (TextView) findViewById(R.id.tv_userId);
	}
	
	private void attemptQueryMerOrder(){
		Intent intent = getIntent();
		if(intent!=null){
			String orderId = getIntent().getStringExtra("orderId");
			
			try {
			    // If initialization fails, a toast is shown and no request is sent.
			    encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
				}
				Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// The signature below is computed from the names and map read after the mob key is
			// set, and the sign field is filled last.
			RequestParams4MerOrder request = RequestParamesUtil.getMerOrderRequestBean((BaseApplication)getApplication(), orderId);
			request.setMobKey(encryptManager.getMobKey());

			String[] paramNames = request.getParamNames();
		    Map<String,String>map = request.getMap();
		    try {
		    	request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
				}
				// Signing failure aborts silently, with no toast.
				return;
			}
		    
			Gson gson = new Gson(); 
			String request_str = gson.toJson(request);
			// The reply arrives in queryMerOrderhandler.
			queryMerOrderhandler.getHttpsResponse(this,Constant.MOBILE_FRONT_SERVER_HOST, request_str);
		}
	}
	private void attemptOrderBuy(){
		//缴费：未登录时先跳转登录
		BaseBean baseBean = app.getBaseBean();
		// A user who is not logged in is sent to LoginActivity with request code 2 instead of
		// paying. When they come back, onResume queries the order again.
		boolean isLogin = baseBean.isLogin();
		if(!isLogin){
			  Intent intent = new Intent(this, LoginActivity.class);
	          startActivityForResult(intent, 2);
		}else{
			 try {
				    encryptManager = app.getAdapter(EncryptManager.class);
					encryptManager.initEncrypt();
				} catch (Exception e) {
					if (Log.isLoggable(TAG, Log.DEBUG)) {
					}
					Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
					return;
				}
			 // User id and amount are DES-encrypted before sending. The amount and order id are
			 // read back from the text views, which hold the decrypted values shown by the last
			 // successful query.
			 PayOrderRequestParams request = RequestParamesUtil.getPayOrder(app,
						encryptManager.getEncryptDES(baseBean.getUserId()) , 
						encryptManager.getEncryptDES(tv_orderAmt.getText().toString()),
						tv_orderId.getText().toString());
					request.setMobKey(encryptManager.getMobKey());
					String[] paramNames = request.getParamNames();
				    Map<String,String>map = request.getMap();
				    try {
				    	request.setSign(encryptManager.getMobResSign(paramNames, map));
					} catch (Exception e) {
						if (Log.isLoggable(TAG, Log.DEBUG)) {
						}
						return;
					}
				    
					Gson gson = new Gson(); 
					String request_str = gson.toJson(request);
					// The reply arrives in orderHandler.
					orderHandler.getHttpsResponse(this,Constant.MOBILE_FRONT_SERVER_HOST, request_str);
		}
		
	}
	/**
	 * Handles the order query reply. A retCode other than "0000" shows a toast, finishes this
	 * screen and opens TransactionActivity. Otherwise the same JSON is parsed again as the mobile
	 * recharge type and its signature is checked. A failed or throwing check returns silently,
	 * leaving the views as they were.
	 */
	private HttpsHandler queryMerOrderhandler = new HttpsHandler(){
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson =new Gson();
			ResponseParams4MerOrder merOrder = gson.fromJson(msg.obj.toString(), ResponseParams4MerOrder.class);
			if(merOrder!=null){
               if(!merOrder.getRetCode().equals("0000")){
       			Toast.makeText(PayOrderDetailsActivity.this, PayOrderDetailsActivity.this.getString(R.string.sorry_no_data), Toast.LENGTH_SHORT).show();
       			finish();
         	   Intent intent = new Intent(PayOrderDetailsActivity.this, TransactionActivity.class);
         	   startActivity(intent);
               }else{
            	   ResponseParams4MerOrderMobileRecharge ord = gson.fromJson(
               			msg.obj.toString(), 
               			ResponseParams4MerOrderMobileRecharge.class);
   					if (ord!=null) {
   						String[] paramNames = ord.getParamNames();
   						Map<String,String> map = ord.getMap();
   						try {
   							if(!encryptManager.verifyMobRequestSign(paramNames, map)){
   								return;
   							}
   						} catch (Exception e) {
   	   						// 验签错误
   	   						e.printStackTrace();
   	   						return;
   						}
   					  tv_orderId.setText(ord.getOrderId());
   					  tv_orderTime.setText(ord.getOrderTime());
   					  // Amount and user id come back DES-encrypted and are decrypted before
   					  // display.
   					  tv_orderAmt.setText(encryptManager.getDecryptDES(ord.getOrderAmt()));
   					  tv_orderStateStr.setText(ord.getOrderStateStr());
   					 tv_userId.setText(encryptManager.getDecryptDES(ord.getUserId()));
   				 
   						tv_revokeStateStr.setText(ord.getRevokeStateStr());
           			   String payState = ord.getPayState();
           			   String revokeStateStr = ord.getRevokeState();
           			   // Pay is offered only for payState "0" or "2", and refresh only for
           			   // orderState "3". Revoke needs orderState "1" together with revoke state
           			   // "0". Example: orderState "1", revoke state "0", payState "1" shows only
           			   // the revoke button.
           			   if("0".equals(payState)||"2".equals(payState)){
           				 btn_confirm.setVisibility(View.VISIBLE);
           			   }else{
           				btn_confirm.setVisibility(View.GONE);
           			   }
           			   if("3".equals(ord.getOrderState())){
           				   bt_refresh.setVisibility(View.VISIBLE);
           			   }else{
           				   bt_refresh.setVisibility(View.GONE);	
           			   }
           			   if(("1").equals(ord.getOrderState())&&"0".equals(revokeStateStr)){
           				   bt_revocation.setVisibility(View.VISIBLE);
           			   }else{
           				   bt_revocation.setVisibility(View.GONE);
           			   }
   					}
               }
			}
		}
	};
	/**
	 * Handles the pay reply. After the signature check passes, userId, orderAmt and payAmt are
	 * decrypted in place on the bean. The bean is then passed as "order", payAmt is passed
	 * separately, OrderActivity is opened and this screen finishes.
	 */
	private HttpsHandler orderHandler = new HttpsHandler(){
        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            
            Gson gson =new Gson();
            RechargeOrderReponseParams rechargeOrder = gson.fromJson(msg.obj.toString(), RechargeOrderReponseParams.class);
            //验签
            String[] paramNames = rechargeOrder.getParamNames();
            Map<String, String> map = rechargeOrder.getMap();
            try {
                    if(!encryptManager.verifyMobRequestSign(paramNames, map)){
                            return;
                    }
            } catch (Exception e) {
                    // 验签错误
                    e.printStackTrace();
                    return;
            }
            
            Intent intent = new Intent(PayOrderDetailsActivity.this, OrderActivity.class);
            Bundle bundle = new Bundle();
            rechargeOrder.setUserId(encryptManager.getDecryptDES(rechargeOrder.getUserId()));
            rechargeOrder.setOrderAmt(encryptManager.getDecryptDES(rechargeOrder.getOrderAmt()));
            rechargeOrder.setPayAmt(encryptManager.getDecryptDES(rechargeOrder.getPayAmt()));
            bundle.putSerializable("order", rechargeOrder);
            bundle.putString("payAmt", rechargeOrder.getPayAmt());
            encryptManager = null;
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
	};
	/**
	 * Handles the revoke reply, checking the signature over getResParamNames and getResMap. An
	 * exception or mismatch dismisses the dialog, and a mismatch also shows a toast. When the
	 * check passes, ResultActivity receives a bundle under the extra "bundle".
	 */
	private HttpsHandler orderRevocationHandler = new HttpsHandler(){
        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            
            Gson gson =new Gson();
            BaseResponseParams baseResponseParams = gson.fromJson(msg.obj.toString(), BaseResponseParams.class);
            //验签
            String[] paramNames = baseResponseParams.getResParamNames();
            Map<String, String> map = baseResponseParams.getResMap();
            boolean verifyMobRespSign;
			try {
				verifyMobRespSign = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e1) {
				dissmissDialog();
				e1.printStackTrace();
				return;
			}
			
			if(!verifyMobRespSign){
				dissmissDialog();
	    	    Toast.makeText(PayOrderDetailsActivity.this, PayOrderDetailsActivity.this.getString(R.string.check_sign_error), Toast.LENGTH_SHORT).show();
	    	}else{
	    		encryptManager = null;
    			Intent intent = new Intent(PayOrderDetailsActivity.this, ResultActivity.class);
				Bundle bundle = new Bundle();
				// A retCode other than "0000" is a failed revoke: isSuccess is false, the title is
				// the fixed failure string and retMsg becomes the message. On success, retMsg is
				// used as the title.
				if(!"0000".equals(baseResponseParams.getRetCode())){
					dissmissDialog();
					bundle.putBoolean("isSuccess", false);
					bundle.putString("titleMsg", PayOrderDetailsActivity.this.getString(R.string.revocation_failure));
					bundle.putString("msg", baseResponseParams.getRetMsg());
					intent.putExtra("bundle", bundle);
					startActivity(intent);	
					finish();
				}else{
					bundle.putBoolean("isSuccess", true);	
					bundle.putString("titleMsg", baseResponseParams.getRetMsg());
					intent.putExtra("bundle", bundle);
					startActivity(intent);	
					finish();
				}
			}
		}
	};
	/**
	 * Builds the same bean as the order query, but with funCode "1001" and the order id taken from
	 * the displayed text. The confirm dialog in onClick calls this only after the positive button
	 * is pressed.
	 */
	private void attemptOrderRevocation(){
		//撤销
				try {
				    encryptManager = app.getAdapter(EncryptManager.class);
					encryptManager.initEncrypt();
				} catch (Exception e) {
					if (Log.isLoggable(TAG, Log.DEBUG)) {
					}
					Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
					return;
				}
				RequestParams4MerOrder request = RequestParamesUtil.getMerOrderRequestBean(app, tv_orderId.getText().toString());
				request.setFunCode("1001");
				request.setMobKey(encryptManager.getMobKey());
				String[] paramNames = request.getParamNames();
			    Map<String,String>map = request.getMap();
			    try {
			    	request.setSign(encryptManager.getMobResSign(paramNames, map));
				} catch (Exception e) {
					if (Log.isLoggable(TAG, Log.DEBUG)) {
					}
					return;
				}
			    
				Gson gson = new Gson(); 
				String request_str = gson.toJson(request);
				orderRevocationHandler.getHttpsResponse(this,Constant.MOBILE_FRONT_SERVER_HOST, request_str);
				
	}
	/**
	 * Kept in a field so onDestroy can cancel it.
	 */
	private CountDownTimer refreshTimer;

	@Override
	protected void onDestroy() {
		if (refreshTimer != null) {
			// Cancelling stops onTick and onFinish from touching bt_refresh after the activity is
			// destroyed.
			refreshTimer.cancel();
		}
		super.onDestroy();
	}

	private void reGetRefresh(){
		// Counts down 10000 ms in 1000 ms steps, keeping the button disabled so it cannot be
		// tapped again meanwhile. The label uses integer division: 9400 ms left shows 9. onFinish
		// re-enables the button and restores its text.
		refreshTimer = new CountDownTimer(10000, 1000) { 
        //android的定时工具   第一个参数表示总时间，第二个参数表示间隔时间 
          public void onTick(long millisUntilFinished) { 
              bt_refresh.setEnabled(false);//设置按钮为灰色，这时是不能点击的 
              bt_refresh.setText(millisUntilFinished / 1000+PayOrderDetailsActivity.this.getString(R.string.later_refresh)); 
          } 
          public void onFinish() { 
              bt_refresh.setEnabled(true);//重新获得点击 
              bt_refresh.setText(PayOrderDetailsActivity.this.getString(R.string.refresh)); 
          } 
      }.start(); 
	}
	/**
	 * Clearing the reference makes a repeated call do nothing.
	 */
	private void dissmissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	@Override
	public void onClick(View v) {
		// Back finishes this screen, while the right icon opens AppCenterActivity and then
		// finishes.
		switch(v.getId()){
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
        	Intent intent =  new Intent(this, AppCenterActivity.class);
        	startActivity(intent);
        	finish();
			break;
		case R.id.btn_confirm:
			attemptOrderBuy();
			break;
		case R.id.bt_refresh:
			// The countdown starts before the query so the button is disabled as soon as it is
			// tapped.
			reGetRefresh();
			attemptQueryMerOrder();
			break;
		case R.id.bt_revocation:
			// Revoking needs confirmation. Only the positive button calls attemptOrderRevocation;
			// the negative button just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.dialog_title));
			builder.setMessage(getString(R.string.revocation_confirm));
			builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					attemptOrderRevocation();
				}
			});
			builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
			
		}
	}

}
