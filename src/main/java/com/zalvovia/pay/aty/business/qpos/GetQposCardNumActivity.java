/*
 * Lets the user pick or reconnect to a Bluetooth card reader, confirms with the payment server
 * that the reader is bound to the logged-in user, loads work keys into it, then reads a card
 * number and returns it to the calling activity. The BluthQposHandler passed to QposManager drives
 * a chain: a connect or discovery step leads to getQposKsn, the KSN starts the server bind check,
 * a bound reader triggers getworkKey, whose response is loaded with qposInputworkKey, and
 * inputBTDworkKey then asks for the card number. One progressDialog instance and one device-picker
 * dialog are shared by all steps; each step dismisses and nulls the progress dialog before showing
 * a new one so dialogs never stack.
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

public class GetQposCardNumActivity extends BaseActivity implements View.OnClickListener{
	private EncryptManager encryptManager;
	private TextView brush_card_tv;
	TextView action_bar_title;
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	/**
	 * Stays "0" when the caller passes a blank amount; sent back as the "amt" extra in
	 * onActivityResult.
	 */
	private String amt="0";
	private QposManager qposManager;	
	private ProgressDialog progressDialog;
	/**
	 * The reader's KSN from getBTDKsn; getworkKey reads this field when it builds the key request.
	 */
	private String Ksn;
	/**
	 * Set by startSwipedResult; read in onActivityResult case 2, where it must already be
	 * non-null.
	 */
	private CardBean cardbean;
	private String cardnum;
	 private String torderId;
	/**
	 * Inflated once and reused by every device-picker dialog, so it must be detached from its old
	 * parent before a new dialog takes it.
	 */
	private View dialogView;
	private Dialog dialog;
	private ListView select_listview;
	private Button sousuoBt;
	/**
	 * Last discovery result; list taps and onActivityResult index into it by position.
	 */
	private ArrayList<DeviceBean> aposlist;
	private listAdapter listadapter;
	private String userId;
	private String type="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bluthpos_swiper);
		initView();
			
	}

	public void initView(){
		Intent intent=getIntent();
		action_bar_title=(TextView)findViewById(R.id.action_bar_title);
		// The caller must pass "productId" and "amt" and "type" extras, because each is
		// dereferenced without a null check; a productId other than "1" or "2" leaves the layout's
		// title.
		if(intent.getStringExtra("productId").equals("1")){
			action_bar_title.setText("信用卡还款 "+" 获取卡号");
		}else if(intent.getStringExtra("productId").equals("2")){
			action_bar_title.setText("卡卡转账 "+" 获取卡号");
		}
		action_bar_left=(LinearLayout)findViewById(R.id.action_bar_left);
		action_bar_right=(ImageView)findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setVisibility(View.GONE);
		brush_card_tv=(TextView)findViewById(R.id.brush_card_tv);
		brush_card_tv.setText("请刷卡获取卡号");
		 Intent tradeType= getIntent();
		 amt=tradeType.getStringExtra("amt");
		 // Whitespace-only amounts also become "0" because of trim().
		 if(amt.trim().equals("")){
				amt="0";
			}
		 type=tradeType.getStringExtra("type");
		 // Only the "chongzhi" type reads userId, torderId and cardnum from the intent.
		 if(type.equals("chongzhi")){
			 userId=tradeType.getStringExtra("userId");
			 torderId=tradeType.getStringExtra("torderId");
			 cardnum=tradeType.getStringExtra("cardnum");
		 }	
		

		// Inflated with no parent so it can be handed to an AlertDialog through setView.
		dialogView=LayoutInflater.from(this).inflate(R.layout.activity_selectdevice, null);			
		select_listview=(ListView)dialogView.findViewById(R.id.select_listview);
		sousuoBt=(Button)dialogView.findViewById(R.id.re_sousuo);
		sousuoBt.setOnClickListener(this);
		select_listview.setOnItemClickListener(itemListener);
		qposManager=app.getAdapter(QposManager.class);
		// Runs last because handler callbacks touch sousuoBt and select_listview, which must exist
		// first.
		qposManager.initQposManager(this, qposHandler);	
	}
	private BluthQposHandler qposHandler=new BluthQposHandler(){

		@Override
		protected void startSwipedResult(CardBean cardBean) {
			cardbean=cardBean;
			Intent in = new Intent();
			// The card's sequence number goes back to the caller under the "ksn" key, the same key
			// getCardNUm uses.
			String cardNum= cardBean.getCardSeqNum();
			in.putExtra("ksn", cardNum);
			setResult(RESULT_OK, in);
			finish();
		}
		@Override
		protected void openBTDing(String message) {
			Toast.makeText(GetQposCardNumActivity.this, message, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void openBTDed(String message) {			
			if(app.getBaseBean().getAddress()!=null){
				if(progressDialog==null){
					progressDialog=ProgressDialog.show(GetQposCardNumActivity.this, "温馨提示", "正在连接蓝牙设备", true, false);					
				}
				String address=app.getBaseBean().getAddress();
				qposManager.connectBTD(address);				
			}else{
				if(progressDialog==null){
					progressDialog=ProgressDialog.show(GetQposCardNumActivity.this, "温馨提示", "正在搜索可用蓝牙", true, false);					
				}
				qposManager.reDescovery();
			}
		}

		@Override
		protected void inputBTDworkKey(String message) {
			Toast.makeText(GetQposCardNumActivity.this, message, Toast.LENGTH_SHORT).show();
			// Keys are now loaded, so the card number can be requested.
			qposManager.getCardNum();

		}

		@Override
		protected void getBTDKsn(String ksn) {
			// Ends the "connecting" progress, keeps the KSN for getworkKey, and starts the server
			// bind check.
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
			Ksn=ksn;
			checkBoxBind(ksn);		
						
		}

		@Override
		protected void errorBTD(String message) {
			Toast.makeText(GetQposCardNumActivity.this, message, Toast.LENGTH_SHORT).show();
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
			// Any device error closes the activity instead of retrying.
			finish();
		}

		@Override
		protected void BTDdescoverying(String message) {
			Toast.makeText(GetQposCardNumActivity.this, message, Toast.LENGTH_SHORT).show();
			}

		@Override
		protected void BTDdescoveryed(ArrayList<DeviceBean> aposlist ) {
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
			GetQposCardNumActivity.this.aposlist=aposlist;		
			if(aposlist!=null){	
				// An empty list with an existing dialog only relabels the re-search button; the
				// adapter is still rebuilt and the dialog shown so the user can search again. A
				// null list is ignored.
				if(aposlist.size()==0&&dialog!=null){
					sousuoBt.setText("没有可用设备，重新搜索？");
				}
					listadapter=new listAdapter();
					select_listview.setAdapter(listadapter);
					// The first result builds the dialog through confirmOrderBy; later results
					// reuse the one kept after re-search.
					if(dialog==null){
						confirmOrderBy();
					}else{
						dialog.show();
					}	
			}
			
					
		}

		@Override
		protected void BTDconnected(String message) {
			qposManager.getQposKsn();	
		}

		@Override
		protected void unConnected(String message) {
			// Replaces any current progress with a fresh "searching" one and restarts discovery
			// after a lost connection.
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
			if(progressDialog==null){
				progressDialog=ProgressDialog.show(GetQposCardNumActivity.this, "温馨提示", "正在搜索可用蓝牙", true, false);					
			}
			qposManager.reDescovery();	
			
		}

		@Override
		protected void getCardNUm(String cardNum) {
			Intent in=new Intent();
			in.putExtra("ksn", cardNum);
			setResult(RESULT_OK, in);
			finish();
		}
		
	};
	private void gotoDeviceList() {
			
	}


	/**
	 * Does nothing for a null KSN; if encryption setup fails it shows a toast and stops, and if
	 * signing fails it stops silently.
	 */
	private void checkBoxBind(String ksn) {
		if (ksn != null) {
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(this,getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams4CheckBox request = RequestParamesUtil.getBoxBindStatus(app, ksn);
			// The mobile key is set before the parameter names and map are read for signing.
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				return;
			}
			String request_url = new Gson().toJson(request);
			// The signed request is sent as JSON to the mobile front server; the reply arrives in
			// checkBoxBindHandler.
			checkBoxBindHandler.getHttpsResponse(this,Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url,true);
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
			// The response signature is checked over exactly these fields taken from the response
			// map.
			String[] paramNames = { "seq", "funCode", "retCode", "ksn", "userId", "taccountId", "bindState" };
			Map<String, String> map = response.getMap();
			boolean verifyMobRequestSign = false;
			try {
				verifyMobRequestSign = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// An unverified reply drops the encryption manager and ends the flow with no further
			// step.
			if (!verifyMobRequestSign) {
				encryptManager = null;
				return;
			}
			// bindState "1" means bound: the decrypted user id must equal the logged-in user's, or
			// the activity closes with a toast; "0" means unbound and asks the user; any other
			// value does nothing.
			if (response.getBindState().equals("1")) {
				String userId = encryptManager.getDecryptDES(response.getUserId());
				if (!app.getBaseBean().getUserId().equals(userId)) {
					Toast.makeText(GetQposCardNumActivity.this, getString(R.string.box_bind_with_others), Toast.LENGTH_SHORT).show();
					encryptManager = null;
					finish();
				} else {
					// Continues to key download with the KSN stored by getBTDKsn.
					getworkKey(Ksn);
					encryptManager = null;
				}
			} else if (response.getBindState().equals("0")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GetQposCardNumActivity.this);
				builder.setMessage(R.string.boxBindContent);
				builder.setTitle(R.string.title_box_bind);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Declining to bind closes the activity.
						finish();
					}
				});
				builder.create().show();
				encryptManager = null;
			}
		}
	};
	/**
	 * Builds the key request from the user's taccountId and the Ksn field (the ksn argument is not
	 * read; its one caller passes that same field), signs it and posts it; keyhandler loads the
	 * reply into the reader.
	 */
	public void getworkKey(String ksn) {
		BaseBean baseBean = app.getBaseBean();
		baseBean.getUserId();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(GetQposCardNumActivity.this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
			return;
		}
		PosGetkeyBean request = RequestParamesUtil.getPosKey(app, encryptManager, baseBean.getTaccountId(), Ksn);
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		try {
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			return;
		}
		Gson gson = new Gson();
		String strRequest = gson.toJson(request);
		keyhandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);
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
			// Each key is joined with its check value before loading: TDK key plus check, PIN key
			// plus check, and for the third argument the MAC key twice followed by its check
			// value.
			qposManager.qposInputworkKey(
					(response.getTdkKey() + response.getTdkKeyCheckValue())
					, (response.getPinKey() + response.getPinKeyCheckValue())	
					, (response.getMacKey() + response.getMacKey() + response.getMacKeyCheckValue()));
		}
	};
	AdapterView.OnItemClickListener itemListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Connects to the tapped device and saves its address so openBTDed can reconnect
			// directly next time.
			qposManager.connectBTD(aposlist.get(position).getAddress());
			app.getBaseBean().setAddress(aposlist.get(position).getAddress());
			dialog.dismiss();
			// Detaching the shared view is required, because Android throws IllegalStateException
			// when a view that already has a parent is added again by the next dialog's setView.
			if (dialogView.getParent() != null) {
				((ViewGroup) dialogView.getParent()).removeView(dialogView);
			}
			// Nulling the dialog makes the next discovery result build a new one through
			// confirmOrderBy.
			dialog = null;
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(GetQposCardNumActivity.this, "温馨提示",
						"正在连接蓝牙", true, false);
			}
		}
		
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1 returns a position in aposlist (default 0); a non-OK result closes this
		// activity.
		case 1:
			if(resultCode==RESULT_OK){
				qposManager.connectBTD(aposlist.get(data.getIntExtra("position", 0)).getAddress());
				app.getBaseBean().setAddress(aposlist.get(data.getIntExtra("position", 0)).getAddress());
			}else{
				this.finish();
			}			
			break;
		// Request 2 forwards the signature and phone number together with card data from cardbean;
		// a non-OK result opens AppCenterActivity while this activity stays open.
		case 2:
			if(resultCode==RESULT_OK){
				String signature=data.getStringExtra("signature");
				String phoneNum=data.getStringExtra("phoneNum");
				Intent in=new Intent();
				in.putExtra("phoneNum", phoneNum);	
				in.putExtra("pwd", cardbean.getPsamPin());
				in.putExtra("cardBean", cardbean);
				in.putExtra("amt", amt);
				in.putExtra("macValue", cardbean.getFormatID());
				in.putExtra("signature", signature);
				setResult(RESULT_OK, in);
				finish();
			}else{
				Intent i=new Intent(this,AppCenterActivity.class);
				startActivity(i);
			}
		}	
	}
	/**
	 * Creates the picker dialog only when none exists; if showing it throws, the progress dialog
	 * is cleared and the activity closes.
	 */
	public void confirmOrderBy() {
		try {					
			if (dialog == null){
				dialog = new AlertDialog.Builder(this).setView(dialogView).create();
			}
			// Touches outside the dialog do not dismiss it, so the user must tap a device or
			// re-search.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
			finish();
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the reader connection whenever the activity is destroyed, on every exit path.
		qposManager.closeDevice();
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}

	class listAdapter extends BaseAdapter{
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
			ViewHolder viewHolder;
			// Inflates a row only when no recycled view is given; recycled rows reuse the holder
			// stored in their tag.
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView = LayoutInflater.from(GetQposCardNumActivity.this).inflate(R.layout.listview_qpos_devices_item, null);
				viewHolder.btdName=(TextView) convertView.findViewById(R.id.qpos_devices_item);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			viewHolder.btdName.setText(aposlist.get(position).getName());
			return convertView;
		}	
		class ViewHolder{
			TextView btdName;
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.action_bar_left:
			finish();
			break;
		// Re-search only dismisses the dialog without nulling it, so the next discovery result
		// re-shows the same dialog.
		case R.id.re_sousuo:
		{
			if(dialog!=null){
				dialog.dismiss();
			}
			qposManager.reDescovery();
			if(progressDialog==null){
				progressDialog=ProgressDialog.show(GetQposCardNumActivity.this, "温馨提示", "正在搜索可用蓝牙", true, false);					
			}
		}
			break;
		}
		
	}
}
