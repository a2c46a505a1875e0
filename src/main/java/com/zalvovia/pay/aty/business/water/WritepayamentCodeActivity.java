/*
 * Looks up a utility bill (water or electricity, chosen by the "type" extra) for the QUERY_NO and
 * city_code it is started with, lets the user confirm or raise the amount, places a signed order
 * and hands the result to a card-reader screen. initView binds the views and sends the lookup
 * right away. Its success handler fills payAmt, the customer name, field59 and a new PaymentModel,
 * all of which the confirm path relies on. Confirm validates the amount and optional SMS number
 * and then calls order(). orderHandler verifies the reply, completes the model and calls
 * selectDevice, which picks the next activity from the bound hardware type.
 */
package com.zalvovia.pay.aty.business.water;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.business.box.BoxActivity;
import com.zalvovia.pay.aty.business.boxIc.BoxIcActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.aty.model.PaymentModel;
import com.zalvovia.pay.aty.payment.PaymentC821Activity;
import com.zalvovia.pay.aty.payment.PaymentQPosActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.RechargeOrderReponseParams;
import com.zalvovia.pay.bean.RequestParamspayOrder;
import com.zalvovia.pay.bean.RequestPayementSearchBean;
import com.zalvovia.pay.bean.ResponseParamsPaymentSearch;
import com.zalvovia.pay.business.bbpos.BbPosActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The class is its own OnClickListener, so back, confirm, clear-phone and contact-pick all go
 * through one switch on view id.
 */
