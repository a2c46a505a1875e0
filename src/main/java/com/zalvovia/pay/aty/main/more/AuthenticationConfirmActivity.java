/*
 * Shows a pending authentication application that arrives in the "bundle" extra and lets the user
 * enter a verification amount. That amount is then posted encrypted and signed to the mobile front
 * server, and the reply opens AuthenticationResultActivity. A TextWatcher keeps the amount field
 * in the form ￥ plus a formatted number, and Button_Listener strips the symbol before
 * authBankConfirm builds the request. As in the sending path, encryptManager is set up in
 * authBankConfirm and the handler reuses it to verify the reply's signature.
 */
package com.zalvovia.pay.aty.main.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.RequestParams4AuthBankConfirm;
import com.zalvovia.pay.bean.ResponseParams4AccountList;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

/**
 * 实名认证确认
 */
public class AuthenticationConfirmActivity extends Activity {
	public static final String TAG = AuthenticationConfirmActivity.class
			.getSimpleName();
	LinearLayout action_bar_left;
	ImageView action_bar_right;

	TextView action_bar_title;
	TextView tv_tmerDrawId;
	TextView tv_bankName;
	TextView tv_drawName;
	TextView tv_bankAccount;
	TextView tv_stateStr;
	TextView tv_applyTime;

	private BaseApplication app;
	private EncryptManager encryptManager;

	/**
	 * Its text is kept starting with the one-character ￥ prefix, which Button_Listener removes
	 * with substring(1).
	 */
	private EditText et_verufyAmt;
	

