/*
 * Runs a landline top-up screen. On start it loads the province list from the server. The user
 * then picks province, city, carrier and amount through ContentListActivity pickers, and enters
 * the number twice before placing an order. Each request gets an EncryptManager from the
 * application, which supplies the mobKey and the request sign, and each response must pass
 * verifyMobRequestSign before its data is used. The shared fields provId, cityId, isTypeId and
 * prodContent hold the selection. Changing province, city or carrier clears the amount and
 * refetches products. A verified order response is decrypted and passed to OrderActivity, and this
 * screen finishes.
 */
package com.zalvovia.pay.aty.business.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.zalvovia.pay.aty.business.order.OrderActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseRequestParams;
import com.zalvovia.pay.bean.City;
import com.zalvovia.pay.bean.Content;
import com.zalvovia.pay.bean.PhoneRechargeOrderRequestParams;
import com.zalvovia.pay.bean.Prod;
import com.zalvovia.pay.bean.Province;
import com.zalvovia.pay.bean.RechargeOrderReponseParams;
import com.zalvovia.pay.bean.RequestParams4PhoneRecharge;
import com.zalvovia.pay.bean.ResponseParams4GetPhoneProvince;
import com.zalvovia.pay.bean.ResponseParams4GetProdect;
import com.zalvovia.pay.custom.ContentListActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PhoneRechargeActivity extends Activity implements View.OnClickListener {
	
	public static final String TAG = PhoneRechargeActivity.class.getSimpleName();
	
	LinearLayout action_bar_left;
	
	ImageView action_bar_right;
	
	TextView action_bar_title;

	TableRow tr_prov_name, tr_city_name, tr_ispType, tr_amount,tr_amount1;

	EditText et_phoneNo, et_amount, et_phoneNo1;
	
	Button next_button;

	TextView tv_prov_name, tv_city_name, tv_ispType, tv_amount;

	/**
	 * Filled only by cityListHandler after a verified response. Each Province carries its own city
	 * list, so no separate city request exists.
	 */
	private List<Province> provList;

	/**
	 * Taken from the chosen Province in onActivityResult and never fetched by itself. It stays
	 * null until a province is picked, which makes the city row show the "try later" toast.
	 */
	private List<City> cityList;

	/**
	 * Reset to null whenever province, city or carrier changes, so the amount picker cannot offer
	 * amounts from an earlier selection. It is refilled by phoneRechargeProductHandler.
	 */
	private List<Prod> prodList;

	/**
	 * A new instance is obtained before every request, and the response handlers read it to verify
	 * signatures. A second request sent before a response arrives replaces the instance that
	 * handler will use.
	 */
	private EncryptManager encryptManager;

	/**
	 * Fixed local carrier list built by initIsType with ids "0", "1" and "2". A picked id becomes
	 * isTypeId.
	 */
	private List<Content> contentList;
	
	private BaseApplication app;
	
	/**
	 * Copied from the two inputs in onClick before attemptOrderBuy runs. When a login detour
	 * happens, the retry through request code 5 reuses these stored values.
	 */
	private String phoneNo, phoneNo1;


	/**
	 * Handles the order response. It either shows the server's message or verifies, decrypts and
	 * forwards the order.
	 */
	private HttpsHandler orderHandler = new HttpsHandler() {

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			RechargeOrderReponseParams reponse = gson.fromJson(msg.obj.toString(), RechargeOrderReponseParams.class);
			// Any retCode other than "0000" only shows retMsg in a dialog. Selection state is left
			// unchanged, so the user can press next again.
			if (!"0000".equals(reponse.getRetCode())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PhoneRechargeActivity.this);
				builder.setMessage(reponse.getRetMsg());

				builder.setTitle(PhoneRechargeActivity.this.getString(R.string.dialog_title));

				builder.setPositiveButton(PhoneRechargeActivity.this.getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else {
				String paramNames[] = reponse.getParamNames();
				Map<String, String> map = reponse.getMap();
				try {
					// The sign is checked over the response's own parameter names and map. A false
					// result and an exception both stop with the same toast, before anything is
					// decrypted.
					if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
						Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.enc_failure), Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.enc_failure), Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(PhoneRechargeActivity.this, OrderActivity.class);
				Bundle bundle = new Bundle();
				// userId, orderAmt and payAmt are replaced in place with their DES-decrypted
				// values before the object is serialized. OrderActivity therefore receives plain
				// values, and payAmt is also put separately under "payAmt".
				reponse.setUserId(encryptManager.getDecryptDES(reponse.getUserId()));
				reponse.setOrderAmt(encryptManager.getDecryptDES(reponse.getOrderAmt()));
				reponse.setPayAmt(encryptManager.getDecryptDES(reponse.getPayAmt()));
				bundle.putSerializable("order", reponse);
				bundle.putString("payAmt", reponse.getPayAmt());
				// Cleared after use, so any later request must obtain a fresh EncryptManager
				// first.
				encryptManager = null;
				intent.putExtras(bundle);
				startActivity(intent);
				// Finishing here means pressing back in OrderActivity does not return to this
				// form.
				finish();
			}

		}
	};

	/**
	 * Stores the province list and nothing else. No label is set, and the user opens the province
	 * picker through tr_prov_name.
	 */
	private HttpsHandler cityListHandler = new HttpsHandler() {

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			ResponseParams4GetPhoneProvince reponse = gson.fromJson(msg.obj.toString(), ResponseParams4GetPhoneProvince.class);
			if (!"0000".equals(reponse.getRetCode())) {

				Toast.makeText(PhoneRechargeActivity.this, reponse.getRetMsg(), Toast.LENGTH_SHORT).show();

			} else {
				String paramNames[] = reponse.getParamNames();
				Map<String, String> map = reponse.getMap();
				boolean verifyMobRequestSign;
				try {
					verifyMobRequestSign = encryptManager.verifyMobRequestSign(paramNames, map);
				} catch (Exception e) {
					e.printStackTrace();
					// An exception during verification returns without any toast. A false result
					// shows enc_failure.
					return;
				}
				if (!verifyMobRequestSign) {
					Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.enc_failure),
							Toast.LENGTH_SHORT).show();
				} else {
					// Cleared only on a verified response. When verification fails, the instance
					// stays in place.
					encryptManager = null;
					provList = reponse.getProvList();
					if (provList == null || provList.size() == 0) {
						// An empty or null list leaves provList that way, so tapping the province
						// row later shows the "try later" toast.
						Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.there_no_recharge_area), Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}

		}
	};

	/**
	 * Selection state where an empty string means not chosen. getPhoneProdContent and the next
	 * button both check these with StringUtil.isEmpty.
	 */
	private String provId = "";
	private String cityId = "";
	private String isTypeId = "";
	private String prodContent = "";

	/**
	 * Handles the amount list for the current province, city and carrier.
	 */
	private HttpsHandler phoneRechargeProductHandler = new HttpsHandler() {

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			ResponseParams4GetProdect reponse = gson.fromJson(msg.obj.toString(), ResponseParams4GetProdect.class);

			if (!"0000".equals(reponse.getRetCode())) {

				Toast.makeText(PhoneRechargeActivity.this, reponse.getRetMsg(), Toast.LENGTH_SHORT).show();
			} else {
				String paramNames[] = reponse.getParamNames();
				Map<String, String> map = reponse.getMap();
				try {
					if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
						// A failed or throwing verification returns silently. prodList keeps its
						// earlier value, which is null after any selection change.
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				prodList = reponse.getProdList();
				if (prodList == null || prodList.size() == 0) {

					Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.no_recharge_money), Toast.LENGTH_SHORT).show();
				} else {
					// Preselects the first amount, so next can proceed without opening the amount
					// picker.
					tv_amount.setText(prodList.get(0).getProdContent());
					prodContent = prodList.get(0).getProdContent();
					encryptManager = null;
				}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.phone_recharge_activity);

		tr_prov_name = (TableRow) findViewById(R.id.tr_prov_name);
		tr_prov_name.setOnClickListener(this);
		tr_city_name = (TableRow) findViewById(R.id.tr_city_name);
		tr_city_name.setOnClickListener(this);
		tr_ispType = (TableRow) findViewById(R.id.tr_ispType);
		tr_ispType.setOnClickListener(this);
		tr_amount = (TableRow) findViewById(R.id.tr_amount);
		tr_amount1 = (TableRow) findViewById(R.id.tr_amount1);
		tr_amount.setOnClickListener(this);

		et_phoneNo = (EditText) findViewById(R.id.et_phoneNo);
		et_phoneNo1 = (EditText) findViewById(R.id.et_phoneNo1);
		et_amount = (EditText) findViewById(R.id.et_amount);

		tv_prov_name = (TextView) findViewById(R.id.tv_prov_name);
		tv_city_name = (TextView) findViewById(R.id.tv_city_name);
		tv_ispType = (TextView) findViewById(R.id.tv_ispType_name);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(getString(R.string.landline_recharge));
		next_button = (Button) findViewById(R.id.next_button);
		next_button.setOnClickListener(this);
		
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
		
		app = (BaseApplication) this.getApplication();
		
		// The carrier list is built locally, so it is ready before the province response arrives.
		initIsType();

		getAllProvCity();

	}

	/**
	 * Requests the province and city data.
	 */
	public void getAllProvCity() {

		try {
			// initEncrypt must succeed before getMobKey and getMobResSign are used. On failure a
			// toast is shown and no request is sent.
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
			}

			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}

		BaseRequestParams request = RequestParamesUtil.getBaseRequestParams(app);
		request.setFunCode("6003");

		request.setMobKey(encryptManager.getMobKey());

		// The names and map are read after mobKey is set, so the sign is computed over the request
		// as it stands at that point.
		String paramNames[] = request.getResParamNames();
		Map<String, String> map = request.getResMap();
		try {
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {

			if (Log.isLoggable(TAG, Log.DEBUG)) {
			}
			return;
		}

		Gson gson = new Gson();
		String str_request = gson.toJson(request);

		cityListHandler.getHttpsResponse(PhoneRechargeActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, str_request);

	}

	/**
	 * Sends the product request only when province, city and carrier are all set. Otherwise it
	 * does nothing and gives no message. onActivityResult calls it after a change, except when
	 * provId is "991".
	 */
	public void getPhoneProdContent() {

		if (!StringUtil.isEmpty(provId) && !StringUtil.isEmpty(cityId) && !StringUtil.isEmpty(isTypeId)) {

			try {
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
				}

				Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}

			 
			// The carrier, province and city ids go into the request. The sign is added after
			// mobKey, as in the province request.
			RequestParams4PhoneRecharge request = RequestParamesUtil.getPhoneRecharge(app, isTypeId, provId,cityId);
			
			request.setMobKey(encryptManager.getMobKey());

			String paramNames[] = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {

				if (Log.isLoggable(TAG, Log.DEBUG)) {
				}
				return;
			}

			Gson gson = new Gson();
			String str_request = gson.toJson(request);

			phoneRechargeProductHandler.getHttpsResponse(PhoneRechargeActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, str_request);
		}
	}

	/**
	 * Places the order from the stored selection. If the user is not logged in, it detours through
	 * login.
	 */
	private void attemptOrderBuy() {
		BaseBean baseBean = app.getBaseBean();
		boolean isLogin = baseBean.isLogin();

		if (!isLogin) {
			Intent intent = new Intent(this, LoginActivity.class);
			// Request code 5 makes onActivityResult call this method again after a RESULT_OK
			// login. The stored phoneNo and prodContent are used for that retry.
			startActivityForResult(intent, 5);
			return;
		}

		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
			}

			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}

		// Landline area codes need a leading zero
		String fixedTelCode;
		// indexOf("0") == 0 means cityId starts with "0". For example, "21" becomes "021", while
		// "010" is kept as is.
		if (this.cityId.indexOf("0") == 0) {
			fixedTelCode = this.cityId;
		} else {
			fixedTelCode = "0" + this.cityId;
		}

		// userId and the amount are DES-encrypted before sending. Both fixedTelCode and the raw
		// cityId are sent, along with the carrier and province ids.
		PhoneRechargeOrderRequestParams request = RequestParamesUtil.getPhoneOrder(app, encryptManager.getEncryptDES(baseBean.getUserId()), encryptManager.getEncryptDES(this.prodContent), fixedTelCode, phoneNo, isTypeId, provId,cityId);

		request.setMobKey(encryptManager.getMobKey());

		String paramNames[] = request.getParamNames();
		Map<String, String> map = request.getMap();
		try {
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {

			if (Log.isLoggable(TAG, Log.DEBUG)) {
			}
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}

		Gson gson = new Gson();
		String request_str = gson. toJson(request);

		orderHandler.getHttpsResponse(PhoneRechargeActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, request_str);

	}

	/**
	 * Rebuilds the carrier list each time it is called. The list index equals the id, and the
	 * picker's returned position indexes it directly.
	 */
	public void initIsType() {
		contentList = new ArrayList<Content>();

		Content content = new Content();
		content.setId("0");
		content.setName(getString(R.string.unicom_landline));
		contentList.add(content);

		Content content1 = new Content();
		content1.setId("1");
		content1.setName(getString(R.string.telecom_landline));
		contentList.add(content1);

		Content content2 = new Content();
		content2.setId("2");
		content2.setName(getString(R.string.ctt_landline));
		contentList.add(content2);
	}

	/**
	 * next_button checks the inputs in order: province, city, carrier, amount, then the number.
	 * The row taps open ContentListActivity with request codes 1 to 4.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle bundle;
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
			intent = new Intent(this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.next_button:
			if (StringUtil.isEmpty(provId)) {
				Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.select_recharge_province), Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isEmpty(cityId)) {
				Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.select_recharge_city), Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isEmpty(isTypeId)) {
				Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.select_recharge_operators), Toast.LENGTH_SHORT).show();
				return;
			}
			// For province "991" the amount is typed rather than picked, and it must be a nonzero
			// multiple of 10. For example, 25 gives 25 % 10 = 5 and is rejected, while 30 is
			// accepted. Any other province needs a chosen prodContent.
			if("991".equals(provId)){
				prodContent = et_amount.getText().toString();
				if (StringUtil.isEmpty(prodContent)) {
					Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.input_recharge_money), Toast.LENGTH_SHORT).show();
					return;
				}
				int amount = Integer.valueOf(prodContent);
				if(amount == 0){
					Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.money_must_more_than_ling), Toast.LENGTH_SHORT).show();
					return;
				}
				if(amount % 10 != 0){
					Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.pay_money_must_10), Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				if (StringUtil.isEmpty(prodContent)) {
					Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.select_pay_money), Toast.LENGTH_SHORT).show();
					return;
				}
			}
			
			phoneNo = et_phoneNo.getText().toString();
			phoneNo1 = et_phoneNo1.getText().toString();
			// The two numbers are compared before the empty check. Two empty fields match each
			// other and then reach the input_landline_number toast.
			if(phoneNo.equals(phoneNo1)){
				
				if (StringUtil.isEmpty(phoneNo)) {
					Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.input_landline_number), Toast.LENGTH_SHORT).show();
					return;
				}
				attemptOrderBuy();
			}else{
				Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.tow_number_inconsistent), Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.tr_amount:
			if (prodList == null || prodList.size() <= 0) {

				Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.no_recharge_area_try_later), Toast.LENGTH_SHORT).show();
				return;
			}
			// Picker protocol: "size" plus labels "item0" through "item(size-1)" in list order.
			// ContentListActivity returns the chosen index as "sec", which onActivityResult uses
			// against the same list.
			intent = new Intent(this, ContentListActivity.class);

			bundle = new Bundle();
			bundle.putInt("size", prodList.size());
			for (int i = 0; i < prodList.size(); i++) {
				bundle.putString("item" + i, prodList.get(i).getProdContent());
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, 4);
			break;
		case R.id.tr_prov_name:
			if (provList == null || provList.size() <= 0) {

				Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.no_recharge_area_try_later), Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(this, ContentListActivity.class);

			bundle = new Bundle();
			bundle.putInt("size", provList.size());
			for (int i = 0; i < provList.size(); i++) {
				bundle.putString("item" + i, provList.get(i).getProvName());
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;
		case R.id.tr_city_name:
			if (cityList == null || cityList.size() <= 0) {

				Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.no_recharge_area_try_later), Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(this, ContentListActivity.class);
			bundle = new Bundle();

			bundle.putInt("size", cityList.size());
			for (int i = 0; i < cityList.size(); i++) {
				bundle.putString("item" + i, cityList.get(i).getCityName());
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		case R.id.tr_ispType:
			if (contentList == null || contentList.size() <= 0) {

				Toast.makeText(PhoneRechargeActivity.this, PhoneRechargeActivity.this.getString(R.string.no_recharge_area_try_later), Toast.LENGTH_SHORT).show();
				return;
			}

			intent = new Intent(this, ContentListActivity.class);

			bundle = new Bundle();
			bundle.putInt("size", contentList.size());
			for (int i = 0; i < contentList.size(); i++) {
				bundle.putString("item" + i, contentList.get(i).getName());
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, 3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and the request codes 1 to 5 decide which selection is
		// updated.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 1) {
				Bundle bun = data.getExtras();
				int pos = bun.getInt("sec");
				// Picking the province already chosen changes nothing, so the current city and
				// amount are kept.
				if(!provId.equals(provList.get(pos).getProvId())){
					
					
					tv_prov_name.setText(provList.get(pos).getProvName());
					provId = provList.get(pos).getProvId();
					cityList = provList.get(pos).getCityList();
					// The first city of the new province is selected automatically. This relies on
					// that province's cityList holding at least one entry.
					tv_city_name.setText(cityList.get(0).getCityName());
					cityId = cityList.get(0).getCityId();
					prodContent = "";
					prodList = null;
					tv_amount.setText("");
					
					// Province "991" shows the editable amount row tr_amount1, hides the picker
					// row and fetches no products. Other provinces restore the picker and fetch
					// amounts.
					if("991".equals(provId)){
						
						tr_amount1.setVisibility(View.VISIBLE);
						tr_amount.setVisibility(View.GONE);
						et_amount.setFocusable(true);
						et_amount.setFocusableInTouchMode(true);
						et_amount.requestFocus();
					}else{
						tr_amount1.setVisibility(View.GONE);
						tr_amount.setVisibility(View.VISIBLE);
						getPhoneProdContent();
					}
					
				}
			} else if (requestCode == 2) {
				Bundle bun = data.getExtras();
				int pos = bun.getInt("sec");
				if(!cityId.equals(cityList.get(pos).getCityId())){
					tv_city_name.setText(cityList.get(pos).getCityName());
					cityId = cityList.get(pos).getCityId();
					prodContent = "";
					prodList = null;
					tv_amount.setText("");
					// Under "991" a city change only clears the amount state, because amounts are
					// typed rather than fetched.
					if("991".equals(provId)){
					}else{
						getPhoneProdContent();
					}
					
				}
			} else if (requestCode == 3) {
				Bundle bun = data.getExtras();
				int pos = bun.getInt("sec");
				if(!isTypeId.equals(contentList.get(pos).getId())){
					tv_ispType.setText(contentList.get(pos).getName());
					isTypeId = contentList.get(pos).getId();
					prodContent = "";
					prodList = null;
					tv_amount.setText("");
					if("991".equals(provId)){
					}else{
						getPhoneProdContent();
					}
					
				}
			} else if (requestCode == 4) {
				Bundle bun = data.getExtras();
				int pos = bun.getInt("sec");
				// pos indexes prodList as it was when the picker opened. A selection change in
				// between would have set prodList to null.
				tv_amount.setText(prodList.get(pos).getProdContent());
				prodContent = prodList.get(pos).getProdContent();
				
			} else if (requestCode == 5) {
				// Login finished with RESULT_OK, so the order is retried with the selection and
				// number saved earlier.
				attemptOrderBuy();	
			}
			break;

		default:
			break;

		}
	}

}
