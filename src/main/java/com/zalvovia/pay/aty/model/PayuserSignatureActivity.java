/*
 * Collects a cardholder's handwritten signature, sends a signed card payment request, and once the
 * payment response's signature verifies, compresses the saved signature image and uploads it
 * against the returned order. Control runs from the save button through orderpay, then
 * payHandler.onHttpSuccess, smallPic and uploadPic, to uploadUserSignHandler.onHttpSuccess, which
 * opens the payment result screen. The payment model, card bean, SMS flag and notify number arrive
 * through the launching Intent in onCreate. bitmapPath, orderid, merId, transTime and file are
 * filled at each step and read by the later ones, so the steps must run in that order. Each
 * request step fetches and initializes the EncryptManager before signing.
 */
package com.zalvovia.pay.aty.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.business.order.BMJFOrderDetailsActivity;
import com.zalvovia.pay.aty.business.water.PaymentResult;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.RequestParamboxpaymobile;
import com.zalvovia.pay.bean.RequestPaymentParams;
import com.zalvovia.pay.bean.ResponseParamspaysuccess;
import com.zalvovia.pay.custom.signature.DrawView;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.ImageUtils;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

//持卡人签名界面，签名后发起支付并上传签名
public class PayuserSignatureActivity extends BaseActivity implements
		View.OnClickListener {

	private CardBean cardBean = null;
	private Intent intent = null;
	private String useId = null;
	private String torderId = null;
	private String pwd = "";
	private String mac = "";
	private TextView phoneTv;
	private String phoneNum;
	private DrawView drawView;
	private Button btn_save_signature;
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private TextView action_bar_title;
	private String amt;
	private Bitmap bitmap = null;
	/**
	 * transTime, orderid and merId are set only from a verified payment response and are then
	 * passed into the signature upload request.
	 */
	private String transTime;
	private String orderid;
	private String merId;
	private boolean isReturnPWD;
	/**
	 * Holds the path returned by the signature view; the payment success handler checks it again
	 * before compressing and uploading.
	 */
	private String bitmapPath;
	/**
	 * The compressed signature file that is uploaded; it is deleted only after a verified upload
	 * success.
	 */
	private File file;
	private Dialog dialog;
	/**
	 * The "0" default is replaced in onCreate by getStringExtra, which yields null when the
	 * launching Intent has no such extra.
	 */
	private String isSendSms = "0";
	private String notifyMobileNo;
	private String userId;
	private PaymentModel model;
	private EncryptManager encryptManager = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		drawView = new DrawView(this);
		setContentView(R.layout.activity_user_signature);
		// From here drawView refers to the layout's signature view, which is the one the save
		// button reads.
		drawView = (DrawView) this.findViewById(R.id.dv_signature);
		drawView.setBackgroundResource(R.drawable.qianming);
		encryptManager = app.getAdapter(EncryptManager.class);
		intent = getIntent();
		if (intent != null) {
			// onClick and orderpay dereference model and cardBean without null checks, so the
			// launching Intent must supply both.
			model = (PaymentModel) intent.getSerializableExtra("model");
			cardBean = (CardBean) intent.getSerializableExtra("cardBean");
			isSendSms = intent.getStringExtra("isSendSms");
			notifyMobileNo = intent.getStringExtra("notifyMobileNo");

		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Because initView runs in onStart, views and listeners are bound again each time the
		// screen becomes visible; repeated calls just set the same listeners and title.
		initView();
	}

	private void initView() {
		btn_save_signature = (Button) this.findViewById(R.id.btn_save_signature);
		btn_save_signature.setOnClickListener(this);
		action_bar_left = (LinearLayout) this
				.findViewById(R.id.action_bar_left);
		action_bar_left.setOnClickListener(this);
		action_bar_right = (ImageView) this
				.findViewById(R.id.action_bar_right);
		action_bar_right.setOnClickListener(this);
		action_bar_title = (TextView) this
				.findViewById(R.id.action_bar_title);
		action_bar_title.setText("持卡人签字");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.action_bar_left:
			// With a platform order id present, back opens a dialog offering the order centre or
			// cancelling; without one the screen closes with RESULT_CANCELED.
			if (model.getTorderId() != null) {
				setDialog("是否取消继续支付？若要继续支付，请去订单中心继续未支付的订单"); 
			}else{
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		// 主页按钮
		case R.id.action_bar_right:
			intent = new Intent(this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_save_signature:// 保存签名
			try {
				bitmapPath = drawView.saveSignature();// 保存签名照片
				// A return of "no" from saveSignature prompts the user to sign and stops. A null
				// return makes equals throw, and the catch turns that into the null case below,
				// reported as a storage failure.
				if (bitmapPath.equals("no")) {
					Toast.makeText(this, "请签名", Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e3) {
				bitmapPath = null;
			}
			if (bitmapPath == null) {
				Toast.makeText(this, "签名保存失败，请检查sd卡", Toast.LENGTH_SHORT).show();
				break;
			}
			// Payment starts only after a signature file exists, because the payment success
			// handler compresses and uploads bitmapPath.
			orderpay();//刷卡订单支付
			//顺序：刷卡订单支付 -》 小图片 -》上传图片 -》成功。
			break;
		default:
			// Any other view id reaching this listener is treated as a programming error.
			throw new IllegalArgumentException(getString(R.string.click_key_error));
		}

	}

	/**
	 * 扫码、订单支付
	 */
	public void orderpaypau(String phonenum) {
		// Builds a RequestPaymentParams from the model fields and the given phone number and signs
		// only the six listed header fields. It posts through payHandler, so its response takes
		// the same path as orderpay's.
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		cardBean.setPsamNo(model.getPayAmt());
		RequestPaymentParams request = RequestParamesUtil.getPaymentParams(app,
				model.getQueryNo(), model.getPayType(), model.getPayAmt(), cardBean,model.getDistinguish(),
				app.getBaseBean().getTaccountId(), phonenum, model.getCity_code());
		request.setMobKey(encryptManager.getMobKey());
		// paramNames selects which entries of the map the signature covers.
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		try {
			String sign = encryptManager.getMobResSign(paramNames, map);
			request.setSign(sign);
		} catch (Exception e) {
			Toast.makeText(this, "签名失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Gson gson = new Gson();
		String request_str = gson.toJson(request);
		// 请求内容含卡和密钥数据，只记录地址
		Log.d("缴费url", Constant.MOBILE_PAY_FRONT_SERVER_HOST);
		payHandler.getHttpsResponse(this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_str);
	}
	/**
	 * 上传签名
	 * */
	private void uploadPic(String signFileName) {
		// Reads orderid, merId and transTime from the verified payment response and the file that
		// smallPic wrote, so it must run after both. If encryption init fails it returns with no
		// message to the user.
		encryptManager = app.getAdapter(EncryptManager.class);
		try {
			encryptManager.initEncrypt();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String request_url = RequestParamesUtil.uploadPicture(app,
				encryptManager, orderid, merId, transTime, "7010", signFileName);
		uploadUserSignHandler.postHttp(this,
				Constant.MOBILE_PAY_FRONT_UP_LOAD_PICTURE, request_url, file);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Confirm with a valid mobile number starts orderpay. An invalid number returns before
	 * dismiss, so the dialog stays open. Empty input shows a prompt and dismisses without paying.
	 * The relabelled cancel button dismisses and pays.
	 */
	public void initDialog() {
		Button cancle;
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.pin_dialog);
		Button confirm;
		TableRow rw_phone = (TableRow) dialog.findViewById(R.id.rw_phone);
		TableRow rw_pin = (TableRow) dialog.findViewById(R.id.rw_pin);
		LinearLayout ly_content = (LinearLayout) dialog.findViewById(R.id.ly_content);
		rw_pin.setVisibility(View.GONE);
		rw_phone.setVisibility(View.VISIBLE);
		ly_content.setVisibility(View.VISIBLE);
		phoneTv = (EditText) dialog.findViewById(R.id.phoneEditText);
		confirm = (Button) dialog.findViewById(R.id.confirmButton);
		cancle = (Button) dialog.findViewById(R.id.cancelButton);
		cancle.setText("跳过");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneNum = phoneTv.getText().toString();
				if (!StringUtil.isEmpty(phoneNum)) {
					if (!StringUtil.isMobleNumber(phoneNum)) {
						Toast.makeText(PayuserSignatureActivity.this,
								"请输入正确的手机号", Toast.LENGTH_SHORT).show();
						return;
					}
					orderpay();
				} else {
					Toast.makeText(PayuserSignatureActivity.this,
							"请输入手机号", Toast.LENGTH_SHORT).show();
				}
				dialog.dismiss();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				orderpay();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the field is cleared here; the dialog is not dismissed by this method.
		if (dialog != null) {
			dialog = null;
		}
	}

	/**
	 * "Order centre" opens TransactionActivity and leaves this screen on the back stack, while
	 * "cancel payment" opens AppCenterActivity and finishes this one. Touches outside the dialog
	 * do not dismiss it.
	 */
	private void setDialog(String message) {

		Dialog dialo = new AlertDialog.Builder(this).setMessage(message)
				.setPositiveButton("订单中心", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent userin = new Intent(PayuserSignatureActivity.this,
								TransactionActivity.class);
						startActivity(userin);
					}
				})
				.setNegativeButton("取消支付", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent jumpint = new Intent(PayuserSignatureActivity.this,
								AppCenterActivity.class);
						startActivity(jumpint);
						finish();
					}
				}).create();
		dialo.show();
		dialo.setCanceledOnTouchOutside(false);
	}

	/**
	 * 将签名图片进行压缩并上传
	 * 
	 * @param signFileName
	 *            签名文件名
	 */
	public void smallPic(final String signFileName) {
		int screenWidth = systemResolution.get("width").intValue();
		int screenHigh = systemResolution.get("height").intValue();
		int screenDensity = systemResolution.get("density").intValue();
		int standardWidth = 300;
		int standardHigh = 300;
		int be = screenWidth / screenDensity; // Be是倍数
		int newWidth = screenWidth / be; // 得到宽
		int newHigh = screenHigh / be; // 得到高
		// The signature is decoded from bitmapPath with the fixed 300×300 target. A decode failure
		// goes to showSignUploadFailed, which shows a toast and opens the result screen.
		try {
			bitmap = ImageUtils.getsignBitmap(bitmapPath, standardWidth,
					standardHigh);
		} catch (Exception e2) {
			e2.printStackTrace();
			showSignUploadFailed();
			return;
		}
		try {
			// The decoded bitmap is written back to the same path, and that file is what uploadPic
			// posts. A write failure only shows a toast and finishes, without opening the result
			// screen.
			file = new File(bitmapPath);
			file = ImageUtils.getFileFromBitmap(bitmap, file);
			int length = (int) file.length();
			uploadPic(signFileName);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "收款成功，持卡人签名上传失败\n ", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	/**
	 * Reached only after the payment response verified, hence the message that collection
	 * succeeded. It opens PaymentResult with the platform order id but does not finish this
	 * activity.
	 */
	private void showSignUploadFailed() {
		Toast.makeText(this, "收款成功，持卡人签名上传失败", Toast.LENGTH_SHORT).show();
		Intent in = new Intent(this, PaymentResult.class);
		in.putExtra("orderid", orderid);
		startActivity(in);
	}

	/**
	 * Unlike orderpaypau, the signed field names and values come from the request itself via
	 * getParams and getMap. The PIN and user id are DES-encrypted before they go into the request.
	 * An init or signing failure shows a toast and returns before any network call.
	 */
	public void orderpay() {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		cardBean.setPsamNo(model.getPayAmt());
		RequestParamboxpaymobile request = RequestParamesUtil.getpaymentparams((BaseApplication)this.getApplication(),
				encryptManager, cardBean, "156",
				encryptManager.getEncryptDES(cardBean.getPsamPin()),
				encryptManager.getEncryptDES(app.getBaseBean().getUserId()),
				model.getTorderId(), model.getDistinguish(), "", isSendSms, notifyMobileNo);
		request.setMobKey(encryptManager.getMobKey());
		String[] paramNames = request.getParams();
		Map<String, String> map = request.getMap();
		try {
			String sign = encryptManager.getMobResSign(paramNames, map);
			request.setSign(sign);
		} catch (Exception e) {
			Toast.makeText(this, "签名失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Gson gson = new Gson();
		String request_str = gson.toJson(request);
		// 请求内容含卡和密钥数据，只记录地址
		Log.d("缴费支付", Constant.MOBILE_PAY_FRONT_SERVER_HOST);
		payHandler.getHttpsResponse(this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_str);
	}

	// 缴费支付返回的数据处理
	private HttpsHandler payHandler = new HttpsHandler(){

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			Toast.makeText(PayuserSignatureActivity.this, "付款失败", Toast.LENGTH_SHORT).show();
		};
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			Intent intent = new Intent(PayuserSignatureActivity.this, BMJFOrderDetailsActivity.class);
	        intent.putExtra("orderId",model.getTorderId());
	        startActivity(intent);
		};
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			String json = null;
			if (msg.obj != null) {
				json = msg.obj.toString();
			}
			Gson gson = new Gson();
			ResponseParamspaysuccess response = gson.fromJson(json, ResponseParamspaysuccess.class);
			boolean flag = false;
			// The response is acted on only if the server signature over these nine fields
			// verifies. sign is put in the map but not in paramNames, so it goes in alongside the
			// listed fields rather than among them.
			String[] paramNames = {"seq","funCode","retCode","torderId", "paySta","orderAmt","channelid","userId","orderId"};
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
			// The server-side file name for the signature is read here and passed through smallPic
			// into the upload request.
			String signFileName = response.getSignFileName();
			try {
				flag = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(PayuserSignatureActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!flag) {
				Toast.makeText(PayuserSignatureActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// These three values feed the upload request built in uploadPic.
			transTime = response.getDateTime();
			orderid = response.getTorderId();
			merId = response.getChannelid();
			// uploadPic fetches and initializes a fresh EncryptManager, and uploadUserSignHandler
			// verifies with that instance.
			encryptManager = null;
			try {
				// Without a saved signature path, only a toast is shown and the screen stays open.
				if (bitmapPath != null) {//若图片不为空才进行签名图片的上传
					// 签名图片压缩
					smallPic(signFileName);
				} else {
						Toast.makeText(PayuserSignatureActivity.this,
								"缴费成功，签购单上传失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * onHttpFailure parses msg.obj as BaseResponseParams to show the server's retMsg. onHttpError
	 * only clears the encrypt manager, with no message.
	 */
	private HttpsHandler uploadUserSignHandler = new HttpsHandler() {

		//加载框显示
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}
		//请求失败提示
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			String json = msg.obj.toString();
			Gson gson = new Gson();
			BaseResponseParams response = gson.fromJson(json,BaseResponseParams.class);
			encryptManager = null;
			Toast.makeText(PayuserSignatureActivity.this,"持卡人签名上传失败\n " + response.getRetMsg(), Toast.LENGTH_SHORT).show();
		}
		//其他失败
		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			encryptManager = null;
		}
		//成功提示
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			String json = msg.obj.toString();
			Gson gson = new Gson();
			BaseResponseParams response = gson.fromJson(json,BaseResponseParams.class);
			boolean flag = false;
			// Only seq, funCode and retCode are verified here. A verification error or mismatch
			// goes to showSignUploadFailed, because the payment itself has already succeeded.
			String[] paramNames= { "seq","funCode","retCode"};
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("sign", response.getSign());
			try {
				flag = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				showSignUploadFailed();
				return;
			}
			if (!flag) {
				showSignUploadFailed();
				return;
			}
			encryptManager = null;
			Toast.makeText(PayuserSignatureActivity.this, "持卡人签名上传成功", Toast.LENGTH_SHORT).show();
			// The compressed file is removed only on this verified success path; on failure paths
			// it stays on disk.
			if (file!= null && file.exists()) {
				file.delete();
			}
			// The result screen receives the platform order id taken from the verified payment
			// response.
			Intent in = new Intent(PayuserSignatureActivity.this, PaymentResult.class);
			in.putExtra("orderid", orderid);
			startActivity(in);
		}
		//session过期
		@Override
		public void onHttpSessionTimeOut(Message msg) {
			super.onHttpSessionTimeOut(msg);
		}
	};
}
