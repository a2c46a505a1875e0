/*
 * Runs a bank card balance inquiry. On creation it picks a card-reader screen from the bound
 * hardware type and starts it for result with request code 1. When a PIN comes back,
 * onActivityResult sets up the encryption adapter and posts a balance request to the front server.
 * The HttpsHandler callbacks then verify the response signature, decrypt the fields and open the
 * transaction result screen. The distinguish field carries the chosen device code from launch,
 * through request building, to response handling, and the response handlers reuse the
 * encryptManager set up when the request was sent.
 */
package com.zalvovia.pay.aty.business.bankbalance;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.PosHandler;
import com.minotec.framework.utils.BluthPosManager;
import com.minotec.framework.utils.BoxICManager;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.C821.BluthPosActivity;
import com.zalvovia.pay.aty.business.box.BoxActivity;
import com.zalvovia.pay.aty.business.box.BoxSwiperResultActivity;
import com.zalvovia.pay.aty.business.boxIc.BoxIcActivity;
import com.zalvovia.pay.aty.business.qpos.QposActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.ResponseParams4CheckBalance;
import com.zalvovia.pay.bean.ResponseParams4CheckBalanceStatus;
import com.zalvovia.pay.business.bbpos.BbPosActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 功能：银行卡余额查询 
 */
