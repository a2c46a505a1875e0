/*
 * Binds a Bluetooth card reader to the logged-in user. On create, the activity hands qposHandler
 * to QposManager. When Bluetooth opens, it either reconnects to the stored address or runs
 * discovery and lists the devices found in a dialog. Once a reader connects, its KSN is read and a
 * signed bind-status query is sent. After that reply's signature is verified, an unbound reader
 * gets a signed bind request, and the bind reply decides the final message. progressDialog,
 * dialog, aposlist and encryptManager are shared between the Bluetooth callbacks and the two HTTP
 * handlers.
 */
package com.zalvovia.pay.aty.business.qpos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BluthQposHandler;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.QposManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4BindBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import fncat.qpos.PosBlueTooth.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BandQposActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout recive_ly;
	private RelativeLayout layout;
	private ScrollView scrollView;
	private Button sousuoBt;

	private ListView select_listview;

	/**
	 * Inflated once and reused by every device-selection dialog, so it must be detached from its
	 * old parent before another dialog can take it.
	 */
	private View dialogView;
	private listAdapter listadapter;
	private QposManager qposManager;
	private Dialog dialog;
	/**
	 * Devices from the latest discovery, read at call time by the adapter and the item listener;
	 * null until the first discovery result arrives.
	 */
	private ArrayList<DeviceBean> aposlist;

	private EncryptManager encryptManager;

	private String ksn;

	/**
	 * Shared by discovery and the bind-status request; null means none is showing, and every place
	 * that dismisses it also nulls it so the next show can create a new one.
	 */
	private ProgressDialog progressDialog;

	private LinearLayout action_bar_left;
	TextView action_bar_title;
	private ImageView action_bar_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluthpos_swiper);
		initView();
	}

	/**
	 * The list and the re-search button live in dialogView and are used by the handler's
	 * callbacks, so they are looked up before the manager receives qposHandler.
	 */
	public void initView() {
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		
		action_bar_left.setOnClickListener(this);
		action_bar_right.setVisibility(View.GONE);
		action_bar_title.setText("绑定设备");
		
		recive_ly = (LinearLayout) findViewById(R.id.recive_ly);
		// The main layout's content stays hidden; this screen only interacts through dialogs and
		// toasts.
		recive_ly.setVisibility(View.INVISIBLE);
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.activity_selectdevice, null);
		select_listview = (ListView) dialogView
				.findViewById(R.id.select_listview);
		sousuoBt = (Button) dialogView.findViewById(R.id.re_sousuo);
		sousuoBt.setOnClickListener(this);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollView.setVisibility(View.GONE);
		layout = (RelativeLayout) findViewById(R.id.layout);
		layout.setVisibility(View.GONE);
		select_listview.setOnItemClickListener(itemListener);
		qposManager = app.getAdapter(QposManager.class);
		qposManager.initQposManager(this, qposHandler);
	}

	private void gotoDeviceList() {

	}

	/**
	 * Callbacks arrive in this order: Bluetooth opened, then discovery results or a direct
	 * connect, then connected, then KSN, which starts the bind check.
	 */
	private BluthQposHandler qposHandler = new BluthQposHandler() {

		@Override
		protected void startSwipedResult(CardBean bean) {

		}

		@Override
		protected void openBTDing(String result) {
			Toast.makeText(BandQposActivity.this, result, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		protected void openBTDed(String result) {
			// 如果有链接地址
			if (app.getBaseBean().getAddress() != null) {
				String address = app.getBaseBean().getAddress();
				qposManager.connectBTD(address);
			} else {
				// Guards against stacking a second progress dialog when discovery is requested
				// again.
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(
							BandQposActivity.this, "温馨提示", "正在搜索可用蓝牙", true,
							false);
				}
				qposManager.reDescovery();
			}
		}

		@Override
		protected void inputBTDworkKey(String result) {
			Toast.makeText(BandQposActivity.this, result, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		protected void getBTDKsn(String ksn) {
			BandQposActivity.this.ksn = ksn;
			// A null KSN makes checkBoxBind return at once, so no request is sent.
			checkBoxBind(ksn);
		}

		@Override
		protected void errorBTD(String result) {
			Toast.makeText(BandQposActivity.this, result, Toast.LENGTH_SHORT)
					.show();
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Any device error ends the binding screen.
			finish();
		}

		@Override
		protected void BTDdescoverying(String result) {
			Toast.makeText(BandQposActivity.this, result, Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		protected void BTDdescoveryed(ArrayList<DeviceBean> devices) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			BandQposActivity.this.aposlist = devices;
			// A null list shows nothing and leaves the progress dialog dismissed; an empty list
			// still opens the dialog, just with no rows.
			if (aposlist != null) {
				// The button text only changes on a repeated search, when the dialog already
				// exists; on the first empty result it keeps its layout text.
				if (devices.size() == 0 && dialog != null) {
					sousuoBt.setText("没有可用设备，重新搜索？");
				}
				listadapter = new listAdapter();
				select_listview.setAdapter(listadapter);
				// No dialog yet means a first search or one after a selection, so confirmOrderBy
				// builds it; otherwise the dialog that re-search dismissed is shown again.
				if (dialog == null) {
					confirmOrderBy();
				} else {
					dialog.show();
				}
			}

		}

		@Override
		protected void BTDconnected(String in) {
			Toast.makeText(BandQposActivity.this, in, Toast.LENGTH_SHORT)
					.show();
			// The KSN comes back through getBTDKsn.
			qposManager.getQposKsn();
		}

		@Override
		protected void unConnected(String in) {
			// A lost connection restarts discovery without showing a progress dialog.
			qposManager.reDescovery();

		}

		@Override
		protected void getCardNUm(String result) {

		}
	};

	/**
	 * Reads aposlist on every call, and is only attached to the list after aposlist has been
	 * checked as non-null.
	 */
	class listAdapter extends BaseAdapter {
		ViewHolder viewHolder;

		@Override
		public int getCount() {
			return aposlist.size();
		}

		@Override
		public Object getItem(int position) {
			return aposlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row inflates the layout and stores its holder as the tag,
			// while a reused row just reads the tag back.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(BandQposActivity.this)
						.inflate(R.layout.listview_qpos_devices_item, null);
				viewHolder.btdName = (TextView) convertView
						.findViewById(R.id.qpos_devices_item);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.btdName.setText(aposlist.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			TextView btdName;
		}
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			qposManager.connectBTD(aposlist.get(position).getAddress());
			// Saving the address lets a later openBTDed reconnect without discovery.
			app.getBaseBean().setAddress(aposlist.get(position).getAddress());
			dialog.dismiss();
			// A view can have only one parent, so dialogView is removed here so that a new
			// AlertDialog can take it with setView.
			ViewGroup dialogParent = (ViewGroup) dialogView.getParent();
			if (dialogParent != null) {
				dialogParent.removeView(dialogView);
			}
			// Nulling the dialog makes the next discovery result build a new dialog through
			// confirmOrderBy.
			dialog = null;
		}
	};

	/**
	 * Builds the bind-status request for this KSN, signs it from its parameter names and map,
	 * serialises it with Gson and posts it. An encryption init failure shows a toast, but a
	 * signing failure returns silently and leaves the screen waiting.
	 */
	private void checkBoxBind(String ksn) {
		if (null == ksn) {
			return;
		}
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
		request.setMobKey(encryptManager.getMobKey());
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		try {
			String sign = encryptManager.getMobResSign(paramNames, map);
			request.setSign(sign);
		} catch (Exception e) {
			return;
		}
		String request_url = new Gson().toJson(request);
		checkBoxBindHandler.getHttpsResponse(this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, false);
	}

	private HttpsHandler checkBoxBindHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
			// Reuses the progress dialog if discovery left one open.
			if (null == progressDialog) {
				progressDialog = ProgressDialog.show(BandQposActivity.this,
						"温馨提示", "努力加载中", true, false);
			}
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			if (null != progressDialog) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			// Failure shows the result dialog, which leads to UserActivity, while an error below
			// only toasts and finishes.
			bandResult("设备绑定失败,请返回重试");
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			if (null != progressDialog) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Toast.makeText(BandQposActivity.this, "绑定失败", Toast.LENGTH_SHORT)
					.show();
			encryptManager = null;
			finish();
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			if (null != progressDialog) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			Log.isLoggable(TAG, 3);
			ResponseParams4CheckBox response = new Gson().fromJson(
					msg.obj.toString(), ResponseParams4CheckBox.class);
			// These names fix which response fields are checked against the signature in the map.
			String[] reParamNames = new String[] { "seq", "funCode", "retCode",
					"ksn", "userId", "taccountId", "bindState" };
			Map<String, String> map = response.getMap();
			boolean verifyResult;
			try {
				verifyResult = encryptManager.verifyMobRequestSign(
						reParamNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// On a failed check the activity simply stays open with no message.
			if (!verifyResult) {
				encryptManager = null;
				return;
			} else {
				// "1" means already bound. The decrypted owner id is compared with the logged-in
				// user, and either way the screen closes. "0" moves on to binding, and any other
				// state does nothing.
				if (response.getBindState().equals("1")) {
					// 已经绑定相关提示
					String userId = encryptManager.getDecryptDES(response
							.getUserId());
					if (!app.getBaseBean().getUserId().equals(userId)) {
						Toast.makeText(BandQposActivity.this,
								getString(R.string.box_bind_with_others),
								Toast.LENGTH_SHORT).show();
						encryptManager = null;
						finish();
					} else {
						Toast.makeText(BandQposActivity.this, "已经与该用户绑定",
								Toast.LENGTH_SHORT).show();
						encryptManager = null;
						finish();
						encryptManager = null;
					}
				} else if (response.getBindState().equals("0")) {
					bindBox(ksn);
				}
			}
		}
	};

	/**
	 * Sets encryptManager up again for the bind request and passes true as the handler's last
	 * flag, where the status check passed false. The request string comes ready-built from
	 * RequestParamesUtil.
	 */
	private void bindBox(String ksn) {
		BaseBean bean = app.getBaseBean();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable("bandQpos", Log.DEBUG);
			Toast.makeText(this, getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String request_url = RequestParamesUtil.bindandUnBox(app,
				encryptManager, ksn, bean.getUserId(), bean.getTaccountId());
		bindBoxHandler.getHttpsResponse(this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, true);
	}

	/**
	 * Shows no progress dialog of its own.
	 */
	private HttpsHandler bindBoxHandler = new HttpsHandler() {

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			Toast.makeText(BandQposActivity.this, "网络错误", Toast.LENGTH_SHORT)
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
			String json = msg.obj != null ? msg.obj.toString() : null;
			ResponseParams4BindBox response = new Gson().fromJson(json,
					ResponseParams4BindBox.class);
			String[] resParamNames = new String[] { "seq", "funCode", "retCode",
					"ksn", "userId", "taccountId" };
			// Unlike the status check, the map is filled field by field, with the sign included
			// for verification.
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("ksn", response.getKsn());
			map.put("userId", response.getUserId());
			map.put("taccountId", response.getTaccountId());
			map.put("sign", response.getSign());
			boolean verifyResult;
			try {
				verifyResult = encryptManager.verifyMobRequestSign(
						resParamNames, map);
			} catch (Exception e) {
				Toast.makeText(BandQposActivity.this, "验签失败",
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			if (!verifyResult) {
				Toast.makeText(BandQposActivity.this, "验签失败",
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				// hard_type is stored once the signature is verified, before retCode is checked,
				// so a verified reply that is not "0000" still updates it.
				app.getBaseBean().setHard_type(response.getHard_type());
				encryptManager = null;
				if (response.getRetCode().equals("0000")) {
					bandResult("设备绑定成功");
				} else {
					// Any code other than "0000" shows the server's own message.
					bandResult(response.getRetMsg());
				}

			}
		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				qposManager
						.connectBTD(aposlist
								.get(data.getIntExtra("position", 0))
								.getAddress());
			}
			app.getBaseBean().setAddress(
					aposlist.get(data.getIntExtra("position", 0)).getAddress());
		}
	}

	/**
	 * Creates the dialog only once. Back-key cancel finishes the activity, outside touches are
	 * ignored, and a failed show also finishes.
	 */
	public void confirmOrderBy() {
		if (dialog == null) {
			dialog = new AlertDialog.Builder(BandQposActivity.this)
					.setView(dialogView).create();
		}
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				finish();
			}
		});
		dialog.setCanceledOnTouchOutside(false);// 点击屏幕其他地方是否关闭dialog
		try {
			dialog.show();
		} catch (Exception e) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the reader and dismisses any open selection dialog so that it does not outlive
		// the activity's window.
		qposManager.closeDevice();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.re_sousuo:
			// The dialog is only dismissed, not nulled, so the next discovery result shows this
			// same dialog again.
			if (dialog != null) {
				dialog.dismiss();
			}
			qposManager.reDescovery();
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(BandQposActivity.this,
						"温馨提示", "正在搜索可用蓝牙", true, false);
			}
			break;
		}
	}

	/**
	 * Shows a modal message whose OK button opens UserActivity and closes this screen. The local
	 * dialog hides the field of the same name.
	 */
	public void bandResult(String result) {
		AlertDialog dialog = new AlertDialog.Builder(BandQposActivity.this)
				.setMessage(result)
				.setPositiveButton("OK,我知道了",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent user = new Intent(BandQposActivity.this,
										UserActivity.class);
								startActivity(user);
								finish();
							}
						}).create();
		dialog.show();
	};

}
