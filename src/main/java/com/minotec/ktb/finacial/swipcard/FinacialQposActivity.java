/*
 * Runs one card-swipe session on a Bluetooth card reader through QposManager, whose events come
 * back through qposHandler. On open, it connects to the address saved in BaseBean, or else
 * searches and shows a device picker. After connecting it reads the reader's Ksn and checks, with
 * a signed HTTPS request, whether the reader is bound to the current user. If it is, it fetches
 * work keys, loads them into the reader and starts the swipe for amt. The fields dialog,
 * progressDialog, aposlist and encryptManager are shared between these callbacks, and each step is
 * started by the previous step's callback.
 */
package com.minotec.ktb.finacial.swipcard;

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
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.PosGetkeyBean;
import com.zalvovia.pay.bean.PosSignResponse;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import fncat.qpos.PosBlueTooth.DeviceBean;

import java.util.ArrayList;
import java.util.Map;

/**
 * 刷卡界面
 * 
 */
public class FinacialQposActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Device-picker dialog built around dialogView; it is kept for reuse and set to null when it
	 * should be rebuilt.
	 */
	private Dialog dialog;
	private View dialogView;// 选择蓝牙设备的view
	private QposManager qposManager;
	private ListView select_listview;
	private Button sousuoBt;
	/**
	 * Saved so the button label can be restored after an empty search has replaced it with the "no
	 * devices" prompt.
	 */
	private CharSequence sousuoText;// 重新搜索按钮的原始文字
	/**
	 * Latest discovery result; the adapter, the item listener and the request-1 result all index
	 * into it by position.
	 */
	private ArrayList<DeviceBean> aposlist;
	private String Ksn;// 刷卡器KSN
	private String amt = "0";// 金额
	private String torderId;
	// 业务类型，"chongzhi" 表示充值
	private String type = "";
	/**
	 * Single shared spinner; every show is guarded by a null check and every dismiss sets it to
	 * null, so at most one is open at a time.
	 */
	private ProgressDialog progressDialog;
	private listAdapter listadapter;
	private CardBean cardbean;

	private String userId;
	private String cardnum;
	private ImageView action_bar_right;
	private LinearLayout action_bar_left;
	TextView action_bar_title;// 标题
	private EncryptManager encryptManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluthpos_swiper);
		initView();
	}

	/**
	 * 初始化view
	 */
	public void initView() {
		// The intent must carry "type", because type.equals would throw on null; only "chongzhi"
		// also reads userId, torderId and cardnum.
		Intent data = getIntent();
		amt = data.getStringExtra("amt");
		type = data.getStringExtra("type");
		if (type.equals("chongzhi")) {// 充值
			userId = data.getStringExtra("userId");
			torderId = data.getStringExtra("torderId");
			cardnum = data.getStringExtra("cardnum");
		}
		// Inflated once and reused, so every rebuilt picker dialog shows the same list view and
		// re-search button.
		dialogView = LayoutInflater.from(this).inflate(R.layout.activity_selectdevice, null);
		select_listview = (ListView) dialogView.findViewById(R.id.select_listview);
		sousuoBt = (Button) dialogView.findViewById(R.id.re_sousuo);
		sousuoText = sousuoBt.getText();
		sousuoBt.setOnClickListener(this);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_right.setVisibility(View.GONE);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_left.setOnClickListener(this);
		select_listview.setOnItemClickListener(itemListener);
		qposManager = app.getAdapter(QposManager.class);
		// Hands qposHandler to the manager; from here the session advances only through that
		// handler's callbacks.
		qposManager.initQposManager(FinacialQposActivity.this, qposHandler);
	}

	private void gotoDeviceList() {
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The "position" extra picks the device from aposlist, defaulting to index 0; any result
		// other than OK closes the screen.
		case 1:
			if (resultCode == RESULT_OK) {
				// The address is also saved in BaseBean so that a later openBTDed connects
				// straight to it without searching.
				qposManager.connectBTD(aposlist.get(data.getIntExtra("position", 0)).getAddress());
				app.getBaseBean().setAddress(aposlist.get(data.getIntExtra("position", 0)).getAddress());
			} else {
				finish();
			}
			break;
		case 2:
			// On OK, the swiped card data, PIN block and signature go back to the caller, and this
			// screen closes. Otherwise the app centre is opened instead.
			if (resultCode == RESULT_OK) {
				String signature = data.getStringExtra("signature");
				String phoneNum = data.getStringExtra("phoneNum");
				Intent in = new Intent();
				in.putExtra("phoneNum", phoneNum);
				in.putExtra("pwd", cardbean.getPsamPin());
				in.putExtra("cardBean", cardbean);
				in.putExtra("amt", amt);
				in.putExtra("macValue", cardbean.getFormatID());
				in.putExtra("signature", signature);
				setResult(RESULT_OK, in);
				finish();
			} else {
				Intent i = new Intent(this, AppCenterActivity.class);
				startActivity(i);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 选择蓝牙设备
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
			// The row position matches the aposlist index because the adapter maps each row to the
			// same index.
			qposManager.connectBTD(aposlist.get(position).getAddress());
			app.getBaseBean().setAddress(aposlist.get(position).getAddress());
			dialog.dismiss();
			// Setting dialog to null forces confirmOrderBy to build a fresh dialog the next time
			// devices are found.
			dialog = null;
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(FinacialQposActivity.this, "温馨提示", "正在连接蓝牙", true, false);
			}
		}

	};

	public void confirmOrderBy() {
		if (dialog == null) {
			// A view can belong to only one parent, so dialogView is removed from the previous
			// dialog before it is attached to the new one; otherwise Android throws
			// IllegalStateException.
			if (dialogView.getParent() != null) {
				((ViewGroup) dialogView.getParent()).removeView(dialogView);
			}
			dialog = new AlertDialog.Builder(FinacialQposActivity.this).setView(dialogView).create();
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

	}

	/**
	 * Lists aposlist by device name, reusing row views through a ViewHolder stored in each row's
	 * tag.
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
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(FinacialQposActivity.this).inflate(R.layout.listview_qpos_devices_item, null);
				viewHolder.btdName = (TextView) convertView.findViewById(R.id.qpos_devices_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.btdName.setText(aposlist.get(position).getName());

			return convertView;
		}

		class ViewHolder {
			TextView btdName;// 蓝牙名称
		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the reader connection and closes any open picker so that the window does not
		// leak.
		qposManager.closeDevice();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	// 蓝牙处理
	private BluthQposHandler qposHandler = new BluthQposHandler() {

		@Override
		protected void errorBTD(String error) {
			// Any reader error ends the session: the message is shown, the spinner closed and the
			// activity finished.
			Toast.makeText(FinacialQposActivity.this, error, Toast.LENGTH_SHORT).show();
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			finish();
		}

		@Override
		protected void BTDdescoveryed(ArrayList<DeviceBean> obj) {
			// The spinner is closed even when obj is null, but the picker is only shown for a
			// non-null list.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			aposlist = obj;
			if (obj != null) {
				// An empty list still opens the picker, with the button label changed to ask for a
				// re-search.
				if (obj.size() == 0) {
					sousuoBt.setText("没有可用设备，重新搜索？");
				} else {
					sousuoBt.setText(sousuoText);
				}

				listadapter = new listAdapter();
				select_listview.setAdapter(listadapter);

				if (dialog == null) {
					confirmOrderBy();
				} else {
					dialog.show();
				}
			}
		}

		@Override
		protected void BTDdescoverying(String error) {
			Toast.makeText(FinacialQposActivity.this, error, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void BTDconnected(String tips) {
			Toast.makeText(FinacialQposActivity.this, tips, Toast.LENGTH_SHORT).show();
			// Requests the reader's Ksn; the answer arrives in getBTDKsn, which goes on to the
			// bind check.
			qposManager.getQposKsn();
		}

		@Override
		protected void openBTDed(String tips) {
			// 判断是否已经有选中的设备，没有直接进入列表
			if (app.getBaseBean().getAddress() == null) {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(FinacialQposActivity.this, "温馨提示", "正在搜索可用蓝牙", true, false);
				}
				qposManager.reDescovery();
			} else {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(FinacialQposActivity.this, "温馨提示", "正在连接蓝牙设备", true, false);
				}
				String toConnectEquiment = app.getBaseBean().getAddress();
				qposManager.connectBTD(toConnectEquiment);
			}
		}

		@Override
		protected void openBTDing(String waring) {
			Toast.makeText(FinacialQposActivity.this, waring, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void inputBTDworkKey(String tips) {
			Toast.makeText(FinacialQposActivity.this, tips, Toast.LENGTH_SHORT).show();
			// Runs after work keys are loaded, so a swipe starts only for a reader that passed the
			// bind check.
			qposManager.startSwipCard(amt);
		}

		@Override
		protected void getCardNUm(String str) {

		}

		@Override
		protected void unConnected(String str) {
			// 搜索设备
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(FinacialQposActivity.this, "温馨提示", "正在搜索可用蓝牙", true, false);
			}
			qposManager.reDescovery();
		}

		@Override
		protected void startSwipedResult(CardBean cardBean) {
			cardbean = cardBean;
			// Only the "chongzhi" type forwards the card to the signature screen, with distinguish
			// "7" and an empty macValue; other types only store cardbean.
			if (type.equals("chongzhi")) {// 充值
				Intent intent = new Intent(FinacialQposActivity.this, FinacialUserSignatureActivity.class);
				intent.putExtra("bluth", "bluthchongzhi");
				intent.putExtra("userId", userId);
				intent.putExtra("torderId", torderId);
				intent.putExtra("pwd", cardbean.getPsamPin());
				intent.putExtra("cardBean", cardbean);
				intent.putExtra("amt", amt);
				intent.putExtra("macValue", "");
				intent.putExtra("distinguish", "7");
				startActivity(intent);
				FinacialQposActivity.this.finish();
			}

		}

		@Override
		protected void getBTDKsn(String ksn) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Ksn is kept in the field because getworkKey builds its request from the field, not
			// from its argument.
			Ksn = ksn;
			// 检查状态
			checkBoxBind(Ksn);

		}
	};

	private void checkBoxBind(String mKsn) {
		// A null Ksn skips the check, and the session then waits with no further step.
		if (mKsn != null) {
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				// Encryption must be initialised before getMobKey and signing; on failure a toast
				// is shown and the check is abandoned.
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(FinacialQposActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}

			RequestParams4CheckBox request = RequestParamesUtil.getBoxBindStatus(app, mKsn);
			request.setMobKey(encryptManager.getMobKey());

			// 获取签名
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			String sign;
			try {
				// The signature covers the request's named parameters. A signing failure returns
				// silently, leaving the reader connected but unused.
				sign = encryptManager.getMobResSign(paramNames, map);
			} catch (Exception e) {
				return;
			}
			request.setSign(sign);

			Gson gson = new Gson();
			String request_url = gson.toJson(request);

			// encryptManager stays set because checkBoxBindHandler needs it to verify the response
			// signature.
			checkBoxBindHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, true);
		}
	}

	private HttpsHandler checkBoxBindHandler = new HttpsHandler() {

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
			Log.isLoggable(TAG, Log.DEBUG);

			Gson gson = new Gson();
			ResponseParams4CheckBox response = gson.fromJson(msg.obj.toString(), ResponseParams4CheckBox.class);

			// The response signature is checked over exactly these seven fields taken from the
			// parsed response map.
			String[] paramNames = { "seq", "funCode", "retCode", "ksn", "userId", "taccountId", "bindState" };
			Map<String, String> map = response.getMap();

			boolean isSuccess = false;
			try {
				isSuccess = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// An unverified response is dropped and the encryption state cleared, so the flow
			// stops without a message.
			if (!isSuccess) {
				encryptManager = null;
				return;
			}

			// 获取绑定状态
			if (response.getBindState().equals("1")) {// 已绑定
				// The returned userId is DES-encrypted; it is decrypted and compared with the
				// logged-in user's id.
				String tmpUserId = encryptManager.getDecryptDES(response.getUserId());
				BaseBean baseBean = app.getBaseBean();
				if (!baseBean.getUserId().equals(tmpUserId)) {
					Toast.makeText(FinacialQposActivity.this, getString(R.string.box_bind_with_others), Toast.LENGTH_SHORT).show();
					encryptManager = null;
					finish();
				} else {
					// Only a reader bound to this same user goes on to fetch work keys; one bound
					// to another user closes the screen.
					getworkKey(Ksn);
					encryptManager = null;
				}
				return;
			}

			// State "0" asks whether to bind the reader; "No" closes the screen. Any state other
			// than "1" or "0" does nothing.
			if (response.getBindState().equals("0")) {// 未绑定
				AlertDialog.Builder dialog = new AlertDialog.Builder(FinacialQposActivity.this);
				dialog.setMessage(R.string.boxBindContent);
				dialog.setTitle(R.string.title_box_bind);
				dialog.setCancelable(false);
				dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				dialog.create().show();
				encryptManager = null;
			}

		}
	};

	public void getworkKey(String ksn) {

		BaseBean baseBean = app.getBaseBean();
		baseBean.getUserId();

		try {
			// Re-initialises encryption because the request helper needs an initialised manager.
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(FinacialQposActivity.this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
			return;
		}

		// The key request is built from the user's taccountId and the stored Ksn.
		PosGetkeyBean request = RequestParamesUtil.getPosKey(app, encryptManager, baseBean.getTaccountId(), Ksn);

		// 获得安全码
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		String sign;
		try {
			sign = encryptManager.getMobResSign(paramNames, map);
		} catch (Exception e) {
			return;
		}
		request.setSign(sign);

		Gson gson = new Gson();
		String strRequest = gson.toJson(request);
		keyhandler.getHttpsResponse(FinacialQposActivity.this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);

	}

	private HttpsHandler keyhandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);

			Gson gson = new Gson();
			PosSignResponse response = gson.fromJson(msg.obj.toString(), PosSignResponse.class);
			// The three key arguments are built by joining the response's key and check-value
			// strings, in the order the reader call takes them.
			qposManager.qposInputworkKey(response.getTdkKey() + response.getTdkKeyCheckValue(), response.getPinKey() + response.getPinKeyCheckValue(),
					response.getMacKey() + response.getMacKey() + response.getMacKeyCheckValue());
		};

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		// Re-search closes the picker and restarts discovery; BTDdescoveryed then closes the
		// spinner and reshows the same dialog with the new list.
		case R.id.re_sousuo:// 重新搜索
			if (dialog != null) {
				dialog.dismiss();
			}
			qposManager.reDescovery();
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(FinacialQposActivity.this, "温馨提示", "正在搜索可用蓝牙", true, false);
			}
			break;
		default:
			break;
		}
	}
}
