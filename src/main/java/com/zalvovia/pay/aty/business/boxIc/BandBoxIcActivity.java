/*
 * Reads the serial (ksn) from a plugged-in card device, asks the server whether that device is
 * already bound, and binds it to the current user if it is not. onCreate registers boxHandler with
 * BoxICManager. The first plug event requests the ksn, and onKSn passes it to checkBoxBind, whose
 * response handler either ends the screen or calls bindBox. Before each request, encryptManager is
 * fetched again and initialised; it is set to null once a flow ends. Both HTTP handlers share one
 * progressDialog, and bandResult shows the final message and returns to UserActivity.
 */
package com.zalvovia.pay.aty.business.boxIc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BoxI21Handler;
import com.minotec.framework.utils.BoxICManager;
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

public class BandBoxIcActivity extends BaseActivity implements View.OnClickListener  {

	/**
	 * Obtained from the app adapter in onCreate; onDestroy stops the device and clears it.
	 */
	private BoxICManager boxIcManager;

	/**
	 * Set by onKSn and passed on to both the bind-status request and the bind request.
	 */
	private String ksn;

	private String amt;

	private String action;

	/**
	 * Plug counter: only a plug event seen while it is 0 requests the ksn, and an unplug event
	 * resets it to 0.
	 */
	private int i=0;
	private TextView payamt_tv;
	private LinearLayout weip_ly;

	private String TAG="bandBBposActivity";
	public static final String TYPE_BOX = "type-box"; // 绑定类型：绑定刷卡机

