/*
 * Collects a cardholder's drawn signature and then does one of three things: returns the image
 * path to the caller, sends a wallet payment request, or opens the PIN-entry screen. onCreate
 * reads the amount, card, password and order extras, and sets the ditiguish flag from the hardware
 * type. The save button picks the path. When a payment response passes sign verification, the
 * success screen opens and the signature file is uploaded with the order ID, channel ID and time
 * from that response. encryptManager is shared: orderpay and uploadPic each fetch and initialize
 * it, the handlers verify with it, and it is set to null after use.
 */
package com.minotec.ktb.finacial.swipcard;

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
import com.zalvovia.pay.bean.RequestParamswalletpay;
import com.zalvovia.pay.bean.ResponseParamspaysuccess;
import com.zalvovia.pay.custom.signature.DrawView;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FinacialUserSignatureActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Path returned by DrawView.saveSignature, or "no" when nothing was drawn; later wrapped in
	 * the File that gets uploaded.
	 */
	private String bitmapPath;
	private String amt;
	private String useId;
	private String torderId;
	private Button btn_save_signature;// 保存签名
	private LinearLayout action_bar_left;// 左上角：返回
	private CardBean cardBean = null;// 银行卡信息
	private Intent intent = null;// 跳转intent
	private TextView action_bar_title;// 标题
	private String pwd;// 密码
	private ImageView action_bar_right;// 右上角
	private DrawView drawView;// 画板
	/**
	 * Stays null when the extra is absent; when non-null, saving goes straight to payment and
	 * forces ditiguish to "4".
	 */
	private String cardtype;// 标示
	private EncryptManager encryptManager = null;
	private String usertype = "";
	private String transTime;
	/**
	 * Last argument to getwalletPay: "3" for hard type 8, "7" for hard type 4, overridden to "4"
	 * on save when cardtype is set, otherwise null.
	 */
	private String ditiguish;// 标识

	private String boxtype;
	private boolean isReturnPWD;

	private File file;
	private String TAG = "UserSignatureActivity";
	private Bitmap bitmap = null;

	private String merId;

	private String orderid;

	private String mac = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawView = new DrawView(this);
		setContentView(R.layout.activity_user_signature);
		drawView = (DrawView) findViewById(R.id.dv_signature);
		drawView.setBackgroundResource(R.drawable.qianming);
		intent = getIntent();
		if (intent != null && intent.getExtras() != null) {

			Bundle bundle = intent.getExtras();
			amt = bundle.getString("amt");
			cardBean = (CardBean) bundle.getSerializable("cardBean");
			pwd = intent.getStringExtra("pwd");
			// Order, card-type and MAC data are read only when a userId extra is present.
			if (intent.getStringExtra("userId") != null) {
				useId = intent.getStringExtra("userId");
				torderId = intent.getStringExtra("torderId");
				cardtype = getIntent().getStringExtra("cardtype");// 可能为空
				// For hard type "8", the MAC extra is stored in cardBean's format ID, so cardBean
				// must already be non-null here.
				if ("8".equals(app.getBaseBean().getHard_type())) {
					mac = intent.getStringExtra("macValue");
					cardBean.setFormatID(mac);
					ditiguish = "3";
				}
				if ("4".equals(app.getBaseBean().getHard_type())) {
					ditiguish="7";
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so the views and listeners are bound again each time the screen
		// becomes visible.
		initView();
	}

	private void initView() {
		// 保存签名
		btn_save_signature = (Button) findViewById(R.id.btn_save_signature);
		btn_save_signature.setOnClickListener(this);

		// 左上角
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_left.setOnClickListener(this);

		// 右上角
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_right.setOnClickListener(this);

		// 上方标题
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText("持卡人签字");

	}
	
	//DES解密，密钥验签
	private HttpsHandler payHandler = new HttpsHandler(){

		// Re-enables the save button so the user can retry after a network error or a failed
		// payment call.
		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			btn_save_signature.setEnabled(true);
			Toast.makeText(FinacialUserSignatureActivity.this, "付款失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			btn_save_signature.setEnabled(true);
			Toast.makeText(FinacialUserSignatureActivity.this, "付款失败",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			String jsonStr = null;
			if (msg.obj != null) {
				jsonStr = msg.obj.toString();
			}
			ResponseParamspaysuccess response = gson.fromJson(jsonStr,
					ResponseParamspaysuccess.class);
			// Field names, in the order the sign check uses them; "sign" is put in the map but is
			// not one of the signed names.
			String[] paramNames = new String[] {"seq",
					"funCode", "retCode", "torderId", "paySta", "orderAmt",
					"channelid", "userId", "orderId"};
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
				Toast.makeText(FinacialUserSignatureActivity.this, "验签失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!flag) {
				Toast.makeText(FinacialUserSignatureActivity.this, "验签失败",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// uploadPic sends these three values with the picture, so they must be set before it
			// runs.
			transTime = response.getDateTime();
			orderid = response.getTorderId();
			merId = response.getChannelid();
			Intent in = new Intent(FinacialUserSignatureActivity.this,
					RechargeSuccessActivity.class);
			Bundle budle = new Bundle();
			response.setOrderAmt(response.getOrderAmt());
			// The user ID arrives DES-encrypted and is decrypted before the response goes to the
			// success screen.
			response.setUserId(encryptManager.getDecryptDES(response.getUserId()));
			budle.putSerializable("response", response);
			in.putExtras(budle);
			startActivity(in);
			// Cleared here; uploadPic fetches and initializes a manager again before the upload
			// handler verifies with it.
			encryptManager=null;
			try {
				// A null bitmapPath makes the File constructor throw NullPointerException, which
				// is caught here, so the upload is skipped.
				file = new File(bitmapPath);
				uploadPic();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;

		case R.id.action_bar_right:
			intent = new Intent(this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.btn_save_signature:// 保存签名
			try {
				// saveSignature returns "no" when the board is empty; an exception leaves no
				// usable path.
				bitmapPath = drawView.saveSignature();
				if ("no".equals(bitmapPath)) {
					Toast.makeText(this, "请签名", Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				bitmapPath = null;
				Toast.makeText(this, "签名保存失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// Disabled to block double submission; only payment error or failure, or a signing
			// setup failure in orderpay, enables it again.
			btn_save_signature.setEnabled(false);
			// Without a card, the signature path is simply returned to the caller with RESULT_OK.
			if(cardBean==null){
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("signature", bitmapPath);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}else {
				// Example: hard type "8" with cardtype set means onCreate sets ditiguish to "3",
				// this branch changes it to "4", and orderpay runs.
				if(cardtype!=null||"8".equals(app.getBaseBean().getHard_type())||"4".equals(app.getBaseBean().getHard_type())){
				if (cardtype != null) {
					ditiguish="4";
				}
				orderpay();
			} else {
				// 填写密码
				Intent data = new Intent(this, FinacialSwiperGetPinActivity.class);
				// Otherwise PIN entry comes next; the signature path, card, amount and order are
				// forwarded, with the user ID under the key "useId".
				Bundle bundle1 = new Bundle();
				bundle1.putString("type-box", "type-box");
				bundle1.putString("signature", bitmapPath);
				if (cardBean != null) {
					bundle1.putSerializable("cardBean", cardBean);// 账户
				}
				if (amt != null) {
					bundle1.putString("amt", amt);
				}
				data.putExtras(bundle1);
				if (useId!=null) {
					data.putExtra("useId", useId);
					data.putExtra("torderId", torderId);
				}
				startActivity(data);
				finish();
			}
			}
			break;

		default:
			throw new IllegalArgumentException(getString(R.string.click_key_error));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 relays the card, PIN, amount, signature and phone number from the
		// returned Intent to this activity's caller; any result other than OK just finishes.
		switch (requestCode) {

		case 1:
			if (resultCode == RESULT_OK) {
				CardBean cardBean = (CardBean) data
						.getSerializableExtra("cardBean");
				String pwd = data.getStringExtra("pwd");// 获取密码
				String amt = data.getStringExtra("amt");
				String signature = data.getStringExtra("signature");
				String phoneNum = data.getStringExtra("phoneNum");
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
				if (signature != null) {
					intent.putExtra("signature", signature);// 获取签名
				}
				setResult(RESULT_OK, intent);
				finish();
			} else {
				finish();
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 图片上传
	private void uploadPic() {
		// If key setup fails, the upload is dropped and the local signature file is kept.
		encryptManager = app.getAdapter(EncryptManager.class);
		try {
			encryptManager.initEncrypt();
		} catch (Exception e) {//密钥生成异常
			e.printStackTrace();
			return;
		}
		// Builds the upload request from the order ID, channel ID and time saved from the payment
		// response.
		String request_url = RequestParamesUtil.uploadPicture(
				app, encryptManager, orderid,
				merId, transTime, "7010", "");
		uploadUserSignHandler.postHttp(this,
				Constant.MOBILE_PAY_FRONT_UP_LOAD_PICTURE, request_url, file);
	}

	private HttpsHandler uploadUserSignHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}
		
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			Gson gson = new Gson();
			// Failure bodies are parsed as BaseResponseParams so the server's retMsg can be shown.
			BaseResponseParams response = gson.fromJson(msg.obj.toString(),
					BaseResponseParams.class);
			encryptManager = null;
			Toast.makeText(FinacialUserSignatureActivity.this,
					"持卡人签名上传失败\n " + response.getRetMsg(), Toast.LENGTH_SHORT)
					.show();

		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			encryptManager = null;
		}
		// 验签, 成功后删除图片
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			BaseResponseParams response = gson.fromJson(msg.obj.toString(),
					BaseResponseParams.class);
			// Only these three fields are signed; on a verification exception or mismatch the
			// method returns early, so encryptManager stays set and the file is kept.
			String[] paramNames = new String[] { "seq", "funCode",
					"retCode" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("sign", response.getSign());
			boolean flag = false;
			try {
				flag = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (!flag) {
				return;
			}
			encryptManager = null;
			Toast.makeText(FinacialUserSignatureActivity.this, "持卡人签名上传成功",
					Toast.LENGTH_SHORT).show();
			// The local signature image is deleted only after a verified successful upload.
			if (file != null && file.exists()) {
				file.delete();
			}
		}

		@Override
		public void onHttpSessionTimeOut(Message msg) {
			super.onHttpSessionTimeOut(msg);
		}
	};
	
	public void orderpay() {
		RequestParamswalletpay request;
		// The fixed value "156" is passed as the channel ID.
		String account = "156";
		String chanelId = account;
		String userid = useId;
		String pass = pwd;
		String taccoutId = app.getBaseBean().getTaccountId();

		// The amount is written into the card's PSAM number field before the request is built from
		// cardBean.
		cardBean.setPsamNo(amt);
		try {
			// Each payment attempt fetches and initializes the manager again; if that fails, the
			// button is enabled again so the user can retry.
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			btn_save_signature.setEnabled(true);
			return;
		}
		// Password, account ID and user ID are DES-encrypted with the manager just initialized;
		// torderId links this payment to the earlier order.
		request = RequestParamesUtil.getwalletPay(
				(BaseApplication) getApplication(), encryptManager, cardBean,
				chanelId, encryptManager.getEncryptDES(pass),
				encryptManager.getEncryptDES(taccoutId), null,
				encryptManager.getEncryptDES(userid), torderId, // 串联流水ID
				ditiguish);//设置标示
		String[] paramNames = request.getParams();// 获取请求所需参数的名称
		Map<String, String> map = request.getMap();// 获取请求的参数
		try {
			// The signature covers the parameter names reported by getParams, taken from the map
			// built with them.
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			Log.e(TAG, "getMobResSign", e);
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			btn_save_signature.setEnabled(true);
			return;
		}
		// 对象转换成json
		Gson gson = new Gson();
		// The signed request is posted as JSON to the front server; payHandler handles the reply.
		String request_str = gson.toJson(request);
		// 建立连接post 请求
		payHandler.getHttpsResponse( this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_str);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
	}
}
