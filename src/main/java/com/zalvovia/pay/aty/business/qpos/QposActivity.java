/*
 * Drives a card-swipe payment screen that uses a Bluetooth card reader, from picking a device
 * through returning the swiped card to the caller. initView reads the operation extras, fills the
 * title and amount, prepares the device chooser and binds qposManager to qposHandler, whose
 * callbacks then move the flow forward. The steps run in this order: connect to a saved or chosen
 * device, read its KSN, ask the server whether that box is bound to the current user, fetch work
 * keys, inject them, swipe, then route the CardBean by the type extra. progressDialog, dialog,
 * aposlist, Ksn, amt, cardbean and encryptManager are shared between the callbacks, the HTTPS
 * handlers and onActivityResult.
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
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BluthQposHandler;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.QposManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.C821.posuserSignatureActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.PosGetkeyBean;
import com.zalvovia.pay.bean.PosSignResponse;
import com.zalvovia.pay.bean.PostureRespsParams;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import fncat.qpos.PosBlueTooth.DeviceBean;

import java.util.ArrayList;
import java.util.Map;

public class QposActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 标题
	 */
	TextView action_bar_title;
	/**
	 * 左侧按键
	 */
	private LinearLayout action_bar_left;

	/**
	 * 右侧按键
	 */
	private ImageView action_bar_right;

	/** 选择设备对话框 */
	private Dialog dialog;
	/** 搜索到可用蓝牙列表 */
	private ArrayList<DeviceBean> aposlist;
	/**
	 * Read from the intent only when type is "chongzhi", then forwarded to the signature screen.
	 */
	private String torderId;
	private String userId;
	private Button sousuoBt;
	private TextView recivemoney;
	/**
	 * Replaced in initView by the amt extra, where a blank value becomes "0"; a trailing "元" is
	 * stripped just before the swipe starts.
	 */
	private String amt = "0";
	private String bankCardNO;
	private String bankCard_user_name;
	private String recevecard;
	private TextView brush_card_tv;
	private PostureRespsParams responParams;
	/**
	 * Chooses what startSwipedResult does with the swiped card.
	 */
	private String type = "";
	private String cardnum;
	/**
	 * The "0" default is overwritten in initView by the isSendSms extra, even when that extra is
	 * absent.
	 */
	private String isSendSms = "0";
	private String notifyMobileNo;
	private CardBean cardbean;
	/**
	 * Set when the reader reports its KSN; getworkKey builds its request from this field, not from
	 * its parameter.
	 */
	private String Ksn;
	/**
	 * Each show in this class is guarded by a null check and each dismiss resets the field to
	 * null, so at most one progress dialog from this code is visible at a time.
	 */
	private ProgressDialog progressDialog;
	private QposManager qposManager;
	/**
	 * Fetched from app for each signed request and set back to null once the bind-check response
	 * has been handled.
	 */
	private EncryptManager encryptManager;
	/**
	 * Inflated once in initView and reused as the body of the device chooser dialog.
	 */
	private View dialogView;
	private listAdapter listadapter;
	private ListView select_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluthpos_swiper);
		initView();

	}

	/**
	 * Reader callbacks that advance the flow: discovery fills the chooser, connection triggers the
	 * KSN read, the KSN starts the server bind check, key injection starts the swipe, and the
	 * swipe result is routed by type.
	 */
	private BluthQposHandler qposHandler = new BluthQposHandler() {

		/**
		 * 
		 * 功能描述: 搜索到蓝牙设备，未连接
		 */
		@Override
		protected void BTDdescoveryed(ArrayList<DeviceBean> aposlist) {
			// dismiss ProgressDialog
			if (progressDialog != null) {
				// Discovery has finished, so the searching spinner is removed before the chooser
				// appears.
				progressDialog.dismiss();
				progressDialog = null;
			}

			// Kept in the field so the adapter, the item click and onActivityResult all index the
			// same list.
			QposActivity.this.aposlist = aposlist;
			if (aposlist != null) {
				// The button text changes only on a repeated search: on the first discovery dialog
				// is still null, so an empty first result shows an empty list with the default
				// text.
				if (aposlist.size() == 0 && dialog != null) {
					sousuoBt.setText("没有可用设备，重新搜索？");
				}
				// A new adapter is built for each discovery result, so the list shows the latest
				// scan.
				listadapter = new listAdapter();
				select_listview.setAdapter(listadapter);
				// The first result builds the chooser through confirmOrderBy; later results reshow
				// the same dialog.
				if (dialog == null) {
					confirmOrderBy();
				} else {
					dialog.show();
				}
			}
		}

		/**
		 * 功能描述: 获取已连接智能pos的ksn
		 */
		@Override
		protected void getBTDKsn(String ksn) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Stored so getworkKey can use it after the server confirms the binding.
			Ksn = ksn;
			// send ksn to the bussiness server to check whether the
			// box has bound or not
			checkBoxBind(ksn);
		}

		/**
		 * 功能描述: 蓝牙设备已连接
		 */
		@Override
		protected void BTDconnected(String message) {
			// Once connected, the KSN is requested, which comes back through getBTDKsn.
			qposManager.getQposKsn();
		}

		// Maps operType codes to titles, using the same codes and texts as initView.
		private void setTitle() {
			String type = getIntent().getStringExtra("operType");
			if (type != null) {
				if (type.equals("6")) {// 信用卡还款信息
					action_bar_title.setText("信用卡还款");
				} else if (type.equals("7")) {// 卡卡转账
					action_bar_title.setText("卡卡转账");
				} else if (type.equals("0")) {
					action_bar_title.setText("话费充值");
				} else if (type.equals("91")) {
					action_bar_title.setText("自来水缴费");
				} else if (type.equals("92")) {
					action_bar_title.setText("电费缴费");
				} else if (type.equals("101")) {
					action_bar_title.setText("查询余额");
					brush_card_tv.setText("请刷卡查询余额");
				} else if (type.equals("100")) {
					action_bar_title.setText("收款");
				} else if (type.equals("102")) {
					action_bar_title.setText("消费撤销");
				}

			}
		}

		/**
		 * 
		 * 功能描述: 正在搜索蓝牙设备
		 */
		@Override
		protected void BTDdescoverying(String message) {
			Toast.makeText(QposActivity.this, message, Toast.LENGTH_SHORT)
					.show();
		}

		/**
		 * 功能描述:断开连接
		 */
		@Override
		protected void unConnected(String message) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// The branch above always leaves the field null here, so a fresh "searching" spinner
			// is shown while discovery restarts.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(QposActivity.this,
						"温馨提示", "正在搜索可用蓝牙", true, false);
			}
			qposManager.reDescovery();
		}

		/**
		 * 
		 * 功能描述: 正在打开蓝牙
		 */
		@Override
		protected void openBTDing(String message) {
			Toast.makeText(QposActivity.this, message, Toast.LENGTH_SHORT)
					.show();

		}

		/**
		 * 功能描述: 蓝牙可用
		 */
		@Override
		protected void openBTDed(String message) {
			// A stored address, saved when a device was picked, lets the screen reconnect straight
			// away; without one it falls back to a new search.
			if (app.getBaseBean().getAddress() != null) {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(QposActivity.this,
							"温馨提示", "正在连接蓝牙设备", true, false);
				}
				String device_id = app.getBaseBean().getAddress();
				qposManager.connectBTD(device_id);
			} else {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(QposActivity.this,
							"温馨提示", "正在搜索可用蓝牙", true, false);
				}
				qposManager.reDescovery();
			}

		}

		/**
		 * 工作密钥注入后开始刷卡
		 */
		@Override
		protected void inputBTDworkKey(String message) {
			Toast.makeText(QposActivity.this, message, Toast.LENGTH_SHORT)
					.show();
			// For example, an amt of "100元" becomes "100" before it is passed to the reader.
			if (amt.contains("元")) {
				amt = amt.replace("元", "").trim();
			}
			// Swiping starts only here, after the work keys fetched by keyhandler have been
			// injected.
			qposManager.startSwipCard(amt);

		}

		@Override
		protected void errorBTD(String message) {
			Toast.makeText(QposActivity.this, message, Toast.LENGTH_SHORT)
					.show();
			// Any reader error clears the spinner and closes the screen.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}

			finish();
		}

		@Override
		protected void startSwipedResult(CardBean cardBean) {
			// Saved so onActivityResult can return the card after the signature step.
			cardbean = cardBean;
			// The "search" and "revocation" types return the card to the caller in the same way,
			// with amt fixed at "0" and distinguish "7".
			if ("search".equals(type)) {
				Intent in = new Intent();
				in.putExtra("distinguish", "7");
				in.putExtra("pwd", cardBean.getPsamPin());
				in.putExtra("cardBean", cardBean);
				in.putExtra("amt", "0");
				QposActivity.this.setResult(RESULT_OK, in);
				finish();
				return;
			}
			if ("revocation".equals(type)) {
				Intent in = new Intent();
				in.putExtra("distinguish", "7");
				in.putExtra("pwd", cardBean.getPsamPin());
				in.putExtra("cardBean", cardBean);
				in.putExtra("amt", "0");
				QposActivity.this.setResult(RESULT_OK, in);
				finish();
				return;
			}
			// For "recive", the result is sent later from onActivityResult request code 2, once
			// the signature screen returns.
			if ("recive".equals(type)) {
				Intent inRecive = new Intent(QposActivity.this,
						posuserSignatureActivity.class);
				inRecive.putExtra("bluth", "bluth");
				QposActivity.this.startActivityForResult(inRecive, 2);
			} else if (type.equals("chongzhi")) {
				Intent intent = new Intent(QposActivity.this,
						posuserSignatureActivity.class);
				intent.putExtra("bluth", "bluthchongzhi");
				intent.putExtra("userId", userId);
				intent.putExtra("torderId", torderId);
				intent.putExtra("opeType", getIntent()
						.getStringExtra("operType"));
				intent.putExtra("pwd", cardbean.getPsamPin());
				intent.putExtra("cardBean", cardbean);
				intent.putExtra("amt", amt);
				intent.putExtra("macValue", "");
				intent.putExtra("notifyMobileNo", notifyMobileNo);
				intent.putExtra("isSendSms", isSendSms);
				intent.putExtra("distinguish", "7");
				startActivity(intent);
			} else if (type.equals("getCardNUM")) {
				Intent intent = new Intent(QposActivity.this,
						posuserSignatureActivity.class);
				intent.putExtra("bluth", "bluthchongzhi");
				intent.putExtra("userId", userId);
				intent.putExtra("torderId", torderId);
				intent.putExtra("pwd", cardbean.getPsamPin());
				intent.putExtra("cardBean", cardbean);
				intent.putExtra("amt", amt);
				intent.putExtra("macValue", "");
				intent.putExtra("distinguish", "7");
				QposActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		}

		// No action is taken here; the card data is handled in startSwipedResult.
		@Override
		protected void getCardNUm(String cardNum) {
		}

	};

	/**
	 * 邦盒绑定检测
	 * 
	 * @param ksn
	 */
	private void checkBoxBind(String ksn) {
		// A null KSN ends the flow here: no request is sent and the spinner is already gone.
		if (ksn != null) {
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				// If the encrypt setup fails, the user sees a toast and the bind check stops.
				encryptManager.initEncrypt();
			} catch (Exception e2) {
				Toast.makeText(QposActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}

			RequestParams4CheckBox request = RequestParamesUtil
					.getBoxBindStatus(app, ksn);
			// The mob key is set before the parameter names and map are read for signing.
			request.setMobKey(encryptManager.getMobKey());

			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				// If signing fails, the method returns without any message to the user.
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				return;
			}
			Gson gson = new Gson();
			String request_url = gson.toJson(request);
			// The request is sent as JSON to the front server, and the answer arrives in
			// checkBoxBindHandler.onHttpSuccess.
			checkBoxBindHandler.getHttpsResponse(QposActivity.this,
					Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url,
					Boolean.valueOf(true));
		}
	}

	/**
	 * Only onHttpSuccess adds behaviour; the start, failure and error hooks just call the base
	 * class.
	 */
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
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, msg.obj.toString());
			}
			Gson gson = new Gson();
			ResponseParams4CheckBox response = gson.fromJson(msg.obj.toString(),
					ResponseParams4CheckBox.class);
			// These fields of the response, in this order, are the ones whose signature is
			// checked.
			String[] paramNames = new String[] { "seq", "funCode", "retCode",
					"ksn", "userId", "taccountId", "bindState" };
			Map<String, String> map = response.getMap();
			boolean ret;
			try {
				// If verification throws, the method returns; if it returns false, the manager is
				// cleared and nothing more happens.
				ret = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (ret == false) {
				encryptManager = null;
				return;
			}
			// 已绑定
			if (response.getBindState().equals("1")) {
				// The server returns the bound user ID encrypted, so it is decrypted before being
				// compared with the logged-in user.
				String userId = encryptManager.getDecryptDES(response
						.getUserId());
				// 当前用户与上次绑定的用户不一致
				if (!app.getBaseBean().getUserId().equals(userId)) {
					// A box bound to another user closes the screen.
					Toast.makeText(QposActivity.this,
							getString(R.string.box_bind_with_others),
							Toast.LENGTH_SHORT).show();
					encryptManager = null;
					finish();
				} else {
					// A matching user moves on to the work-key request; getworkKey fetches its own
					// manager, so clearing the field afterwards does not affect the request it has
					// already sent.
					getworkKey(Ksn);
					encryptManager = null;
				}
			} else if (response.getBindState().equals("0")) {// 未绑定针对电签或刷卡操作
				AlertDialog.Builder builder = new AlertDialog.Builder(
						QposActivity.this);
				builder.setMessage(R.string.boxBindContent);
				builder.setTitle(R.string.title_box_bind);
				// The dialog cannot be cancelled, so the user must pick a button; "no" closes the
				// screen.
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {// 绑定

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {// 暂时
																				// 不绑定

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();
				encryptManager = null;
			}
		}
	};

	/**
	 * 获取单密钥
	 * 
	 * @param ksn
	 */
	public void getworkKey(String ksn) {
		// The account ID from the base bean goes into the key request.
		BaseBean baseBean = app.getBaseBean();
		baseBean.getUserId();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(QposActivity.this, "加密初始化数据出错", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// The key request is built from the stored Ksn field together with the manager that was
		// just initialised.
		PosGetkeyBean request = RequestParamesUtil.getPosKey(app,
				encryptManager, baseBean.getTaccountId(), Ksn);

		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		try {
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			return;
		}

		Gson gson = new Gson();
		String strRequest = gson.toJson(request);
		// Unlike the bind check, this call passes no Boolean argument.
		keyhandler.getHttpsResponse(QposActivity.this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);
	}

	private HttpsHandler keyhandler = new HttpsHandler() {
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			// The response keys are joined with their check values into the strings that
			// qposInputworkKey expects; for the data and PIN keys, that is the key followed by its
			// check value. A successful injection comes back through inputBTDworkKey.
			Gson gson = new Gson();
			PosSignResponse response = gson.fromJson(msg.obj.toString(),
					PosSignResponse.class);
			// 执行单密钥的操作
			qposManager.qposInputworkKey(
					response.getTdkKey() + response.getTdkKeyCheckValue(),
					response.getPinKey() + response.getPinKeyCheckValue(),
					response.getMacKey() + response.getMacKey()
							+ response.getMacKeyCheckValue());
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For request code 1, a result of OK connects to the device at the returned position (0 if
		// the extra is missing) and saves its address; any other result closes the screen.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				qposManager.connectBTD(aposlist.get(
						data.getIntExtra("position", 0)).getAddress());
				app.getBaseBean().setAddress(
						aposlist.get(data.getIntExtra("position", 0))
								.getAddress());
			} else {
				finish();
			}
			break;

		// For request code 2, the signature screen returned: OK sends the card, PIN, amount, the
		// format ID as macValue and the signature back to the caller. Any other result opens
		// AppCenterActivity without finishing this screen.
		case 2:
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
				Intent i = new Intent(QposActivity.this, AppCenterActivity.class); 
				startActivity(i);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 功能描述: adapter 设备列表
	 */
	class listAdapter extends BaseAdapter {

		/**
		 * Reads aposlist directly, which is non-null here because the adapter is only built after
		 * BTDdescoveryed has checked the list.
		 */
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
			// The row position also serves as the item ID.
			return position;
		}

		/**
		 * One holder field is shared by all rows and reassigned on each getView call.
		 */
		ViewHolder viewHolder;

		class ViewHolder {
			TextView btdName;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows reuse their tagged holder, so the item layout is inflated only for new
			// rows.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(QposActivity.this).inflate(
						R.layout.listview_qpos_devices_item, null);
				viewHolder.btdName = (TextView) convertView
						.findViewById(R.id.qpos_devices_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.btdName.setText(aposlist.get(position).getName());

			return convertView;
		}

	}

	/**
	 * 选择设备对话框的item点击处理
	 */
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		// Picking a device connects to it, saves its address for later reconnects, closes the
		// chooser and shows a connecting spinner until BTDconnected fires.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			qposManager.connectBTD((aposlist.get(position)).getAddress());
			QposActivity.this.app.getBaseBean().setAddress(
					(aposlist.get(position)).getAddress());
			dialog.dismiss();
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(QposActivity.this,
						"温馨提示", "正在连接蓝牙", true, false);
			}

		}
	};

	/**
	 * 
	 * 功能描述: 显示设备选择对话框
	 */
	public void confirmOrderBy() {
		// The dialog is built only once from dialogView; later calls just show it again.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(this).setView(dialogView).create();
		}
		// Touching outside the dialog does not close it, so the user must pick a device or search
		// again.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void gotoDeviceList() {
	}

	@Override
	protected void onDestroy() {
		// The reader is closed and the chooser dismissed so that neither outlives the activity.
		super.onDestroy();
		qposManager.closeDevice();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;

		}

	}

	public void initView() {
		// 标题
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);

		action_bar_left.setOnClickListener(this);
		action_bar_right.setVisibility(View.GONE);
		action_bar_right.setOnClickListener(this);

		brush_card_tv = (TextView) findViewById(R.id.brush_card_tv);
		recivemoney = (TextView) findViewById(R.id.recivemoney);
		// Both values are read as they are, so they may be null when the extras are absent.
		notifyMobileNo = getIntent().getStringExtra("notifyMobileNo");
		isSendSms = getIntent().getStringExtra("isSendSms");
		// operType selects the title and the amount text; codes without a branch keep the layout
		// defaults.
		String operType = getIntent().getStringExtra("operType");

		if (operType != null) {
			if (operType.equals("6")) {// 信用卡还款信息
				action_bar_title.setText("信用卡还款");
				String rm = "";
				String rm2 = "";
				// If either extra is non-empty, both are parsed and added: receiveAmt "100" and
				// receiveFee "0.5" give "100.5".
				if (!StringUtil.isEmpty(getIntent().getStringExtra("receiveAmt"))
						|| !StringUtil.isEmpty(getIntent().getStringExtra(
								"receiveFee"))) {
					double total = Double.parseDouble(getIntent().getStringExtra(
							"receiveAmt"))
							+ Double.parseDouble(getIntent().getStringExtra(
									"receiveFee"));
					rm = total + "";
				}
				rm2 = getIntent().getStringExtra("realAmt");

				if (!StringUtil.isEmpty(rm)) {
					recivemoney.setText(rm);
				}
				// realAmt is applied second, so it overrides the computed sum when both are
				// present.
				if (!StringUtil.isEmpty(rm2)) {
					recivemoney.setText(rm2);
				}
			} else if (operType.equals("7")) {// 卡卡转账
				action_bar_title.setText("卡卡转账");
				String rm = "";
				String rm2 = "";
				if (!StringUtil.isEmpty(getIntent().getStringExtra("receiveAmt"))
						|| !StringUtil.isEmpty(getIntent().getStringExtra(
								"receiveFee"))) {
					double receiveAmt = Double
							.parseDouble(getIntent().getStringExtra(
									"receiveAmt"));
					double receiveFee = Double
							.parseDouble(getIntent().getStringExtra(
									"receiveFee"));
					// Same calculation as the credit card branch, using separate variables.
					double together = receiveAmt + receiveFee;
					rm = together + "";
				}
				rm2 = getIntent().getStringExtra("realAmt");

				if (!StringUtil.isEmpty(rm)) {
					recivemoney.setText(rm);
				}
				if (!StringUtil.isEmpty(rm2)) {
					recivemoney.setText(rm2);
				}
			} else if (operType.equals("0")) {
				action_bar_title.setText("话费充值");
				String rm = "";
				String rm2 = "";
				rm = getIntent().getStringExtra("tv_prod_content");
				rm2 = getIntent().getStringExtra("rechargemoney");

				// rechargemoney is applied second, so it overrides tv_prod_content when both are
				// present.
				if (!StringUtil.isEmpty(rm)) {
					recivemoney.setText(rm);
				}
				if (!StringUtil.isEmpty(rm2)) {
					recivemoney.setText(rm2);

				}
			} else if (operType.equals("91")) {
				action_bar_title.setText("自来水缴费");
				recivemoney.setText(getIntent().getStringExtra("rechargemoney"));
			} else if (operType.equals("92")) {
				action_bar_title.setText("电费缴费");
				recivemoney.setText(getIntent().getStringExtra("rechargemoney"));
			} else if (operType.equals("101")) {
				action_bar_title.setText("查询余额");
				brush_card_tv.setText("请刷卡查询余额");
			} else if (operType.equals("100")) {
				action_bar_title.setText("收款");
				// For example, a displayer of "50" is shown as "50元".
				recivemoney.setText(getIntent().getStringExtra("displayer")
						+ "元");
			}else if(operType.equals("102")){
				action_bar_title.setText("消费撤销");
				recivemoney.setText(getIntent().getStringExtra("amt"));
			}else if(operType.equals("9")){
				// Code "9" sets only the amount and leaves the title unchanged.
				recivemoney.setText(getIntent().getStringExtra("rechargemoney"));
			}
		}
		Intent tradeType = getIntent();
		bankCardNO = tradeType.getStringExtra("bankCardNO");
		bankCard_user_name = tradeType.getStringExtra("bankCard_user_name");
		recevecard = tradeType.getStringExtra("recevecard");
		// The amt and type extras must be present, because trim and equals are called on them
		// right away.
		amt = tradeType.getStringExtra("amt");
		if (amt.trim().equals("")) {
			amt = "0";
		}
		type = tradeType.getStringExtra("type");
		// User, order and card number extras are read only for the "chongzhi" type.
		if (type.equals("chongzhi")) {
			userId = tradeType.getStringExtra("userId");
			torderId = tradeType.getStringExtra("torderId");
			cardnum = tradeType.getStringExtra("cardnum");
		}
		// The chooser view is prepared here, before any discovery callback can need it.
		dialogView = LayoutInflater.from(this).inflate(
				R.layout.activity_selectdevice, null);
		select_listview = (ListView) dialogView
				.findViewById(R.id.select_listview);
		sousuoBt = (Button) dialogView.findViewById(R.id.re_sousuo);
		sousuoBt.setOnClickListener(this);
		/** 设备列表点击监听 */
		select_listview.setOnItemClickListener(itemListener);

		// The manager is bound only after all views and fields are set up, because the handler
		// callbacks use them.
		qposManager = app.getAdapter(QposManager.class);
		qposManager.initQposManager(QposActivity.this, qposHandler);
	}

	@Override
	public void onClick(View v) {

		// The back button closes the screen.
		switch (v.getId()) {
		case R.id.action_bar_left:

			finish();

			break;

		case R.id.re_sousuo:

			// Searching again hides the chooser and restarts discovery behind a spinner; the new
			// results reopen the chooser through BTDdescoveryed.
			if (dialog != null) {
				dialog.dismiss();
			}
			qposManager.reDescovery();
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(QposActivity.this,
						"温馨提示", "正在搜索可用蓝牙", true, false);
			}
			break;

		default:
			break;
		}
	}

}
