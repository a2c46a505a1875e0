/*
 * Runs the user-centre screen. Each time the screen resumes it fetches signed user details and
 * fills in the name, phone, balance or audit status and bound device, and its click handler routes
 * to the password, recharge, transaction and device screens. Withdrawal is a two-step chain: an
 * account query whose handler checks the cash balance and remaining count, then a bank-card query
 * whose handler picks the withdraw, card-authentication or card-list screen. Each request method
 * puts a fresh EncryptManager in the shared field and signs with it. The matching HttpsHandler
 * verifies and decrypts the reply with whatever instance that field holds when the reply arrives.
 */
package com.zalvovia.pay.aty.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.business.box.BoxSwiperResultActivity;
import com.zalvovia.pay.aty.device.SelectDecviceActivity;
import com.zalvovia.pay.aty.main.login.AgainRegisterCompanyActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.aty.main.login.RegesterNormalActivity;
import com.zalvovia.pay.aty.main.more.AuthenticationActivity;
import com.zalvovia.pay.aty.main.more.AuthenticationListActivity;
import com.zalvovia.pay.aty.main.user.AccountsActivity;
import com.zalvovia.pay.aty.main.user.UserLoginPwdUpdateActivity;
import com.zalvovia.pay.aty.main.user.UserPayPwdUpdateActivity;
import com.zalvovia.pay.aty.main.user.UserRechargeActivity;
import com.zalvovia.pay.aty.main.user.UserTransactionActivity;
import com.zalvovia.pay.aty.main.user.UserWithdrawActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.base.BaseMainActivity;
import com.zalvovia.pay.bean.AuthBank;
import com.zalvovia.pay.bean.RequestParams4GetUserInfo;
import com.zalvovia.pay.bean.RequestParams4TaccountInfo;
import com.zalvovia.pay.bean.RequestParams4UnbindBox;
import com.zalvovia.pay.bean.ResponseParams4AuthBank;
import com.zalvovia.pay.bean.ResponseParams4GetUserInfo;
import com.zalvovia.pay.bean.ResponseParams4TaccountInfo;
import com.zalvovia.pay.bean.ResponseParams4UnbindBox;
import com.zalvovia.pay.encrypted.EncryptedActivity;
import com.zalvovia.pay.encrypted.PaypwdActivity;
import com.zalvovia.pay.encrypted.ResetprotectPwd;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户中心
 */
public class UserActivity extends BaseMainActivity {

	/**
	 * Used only for debug logging, and only when Log.isLoggable allows DEBUG for this tag.
	 */
	private static final String TAG = UserActivity.class.getSimpleName();
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	public SharedPreferences mertypeSp;
	private Button btn_bind_box;
    //显示名称
	private TextView tv_user_nickname;
	/**
	 * Set in onCreate. Its BaseBean holds the login state, ids, merchant type and audit status
	 * that most methods read, and the reply handlers write hard_type and progress_audit back into
	 * it.
	 */
	private BaseApplication app;
	//上次登录时间
	private TextView tv_user_lastlogintime;
	//余额及审核状态
	private TextView tv_user_lastlo;
	//手机
	private TextView tv_user_mobileNo;
	//绑定设备号
	private TextView tv_user_bind_ksn;
	//加密管理者
	private EncryptManager encryptManager;
	private Dialog dialog;
	private ListView dialoglv;
	private ArrayList<String> swiplist;
	//设备号
	private String ksn;
	private String distinguish;
	//交易账户信息
	private ResponseParams4TaccountInfo responseTaccountInfo;
	//MoreInfo
	private TableRow tr_moreinfo;
	//我的介绍
	private TableRow tr_myintroduce;

	/**
	 * Holds the cards from the latest bank-list reply whose decrypted state is "1". Only whether
	 * it is empty decides which screen opens next.
	 */
	private List<AuthBank> authBankList;

	private TableRow tr_user_setpay_pass;

