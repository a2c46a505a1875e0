/*
 * Shows the user's balances, takes a withdrawal amount and a verified bank account, and hands both
 * to UserWithdrawConfirmActivity. onCreate fills the balance fields from the launching intent's
 * bundle, installs an amount formatter and calls queryAuthBankList. That method signs and sends an
 * account-list request, and the reply reaches bankHandler, which verifies it, keeps the accounts
 * whose decrypted state is "1" in authBankList and preselects the first. Tapping the account row
 * opens AuthBankContentListActivity with the decrypted account numbers, and onActivityResult maps
 * the chosen index back into authBankList. encryptManager is set in queryAuthBankList and then
 * used by the handler, the result callback and the listener.
 */
package com.zalvovia.pay.aty.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.more.AuthenticationActivity;
import com.zalvovia.pay.aty.main.more.AuthenticationListActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.AuthBank;
import com.zalvovia.pay.bean.RequestParams4TaccountInfo;
import com.zalvovia.pay.bean.ResponseParams4AuthBank;
import com.zalvovia.pay.custom.AuthBankContentListActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 提现账户界面
 */
public class UserWithdrawActivity extends Activity {

	private BaseApplication app;
	private EncryptManager encryptManager;
	private EditText et_balance; //提现金额
	LinearLayout action_bar_left; //返回
	ImageView action_bar_right; //首页
	TextView tv_tmerDrawId; //提现账户
	TableRow tr_tmerDrawId;//提现账户布局
	/**
	 * Decrypted draw id of the selected account. It stays null until bankHandler or
	 * onActivityResult sets it, and it is passed to the confirm screen as is.
	 */
	String tmerDrawId; //提现账户
	
	/**
	 * Holds only the accounts whose decrypted state is "1", in response order, and is null until
	 * the first reply is handled. Its indices match the "item" keys sent to the picker.
	 */
	private List<AuthBank> authBankList; //认证账户列表
	
