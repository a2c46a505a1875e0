/*
 * Runs the mobile-number login screen and hands a logged-in session back to its caller.
 * attemptLogin checks the form, saves or clears the remembered number in the "user" preferences,
 * then hashes and DES-encrypts the credentials. It signs the request, turns it into JSON and posts
 * it through loginHandler. onHttpSuccess checks the response signature, fills the shared BaseBean
 * and stores the merchant type. It then either asks the user to set security questions or finishes
 * with RESULT_OK. The encryptManager field is shared state: onCreate sets it, a successful login
 * nulls it, and attemptLogin gets it again when it is null.
 */
package com.zalvovia.pay.aty.main.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.RequestParams4UserLogin;
import com.zalvovia.pay.bean.ResponseParams4UserLogin;
import com.zalvovia.pay.db.DatabaseHelper;
import com.zalvovia.pay.encrypted.EncryptedActivity;
import com.zalvovia.pay.encrypted.ResetprotectPwd;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

/**
 * A login screen that offers login via mobile number/password.
 */
public class LoginActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener {

	/**
	 * Holds the mobile number that attemptLogin validates and the remember setting saves.
	 */
	private EditText mEmailView;
	private EditText mPasswordView;
	private CheckBox rememberCk;
	private String mEmail;
	private String mPassword;
	private Button btn_login;
	private Button btn_register;
	/**
	 * Opened and written only after a verified login response, under the key "mertype".
	 */
	private SharedPreferences mertypeSp;
	private TextView searchpassTv;
	private LinearLayout actionBarLeft;
	private ImageView actionBarRight;

	private BaseApplication app;
	/**
	 * Set null after each successful login, so attemptLogin has to get and initialise it again
	 * before the next attempt.
	 */
	private EncryptManager encryptManager;

	public static final String TAG = LoginActivity.class.getSimpleName();

	private boolean flag = false;
	/** 把登录信息保存 */
	private SharedPreferences userDb;
	/**用于判断跳转到个页面**/
	private int tempCheck=0;

