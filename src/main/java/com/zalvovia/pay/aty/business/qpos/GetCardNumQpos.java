/*
 * Runs one card swipe on a Bluetooth card reader and hands the card data back to the caller or on
 * to a signature screen. The reader reports each stage through the qposHandler callbacks, and each
 * callback starts the next stage: connect, read the KSN, ask the server whether that reader is
 * bound to the logged-in user, fetch work keys, load them into the reader, then swipe. If no
 * reader address is remembered, a device picker dialog built from dialogView is shown, and picking
 * a device restarts the connect step. The "type" extra decides where the swipe result goes. The
 * callbacks share progressDialog, dialog, cardbean, Ksn and encryptManager.
 */
package com.zalvovia.pay.aty.business.qpos;

import android.app.Activity;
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
import com.zalvovia.pay.aty.C821.posuserSignatureActivity;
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
 * Acts as the click listener for the back area in the action bar and for the re-search button
 * inside the picker dialog.
 */
public class GetCardNumQpos extends BaseActivity implements View.OnClickListener{
	TextView action_bar_title;
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private ListView select_listview;
	/**
	 * Replaced in initView by the "amt" extra; a blank extra becomes "0", which is then passed to
	 * startSwipCard.
	 */
	private String amt = "0";
	/**
	 * Holds the "type" extra. The swipe callback handles "search", "revocation", "recive",
	 * "chongzhi" and "getCardNUM"; any other value leaves the swipe result unused.
	 */
	private String type = "";
	private Button sousuoBt;
	private ArrayList<DeviceBean> aposlist;
	private listAdapter listadapter;
	private QposManager qposManager;
	private ProgressDialog progressDialog;
	private EncryptManager encryptManager; 
	/**
	 * Set by the swipe callback and read again in onActivityResult case 2, after the signature
	 * screen returns.
	 */
	private CardBean cardbean;
	private Dialog dialog;
	private String userId;
	private String torderId;
	private String cardnum;
	/**
	 * Set from getBTDKsn before the bind check; getworkKey builds its key request from this field,
	 * not from its ksn parameter.
	 */
	private String Ksn;
	private View dialogView;
	private BluthQposHandler qposHandler = new BluthQposHandler() {//pos盒子回调方法

		@Override
		protected void startSwipedResult(CardBean cb) {//刷卡读结果的回调方法
			// Stored before branching because the "recive" branch only opens the signature screen,
			// and the card data is read back from this field when that screen returns.
			cardbean = cb;
			// "search" and "revocation" return the same extras to the caller, with amount "0".
			// Only the caller's own handling tells the two apart.
			if(("search").equals(type)){
				Intent in = new Intent();
				in.putExtra("distinguish", "7");
				in.putExtra("pwd", cb.getPsamPin());
				in.putExtra("cardBean", cb);
				in.putExtra("amt", "0");
				setResult(Activity.RESULT_OK, in);//返回查询余额操作
				finish();
			}else if(("revocation").equals(type)){//
				Intent in = new Intent();
				in.putExtra("distinguish","7");
				in.putExtra("pwd", cb.getPsamPin());
				in.putExtra("cardBean", cb);
				in.putExtra("amt", "0");
				setResult(Activity.RESULT_OK, in);//返回撤销操作
				finish();
			}else if(("recive").equals(type)){//收款操作 先进入签名界面
				// Request code 2 is handled in onActivityResult, which returns the card data
				// together with the signature.
				Intent inRecive = new Intent(GetCardNumQpos.this,posuserSignatureActivity.class);
				inRecive.putExtra("bluth", "bluth");
				startActivityForResult(inRecive, 2);
			}else if(type.equals("chongzhi")){//充值类型
				// Started with startActivity, not for a result, so this activity stays open. The
				// signature screen receives the card data, the amount and the order extras
				// directly.
				Intent intent = new Intent(GetCardNumQpos.this,posuserSignatureActivity.class);
				intent.putExtra("bluth", "bluthchongzhi");
				intent.putExtra("userId", userId);
				intent.putExtra("torderId", torderId);
				intent.putExtra("pwd", cardbean.getPsamPin());
				intent.putExtra("cardBean", cardbean);
				intent.putExtra("amt", amt);
				intent.putExtra("macValue", "");
				intent.putExtra("distinguish","7");
				startActivity(intent);
			}else if(type.equals("getCardNUM")){
				Intent in = new Intent();
				in.putExtra("distinguish", "7");
				in.putExtra("pwd", cb.getPsamPin());
				in.putExtra("cardBean", cb);
				in.putExtra("amt", "0");
				// The ksn extra holds the track 2 text before the first 'D'. For example,
				// "1234567890123456D2512101" gives "1234567890123456". If there is no 'D', the
				// whole string is used.
				in.putExtra("ksn", cb.getTrack2().split("D")[0]);
				setResult(Activity.RESULT_OK, in);//返回卡号
				finish();
			}
		}



		@Override
		protected void openBTDing(String msg) {
			Toast.makeText(GetCardNumQpos.this, msg, Toast.LENGTH_SHORT).show();
		}
		@Override
		protected void getCardNUm(String num) {
			
		}
		@Override
		protected void openBTDed(String msg){
			// A remembered address from an earlier pick lets the reader connect directly; without
			// one, discovery runs and BTDdescoveryed shows the picker.
			if((app.getBaseBean().getAddress())!=null){
				// The null check keeps a second progress dialog from stacking on top of one that
				// is already showing.
				if(progressDialog == null){
				progressDialog = progressDialog.show(GetCardNumQpos.this, "温馨提示", "正在连接蓝牙设备", true,false);
				}
				String address = app.getBaseBean().getAddress();
				qposManager.connectBTD(address);
			}else{
				if(progressDialog == null){
				progressDialog = progressDialog.show(GetCardNumQpos.this, "温馨提示", "正在搜索可用蓝牙", true,false);
				}
				qposManager.reDescovery();
			}
		}
		@Override
		protected void inputBTDworkKey(String succeed){
			Toast.makeText(GetCardNumQpos.this,succeed, Toast.LENGTH_SHORT).show();
			// The swipe only starts once work keys are reported loaded, which is the last stage of
			// the chain.
			qposManager.startSwipCard(amt);//工作密钥已同步，开启刷卡读
		}
		
		@Override
		protected void getBTDKsn(String ksn){
			// Reaching the KSN means the connection succeeded, so the connecting or searching
			// dialog is closed here.
			if(progressDialog != null) {
				progressDialog.dismiss();
				progressDialog =null;
			}
			Ksn = ksn;
			// Server-side bind check; work keys are requested only if the reader belongs to the
			// current user.
			checkBoxBind(ksn);
		}
		@Override
		protected void errorBTD(String msg){
			Toast.makeText(GetCardNumQpos.this,msg, Toast.LENGTH_SHORT).show();
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog =null;
			}
			// Any reader error ends the activity after showing the message.
			finish();
		}
		@Override
		protected void BTDdescoverying(String msg){
			Toast.makeText(GetCardNumQpos.this, msg, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected void BTDdescoveryed(ArrayList<DeviceBean> list){
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog =null;
			}
			// Kept for the adapter and the item click handler, which both index into this list.
			aposlist = list;
			if(list!=null){
				// An empty result only changes the re-search button text when the dialog already
				// exists.
				if(list.size()==0&&dialog!=null){
					sousuoBt.setText("没有可用设备，重新搜索？");
				}
				listadapter = new listAdapter();
				select_listview.setAdapter(listadapter);
				// The first discovery builds and shows the picker; later discoveries reshow the
				// existing one.
				if(dialog==null){
					confirmOrderBy();
				}else{
					dialog.show();
				}
			}
		}
		
		@Override
		protected void BTDconnected(String msg){
			// A connection moves on to reading the KSN, whose callback continues the chain.
			qposManager.getQposKsn();
		}
		
		@Override
		protected void unConnected(String msg){
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog =null;
			}
			// progressDialog is always null at this point, so a fresh searching dialog is shown
			// before rediscovery starts.
			if(progressDialog==null){
			progressDialog = progressDialog.show(GetCardNumQpos.this, "温馨提示", "正在搜索可用蓝牙", true, false);
			}
			qposManager.reDescovery();
		}
				
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluthpos_swiper);
		initView();
	}

	/**
	 * Expects the "amt" and "type" extras to be present. The order extras are read only for
	 * "chongzhi".
	 */
	public void initView() {
		action_bar_title = (TextView)findViewById(R.id.action_bar_title);
		action_bar_left = (LinearLayout)findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView)findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setVisibility(View.GONE);
		action_bar_title.setText("请刷卡");
		Intent tradeType = getIntent();
		amt = tradeType.getStringExtra("amt");
		if(amt.trim().equals("")){
			amt= "0";
		}
		type = tradeType.getStringExtra("type");
		if(type.equals("chongzhi")){
			userId = tradeType.getStringExtra("userId");
			torderId = tradeType.getStringExtra("torderId");
			cardnum = tradeType.getStringExtra("cardnum");
		}
		// Inflated once and reused. The picker dialog and the device list both live inside this
		// view.
		dialogView = LayoutInflater.from(GetCardNumQpos.this).inflate(R.layout.activity_selectdevice, null);
		select_listview = (ListView) dialogView.findViewById(R.id.select_listview);
		sousuoBt = (Button) dialogView.findViewById(R.id.re_sousuo);
		sousuoBt.setOnClickListener(this);
		select_listview.setOnItemClickListener(itemListener);
		qposManager = app.getAdapter(QposManager.class);
		// Registers qposHandler, so every reader event after this point arrives in the callbacks
		// above.
		qposManager.initQposManager(this, qposHandler);
	}
	private void gotoDeviceList() {
	}
	/**
	 * Does nothing for a null KSN. Otherwise it initialises encryption, builds the bind-status
	 * request, adds the mobile key, signs the request over its parameter names and values, and
	 * posts it as JSON. If initialisation or signing fails, the method stops without sending
	 * anything.
	 */
	private void checkBoxBind(String ksn){
		if(ksn != null){
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e1) {
				Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams4CheckBox request =  RequestParamesUtil.getBoxBindStatus(app, ksn);
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				String sign = encryptManager.getMobResSign(paramNames, map);
				request.setSign(sign);
			} catch (Exception e) {
				return;
			}
			Gson gson = new Gson();
			String request_url = gson.toJson(request);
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
			// The response signature is checked over exactly these fields, in this order.
			String[] paramNames = {"seq", "funCode", "retCode", "ksn", "userId","taccountId", "bindState"};
			Map<String, String> map = response.getMap();
			boolean resSign;
			try {
				resSign = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A response whose signature does not verify stops the flow here, with no message
			// shown.
			if(!resSign){
				encryptManager = null;
				return;
			}
			// "1" means the reader is bound. The decrypted user id must match the logged-in user
			// before work keys are requested; otherwise the activity closes. A bindState other
			// than "1" or "0" does nothing.
			if(response.getBindState().equals("1")){
				String userId = encryptManager.getDecryptDES(response.getUserId());
				if(!app.getBaseBean().getUserId().equals(userId)){
					Toast.makeText(GetCardNumQpos.this, getString(R.string.box_bind_with_others), Toast.LENGTH_SHORT).show();
					encryptManager = null;
					finish();
				}else{
					getworkKey(Ksn);//向后台请求pos机的工作密钥
					encryptManager = null;
				}
			}else if(response.getBindState().equals("0")){
				// "0" means the reader is unbound. Choosing "no" closes the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(GetCardNumQpos.this);
				builder.setMessage(R.string.boxBindContent);
				builder.setTitle(R.string.title_box_bind);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which){
						finish();
					}
				});
				builder.create().show();
				encryptManager = null;
				return;
			}
		}
	};
	/**
	 * Same init-and-sign pattern as checkBoxBind, here for the work-key request for this reader's
	 * account. Init failure shows a message; a signing failure returns silently.
	 */
	public void getworkKey(String ksn) {
		BaseBean baseBean = app.getBaseBean();
		baseBean.getUserId();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e1) {
			Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
			return;
		}
		PosGetkeyBean request =RequestParamesUtil.getPosKey(app, encryptManager, baseBean.getTaccountId(), Ksn);
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		try {
			String sign = encryptManager.getMobResSign(paramNames, map);
			request.setSign(sign);
		} catch (Exception e) {
			return;
		}
		Gson gson = new Gson();
		String strRequest = gson.toJson(request);//转成json数据
		keyhandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);//提交请求到后台获取工作密钥
	}
	
	private HttpsHandler keyhandler = new HttpsHandler() {
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			PosSignResponse response = gson.fromJson(msg.obj.toString(), PosSignResponse.class);
			// Hands the returned keys to the reader, each built from the response fields as
			// written. inputBTDworkKey is the callback that starts the swipe.
			qposManager.qposInputworkKey(response.getTdkKey()+response.getTdkKeyCheckValue(), 
					response.getPinKey()+response.getPinKeyCheckValue(), 
					response.getMacKey()+response.getMacKey()+response.getMacKeyCheckValue());
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		// Code 1 carries a device list position, defaulting to 0. The chosen device is connected
		// and its address remembered; any other result closes the activity.
		case 1:
			if(resultCode == RESULT_OK){
				qposManager.connectBTD(aposlist.get(data.getIntExtra("position", 0)).getAddress());
				app.getBaseBean().setAddress(aposlist.get(data.getIntExtra("position", 0)).getAddress());
			}else{
				finish();
			}
			break;
		// Code 2 comes back from the signature screen opened in the "recive" branch. On OK, the
		// stored card data is returned with the signature and phone number; otherwise the app
		// center is opened and this activity is not finished.
		case 2:
			if(resultCode == RESULT_OK){
				String signature = data.getStringExtra("signature");
				String phoneNum = data.getStringExtra("phoneNum");
				Intent in = new Intent();
				in.putExtra("phoneNum", phoneNum);
				in.putExtra("pwd", cardbean.getPsamPin());
				in.putExtra("cardBean", cardbean);
				in.putExtra("amt", amt);
				// macValue is taken from the card's format id.
				in.putExtra("macValue", cardbean.getFormatID());
				in.putExtra("signature", signature);
				setResult(Activity.RESULT_OK, in);
				finish();
			}else{
				Intent i = new Intent(this,AppCenterActivity.class);
				startActivity(i);
			}
			break;
		}
	}
	public void confirmOrderBy() {
		// Created lazily around dialogView and reused until a device is picked.
		if(dialog==null){
			dialog = new AlertDialog.Builder(this).setView(dialogView).create();
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Closes the reader connection whenever the activity is destroyed, including after each
		// finish path above.
		qposManager.closeDevice();
		if(dialog !=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onClick(View v){
		switch(v.getId()){
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.re_sousuo:
			// Re-search hides the picker; BTDdescoveryed reshows it with the new list.
			if(dialog !=null){
				dialog.dismiss();
			}
			qposManager.reDescovery();
			if(progressDialog==null){
			progressDialog = progressDialog.show(GetCardNumQpos.this, "温馨提示", "正在搜索可用蓝牙", true, false);
			}
			break;
		}
	}
	
	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Connects to the tapped device and remembers its address, so later visits connect
			// directly through openBTDed.
			qposManager.connectBTD(aposlist.get(position).getAddress());
			app.getBaseBean().setAddress(aposlist.get(position).getAddress());
			dialog.dismiss();
			// A view can have only one parent, so dialogView is detached from the old dialog.
			// dialog is then set to null so confirmOrderBy can wrap the view in a new dialog after
			// a later discovery.
			ViewGroup dialogParent = (ViewGroup) dialogView.getParent();
			if (dialogParent != null) {
				dialogParent.removeView(dialogView);
			}
			dialog = null;
			if(progressDialog == null){
			progressDialog = progressDialog.show(GetCardNumQpos.this, "温馨提示", "正在连接蓝牙", true,false);
			}
		}
	};
	/**
	 * Reads aposlist directly, so the adapter is rebuilt after each discovery to show the new
	 * list. Each row shows one device name.
	 */
	class listAdapter extends BaseAdapter{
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
			// Reuses recycled rows through the ViewHolder tag and inflates a row only when none is
			// passed in.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView =  LayoutInflater.from(GetCardNumQpos.this).inflate(R.layout.listview_qpos_devices_item, null);
				viewHolder.btdName =(TextView)convertView.findViewById(R.id.qpos_devices_item);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.btdName.setText(aposlist.get(position).getName());
			return convertView;
		}
		class ViewHolder{
			TextView btdName;
		}
	}
}
