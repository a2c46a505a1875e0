/*
 * Lets the user change the payment password, following the same path as the login-password screen.
 * The button handler checks three fields; attemptGetAccountList gets and initialises the
 * application's EncryptManager, encrypts both passwords, and signs and sends a JSON request with
 * type code "0". onHttpSuccess checks the reply and opens UserPayPwdConfirmActivity with type 0.
 * The EncryptManager kept in a field links the send step and the reply step. Here, signing and
 * verification errors show a toast, and this screen stays open after the result screen starts.
 */
package com.zalvovia.pay.aty.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.zalvovia.pay.bean.RequestParams4PayPwdUpdate;
import com.zalvovia.pay.bean.ResponseParams4AccountList;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

public class UserPayPwdUpdateActivity extends Activity {
	public static final String TAG = UserPayPwdUpdateActivity.class
			.getSimpleName();

	private EditText et_user_old_pwd;
	private EditText et_user_new_pwd;
	private EditText et_user_new_pwd1;
	/**
	 * Set when a request is built and used again in onHttpSuccess to verify the reply; set to null
	 * after a verified success.
	 */
	private EncryptManager encryptManager;
	private BaseApplication app;
	/**
	 * Passed to UserPayPwdConfirmActivity, where 0 shows the payment-password texts and a
	 * successful confirm leads to UserActivity.
	 */
	private int type = 0;// 0:支付密码，1：登录密码
	LinearLayout action_bar_left;
	ImageView action_bar_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_pay_pwd_update);
		Button bt_update_pay_pwd = (Button) findViewById(R.id.bt_update_pay_pwd);
		et_user_old_pwd = (EditText) findViewById(R.id.et_user_old_pwd);
		et_user_new_pwd = (EditText) findViewById(R.id.et_user_new_pwd);
		et_user_new_pwd1 = (EditText) findViewById(R.id.et_user_new_pwd1);
		TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_right.setOnClickListener(new Button_Listener());
		action_bar_left.setOnClickListener(new Button_Listener());
		app = (BaseApplication) getApplication();
		BaseBean baseBean = app.getBaseBean();
		baseBean.getUserId();
		action_bar_title
				.setText(getString(R.string.change_pay_password));
		bt_update_pay_pwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, each with its own toast; only
				// input that passes every check is sent.
				try {
					String oldPwd = et_user_old_pwd.getText().toString();
					String newPwd = et_user_new_pwd.getText().toString();
					String newPwd1 = et_user_new_pwd1.getText().toString();
					
					
					// The empty old-password check reuses the login-password string resource for
					// its message.
					if (StringUtil.isEmpty(oldPwd)) {
						Toast.makeText(
								UserPayPwdUpdateActivity.this,
								getString(R.string.old_login_passwor_must_not_be_null),
								Toast.LENGTH_SHORT).show();
					} else if (StringUtil.isEmpty(newPwd)) {
						Toast.makeText(
								UserPayPwdUpdateActivity.this,
								getString(R.string.new_password_must_not_be_null),
								Toast.LENGTH_SHORT).show();
					} else if(newPwd.length()<8 || newPwd.length() >32){
						Toast.makeText(
								UserPayPwdUpdateActivity.this,
								"请输入8-32位的密码",
								Toast.LENGTH_SHORT).show();
					}else if(StringUtil.isEmpty(newPwd1)){
						Toast.makeText(
								UserPayPwdUpdateActivity.this,
								"确认密码不能为空",
								Toast.LENGTH_SHORT).show();
					}else if(!(newPwd.equals(newPwd1))){
						Toast.makeText(
								UserPayPwdUpdateActivity.this,
								"两次密码不一致",
								Toast.LENGTH_SHORT).show();
					}else {
						attemptGetAccountList(oldPwd, newPwd);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Left action bar view closes this screen; the right one opens AppCenterActivity and closes
	 * this screen.
	 */
	class Button_Listener implements OnClickListener {
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {

			case R.id.action_bar_left:
				finish();
				break;
			case R.id.action_bar_right:
				intent = new Intent(UserPayPwdUpdateActivity.this,
						AppCenterActivity.class);
				startActivity(intent);
				finish();
				break;

			}
		}
	}

	/**
	 * Despite its name, this sends the payment-password change. The manager is fetched and
	 * initialised for every call, and a failure ends the call with a toast.
	 */
	private void attemptGetAccountList(String oldPwd, String newPwd) {
		BaseBean baseBean = app.getBaseBean();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e1) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "加密管理者 Exception", e1);
			}
			Toast.makeText(this, getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		String taccountId = baseBean.getTaccountId();
		// A request is sent only for a non-empty account id; otherwise nothing is sent and no
		// message appears.
		if (!StringUtil.isEmpty(taccountId)) {
			// Both passwords go through encryptByMd5AndBASE64 and then getEncryptDES, in the
			// argument order the builder expects: account id, type, old, new.
			String s = encryptManager.encryptByMd5AndBASE64(oldPwd);
			String s1 = encryptManager.encryptByMd5AndBASE64(newPwd);
			// "0" is the type code for this screen, matching type = 0.
			RequestParams4PayPwdUpdate request = RequestParamesUtil
					.getUpdatePayPwdRequestBean(app,
							encryptManager.getEncryptDES(taccountId), "0",
							encryptManager.getEncryptDES(s),
							encryptManager.getEncryptDES(s1));
			request.setMobKey(encryptManager.getMobKey());

			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				// Signed from the parameter names and value map read just above; if signing fails,
				// the request is dropped and an encryption error toast is shown.
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "exception", e);
				}
				Toast.makeText(this, getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// HTML escaping is turned off so that '=' and similar characters in encoded values
			// reach the server as they are.
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.disableHtmlEscaping().create();
			String strRequest = gson.toJson(request);
			handler.getHttpsResponse(this,
					Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
		}
	}

	/**
	 * Parses msg.obj as JSON. The result screen always receives type 0 from here.
	 */
	private HttpsHandler handler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);

			BaseResponseParams response = new Gson().fromJson(
					msg.obj.toString(), ResponseParams4AccountList.class);

			Intent intent = new Intent(UserPayPwdUpdateActivity.this,
					UserPayPwdConfirmActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("type", type);
			// Any retCode other than "0000" opens the result screen as a failure with the server's
			// message; the signature is not checked on this path.
			if (!response.getRetCode().equals("0000")) {
				bundle.putString("msg", response.getRetMsg());
				bundle.putBoolean("isSuccess", false);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				return;
			}
			
			String[] paramNames = response.getResParamNames();
			Map<String, String> map = response.getResMap();
			try {
				// The signature is checked with the manager set by attemptGetAccountList. A false
				// result or an exception shows a toast and stops before the success screen.
				if(encryptManager.verifyMobRequestSign(paramNames, map)){
					
				}else{
					Toast.makeText(UserPayPwdUpdateActivity.this,
							"响应校验失败，请确认密码是否已修改",
							Toast.LENGTH_SHORT).show();
					return ;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(UserPayPwdUpdateActivity.this,
						"响应校验失败，请确认密码是否已修改",
						Toast.LENGTH_SHORT).show();
	        	return;
			}
			// Dropped after verification; the next request fetches a new manager.
			encryptManager = null;
			
			bundle.putString("msg", response.getRetMsg());
			bundle.putBoolean("isSuccess", true);
			intent.putExtra("bundle", bundle);
			// finish is not called here, so this form stays in the back stack behind the result
			// screen, which for type 0 opens UserActivity and closes only itself.
			startActivity(intent);
		}
	};
}
