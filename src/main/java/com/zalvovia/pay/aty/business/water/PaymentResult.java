/*
 * Shows the result of a water or electricity payment whose order id arrives as the "orderid"
 * extra. On creation it initialises the encryption manager, builds a detail query for that order
 * and sends it through detailHandler. The success callback parses the JSON reply, fills the
 * receipt and decides whether the signature button offers upload or display. That button then
 * either downloads the stored signature image in PicAsynaTask or opens a dialog leading to the
 * signature screen. The home button, the back area and the back key all open the app center.
 */
package com.zalvovia.pay.aty.business.water;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.business.box.UserSignatureActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.ResponsePayResult;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**************************************************************
 * 缴费结果
 **************************************************************/
public class PaymentResult extends BaseActivity implements View.OnClickListener{

	private LinearLayout back_iv;          // 返回按钮
	private Button getsign_bt;            // 显示签名按钮
	private Button back_homepager;       //回到首页按钮
	private LinearLayout imageContainer; // 图片

	private TextView userno_et;         // 用户编号
	private TextView username_et;      // 用户名称
	private TextView bank_et;          // 所属银行
	private TextView cardnum_et;      //卡号
	private TextView tradetype_et;    // 交易类型
	private TextView tradetime_et;    // 交易时间
	private TextView reference_et;    // 系统参考号
	private TextView amt_et;         // 缴费金额
	private TextView paytype_tv;      //缴费类型
	private Bitmap bitmap;           //图片bitmap

	private String torderId = null; // 交易流水
	private String type;            //缴费类型:1水费，2电费
	private String merId = null;   //商户编号
	/**
	 * Stays null until attemptM_POSDetail initialises it. The success callback depends on it, and
	 * that holds because the request is only sent after initialisation succeeds.
	 */
	private EncryptManager encryptManager = null;

