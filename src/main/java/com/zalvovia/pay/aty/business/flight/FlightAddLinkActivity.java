/*
 * Collects a contact's name, mobile number, email and a free-text note, validates them, and sends
 * a signed add-contact request. On a verified response it returns RESULT_OK with "bool" set to
 * true and closes. The confirm click runs the checks, then addContact initialises encryptManager,
 * builds the request with the DES-encrypted user id and signs it. addContactHandler reuses that
 * encryptManager to verify the reply, so it depends on addContact having run first.
 */
package com.zalvovia.pay.aty.business.flight;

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
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.RequestParams4AddContact;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

public class FlightAddLinkActivity extends Activity implements View.OnClickListener {

	public static final String TAG = FlightAddLinkActivity.class
			.getSimpleName();

	private BaseApplication app;

	/** 加密类 */
	private EncryptManager encryptManager;

	private LinearLayout action_bar_left;

	private ImageView action_bar_right;

	private TextView action_bar_title;

	private EditText et_name;

	private EditText et_mobile;

	private EditText et_email;

	private EditText et_other;

	/**
	 * 描述： 提交联系人
	 * */

	private HttpsHandler addContactHandler = new HttpsHandler() {

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);

			Gson gson = new Gson();
			BaseResponseParams response = gson.fromJson(msg.obj.toString(),
					BaseResponseParams.class);

			if (response != null) {
				String[] paramNames = response.getResParamNames();
				Map<String, String> map = response.getResMap();
				try {
					boolean flag = encryptManager.verifyMobRequestSign(
							paramNames, map);
					if (!flag) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				// Cleared after use; addContact obtains and initialises a new instance on each
				// submit.
				encryptManager = null;

				Toast.makeText(FlightAddLinkActivity.this,
						getString(R.string.add_succeed), Toast.LENGTH_SHORT)
						.show();

				Intent returnIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("bool", true);
				returnIntent.putExtras(bundle);
				// The caller gets RESULT_OK with the boolean extra "bool" set to true.
				setResult(RESULT_OK, returnIntent);

				FlightAddLinkActivity.this.finish();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_add_link_activity);

		// Must be set before any submit, since addContact reads the user id and encryption adapter
		// from it.
		app = (BaseApplication) getApplication();

		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(getString(R.string.add_contacts));
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);

		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);

		et_name = (EditText) findViewById(R.id.et_name);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_email = (EditText) findViewById(R.id.et_email);
		et_other = (EditText) findViewById(R.id.et_other);

		Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void addContact(String contactsName, String contactsMobile,
			String contactsEmail, String other) {

		// The user id from the application's BaseBean is DES-encrypted before going into the
		// request.
		BaseBean baseBean = app.getBaseBean();
		String userId = baseBean.getUserId();

		// 初始化国密
		try {
			// If encryption setup throws, a toast is shown and no request is sent.
			encryptManager = app
					.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(FlightAddLinkActivity.this,
					getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Builds the request from the encrypted user id and the four field values, in the same
		// order as this method's parameters.
		RequestParams4AddContact request = RequestParamesUtil.getAddContact(app,
				encryptManager.getEncryptDES(userId), contactsName,
				contactsMobile, contactsEmail, other);

		request.setMobKey(encryptManager.getMobKey());

		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		try {
			// Signs the names and values read after the mob key was set; on failure the exception
			// is logged, a toast is shown and nothing is sent.
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			Log.e(TAG, "getMobResSign failed", e);
			Toast.makeText(FlightAddLinkActivity.this,
					getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		Gson gson = new Gson();
		String strRequest = gson.toJson(request);

		addContactHandler.getHttpsResponse(FlightAddLinkActivity.this,
				Constant.MOBILE_FRONT_SERVER_HOST, strRequest);

	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.btn_confirm:

			// contactsName 联系人姓名
			// contactsMobile 联系人手机
			// contactsEmail 联系人邮箱

			String contactsName = et_name.getText().toString();
			// Values are read untrimmed, so leading or trailing spaces reach the format checks and
			// the request.
			String contactsMobile = et_mobile.getText().toString();
			String contactsEmail = et_email.getText().toString();
			String other = et_other.getText().toString();

			// Checks run in order (name not empty, mobile format, email format), and the first
			// failure shows a toast. The other note is never checked and may be empty.
			if (StringUtil.isEmpty(contactsName)) {
				Toast.makeText(this, getString(R.string.contacts_must_not_null),
						Toast.LENGTH_SHORT).show();
				break;
			} else if (!(StringUtil.isMobleNumber(contactsMobile))) {
				Toast.makeText(this, getString(R.string.phone_number_error),
						Toast.LENGTH_SHORT).show();
				break;
			} else if (!(StringUtil.isEmail(contactsEmail))) {
				Toast.makeText(this, getString(R.string.email_address_error),
						Toast.LENGTH_SHORT).show();
				break;
			}

			// Reached only when all three checks pass.
			addContact(contactsName, contactsMobile, contactsEmail, other);
			break;
		}

	}

}