	/**
	 * Shared by both request paths: each path fetches and initialises it before signing, and the
	 * signature check in a response handler uses the instance that signed that request.
	 */
	private EncryptManager encryptManager;
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private TextView action_bar_title;
	/**
	 * Shared by both HTTP handlers. Every outcome dismisses it and sets it back to null, so the
	 * null check in the next onHttpStart opens a new dialog.
	 */
	private ProgressDialog progressDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbpos);
		// finish() does not stop execution, so after a failed init the extras and view setup below
		// still run.
		try {
			boxIcManager = this.app.getAdapter(BoxICManager.class);
			boxIcManager.init(this, boxHandler, "1");
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "请重试", Toast.LENGTH_SHORT).show();
			this.setResult(RESULT_CANCELED);
			this.finish();
		}

		Intent intent = getIntent();
		intent.getAction();
		this.action = intent.getStringExtra("action");
		this.amt = intent.getStringExtra("amt");
		encryptManager = app.getAdapter(EncryptManager.class);
		initview();
	}

	/**
	 * Hides the right action-bar icon and the weip_ly block, and routes taps on the left
	 * action-bar area to onClick.
	 */
	public void initview() {
		payamt_tv = (TextView) findViewById(R.id.payamt_tv);
		action_bar_left=(LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right=(ImageView) findViewById(R.id.action_bar_right);
		action_bar_title=(TextView) findViewById(R.id.action_bar_title);
		action_bar_right.setVisibility(View.GONE);
		action_bar_title.setText("获取设备号");
		action_bar_left.setOnClickListener(this);
		weip_ly=(LinearLayout) findViewById(R.id.weip_ly);
		weip_ly.setVisibility(View.GONE);
	}

	private BoxI21Handler boxHandler = new BoxI21Handler() {

		@Override
		protected void onDevicePlug(String response) {
			Toast.makeText(BandBoxIcActivity.this, response, Toast.LENGTH_SHORT).show();
			// Example: plug with i=0 calls getKsn(1) and sets i to 1; a second plug event before
			// any unplug is only toasted; after onNODevicePlug sets i to 0, the next plug asks
			// again.
			if(i==0)
			{
				boxIcManager.getKsn(1);
				i=i+1;
			}

		}

		@Override
		protected void onNODevicePlug(String response) {
			Toast.makeText(BandBoxIcActivity.this, response, Toast.LENGTH_SHORT).show();
			i=0;
		}

		@Override
		protected void onIcinput(String response) {

		}

		@Override
		protected void onKSn(String response) {
			// Stores the serial before starting the server check, so that bindBox can reuse it
			// later.
			ksn = response;
			checkBoxBind(ksn);
		}

		@Override
		protected void onStartSwip(String response) {
			Toast.makeText(BandBoxIcActivity.this, response, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onError(String response) {
			Toast.makeText(BandBoxIcActivity.this, response, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onTimeOut(String response) {
			Toast.makeText(BandBoxIcActivity.this, response, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onStartSwiped(String response) {
			Toast.makeText(BandBoxIcActivity.this, response, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onStartDecode(String response) {
			Toast.makeText(BandBoxIcActivity.this, response, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onDecode(CardBean response) {
			Toast.makeText(BandBoxIcActivity.this, response.getEncTracks(), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onIcResponse(String response) {
			Toast.makeText(BandBoxIcActivity.this, response, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Does nothing for a null ksn. If encryption setup or signing throws, it returns with no
	 * dialog and no request sent. The mobKey is set on the request before the parameter names and
	 * map are read for signing.
	 */
	private void checkBoxBind(String ksn) {

		if (ksn != null) {
            encryptManager = app.getAdapter(EncryptManager.class);
            try {
                encryptManager.initEncrypt();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
                return;
            }
			// RequestParamesUtil.getBoxBindStatus builds the bind-status request for this ksn.
			RequestParams4CheckBox request_vo = RequestParamesUtil.getBoxBindStatus(app,ksn);
            request_vo.setMobKey(encryptManager.getMobKey());
            String[] reqParamNames = request_vo.getParamNames();
            Map<String, String> reqmap = request_vo.getMap();
            try {
                request_vo.setSign(encryptManager.getMobResSign(reqParamNames, reqmap));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
			String request_url = new Gson().toJson(request_vo);
			checkBoxBindHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url,false);
		}

	}

	private HttpsHandler checkBoxBindHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(BandBoxIcActivity.this, "温馨提示", "努力加载中",
						true, false);
			}
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			if(progressDialog != null) {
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
			// A network error cancels and closes the screen at once, while onHttpFailure shows the
			// result dialog instead.
			setResult(RESULT_CANCELED);
			Toast.makeText(BandBoxIcActivity.this, "网络通信错误", Toast.LENGTH_SHORT).show();
            encryptManager = null;
            finish();
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);

			boolean verifySign;
			Log.isLoggable(TAG, Log.DEBUG);
			Gson gson = new Gson();

			ResponseParams4CheckBox response_vo = gson.fromJson(msg.obj.toString(), ResponseParams4CheckBox.class);
			// Names of the response fields whose values are checked against the signature in the
			// response map.
			String[] resParamNames = {"seq", "funCode", "retCode", "ksn", "userId", "taccountId", "bindState"};
			Map<String, String> map = response_vo.getMap();
			try {
				verifySign = encryptManager.verifyMobRequestSign(resParamNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				bandResult("设备绑定失败,请返回重试");
				return;
			}
			if(!verifySign) {
                encryptManager = null;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                bandResult("设备绑定失败,请返回重试");
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // bindState "1" means bound: the decrypted owner id is compared with the logged-in
                // user. "0" starts the bind. Any other value ends here with the dialog already
                // closed.
                if (response_vo.getBindState().equals("1")) {
                    // The response carries the user id DES-encrypted, so it is decrypted before it
                    // is compared.
                    String userId = encryptManager.getDecryptDES(response_vo.getUserId());
                    // 与原有用户id比较
                    if (!app.getBaseBean().getUserId().equals(userId)) {
                        Toast.makeText(BandBoxIcActivity.this, getString(R.string.box_bind_with_others), Toast.LENGTH_SHORT).show();
                        encryptManager = null;
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        // Bound to this same user: the screen closes without setting a result.
                        Toast.makeText(BandBoxIcActivity.this, "已经与该用户绑定", Toast.LENGTH_SHORT).show();
                        encryptManager = null;
                        finish();
                    }
                } else if (response_vo.getBindState().equals("0")) {
                    bindBox(ksn);
                }
            }
		}
	};

	/**
	 * Initialises a fresh encryptManager, then sends a bind message built from the ksn and the
	 * stored user and account ids. If initialisation fails, it shows a toast and sends nothing.
	 */
	private void bindBox(String ksn) {
		BaseBean baseBean = app.getBaseBean();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		String bindMsg = RequestParamesUtil.bindandUnBox(app, encryptManager, ksn, baseBean.getUserId(), baseBean.getTaccountId());
		bindBoxHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, bindMsg, true);
	}

	/**
	 * Has no onHttpError override, so network errors on the bind request get only the base
	 * HttpsHandler behaviour.
	 */
	private HttpsHandler bindBoxHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(BandBoxIcActivity.this, "温馨提示", "正在绑定设备",
						true, false);
			}
		}
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			if(progressDialog != null) {
				progressDialog.dismiss();
                progressDialog = null;
			}
            bandResult("设备绑定失败,请返回重试");
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			boolean verifySign;
			String result = msg.obj != null ? msg.obj.toString() : null;
            ResponseParams4BindBox response_vo = gson.fromJson(result, ResponseParams4BindBox.class);
            String[] resParamNames = {"seq", "funCode", "retCode", "ksn",
                    "userId", "taccountId"};
            // Builds the map field by field, adding the sign value next to the six named fields
            // that are checked.
            Map<String, String> map = new HashMap<>();
            map.put("seq", response_vo.getSeq());
            map.put("funCode", response_vo.getFunCode());
            map.put("retCode", response_vo.getRetCode());
            map.put("ksn", response_vo.getKsn());
            map.put("userId", response_vo.getUserId());
            map.put("taccountId", response_vo.getTaccountId());
            map.put("sign", response_vo.getSign());
            try {
                verifySign = encryptManager.verifyMobRequestSign(resParamNames, map);
            } catch (Exception e) {
                e.printStackTrace();
                // A verification exception closes the screen with only a toast, without the result
                // dialog.
                Toast.makeText(BandBoxIcActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                finish();
                return;
            }
			if(!verifySign) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A bad signature shows the failure dialog and skips saving the hard type.
                bandResult("设备绑定失败,请返回重试");
				return;
            } else if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            BaseBean bean = app.getBaseBean();
            // hard_type from the response is stored in the shared BaseBean before retCode is
            // checked, so it is saved whether or not the bind succeeded.
            bean.setHard_type(response_vo.getHard_type());
            encryptManager = null;
			// Only retCode "0000" counts as success; any other code shows the server's retMsg.
			if (response_vo.getRetCode().equals("0000")) {
                bandResult("设备绑定成功");
			} else {
                bandResult(response_vo.getRetMsg());
			}
		}
	};

	/**
	 * 绑定结果
	 *
	 * @param result 显示的提示信息
	 */
	public void bandResult(String result) {
		// Used for success and failure alike: the only button opens UserActivity and closes this
		// screen.
		AlertDialog progDialog = new AlertDialog.Builder(this)
				.setMessage(result)
				.setPositiveButton("OK,我知道了",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent ui = new Intent(BandBoxIcActivity.this, UserActivity.class);
								startActivity(ui);
								finish();
							}
						}).create();

		progDialog.show();
	}


	@Override
	protected void onDestroy() {
		// Stops the card device so that it does not keep running after the screen is gone.
		super.onDestroy();
		if (boxIcManager != null) {
			boxIcManager.stopDevice();
			boxIcManager = null;
		}
	}



	@Override
	public void onClick(View arg0) {
		// The left action-bar area is the only view registered with this listener, so every click
		// closes the screen.
		finish();
	}
}