	/**
	 * Created by taccountHandler.onHttpStart and kept open through the follow-up bank-list query.
	 * It is cleared only through dissmissDialog.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Handles the card-list reply that follows a successful account query. It needs
	 * responseTaccountInfo to hold decrypted amounts and encryptManager to be the instance set by
	 * queryAuthBankList. Every exit path closes the dialog opened by the account query.
	 */
	private HttpsHandler bankHandler = new HttpsHandler() {
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			dissmissDialog();
		}
		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			dissmissDialog();
		}
		/**
		 * 成功返回
		 *
		 * @param msg
		 */
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
            ResponseParams4AuthBank response = new Gson().fromJson(msg.obj.toString(), ResponseParams4AuthBank.class);
            System.out.println("hello----->" + response);
			// Any return code other than "0000" is shown to the user as an error, and the
			// withdrawal flow stops here.
			if (!response.getRetCode().equals("0000")) {
				dissmissDialog();
				Toast.makeText(UserActivity.this,
						"错误信息是：" + response.getRetMsg(), Toast.LENGTH_SHORT)
						.show();
			} else {
				// 验证签名
				String[] paramNames = response.getParamNames();
				Map<String, String> map = response.getMap();
				boolean verifyMobRequestSign;
				try {
					// A false result or an exception from signature checking ends the flow
					// quietly, with only the dialog closed.
					verifyMobRequestSign = encryptManager.verifyMobRequestSign(paramNames, map);
				} catch (Exception e) {
					e.printStackTrace();
					dissmissDialog();
					return;
				}
				// 不合法的 response
				if (!verifyMobRequestSign) {
					dissmissDialog();
					return;
				}
				List<AuthBank> bankList = response.getBankList();
				// A missing or empty card list sends the user to authenticate a first card.
				if (bankList == null || bankList.size() == 0) {
					Intent intent = new Intent(UserActivity.this,
							AuthenticationActivity.class);
					dissmissDialog();
					startActivity(intent);
					return;
				} else {
					authBankList = new ArrayList<AuthBank>();
					for (AuthBank authBank : bankList) {
						if (authBankList == null) {
							authBankList = new ArrayList<AuthBank>();
						}
						// Each card's state arrives encrypted. For example, three cards whose
						// states decrypt to "1", "0" and "1" leave two cards in the list, so the
						// withdraw screen opens.
						if ("1".equals(encryptManager.getDecryptDES(
								authBank.getState()))) {
							authBankList.add(authBank);
						}
					}

					if (authBankList != null && authBankList.size() != 0) {
						Intent intent = new Intent(UserActivity.this,
								UserWithdrawActivity.class);
						Bundle bundle = new Bundle();
						// These amounts are already plaintext, because taccountHandler replaced
						// the encrypted fields before it called queryAuthBankList.
						bundle.putString("balance",
								responseTaccountInfo.getBalance());
						bundle.putString("balanceCash",
								responseTaccountInfo.getBalanceCash());
						bundle.putString("freezeAmt",
								responseTaccountInfo.getFreezeAmt());
						bundle.putString("limitNum",
								responseTaccountInfo.getLimitNum());
						intent.putExtra("bundle", bundle);
						// After this the field is null, so the next request has to obtain a new
						// instance, which each request method does before using it.
						encryptManager = null;
						dissmissDialog();
						startActivity(intent);
						return;
					} else {
						// Cards exist but none has state "1", so the user is sent to the card list
						// instead of the withdraw screen.
						Intent intent = new Intent(UserActivity.this,
								AuthenticationListActivity.class);
						dissmissDialog();
						startActivity(intent);
						return;
					}
				}
			}


		}
	};

	/**
	 * The null check makes repeated calls harmless, and resetting the field keeps a later call
	 * from dismissing the same dialog twice.
	 */
	private void dissmissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// 云端返回成功
	private HttpsHandler handler = new HttpsHandler() {

		/** 成功返回 */
		@Override
		public void onHttpSuccess(Message msg) {
			// Handles the reply to attemptGetUserInfo. It refreshes the header views and the
			// BaseBean fields that the click routing reads later.
			super.onHttpSuccess(msg);

			ResponseParams4GetUserInfo response = new Gson().fromJson(msg.obj
					.toString(), ResponseParams4GetUserInfo.class);
			System.out.println("响应的值------>" + response);
			// On a non-success code only a toast is shown, and the views keep their previous
			// contents.
			if (!response.getRetCode().equals("0000")) {
				Toast.makeText(UserActivity.this, "错误信息是：" + response.getRetMsg(), Toast.LENGTH_SHORT).show();
			} else {
				// 验证签名
				String[] paramNames = response.getParamNames();
				Map<String, String> map = response.getMap();
				try {
					if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
                // The hard type and audit status are stored in the shared BaseBean first, because
                // the status checks below read progress_audit back from it.
                app.getBaseBean().setHard_type(response.getHard_type());
				//用户名称
				tv_user_nickname.setText(response.getNick_name());
				// The user id and balance arrive encrypted. They are decrypted with the instance
				// created in attemptGetUserInfo, which must happen before encryptManager is set to
				// null a few lines down.
				tv_user_mobileNo.setText(encryptManager.getDecryptDES(response.getUserId()));
				
				//余额
				tv_user_lastlo.setText(encryptManager.getDecryptDES(response.getBalance()) + "元");
				tv_user_lastlogintime.setText(response.getLastLoginTime());
				String ksn = response.getKsn();
                app.getBaseBean().setProgress_audit(response.getProgress_audit());
				Button btn_unbind_box = (Button) findViewById(R.id.btn_unbind_box);
				encryptManager = null;
				// An empty ksn means no device is bound. The ksn field is assigned only in the
				// else branch, so an empty reply leaves any earlier value in the field.
				if (ksn == null || StringUtil.isEmpty(ksn)) {
					tv_user_bind_ksn.setText("");
					btn_unbind_box.setVisibility(View.INVISIBLE);
					btn_bind_box.setVisibility(View.VISIBLE);
                    btn_bind_box.setText("选择设备绑定");
				} else {
					// Saved so that attemptUnbindBox can send the bound device number.
					UserActivity.this.ksn = ksn;
					tv_user_bind_ksn.setText(ksn);
                    btn_bind_box.setVisibility(View.VISIBLE);
                    btn_bind_box.setText("更换设备");
					btn_unbind_box.setVisibility(View.VISIBLE);
					btn_unbind_box.setOnClickListener(UserActivity.this);					
				}
				// Merchant type "4" overrides the balance text and hides the bind button whatever
				// the audit status is. Otherwise a known audit status replaces the balance. For
				// example, "3" shows 审核通过 and leaves the bind button as set above, "5" shows 未提交审核
				// and hides it, and a value outside "0" to "7" leaves the balance showing.
				if ("4".equals(app.getBaseBean().getMerType())) {
					tv_user_lastlo.setText("完善信息 ");
					btn_bind_box.setVisibility(View.GONE);
				}else {
					// 待审核
					if ("0".equals(app.getBaseBean().getProgress_audit())) {
						tv_user_lastlo.setText("待审核");
						btn_bind_box.setVisibility(View.GONE);

					}
					// 待审核
					if ("1".equals(app.getBaseBean().getProgress_audit())) {
						tv_user_lastlo.setText("待审核");
						btn_bind_box.setVisibility(View.GONE);
					}
					// 审核不通过
					if ("2".equals(app.getBaseBean().getProgress_audit())) {
						tv_user_lastlo.setText("审核不通过");
						btn_bind_box.setVisibility(View.GONE);
					}
					// 审核通过
					if ("3".equals(app.getBaseBean().getProgress_audit())) {
						tv_user_lastlo.setText("审核通过");

					}
					// 审核不通过
					if ("4".equals(app.getBaseBean().getProgress_audit())) {
						tv_user_lastlo.setText("审核不通过");
						btn_bind_box.setVisibility(View.GONE);

					}
					// 未提交审核
					if ("5".equals(app.getBaseBean().getProgress_audit())) {
						tv_user_lastlo.setText("未提交审核");
						btn_bind_box.setVisibility(View.GONE);

					}
					// 待审核
					if ("6".equals(app.getBaseBean().getProgress_audit())) {
						tv_user_lastlo.setText("待审核");
						btn_bind_box.setVisibility(View.GONE);
					}
					// 待审核
					if ("7".equals(app.getBaseBean().getProgress_audit())) {
						tv_user_lastlo.setText("待审核");
						btn_bind_box.setVisibility(View.GONE);
					}

				}
			}
		}
	};

    // 查询交易账户发信息
    private HttpsHandler taccountHandler = new HttpsHandler() {
        // Opens an indeterminate, non-cancelable progress dialog as soon as the account query
        // starts.
        @Override
        public void onHttpStart(Message msg) {
            super.onHttpStart(msg);
            progressDialog = ProgressDialog.show(UserActivity.this, "Loading...", "数据加载中...", true, false);
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
            dissmissDialog();
        }

        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
            dissmissDialog();
        }

        // 云端返回成功
        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            // Kept in a field so that bankHandler can later pass the amounts on to the withdraw
            // screen.
            responseTaccountInfo = new Gson().fromJson(msg.obj.toString(), ResponseParams4TaccountInfo.class);
            if (!responseTaccountInfo.getRetCode().equals("0000")) {
                Toast.makeText(UserActivity.this, "错误信息是：" + responseTaccountInfo.getRetMsg(), Toast.LENGTH_SHORT).show();
                dissmissDialog();
            } else {
                // 验证签名
                String[] paramNames = responseTaccountInfo.getParamNames();
                Map<String, String> map = responseTaccountInfo.getMap();
                try {
                    if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
                        dissmissDialog();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dissmissDialog();
                    return;
                }
                // The cash balance is decrypted only for this check. For example, "0.00" parses to
                // 0.0, so withdrawal is refused with a toast.
                if (Double.parseDouble(encryptManager.getDecryptDES(responseTaccountInfo.getBalanceCash())) <= 0) {
                    dissmissDialog();
                    Toast.makeText(UserActivity.this, "您的可提现金额为 0", Toast.LENGTH_SHORT).show();
                } else {
                    // The remaining withdrawal count is compared as the exact decrypted string
                    // "0".
                    if ("0".equals(encryptManager.getDecryptDES(responseTaccountInfo.getLimitNum()))) {
                        dissmissDialog();
                        Toast.makeText(UserActivity.this, "您的可提现次数为 0", Toast.LENGTH_SHORT).show();
                    } else {
                        // Overwrites the encrypted amounts with their decrypted values so that
                        // bankHandler can pass them on as they are. The dialog stays open, and
                        // queryAuthBankList obtains a new encryptManager after this one is set to
                        // null.
                        responseTaccountInfo.setBalance(encryptManager.getDecryptDES(responseTaccountInfo.getBalance()));
                        responseTaccountInfo.setBalanceCash(encryptManager.getDecryptDES(responseTaccountInfo.getBalanceCash()));
                        responseTaccountInfo.setFreezeAmt(encryptManager.getDecryptDES(responseTaccountInfo.getFreezeAmt()));
                        responseTaccountInfo.setLimitNum(encryptManager.getDecryptDES(responseTaccountInfo.getLimitNum()));
                        encryptManager = null;
                        queryAuthBankList();
                    }
                }

            }
        }
    };

	/**
	 * Handles the unbind reply. Only the success callback is overridden here, so failure and error
	 * replies get just the base HttpsHandler behaviour.
	 */
	private HttpsHandler unbindBoxHandler = new HttpsHandler() {

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			// 云端返回解绑结果
			ResponseParams4UnbindBox response = new Gson().fromJson(msg.obj
					.toString(), ResponseParams4UnbindBox.class);
			// 验证签名
			if (response != null) {
				// The reply signature is checked over this fixed list of five names. "sign" is put
				// into the map but is not one of the listed names.
				String[] resParamNames = { "seq", "funCode", "retCode",
						"userId", "taccountId" };
				Map<String, String> map = new HashMap<String, String>();
				map.put("seq", response.getSeq());
				map.put("funCode", response.getFunCode());
				map.put("retCode", response.getRetCode());
				map.put("userId", response.getUserId());
				map.put("taccountId", response.getTaccountId());
				map.put("sign", response.getSign());
				// If the check fails or throws, the method returns without any message and without
				// opening the result screen.
				try {
					// 不合法的 response
					if (!encryptManager.verifyMobRequestSign(resParamNames, map)) {
						return;
					}
				} catch (Exception e) {
					return;
				}

				((BaseApplication) getApplication()).getBaseBean()
						.setHard_type(null);

				//跳转到结果页面
				Intent intent = new Intent(UserActivity.this, BoxSwiperResultActivity.class);
				// BoxSwiperResultActivity receives result 2 together with the server message on
				// failure, and result 3 on success. The stored hard type is cleared in both cases,
				// and the address is cleared after the result screen is started.
				Bundle bundle = new Bundle();
				if (!response.getRetCode().equals("0000")) {
					bundle.putInt("result", 2);
					bundle.putString("retMsg",response.getRetMsg());
				} else {
					bundle.putInt("result", 3);	
				}
				
				intent.putExtras(bundle);
				startActivity(intent);
				
				((BaseApplication) getApplication()).getBaseBean().setAddress(null);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_user);
		// Marks the user-centre tab as the selected one in the shared tab bar.
		changeRadioBtnStatus(R.id.user_center_tab_index);
		app = (BaseApplication) getApplication();
		// When the user is not logged in, the login screen is started, but setup of this activity
		// continues.
		if (!app.getBaseBean().isLogin()) {
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
		}
		// Opens the "protocol" preferences and keeps an editor for them in fields.
		sp = this.getSharedPreferences("protocol", MODE_PRIVATE);
		editor = sp.edit();
	}

    @Override
	protected void onStart() {
		super.onStart();
		// Views are looked up and listeners registered on every start. Each row registered here
		// must have a case in onClick, whose default case throws.
		tv_user_nickname = (TextView) findViewById(R.id.tv_user_nickname);

		// 账户信息
        TableRow tr_user_detail = (TableRow) findViewById(R.id.tr_user_detail);
        // 我的充值
		TableRow tr_my_recharge = (TableRow) findViewById(R.id.tr_my_recharge);
		// 支付密码修改
		TableRow tr_user_paymodify_pass = (TableRow) findViewById(R.id.tr_user_paymodify_pass);
		btn_bind_box = (Button) findViewById(R.id.btn_bind_box);
		//登录密码修改
        TableRow tr_user_modifylogin_pass=(TableRow) findViewById(R.id.tr_user_loginmodify_pass);
		// 我的提现
        TableRow tr_my_withdraw = (TableRow) findViewById(R.id.tr_my_withdraw);
		// 交易记录
		TableRow tr_user_transaction = (TableRow) findViewById(R.id.tr_user_transaction);
		//设置密保问题
        TableRow tr_user_set_pwprotect=(TableRow) findViewById(R.id.tr_user_set_pwprotect);
		//重置密保问题
        TableRow tr_user_reset_pwprotect=(TableRow) findViewById(R.id.tr_user_reset_pwprotect);
		//通过登录密码找回
        TableRow tr_user_findlogin_pass=(TableRow) findViewById(R.id.tr_user_findlogin_pass);
		//完善信息
		tr_moreinfo = (TableRow) findViewById(R.id.tr_moreinfo);
		tr_user_setpay_pass = (TableRow) findViewById(R.id.tr_user_setpay_pass);
		// 显示上次登录的信息
		tv_user_lastlo = (TextView) findViewById(R.id.tv_user_lastlo);
		tv_user_mobileNo = (TextView) findViewById(R.id.tv_user_mobileNo);
		tv_user_lastlogintime = (TextView) findViewById(R.id.tv_user_lastlogintime);
		tv_user_bind_ksn = (TextView) findViewById(R.id.tv_user_bind_ksn);
		//安全退出
        TableRow tr_user_safte_exit = (TableRow) findViewById(R.id.tr_user_safte_exit);

		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText(getResources().getString(R.string.title_user));
		btn_bind_box.setOnClickListener(this);
		tr_user_detail.setOnClickListener(this);
		tr_user_transaction.setOnClickListener(this);
		tr_user_setpay_pass.setOnClickListener(this);
		tr_user_paymodify_pass.setOnClickListener(this);//支付密码修改
		tr_user_modifylogin_pass.setOnClickListener(this);//登录密码修改
		tr_my_recharge.setOnClickListener(this);
		tr_my_withdraw.setOnClickListener(this);
		tr_user_findlogin_pass.setOnClickListener(this);//登录密码找回
		// 登录密码找回 隐藏
        tr_user_findlogin_pass.setVisibility(View.GONE);
		tr_user_reset_pwprotect.setOnClickListener(this);//重置密保问题
		tr_user_set_pwprotect.setOnClickListener(this);//设置密保问题
		tr_user_safte_exit.setOnClickListener(this);//安全退出
		//完善信息
		tr_moreinfo.setOnClickListener(this);//MoreInfo
		// An IsSetQust value of "0" hides the reset row and "1" hides the set row. Any other
		// value, including null, leaves both rows visible.
		if ("0".equals(app.getBaseBean().getIsSetQust())){
			tr_user_reset_pwprotect.setVisibility(View.GONE);

		}
		if ("1".equals(app.getBaseBean().getIsSetQust())){
			tr_user_set_pwprotect.setVisibility(View.GONE);
		}
		// The pay-password rows follow the same rule using IsSetPwd: "0" hides the modify row, "1"
		// hides the set row.
		if ("0".equals(app.getBaseBean().getIsSetPwd())){
			tr_user_paymodify_pass.setVisibility(View.GONE);
		}
		if ("1".equals(app.getBaseBean().getIsSetPwd())){
			tr_user_setpay_pass.setVisibility(View.GONE);
		}
	}
	

	/**
	 * 获取用户信息
	 */
	private void attemptGetUserInfo() {
		// Builds, signs and sends the user-info request. handler processes the reply.
		BaseBean baseBean = app.getBaseBean();
		String userId = baseBean.getUserId();
		// Without a user id no request is sent, and the views keep their layout defaults or
		// earlier values.
		if (StringUtil.isEmpty(userId)) {
			return;
		}
		try {
			// Puts a new initialised instance in the shared field. If initialisation fails, a
			// toast is shown and nothing is sent.
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "加密管理者 Exception", e);
			}
			Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
			return;
		}
		// The request carries the encrypted user id, while getMap receives both the manager and
		// the plain id to build the map that gets signed.
		RequestParams4GetUserInfo request = RequestParamesUtil.getUserInfo(app,
				encryptManager.getEncryptDES(userId));
		request.setMobKey(encryptManager.getMobKey());

		// 生成签名
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap(encryptManager, userId);
		try {
			// If signing fails, the method returns after optional debug logging, without telling
			// the user.
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "exception", e);
			}
			return;
		}
		// 转换成json数据
		Gson gson = new Gson();
		String strRequest = gson.toJson(request);
		// 到服务器获取用户信息
		handler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST,
				strRequest);

	}
	
	/**
	 * 查询交易账户信息接口
	 */
	private void queryTaccountInfo() {
		// Sends the first step of the withdrawal chain. taccountHandler opens the progress dialog
		// and processes the reply.
		BaseBean baseBean = app.getBaseBean();
		String taccount = baseBean.getTaccountId();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "加密管理者 Exception", e);
			}
			Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//交易账户信息
		RequestParams4TaccountInfo request = RequestParamesUtil.getRequestParams4TaccountInfo(app, encryptManager.getEncryptDES(taccount));
		request.setMobKey(encryptManager.getMobKey());

		// 生成签名
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		try {
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "exception", e);
			}
			return;
		}
		// 转换成json数据
		Gson gson = new Gson();
		String strRequest = gson.toJson(request);
		// 到服务器查询交易账户信息
		taccountHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST,
				strRequest, false);
	}

	/**
	 * Sends the second step of the withdrawal chain. It reuses the account-query request type and
	 * sends it to bankHandler.
	 */
	private void queryAuthBankList() {
		BaseBean baseBean = app.getBaseBean();
		String taccount = baseBean.getTaccountId();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "加密管理者 Exception", e);
			}
			Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
			return;
		}

		//交易账户信息
        RequestParams4TaccountInfo request = RequestParamesUtil.getRequestParams4TaccountInfo(app, encryptManager.getEncryptDES(taccount));
		// The function code is replaced before the parameter map and signature are built, so the
		// signature covers the replaced value.
		request.setFunCode("0505");
		request.setMobKey(encryptManager.getMobKey());

		// 生成签名
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		try {
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "exception", e);
			}
			return;
		}
		// 转换成json数据
		Gson gson = new Gson();
		String strRequest = gson.toJson(request);
		// 到服务器查询认证银行卡列表
		bankHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST,
				strRequest, false);
	}

	/** 界面的点击事件 */
	@Override
	public void onClick(View v) {
		Intent intent;
		// Handles clicks from the tab bar, the device buttons and the settings rows. Any other id
		// reaches the default case.
		switch (v.getId()) {
		case R.id.btn_bind_box:
			// 选择设备
			Intent device = new Intent(this, SelectDecviceActivity.class);
			device.putExtra("selectType", "bindbox");
			startActivity(device);
			break;

		case R.id.btn_unbind_box:
			// 解绑设备
			attemptUnbindBox();
			break;

		// These tabs switch screens through the base class. The user-centre tab is already
		// current, so its case does nothing.
		case R.id.app_center_tab_index:
		case R.id.trade_log_tab_index:
		case R.id.more_setting_tab_index:
			changeTab(v.getId());
			break;
		case R.id.user_center_tab_index:
			break;
		case R.id.tr_moreinfo:
			//完善信息
			if ("4".equals(app.getBaseBean().getMerType()) || "5".equals(app.getBaseBean().getProgress_audit())) {
				app.getBaseBean().setIscontinueSubmit("1");
				Intent more = new Intent(this, RegesterNormalActivity.class);
				startActivity(more);
				
			}else {
				// 待审核
				if ("0".equals(app.getBaseBean().getProgress_audit())) {
					  Intent morin = new Intent(this, SearchUserInfoActicity.class);
					  morin.putExtra("progress_audit", app.getBaseBean().getProgress_audit());
					  startActivity(morin);
				}
				// 待审核
				if ("1".equals(app.getBaseBean().getProgress_audit())) {
					Intent morin = new Intent(this, SearchUserInfoActicity.class);
					startActivity(morin);
				}
				// 审核不通过
				if ("2".equals(app.getBaseBean().getProgress_audit())) {
					Intent morin = new Intent(this, AgainRegisterCompanyActivity.class);
					morin.putExtra("progress_audit", app.getBaseBean().getProgress_audit());
					startActivity(morin);
				}
				// 审核通过
				if ("3".equals(app.getBaseBean().getProgress_audit())) {
					Intent morin = new Intent(this, SearchUserInfoActicity.class);
					startActivity(morin);
				}
				// 审核不通过
				if ("4".equals(app.getBaseBean().getProgress_audit())) {
					Intent morin = new Intent(this, AgainRegisterCompanyActivity.class);
					morin.putExtra("progress_audit", app.getBaseBean().getProgress_audit());
					startActivity(morin);
				}
				// 待审核
				if ("6".equals(app.getBaseBean().getProgress_audit())) {
					Intent morin = new Intent(this, SearchUserInfoActicity.class);
					startActivity(morin);
				}
				// 待审核
				if ("7".equals(app.getBaseBean().getProgress_audit())) {
					Intent morin = new Intent(this, SearchUserInfoActicity.class);
					startActivity(morin);
				}
			}
			break;
		case  R.id.tr_user_detail:
			// 查询帐户信息
			intent = new Intent(this, AccountsActivity.class);
			startActivity(intent);
			break;

		case R.id.tr_user_transaction:
			// 交易记录
			Intent tranIntent = new Intent(this, UserTransactionActivity.class);
			startActivity(tranIntent);
			break;
			
		case R.id.tr_my_recharge:
			Intent intent2 = new Intent(this, UserRechargeActivity.class);
			startActivity(intent2);
			break;
		case R.id.tr_my_withdraw:
			// 查询交易账户信息
			queryTaccountInfo();
			break;
		// 首次密码
		case R.id.tr_user_setpay_pass:
			Intent firstpass = new Intent(UserActivity.this,PaypwdActivity.class);
			firstpass.putExtra("findType", "5");
			startActivity(firstpass);
			break;
		case R.id.tr_user_paymodify_pass:
			Intent paymodifypass = new Intent(UserActivity.this, UserPayPwdUpdateActivity.class);
			startActivity(paymodifypass);
			break;
		case R.id.tr_user_loginmodify_pass:
			Intent loginmmodifypass = new Intent(UserActivity.this, UserLoginPwdUpdateActivity.class);
			startActivity(loginmmodifypass);
			break;
		case R.id.tr_user_findlogin_pass:
			Intent findloginpass = new Intent(UserActivity.this, ResetprotectPwd.class);
			findloginpass.putExtra("findType", "1");
			startActivity(findloginpass);
			break;
		case R.id.tr_user_set_pwprotect:
			Intent setpro = new Intent(UserActivity.this, EncryptedActivity.class);
			setpro.putExtra("findType", "5");
			startActivity(setpro);
			break;
		case R.id.tr_user_reset_pwprotect:
			Intent resetProtect = new Intent(UserActivity.this, ResetprotectPwd.class);
			resetProtect.putExtra("findType", "3");
			startActivity(resetProtect);
			break;
		case R.id.tr_user_safte_exit:
			// Logs out, then goes through onBackPressed, which closes this screen and opens the
			// app centre.
			app.logout();
			onBackPressed();
			break;
		default:
			// Reached for any registered view whose id has no case above, and crashes the click.
			throw new IllegalArgumentException("错误的点击事件");
		}
	}
	
	/**
     * 解绑设备
     */
	private void attemptUnbindBox() {
		// Builds a signed unbind request for the device number saved from the last user-info
		// reply. unbindBoxHandler processes the reply.
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "加密管理者 Exception", e);
			}
			Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
			return;
		}

		// 接口安全验证
		String[] paramNames = {"seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "userId", "taccountId", "ksn"};
		// The keys of this map must match the names in paramNames, because the signature is
		// computed over those names looked up in this map.
		Map<String, String> map = new HashMap<String, String>();

		RequestParams4UnbindBox request = RequestParamesUtil
				.unbindBox((BaseApplication) getApplication());
		request.setMobKey(encryptManager.getMobKey());
		// This local variable shadows the field but refers to the same application object.
		BaseApplication app = (BaseApplication) getApplication();
		request.setUserId(encryptManager.getEncryptDES(app.getBaseBean().getUserId()));
		//交易账户id
		request.setTaccountId(encryptManager.getEncryptDES(app.getBaseBean().getTaccountId()));
		// The device number is sent as received, while the user id and account id are
		// DES-encrypted first.
		request.setKsn(ksn);

		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("userId", request.getUserId());
		map.put("taccountId", request.getTaccountId());
		map.put("ksn", ksn);


		// 生成签名
		try {
			// If signing fails, the method returns silently and no request is sent.
			String sign = encryptManager.getMobResSign(paramNames, map);
			request.setSign(sign);
		} catch (Exception e) {
			return;
		}

		// 转换成json格式
		Gson gson = new Gson();
		String requestStr = gson.toJson(request);
		// 到服务器解绑定当前的设备
		unbindBoxHandler.getHttpsResponse(UserActivity.this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST, requestStr);

	}
	
	/**
	 * 当按返回键时
	 */
	@Override
	public void onBackPressed() {
		// The base call closes this screen, and the app centre is then started in its place.
		super.onBackPressed();
		Intent appactivity = new Intent(this, AppCenterActivity.class);
		startActivity(appactivity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads user info each time the screen becomes visible, so bind, unbind and audit
		// changes made on other screens show up here.
		attemptGetUserInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key presses are passed straight to the base class with no handling of their own.
		return super.onKeyDown(keyCode, event);
	}
}