	/**
	 * Signature image address, set only when the reply reports a paid order with signState "1".
	 * While it is null, the signature button opens the signature dialog instead of downloading.
	 */
	private String picUrl;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.payment_result);
		initView();
	}
	
	  public void initView(){
		  getIntent();
		  torderId = getIntent().getStringExtra("orderid");
		  back_iv = (LinearLayout) findViewById(R.id.back_iv);
		  getsign_bt = (Button) findViewById(R.id.getsign_bt);
		  back_homepager = (Button) findViewById(R.id.back_homepager);
		  userno_et = (TextView) findViewById(R.id.userno_et);
		  username_et = (TextView) findViewById(R.id.username_et);
		  bank_et = (TextView) findViewById(R.id.bank_et);
		  cardnum_et = (TextView) findViewById(R.id.cardnum_et);
		  tradetype_et = (TextView) findViewById(R.id.tradetype_et);
		  tradetime_et = (TextView) findViewById(R.id.tradetime_et);
		  reference_et = (TextView) findViewById(R.id.reference_et);
		  amt_et = (TextView) findViewById(R.id.amt_et);
		  paytype_tv = (TextView) findViewById(R.id.paytype_tv);
		  imageContainer = (LinearLayout) findViewById(R.id.image_container);

		  back_homepager.setOnClickListener(this);
 		  back_iv.setOnClickListener(this);
		  getsign_bt.setOnClickListener(this);
		  // Runs last, after every view and listener is bound, because the reply callback writes
		  // into these views.
		  attemptM_POSDetail(torderId);
	  }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_homepager:
			Intent in_back = new Intent(PaymentResult.this,AppCenterActivity.class);
			startActivity(in_back);
			break;
		case R.id.back_iv:
			Intent in = new Intent(PaymentResult.this,AppCenterActivity.class);
			startActivity(in);
			break;
		case R.id.getsign_bt:
			// picUrl is only set for signState "1", so this branch shows the stored image.
			// Otherwise the user is offered the chance to sign.
			if (picUrl != null) {
				imageContainer.setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) findViewById(R.id.pic_upload);
				PicAsynaTask picAsynaTask = new PicAsynaTask(imageView, getsign_bt);
				picAsynaTask.execute(picUrl);
			} else {
				AlertDialog.Builder mBuilder = new AlertDialog.Builder(PaymentResult.this);
				mBuilder.setTitle("温馨提示");
				mBuilder.setCancelable(false);
				mBuilder.setNeutralButton("持卡人签字",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(PaymentResult.this, UserSignatureActivity.class);
						// Request code 2 tags the signature screen's result when it comes back to
						// this activity.
						startActivityForResult(intent, 2);
					}
				});
				mBuilder.setNegativeButton(getString(android.R.string.cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				mBuilder.create();
				mBuilder.show();
	       }
			break;

		}

	}
	
	/**
	 * Downloads one image from the URL passed to execute and shows it in imageView. The button
	 * serves as a progress label and is hidden after a successful download.
	 */
	private class PicAsynaTask extends AsyncTask<String, Integer, Bitmap> {
		private ImageView imageView;
		private Button button;

		public PicAsynaTask(ImageView imageView, Button button) {
			this.button = button;
			this.imageView = imageView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			button.setText(getString(R.string.begain_downlaod));
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			HttpURLConnection con = null;
			InputStream in = null;
			try {
				// 构造URL
				URL url = new URL(params[0]);
				// 打开连接
				con = (HttpURLConnection) url.openConnection();
				// 允许读取输入
				con.setDoInput(true);
				con.connect();
				// 读取数据
				in = con.getInputStream();
				// 根据获取input流，创建bitmap
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
			} finally {
				// 关闭输入流
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (con != null) {
					con.disconnect();
				}
			}
			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
            // Skips all toasts and view changes once the activity is finishing.
            if(!isFinishing()){
				if (result == null) {
					Toast.makeText(PaymentResult.this, getString(R.string.pic_download_failure), Toast.LENGTH_SHORT).show();
					return;
				}
				imageView.setImageBitmap(result);
				Toast.makeText(PaymentResult.this,getString(R.string.pic_download_complete),Toast.LENGTH_SHORT).show();
				// Hiding the button after success stops a second download of the same image. On
				// failure the button stays, still showing the downloading text, and another tap
				// runs a new download.
				button.setVisibility(View.GONE);
			}
		}
	}


	  /**
		 * 处理信息的加载
		 */
		private HttpsHandler detailHandler = new HttpsHandler() {
			@Override
			public void onHttpStart(android.os.Message msg) {
				super.onHttpStart(msg);
			}

			@Override
			public void onHttpError(android.os.Message msg) {
				super.onHttpError(msg);
			}

			@Override
			public void onHttpFailure(android.os.Message msg) {
				super.onHttpFailure(msg);
			}

			@Override
			public void onHttpSuccess(android.os.Message msg) {
				// msg.obj holds the JSON body. The customer number, customer name and order amount
				// go through encryptManager.getDecryptDES before display, while the other fields
				// are shown as received.
				super.onHttpSuccess(msg);

				// 把返回json数据转实体类
				ResponsePayResult response = new Gson()
						.fromJson(msg.obj.toString(),
								ResponsePayResult.class);
				Log.d("交易成功", response.toString());
				userno_et.setText(encryptManager.getDecryptDES(response.getCus_no()));
				username_et.setText(encryptManager.getDecryptDES(response.getCus_name()));
				bank_et.setText(response.getIssuingBank());
				cardnum_et.setText(response.getMaskedPAN());
				tradetype_et.setText(response.getTransType());
				tradetime_et.setText(response.getDateTime());
				reference_et.setText(response.getReferenceNo());
				amt_et.setText(encryptManager.getDecryptDES(response.getOrderAmt()));
				String signState = response.getSignState();
				String payState =response.getPayState();
				type = response.getType();
				// Comparing the literal against type tolerates a null type, which leaves the
				// payment type label unchanged.
				if("1".equals(type)){
					paytype_tv.setText("自来水缴费");
				}else if("2".equals(type)){
					paytype_tv.setText("电力缴费");
				}

				// The signature button is shown only for a paid order. signState "0" invites
				// uploading a signature, while "1" offers display and records the image address.
				// Any other combination leaves the button as laid out.
				if(payState.equals("1")){
					if(signState.equals("0")){
						getsign_bt.setVisibility(View.VISIBLE);
						getsign_bt.setText(getString(R.string.upload_sign_purchase_orders));
					}else
					if(signState.equals("1")){
						getsign_bt.setVisibility(View.VISIBLE);
						getsign_bt.setText(getString(R.string.show_sign_purchase_orders));
						picUrl =response.getSignUrl();
					}
				}

			} // end onHttpSuccess(android.os.Message msg)
		}; // new HttpsHandler()
		
		private void attemptM_POSDetail(String torderID) {

			// If the encryption manager cannot be obtained or initialised, a toast is shown and no
			// request is sent, so the receipt stays empty.
			try {
				encryptManager = app
						.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The request is built with the initialised encryptManager, so this step must follow
			// initEncrypt.
			String strRequest = RequestParamesUtil.getM_POSOrderDetail(app,
					encryptManager, torderID, "47005");

			detailHandler.getHttpsResponse(PaymentResult.this,Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The super call still runs after starting the app center, so the default back handling
		// follows.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			//返回键按下时回到应用中心
			Intent appIntent = new Intent(PaymentResult.this, AppCenterActivity.class);
			startActivity(appIntent);
		}
		return super.onKeyDown(keyCode, event);
	}
}
