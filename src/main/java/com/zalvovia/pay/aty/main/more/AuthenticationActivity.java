/*
 * Collects a cardholder's name, certificate type and number, bank and card number, checks them on
 * the device, then posts them encrypted and signed to the mobile front server and opens
 * ResultActivity with the outcome. onCreate builds a one-entry certificate list and a four-entry
 * bank list and shows the first entry of each. Tapping either label sends that list's names to
 * RechargeContentListActivity, and onActivityResult writes the chosen name back together with its
 * id in certTypeId or bankId. Button_Listener validates the input and calls attemptGetBankName,
 * which sets up encryptManager; the handler then uses that same instance to verify the reply's
 * signature.
 */
package com.zalvovia.pay.aty.main.more;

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
import com.google.gson.GsonBuilder;
import com.zalvovia.pay.aty.result.ResultActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.Bank;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.CertType;
import com.zalvovia.pay.bean.RequestParams4Authentifizierung;
import com.zalvovia.pay.bean.ResponseParams4AccountList;
import com.zalvovia.pay.custom.RechargeContentListActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 实名认证
 */
public class AuthenticationActivity extends Activity {
	public static final String TAG = AuthenticationActivity.class
			.getSimpleName();
	LinearLayout action_bar_left;
	ImageView action_bar_right;

	TextView action_bar_title;
	/**
	 * Shows the chosen bank name; tapping it opens the bank picker, and the choice updates bankId.
	 */
	TextView tv_bank_id;
	TextView tv_referenzen_type;

	private BaseApplication app;
	/**
	 * Assigned and initialised in attemptGetBankName and read by the handler's signature check. It
	 * is cleared after a verified success and fetched and initialised again on the next submit.
	 */
	private EncryptManager encryptManager;

	private EditText et_bank_name;
	// 持卡人名称
	private EditText et_user_chinese_name;
	// 证件号码
	private EditText et_referenzen_number;
	// 卡号
	private EditText et_bank_card_num;

	/**
	 * List order must match the item0..itemN order sent to the picker, because onActivityResult
	 * looks up the returned position in these lists.
	 */
	private List<CertType> certTypeList;
	private List<Bank> bankNameList;

	// 1 证件种类 ； 2银行ID
	private String certTypeId;
	/**
	 * Starts as the first bank's id from initBankName. The request sends this id together with the
	 * free-text bank name typed into et_bank_name, not the picker label.
	 */
	private String bankId;

