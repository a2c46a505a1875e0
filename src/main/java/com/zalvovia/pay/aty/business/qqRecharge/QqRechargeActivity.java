/*
 * Runs a screen that takes an account number and a face value, confirms them in a two-step dialog,
 * and submits a signed recharge order. On creation it requests the list of face values, and the
 * reply fills the amount views. Tapping the amount row opens a picker whose choice comes back
 * through onActivityResult. Next validates the input, initDialog builds the dialog and
 * confirmOrderBy shows it, and the dialog's buttons route through onClick. Both requests share the
 * encryptManager field, which each request method sets and the matching handler reads. Depending
 * on orderflag, the order reply either opens a card-reader screen chosen by the bound hardware
 * type or opens TransactionActivity.
 */
package com.zalvovia.pay.aty.business.qqRecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.C821.BluthPosActivity;
import com.zalvovia.pay.aty.business.box.BoxActivity;
import com.zalvovia.pay.aty.business.boxIc.BoxIcActivity;
import com.zalvovia.pay.aty.business.qpos.QposActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseRequestParams;
import com.zalvovia.pay.bean.QqProd;
import com.zalvovia.pay.bean.QqRechargeOrderRequestParams;
import com.zalvovia.pay.bean.RechargeOrderReponseParams;
import com.zalvovia.pay.bean.ResponseParams4GetQqProdect;
import com.zalvovia.pay.business.bbpos.BbPosActivity;
import com.zalvovia.pay.custom.RechargeContentListActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.List;
import java.util.Map;

/**
 * QB充值界面activity 入口类
 */
public class QqRechargeActivity extends Activity implements View.OnClickListener {

	/**
	 * Log tag; the debug output below is written only when Log.isLoggable allows DEBUG for this
	 * tag.
	 */
	public static final String TAG = QqRechargeActivity.class.getSimpleName();
	/**
	 * Application object cached in onCreate; it supplies the login state, user id, hardware type
	 * and the EncryptManager adapter.
	 */
	private BaseApplication app;
	
	
	TextView spinner_recharge;
	EditText et_qqNo;
	Button next_button;
	TableRow container_sppiner;
	//入口页面
	TextView tv_read_business;
	
	  //系统顶部控制
	  LinearLayout action_bar_left;
	  ImageView action_bar_right;
	//dialog页面的控件component
	  //刷卡跟支付类型切换
	   private LinearLayout yes_bt,cancle_bt,twoyes_bt,twocancle_bt;
	   private RelativeLayout shuaka_ry;
	   private LinearLayout qqorderpay_ly,qqisshuaka_ly;
	   private LinearLayout  twoclick,firstclick;
	   private TextView texttitle_tv;
	   private ImageView shuaka_img;
	 //确认订单控件component
	   private TextView dialogpaytype_tv,dialogpaynum_tv,dialogpayid_tv
	  		   ,dialogpaymoney_tv,qqpaymoney_tv;
	   
	 //确认充值内容
	   private TextView rechargprice_tv;
	   
	   /**
	    * Face values from the last verified product reply; null until that reply arrives, and the
	    * index returned by the picker refers to this list's order.
	    */
	   private List<QqProd> prodList;
	   
	   /**
	    * Shared between each request and its response handler: set before signing, then read when
	    * verifying and decrypting the reply. It is set to null after a verified product list or
	    * after a card-reader screen is started.
	    */
	   private EncryptManager encryptManager;
	   
	/**
	 * Decides what a verified order reply does: true opens a card-reader screen, false opens
	 * TransactionActivity. The dialog buttons set it before attemptOrderBuy is called.
	 */
	private boolean orderflag = false;
	/**
	 * Confirmation dialog created in confirmOrderBy; the dialog button cases in onClick dismiss
	 * it, so they rely on confirmOrderBy having run.
	 */
	private Dialog dialog;
	private View dialogView;
	/**
	 * Account number and amount captured in initDialog, then reused by the dialog buttons and by
	 * the retry after login, so they hold the values from the last Next tap.
	 */
	private String qqNo;
	private String orderAmt;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			// The product request starts from initView, so the layout must be set and app assigned
			// before initView runs.
			super.onCreate(savedInstanceState);
			setContentView(R.layout.qq_recharge_activity);
			app = (BaseApplication) getApplication();
			