	private DatabaseHelper databaseHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		if(getIntent().hasExtra("checkView"))
		{
			// The caller's checkView value, 0 by default, is passed back unchanged under "result"
			// when the screen finishes with RESULT_OK.
			tempCheck=getIntent().getIntExtra("checkView",0);
		}
		app = (BaseApplication) getApplication();
		encryptManager = app.getAdapter(EncryptManager.class);
		// If initialisation fails, only a toast is shown. The field is already non-null at that
		// point, so attemptLogin does not retry initialisation.
		try {
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "加密管理者 Exception", e);
			}
			Toast.makeText(LoginActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opened before initView, because initView reads the remembered uname and upwd from it.
		userDb = getSharedPreferences("user", MODE_PRIVATE);
		initView();
	}

	/**
	 * Called from every onStart, so the fields are filled again from preferences and the BaseBean
	 * each time the screen comes back into view.
	 */
	private void initView() {
		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);
		mPasswordView.setOnEditorActionListener(this);
		mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		rememberCk = (CheckBox) findViewById(R.id.remember_ck);
		rememberCk.setOnCheckedChangeListener(checkListener);
		mEmailView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing the number field also clears the password, so a password is never left
				// paired with no number.
				String tempStr = s + "";
				if (StringUtil.isEmpty(tempStr)) {
					mPasswordView.setText("");
					mEmailView.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		String uname = userDb.getString("uname", "");
		String upwd = userDb.getString("upwd", "");
		// upwd stores only the marker "1", never the password. The number is restored only when
		// both keys are non-empty: uname "13800000000" with upwd "1" fills the field, while a
		// cleared preference file fills nothing.
		if (!uname.equals("") && !upwd.equals("")) {
			mEmailView.setText(uname);
			mEmailView.setSelection(uname.length());
		}

		btn_login = (Button) findViewById(R.id.sign_in_button);
		btn_login.setOnClickListener(this);
		btn_register = (Button) findViewById(R.id.register);
		btn_register.setOnClickListener(this);
		searchpassTv = (TextView) findViewById(R.id.seapass_tv);
		searchpassTv.setOnClickListener(this);

		actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
		actionBarRight.setVisibility(View.GONE);
		actionBarLeft.setOnClickListener(this);

		BaseBean baseBean = app.getBaseBean();
		// A user id already held in the BaseBean replaces the remembered number, and focus moves
		// to the password field.
		if (mEmailView != null && !StringUtil.isEmpty(baseBean.getUserId())) {
			mEmailView.setText(baseBean.getUserId());
			mPasswordView.requestFocus();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.password:
			// Either the IME action id that matches the sign-in button or IME_NULL (a hardware
			// Enter key) submits the form. Other actions return false so the default handling
			// still runs.
			if (actionId == R.id.sign_in_button || actionId == EditorInfo.IME_NULL) {
				attemptLogin();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Attempts to sign in with the account specified by the login form.
	 * If there are form errors (invalid mobile number, missing fields), the
	 * errors are presented and no actual login attempt is made.
	 */
	public void attemptLogin() {
		// Reset errors.
		mEmailView.setError(null);
		mPasswordView.setError(null);

		// Store values at the time of the login attempt.
		mEmail = mEmailView.getText().toString();
		mPassword = mPasswordView.getText().toString();

		// Check for a valid mobile number.
		if (!StringUtil.isMobleNumber(mEmail)) {
			// The first failing check sets its field's error and the method ends without sending
			// anything.
			mEmailView.setError("输入正确的手机号码");
		} else if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
		} else if (TextUtils.isEmpty(mEmail))
		{
			mEmailView.setError(getString(R.string.error_field_required));
		} else {
			// The choice is saved only on a login attempt that passes validation. Unticking clears
			// the whole "user" file, including the remembered number.
			if(rememberCk.isChecked()) {
				SharedPreferences.Editor edit = userDb.edit();
				edit.putString("uname", mEmail);
				try {
					edit.putString("upwd", "1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				edit.commit();
			}else {
				SharedPreferences.Editor edit = userDb.edit();
				edit.clear();
				edit.commit();
			}
			// Only reached after a previous successful login nulled the manager. Here a failed
			// initialisation aborts the attempt.
			if (encryptManager == null) {
				encryptManager = app.getAdapter(EncryptManager.class);
				try {
					encryptManager.initEncrypt();
				} catch (Exception e) {
					if (Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG, "加密管理者 Exception", e);
					}
					Toast.makeText(LoginActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
							.show();
					return;
				}
			}

			// The password is hashed first and then DES-encrypted below. mPassword now holds the
			// hash, so the signature map is built from the hashed value.
			mPassword = encryptManager.encryptByMd5AndBASE64(mPassword);

			RequestParams4UserLogin request = RequestParamesUtil.getUserLoginBean((BaseApplication) getApplication(),
					encryptManager.getEncryptDES(mEmail), encryptManager.getEncryptDES(mPassword),
					encryptManager.getEncryptDES(app.getBaseBean().getPushUserId()),
					encryptManager.getEncryptDES(app.getBaseBean().getChannelId()));

			request.setMobKey(encryptManager.getMobKey());

			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap(encryptManager, mEmail, mPassword);

			try {
				// The signature covers the values named by paramNames from the map. If signing
				// throws, the request is dropped without any message to the user.
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "exception", e);
				}
				return;
			}

			Gson gson = new Gson();
			String request_url = gson.toJson(request);

			// The whole signed request is sent as a JSON string to the fixed front-server host,
			// and the reply arrives in loginHandler.
			loginHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, request_url);

		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sign_in_button:
			attemptLogin();
			break;
		case R.id.register:
			Intent intent = new Intent();
			intent.setClass(this, RegesterActivity.class);
			startActivity(intent);
			break;
		case R.id.seapass_tv:
			Intent findloginpass=new Intent(this,ResetprotectPwd.class);
			findloginpass.putExtra("findType","loginsearch");
			startActivity(findloginpass);
			break;
		case R.id.action_bar_left:
			app.logout();
			Intent intent1 = new Intent(this, AppCenterActivity.class);
			startActivity(intent1);
			finish();
			break;
		default:
			// Any other clicked view id is treated as a programming error and throws.
			throw new IllegalArgumentException(getString(R.string.click_key_error));
		}
	}

	private HttpsHandler loginHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		/**
		 * 登录成功后的回调
		 * 
		 * @param msg
		 */
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);

			// msg.obj carries the raw JSON reply, which is parsed into the response bean before
			// anything else.
			ResponseParams4UserLogin response = new Gson().fromJson(msg.obj.toString(), ResponseParams4UserLogin.class);

			String[] paramNames = response.getParamNames();
			Map<String, String> map = response.getMap();

			try {
				// A reply whose signature fails to verify, or whose check throws, is rejected with
				// a retry toast and leaves the session untouched.
				if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
					Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, "登录失败，请重试", Toast.LENGTH_SHORT).show();
				return;
			}

			mertypeSp = getSharedPreferences("merType", MODE_PRIVATE);
			SharedPreferences.Editor editor = mertypeSp.edit();
			editor.putString("mertype", response.getMerType());
			editor.commit();
			BaseBean baseBean = app.getBaseBean();
			baseBean.setLogin(true);
			// Only the user id and account id come back DES-encrypted and are decrypted here. The
			// other fields are copied as received.
			baseBean.setUserId(encryptManager.getDecryptDES(response.getUserId()));
			baseBean.setUserName(response.getUserName());
			baseBean.setTaccountId(encryptManager.getDecryptDES(response.getTaccountId()));
			baseBean.setMerType(response.getMerType());
			baseBean.setIsSetQust(response.getIsSetQust());
			baseBean.setIsSetPwd(response.getIsSetPwd());
			baseBean.setProgress_audit(response.getProgress_audit());
			baseBean.setHard_type(response.getHard_type());

			// Dropping the manager here means the next attemptLogin gets and initialises a new
			// one.
			encryptManager = null;

			// An IsSetQust of "0" means no security questions are set, so the user is asked first.
			// Any other value finishes straight away with the caller's tempCheck.
			if(response.getIsSetQust().equals("0")){
				toastSelect();
			}else {
				Intent resultData=new Intent();
				Bundle bundle=new Bundle();
				bundle.putInt("result",tempCheck);
				resultData.putExtras(bundle);
				setResult(Activity.RESULT_OK,resultData);
				finish();
			}

		}

	};

	/**
	 * Saves immediately on each toggle, using mEmail, which holds the number from the most recent
	 * attemptLogin and not the text currently in the field.
	 */
	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
			if(rememberCk.isChecked()) {
				SharedPreferences.Editor edit = userDb.edit();
				edit.putString("uname", mEmail);
				try {
					edit.putString("upwd", "1");
				} catch (Exception e) {
					e.printStackTrace();
				}
				edit.commit();
			}else {
				SharedPreferences.Editor edit = userDb.edit();
				edit.clear();
				edit.commit();
			}
		}
	};

	public void toastSelect(){
		Dialog dialog=new AlertDialog.Builder(LoginActivity.this)
				.setMessage("您还没有设置密保问题,不能使用找回密码功能哦？")
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opens the security-question setup without finishing this screen, so the
						// login screen is still underneath when the user returns.
						Intent setpro=new Intent(LoginActivity.this,EncryptedActivity.class);
						setpro.putExtra("findType","loginsearch");
						startActivity(setpro);
						dialog.dismiss();
					}
				})
				.setNegativeButton("直接登录", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Gives the same RESULT_OK and "result" extra as the path where questions
						// are already set.
						Intent resultData=new Intent();
						Bundle bundle=new Bundle();
						bundle.putInt("result",tempCheck);
						resultData.putExtras(bundle);
						setResult(Activity.RESULT_OK,resultData);
						finish();
						dialog.dismiss();
					}
				})
			      .create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		boolean flag = true;
		// Back logs the session out and opens AppCenterActivity, then lets the default back
		// handling run. The action-bar button does the same but calls finish itself.
		if (KeyCode == KeyEvent.KEYCODE_BACK) {
			// 返回AppCenterActivity页面
			app.logout();
			Intent intent1 = new Intent(LoginActivity.this,
					AppCenterActivity.class);
			startActivity(intent1);
			flag = super.onKeyDown(KeyCode, event);
		} else {
			flag = super.onKeyDown(KeyCode, event);
		}
		return flag;
	}

}