public class WritepayamentCodeActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout back_iv;
	private TextView class_title_tv;
	private TextView payorderid_tv;
	private TextView username_tv;
	private EditText payamount_tv;
	/**
	 * Amount text captured on confirm with trailing dots removed; selectDevice also passes it to
	 * the C821 screen.
	 */
	String payamount_tv_str;
	private TextView payfeeamount_tv;
	private Button confirm_bt;
	private CheckBox freenotifie_ck;
	private EditText notifyPhoneNum_et;
	private TableRow messagesend_tb;
	private ImageView clearPhone;
	private ImageView addressPhone;
	/**
	 * Billing period sent unchanged with every lookup; nothing in this class reassigns it.
	 */
	private String recive_ym = "201505";
	/**
	 * Starts as "0"; confirm sets it to "1" and fills notifyMobileNo when the SMS box is checked,
	 * and both values go into the order request and the next screen's extras.
	 */
	String isSendSms = "0";
	String notifyMobileNo = "";
	/**
	 * Amount due as text from the lookup reply; it stays null until findInfo succeeds, and confirm
	 * parses it as the minimum allowed payment.
	 */
	private String payAmt;
	private int type;
	/**
	 * Created in findInfo's success path and completed by orderHandler with the order id and
	 * decrypted amount before it is passed on.
	 */
	private PaymentModel model;
	private String QUERY_NO;
	/**
	 * Code put on the model for the chosen device; each supported hardware type sets its own value
	 * in selectDevice.
	 */
	private String distinguish;
	private String city_code = "";
	/**
	 * Extra field from the lookup reply, with '&' and ';' replaced, sent back unchanged in the
	 * order request.
	 */
	private String field59;
	private String phonenum;
	private EncryptManager encryptManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writepayamentcode);
		initView();
	}
	public void initView() {
		Intent  in = getIntent();
		 // The default of 0 matches neither branch below, so the title keeps its layout text.
		 type = in.getIntExtra("type", 0);
		 city_code = in.getStringExtra("city_code");
		 QUERY_NO = in.getStringExtra("QUERY_NO");
		
		
		back_iv = (LinearLayout) findViewById(R.id.back_iv);
		class_title_tv = (TextView) findViewById(R.id.class_title_tv);
		payorderid_tv = (TextView) findViewById(R.id.payorderid_tv);
		username_tv = (TextView) findViewById(R.id.username_tv);
		payamount_tv = (EditText) findViewById(R.id.payamount_tv);
		payfeeamount_tv = (TextView) findViewById(R.id.payfeeamount_tv);
		confirm_bt = (Button) findViewById(R.id.confirm_bt);
		
		freenotifie_ck=(CheckBox) findViewById(R.id.freenotifie_ck);
		// The listener is a field initialised at construction, so it already exists when it is
		// attached here.
		freenotifie_ck.setOnCheckedChangeListener(listener);
		freenotifie_ck=(CheckBox) findViewById(R.id.freenotifie_ck);
		messagesend_tb=(TableRow) findViewById(R.id.messagesend_tb);

		notifyPhoneNum_et = (EditText) findViewById(R.id.notifyPhoneNum_et);
		clearPhone = (ImageView) findViewById(R.id.clearPhone);
		addressPhone = (ImageView) findViewById(R.id.addressPhone);
		clearPhone.setOnClickListener(this);
		addressPhone.setOnClickListener(this);
		back_iv.setOnClickListener(this);
		confirm_bt.setOnClickListener(this);
		if (type == 1) { 
			class_title_tv.setText("自来水缴费");
			
		} else if (type == 2) {
			class_title_tv.setText("电力缴费");
		}
		payorderid_tv.setText(QUERY_NO);
		// The lookup is asynchronous; its reply fills the name and amount views later through
		// findInfo.
		searchPaymenInfo();
		payamount_tv.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				if (s.toString().contains(".")) {

					// Limits input to two decimals: "12.345" has indexOf(".")=2 and length 6, so
					// 6-1-2=3 > 2 and the text is cut to "12.34". Calling setText re-enters this
					// watcher with the shortened text.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						
						while (s.toString().endsWith(".")) {
							s = s.toString().substring(0, s.length() - 1);
							
						}
						payamount_tv.setText(s);
						payamount_tv.setSelection(s.length());
					}
				}
				
				  
				// Only a bare "." triggers this; it becomes "0." with the caret after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					payamount_tv.setText(s);
					payamount_tv.setSelection(2);
				}

				// A leading zero may only be followed by a dot: typing "05" resets the field to
				// "0", while "0.5" is kept.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						payamount_tv.setText(s.subSequence(0, 1));
						payamount_tv.setSelection(1);
						return;
					}
				}

			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
			
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			this.finish();
			break;
		case R.id.clearPhone:
			notifyPhoneNum_et.setText("");
			break;
			
		case R.id.addressPhone:
			Intent addressin = new Intent();
			addressin.setAction(Intent.ACTION_PICK);
			addressin.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(addressin, 12);
		
			break;
		case R.id.confirm_bt:
			// An empty field stops here before anything is parsed.
			if(StringUtil.isEmpty(payamount_tv.getText().toString())){
					Toast.makeText(this, "请输入金额", Toast.LENGTH_SHORT).show();
					return;
				}
			
			// username_tv is set in code only by findInfo's success path, which also sets payAmt,
			// so this check keeps confirm from running before a lookup has succeeded.
			if (!StringUtil.isEmpty(""+username_tv.getText())) {
				payamount_tv_str = ""+payamount_tv.getText();
				
				try {
					double amt_double = Double.parseDouble(payamount_tv.getText().toString());
					
					// Written as a negation so NaN is rejected as well as values of 1e7 or more;
					// non-numeric text fails parsing and is handled in the catch below.
					if(!(amt_double<1e7)){
						Toast.makeText(getApplicationContext(), "输入金额无效", Toast.LENGTH_SHORT).show();
					
						payamount_tv.setSelection(payamount_tv.getText().length());
						return;
					}
				} catch (NumberFormatException e1) {
					Toast.makeText(getApplicationContext(), "输入金额无效", Toast.LENGTH_SHORT).show();
			
					payamount_tv.setSelection(payamount_tv.getText().length());
					e1.printStackTrace();
					return;
				}

				// Text longer than 10 characters skips the rest of the branch without a message.
				if (!StringUtil.isEmpty(payamount_tv_str)
						&& payamount_tv_str.length() <= 10) {
					if(freenotifie_ck.isChecked()){
						// The phone number is required and must pass StringUtil.isMobleNumber only
						// when the SMS box is checked.
						phonenum=notifyPhoneNum_et.getText().toString().trim();
						if(StringUtil.isEmpty(phonenum)){
							notifyPhoneNum_et.setError("请输入手机号");
							return ;
						}else if(!StringUtil.isMobleNumber(phonenum)){
							notifyPhoneNum_et.setError("手机号错误");
							return ;
						}
					}
		
					// Strips trailing dots, so "12." becomes "12" and is written back to the
					// field.
					while (payamount_tv_str.endsWith(".")) {
						payamount_tv_str = payamount_tv_str.substring(0,payamount_tv_str.length() - 1);
							
					}
					
					  if(!StringUtil.isEmpty(payamount_tv_str)){
						  payamount_tv.setText(payamount_tv_str);
					  }
						if (payamount_tv_str.indexOf(".") != -1) {

							// A dot at index 0 is refused; the text watcher normally turns a lone
							// "." into "0." first.
							if (payamount_tv_str.indexOf(".") == 0) {

								Toast.makeText(WritepayamentCodeActivity.this,
										"你输入的是无效金额", Toast.LENGTH_SHORT)
										.show();
								return;
							}
							try {
								String[] transfernumSplit = payamount_tv_str
										.split("\\.");
								String someNumStr = "";
								String floatNumStr = "";
								if (transfernumSplit.length > 1) {
									someNumStr = transfernumSplit[0];
									floatNumStr = transfernumSplit[1];
								} else {
									someNumStr = transfernumSplit[0];
								}
								// split on a literal dot: "1.2.3" gives three parts, which clears
								// the field and shows the multiple-dots message.
								if (transfernumSplit.length > 2) {
									Toast.makeText(
											WritepayamentCodeActivity.this,
											"输入多个小数点！", Toast.LENGTH_SHORT).show();
									payamount_tv.setText("");
									return;
								}

							} catch (Exception e) {
								Toast.makeText(WritepayamentCodeActivity.this,
										"你输入的是无效金额", Toast.LENGTH_SHORT)
										.show();
								return;
							}
						}
					// The entered amount may exceed the amount due but not fall below it: with
					// payAmt "35.20", entering "30" shows the too-small message and no order is
					// placed. When payAmt is "0.00", an entry of 0 passes this test and is caught
					// by the zero check next.
					if(Double.parseDouble(payamount_tv_str)<0
							|| Double.parseDouble(payamount_tv_str)<Double.parseDouble(payAmt)){
						Toast.makeText(this, "缴费金额不能小于应付金额！", Toast.LENGTH_LONG).show();
					}else if(Double.parseDouble(payamount_tv_str)==0){
						Toast.makeText(this, "缴费金额不能为0！", Toast.LENGTH_LONG).show();
					}else{
						// The SMS flag and number are captured only after all checks pass, just
						// before order() reads them.
						if(freenotifie_ck.isChecked()){
							isSendSms = "1";
							notifyMobileNo = notifyPhoneNum_et.getText().toString().trim();
						}
						order();
				}
				}
			}
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {

		// Request code 12 matches the contact pick started from the addressPhone click.
		case 12:
		
			if(data==null){
				
				return;
			}
			
			String phoneNumber = null;
	         Uri contactData = data.getData();
	         if (contactData != null) {
	             // The picked contact's row gives HAS_PHONE_NUMBER and _ID; the id is then used to
	             // query the phone table.
	             Cursor cursor = managedQuery(contactData, null, null, null, null);
	             if (cursor.moveToFirst()) {
	                 String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
	                 String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
	                 if (hasPhone.equalsIgnoreCase("1")) {
	                     hasPhone = "true";
	                 } else {
	                     hasPhone = "false";
	                 }
	                
	                 if (Boolean.parseBoolean(hasPhone)) {
	                     Cursor phones = getContentResolver().query(
	                             ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
	                             null, 
	                             ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, 
	                             null, 
	                             null);
	                    
	                     // The loop keeps overwriting phoneNumber, so a contact with several
	                     // numbers ends up with the last one returned.
	                     while (phones.moveToNext()) {
	                    	 phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                     }
	                    
	                     phones.close();
	                     // The field is cleared first, so a contact without a readable number
	                     // leaves it empty; spaces are removed from a found number and the caret
	                     // goes to the end.
	                     notifyPhoneNum_et.setText("");
	                    if (phoneNumber != null) {
	                    	notifyPhoneNum_et.setText(phoneNumber.trim().replaceAll(" ", ""));
	                    }
	                    notifyPhoneNum_et.setSelection(notifyPhoneNum_et.getText().toString().trim().length());
	                 }
	             }
	         }
			break;
		}
	}

	/**
	 * 水电煤缴费信息查询
	 */
	public void searchPaymenInfo(){
		// The encryption adapter is fetched and initialised before each request; failure shows the
		// error string and sends nothing.
		try {
			encryptManager = app.getAdapter(EncryptManager.class); 
			encryptManager.initEncrypt();
		} catch (Exception e) {

			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return ;
		}
		// The query number is DES-encrypted before it is sent; type goes as its decimal string,
		// with city_code and the billing period as they are.
		RequestPayementSearchBean request=RequestParamesUtil.getPayement(app, city_code, 
				encryptManager.getEncryptDES(QUERY_NO), (type+""),recive_ym);
		request.setMobKey(encryptManager.getMobKey());
		
		// The signature covers exactly these six fields, and the names array and map keys must
		// match for getMobResSign to sign the same values.
		String paramNames[] = {"seq","funCode","IMEI","MAC","IP","mobKey"};
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey",request.getMobKey()); 
		try {
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return ;
		}
		
		Gson gson =new Gson();
		String strRequest =gson.toJson(request);
		Log.d("url", strRequest);
		// The reply comes back through findInfo's callbacks.
		findInfo.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
	}
	
	

	 /**
	  * Handles the lookup reply. On success it verifies the signature over the reply's own
	  * parameter names and map, then fills the view and fields the confirm path needs. A verify
	  * exception returns without a message, and a false result shows a message and leaves payAmt
	  * unset.
	  */
	 private HttpsHandler findInfo=new HttpsHandler(){

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			Log.d("查询客户失败", msg.obj.toString());
			
		}
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Log.d("查询客户", msg.obj.toString());
			Gson gson=new Gson();
			ResponseParamsPaymentSearch response=gson.fromJson(msg.obj.toString(),ResponseParamsPaymentSearch.class);
				
			String[] paramNames=response.getResParamNames();
			Map<String, String> map=response.getResMap();
			boolean flag;
			try {
				flag = encryptManager.verifyMobRequestSign( paramNames,map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			
			if(!flag){
				Toast.makeText(WritepayamentCodeActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
				return;
			}
			else{
				payAmt=response.getExchgAmt();
				username_tv.setText(response.getCustName());
				// An amount due of "0.00" leaves the field empty and shows "0.00" only as a hint,
				// so the user has to type an amount.
				payamount_tv.setText(payAmt.equals("0.00")?"":payAmt);//应缴费金额为空的处理
				payamount_tv.setHint(payAmt.equals("0.00")?"0.00":payAmt);
				payamount_tv.setSelection(payamount_tv.getText().toString().length());
				Log.i("123", "实际应付金额" + response.getExchgAmt());
				
				
				field59=response.getField59();
				if(!StringUtil.isEmpty(field59)){
					// Replaces '&' with '+' and ';' with '-' before the value is reused in the
					// order request.
					field59 = field59.replaceAll("&", "+");
					field59 = field59.replaceAll(";", "-");
				}
				
				model = new PaymentModel();
				model.setPayAmt(response.getExchgAmt());
				
				
			}
		}

	 };
	 
	 
	 public void order() {
			try {
				// The adapter is fetched again because selectDevice sets encryptManager to null
				// after a successful order.
				encryptManager = app.getAdapter(EncryptManager.class); 
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return ;
			}
			// The user id, the amount exactly as shown in the field and the query number are
			// DES-encrypted; field59, type, city_code and the SMS settings are passed as they are.
			RequestParamspayOrder requestOrder=RequestParamesUtil.getPaymentOrder(app, 
					encryptManager.getEncryptDES(app.getBaseBean().getUserId()), 
					encryptManager.getEncryptDES(payamount_tv.getText()+""),field59,(type+""),
					city_code,encryptManager.getEncryptDES(QUERY_NO),isSendSms, notifyMobileNo);
			requestOrder.setMobKey(encryptManager.getMobKey());
			
			// Unlike the lookup, the order signs over the names and map that the request object
			// supplies itself.
			String paramNames[] =requestOrder.getParamNames();
			Map<String, String> map = requestOrder.getMap();
			
			try {
				requestOrder.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			
			Gson gson =new Gson();
			String request =gson.toJson(requestOrder);
			Log.d("下订单", "发送下订单请求");
			orderHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, request);
		}
	
	
	
	/**
	 * Handles the order reply. It verifies the signature; a verify exception or a false result
	 * shows the same message and stops. On success it puts the order id and decrypted amount on
	 * the model from the lookup, then chooses a device.
	 */
	private HttpsHandler orderHandler=new HttpsHandler(){

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
			
		}
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			
		}
		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			
		}
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson=new Gson();
			// The JSON string is null-guarded before parsing, but the log line after it still
			// calls msg.obj.toString().
			String json = msg.obj != null ? msg.obj.toString() : null;
			RechargeOrderReponseParams response=gson.fromJson(json,RechargeOrderReponseParams.class);
			Log.e("自来水缴费json：", msg.obj.toString());
			String[] paramNames=response.getParamNames();
			Map<String,String> map=response.getMap();
			boolean flag;
			try {
				flag = encryptManager.verifyMobRequestSign( paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(WritepayamentCodeActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(!flag){
				Toast.makeText(WritepayamentCodeActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
				return;
			}
			else{
				Log.d("缴费下订单结果", msg.obj.toString());
				model.setTorderId(response.getTorderId());
				// The model's amount is replaced by the server-confirmed, decrypted value from the
				// order reply.
				model.setPayAmt(encryptManager.getDecryptDES(response.getPayAmt()));
				selectDevice(model);
			}
		}
		
	};
	 
	 

	/**
	 * Starts the payment screen for the bound hardware type, or asks the user to bind a device
	 * when none is recorded.
	 */
	public void selectDevice(PaymentModel model) {
			app = (BaseApplication) getApplication();
			Intent intent = new Intent();
			// A null or empty hard_type goes to the bind-device dialog; any other value not listed
			// below only shows a message.
			if(app.getBaseBean().getHard_type()!= null&&!app.getBaseBean().getHard_type().equals("")){
			// Mapping: "2" opens BoxActivity, "9" BbPosActivity, "8" PaymentC821Activity with the
			// amount text, "6" BoxIcActivity, and "4" PaymentQPosActivity with query number, city
			// code and type; each sets its own distinguish code.
			if("2".equals(app.getBaseBean().getHard_type())) {
				distinguish ="0";
				intent.setClass(this, BoxActivity.class);
				
			} else if("9".equals(app.getBaseBean().getHard_type())){
				distinguish ="4";
				intent.setClass(this, BbPosActivity.class);
				intent.putExtra("type", "recive");
				
			}else if("8".equals(app.getBaseBean().getHard_type())) {
				distinguish ="3";
				intent.setClass(this, PaymentC821Activity.class);
				intent.putExtra("payamount_tv", payamount_tv_str);
				
			}else if("6".equals(app.getBaseBean().getHard_type())) {
				distinguish = "6";
				intent.setClass(this, BoxIcActivity.class);
				
			} else if("4".equals(app.getBaseBean().getHard_type())) {
				distinguish = "7";
				intent.setClass(this, PaymentQPosActivity.class);
				intent.putExtra("QUERY_NO", QUERY_NO);
				intent.putExtra("city_code", city_code);
				intent.putExtra("type", type);
				
			}else{
				Toast.makeText(this, "暂不支持您的设备", Toast.LENGTH_SHORT).show();
				return;
			}
			// The model carries the routing data whatever screen was chosen; the SMS flags and
			// operType go as separate extras.
			model.setHardType(app.getBaseBean().getHard_type());
			model.setDistinguish(distinguish);
			model.setPayType(type+"");
			model.setQueryNo(QUERY_NO);
			model.setCity_code(city_code);
			intent.putExtra("model", model);
			
			intent.putExtra("isSendSms", isSendSms);
			intent.putExtra("notifyMobileNo", notifyMobileNo);
			
			//operType: "91"自来水缴费  "92"电力缴费
			if(type == 1){
				intent.putExtra("operType", "91");
			}else if(type == 2){
				intent.putExtra("operType", "92");
			}
			
			// Cleared once the order is handed off; order() and searchPaymenInfo fetch it again
			// before their next use.
			encryptManager = null;
			startActivity(intent);
		}else{
			// The positive button opens UserActivity and closes the dialog; this screen stays open
			// underneath.
			Dialog dialog=new AlertDialog.Builder(this).setMessage("您还没有绑定设备，请去用户中心绑定").setPositiveButton("OK,去绑定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent in = new Intent();
					in.setClass(WritepayamentCodeActivity.this, UserActivity.class);
					startActivity(in);
					dialog.dismiss();
					
				}
			}).create();
			dialog.show();
		}
	}
 
	/**
	 * Shows the SMS phone row only while the box is checked; confirm reads the number only in that
	 * state too.
	 */
	CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				messagesend_tb.setVisibility(View.VISIBLE);
			} else {
				messagesend_tb.setVisibility(View.GONE);
			}
			
		}
		
	};
}
