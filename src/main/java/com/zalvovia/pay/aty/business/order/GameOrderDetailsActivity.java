/*
 * Shows the details of one game recharge order fetched from the server by the order id in the
 * launching intent. onCreate sends a signed query and onStart binds the views once; the HTTPS
 * handler later parses the reply, checks its signature, decrypts the amount and user id and fills
 * the views. The refresh button is shown only for order state "3"; pressing it starts a 10-second
 * countdown and resends the same query. The encryptManager field is shared by the request and the
 * response: each query creates it and a successful display clears it.
 */
package com.zalvovia.pay.aty.business.order;

import android.app.Activity;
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

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.RequestParams4MerOrder;
import com.zalvovia.pay.bean.ResponseParams4MerOrder;
import com.zalvovia.pay.bean.ResponseParams4MerOrderGameRecharge;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

/**
 * 游戏订单 详情界面
 * @ClassName: GameOrderDetailsActivity 
 *
 */
public class GameOrderDetailsActivity extends Activity implements View.OnClickListener {
    
    /** 日志打印标签  */
    private static final String TAG = GameOrderDetailsActivity.class.getSimpleName();
    
    /** 初始化界面控件 **/
    private LinearLayout action_bar_left;
    private ImageView action_bar_right;
    private TextView actionBarTitle;
    
    private BaseApplication app;
     
    /**
     * Also marks whether the views are bound: onStart calls initView only while this is still
     * null.
     */
    private Button bt_refresh;
    
    private TextView tv_orderId;
    private TextView tv_orderTime;
    private TextView tv_orderAmt;
    private TextView tv_orderStateStr;
    private TextView tv_userId;
    private TextView tv_operTypeStr;
    
    private TextView tv_gameUserId;
    private TextView tv_gameArea;
    private TextView tv_gameSrv;
    private TextView tv_ItemNum;
    private TextView tv_prodContent;
    private TextView tv_revokeStateStr;
    
    /**
     * 	加密类
     */
    private EncryptManager encryptManager;
    
    /** 刷新按钮倒计时 **/
    private CountDownTimer refreshTimer;
    