public class BankBalanceConfirmActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Used only as the tag passed to Log.isLoggable.
	 */
	private static final String TAG = BankBalanceConfirmActivity.class.getSimpleName();
	
	/**
	 * PIN input; initView disables it and checkBalanceStatusHandler enables it once the card
	 * status response passes signature verification.
	 */
	private EditText et_user_card_pwd;
	
	//标题栏控件
	private TextView action_bar_title;
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	
	private TextView tv_bank_name;
	private TextView tv_bank_card_num;
	private Button bt_bank_balance_confirm;
	
	/**
	 * Fetched from the application and initialized per request; the response handlers use the same
	 * instance for signature checks and DES decryption.
	 */
	private EncryptManager encryptManager;
	
	/**
	 * Set to "type-box" when the reader result carries a "pwd" extra and to "type-m-pos"
	 * otherwise.
	 */
	private String currentType;
	/**
	 * Terminal-selection dialog built by initDialog; onKeyDown dismisses it and finishes the
	 * activity when it exists.
	 */
	private Dialog dialog;
	private ListView dialoglv;
	/**
	 * Device codes set here: hard type "2" gives "0", "9" gives "4", "8" gives "3", "6" gives "6",
	 * "4" gives "7"; the code goes into the balance request and selects the field55 handling in
	 * the success handler.
	 */
	private String distinguish;//用来判断设备是哪一种
	/**
	 * Reader names shown in the selection dialog; item clicks compare them with two fixed labels.
	 */
	private ArrayList<String> swiplist;
	/**
	 * Fetched only when a balance response with field55 arrives for device code "6", and stopped
	 * in onDestroy.
	 */
	private BoxICManager boxIcManager;
	/**
	 * Set in onCreate only for hard type "8"; the success handler uses it for the second PBOC step
	 * and terminal messages.
	 */
	private BluthPosManager bluthManager;
	/**
	 * Each hard-type branch stores its device code and starts its reader screen with request code
	 * 1, so the card data returns to onActivityResult case 1. A non-empty hard type outside 2, 9,
	 * 8, 6 and 4 starts nothing, and a null or empty one shows the bind prompt.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication)this.getApplication();
		//获取初始化设备参数，通过参数执行相应的方法
		 if (null != app.getBaseBean().getHard_type() && !"".equals(app.getBaseBean().getHard_type())) {
			 
			// Hard type "2" opens BoxActivity with the get_card_info action and an amount of
			// "0.01".
			if(app.getBaseBean().getHard_type().equals("2")){
			//此方法是艾闯的
			distinguish ="0";
				Intent intent = new Intent(this, BoxActivity.class);
	    		intent.setAction("com.zalvovia.pay.box_action.get_card_info");
	    		intent.putExtra("amt", "0.01");
			    startActivityForResult(intent, 1);
			} else  if(app.getBaseBean().getHard_type().equals("9")){
				//此方法是bbpos的
				distinguish ="4";
				Intent intent = new Intent(this, BbPosActivity.class);
	    		intent.setAction("com.zalvovia.pay.box_action.get_card_info");
	    		intent.putExtra("amt", "0.01");
				intent.putExtra("type", "search");
				intent.putExtra("action", "1");
			    startActivityForResult(intent, 1);
			} else  if(app.getBaseBean().getHard_type().equals("8")){
			//此方法是蓝牙pos的
			distinguish ="3";
			// Cached before the reader screen opens because the balance response handler drives
			// the same Bluetooth device afterwards.
			bluthManager = app.getAdapter(BluthPosManager.class);
			Intent intent = new Intent(this, BluthPosActivity.class);
			
			intent.putExtra("type", "search");
			// This branch sets the action to "0", unlike the get_card_info action the other
			// readers receive.
			intent.setAction("0");
			intent.putExtra("amt", "0.01");
			intent.putExtra("action", "1");
			intent.putExtra("operType", "101");// 以此字段区分余额查询类型101与其他类型
			startActivityForResult(intent, 1);
			}else if("6".equals(app.getBaseBean().getHard_type())){
				
				Intent in = new Intent();
				distinguish ="6";
				in.setClass(this, BoxIcActivity.class);
				in.setAction("com.zalvovia.pay.box_action.get_card_info");
				in.putExtra("amt", "0.01");
				in.putExtra("operType", "101");// 以此字段区分余额查询类型101与其他类型

				startActivityForResult(in, 1);
				
			}else if("4".equals(app.getBaseBean().getHard_type())){
				
				Intent in = new Intent();
				distinguish ="7";
				in.setClass(this, QposActivity.class);
				in.setAction("com.zalvovia.pay.box_action.get_card_info");
				// The QPOS reader receives an amount of "0", whereas the other readers receive
				// "0.01".
				in.putExtra("amt", "0");
				in.putExtra("type", "search");
				in.putExtra("operType", "101");// 以此字段区分余额查询类型101与其他类型

				startActivityForResult(in, 1);
				
			}
			
		} 
		 else {  //  未绑定设备，提示去用户中心绑定
			
			// With no bound device, the OK button opens UserActivity and this activity stays
			// underneath.
			Dialog dialog = new AlertDialog.Builder(this).setMessage("您还没有绑定设备，请去用户中心绑定").setPositiveButton("OK,去绑定",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent in = new Intent();
	    			in.setClass(BankBalanceConfirmActivity.this, UserActivity.class);
	    			startActivity(in);
	    			dialog.dismiss();
				}
			}).create();
			dialog.show();
		}
		 
	}

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * The confirm button and PIN field start disabled and are enabled by checkBalanceStatusHandler
	 * after a verified status response.
	 */
	private void initView(){
		bt_bank_balance_confirm = (Button)findViewById(R.id.bt_bank_balance_confirm);
		bt_bank_balance_confirm.setEnabled(false);
		et_user_card_pwd = (EditText)findViewById(R.id.et_user_card_pwd);
		et_user_card_pwd.setEnabled(false);
		action_bar_title = (TextView)findViewById(R.id.action_bar_title);
		tv_bank_card_num = (TextView)findViewById(R.id.tv_bank_card_num);
		tv_bank_name = (TextView)findViewById(R.id.tv_bank_name);
		action_bar_left = (LinearLayout)findViewById(R.id.action_bar_left);
		action_bar_left.setVisibility(View.VISIBLE);
		action_bar_right = (ImageView)findViewById(R.id.action_bar_right);
		action_bar_right.setOnClickListener(this);
		action_bar_left.setOnClickListener(this);
		action_bar_title.setText("银行卡查余");
		bt_bank_balance_confirm.setOnClickListener(this);
	}
	
	/**
	 * Any key press, while the selection dialog exists, dismisses it and finishes the activity;
	 * the key event still reaches the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (dialog!= null) {
			dialog.dismiss();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A non-OK result from the reader screen finishes this activity. An OK result with a "pwd"
	 * extra sends the balance request at once. Without "pwd", only currentType is recorded and no
	 * request is sent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			if(resultCode == RESULT_OK){
				CardBean cardBean = (CardBean)data.getSerializableExtra("cardBean");
				data.getStringExtra("amt");
				String phoneNum = data.getStringExtra("phoneNum");
				
				if(data.hasExtra("pwd")){
					currentType = "type-box";
					String cardPWD=data.getStringExtra("pwd");
					//获取验证data
					String macValue = data.getStringExtra("macValue");
					// The reader's mac value travels to the request builder in the card bean's
					// formatID field.
					cardBean.setFormatID(macValue);
					this.attemptCheckBalance(cardBean, cardPWD, phoneNum);
					
				}else{
					
					currentType = "type-m-pos";
				}
			}else{
				finish();
			}
			break;

		default:
			break;
		}
		// Runs for every request code, after the case handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 
	 * 录入密码之前检测用户卡的状态
	 * @param cardBean
	 */
	private void attemptCheckBalanceStatus(CardBean cardBean){
		
		// A null card bean sends nothing; the status response arrives on
		// checkBalanceStatusHandler.
		if(cardBean != null){
			try{
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			}catch(Exception e){
				// This only queries the debug log level; the error reaches the user through the
				// toast, and the request is not sent.
				Log.isLoggable(TAG, Log.DEBUG);
				Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
				return;
			}
			
			String strRequest = RequestParamesUtil.checkBalanceStatus(app, encryptManager, cardBean, "156");
			this.checkBalanceStatusHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);
		}
	}
	
	/**
	 * 
	 * 银行卡查余
	 * @param cardBean
	 */
	private void attemptCheckBalance(CardBean cardBean, String cardPWD, String phoneNum){
		
		// A null card bean sends nothing and shows no message.
		if(cardBean != null){
			try{
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			}catch(Exception e){
				Log.isLoggable(TAG, Log.DEBUG);
				Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// For the box reader (code "0") the IC field and both track fields are cleared, so its
			// request is built without them.
			if (distinguish.equals("0")) {
				cardBean.setField55(null);
				cardBean.setTrack2(null);
				cardBean.setTrack3(null);
			}
			String strRequest = RequestParamesUtil.checkBalance(app, encryptManager, cardBean, "156", cardPWD ,distinguish);
			// The reply goes to getCheckBalanceHandler, which verifies and decrypts it with the
			// encryptManager initialized just above.
			this.getCheckBalanceHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, strRequest);
		}
	}

	/**
	 * Left bar button closes the screen; right bar button opens AppCenterActivity and also closes
	 * this one.
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.action_bar_left:
			    finish();
			break;
		case R.id.action_bar_right:
			Intent localIntent = new Intent(this, AppCenterActivity.class);
			startActivity(localIntent);
			this.finish();
			break;
		}
	}

	/**
	 * 
	 * 检测用户卡的状态
	 */
	private HttpsHandler checkBalanceStatusHandler = new HttpsHandler(){

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		// Parses the JSON reply and checks the signature over the five listed fields. An exception
		// or a bad signature returns silently, leaving the PIN field and button disabled.
		// Otherwise it decrypts the bank name and card type, shows them together, and enables PIN
		// entry and the confirm button.
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			ResponseParams4CheckBalanceStatus params = gson.fromJson(msg.obj.toString(), ResponseParams4CheckBalanceStatus.class);
			// Names of the signed fields passed to the verifier; the map also holds "sign", which
			// is not in this list.
			String[] fields = {
					"seq", 
					"funCode",
					"retCode",
					"bankCardType",
					"bank"
			};
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", params.getSeq());
			map.put("funCode", params.getFunCode());
			map.put("retCode", params.getRetCode());
			map.put("bankCardType", params.getBankCardType());
			map.put("bank", params.getBank());
			map.put("sign", params.getSign());
			//验证签名
			boolean right = false;
			try {
				right = encryptManager.verifyMobRequestSign(fields, map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if(!right){
				return;
			}
			
			//解密
			String bankCardType = encryptManager.getDecryptDES(params.getBankCardType());
			String bank = encryptManager.getDecryptDES(params.getBank());
			// Cleared after use, so a later request gets the adapter again through app.getAdapter.
			encryptManager = null;
			tv_bank_name.setText(bank + "  " + bankCardType);
			
			et_user_card_pwd.setEnabled(true);
			bt_bank_balance_confirm.setEnabled(true);
		}
	};

	private HttpsHandler getCheckBalanceHandler = new HttpsHandler(){

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		// Shows the error text, or no message when msg.obj is null, in a non-cancelable dialog
		// whose OK button finishes the activity.
		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			AlertDialog.Builder builder = new AlertDialog.Builder(BankBalanceConfirmActivity.this);
			builder.setMessage(msg.obj!=null?msg.obj.toString():null);
			builder.setTitle(getResources().getString(R.string.dialog_title));
			builder.setPositiveButton(getResources().getString(android.R.string.ok), new android.content.DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.setCancelable(false);
			alertDialog.show();
		}

		// Parses the failure body as a balance response and goes straight to the result screen.
		// Return code "0000" gives result 6 with the decrypted balance; any other code gives
		// result 5 with retMsg.
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			Gson gson = new Gson();
			ResponseParams4CheckBalance params = 
					gson.fromJson(msg.obj.toString(), ResponseParams4CheckBalance.class);
			
			//跳转到交易结果界面
    		Intent intent = new Intent(BankBalanceConfirmActivity.this, BoxSwiperResultActivity.class);
    		Bundle bundle = new Bundle();
    		if(!params.getRetCode().equals("0000")){
    			bundle.putInt("result", 5);
    			bundle.putString("retMsg", params.getRetMsg());
    		}else{
    			bundle.putInt("result", 6);
    			
    			String balance = "0元";
    			balance = encryptManager.getDecryptDES(params.getBalance());
    			bundle.putString("balance", balance);
    		}
    		intent.putExtras(bundle);
    		startActivity(intent);
    		finish();
		}

		// A signature that throws or fails to verify shows a toast and finishes. After that, any
		// field55 is sent back to the device, and then the result screen opens.
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			ResponseParams4CheckBalance params = 
					gson.fromJson(msg.obj.toString(), ResponseParams4CheckBalance.class);
			// Signed field names in verifier order; "sign" is added to the map separately.
			String[] fields = {
					"seq", 
					"funCode",
					"retCode",
					"balance"
			};
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", params.getSeq());
			map.put("funCode", params.getFunCode());
			map.put("retCode", params.getRetCode());
			map.put("balance", params.getBalance());
			map.put("sign", params.getSign());
			//验证签名
			boolean right = false;
			try {
				right = encryptManager.verifyMobRequestSign(fields, map);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(BankBalanceConfirmActivity.this, "余额查询失败", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			if(!right){
				Toast.makeText(BankBalanceConfirmActivity.this, "余额查询失败", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			// For Bluetooth (code "3") field55 starts the second PBOC step with posHandler. For
			// code "6" a BoxICManager is set up and given field55. Other device codes ignore
			// field55.
			String field55 = params.getField55();
			if(null != field55){
				if("3".equals(distinguish)){
					bluthManager.startSecondPBOC(field55, posHandler);
				}else if("6".equals(distinguish)){
					boxIcManager = app.getAdapter(BoxICManager.class);
					boxIcManager.init(BankBalanceConfirmActivity.this, null, "31");
					boxIcManager.ICRsponse(field55);
				}
			}
			
			//跳转到交易结果界面
    		Intent intent = new Intent(BankBalanceConfirmActivity.this, BoxSwiperResultActivity.class);
    		Bundle bundle = new Bundle();
    		// Result 5 means failure and carries retMsg; result 6 means success and carries the
    		// balance. A Bluetooth terminal also shows the outcome on its own display.
    		if(!params.getRetCode().equals("0000")){
    			bundle.putInt("result", 5);
    			bundle.putString("retMsg", params.getRetMsg());
    			if("3".equals(distinguish)){
    				bluthManager.displayTer("余额查询异常","余额为："+"N/A");
    			}
    			
    		}else{
    			bundle.putInt("result", 6);
    			
    			String balance = "0元";
    			balance = encryptManager.getDecryptDES(params.getBalance());
    			bundle.putString("balance", balance);
    			if("3".equals(distinguish)){
    				// The balance is decrypted again here for the terminal; a decrypted value of
    				// "100.00" displays as "余额为：100.00元".
    				bluthManager.displayTer("余额查询成功","余额为："+encryptManager.getDecryptDES(params.getBalance())+"元");
    			}
    		}
    		intent.putExtras(bundle);
    		startActivity(intent);
    		// Finishing here means leaving the result screen does not return to this activity.
    		finish();
		}
	};

	/**
	 * Every callback is empty; this handler is only passed to startSecondPBOC, so device events
	 * during that step take no action here.
	 */
	PosHandler posHandler = new PosHandler() {

  	    @Override
  	    protected void onStartSwip(String message) {
  	    }

  	    @Override
  	    protected void onOutTime(String message) {
  	    }

  	    @Override
  	    protected void onGetMacValue(String macValue) {
  	    }

  	    @Override
  	    protected void onGetKsn(String message) {
  	    }

  	    @Override
  	    protected void onError(String message) {
  	    	 
  			
  	    }

  	    @Override
  	    protected void onCompleteSwip(CardBean cardBean) {
  	    }

  	    @Override
  	    protected void OnReadCardInfo(String message) {
  	    }

  	    @Override
  	    protected void onFiled55Error(String message) {
  	        
  	    }

  	    @Override
  	    protected void onCancleSwiped(String message) {
  	    }
  	 };
	
	/**
	 * Caches the text and image views of one bank_line row, stored as the row's tag.
	 */
	class ViewHolder {
    	ImageView swipImage;
    	TextView swipTv;
    }
	
		/**
		 * Builds an untitled, non-cancelable dialog listing swiplist. Choosing the box or bbpos
		 * label sets distinguish and starts the same reader screen as onCreate, then closes the
		 * dialog. Any other label does nothing and leaves the dialog open.
		 */
		public void initDialog() {
			   dialog = new Dialog(BankBalanceConfirmActivity.this);
			   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			   dialog.setContentView(R.layout.dialog_select_terminal);
			   dialoglv = (ListView) dialog.findViewById(R.id.dialog_lv);
			    final	dialogAdapter adapter = new dialogAdapter();
			    dialoglv.setAdapter(adapter);
				
			   dialoglv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					if("艾闯盒子刷卡器".equals(swiplist.get(position))){
						distinguish ="0";
		    			Intent intent = new Intent(BankBalanceConfirmActivity.this, BoxActivity.class);
			    		intent.setAction("com.zalvovia.pay.box_action.get_card_info");
			    		intent.putExtra("amt", "0.01");
					    startActivityForResult(intent, 1);
					    dialog.dismiss();
					}else if("bbpos刷卡器".equals(swiplist.get(position))){
						distinguish ="4";
		    			Intent intent = new Intent(BankBalanceConfirmActivity.this, BbPosActivity.class);
			    		intent.setAction("com.zalvovia.pay.box_action.get_card_info");
			    		intent.putExtra("amt", "0.01");
						intent.putExtra("type", "search");
						intent.putExtra("action", "1");
					    startActivityForResult(intent, 1);
					    dialog.dismiss();
					}
				}
			});
			   
			    dialog.setCancelable(false);
			    dialog.show();
			    
		}
	
	/**
	 * Stops the IC device only if a field55 response created one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/*手动释放boxIcManager*/
		if(boxIcManager != null){
			boxIcManager.stopDevice();
			boxIcManager = null;
		}
	}
	
	/**
	 * Backs the selection list with swiplist; an item's id is its position.
	 */
	public class dialogAdapter extends BaseAdapter{
		
		
		/**
		 * Overwritten by every getView call; it holds the holder of the row being bound.
		 */
		ViewHolder vh;
		@Override
		public int getCount() {
			return swiplist.size();
		}

		@Override
		public Object getItem(int position) {
			return swiplist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// New rows inflate bank_line and store their holder as the tag, while recycled rows
			// reuse the tag. Only the text is set, so the icon keeps the layout's default.
			if(null==convertView){
				vh = new ViewHolder();
			    convertView = LayoutInflater.from(BankBalanceConfirmActivity.this).inflate(R.layout.bank_line, null);
			    vh.swipTv = (TextView) convertView.findViewById(R.id.bankfromname_tv);
			    vh.swipImage = (ImageView) convertView.findViewById(R.id.bankicon_img);
			    convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.swipTv.setText(swiplist.get(position));
			
			return convertView;
		}
	}
	
}