	// 获取接口信息
	private HttpsHandler handler = new HttpsHandler() {
		// 获取接口成功后
		public void onHttpSuccess(Message msg) {
			// Runs when the HTTPS call returns; msg.obj holds the JSON reply, which is parsed as
			// ResponseParams4AccountList.
			super.onHttpSuccess(msg);
			BaseResponseParams response = new Gson().fromJson(
					msg.obj.toString(), ResponseParams4AccountList.class);
			Intent intent = new Intent(AuthenticationActivity.this,
					ResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("msg", response.getRetMsg());
			// Any return code other than "0000" goes straight to the result screen as a failure,
			// with the server's message and no signature check.
			if (!response.getRetCode().equals("0000")) {
				bundle.putString("titleMsg",
						getString(R.string.authentication_failure));
				bundle.putBoolean("isSuccess", false);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			} else {
				// 验证签名
				String[] paramNames = response.getResParamNames();
				Map<String, String> map = response.getResMap();
				try {
					// Success is reported only if the reply's signature over its own parameter
					// names and map verifies with the encryptManager set up for this request. A
					// mismatch or an exception shows a toast and opens no result screen.
					if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
						Toast.makeText(AuthenticationActivity.this,getString(R.string.authentication_failure),Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AuthenticationActivity.this,getString(R.string.authentication_failure),Toast.LENGTH_SHORT).show();
					return;
				}
				// Dropped after use, so the next submit fetches and initialises it again in
				// attemptGetBankName.
				encryptManager = null;
				bundle.putBoolean("isSuccess", true);
				bundle.putString("titleMsg",
						getString(R.string.authentication_succeed));
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_authentication);

		Button bt_authentication = (Button) this.findViewById(R.id.bt_authentication);
		et_user_chinese_name = (EditText) this.findViewById(R.id.et_user_chinese_name);
		et_referenzen_number = (EditText) this.findViewById(R.id.et_referenzen_number);
		et_bank_card_num = (EditText) this.findViewById(R.id.et_bank_card_num);
		et_bank_name = (EditText)this.findViewById(R.id.et_bank_name);
		action_bar_title = (TextView) this.findViewById(R.id.action_bar_title);
		tv_referenzen_type = (TextView) this.findViewById(R.id.tv_referenzen_type);
		tv_bank_id = (TextView)this.findViewById(R.id.tv_bank_id);
		action_bar_left = (LinearLayout) this.findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) this.findViewById(R.id.action_bar_right);

		// The right-hand icon opens AuthenticationListActivity and closes this screen (see
		// Button_Listener).
		action_bar_right
				.setImageDrawable(getResources().getDrawable(R.drawable.action_bar_btn_auth_selector));
		action_bar_right.setOnClickListener(new Button_Listener());
		action_bar_left.setOnClickListener(new Button_Listener());
		tv_referenzen_type.setOnClickListener(new Button_Listener());
		tv_bank_id.setOnClickListener(new Button_Listener());

		// 返回APP对象
		app = (BaseApplication) getApplication();
		action_bar_title.setText(getString(R.string.real_name_authentication));
		bt_authentication.setOnClickListener(new Button_Listener());

		// Both lists must exist before any picker tap, because Button_Listener reads their sizes
		// when a label is tapped.
		initCertTypes();
		initBankName();
	}

	class Button_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.action_bar_left:// 左上角按钮
				AuthenticationActivity.this.finish();
				break;
			case R.id.action_bar_right:
				Intent intent = new Intent(AuthenticationActivity.this,AuthenticationListActivity.class);
				startActivity(intent);
				AuthenticationActivity.this.finish();
				break;
			case R.id.tv_referenzen_type:// 证件种类
				Intent intentR = new Intent(AuthenticationActivity.this,RechargeContentListActivity.class);
				Bundle bundleR = new Bundle();
				// Picker extras are "size" plus "item0".."item(size-1)" names. Request code 1
				// marks a certificate-type pick and 2 a bank pick, as onActivityResult expects.
				bundleR.putInt("size", certTypeList.size());
				for (int i = 0; i < certTypeList.size(); i++) {
					bundleR.putString("item" + i, certTypeList.get(i).getCertTypeName());
				}
				intentR.putExtras(bundleR);
				startActivityForResult(intentR, 1);
				break;
			case R.id.tv_bank_id:// 银 行
				Intent intentB = new Intent(AuthenticationActivity.this,RechargeContentListActivity.class);
				Bundle bundleB = new Bundle();
				bundleB.putInt("size", bankNameList.size());
				for (int i = 0; i < bankNameList.size(); i++) {
					bundleB.putString("item" + i, bankNameList.get(i).getBankName());
				}
				intentB.putExtras(bundleB);
				startActivityForResult(intentB, 2);
				break;
			case R.id.bt_authentication:// 验证
				// Checks run in this order and only the first failure is shown as a toast; the
				// request is sent only when every check passes.
				String bankUserName = et_user_chinese_name.getText().toString();
				String certNo = et_referenzen_number.getText().toString();
				String bankAccount = et_bank_card_num.getText().toString();
				String certTypeName = tv_referenzen_type.getText().toString();
				String bankName = et_bank_name.getText().toString();
				
				if (StringUtil.isEmpty(bankUserName)) {
					Toast.makeText(AuthenticationActivity.this,getString(R.string.user_name_must_not_null),Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isEmpty(certNo)) {
					Toast.makeText(AuthenticationActivity.this,getString(R.string.card_number_must_not_null),Toast.LENGTH_SHORT).show();
				} else if ("0".equals(certTypeId)&& !StringUtil.checkIdCard(certNo)) {
					// The ID-card format check runs only while certTypeId is "0". That is the id
					// of the single entry from initCertTypes, so in practice it always runs.
					Toast.makeText(AuthenticationActivity.this,getString(R.string.id_formate_error),Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isEmpty(bankName)) {
					Toast.makeText(AuthenticationActivity.this,getString(R.string.bank_name_must_not_null),Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isEmpty(bankAccount)) {
					Toast.makeText(AuthenticationActivity.this,getString(R.string.card_number_must_not_be_null),Toast.LENGTH_SHORT).show();
				} else if (bankAccount.trim().length() < 16
						|| bankAccount.trim().length() > 19) {
					// The trimmed card number must be 16 to 19 characters long: 16 passes, 15 and
					// 20 fail. The untrimmed text is still what gets sent.
					Toast.makeText(AuthenticationActivity.this,getString(R.string.card_number_error),Toast.LENGTH_SHORT).show();
				} else {
					// The certificate type is sent as its displayed name, not as certTypeId.
					attemptGetBankName(bankAccount, bankId, bankName,bankUserName, certTypeName, certNo);
				}
				break;
			}
		}
	}

	// 认 证
	private void attemptGetBankName(String bankAccount, String bankId,String bankName,
			String drawName, String certType, String certCode) {
		// Builds, encrypts, signs and posts the request. Nothing is sent if encryption setup fails
		// (toast), if signing fails (log only), or if the account's taccountId is empty (no
		// message).
		BaseBean baseBean = app.getBaseBean();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "加密管理者 Exception", e);
			}
			Toast.makeText(AuthenticationActivity.this,getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		String taccountId = baseBean.getTaccountId();
		if (!StringUtil.isEmpty(taccountId)) {
			// Every field, the account id included, passes through getEncryptDES before it goes
			// into the request.
			RequestParams4Authentifizierung request = RequestParamesUtil
					.getRequestAuthentifizierung(
							app,
							encryptManager.getEncryptDES(taccountId),// 商户ID
							encryptManager.getEncryptDES(bankAccount),// 银行账号
							encryptManager.getEncryptDES(bankId), // 银行ID
							encryptManager.getEncryptDES(bankName),// 银行名称
							encryptManager.getEncryptDES(drawName),// 持卡人名称
							encryptManager.getEncryptDES(certType),// 证件种类
							encryptManager.getEncryptDES(certCode)// 证件号码
							);
			request.setMobKey(encryptManager.getMobKey());
			// The signature is computed over the request's parameter names and map, read after the
			// mob key has been set.
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "exception", e);
				}
				return;
			}
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.disableHtmlEscaping().create();
			String strRequest = gson.toJson(request);
			handler.getHttpsResponse(AuthenticationActivity.this,Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
		}
	}

	// 选择列表返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled pick leaves the previous label and id unchanged.
		// "sec" is the picked index into the same list that built the picker extras.
		switch (resultCode) {
		case Activity.RESULT_OK:
			// 证件种类
			if (requestCode == 1) {
				int pos = data.getExtras().getInt("sec");
				tv_referenzen_type.setText(certTypeList.get(pos).getCertTypeName());
				certTypeId = certTypeList.get(pos).getCertTypeId();
			}
			// 银行机构
			if (requestCode == 2) {
				int pos = data.getExtras().getInt("sec");
				tv_bank_id.setText(bankNameList.get(pos).getBankName());
				bankId = bankNameList.get(pos).getBankId();
			}
			break;
		}
	}

	// 证件种类
	private void initCertTypes() {
		// A single certificate type with id "0", shown by default, so certTypeId can hold no other
		// value.
		certTypeList = new ArrayList<CertType>();
		CertType certType = new CertType();
		certType.setCertTypeId("0");
		certType.setCertTypeName(getString(R.string.id_cards));
		certTypeList.add(certType);

		tv_referenzen_type.setText(certTypeList.get(0).getCertTypeName());// 初始化显示
		certTypeId = certTypeList.get(0).getCertTypeId();
	}

	// 银行机构
	private void initBankName() {
		// Four banks, with ids and names taken from string resources; the first one becomes the
		// default label and bankId.
		bankNameList = new ArrayList<Bank>();
		Bank bank = new Bank();
		bank.setBankId(getString(R.string.icbc));
		bank.setBankName(getString(R.string.icbc_name));
		bankNameList.add(bank);
		bank = new Bank();
		bank.setBankId(getString(R.string.abc));
		bank.setBankName(getString(R.string.abc_name));
		bankNameList.add(bank);
		bank = new Bank();
		bank.setBankId(getString(R.string.ccb));
		bank.setBankName(getString(R.string.ccb_name));
		bankNameList.add(bank);
		bank = new Bank();
		bank.setBankId(getString(R.string.boc));
		bank.setBankName(getString(R.string.boc_name));
		bankNameList.add(bank);
		tv_bank_id.setText(bankNameList.get(0).getBankName());
		bankId = bankNameList.get(0).getBankId();
	}

}
