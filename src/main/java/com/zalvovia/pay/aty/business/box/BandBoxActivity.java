/*
 * Binds a card-reading box to the logged-in user. On start it checks the inherited headset flags,
 * opens the box through BoxManager and asks for its KSN. The KSN arrives in boxHandler, which
 * passes it to checkBoxBind. That method signs a bind-status query and sends it, and
 * checkBoxBindHandler verifies the signed reply before deciding what to do. An unbound box (state
 * "0") leads to bindBox, whose reply is verified in bindBoxHandler and reported through
 * bandResult. The progressDialog and encryptManager fields are shared across all of these steps.
 */
package com.zalvovia.pay.aty.business.box;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BoxHandler;
import com.minotec.framework.utils.BoxManager;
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
 * 设备绑定(盒子)
 * 
 */
public class BandBoxActivity extends BaseActivity {

	private Toast toast = null;
	/**
	 * KSN read from the box; stored when onBoxCardGetKSN fires and reused by the bindBox call once
	 * the status check reports the box as unbound.
	 */
	private String ksn = null;
	private BoxManager boxManager = null;
	private String amt = null;
	private String TAG = "BandBoxActivity";
	/**
	 * Single shared wait dialog; every path that dismisses it also sets it to null, so initBox can
	 * create a fresh one and onShowDebugInfo can treat a non-null dialog as still waiting for the
	 * KSN.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Set in checkBoxBind and again in bindBox; the matching HTTP handler verifies the reply's
	 * signature with this same instance, so it has to stay set until the reply arrives, after
	 * which the handlers clear it.
	 */
	private EncryptManager encryptManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched once here; initBox uses it on every onStart and onDestroy releases it.
		boxManager = app.getAdapter(BoxManager.class);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// With no device detected the screen closes at once; result code 0 is RESULT_CANCELED for
		// the caller.
		if (!headsetDetect) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			setResult(0);
			finish();
			Toast.makeText(this, "请插入设备", Toast.LENGTH_SHORT).show();
		} else {
			updateHeadsetFlags();
			// hasHeadset is read only after updateHeadsetFlags() has run; if it is false the
			// screen closes the same way as above.
			if (hasHeadset) {
				initBox();
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				setResult(0);
				finish();
			}
		}
	}

	private void initBox() {
		// A dialog still on screen is reused, so repeated onStart calls do not stack dialogs.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(BandBoxActivity.this,
					getResources().getString(R.string.dialog_title), getResources()
							.getString(R.string.progress_content_message), true, false);
		}
		// boxHandler is handed to the box before getKSN(1) is called, and the KSN comes back
		// asynchronously through onBoxCardGetKSN.
		boxManager.initBox(this, boxHandler, BoxManager.POSType.F2F);
		boxManager.getKSN(1);
	}

	private BoxHandler boxHandler = new BoxHandler() {

		@Override
		protected void onShowDebugInfo(String rfidInfo) {
			// Only "onTimeout" is acted on, and only while the wait dialog exists; once a KSN has
			// arrived the dialog is null and a late timeout is ignored. The alert cannot be
			// cancelled, so OK, which finishes, is the only way out.
			if (rfidInfo.equals("onTimeout")) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							BandBoxActivity.this);
					builder.setMessage("盒子信息读取错误，请重试。。。");
					builder.setTitle("温馨提示");
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.create().show();
				}
			}
		}

		@Override
		protected void onPrintResult(boolean isPrintSucceed) {
		}

		@Override
		protected void onBoxCardGetKSN(String cardNO) {
			super.onBoxCardGetKSN(cardNO);
			// Null or blank KSNs are ignored and the dialog stays up, so a later KSN or timeout
			// can still end the wait.
			if (null == cardNO || cardNO.trim().equals("")) {
				return;
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			ksn = cardNO;
			checkBoxBind(cardNO);
		}

		@Override
		protected void onBoxUserOperationWaitingForDevice(Message msg) {
		}

		@Override
		protected void onBoxUserOperationStart() {

		}

		@Override
		protected void onBoxUserOperation(String userOper) {

		}

		@Override
		protected void onBoxRestartSwipe(String s) {

		}

	};

	private HttpsHandler bindBoxHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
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
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			ResponseParams4BindBox bean = gson.fromJson(msg.obj != null ? msg.obj.toString() : null,
					ResponseParams4BindBox.class);
			// Six names are passed to the signature check; sign is added to the map but left out
			// of this name list.
			String[] resParamNames = { "seq", "funCode", "retCode", "ksn", "userId", "taccountId" };
			Map<String, String> mapResParam = new HashMap<String, String>();
			mapResParam.put("seq", bean.getSeq());
			mapResParam.put("funCode", bean.getFunCode());
			mapResParam.put("retCode", bean.getRetCode());
			mapResParam.put("ksn", bean.getKsn());
			mapResParam.put("userId", bean.getUserId());
			mapResParam.put("taccountId", bean.getTaccountId());
			mapResParam.put("sign", bean.getSign());

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			try {
				// A false result returns silently with the dialog gone and the screen still open;
				// an exception instead shows a toast and finishes.
				boolean verify = encryptManager.verifyMobRequestSign(resParamNames, mapResParam);
				if (!verify)
					return;
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(BandBoxActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			// hard_type is copied into the app-wide BaseBean only after the signature check has
			// passed.
			app.getBaseBean().setHard_type(bean.getHard_type());
			encryptManager = null;
			// retCode "0000" shows the success text; any other code shows the server's retMsg in
			// the same dialog.
			if (bean.getRetCode().equals("0000")) {
				bandResult("设备绑定成功");
			} else {
				bandResult(bean.getRetMsg());
			}
		}
	};

	/**
	 * 盒子绑定
	 * 
	 * @param ksn
	 */
	private void bindBox(String ksn) {
		if (toast != null) {
			toast.cancel();
		}

		BaseBean baseB = app.getBaseBean();
		// 获取 encryptManager
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}

		// The request carries the KSN plus the current user's userId and taccountId from BaseBean,
		// built with the freshly initialised encryptManager.
		String request_url = RequestParamesUtil.bindandUnBox(app, encryptManager, ksn, baseB.getUserId(),
				baseB.getTaccountId());
		bindBoxHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, true);
	}

	public void bandResult(String result) {
		// Shared result dialog for both bind outcomes; pressing OK opens UserActivity.
		Dialog dialog = new AlertDialog.Builder(this).setMessage(result)
				.setPositiveButton("OK,我知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent user = new Intent(BandBoxActivity.this, UserActivity.class);
						startActivity(user);
					}
				}).create();
		dialog.show();
	}

	private HttpsHandler checkBoxBindHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			setResult(0);
			Toast.makeText(BandBoxActivity.this, "网络通信错误", Toast.LENGTH_SHORT).show();
			encryptManager = null;
			finish();
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Log.isLoggable(TAG, Log.DEBUG);
			Gson gson = new Gson();
			ResponseParams4CheckBox bean = gson.fromJson(msg.obj.toString(), ResponseParams4CheckBox.class);
			String[] paramsLabel = { "seq", "funCode", "retCode", "ksn", "userId", "taccountId", "bindState" };
			// Seven names, including bindState, are checked against the map built by the reply
			// bean.
			Map<String, String> mapParam = bean.getMap();
			boolean verify = false;
			// A thrown verification error returns without any message and leaves the screen open.
			try {
				verify = encryptManager.verifyMobRequestSign(paramsLabel, mapParam);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// An unverified reply only drops encryptManager; no message is shown and the screen
			// stays open.
			if (!verify) {
				encryptManager = null;
			} else {
				// For bindState "1" the reply's userId is decrypted with getDecryptDES and
				// compared with the logged-in user. Either way the screen finishes, with result 0
				// set only when the box belongs to someone else. "0" continues to bindBox, and any
				// other value does nothing.
				if (bean.getBindState().equals("1")) {
					String userId = encryptManager.getDecryptDES(bean.getUserId());
					if (!app.getBaseBean().getUserId().equals(userId)) {
						Toast.makeText(BandBoxActivity.this,
								getString(R.string.box_bind_with_others),
								Toast.LENGTH_SHORT).show();
						encryptManager = null;
						setResult(0);
						finish();
						return;
					} else {
						Toast.makeText(BandBoxActivity.this, "已经与该用户绑定", Toast.LENGTH_SHORT).show();
						encryptManager = null;
						finish();
						return;
					}
				} else if (bean.getBindState().equals("0")) {
					// bindBox fetches and initialises encryptManager again for the bind request.
					bindBox(ksn);
				}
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
	};

	private void checkBoxBind(String ksn) {

		if (toast != null) {
			toast.cancel();
		}
		// A null KSN sends nothing.
		if (ksn != null) {
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e1) {
				Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}

			RequestParams4CheckBox boxBindParam = null;
			boxBindParam = RequestParamesUtil.getBoxBindStatus(app, ksn);

			// setMobKey runs before getParamNames() and getMap() are read, so the signed map is
			// taken from the bean after the key is set.
			boxBindParam.setMobKey(encryptManager.getMobKey());
			String[] paramsLabel = boxBindParam.getParamNames();
			Map<String, String> map = boxBindParam.getMap();
			try {
				boxBindParam.setSign(encryptManager.getMobResSign(paramsLabel, map));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			Gson gson = new Gson();
			// Unlike bindBox, the body here is the whole signed bean serialised to JSON, and the
			// final argument is false rather than true.
			String request_url = gson.toJson(boxBindParam);
			checkBoxBindHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url,
					false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// boxManager is nulled after the receiver is unregistered and the device released, so the
		// release runs only once.
		if (boxManager != null) {
			boxManager.unRegisterBoxReceiver();
			boxManager.releaseDevice();
			boxManager = null;
		}
	}
}