    /** 实现响应回调函数 **/
	private HttpsHandler queryMerOrderhandler = new HttpsHandler() {

		// Runs once the request sent by attemptQueryMerOrder gets a reply, and writes into views
		// bound by initView, so it relies on onStart having run first.
		@Override
		public void onHttpSuccess(Message msg) {

			super.onHttpSuccess(msg);

			// The same JSON text is parsed twice: first as the general merchant order to read
			// retCode, then as the game recharge type that carries the display fields.
			String res_str = msg.obj.toString();
			
			// 商城商户下单信息查询响应接口
			ResponseParams4MerOrder responseParams4MerOrder = new Gson()
					.fromJson(res_str, ResponseParams4MerOrder.class);

			if (null != responseParams4MerOrder) {
				
				// Only retCode "0000" counts as success; any other code shows the no-data toast
				// and leaves for the transaction screen.
				if (responseParams4MerOrder.getRetCode().equals("0000")) {
					
					// 游戏充值订单查询响应接口
					ResponseParams4MerOrderGameRecharge responseParams4MerOrderGameRecharge = new Gson()
							.fromJson(res_str, ResponseParams4MerOrderGameRecharge.class);

					if (null != responseParams4MerOrderGameRecharge) {
						
						// 获取参数名
						String[] paramNames = responseParams4MerOrderGameRecharge.getParamNames();
						// 获取参数值
						Map<String, String> map = responseParams4MerOrderGameRecharge.getMap();

						// Both a thrown exception and a false result show the same error toast and
						// leave the views unchanged.
						boolean verifyMobKey;
						
						try {
							// The signature is checked over the parameter names and values taken
							// from the reply, using the manager that attemptQueryMerOrder
							// initialised for the request.
							verifyMobKey = encryptManager.verifyMobRequestSign(paramNames, map);
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(GameOrderDetailsActivity.this,
									getString(R.string.encrypt_manager_error),
									Toast.LENGTH_SHORT).show();
							return;
						}
						
						if (!verifyMobKey) {
							// 验签失败
							Toast.makeText(GameOrderDetailsActivity.this,
									getString(R.string.encrypt_manager_error),
									Toast.LENGTH_SHORT).show();
							
						} else {
							
							tv_orderId.setText(responseParams4MerOrderGameRecharge.getOrderId());
							tv_orderTime.setText(responseParams4MerOrderGameRecharge.getOrderTime());
							// Amount and user id arrive DES-encrypted and are decrypted before
							// display; the other fields are shown exactly as received.
							tv_orderAmt.setText(encryptManager.getDecryptDES(responseParams4MerOrderGameRecharge.getOrderAmt()));
							tv_orderStateStr.setText(responseParams4MerOrderGameRecharge.getOrderStateStr());
							tv_userId.setText(encryptManager.getDecryptDES(responseParams4MerOrderGameRecharge.getUserId()));
							tv_operTypeStr.setText(responseParams4MerOrderGameRecharge.getOperTypeStr());
							
							tv_gameUserId.setText(responseParams4MerOrderGameRecharge.getGameUserId());
							tv_gameArea.setText(responseParams4MerOrderGameRecharge.getGameArea());
							tv_gameSrv.setText(responseParams4MerOrderGameRecharge.getGameSrv());
							tv_ItemNum.setText(responseParams4MerOrderGameRecharge.getItemNum());
							tv_prodContent.setText(responseParams4MerOrderGameRecharge.getGameRechargeAmt());
							tv_revokeStateStr.setText(responseParams4MerOrderGameRecharge.getRevokeStateStr());
							
							// Cleared only after a verified display; a later refresh goes through
							// attemptQueryMerOrder, which obtains and initialises a new manager
							// before using it.
							encryptManager = null;
							
							// Only state "3" shows the refresh button; every other value, null
							// included, hides it because the comparison starts from the literal.
							if("3".equals(responseParams4MerOrderGameRecharge.getOrderState())){
								bt_refresh.setVisibility(View.VISIBLE);
							}else{
								bt_refresh.setVisibility(View.GONE);
							}
						}
					}
				} else {
					
					// On this path the order screen is closed and the transaction screen is opened
					// in its place.
					Toast.makeText(GameOrderDetailsActivity.this, getString(R.string.sorry_no_data), Toast.LENGTH_SHORT).show();
					//返回交易界面
					finish();
					Intent intent = new Intent(GameOrderDetailsActivity.this, TransactionActivity.class);
					startActivity(intent);
				}
			}
		}
	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must be set before the query below, which obtains the EncryptManager from this
        // application object.
        app = (BaseApplication) getApplication();
        
        // The layout is set before the query starts, so the views exist by the time initView looks
        // them up.
        setContentView(R.layout.activity_game_recharge_details);
        
        // 初始化数据
        attemptQueryMerOrder();
    }
    
    @Override 
    protected void onStart() {
    	
    	super.onStart();
    	
    	// 初始化界面
    	if (bt_refresh == null) {
    		// onStart runs each time the screen becomes visible; the guard stops initView from
    		// rebinding listeners and hiding a refresh button that a reply has already shown.
    		initView();
    	}
	}

    @Override
    protected void onDestroy() {
    	// Stops the countdown so its callbacks no longer touch the button after the activity is
    	// gone.
    	if (refreshTimer != null) {
    		refreshTimer.cancel();
    		refreshTimer = null;
    	}
    	super.onDestroy();
    }

    /**
     * 初始化界面
     */
    private void initView(){
        
        action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
        action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
        action_bar_left.setOnClickListener(this);
        action_bar_right.setOnClickListener(this);
        
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        actionBarTitle.setText(getString(R.string.order_detail));
        
        tv_orderId = (TextView) findViewById(R.id.tv_orderId);
        tv_orderTime = (TextView) findViewById(R.id.tv_orderTime);
        tv_orderAmt = (TextView) findViewById(R.id.tv_orderAmt);
        tv_orderStateStr = (TextView) findViewById(R.id.tv_orderStateStr);
        tv_userId = (TextView) findViewById(R.id.tv_userId);
        tv_operTypeStr = (TextView) findViewById(R.id.tv_operTypeStr);
        
        tv_gameUserId = (TextView) findViewById(R.id.tv_gameUserId);
        tv_gameArea = (TextView) findViewById(R.id.tv_gameArea);
        tv_gameSrv = (TextView) findViewById(R.id.tv_gameSrv);
        tv_ItemNum = (TextView) findViewById(R.id.tv_ItemNum);
        tv_prodContent = (TextView) findViewById(R.id.tv_prodContent);
        tv_revokeStateStr = (TextView) findViewById(R.id.tv_revokeStateStr);
        
        
        bt_refresh = (Button) this.findViewById(R.id.bt_refresh);
        // Stays hidden until a verified reply with order state "3" makes it visible.
        bt_refresh.setVisibility(View.GONE);
        bt_refresh.setOnClickListener(this);
        
    }
    
