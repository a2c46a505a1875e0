/*
 * Runs a two-step sign-up. On the first screen, a phone number that passes
 * StringUtil.isMobleNumber is sent by attemptGetMsgCode as a signed request for a verification
 * code. getMsgCodeHandler accepts only a "0000" reply whose signature verifies. It then starts a
 * 60-second resend countdown and switches to the second screen. There the code, name, login
 * password and pay password are checked, and attemptRegister hashes, encrypts, signs and sends
 * them. handler closes the screen after a verified success. encryptManager is shared state: each
 * attempt method sets it up before sending, and each success handler uses it to verify the reply
 * and then clears it.
 */
package com.zalvovia.pay.aty.main.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.RequestParams4GetMsgVerify;
import com.zalvovia.pay.bean.RequestParams4UserRegister;
import com.zalvovia.pay.bean.ResponseParams4GetMsgVerfy;
import com.zalvovia.pay.bean.ResponseParams4UserRegister;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	/** 当前类名 */
	public static final String TAG = RegisterActivity.class.getSimpleName();
	/**
	 * Set and initialised by attemptGetMsgCode and attemptRegister. Read by both success handlers
	 * to verify reply signatures, and set to null after a verified success.
	 */
	private EncryptManager encryptManager;
	private EditText register_phone_number;
	private EditText et_msg_verify;
	private EditText et_register_input_user_name;
	private TextView tv_show_user;
	private EditText et_pwd, et_pwd_verify, et_pay_pwd, et_pay_pwd_verify;
	private Button btn_get_msg_code, re_get_msg, register_button;
	/**
	 * Assigned in onCreate; both attempt methods get the encryption manager from it.
	 */
	private BaseApplication app;
	/**
	 * The two steps of the form. getMsgCodeHandler hides the first and shows the second after a
	 * verified code reply.
	 */
	private ScrollView container_get_msg, container_register;

	private LinearLayout actionBarLeft;
	private ImageView actionBarRight;
	private TextView actionBarTitle;
	/**
	 * Kept as a field so a running countdown can be cancelled when it restarts or when the
	 * activity is destroyed.
	 */
	private CountDownTimer count;
	/** 获取验证码的返回结果处理 */
	private HttpsHandler getMsgCodeHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseParams4GetMsgVerfy responseParams = new Gson().fromJson(
					msg.obj.toString(), ResponseParams4GetMsgVerfy.class);
			// A non-"0000" reply puts the server message as an error on the phone field and leaves
			// the first screen showing.
			if (!responseParams.getRetCode().equals("0000")) {
				register_phone_number.setError(responseParams.getRetMsg());
			} else {
				/** 拆分返回参数并验证签名 */
				String[] paramNames = responseParams.getParamNames();
				Map<String, String> map = responseParams.getMap();
				try {
					// A reply whose signature check fails or throws is dropped silently: no
					// countdown, no screen change.
					if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				reGetMsgCode();
				encryptManager = null;
				// Shows the login-name label followed by the phone field's text as typed,
				// untrimmed.
				tv_show_user.setText(getResources().getString(R.string.login_user_name)
						+ register_phone_number.getText().toString());
				container_get_msg.setVisibility(View.GONE);
				container_register.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		this.app = (BaseApplication) getApplication();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// initView runs in onStart, so views are looked up and listeners attached again each time
		// the activity becomes visible, not only once.
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick and onFinish calls from updating re_get_msg after the
		// activity is gone.
		if (count != null) {
			count.cancel();
		}
		super.onDestroy();
	}

	/**
	 * [简要描述]：初始化界面组件
	 */
	private void initView() {
		this.btn_get_msg_code = ((Button) findViewById(R.id.register_get_msg_code));
		this.btn_get_msg_code.setOnClickListener(this);
		this.register_phone_number = ((EditText) findViewById(R.id.register_phone_number));
		container_get_msg = (ScrollView) findViewById(R.id.container_get_msg);
		container_register = (ScrollView) findViewById(R.id.container_register);
		et_msg_verify = (EditText) findViewById(R.id.et_register_input_msg_code);
		re_get_msg = (Button) findViewById(R.id.btn_re_get_msg);
		re_get_msg.setOnClickListener(this);
		et_register_input_user_name = (EditText) findViewById(R.id.et_register_input_user_name);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd_verify = (EditText) findViewById(R.id.et_pwd_verify);
		tv_show_user = (TextView) findViewById(R.id.tv_show_user);
		et_pay_pwd = (EditText) findViewById(R.id.et_pay_pwd);
		et_pay_pwd_verify = (EditText) findViewById(R.id.et_pay_pwd_verify);
		register_button = (Button) findViewById(R.id.register_button);
		register_button.setOnClickListener(this);
		this.actionBarLeft = ((LinearLayout) findViewById(R.id.action_bar_left));
		this.actionBarRight = ((ImageView) findViewById(R.id.action_bar_right));
		this.actionBarRight.setVisibility(View.GONE);
		this.actionBarTitle = ((TextView) findViewById(R.id.action_bar_title));
		this.actionBarTitle.setText(getString(R.string.register));
		this.actionBarLeft.setOnClickListener(this);
	}

	/**
	 * [简要描述]： 点击获取验证码一分钟后可再次获取
	 */
	private void reGetMsgCode() {
		// Cancelling the old timer first keeps a single countdown driving the button when the code
		// is requested again.
		if (count != null) {
			count.cancel();
		}
		// Runs 60000 ms, ticking every 1000 ms. With 42500 ms left, the label is 42 followed by
		// the later_get_verification_code text, because integer division drops the remainder.
		count = new CountDownTimer(60000, 1000) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				// The resend button stays disabled through every tick and is re-enabled only in
				// onFinish.
				re_get_msg.setEnabled(false);
				re_get_msg.setText(millisUntilFinished / 1000
						+ getString(R.string.later_get_verification_code));
			}

			@Override
			public void onFinish() {
				re_get_msg.setEnabled(true);
				re_get_msg.setText(getString(R.string.reget_verification_code));
			}
		};
		count.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			onBackPressed();
			break;
		case R.id.register_get_msg_code:
			/** 验证手机号码的正确性 */
			if (!StringUtil.isMobleNumber(register_phone_number.getText()
					.toString())) {
				// An invalid number clears the field, shows an error and sends nothing.
				register_phone_number.setText("");
				register_phone_number
						.setError(getString(R.string.wrong_phone_number));
				return;
			} else {
				/** 获取验证码 */
				attemptGetMsgCode();
			}

			break;
		case R.id.btn_re_get_msg:
			// Resending skips the phone number check and sends whatever the phone field holds now.
			attemptGetMsgCode();
			break;
		case R.id.register_button:
			// Checks run in order and the first failure stops the click. The match test comes
			// before the empty test, so two empty fields pass it and then hit the empty error.
			// "abc123" typed twice matches and is not empty, but its length is 6, below 8.
			if (!et_pwd.getText().toString()
					.equals(et_pwd_verify.getText().toString())) {
				et_pwd_verify.setError(getString(R.string.two_password_error));
				// A login password mismatch clears both fields, while a pay password mismatch
				// clears only the confirmation field.
				et_pwd.setText("");
				et_pwd_verify.setText("");
				return;
			} else if (StringUtil.isEmpty(et_pwd.getText().toString())) {
				et_pwd.setError(getString(R.string.login_password_must_not_null));
				return;
			} else if (et_pwd.getText().toString().length() < 8) {
				et_pwd.setError(getString(R.string.login_password_must_8));
				return;
			}
			if (!et_pay_pwd.getText().toString()
					.equals(et_pay_pwd_verify.getText().toString())) {
				et_pay_pwd_verify
						.setError(getString(R.string.two_pay_password_no));
				et_pay_pwd_verify.setText("");
				return;
			} else if (StringUtil.isEmpty(et_pay_pwd.getText().toString())) {
				et_pay_pwd.setError(getString(R.string.pay_password_no_null));
				return;
			} else if (et_pay_pwd.getText().toString().length() != 6) {
				et_pay_pwd.setError(getString(R.string.pay_password_6));
				return;
			}

			attemptRegister();

			break;

		default:
			throw new IllegalArgumentException(
					getString(R.string.click_key_error));
		}
	}

	/**
	 * [简要描述]： 发送注册请求
	 */
	private void attemptRegister() {
		/** 初始化加密管理者 */
		// 初始化加密配置
		try {
			// Same setup as attemptGetMsgCode; a failure shows a toast and sends nothing.
			this.encryptManager = app.getAdapter(EncryptManager.class);
			this.encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "加密管理者 Exception", e);
			}
			Toast.makeText(this, getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		/**
		 * mobileNo, PASSWORD, PAYPWD, randNum, realName, recomended
		 */
		String mobileNo = register_phone_number.getText().toString().trim();
		// Read from the confirmation field, which onClick compared untrimmed against et_pwd; here
		// it is trimmed before hashing.
		String PWD = et_pwd_verify.getText().toString().trim(); // 密码须二次效验
		/** 密码走MD5 */
		PWD = encryptManager.encryptByMd5AndBASE64(PWD);
		String pay_Pwd = et_pay_pwd_verify.getText().toString().trim(); // 密码须二次效验
		/** 密码走MD5 */
		pay_Pwd = encryptManager.encryptByMd5AndBASE64(pay_Pwd);
		String randNum = et_msg_verify.getText().toString().trim(); // 验证码
		String userName = et_register_input_user_name.getText().toString()
				.trim(); // 真实姓名
		// The referrer's phone number is always sent as an empty string.
		String recomended = ""; // 推荐人手机号
		// Only the phone number and both passwords go through getEncryptDES; the code and the real
		// name are sent as typed, trimmed.
		RequestParams4UserRegister requestParams = RequestParamesUtil
				.getDefaultRequestBean(
						this.app,
						encryptManager.getEncryptDES(mobileNo),
						encryptManager.getEncryptDES(PWD),
						encryptManager.getEncryptDES(pay_Pwd), randNum, userName,
						recomended);
		/* 设置mobKey为产生的随机数key */
		requestParams.setMobKey(encryptManager.getMobKey());
		/* 获取请求参数名称数组 */
		String[] paramNames = requestParams.getParamNames();
		/* 获取请求参数map */
		Map<String, String> map = requestParams.getMap();
		// If signing throws, the error is logged only at DEBUG level and the request is dropped,
		// with no message to the user.
		try {
			/* 获取签名 */
			String sign = encryptManager.getMobResSign(paramNames, map);
			/* 设置签名到请求对象中 */
			requestParams.setSign(sign);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "exception", e);
			}

			return;
		}
		
		// 使用gson将对象解析成字符串，不转义HTML字符
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.disableHtmlEscaping().create();
		String str_request = gson.toJson(requestParams);
		handler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST,
				str_request);
	}

	/**
	 * [简要描述]： 注册返回
	 */
	private HttpsHandler handler = new HttpsHandler() {

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);

			ResponseParams4UserRegister responseParams = new Gson().fromJson(
					msg.obj.toString(), ResponseParams4UserRegister.class);
			// A failed registration shows the server message and keeps the form open for another
			// try.
			if (!responseParams.getRetCode().equals("0000")) {
				Toast.makeText(RegisterActivity.this,
						responseParams.getRetMsg(), Toast.LENGTH_SHORT).show();
			} else {	
				/** 拆分返回参数并验证签名 */
				String[] paramNames = responseParams.getParamNames();
				Map<String, String> map = responseParams.getMap();
				try {
					if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Only after a verified success is the manager cleared, a success toast shown and
				// the screen closed.
				encryptManager = null;
				Toast.makeText(RegisterActivity.this,
						getString(R.string.register_succeed), Toast.LENGTH_SHORT)
						.show();

				finish();
			}
		}
	};

	/**
	 * [简要描述]： 获取验证码
	 */
	private void attemptGetMsgCode() {
		/** 初始化加密管理者 */
		// 初始化加密配置
		try {
			this.encryptManager = app.getAdapter(EncryptManager.class);
			this.encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "加密管理者 Exception", e);
			}
			Toast.makeText(this, getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The trimmed number is encrypted for the request bean, and the plain number is also
		// handed to getMap below.
		String mobileNo = register_phone_number.getText().toString().trim();
		/** 获取请求参数 */
		RequestParams4GetMsgVerify requestParams = RequestParamesUtil
				.getDefaultRequestBean((BaseApplication) getApplication(),
						encryptManager.getEncryptDES(mobileNo));
		/* 设置mobKey为产生的随机数key */
		requestParams.setMobKey(encryptManager.getMobKey());
		/* 获取请求参数名称数组 */
		String[] paramNames = requestParams.getParamNames();
		/* 获取请求参数map */
		Map<String, String> map = requestParams.getMap(encryptManager, mobileNo);

		try {
			/* 获取签名 */
			String sign = encryptManager.getMobResSign(paramNames, map);
			/* 设置签名到请求对象中 */
			requestParams.setSign(sign);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "exception", e);
			}

			return;
		}
		// 使用gson将对象解析成字符串
		Gson gson = new Gson();
		String str_request = gson.toJson(requestParams);
		/** 调用后台 */
		getMsgCodeHandler.getHttpsResponse(this,
				Constant.MOBILE_FRONT_SERVER_HOST, str_request);
	}
}