	// 获取接口信息
	private HttpsHandler handler = new HttpsHandler() {
		// 获取接口成功后
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			BaseResponseParams response = new Gson().fromJson(
					msg.obj.toString(), ResponseParams4AccountList.class);
			
			Intent intent = new Intent(AuthenticationConfirmActivity.this,
					AuthenticationResultActivity.class);
			Bundle bundle = new Bundle();
			// Any code other than "0000" opens the result screen as a failure without checking the
			// signature.
			if (!response.getRetCode().equals("0000")) {
				bundle.putString("msg", response.getRetMsg());
				bundle.putBoolean("isSuccess", false);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			} else {
				// 验证签名
				String[] paramNames = response.getResParamNames();
				Map<String, String> map = response.getResMap();
				try {
					// A failed or throwing verification only shows a toast, and the result screen
					// is not opened.
					if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
						Toast.makeText(AuthenticationConfirmActivity.this,getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AuthenticationConfirmActivity.this,getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
					return;
				}
				// Cleared after use; authBankConfirm fetches and initialises it again for the next
				// request.
				encryptManager = null;
				
				bundle.putString("msg", response.getRetMsg());
				bundle.putBoolean("isSuccess", true);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_authentication_confirm);
		app = (BaseApplication)getApplication();
		Button bt_refresh = (Button) this.findViewById(R.id.bt_refresh);
		et_verufyAmt = (EditText) this.findViewById(R.id.et_verufyAmt);
		action_bar_title = (TextView) this.findViewById(R.id.action_bar_title);
		tv_tmerDrawId = (TextView) this.findViewById(R.id.tv_tmerDrawId);
		tv_bankName = (TextView) this.findViewById(R.id.tv_bankName);
		tv_drawName = (TextView) this.findViewById(R.id.tv_drawName);
		tv_bankAccount = (TextView) this.findViewById(R.id.tv_bankAccount);
		tv_stateStr = (TextView) this.findViewById(R.id.tv_stateStr);
		tv_applyTime = (TextView) this.findViewById(R.id.tv_applyTime);
		action_bar_left = (LinearLayout) this.findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) this.findViewById(R.id.action_bar_right);

		action_bar_right.setOnClickListener(new Button_Listener());
		action_bar_left.setOnClickListener(new Button_Listener());
		bt_refresh.setOnClickListener(new Button_Listener());
	
		action_bar_title.setText(getString(R.string.confirm_play_money));

		// 显示认证申请信息
		Bundle bundle = getIntent().getBundleExtra("bundle");
		tv_tmerDrawId.setText(bundle.getString("tmerDrawId"));
		tv_bankName.setText(bundle.getString("bankName"));
		tv_drawName.setText(bundle.getString("drawName"));
		tv_bankAccount.setText(bundle.getString("bankAccount"));
		tv_stateStr.setText(bundle.getString("stateStr"));
		tv_applyTime.setText(bundle.getString("applyTime"));

		et_verufyAmt.requestFocus();
		// "￥0.00" has five characters, so setSelection(5) puts the cursor at the end.
		et_verufyAmt.setText("￥0.00");
		et_verufyAmt.setSelection(5);
		et_verufyAmt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // 按分输入，重新格式化为 ￥x.xx
            @Override
            public void afterTextChanged(Editable s) {
            	// All digits in the field, the already formatted ones included, are read again as
            	// one number. For example, typing 5 after ￥0.00 gives the digits 0005, so ls is 5,
            	// and its formatted string is written back after the ￥.
            	String text = et_verufyAmt.getText().toString();
            	String isStr = text.replaceAll("[^0-9]", "");
            	Long ls = isStr.isEmpty() ? 0L : Long.valueOf(isStr);
                String amountStrReplace =StringUtil.parseAmountLong2Str(ls);
                // Removing the watcher around setText stops this method from running again on its
                // own edit.
                et_verufyAmt.removeTextChangedListener(this);
                et_verufyAmt.setText("￥" + amountStrReplace);
                et_verufyAmt.addTextChangedListener(this);
                // The +1 counts the ￥ prefix, so the cursor lands after the last character.
                et_verufyAmt.setSelection(amountStrReplace.length() + 1);
            }
        });
	}
	
	
	class Button_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.action_bar_left:// 左上角按钮
				AuthenticationConfirmActivity.this.finish();
				break;
			case R.id.action_bar_right:// 主 页
				Intent intent = new Intent(AuthenticationConfirmActivity.this,AppCenterActivity.class);
				startActivity(intent);
				AuthenticationConfirmActivity.this.finish();
				break;

			case R.id.bt_refresh:// 提现确认
				// Drops the ￥ prefix and sends the formatted text as the amount; only an empty
				// value or exactly "0.00" is rejected.
				String verufyAmt = et_verufyAmt.getText().toString().substring(1);
				String tmerDrawId = tv_tmerDrawId.getText().toString();
				if(StringUtil.isEmpty(verufyAmt) || verufyAmt.equals("0.00")){
					Toast.makeText(AuthenticationConfirmActivity.this,getString(R.string.place_input_pay_money),Toast.LENGTH_SHORT).show();
				}else{
					authBankConfirm(tmerDrawId,verufyAmt);
				}
				
				break;

			}
		}
	}
	
	//提现确认
	private void authBankConfirm(String tmerDrawId,String verufyAmt){
		// Only the amount passes through getEncryptDES, and tmerDrawId is sent as displayed. The
		// request goes out only when taccountId is not empty, and if it is empty nothing is shown.
		BaseBean baseBean = app.getBaseBean();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if(Log.isLoggable(TAG, Log.DEBUG)){
				Log.d(TAG, "加密管理者 Exception", e);
			}
			Toast.makeText(AuthenticationConfirmActivity.this,getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		String taccountId  = baseBean.getTaccountId();
		if(!StringUtil.isEmpty(taccountId)){
			RequestParams4AuthBankConfirm request = RequestParamesUtil.getRequestParams4AuthBankConfirm(app,
					tmerDrawId,//提现申请ID
					encryptManager.getEncryptDES(verufyAmt)//验证金额
					);
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String,String> map = request.getMap();
			try{
				// The signature is computed over the request's parameter names and map after the
				// mob key is set; if signing fails, a toast is shown and nothing is sent.
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			}catch(Exception e){
				if(Log.isLoggable(TAG, Log.DEBUG)){
					Log.d(TAG, "exception", e);
				}
				Toast.makeText(AuthenticationConfirmActivity.this,getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.disableHtmlEscaping().create();
			String strRequest = gson.toJson(request);
			handler.getHttpsResponse(AuthenticationConfirmActivity.this,Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
		}
	}
	
}
