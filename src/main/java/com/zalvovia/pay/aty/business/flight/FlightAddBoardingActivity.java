/*
 * Collects a passenger's name and ID number, validates them, and sends a signed add request. On a
 * verified response it returns RESULT_OK with "bool" set to true and closes. The confirm click
 * runs the checks, then addRegisterList initialises encryptManager, builds the request with the
 * DES-encrypted user id, signs it and sends it. addRegisterHandler uses that same encryptManager
 * to verify the reply, so the request has to go out before a response is handled.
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
import com.zalvovia.pay.bean.RequestParams4AddRegister;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

public class FlightAddBoardingActivity extends Activity implements
		View.OnClickListener {

	public static final String TAG = FlightAddBoardingActivity.class
			.getSimpleName();

	/************************* 返回 *************************/

	private LinearLayout action_bar_left;

	private ImageView action_bar_right;

	private TextView action_bar_title;

	/** 应用程序 */
	private BaseApplication app;

	/** 加密类 */
	private EncryptManager encryptManager;

	private EditText et_name;

	private EditText et_identity;

	/**
	 * 描述： 提交乘机人
	 * */

	private HttpsHandler addRegisterHandler = new HttpsHandler() {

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

				// Cleared after use; addRegisterList obtains and initialises a new instance on
				// each submit.
				encryptManager = null;

				Toast.makeText(FlightAddBoardingActivity.this, "添加成功",
						Toast.LENGTH_SHORT).show();

				Intent returnIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putBoolean("bool", true);
				returnIntent.putExtras(bundle);
				// The caller receives RESULT_OK with the boolean extra "bool" set to true.
				setResult(RESULT_OK, returnIntent);

				FlightAddBoardingActivity.this.finish();
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_add_boarding_activity);

		// Must be set before any submit, since addRegisterList reads the user id and encryption
		// adapter from it.
		app = (BaseApplication) getApplication();

		initView();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {

		et_name = (EditText) findViewById(R.id.et_name);
		et_identity = (EditText) findViewById(R.id.et_identity);

		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(getString(R.string.add_flighter));
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);

		action_bar_right.setImageDrawable(getResources().getDrawable(
				R.drawable.action_bar_btn_order_selector));

		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);

		Button bt_confirm = (Button) findViewById(R.id.bt_confirm);
		bt_confirm.setOnClickListener(this);

	}

	/**
	 * 描述：
	 *            String registerName, // 乘机人姓名
	 *            String identityId // 证件号
	 * 
	 * */

	private void addRegisterList(String registerName, String identityId) {

		// The current user's id comes from the application's BaseBean and is DES-encrypted before
		// it goes into the request.
		BaseBean baseBean = app.getBaseBean();
		String userId = baseBean.getUserId();

		// 初始化国密
		try {
			// If encryption setup throws, a toast is shown and nothing is sent.
			encryptManager = app
					.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(FlightAddBoardingActivity.this,
					getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		RequestParams4AddRegister request = RequestParamesUtil
				.getAddRegister(app,
						encryptManager.getEncryptDES(userId), identityId,
						registerName);

		request.setMobKey(encryptManager.getMobKey());

		// Names and values are read after the mob key is set, then signed; if signing throws, a
		// toast is shown and nothing is sent.
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		try {
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(FlightAddBoardingActivity.this,
					getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		Gson gson = new Gson();
		String strRequest = gson.toJson(request);

		addRegisterHandler.getHttpsResponse(FlightAddBoardingActivity.this,
				Constant.MOBILE_FRONT_SERVER_HOST, strRequest);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.action_bar_left:
			finish();
			break;
		case R.id.bt_confirm: // 非空校验及证件号校验
			// Both inputs are trimmed, so whitespace-only entries count as empty. checkIdCard runs
			// only when both fields are non-empty.
			String registerName = et_name.getText().toString().trim();
			String identityId = et_identity.getText().toString().trim();
			if (StringUtil.isEmpty(registerName)) {
				Toast.makeText(this, getString(R.string.flighter_must_not_null),
						Toast.LENGTH_SHORT).show();
				break;
			} else if (StringUtil.isEmpty(identityId)) {
				Toast.makeText(this, getString(R.string.id_must_not_null),
						Toast.LENGTH_SHORT).show();
				break;
			} else if (!(StringUtil.checkIdCard(identityId))) {
				Toast.makeText(this, getString(R.string.id_invalid),
						Toast.LENGTH_SHORT).show();
				break;
			}
			addRegisterList(registerName, identityId);
			break;
		}

	}

}
