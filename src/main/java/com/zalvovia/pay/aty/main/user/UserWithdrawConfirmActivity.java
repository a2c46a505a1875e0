/*
 * Shows the chosen amount and account, collects the pay password and submits the withdrawal
 * request. onCreate reads balance, bankAccount and tmerDrawId from the bundle passed by
 * UserWithdrawActivity. The confirm button checks that the password is non-empty and calls
 * requestWithdrawApply, which encrypts and signs the fields and sends them. The reply reaches
 * handler, which opens UserWithdrawConfirmResultActivity with an isSuccess flag and the server
 * message, except when a "0000" reply fails its signature check.
 */
package com.zalvovia.pay.aty.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.RequestParams4WithdrawApply;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

/**
 * 提现信息确认
 */
public class UserWithdrawConfirmActivity extends Activity {

	private BaseApplication app; 
	private EncryptManager encryptManager;
	TextView action_bar_title; //顶部标题
	TextView tv_user_name; // 用户名
	private EditText et_payPwd; // 支付密码
	LinearLayout action_bar_left; //返回
	ImageView action_bar_right; //首页
	TextView tv_bankAccount; //提现账户
	TextView tv_tmerDrawId;
	/**
	 * Draw id received from the previous screen and sent with the request as is.
	 */
	String tmerDrawId;
	TextView tv_balance; //提现金额
	TableRow tr_tmerDrawId;//提现账户

	/** log tag */
	public static final String TAG = UserWithdrawConfirmActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_withdraw_confirm);
		// Carries balance, bankAccount and tmerDrawId, put there by UserWithdrawActivity.
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		
		Button btn_withdraw_confirm = (Button) findViewById(R.id.btn_withdraw_confirm); //确认
		et_payPwd = (EditText) findViewById(R.id.et_payPwd);// 交易密码
		action_bar_title = (TextView)findViewById(R.id.action_bar_title);//顶部标题
		tv_tmerDrawId = (TextView) findViewById(R.id.tv_tmerDrawId);//提现账户
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);//用户信息（用户名）
		tv_bankAccount = (TextView) findViewById(R.id.tv_bankAccount);//提现银行账号
		tv_balance = (TextView) findViewById(R.id.tv_balance);//提现金额
		
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		tr_tmerDrawId = (TableRow) findViewById(R.id.tr_tmerDrawId);
		
		action_bar_right.setOnClickListener(new Button_Listener());
		action_bar_left.setOnClickListener(new Button_Listener());
		btn_withdraw_confirm.setOnClickListener(new Button_Listener());

		app = (BaseApplication) getApplication();
		BaseBean baseBean = app.getBaseBean();
		String userId = baseBean.getUserId();//用户名
		
		action_bar_title.setText(getString(R.string.withdraw_information_confirm));
		tv_user_name.setText(userId);
		tv_balance.setText(bundle.getString("balance"));
		tv_bankAccount.setText(bundle.getString("bankAccount"));
		tv_bankAccount.setSelected(true);
		tmerDrawId = bundle.getString("tmerDrawId");
		//默认输入框焦点
		et_payPwd.requestFocus();
		
	}

	class Button_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.action_bar_right:
				Intent toHome_intcet = new Intent(UserWithdrawConfirmActivity.this, AppCenterActivity.class);
				startActivity(toHome_intcet);
				finish();
				break;
			case R.id.action_bar_left:
				finish();
				break;
			case R.id.btn_withdraw_confirm:
				
				
				//获取提现金额、支付密码
				String balance = tv_balance.getText().toString();
				String payPwd = et_payPwd.getText().toString();
				
				//支付密码非空验证
				if(StringUtil.isEmpty(payPwd)){
					Toast.makeText(UserWithdrawConfirmActivity.this, getString(R.string.pay_password_not_null), Toast.LENGTH_SHORT).show();
					return ;
				}
				
				requestWithdrawApply(balance,tmerDrawId,payPwd);
				break;

			default:
				break;
			}
		}
	}

	private void requestWithdrawApply(String money,String tmerDrawId,String payPassword) {
		// 取得用户基本信息
		BaseBean baseBean = app.getBaseBean();
		String taccount = baseBean.getTaccountId();
		// 取得加密管理者
		try {
			// The manager is fetched again on every submit, so the null set after a successful
			// reply does not affect a later call.
			encryptManager = app
					.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if(Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "加密管理者 Exception", e);
			}
			
			Toast.makeText(this,
					getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The password is hashed with MD5 and Base64-encoded, then DES-encrypted like the other
		// fields below.
		String encryptByMd5 = encryptManager.encryptByMd5AndBASE64(payPassword);
		
		RequestParams4WithdrawApply model = RequestParamesUtil.getWithdrawApply(app, 
				encryptManager.getEncryptDES(taccount), 
				encryptManager.getEncryptDES(money), 
				encryptManager.getEncryptDES(tmerDrawId),
				encryptManager.getEncryptDES(encryptByMd5),
				"");
		
		// 设置校验码
		model.setMobKey(encryptManager.getMobKey());
		String[] MobKeys = model.getParamNames();
		Map<String,String> encMap = model.getMap();
		try {
			// The signature covers the model's parameter names and values. A failure shows the
			// encryption error toast and sends nothing.
			String sign = encryptManager.getMobResSign(MobKeys, encMap);
			model.setSign(sign);
		} catch (Exception e) {
			if(Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "exception", e);
			}
			Toast.makeText(this,
					getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		Gson gson = new Gson();
		String mobiReq = gson.toJson(model);
		handler.getHttpsResponse(UserWithdrawConfirmActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, mobiReq);
		
	}
	
	/**
	 * 处理提现申请结果
	 */
	private HttpsHandler handler = new HttpsHandler(){
		
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			String resultStr =  msg.obj.toString();
			Gson gson = new Gson();
			
			BaseResponseParams resultnews = gson.fromJson(resultStr,
					BaseResponseParams.class);
			
			//公共返回参数验证
			if (!resultnews.getRetCode().equals("0000")) {

				Intent intent = new Intent(UserWithdrawConfirmActivity.this, UserWithdrawConfirmResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSuccess", false);
				bundle.putString("msg", resultnews.getRetMsg());
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}else{
			
				//业务返回参数验证
				String[] paramNames = resultnews.getResParamNames();
				Map<String,String> map  = resultnews.getResMap();
				try {
					// Only a "0000" reply has its business fields checked. A bad or failing
					// signature leaves the user on this screen with a toast and no result screen.
					boolean validate = encryptManager.verifyMobRequestSign(paramNames,map);
					if(!validate){
						Toast.makeText(UserWithdrawConfirmActivity.this,
								getString(R.string.check_sign_error),
								Toast.LENGTH_SHORT).show();
						return ;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(UserWithdrawConfirmActivity.this,
							getString(R.string.check_sign_error),
							Toast.LENGTH_SHORT).show();
					return ;
				}
				
				// Cleared after success; requestWithdrawApply fetches a new one on its next call.
				encryptManager = null;
				
				Intent intent = new Intent(UserWithdrawConfirmActivity.this, UserWithdrawConfirmResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isSuccess", true);
				bundle.putString("msg", resultnews.getRetMsg());
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				// Finishing here means that after a success, Back from the result screen skips
				// this confirm screen.
				finish();
			}
		}
		
	};
	
}