	/** log tag */
	public static final String TAG = UserWithdrawActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_withdraw);
        // The launcher must put a Bundle under the key "bundle" that holds the strings
        // balanceCash, freezeAmt, balance and limitNum shown below.
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
		Button btn_withdraw_next = (Button) findViewById(R.id.btn_withdraw_next); // 下一步
		et_balance = (EditText) findViewById(R.id.et_balance);// 提现金额
		TextView action_bar_title = (TextView)findViewById(R.id.action_bar_title);//顶部标题
		tv_tmerDrawId = (TextView) findViewById(R.id.tv_tmerDrawId);//提现账户
		TextView tv_user_name = (TextView) findViewById(R.id.tv_user_name);//用户信息（用户名）
		
		TextView tv_balanceCash = (TextView) findViewById(R.id.tv_balanceCash);//可提现余额
		TextView tv_freezeAmt = (TextView) findViewById(R.id.tv_freezeAmt);//冻结金额
		TextView tv_balance = (TextView) findViewById(R.id.tv_balance);//总金额
		TextView tv_limitNum = (TextView) findViewById(R.id.tv_limitNum);//提现剩余额度
		
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		tr_tmerDrawId = (TableRow) findViewById(R.id.tr_tmerDrawId);
		
		// One listener class serves all four views and tells them apart by view id.
		action_bar_right.setOnClickListener(new Button_Listener());
		action_bar_left.setOnClickListener(new Button_Listener());
		btn_withdraw_next.setOnClickListener(new Button_Listener());
		tr_tmerDrawId.setOnClickListener(new Button_Listener());

		app = (BaseApplication) getApplication();
		BaseBean baseBean = app.getBaseBean();
		String userId = baseBean.getUserId();//用户名
		
		action_bar_title.setText(getString(R.string.withdraw_information));
		tv_user_name.setText(userId);
		tv_balanceCash.setText(bundle.getString("balanceCash"));
		tv_freezeAmt.setText(bundle.getString("freezeAmt"));
		tv_balance.setText(bundle.getString("balance"));
		tv_limitNum.setText(bundle.getString("limitNum"));
		
		//默认输入框焦点
		et_balance.requestFocus();
		et_balance.setText("￥0.00"); //初始额度0.00
		// Puts the cursor at the end of the five-character starting text "￥0.00".
		et_balance.setSelection(5);
		
		et_balance.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// 去掉货币符号和小数点后按分重新格式化金额
				String string = et_balance.getText().toString();
				// Keeps digits only, so the symbol and the decimal point drop out. For example,
				// typing 5 after "￥12.34" gives "￥12.345", which becomes "12345" and is read as
				// 12345 fen.
				string = string.replaceAll("[^0-9]", "");
				string = string.replace(".", "");
				// An emptied field yields 0 instead of letting Long.valueOf fail on an empty
				// string.
				Long temp = string.length() > 0 ? Long.valueOf(string) : Long.valueOf(0L);
				String strRes = StringUtil.parseAmountLong2Str(temp);
				// setText would fire this watcher again, so it is detached around the rewrite to
				// stop the recursion.
				et_balance.removeTextChangedListener(this);
				et_balance.setText("￥" + strRes);
				et_balance.addTextChangedListener(this);
				// Places the cursor at the end: the length of the formatted text plus one for the
				// currency symbol.
				et_balance.setSelection(strRes.length() + 1);
			}
		});

		//获取认证账户列表
		queryAuthBankList();
		
	}

	/**
	  * 取得认证账户列表
	  */
	private void queryAuthBankList() {
		
		// 取得用户基本信息
		BaseBean baseBean = app.getBaseBean();
		String taccount = baseBean.getTaccountId();
		
		// 取得加密管理者
		try {
			encryptManager = app
					.getAdapter(EncryptManager.class);
			// If the manager can't be obtained or initialised, a toast is shown and no request is
			// sent, so bankHandler never runs and authBankList stays null.
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if(Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "加密管理者 Exception", e);
			}
			Toast.makeText(this,
					getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		RequestParams4TaccountInfo model = RequestParamesUtil.getRequestParams4TaccountInfo(app, encryptManager.getEncryptDES(taccount) );
		// Function code for the account-list query; the reply is handled by bankHandler.
		model.setFunCode("0505");
		
		model.setMobKey(encryptManager.getMobKey());
		String[] MobKeys = model.getParamNames();
		Map<String,String> encMap = model.getMap();
		try {
			// Signs the request's parameter names and values. If signing throws, the method
			// returns without a message and nothing is sent.
			String sign = encryptManager.getMobResSign(MobKeys, encMap);
			model.setSign(sign);
		} catch (Exception e) {
			if(Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "exception", e);
			}
			return;
		}
		
		Gson gson = new Gson();
		String mobiReq = gson.toJson(model);
		
		// The reply comes back through bankHandler's onHttpSuccess.
		bankHandler.getHttpsResponse(UserWithdrawActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, mobiReq);
	}
	
	/**
	 * 处理查询认证账户列表
	 */
	private HttpsHandler bankHandler = new HttpsHandler(){

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			ResponseParams4AuthBank resultnews = gson.fromJson(msg.obj.toString(),
					ResponseParams4AuthBank.class);
			String[] paramNames = resultnews.getParamNames();
			Map<String,String> map  = resultnews.getMap();
			
			
			try {
				// A reply whose signature fails, or whose check throws, is dropped silently and
				// the account row stays blank.
				boolean validate = encryptManager.verifyMobRequestSign(paramNames,map);
				if(!validate){
					return ;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return ;
			}

			List<AuthBank> bankList = resultnews.getBankList();
			// If the reply holds no accounts at all, the user is sent to AuthenticationActivity.
			if(bankList == null || bankList.size() == 0 ){
				Intent intent = new Intent(UserWithdrawActivity.this,AuthenticationActivity.class);
				startActivity(intent);
				return;
			}else{
				for(AuthBank bank:bankList){
					if(authBankList == null){
						authBankList = new ArrayList<AuthBank>();
					}
					// The state arrives DES-encrypted, and only accounts that decrypt to "1" are
					// kept.
					String status = encryptManager.getDecryptDES(bank.getState());
					if("1".equals(status)){
						authBankList.add(bank);
					}
				}
				
				// If accounts exist but none has state "1", the user is sent to
				// AuthenticationListActivity instead.
				if(authBankList == null || authBankList.size() == 0){
					Intent intent = new Intent(UserWithdrawActivity.this,AuthenticationListActivity.class);
					startActivity(intent);
					return;
				}
				// Preselects the first kept account: its decrypted number is shown and its draw id
				// is kept for the next screen.
				tv_tmerDrawId.setText(encryptManager.getDecryptDES(authBankList.get(0).getBankAccount()));
				tmerDrawId = encryptManager.getDecryptDES(authBankList.get(0).getTmerDrawId());
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// Request code 1 is the one used when the account row opens the picker.
			if (requestCode == 1) {
				Bundle bundle = data.getExtras();
				// "sec" is an index into authBankList, because the picker was fed "item0" up to
				// "item"+(size-1) in list order. With three accounts, sec 2 picks the third.
				int pos = bundle.getInt("sec");
				tv_tmerDrawId.setText(encryptManager.getDecryptDES(authBankList.get(pos).getBankAccount()));
				tmerDrawId = encryptManager.getDecryptDES(authBankList.get(pos).getTmerDrawId());
			}
			break;

		default:
			break;
		}

	}

	class Button_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.action_bar_right:
				Intent toHome_intcet = new Intent(UserWithdrawActivity.this,
						AppCenterActivity.class);
				startActivity(toHome_intcet);
				finish();
				break;
			case R.id.tr_tmerDrawId://提现账户
				// The picker opens only after bankHandler has kept at least one account.
				if(authBankList != null && authBankList.size() > 0){
					Intent intent = new Intent(UserWithdrawActivity.this, AuthBankContentListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("size", authBankList.size());
					for (int i = 0; i < authBankList.size(); i++) {
						bundle.putString("item" + i, encryptManager.getDecryptDES(authBankList.get(i).getBankAccount()));
					}
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
				break;
			case R.id.btn_withdraw_next:
				//获取提现金额、提现账户
				String balance = et_balance.getText().toString().substring(1);
				String bankAccount = tv_tmerDrawId.getText().toString();//提现账户
				
				//输入非空验证
				if(StringUtil.isEmpty(balance)){
					Toast.makeText(UserWithdrawActivity.this, getString(R.string.input_withdraw_money), Toast.LENGTH_SHORT).show();
					return ;
				}
				//提现金额>0验证
				if(Double.valueOf(balance) <= 0){
					Toast.makeText(UserWithdrawActivity.this, getString(R.string.withdraw_0), Toast.LENGTH_SHORT).show();
					return ;
				}
				
				//选择账户非空验证
				if(StringUtil.isEmpty(bankAccount)){
					Toast.makeText(UserWithdrawActivity.this, getString(R.string.select_account), Toast.LENGTH_SHORT).show();
					return ;
				}
				
				//跳转到确认信息画面
				Intent intent = new Intent(UserWithdrawActivity.this,UserWithdrawConfirmActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("balance", balance);
				bundle.putString("bankAccount",bankAccount);
				bundle.putString("tmerDrawId",tmerDrawId);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
				
				break;
			case R.id.action_bar_left:
				finish();
				break;

			default:
				break;
			}
		}
	}

}
