/*
 * Binds a plugged-in card-reader device to the logged-in user. When the reader reports it is
 * plugged in, the activity asks it for its device number (KSN). It then sends a signed status
 * query to the payment front server and checks the reply's signature before trusting its bind
 * state. An unbound device triggers a second signed bind request, and its verified result code
 * picks the message of a dialog whose button opens UserActivity. The progress dialog, the looping
 * toast and the encryption manager are fields shared by these asynchronous callbacks, and results
 * from card or password screens are relayed through onActivityResult.
 */
package com.zalvovia.pay.business.bbpos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BbposHandler;
import com.minotec.framework.utils.BbposManager;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4BindBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定设备
 */
public class BandBBposActivity extends BaseActivity implements View.OnClickListener{
	public static final String TYPE_BOX = "type-box";
	private String type = "";
	private BbposManager bbposManager;
	private String cardPwd;
	private EncryptManager encryptManager;
	//标题
	private TextView action_bar_title;
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private Dialog dialog;
	private TextView payamt_tv;
	private String amt ;
	private String picPath;
	private LinearLayout weip_ly;
	private Resources res;
	private String cardType = "unic"; //卡类型
	private Toast toast;
	/**
	 * Created on the main looper only in onStartSwiping; it stays null until then, which stopToast
	 * checks before using it.
	 */
	private Handler handler;
	/**
	 * Device number from the last onGetKsn call; bindBox uses this stored value, not the ksn
	 * echoed in the status reply.
	 */
	private String KSN;
	/**
	 * Non-null only while a status query's progress dialog is showing; every place that dismisses
	 * it also clears it, so onHttpStart can tell whether one is already up.
	 */
	private ProgressDialog progressDialog;
	private String TAG = "bandBBposActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_bbpos);
		// bbposHandler receives the reader's events from here on, and those events drive the whole
		// bind flow; amt is still null at this point.
		bbposManager = app.getAdapter(BbposManager.class);
		bbposManager.initbbPosManager(this, bbposHandler, amt);
		
		
		res = this.getResources();
		initview();
	}

	public void initview() {
		payamt_tv = (TextView) findViewById(R.id.payamt_tv);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_right.setVisibility(View.GONE);
		action_bar_title.setText("获取设备号");
		// The back area is the only view given this listener, so onClick can simply finish.
		action_bar_left.setOnClickListener(this);
		weip_ly = (LinearLayout) findViewById(R.id.weip_ly);
		weip_ly.setVisibility(View.GONE);
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(toast!=null){
			toast.cancel();
			toast = null ;
		}
		// The reader's audio is stopped before the manager reference is dropped.
		if (bbposManager!=null) {
			bbposManager.stopAudio();
			bbposManager = null ;
		}
	};
	/*
	 * 查询设备绑定状态
	 */
	private void checkBoxBind(String ksn) {
		// A null ksn makes this a no-op with no message. Otherwise a fresh encryption manager is
		// fetched and initialised; if init throws, a short toast is shown and nothing is sent.
		if (ksn != null) {
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams4CheckBox request = RequestParamesUtil.getBoxBindStatus(
					app, ksn);
			// The mob key is set first so it is already in the request when its parameter names
			// and map are read for signing.
			request.setMobKey(encryptManager.getMobKey());
			String params[] = request.getParamNames();
			Map<String, String> params_map = request.getMap();
			try {
				request.setSign(encryptManager.getMobResSign(params, params_map));
			} catch (Exception e1) {
				// If signing fails, the request is dropped and the failure result is shown.
				bandResult("设备绑定失败,请返回重试");
				return;
			}
			final Gson gson = new Gson();
			// The signed request object is serialized to JSON and posted to the front server; this
			// query passes false as the last flag, while bindBox passes true.
			String request_url = gson.toJson(request);
			checkBoxBindHandler.getHttpsResponse(this,
					Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, false);
		}
	}

	/**
	 * 说明：绑定BBOX查询的Handler
	 */
	private HttpsHandler checkBoxBindHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
			// Only one progress dialog is created even if onHttpStart fires again; it is not
			// cancelable, so it stays until one of the callbacks below dismisses it.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(BandBBposActivity.this,
						"温馨提示", "努力加载中", true, false);
			}
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			bandResult("设备绑定失败,请返回重试");
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Unlike onHttpFailure, an error skips the result dialog: it toasts, drops the
			// encryption manager and closes the screen.
			Toast.makeText(BandBBposActivity.this, "绑定失败",
					Toast.LENGTH_SHORT).show();
			encryptManager = null;
			finish();
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, msg.obj.toString());
			}
			Gson gson = new Gson();
			ResponseParams4CheckBox response = gson.fromJson(
					msg.obj.toString(), ResponseParams4CheckBox.class);
			// The reply's map is checked against its sign over exactly these seven fields, using
			// the manager set up in checkBoxBind.
			String[] resParamNames = { "seq", "funCode", "retCode", "ksn",
					"userId", "taccountId", "bindState" };
			boolean flag = false;

			Map<String, String> params = response.getMap();
			try {
				flag = encryptManager.verifyMobRequestSign(resParamNames,
						params);
			} catch (Exception e) {
				e.printStackTrace();
				// A verification exception shows the failure result dialog.
				bandResult("设备绑定失败,请返回重试");
				return;
			}
			// A bad signature drops the encrypt manager and shows the failure result.
			if (!flag) {
				encryptManager = null;
				bandResult("设备绑定失败,请返回重试");
			} else {
				// bindState "1" means already bound: the userId in the reply is decrypted via
				// getDecryptDES and compared with the logged-in user's id to pick the toast, and
				// both branches close the screen. "0" goes on to bindBox with the stored KSN; any
				// other value leaves the screen as it is.
				if ("1".equals(response.getBindState())) { // 如果已经绑定
					String userId = encryptManager.getDecryptDES(response
							.getUserId());
					if (!app.getBaseBean().getUserId().equals(userId)) {
						Toast.makeText(BandBBposActivity.this,
								getString(R.string.box_bind_with_others),
								Toast.LENGTH_SHORT).show();
						encryptManager = null;
						finish();
					} else {
						Toast.makeText(BandBBposActivity.this, "已经与该用户绑定",
								Toast.LENGTH_SHORT).show();
						encryptManager = null;
						finish();
						encryptManager = null;
					}
				} else if ("0".equals(response.getBindState())) { // 如果是没有绑定
					bindBox(KSN);
				}
			}
		}
	};

	/**
	 * 说明：获取BbposManager里面的消息处理
	 */
	private BbposHandler bbposHandler = new BbposHandler() {
		// 刷卡交易开启
		@Override
		protected void onStartSwiping(String msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			//交易提示
			handler = new Handler(BandBBposActivity.this.getMainLooper());
			initToast(msg, 60 * 1000);
			showToast(1000*30);	
		}

		// 刷卡处理
		@Override
		protected void onSwipedResult(CardBean result) {
			Log.i("onSwipedResult", "onSwipedResult");
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			
		}

		// 获得设备ID
		@Override
		protected void onGetKsn(String result) {
			// Kept so bindBox can use it once the status reply says the device is unbound.
			KSN = result;
			//获取设备后走查询绑定
			 checkBoxBind(result);
		}

		// 获取卡号
		@Override
		protected void onGetCardNumber(String cardNumber) {
		}

		// 发现设备
		@Override
		protected void onDevicePluge(String msg) {
			Toast.makeText(BandBBposActivity.this, msg, Toast.LENGTH_SHORT).show();
			// Plugging the reader in starts the bind flow: asking for the KSN leads to onGetKsn
			// and then the status query.
			bbposManager.getKsn();
		}

		// 未发现设备
		@Override
		protected void onUnDevicePluge(String msg) {
			// Any running toast loop is stopped first; initToast then reuses the same toast object
			// with the new message, since it builds the toast only once.
			if (toast != null) {
				stopToast();
			}
			initToast(msg, 60 * 1000);
		}

		// 读取异常
		@Override
		protected void onError(String msg) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Read errors end at the result dialog, which leads back to UserActivity.
			bandResult("设备读取错误,请返回重试");
		}

		// 重置刷卡状态
		@Override
		protected void onResetSwiping(String msg) {
		}

		// 等待输入密码
		@Override
		protected void onIccInputPass(String msg) {
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 2 hands an entered password back to the reader; code 1 relays a card result
		// to this activity's caller.
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				// The password goes to the reader; the amt extra read here stays in a local
				// variable.
				cardPwd = data.getStringExtra("pwd");
					String amt = data.getStringExtra("amt");
					picPath = data.getStringExtra("signature");
					bbposManager.inputPassword(cardPwd);
			} else {
				finish();
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) { // 返回刷卡结果
				CardBean cardBean = (CardBean) data.getSerializableExtra("cardBean");	
				String pwd = data.getStringExtra("pwd");
				String amt = data.getStringExtra("amt");
				String signature = data.getStringExtra("signature");
				Intent intent = new Intent();
				// Only non-null extras are copied, so the caller finds a key missing rather than
				// holding a null value.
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
					intent.putExtra("signature", signature);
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

	/**
	 * Starts the toastThread loop on handler and a background thread that sleeps for length ms and
	 * then calls stopToast; an interrupt only cuts the wait short. handler must exist, and it is
	 * only called after onStartSwiping creates it.
	 */
	public void showToast(final long length) {
	    handler.post(toastThread);
	    Thread timeThread = new Thread() {
	        public void run() {
	            try {
	            	
	                sleep(length);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	            stopToast(); //关闭toast
	        }
	    };
	    timeThread.start();
	    
	}
	
	//循环toast  达到提示刷卡效果
	private Runnable toastThread = new Runnable() {
	    public void run() {
	        if (toast != null) {
	            toast.show();
	        }
	        // The runnable reposts itself every 3300 ms, just under the length of a LENGTH_LONG
	        // toast, so the toast is re-shown before the last one fades; the loop runs until
	        // stopToast removes it.
	        handler.postDelayed(toastThread, 3300);
	    }
	};

	//关闭toast
	public void stopToast() {
		// The handler is only created in onStartSwiping. If it is still null here, there are no
		// callbacks to remove.
		try {
			if (handler != null) {
				handler.removeCallbacks(toastThread);
			}
		} catch (Exception e) {
			// If removing the callbacks throws, the screen is closed.
			finish();
		}
	    // The toast is cancelled but kept, so a later initToast call reuses it.
	    if (toast != null) {
	   	   toast.cancel();
	    }
	}
	
	private void initToast(String msg, int duration) {
		// The toast is built only once: a 230x243 image is inserted at index 0 of its default
		// view, above the text. This cast assumes that view is a LinearLayout, and later calls
		// only replace the text.
		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), msg,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageCodeProject = new ImageView(getApplicationContext());
			imageCodeProject.setLayoutParams(new LinearLayout.LayoutParams(
					230, 243));
			imageCodeProject
					.setImageResource(R.drawable.poseey_check_dialog);
			toastView.setGravity(Gravity.CENTER_HORIZONTAL);
			toastView.addView(imageCodeProject, 0);
		}
		toast.setText(msg);
		// Showing is skipped once the activity is finishing.
		if (!isFinishing()) {
			toast.show();
		}
	}
	
	@Override
	public void onBackPressed() {
	   // super finishes the activity; the toast and any progress dialog are then closed so they do
	   // not outlive it.
	   super.onBackPressed();
	   if(toast!=null){
		   toast.cancel();
	   }
	   if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * 说明：绑定BOX
	 * 
	 * @param ksn
	 *            BBOX设备号
	 */
	private void bindBox(String ksn) {
		// Any swipe toast is cancelled before binding. A new encryption manager is fetched and
		// initialised again; if that fails, a toast is shown and no bind request is sent.
		if (toast!=null) {
			toast.cancel();
		}
		BaseBean bean = app.getBaseBean();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "加密管理者 Exception", e);
			}
			Toast.makeText(this, getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// RequestParamesUtil builds the finished request string from the KSN plus the user and
		// account ids in the base bean.
		String request_url = RequestParamesUtil.bindandUnBox(app,
				encryptManager, ksn, bean.getUserId(), bean.getTaccountId());
		bindBoxHandler.getHttpsResponse(this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, true);
	}

	/**
	 * 说明：绑定BOX的Handler
	 */
	private HttpsHandler bindBoxHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			Toast.makeText(BandBBposActivity.this, "网络错误", Toast.LENGTH_SHORT)
					.show();

			finish();
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			bandResult("设备绑定失败,请返回重试");
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);

			Gson g = new Gson();
			String response_text = msg.obj != null ? msg.obj.toString() : null;
			ResponseParams4BindBox res = g.fromJson(response_text,
					ResponseParams4BindBox.class);

			String[] params = { "seq", "funCode", "retCode", "ksn", "userId",
					"taccountId" };
			// The map is filled by hand with the six signed fields and the sign from the parsed
			// reply, then checked with the manager that bindBox set up.
			Map<String, String> params_map = new HashMap<String, String>();
			params_map.put("seq", res.getSeq());
			params_map.put("funCode", res.getFunCode());
			params_map.put("retCode", res.getRetCode());
			params_map.put("ksn", res.getKsn());
			params_map.put("userId", res.getUserId());
			params_map.put("taccountId", res.getTaccountId());
			params_map.put("sign", res.getSign());
			boolean flag = false;
			try {
				flag = encryptManager.verifyMobRequestSign(params, params_map);
			} catch (Exception e) {
				Toast.makeText(BandBBposActivity.this, "验签失败", Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			}
			if (!flag) {
				Toast.makeText(BandBBposActivity.this, "验签失败", Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			} else {
				// The reply's hardware type is stored on the shared base bean only after the sign
				// checks out.
				app.getBaseBean().setHard_type(res.getHard_type());
				encryptManager = null;
				// 绑定成功
				if (res.getRetCode().equals("0000")) {
					bandResult("设备绑定成功");
				} else {
					bandResult(res.getRetMsg());
				}
			}
		}
	};	
	
	
	public void bandResult(String result1) {
	    // Shows a message in a dialog whose only button opens UserActivity and closes this screen,
	    // so each outcome routed here leaves through the user screen.
	    Dialog dialog = new AlertDialog.Builder(this)
	   .setMessage(result1) .setPositiveButton("OK,我知道了",
	    new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int which) {
	        	  Intent user = new Intent(BandBBposActivity.this,UserActivity.class); 
	  			  startActivity(user);
	  			  BandBBposActivity.this.finish();
	         }
	   })
	   .create();
	     dialog.show();
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	
}
