/*
 * Shows a drawing pad for the cardholder's signature and sends the saved image on by one of
 * several routes picked from the launch extras. onCreate reads cardtype and, when a "type-box" key
 * is present, amt, cardBean and pwd; a userId extra also brings torderId and boxtype. On save, the
 * route is chosen like this: with no cardBean only the image path is returned; with cardtype and
 * no userId the card data and path are returned; with cardtype and a userId, orderpay sends a
 * signed payment whose verified reply opens the success screen and then uploads the signature
 * file; with no cardtype the PIN screen is started and its OK result is passed back.
 * encryptManager is shared by orderpay, payHandler, uploadPic and the upload handler, and is
 * fetched again before each request.
 */
package com.zalvovia.pay.aty.business.box;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.business.recharge.RechargeSuccessActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.RequestParamboxpaymobile;
import com.zalvovia.pay.bean.ResponseParamspaysuccess;
import com.zalvovia.pay.custom.signature.DrawView;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UserSignatureActivity extends BaseActivity implements View.OnClickListener{
	private DrawView drawView;
	private Button btn_save_signature;
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private TextView action_bar_title;
	private CardBean cardBean=null;
	private Intent intent=null;
	private String bitmapPath;
	private String amt;
	private String pwd;
	/**
	 * Set from the "userId" extra; a non-null value turns the save button toward payment or
	 * forwards the order ids.
	 */
	private String useId=null;
	private String torderId=null;
	private EncryptManager encryptManager = null;
	private String usertype="";
	private String TAG = "UserSignatureActivity";
	private Bitmap bitmap = null;
	private String cardtype;
	/**
	 * Set only after a verified payment, then uploaded; it is deleted only when the upload reply
	 * verifies.
	 */
	private File file;
	/**
	 * orderid, merId and transTime are filled from the payment reply just before uploadPic reads
	 * them.
	 */
	private String orderid;
	private String boxtype;
	private boolean isReturnPWD;
	private String merId;
	private String transTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawView = new DrawView(this);
		this.setContentView(R.layout.activity_user_signature);
		drawView = (DrawView) findViewById(R.id.dv_signature);
		drawView.setBackgroundResource(R.drawable.qianming);
		intent = getIntent();
		if(intent!=null&&intent.getExtras()!=null){
			try{
				cardtype=intent.getStringExtra("cardtype");
			}catch (Exception e) {
				e.printStackTrace();
			}
			Bundle bundle = intent.getExtras();
			// Amount, card and PIN are read only when the "type-box" key is present; otherwise
			// cardBean stays null, and saving just returns the image path.
			if(bundle.containsKey("type-box")){
				amt = bundle.getString("amt");
				cardBean = (CardBean) bundle.getSerializable("cardBean");
				pwd=intent.getStringExtra("pwd");
			}
			if(intent.getStringExtra("userId")!=null){
				useId=intent.getStringExtra("userId");
				torderId=intent.getStringExtra("torderId");
				boxtype = getIntent().getStringExtra("boxtype");
			}
		}
	}

	protected void onStart() {
		super.onStart();
		// Views and listeners are bound again on every start, not once in onCreate.
		initView();
		
	}
	private void initView(){
		btn_save_signature = (Button) findViewById(R.id.btn_save_signature);
		btn_save_signature.setOnClickListener(this);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_left.setOnClickListener(this);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_right.setOnClickListener(this);
		action_bar_title = (TextView)findViewById(R.id.action_bar_title);
		action_bar_title.setText("持卡人签字");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.action_bar_left:
			this.finish();
			break;
		case R.id.action_bar_right:
			// Jumps to the app centre and closes this screen without setting a result.
			intent = new Intent(this,AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_save_signature:
			try{
				bitmapPath=drawView.saveSignature();
				// A return of "no" means nothing was drawn: the user is prompted and the screen
				// stays open. A thrown exception leaves bitmapPath null; the user is told and the
				// screen stays open too.
				if("no".equals(bitmapPath)){
					Toast.makeText(UserSignatureActivity.this, "请签名", Toast.LENGTH_SHORT).show();
					break;
					
				}
			} catch(Exception e) {
				bitmapPath = null;
				Toast.makeText(UserSignatureActivity.this, "签名保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
			// Disabled before any route runs so a second tap cannot send twice; only orderpay's
			// encryption failures turn it back on.
			btn_save_signature.setEnabled(false);
			if(cardBean==null){
				Intent intent1 = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("signature", bitmapPath);
				intent1.putExtras(bundle);
				setResult(RESULT_OK, intent1);
				this.finish();
			}else if(cardtype!=null){
				if(useId==null){
					Intent intent = new Intent();
					// Only non-null values are copied, so the caller must handle missing extras.
					if(cardBean!=null){
						intent.putExtra("cardBean", cardBean);
					}
					if(amt!=null){
						intent.putExtra("amt", amt);
					}
					if(pwd!=null){
						intent.putExtra("pwd", pwd);
					}
					if(bitmapPath!=null){
						intent.putExtra("signature", bitmapPath);
					}
					setResult(RESULT_OK, intent);
					this.finish();
				}else{
					orderpay();
				}
			}else{
				Intent intent = new Intent(UserSignatureActivity.this,BoxSwiperGetPinActivity.class);
				Bundle bundle = new Bundle();
				// The "type-box" marker and the card data are forwarded, and request code 1 is
				// matched in onActivityResult.
				bundle.putString("type-box", "type-box");
				bundle.putString("signature", bitmapPath);
				if (cardBean != null) {
					bundle.putSerializable("cardBean", cardBean);
				}
				if (amt != null) {
					bundle.putString("amt", amt);
				}
				intent.putExtras(bundle);
				if(useId!=null){
					intent.putExtra("useId", useId);
					intent.putExtra("torderId", torderId);
					// boxtype is forwarded only when it is exactly "i21"; other values are
					// dropped.
					if("i21".equals(boxtype)){
						intent.putExtra("boxtype", "i21");
						
					}
				
				}
				startActivityForResult(intent, 1);
			}
			break;
		default:
			// Any other clicked view id is treated as a programming error.
			throw new IllegalArgumentException(getString(R.string.click_key_error));
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// The PIN screen's result is relayed: phoneNum is put even when null, and the
				// other extras only when present.
				CardBean cardBean = (CardBean) data.getSerializableExtra("cardBean");
				String pwd =data.getStringExtra("pwd");
				String amt = data.getStringExtra("amt");
				String signature = data.getStringExtra("signature");
				String phoneNum=data.getStringExtra("phoneNum");
				Intent intent = new Intent();
				intent.putExtra("phoneNum", phoneNum);
				if (cardBean != null) {
					intent.putExtra("cardBean", cardBean);
				}
				if (amt != null) {
					intent.putExtra("amt", amt);
				}
				if (pwd != null) {
					intent.putExtra("pwd", pwd);
				}
				if(signature!=null){
					intent.putExtra("signature", signature);
				}
				setResult(RESULT_OK, intent);
				this.finish();
			}else{
				// A non-OK result closes this screen too, without setting a result here.
				this.finish();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	/**
	 * 跳转到支付失败结果页
	 */
	public void setIntent() {
		// Opens the result screen with type "1" but leaves this screen running.
		Intent fail_intent = new Intent(this,BoxSwiperResultActivity.class);
		fail_intent.putExtra("type", "1");
		startActivity(fail_intent);
	}
	/**
	 * 订单支付请求回调，成功后上传持卡人签名图片
	 */
	private HttpsHandler payHandler = new HttpsHandler() {

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			setIntent();
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			setIntent();
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			String resp = null;
			if (msg.obj != null) {
				resp = msg.obj.toString();
			}
			ResponseParamspaysuccess response = gson.fromJson(resp, ResponseParamspaysuccess.class);
			String[] paramNames = { "seq", "funCode", "retCode", "torderId",
					"paySta", "orderAmt", "channelid", "userId" ,"orderId"};
			// The "sign" entry is carried next to the nine signed names so the check can compare
			// it.
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("torderId", response.getTorderId());
			map.put("paySta", response.getPaySta());
			map.put("orderAmt", response.getOrderAmt());
			map.put("channelid", response.getChannelid());
			map.put("userId", response.getUserId());
			map.put("orderId", response.getOrderId());
			map.put("sign", response.getSign());
			boolean flag = false;
			try {
				flag = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(UserSignatureActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// A false check only shows a toast; no screen is opened and nothing is uploaded.
			if (!flag) {
				Toast.makeText(UserSignatureActivity.this, "验签失败", Toast.LENGTH_SHORT).show();

			} else {
			    transTime=response.getDateTime();
				orderid=response.getTorderId();
				merId=response.getChannelid();
				Intent in = new Intent(UserSignatureActivity.this,RechargeSuccessActivity.class);
				Bundle budle = new Bundle();
				response.setOrderAmt(response.getOrderAmt());
				// The user id is decrypted while encryptManager is still set; it is set to null a
				// few lines later.
				response.setUserId(encryptManager.getDecryptDES(response.getUserId()));
				budle.putSerializable("response", response);
				in.putExtras(budle);
				startActivity(in);
				encryptManager=null;
				try {
					 // Any exception from building the file or starting the upload is caught and
					 // reported with a toast, so the success screen already opened is not
					 // affected.
					 file = new File(bitmapPath);
					uploadPic();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(UserSignatureActivity.this, "持卡人签名上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	private HttpsHandler uploadUserSignHandler = new HttpsHandler(){
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			
			Gson gson = new Gson();
			// The failure body is parsed for retMsg, which is appended to the toast.
			BaseResponseParams response = gson.fromJson(msg.obj.toString(),
					BaseResponseParams.class);
			encryptManager=null;
			Toast.makeText(UserSignatureActivity.this, "持卡人签名上传失败\n "+response.getRetMsg(), Toast.LENGTH_SHORT).show();
		
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			encryptManager=null;
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			boolean flag = false;
			Gson gson = new Gson();
			BaseResponseParams response = gson.fromJson(msg.obj.toString(),
					BaseResponseParams.class);
			// The upload reply is signed over only three fields.
			String[] paramNames = { "seq", "funCode", "retCode" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("sign", response.getSign());
			try {
				flag = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (flag) {
				encryptManager=null;
				Toast.makeText(UserSignatureActivity.this, "持卡人签名上传成功", Toast.LENGTH_SHORT).show();
				
				if(file!=null && file.exists()){
					file.delete();
					
				}
				
			}else{
				return;
			}
		}

		@Override
		public void onHttpSessionTimeOut(Message msg) {
			super.onHttpSessionTimeOut(msg);
		}
	};
	
	
	
	/**
	 * 上传图片
	 */
	private void uploadPic() {
		// A fresh manager is fetched because payHandler set the field to null; if setup fails, no
		// upload is sent.
		encryptManager = app.getAdapter(EncryptManager.class);
		try {
			encryptManager.initEncrypt();
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(UserSignatureActivity.this, "持卡人签名上传失败", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The order id, channel id and time come from the payment reply; the code "7010" and the
		// empty last argument are passed as-is, and postHttp sends the file with the request.
		String request_url = RequestParamesUtil.uploadPicture(app, encryptManager, orderid, merId,transTime, "7010", "");
		uploadUserSignHandler.postHttp(this, Constant.MOBILE_PAY_FRONT_UP_LOAD_PICTURE, request_url, file);
	}
	
	
	/**
	 * 订单转账
	 */
	public void orderpay(){
		// The flag turns false on encryption setup failure, which skips the request and turns the
		// save button back on so the user can retry.
		boolean flag = true;
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			flag = false;
			Log.isLoggable(TAG,Log.DEBUG);
			Toast.makeText(this, getString(R.string.encrypt_manager_error),Toast.LENGTH_SHORT).show();
			btn_save_signature.setEnabled(true);
		}
		if(flag){
			//参数请求构建
			RequestParamboxpaymobile request = RequestParamesUtil.getpaymobileparams((BaseApplication)getApplication(), encryptManager,cardBean,"156",encryptManager.getEncryptDES(pwd),
					encryptManager.getEncryptDES(useId),torderId,"4","","");
			String[] paramNames = request.getParams();
			Map<String, String> map = request.getMap();
			try {
				// The signature covers the names from getParams over the request map; a failure
				// turns the button back on and sends nothing.
				request.setSign(encryptManager.getMobResSign(
						paramNames, map));
			} catch (Exception e) {
				Log.isLoggable(TAG, Log.DEBUG);
				Toast.makeText(this, getString(R.string.encrypt_manager_error),Toast.LENGTH_SHORT).show();
				btn_save_signature.setEnabled(true);
				return;
			}
			Gson gson = new Gson();
			String request_str=gson.toJson(request);
			Log.isLoggable(TAG, Log.DEBUG);
			// The reply is handled by payHandler, which then leads to the signature upload.
			payHandler.getHttpsResponse(this,Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_str);
		}
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		this.setResult(RESULT_CANCELED);
	}
}
