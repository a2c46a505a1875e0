/*
 * Lets the user buy a finance product. onStart requests product and balance data, and the reply
 * handler fills the screen and stores the remaining quota and the account balance. Those two
 * numbers bound the amount both while typing and on confirm. Confirm opens a reused
 * payment-password dialog, whose yes button calls getToBuyFinacial; buyhandler then opens
 * BuyFinacSucess. Both requests and both handlers share encryptManager, so each request
 * reinitializes it first. Until an info reply is verified, productId stays null and both limits
 * stay 0.0.
 */
package com.minotec.ktb.aty.business.finacial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.AmountUtils;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParamsmyFinacialInfo;
import com.zalvovia.pay.bean.ResponseParamsFinacialInfo;
import com.zalvovia.pay.bean.ResquestParamsBuyFinalcial;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 类名：购买理财
 * 主要功能：显示理财信息；购买接口的请求
 * 以及对返回数据的处理。调用支付密码的输入框
 *
 */
public class BuyFinacina extends BaseActivity implements View.OnClickListener {
	
	private TextView fina_name,profit_year,profit_million,surplus_amount,expire
	                        ,user_balance,read_server,orderbymobile_tv;
	private LinearLayout actionBarLeft;
	private TextView actionTitle;
	private ImageView actionBarRight;
	private EditText buyamount_et,paypwd;
	private CheckBox agreement;
	private Button confirm;
    private View v;
    private LinearLayout cancle_bt,yes_bt;
    private Dialog dialog;
    /**
     * buyAmt is read from the amount box when the purchase is sent; pwd holds the trimmed payment
     * password accepted by the yes button.
     */
    private String buyAmt,pwd;
    /**
     * Set anew by each request method and cleared by buyhandler after a purchase reply.
     */
    private EncryptManager encryptManager;
    //理财产品ID
    private String productId;
    //剩余金额
    private double surplus=0.0;
    //账户余额
    private double userBalance=0.0;
    private int i=1;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyfinacial);
	    //加载UI布局
		initView();
	}
    
    /**
     * Runs every time the activity becomes visible, so returning from the terms page fetches the
     * product data again and refreshes the limits.
     */
    @Override
    protected void onStart() {
    	super.onStart();
    	//请求理财信息
        getFinacialInfo();
    }
	private void initView(){
		actionBarLeft=(LinearLayout) this.findViewById(R.id.action_bar_left);
		actionBarRight=(ImageView) this.findViewById(R.id.action_bar_right);
		actionTitle=(TextView) this.findViewById(R.id.action_bar_title);
		actionBarRight.setVisibility(View.GONE);
		actionBarLeft.setOnClickListener(this);
		actionTitle.setText("购买理财");
		fina_name=(TextView) this.findViewById(R.id.fina_name);
		profit_year=(TextView) this.findViewById(R.id.profit_year);
		profit_million=(TextView) this.findViewById(R.id.profit_million);
		surplus_amount=(TextView) this.findViewById(R.id.surplus_amount);
		expire=(TextView) this.findViewById(R.id.expire);
		user_balance=(TextView) this.findViewById(R.id.user_balance);
		buyamount_et=(EditText) this.findViewById(R.id.buyamount_et);
		agreement=(CheckBox) this.findViewById(R.id.agreement);
		agreement.setChecked(true);
		read_server=(TextView) this.findViewById(R.id.read_server);
		read_server.setOnClickListener(this);
		buyamount_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			// Clears an amount as it is typed if it exceeds the balance (checked first) or the
			// remaining quota. For example, with balance 500 and quota 300, typing 400 passes the
			// balance test and is cleared with the quota message. Clearing re-enters this method
			// with length 0, which does nothing, so there is no loop. Non-numeric text is ignored
			// here and caught on confirm.
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					Double amount;
					try {
						amount=Double.parseDouble(s.toString());
					} catch (NumberFormatException e) {
						return;
					}
					if(amount>userBalance){
						Toast.makeText(BuyFinacina.this, "余额不足", Toast.LENGTH_SHORT).show();
						buyamount_et.setText("");
						
					}else if(amount>surplus){
						Toast.makeText(BuyFinacina.this, "超出了剩余额度", Toast.LENGTH_SHORT).show();
						buyamount_et.setText("");
					}
				}
			}
		});
		confirm=(Button) this.findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		// Inflated without a parent so it can be handed to the AlertDialog later; the password box
		// and the amount label live in this view.
		v=LayoutInflater.from(this).inflate(R.layout.buyfinacialdialog, null);
		cancle_bt=(LinearLayout) v.findViewById(R.id.cancle_bt);
		yes_bt=(LinearLayout) v.findViewById(R.id.yes_bt);
		paypwd=(EditText) v.findViewById(R.id.paypwd);
		orderbymobile_tv=(TextView) v.findViewById(R.id.orderbymobile_tv);
		cancle_bt.setOnClickListener(this);
		yes_bt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent server;
		switch(v.getId()){
		
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.read_server:
			server=new Intent(this,ServiceTermsWebviewActivity.class);
			server.putExtra("pageName", "LCXY.html");
			server.putExtra("pageTitle","服务协议");
			startActivity(server);
			break;
		// Checks run in a fixed order and stop at the first failure: a multiple of 10 from 100
		// upward, then balance, remaining quota, agreement, and whether a payment password is set.
		// Only when all pass is the formatted amount copied into the dialog and the dialog shown.
		case R.id.confirm:
			int wholeAmount;
			if(StringUtil.isEmpty(buyamount_et.getText().toString().trim())){
				Toast.makeText(this, "请输入购买金额", Toast.LENGTH_SHORT).show();
			}else{
				
				double amount;
				try {
					amount=Double.parseDouble(buyamount_et.getText().toString().trim());
					// Integer.parseInt rejects decimals, so "150.5" lands in the catch with the
					// minimum-and-multiple message even though parseDouble accepted it.
					wholeAmount = Integer.parseInt(buyamount_et.getText().toString().trim());
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "起购100并且是10的整数倍", Toast.LENGTH_SHORT).show();
					buyamount_et.setText("");
					return;
				}
				// For example, 150 passes, while 95 (below 100) and 105 (not a multiple of 10) are
				// cleared.
				if(wholeAmount%10!=0||wholeAmount<100){
					Toast.makeText(this, "起购100并且是10的整数倍", Toast.LENGTH_SHORT).show();
					buyamount_et.setText("");
					
				}else if(amount>userBalance){
					Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
					buyamount_et.setText("");
				}else if(amount>surplus){
					Toast.makeText(this, "超出了剩余额度", Toast.LENGTH_SHORT).show();
					buyamount_et.setText("");
				}else if(!agreement.isChecked()){
					Toast.makeText(this, "请接受协议", Toast.LENGTH_SHORT).show();
				}else if("0".equals(app.getBaseBean().getIsSetPwd())){
					Toast.makeText(this, "请到用户中心设置支付密码", Toast.LENGTH_LONG).show();
				}else{
					
					orderbymobile_tv.setText(AmountUtils.splitAmount(buyamount_et.getText().toString().trim()));
					initDialog();
				}
			}
			break;
		case R.id.cancle_bt:
			// Clearing the password keeps it from reappearing when the reused dialog is shown
			// again.
			dialog.dismiss();
			paypwd.setText("");
			break;
		case R.id.yes_bt:
			if(StringUtil.isEmpty(paypwd.getText().toString().trim())){
				Toast.makeText(this, "请输入支付密码", Toast.LENGTH_SHORT).show();
			}else if(paypwd.getText().toString().trim().length()<8){
				Toast.makeText(this, "支付密码长度不正确", Toast.LENGTH_SHORT).show();
			}else{
				pwd=paypwd.getText().toString().trim();
				//密码长度正确，进行购买操作
				getToBuyFinacial();
			}
			
			break;
		}
	}
	
	/**
	 * 获取理财信息,初始化UI显示，请求API
	 */
	public void getFinacialInfo(){
		// Sends nothing when the account id is empty. mobKey is set before signing because it is
		// one of the signed fields. The params names and the map values must list the same fields.
		// A signing error returns without a message.
		BaseBean baseBean = app.getBaseBean();
		String taccountId = baseBean.getTaccountId();
		if (!StringUtil.isEmpty(taccountId)) {
			try {
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
				return;
			}
			//生成Json字符串
			RequestParamsmyFinacialInfo request = RequestParamesUtil.getFinacialGoodsInfo(app,
					encryptManager.getEncryptDES(taccountId));
			request.setMobKey(encryptManager.getMobKey());
			//签名
			String params[] = new String[] { "seq", "funCode", "IMEI", "MAC",
					"IP", "mobKey", "taccountId" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", request.getSeq());
			map.put("funCode", request.getFunCode());
			map.put("IMEI", request.getIMEI());
			map.put("MAC", request.getMAC());
			map.put("IP", request.getIP());
			map.put("mobKey", request.getMobKey());
			map.put("taccountId", request.getTaccountId());
			try {
				request.setSign(encryptManager.getMobResSign(params, map));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			Gson gson = new Gson();
			String strRequest = gson.toJson(request);
			handler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
			
		}
		
	}
	
	//获取金额信息的请求Handler
	 private HttpsHandler handler = new HttpsHandler() {

		    @Override
		    public void onHttpError(Message msg) {
		        super.onHttpError(msg);
		       

		    }

		    @Override
		    public void onHttpFailure(Message msg) {
		        super.onHttpFailure(msg);
		        Gson gson = new Gson();
		        // Only retCode "0071" is acted on: the amount box is disabled and only the
		        // decrypted balance is shown, while surplus and userBalance keep their old values.
		        ResponseParamsFinacialInfo finacialInfo = gson.fromJson(msg.obj.toString(),ResponseParamsFinacialInfo.class);
		        if(finacialInfo.getRetCode().equals("0071")){
		        	//不能进行购买，只显示账户余额
		        	buyamount_et.setEnabled(false);
		        	user_balance.setText(AmountUtils.splitAmount(encryptManager.getDecryptDES(finacialInfo.getAccountBalance())));
		        }

		    }

		    @Override
		    public void onHttpSuccess(Message msg) {
		        super.onHttpSuccess(msg);
		        Gson gson = new Gson();
		        ResponseParamsFinacialInfo finacialInfo = gson.fromJson(msg.obj.toString(),ResponseParamsFinacialInfo.class);
		        // Any retCode other than "0000" only shows the server message; the screen and the
		        // limits stay as they were.
		        if(!finacialInfo.getRetCode().equals("0000")){
		        	Toast.makeText(BuyFinacina.this, "错误信息是："+finacialInfo.getRetMsg(), Toast.LENGTH_SHORT).show();;
		        }else{
		        String responseParams[] = finacialInfo.getParams();// 返回参数的数组
				Map<String,String> map = finacialInfo.getMap();
				boolean flag;
				try {
					// An exception during verification returns silently, and a false result shows
					// the verification failure message.
					flag = encryptManager.verifyMobRequestSign(responseParams, map);
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				}
				if (!flag) {
					Toast.makeText(BuyFinacina.this,"验签失败",Toast.LENGTH_SHORT).show();
					return;
				}else{
		        // Re-enables input that a 0071 reply may have disabled. productId is stored for
		        // getToBuyFinacial. The decrypted remaining amount and balance become surplus and
		        // userBalance, the limits used by the text watcher and by confirm.
		        buyamount_et.setEnabled(true);
		        productId=finacialInfo.getProductNo();
		        fina_name.setText(finacialInfo.getProductName());
		        profit_year.setText(encryptManager.getDecryptDES(finacialInfo.getYearsProfit()));
		        profit_million.setText(encryptManager.getDecryptDES(finacialInfo.getMillionProfit()));
		        surplus_amount.setText(AmountUtils.splitAmount(encryptManager.getDecryptDES(finacialInfo.getRemainingAmt())));
		        expire.setText(finacialInfo.getExpirationDate());
		        user_balance.setText(AmountUtils.splitAmount(encryptManager.getDecryptDES(finacialInfo.getAccountBalance())));
		        surplus=Double.parseDouble(encryptManager.getDecryptDES(finacialInfo.getRemainingAmt()));
		        userBalance=Double.parseDouble(encryptManager.getDecryptDES(finacialInfo.getAccountBalance()));
		        }
		        }
		        
		    }

		};
		
		/**
		 * Sends the purchase for the amount currently in the box, and only when the account id is
		 * non-empty and a productId exists. The account id, product id, amount and password are
		 * each DES-encrypted, and the password first goes through encryptByMd5AndBASE64. Signing
		 * works as in getFinacialInfo, with productId, buyAmt and payPwd added to the signed
		 * fields.
		 */
		public void getToBuyFinacial(){
			BaseBean baseBean = app.getBaseBean();
			String taccountId = baseBean.getTaccountId();
			buyAmt=buyamount_et.getText().toString().trim();
			if (!StringUtil.isEmpty(taccountId)) {
					if(StringUtil.isEmpty(productId)){
						Toast.makeText(this, "产品不存在", Toast.LENGTH_SHORT).show();
					}else{
						try {
							// Reinitialized here because buyhandler sets encryptManager to null
							// after each reply.
							encryptManager = app.getAdapter(EncryptManager.class);
							encryptManager.initEncrypt();
						} catch (Exception e) {
							Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
							return;
						}
						//生成Json字符串
						ResquestParamsBuyFinalcial request = RequestParamesUtil.getBuyFinacial(app,
								encryptManager.getEncryptDES(taccountId),encryptManager.getEncryptDES(productId),encryptManager.getEncryptDES(buyAmt),
								encryptManager.getEncryptDES(encryptManager.encryptByMd5AndBASE64(pwd)));
						request.setMobKey(encryptManager.getMobKey());
						//签名
						String params[] = new String[] { "seq", "funCode", "IMEI", "MAC",
								"IP", "mobKey", "productId","buyAmt","taccountId","payPwd"};
						Map<String, String> map = new HashMap<String, String>();
						map.put("seq", request.getSeq());
						map.put("funCode", request.getFunCode());
						map.put("IMEI", request.getIMEI());
						map.put("MAC", request.getMAC());
						map.put("IP", request.getIP());
						map.put("mobKey", request.getMobKey());
						map.put("productId", request.getProductId());
						map.put("buyAmt", request.getBuyAmt());
						map.put("taccountId", request.getTaccountId());
						map.put("payPwd", request.getPayPwd());

						try {
							request.setSign(encryptManager.getMobResSign(params, map));
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						Gson gson = new Gson();
						String strRequest = gson.toJson(request);
						buyhandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
					}
			}
		}
		
		private HttpsHandler buyhandler=new HttpsHandler(){

			@Override
			public void onHttpError(Message msg) {
				super.onHttpError(msg);
			}

			// On failure only encryptManager is cleared; the dialog stays open with the password
			// still entered.
			@Override
			public void onHttpFailure(Message msg) {
				super.onHttpFailure(msg);
				encryptManager=null;
			}

			// Every call here opens the result screen with isBuy true, closes the dialog if it is
			// showing, finishes this activity so the form leaves the back stack, and clears
			// encryptManager.
			@Override
			public void onHttpSuccess(Message msg) {
				super.onHttpSuccess(msg);
					//购买成功，跳转到对应的界面
					Intent in =new Intent();
					in.setClass(BuyFinacina.this, BuyFinacSucess.class);
					in.putExtra("isBuy", true);
					startActivity(in);
					if(dialog!=null&&dialog.isShowing()){
						dialog.dismiss();
					}
					finish();
					//清空加密信息
					encryptManager=null;
			}
			
		};
		
		

		/**
		 * Creates the dialog on first use only, so later confirms reuse the same dialog and view;
		 * touches outside it do not dismiss it.
		 */
		public void initDialog(){
			if(dialog==null){
			dialog=new AlertDialog.Builder(this).setView(v).create();
			}
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
		}
}