			initView();
		}

		@Override
		protected void onStart() {
			super.onStart();
		}

		private void initView() {
			et_qqNo=(EditText) findViewById(R.id.et_qqNo);
			et_qqNo.requestFocus();
			
			spinner_recharge = (TextView)findViewById(R.id.spinner_recharge);
			container_sppiner = (TableRow)findViewById(R.id.container_sppiner);
			container_sppiner.setOnClickListener(this);
			
			TextView action_bar_title = (TextView)findViewById(R.id.action_bar_title);
			action_bar_title.setText(getString(R.string.qq_recharge));
			action_bar_left = (LinearLayout)findViewById(R.id.action_bar_left);
			action_bar_right = (ImageView)findViewById(R.id.action_bar_right);
			action_bar_left.setOnClickListener(this);
			action_bar_right.setOnClickListener(this);
			tv_read_business = (TextView)findViewById(R.id.tv_read_business);
			tv_read_business.setText(getString(R.string.qq_recharge_show));
			tv_read_business.setOnClickListener(this);
			
			next_button = (Button) findViewById(R.id.next_button);
			next_button.setOnClickListener(this);
			rechargprice_tv = (TextView)findViewById(R.id.rechargprice_tv);
			
			// Fetching face values last means spinner_recharge and rechargprice_tv are already
			// bound when the reply sets their text.
			attemptGetQqProduct();
		}

		@Override
		protected void onResume() {
			super.onResume();
		}

		/**
		 * QQ币购买方法
		 * @param price
		 * @param qqno
		 */
		private void attemptOrderBuy(String price,String qqno){
			// If the user is not logged in, the login screen opens with request code 2 and nothing
			// is sent now; onActivityResult repeats this call with the saved qqNo and orderAmt on
			// RESULT_OK.
			BaseBean baseBean = app.getBaseBean();
			boolean isLogin = baseBean.isLogin();
			if(!isLogin){
				Intent intent = new Intent(QqRechargeActivity.this,LoginActivity.class);
				startActivityForResult(intent, 2);
			}else{
				
				try {
		     	    // A fresh initEncrypt is needed because the product handler may have set
		     	    // encryptManager to null; if setup throws, a toast is shown and no order is
		     	    // sent.
		     	    encryptManager = app.getAdapter(EncryptManager.class);
					encryptManager.initEncrypt();
				} catch (Exception e1) {
					if(Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG,"加密管理者 "+ "Exception",e1);
					}
					Toast.makeText(QqRechargeActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
					return;
				}
			
				// The user id and price are DES-encrypted by the manager, while the account number
				// goes in as given.
				QqRechargeOrderRequestParams request = RequestParamesUtil.getQqOrder(app,encryptManager.getEncryptDES(baseBean.getUserId()),encryptManager.getEncryptDES(price),qqno);
				request.setMobKey(encryptManager.getMobKey());
				String[] paramNames = request.getParamNames();
				Map<String, String> map = request.getMap();
				try {
					// The sign covers the names and map read after setMobKey, so the key must be
					// set first; if signing throws, the call ends without a request or message.
					request.setSign(encryptManager.getMobResSign(paramNames, map));
				} catch (Exception e) {
					if(Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG,"exception" ,e);
					}
					return ;
				}
				Gson gson = new Gson();
				String request_str = gson.toJson(request);
				// The reply arrives in orderHandler, which verifies it with this same
				// encryptManager instance.
				orderHandler.getHttpsResponse(QqRechargeActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, request_str);
			}
			
		}
		
		/**
		 * 请求qb充值面值列表
		 */
		private void attemptGetQqProduct() {
			// Same setup as the order path; a failure shows a toast and leaves prodList null, so
			// the amount row later reports that no amounts are available.
			try {
	     	    encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e1) {
				if(Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG,"加密管理者 "+ "Exception",e1);
				}
				Toast.makeText(this, this.getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			BaseRequestParams request = RequestParamesUtil.getBaseRequestParams(app);
			// Function code sent for the face-value list; this request signs getResParamNames and
			// getResMap rather than the getParamNames and getMap used for orders.
			request.setFunCode("3001");
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getResParamNames();
			Map<String, String> map = request.getResMap();
			try {
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				if(Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG,"exception" ,e);
				}
				return ;
			}
			Gson gson = new Gson();
			String str_request = gson.toJson(request);
			qqRechargeProductHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST,str_request);
		}

		/**
		 * 获取qb充值面值
		 */
		private HttpsHandler qqRechargeProductHandler = new HttpsHandler() {
			// Any retCode other than "0000" only shows the server's message; on success the reply
			// signature is checked, and a failed or throwing check drops the reply without a
			// message.
			@Override
			public void onHttpSuccess(Message msg) {
				super.onHttpSuccess(msg);
				ResponseParams4GetQqProdect reponse = new Gson().fromJson(msg.obj.toString(), ResponseParams4GetQqProdect.class);
				String retCode = reponse.getRetCode();
				if(!"0000".equals(retCode)) {
					Toast.makeText(QqRechargeActivity.this, reponse.getRetMsg(), Toast.LENGTH_SHORT).show();
				}else{
					String[] paramNames = reponse.getParamNames();
					Map<String, String> map = reponse.getMap();
					try {
						if(!encryptManager.verifyMobRequestSign(paramNames, map)) {
							return ;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return ;
					}
					prodList = reponse.getProdList();
					// The first product becomes the default, e.g. a first par value of "10" shows
					// "10" in the picker row and "10元" as the price; an empty list leaves both
					// views unchanged.
					if(prodList != null && !prodList.isEmpty()) {
						spinner_recharge.setText(prodList.get(0).getParValue());
						rechargprice_tv.setText(prodList.get(0).getParValue()+"元");       
					}
					// Set to null only after a verified success, so after a failed reply the
					// manager stays until the next request replaces it.
					encryptManager = null;
				}
			}
		};
		/**
		 * 下单结果处理
		 */
		private HttpsHandler orderHandler = new HttpsHandler() {

			// The reply signature is verified first; if the check fails or throws, nothing further
			// happens and the user sees no message.
			@Override
			public void onHttpSuccess(Message msg) {
				super.onHttpSuccess(msg);
				RechargeOrderReponseParams orderResponse = new Gson().fromJson(msg.obj.toString(), RechargeOrderReponseParams.class);
				String[] paramNames = orderResponse.getParamNames();
				Map<String, String> map = orderResponse.getMap();
				try {
					if(!encryptManager.verifyMobRequestSign(paramNames, map)) {
						return ;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return ;
				}
				//验证完毕
				if(orderflag){
					//打开刷卡
					Intent intent = new Intent();
					//如果绑定了硬件设备
					if(app.getBaseBean().getHard_type()!=null&&!"".equals(app.getBaseBean().getHard_type())){
						// The hardware type picks the reader screen: "2" BoxActivity, "9"
						// BbPosActivity with type "recive", "8" BluthPosActivity and "4"
						// QposActivity with type "chongzhi", "6" BoxIcActivity; any other
						// non-empty value shows a toast and stops.
						if("2".equals(app.getBaseBean().getHard_type())){
							intent.setClass(QqRechargeActivity.this, BoxActivity.class);
						}else if("9".equals(app.getBaseBean().getHard_type())){
							intent.setClass(QqRechargeActivity.this, BbPosActivity.class);
							intent.putExtra("type", "recive");
						}else if("8".equals(app.getBaseBean().getHard_type())){
							intent.setClass(QqRechargeActivity.this, BluthPosActivity.class);
							intent.putExtra("type", "chongzhi");
						}else if("6".equals(app.getBaseBean().getHard_type())){
							intent.setClass(QqRechargeActivity.this, BoxIcActivity.class);
						}
						else if("4".equals(app.getBaseBean().getHard_type())){
							intent.setClass(QqRechargeActivity.this, QposActivity.class);
							intent.putExtra("type", "chongzhi");
						}
						else{
							Toast.makeText(QqRechargeActivity.this, "暂不支持您的设备", Toast.LENGTH_SHORT).show();
							return;
						}
						intent.setAction("com.zalvovia.pay.box_action.get_card_info");
						// The decrypted amount and user id go in as extras, alongside action "3"
						// and the server's order id.
						String orderTAmt =  encryptManager.getDecryptDES(orderResponse.getOrderAmt());
						intent.putExtra("amt", orderTAmt);
						intent.putExtra("action", "3");
						intent.putExtra("userId", encryptManager.getDecryptDES(orderResponse.getUserId()));
						intent.putExtra("torderId", orderResponse.getTorderId());
						if(orderResponse.getUserId()==null||orderResponse.getUserId().equals("")){
							Toast.makeText(QqRechargeActivity.this, "订单返回异常", Toast.LENGTH_SHORT).show();
						}else{
							Bundle bundle = new Bundle();
							// The serialized order carries the decrypted user id, order amount and
							// pay amount, plus the shown face value as "order_"; the screen then
							// finishes, so back does not return here.
							orderResponse.setUserId(encryptManager.getDecryptDES(orderResponse.getUserId()));
							orderResponse.setOrderAmt(encryptManager.getDecryptDES(orderResponse.getOrderAmt()));
							orderResponse.setPayAmt(encryptManager.getDecryptDES(orderResponse.getPayAmt()));
							bundle.putSerializable("order", orderResponse);
							bundle.putString("payAmt", orderResponse.getPayAmt());
							bundle.putString("order_", spinner_recharge.getText().toString());
							encryptManager = null;
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
					}else{
						// With no hardware type bound, the dialog only offers opening
						// UserActivity, and the order goes no further.
						Dialog dialog = new AlertDialog.Builder(QqRechargeActivity.this)
						.setMessage("您还没有绑定设备，请去用户中心绑定")
						.setPositiveButton("OK,去绑定",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int arg1) {
								Intent in = new Intent();
								in.setClass(QqRechargeActivity.this, UserActivity.class);
								startActivity(in);
								dialog.dismiss();
							}
						}).create();
						dialog.show();
					}
				}else{
					//进入到交易界面
					Intent intent = new Intent(QqRechargeActivity.this,TransactionActivity.class);
					// With orderflag false, the order reply opens TransactionActivity and this
					// screen stays open.
					startActivity(intent);
				}
			}
		};
		
		@Override
		public void onClick(View v) {
			// Dialog button ids are bound only after initDialog inflates the dialog view, so those
			// cases fire only once the dialog exists.
			switch (v.getId()) {
			case R.id.action_bar_left:
				finish();
			    break;
			case R.id.action_bar_right:
				Intent intent = new Intent(this,AppCenterActivity.class);
				startActivity(intent);
				finish();
			    break;
			case R.id.next_button:
				//进入到dialog界面
		    	initDialog();
				break;
			case R.id.cancle_bt:
				//点击dialog取消按钮
		    	dialog.dismiss();
			    break;
			case R.id.yes_bt:
				//点击确认界面的确定按钮
		    	firstclick.setVisibility(View.GONE);
		    	twoclick.setVisibility(View.VISIBLE);
		    	qqorderpay_ly.setVisibility(View.GONE);
		  		qqisshuaka_ly.setVisibility(View.VISIBLE);
		  		texttitle_tv.setText("支付方式");
			    break;
			case R.id.twocancle_bt:
				//点击二次确认的取消按钮
		    	attemToast();
		    	break;
			// The second confirmation submits with orderflag true, so a verified reply leads to a
			// card-reader screen; the dialog closes right after the request is sent.
			case R.id.twoyes_bt:
				//点击二次确认的确定按钮
		    	orderflag = true;
		    	if(orderflag){
		    		attemptOrderBuy(orderAmt,qqNo);
		    		dialog.dismiss();
		    	}else{
		    		Toast.makeText(QqRechargeActivity.this, "请选择付款方式",Toast.LENGTH_SHORT).show();
		    	}
			    break;
			case R.id.shuaka_ly:
		    	// Card payment is the only method in this dialog; tapping it sets orderflag and
		    	// marks the option selected.
		    	orderflag = true;
		    	shuaka_img.setImageResource(R.drawable.select);
			    break;
			case R.id.container_sppiner:
				// Values are passed as "size" plus keys "item0" to "item{n-1}"; e.g. three
				// products give size 3 and keys item0, item1, item2. The picker returns the chosen
				// index as "sec" under request code 1.
				if(prodList != null && prodList.size() > 0) {
					Intent productListIntent = new Intent(QqRechargeActivity.this,RechargeContentListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("size", prodList.size());
					for(int i = 0;i<prodList.size();i++) {
						bundle.putString("item" + i, prodList.get(i).getParValue());
					}
					productListIntent.putExtras(bundle);
		        	startActivityForResult(productListIntent, 1);
				}else{
					Toast.makeText(QqRechargeActivity.this, getString(R.string.no_recharge_money_try_later),Toast.LENGTH_SHORT).show();
				}
			    break;
			default:
				break;
			}
		}
		/**
		 * 初始化dialog 弹框
		 */
		private void initDialog() {
			// Checks run in order and stop at the first failure: an empty number, fewer than five
			// characters (e.g. "1234"), rejection by StringUtil.isQQNumber, then an empty amount.
			// The dialog is built only when every check passes.
			qqNo = et_qqNo.getText().toString();
			orderAmt = spinner_recharge.getText().toString();
		    if(StringUtil.isEmpty(qqNo)){
		    	//请输入QQ 号码
		    	et_qqNo.setError("QQ账号不能为空");
		    	Toast.makeText(QqRechargeActivity.this,getString(R.string.qq_number_must_not_null), Toast.LENGTH_SHORT).show();
		    }else if(qqNo.length()<5){
		    	et_qqNo.setError("QQ号码长度不正确");
		    }else if(!StringUtil.isQQNumber(qqNo)){
		    	//请输入正确的QQ号
		    	et_qqNo.setError("请输入正确的QQ号");
		    }else if(StringUtil.isEmpty(orderAmt)){
		    	Toast.makeText(QqRechargeActivity.this, getString(R.string.selecte_recharge_money), Toast.LENGTH_SHORT).show();
		    }else{
			    //跳转到dialog界面
		    	dialogView = LayoutInflater.from(this).inflate(R.layout.qqdialogview,null);
		    	   //顶部标题
		    	      texttitle_tv = (TextView)dialogView.findViewById(R.id.texttitle_tv);
				   //选择选项卡
		    	   qqorderpay_ly = (LinearLayout)dialogView.findViewById(R.id.qqorderpay_ly);
				   qqisshuaka_ly = (LinearLayout)dialogView.findViewById(R.id. qqisshuaka_ly);
				   
				   //刷卡
				   shuaka_ry = (RelativeLayout)dialogView.findViewById(R.id.shuaka_ly);
				   shuaka_img = (ImageView)dialogView.findViewById(R.id.shuaka_img);
				   shuaka_ry.setOnClickListener(this);
				   //取消
				   cancle_bt = (LinearLayout)dialogView.findViewById(R.id.cancle_bt);
				   yes_bt = (LinearLayout)dialogView.findViewById(R.id.yes_bt);
				   cancle_bt.setOnClickListener(this);
				   yes_bt.setOnClickListener(this);
				   /**
				    * 点击确定按钮后 按钮确定取消
				    */
				   firstclick = (LinearLayout)dialogView.findViewById(R.id.firstclick);
				   twoclick = (LinearLayout)dialogView.findViewById(R.id.twoclick);
				   twocancle_bt = (LinearLayout)dialogView.findViewById(R.id.twocancle_bt);
				   twoyes_bt = (LinearLayout)dialogView.findViewById(R.id.twoyes_bt);
				   twocancle_bt.setOnClickListener(this);
				   twoyes_bt.setOnClickListener(this);
				  /**
				   * 确认订单页面
				   */
				   shuaka_img.setImageResource(R.drawable.select);
				   dialogpaytype_tv = (TextView)dialogView.findViewById(R.id.dialogpaytype_tv);
				   dialogpaynum_tv = (TextView)dialogView.findViewById(R.id.dialogpaynum_tv);
				   dialogpayid_tv = (TextView)dialogView.findViewById(R.id.dialogpayid_tv);
				   dialogpaymoney_tv = (TextView)dialogView.findViewById(R.id.dialogpaymoney_tv);
				   qqpaymoney_tv = (TextView)dialogView.findViewById(R.id.qqpaymoney_tv);
				   
		    	// All dialog views must be bound before confirmOrderBy fills them in.
		    	confirmOrderBy();
		    }
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only RESULT_OK is handled; cancelling the picker or login leaves the screen
			// unchanged.
			switch (resultCode) {
			case Activity.RESULT_OK:
				if(requestCode == 1) {
					// "sec" is used as an index into prodList, so it must fall within the list the
					// picker was built from.
					int pos = data.getExtras().getInt("sec");
					spinner_recharge.setText(prodList.get(pos).getParValue());
					rechargprice_tv.setText(prodList.get(pos).getParValue()+"元");
				}else if(requestCode == 2) {
					// Return from login: retries the order with the values saved at the last Next
					// tap, and orderflag keeps whatever the dialog last set.
					attemptOrderBuy(orderAmt,qqNo);
				}
				break;
			default:
				break;
			}
		}
		/**
		   * 确认订单的方法
		   */
		  public void confirmOrderBy(){
			  dialogpaytype_tv.setText("Q币充值");
			  // The count and price both come from views set by the product reply or the picker,
			  // e.g. "10" becomes "10个" and the price shows "10元".
			  dialogpaynum_tv.setText(spinner_recharge.getText().toString().trim()+"个");
			  dialogpayid_tv.setText(qqNo);
			  dialogpaymoney_tv.setText(rechargprice_tv.getText().toString().trim());
			  qqpaymoney_tv.setText(rechargprice_tv.getText().toString().trim());
			  
			  dialog = new AlertDialog.Builder(QqRechargeActivity.this).setView(dialogView).create();
				dialog.show();
				// Not cancelable, so it can be closed only through its own buttons.
				dialog.setCancelable(false);
		  }
		/**
		 * 二次确认提示框
		 */
		public void attemToast(){
			 // Choosing 是 clears orderflag and still submits the order, so a verified reply opens
			 // TransactionActivity; it closes both this prompt and the confirmation dialog.
			 // Choosing 否 closes only this prompt, leaving the confirmation dialog on its payment
			 // step.
			 Dialog dialog1 = new AlertDialog.Builder(QqRechargeActivity.this)
			    .setTitle("操作提示") 
			    .setMessage("是否放弃本次操作")
			    .setPositiveButton("是", new DialogInterface.OnClickListener(){   
			     public void onClick(DialogInterface dialogone, int which) {   
			    	 orderflag = false;
		    		attemptOrderBuy(orderAmt,qqNo);
		    		 dialog.dismiss();
			    	 dialogone.dismiss();  
			       }   
			      }
			    )
			    .setNegativeButton("否", new DialogInterface.OnClickListener(){   
			     public void onClick(DialogInterface dialogone, int which) {   
			       dialogone.dismiss();  
			       }   
			      }
			    ).create();
			  dialog1.show();
			  dialog1.setCancelable(false);
		}
		
}
