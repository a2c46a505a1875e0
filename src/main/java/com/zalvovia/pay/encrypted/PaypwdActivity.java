/*
 * Collects a new password twice, checks it locally, then sends it to the mobile front server as a
 * signed JSON request. The caller's "findType" intent extra decides the labels, the password type
 * sent, where back navigation leads and where success leads. Control runs from onCreate and
 * initView to the submit click, then checkParames, setPwdProtected and the HttpsHandler callbacks.
 * Success sets isSetPwd to "1" on the shared BaseBean from app before routing onward.
 */
package com.zalvovia.pay.encrypted;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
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
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParamsUserSetPwd;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

/**
 * ClassName:PaypwdActivity
 * Description:设置支付密码
 */

public class PaypwdActivity extends BaseActivity {
	private EditText paypwdEt;
	private EditText repaypwdEt;
	private Button submitBt;
	private String paypwd;
	private String repaypwd;
	/**
	 * Checked values are "1" (login password recovery), "2" (pay password recovery) and "5"; any
	 * other value takes the fallback branches in the click listener, onKeyDown and onHttpSuccess.
	 */
	private String findType;// 跳转来源类型
	private TextView tips_tv;
	private TextView trade_pwd_tv;
	private TextView hint_tv;
	private LinearLayout actionBarLeft;
	private ImageView actionBarRight;
	private TextView actionBarTitle;
	/**
	 * Sent as the password type in the request: "0" by default, switched to "1" by initView when
	 * findType is "1".
	 */
	private String pwdType = "0";
	private EncryptManager encryptManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paypwd);
		// Must be read before initView, which branches on findType to pick labels and pwdType.
		findType = this.getIntent().getStringExtra("findType");
		initView();
		setListener();
	}

	private void initView() {
		paypwdEt = (EditText) findViewById(R.id.et_paypwd);
		repaypwdEt = (EditText) findViewById(R.id.et_repaypwd);
		submitBt = (Button) findViewById(R.id.submit_paypwdbt);
		repaypwdEt.setInputType((InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT));
		trade_pwd_tv = (TextView) findViewById(R.id.trade_pwd_tv);
		hint_tv = (TextView) findViewById(R.id.hint_tv);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
		actionBarRight.setVisibility(View.GONE);
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText("设置支付密码");
		// For findType "1" the screen is relabelled for a login password, and pwdType becomes "1"
		// so the server request targets that password.
		if (findType.equals("1")) {
			paypwdEt.setHint("新的登录密码");
			repaypwdEt.setHint("与新密码设置一致");
			trade_pwd_tv.setText("登录密码");
			hint_tv.setText("8-32位，支持数字、字母和字符");
			tips_tv.setVisibility(View.GONE);
			actionBarTitle.setText("找回登录密码");
			this.pwdType = "1";
		}
		if (findType.equals("2")) {
			actionBarTitle.setText("找回支付密码");
		}
	}

	public void setListener() {
		submitBt.setOnClickListener(listener);
		actionBarLeft.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.submit_paypwdbt:// 提交
				checkParames();
				break;
			// The back arrow uses the same routing as the hardware back key in onKeyDown: "1" goes
			// to login, "2" or "5" to the user screen, anything else to the app center.
			case R.id.action_bar_left: {
				if (findType.equals("1")) {
					Intent in = new Intent(PaypwdActivity.this,
							LoginActivity.class);
					startActivity(in);
				} else if ((findType.equals("2") || findType.equals("5"))) {
					Intent in = new Intent(PaypwdActivity.this,
							UserActivity.class);
					startActivity(in);
				} else {
					Intent in = new Intent(PaypwdActivity.this,
							AppCenterActivity.class);
					startActivity(in);
				}

				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * Checks run in order and stop at the first failure, which puts an error on the field. Values
	 * are trimmed first, so "  abc1234 " counts as 7 characters and is rejected, while "abc12345"
	 * (8) passes. A mismatch marks both fields.
	 */
	public void checkParames() {
		paypwd = paypwdEt.getText().toString().trim();
		repaypwd = repaypwdEt.getText().toString().trim();
		if (StringUtil.isEmpty(paypwd)) {
			paypwdEt.setError("密码不能为空");
			return;
		}
		if (paypwd.length() < 8 || paypwd.length() > 32) {
			paypwdEt.setError("请输入8-32位的密码");
			return;
		}
		if (StringUtil.isEmpty(repaypwd)) {
			repaypwdEt.setError("确认密码不能为空");
			return;
		}
		if (!paypwd.equals(repaypwd)) {
			paypwdEt.setError("两次密码不一致");
			repaypwdEt.setError("两次密码不一致");
			return;
		}
		setPwdProtected();

	}

	public void setPwdProtected() {
		BaseBean baseBean = app.getBaseBean();
		try {
			// The encryption manager is fetched and initialised on every submit. If that throws, a
			// toast is shown and no request is built.
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(PaypwdActivity.this,
					getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String taccountId = baseBean.getTaccountId();
		// With no account id the method returns without any message to the user.
		if (StringUtil.isEmpty(taccountId)) {
			return;
		}
		// The request carries the output of encryptByMd5AndBASE64(paypwd) rather than the typed
		// text.
		RequestParamsUserSetPwd request = RequestParamesUtil
				.getSetPwdRequestBean(this.app, this.encryptManager,
						taccountId, this.pwdType,
						encryptManager.encryptByMd5AndBASE64(paypwd));
		String[] params = request.getParams();
		Map<String, String> map = request.getMap();
		try {
			// The sign is computed over the request's own params and map, and it must be set
			// before serialisation below. If signing throws, the submit ends silently.
			request.setSign(this.encryptManager.getMobResSign(params, map));
		} catch (Exception e1) {
			return;
		}
		GsonBuilder builder = new GsonBuilder();
		// 不转义HTML字符
		Gson gson = builder.disableHtmlEscaping().create();
		String strRequest = gson.toJson(request);
		handler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST,
				strRequest);

	}

	private HttpsHandler handler = new HttpsHandler() {

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Toast.makeText(PaypwdActivity.this, "设置成功", Toast.LENGTH_SHORT)
					.show();
			// Updates the shared bean so other screens see that a password is now set.
			app.getBaseBean().setIsSetPwd("1");
			// "1" shows a dialog leading to login, "2" shows a dialog leading to the user screen,
			// and "5" goes straight to the user screen. Any other source goes to the app center if
			// the security question is set ("1"), otherwise to EncryptedActivity with findType
			// "4".
			if (findType.equals("1")) {
				logintitleToast();
			} else if (findType.equals("2")) {
				titleToast();
			} else if (findType.equals("5")) {
				Intent payin = new Intent(PaypwdActivity.this,
						UserActivity.class);
				startActivity(payin);
			} else {
				app.getBaseBean().setIsSetPwd("1");
				if ("1".equals(app.getBaseBean().getIsSetQust())) {
					Intent payin = new Intent(PaypwdActivity.this,
							AppCenterActivity.class);
					startActivity(payin);
				} else {
					Intent payin = new Intent(PaypwdActivity.this,
							EncryptedActivity.class);
					payin.putExtra("findType", "4");
					startActivity(payin);
				}

			}
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			Toast.makeText(PaypwdActivity.this, "设置出错了", Toast.LENGTH_SHORT)
					.show();
		}
	};

	/**
	 * Shown after a pay password recovery; its button opens UserActivity.
	 */
	public void titleToast() {
		Dialog dialog = new AlertDialog.Builder(PaypwdActivity.this)
		.setMessage("修改成功")// 设置显示的内容

				.setPositiveButton("我知道了",// 设置确定按钮
						listenerButton).create();
		dialog.show();
	}

	DialogInterface.OnClickListener listenerButton = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent in = new Intent(PaypwdActivity.this, UserActivity.class);
			startActivity(in);

		}

	};

	/**
	 * Shown after a login password reset; its button starts LoginActivity for a result with
	 * request code 1.
	 */
	public void logintitleToast() {
		Dialog dialog = new AlertDialog.Builder(PaypwdActivity.this)
		.setMessage("设置成功，赶紧去登录吧")// 设置显示的内容

				.setPositiveButton("好的",// 设置确定按钮
						logclistenerButton).create();
		dialog.show();
	}

	DialogInterface.OnClickListener logclistenerButton = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent in = new Intent(PaypwdActivity.this, LoginActivity.class);
			startActivityForResult(in, 1);

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so RESULT_OK from any started activity leads to
		// UserActivity.
		switch (resultCode) { // resultCode为回传的标记
		case RESULT_OK:
			Intent in = new Intent(PaypwdActivity.this, UserActivity.class);
			startActivity(in);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first starts the destination matching findType, then passes the event to the base
		// class. Other keys return false, leaving them unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (findType.equals("1")) {
				Intent in = new Intent(PaypwdActivity.this,
						LoginActivity.class);
				startActivity(in);
			} else if ((findType.equals("2") || findType.equals("5"))) {
				Intent in = new Intent(PaypwdActivity.this,
						UserActivity.class);
				startActivity(in);
			} else {
				Intent in = new Intent(PaypwdActivity.this,
						AppCenterActivity.class);
				startActivity(in);
			}
			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}

	}
}