    /**
     * 尝试查询订单
     */
    private void attemptQueryMerOrder() {
        
        Intent intent = getIntent();
        
        if (intent != null) {
            
            // The order id comes from the "orderId" extra; a missing extra gives null, which is
            // passed on as it is.
            String orderId = getIntent().getStringExtra("orderId");
            
            try {	              					
            	// The manager is fetched and initialised again on every query; if either step
            	// throws, a toast is shown and no request is sent.
            	encryptManager = app.getAdapter(EncryptManager.class);
            	
				encryptManager.initEncrypt();
				
			} catch (Exception e) {
				
				Log.isLoggable(TAG, Log.DEBUG);
				
				Toast.makeText(GameOrderDetailsActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
				
			}
            
            /** 进入方法 ，设置请求参数  **/
            RequestParams4MerOrder reqBean = RequestParamesUtil.getMerOrderRequestBean((BaseApplication)getApplication(),orderId);
            
            // 设置加密类的 mobKey
            reqBean.setMobKey(encryptManager.getMobKey());
            
            // 获取拼接的 参数名
            String[] paramNames = reqBean.getParamNames();
            // 获取拼接的 参数值
            Map<String, String> map = reqBean.getMap();
            // 对拼接的字符串进行签名
            String sign;
            
            try {
				// Signs the names and values read after setMobKey, so the signature covers the
				// bean as it stands when it is sent.
				sign = encryptManager.getMobResSign(paramNames, map);
			} catch (Exception e) {
				Log.isLoggable(TAG, Log.DEBUG);
				Log.e(TAG, "getMobResSign failed", e);
				Toast.makeText(GameOrderDetailsActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
            
            // 设置请求对象的签名
            reqBean.setSign(sign);
            
            // The serialized bean, including its sign, goes to the mobile front server, and the
            // reply is delivered to queryMerOrderhandler.onHttpSuccess.
            Gson gson = new Gson();
            
            // 转为json字符串
            String request_str = gson.toJson(reqBean);
            
            // 调用http客户端的方法
            queryMerOrderhandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, request_str);
        }
    }
    
    /**
     * 
     * @Title: reGetRefresh 
     * @Description: 刷新按钮倒计时
     */
    private void reGetRefresh() {
    	// The countdown runs for 10000 ms and ticks every 1000 ms. Integer division shows whole
    	// seconds, so 9500 ms left reads as 9. The button stays disabled until onFinish enables it
    	// again.
    	refreshTimer = new CountDownTimer(10000, 1000) {
    		public void onTick(long millisUntilFinished) {
    			bt_refresh.setEnabled(false);
    				bt_refresh.setText((millisUntilFinished / 1000)
    						+ getString(R.string.later_refresh));
    		}
    		public void onFinish() {
    			bt_refresh.setEnabled(true);
    			bt_refresh.setText(getString(R.string.refresh));
    		}
    	}.start();
    }
    
    /**
	 * 按键响应事件
	 */
	@Override
	public void onClick(View v) {
		// Only the two action bar views and the refresh button are given this listener in
		// initView.
		switch (v.getId()) {
		// 返回按钮
		case R.id.action_bar_left:
			finish();
			break;
		// 更多
		case R.id.action_bar_right: {
			// Opens the app center and closes this screen behind it.
			Intent intent = new Intent(GameOrderDetailsActivity.this, AppCenterActivity.class);
			startActivity(intent);
			finish();
		}
		break;
		// 刷新订单
		case R.id.bt_refresh: 
			// The countdown starts before the query, so the button is disabled while the request
			// is in progress.
			reGetRefresh();
			attemptQueryMerOrder();
			break;
		}
	}
    
}
