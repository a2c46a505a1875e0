/*
 * Reads the device KSN from an attached box and returns it to the calling screen. On start, if the
 * inherited headset flags show no headset, it cancels and finishes; otherwise initBox shows a
 * progress dialog, hooks boxHandler to the box and asks for the KSN. A non-blank KSN comes back
 * through onBoxCardGetKSN, which returns it as the "ksn" extra and releases the box. A timeout
 * shows an alert instead. checkBoxBind signs a bind-status request whose response handler checks
 * the signature and bindState, reusing the same progressDialog, ksn and encryptManager fields.
 */
package com.zalvovia.pay.aty.business.box;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BoxHandler;
import com.minotec.framework.utils.BoxManager;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

/**
 * 读取盒子设备号（KSN）并返回给调用方
 * 
 */
public class GetBoxKsnActivity extends BaseActivity{
	/**
	 * Created only in initBox and set to null by whichever callback ends the read, so null means
	 * no dialog is on screen.
	 */
	private ProgressDialog progressDialog;// 进度对话框
	private Toast toast = null;
	private EncryptManager encryptManager;// 加密解密管理
	/**
	 * Set only when a non-blank KSN arrives; the bind-check handler also returns this field for
	 * bindState "0".
	 */
	private String ksn = null;// 设备号
	private BoxManager boxManager = null;
	private String amt = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		boxManager = app.getAdapter(BoxManager.class);
	}
	
	protected void onStart(){
		super.onStart();
		//是否插入耳机
		if(!headsetDetect){
			// No headset detection: the box is never opened, and the caller gets RESULT_CANCELED.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			GetBoxKsnActivity.this.setResult(RESULT_CANCELED);
			GetBoxKsnActivity.this.finish();
		}else{
			// Refreshes hasHeadset before it is read; without this, a stale value could open the
			// box with nothing plugged in.
			updateHeadsetFlags();
			if(hasHeadset){
				initBox();
			}else{
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				GetBoxKsnActivity.this.setResult(RESULT_CANCELED);
				GetBoxKsnActivity.this.finish();
			}
		}
	}
	
	/**
	 * 初始化设备
	 */
	private void initBox(){
		// The guard keeps a second dialog from stacking when onStart runs again; the dialog is
		// indeterminate and cannot be cancelled by the user.
		if(progressDialog==null){
			progressDialog = ProgressDialog.show(this, getResources().getString(R.string.dialog_title),getResources().getString(R.string.progress_content_message), true, false);
		}
		// The handler is registered before getKSN so the KSN callback has somewhere to arrive.
		boxManager.initBox(this,boxHandler,BoxManager.POSType.F2F);
		boxManager.getKSN(1);
	}
	
	private BoxHandler boxHandler = new BoxHandler(){
		/**
		 * 显示调试信息
		 * 
		 * @param debugInfo
		 */
		protected void onShowDebugInfo(String debugInfo) {
			// Only the exact text "onTimeout" acts. The alert appears only while the dialog is
			// still up, so a timeout after a KSN was delivered shows nothing.
			if (debugInfo.equals("onTimeout")) {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(
							GetBoxKsnActivity.this);
					builder.setMessage("盒子信息读取错误，请重试。。。");
					builder.setTitle("温馨提示");
					// Not cancellable, so the only way out is the button, which finishes without
					// setResult and leaves the caller with the default cancelled result.
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									GetBoxKsnActivity.this.finish();
								}
							});
					builder.create().show();
				}
			}
		}
		/**
		 * 盒子等待用户操作
		 */
		protected void onBoxUserOperationWaitingForDevice(Message msg){
			
		}
		
		/**
		 * 当打印完成返回时 主线程执行的消息
		 * @param isPrintSucceed
		 */
		protected void onPrintResult(boolean isPrintSucceed){
			
		}
		/**
		 * 盒子获取的ksn
		 * @param ksn2
		 */
		protected void onBoxCardGetKSN(String ksn2){
			super.onBoxCardGetKSN(ksn2);
			// A null, empty or whitespace-only KSN is ignored; the dialog stays and the timeout
			// path can still fire.
			if(ksn2!=null&&!ksn2.trim().equals("")){
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				ksn = ksn2;
				Intent in = new Intent();
				in.putExtra("ksn", ksn);
				// The result is set before finish so it travels with the finishing activity.
				setResult(RESULT_OK,in);
				finish();
				//当盒子数据读完后，释放盒子资源
				if(boxManager!=null){
					boxManager.unRegisterBoxReceiver();
					boxManager.releaseDevice();
					boxManager = null;
				}
			}
		}
		/**
		 * 盒子操作开始
		 */
		protected void onBoxUserOperationStart(){
			
		}
	/**
	 * 用户在盒子上操作的动作
	 * @param userOper
	 */
		protected void onBoxUserOperation(String userOper){
			
		}
		/**
		 * 调整重写刷卡的信号值
		 * @param serialNo
		 */
		protected void onBoxRestartSwipe(String serialNo){
			
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null here means the KSN callback already released the box.
		if(boxManager!=null){
			boxManager.unRegisterBoxReceiver();
			boxManager.releaseDevice();
			boxManager = null;
		}
	}
	
	@SuppressWarnings("unused")
	private void checkBoxBind(String ksn){
		if (toast != null) {
			toast.cancel();
		}
		// 检查设备号
		if (ksn != null) {
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(this, getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams4CheckBox request = RequestParamesUtil.getBoxBindStatus(app, ksn);
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				request.setSign(encryptManager
						.getMobResSign(paramNames, map));
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			Gson gson = new Gson();
			String request_url = gson.toJson(request);
			checkBoxBindHandler.getHttpsResponse(this,Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, false);
		}
	}
	
	private HttpsHandler checkBoxBindHandler = new HttpsHandler(){
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
			// Start, failure and error each only mark the result cancelled; none of them finishes
			// the screen.
			GetBoxKsnActivity.this.setResult(RESULT_CANCELED);
		}
		
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			GetBoxKsnActivity.this.setResult(RESULT_CANCELED);
			
		}
		
		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			GetBoxKsnActivity.this.setResult(RESULT_CANCELED);
			
		}
		
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Log.isLoggable(TAG, Log.DEBUG);
			Gson gson = new Gson();
			ResponseParams4CheckBox response = gson.fromJson(msg.obj.toString(),
					ResponseParams4CheckBox.class);
			// The signature is checked over these seven fields; an exception or a false result
			// returns with the screen still open.
			String[] paramNames = { "seq", "funCode", "retCode", "ksn",
					"userId", "taccountId","bindState" };
			Map<String, String> map = response.getMap();
			boolean isOK = false;
			try {
				isOK = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (!isOK) {
				encryptManager = null;
				return;
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				// For "1", the decrypted user id is compared with the current user: a match does
				// nothing more, and a mismatch shows a toast and cancels. For "0" the KSN is
				// returned. Any other value only dismisses the dialog.
				if(response.getBindState().equals("1")){
					//盒子已有绑定记录
					String userId = encryptManager.getDecryptDES(response.getUserId());
					if(app.getBaseBean().getUserId().equals(userId)){
						//盒子已经和当前用户绑定，验签处理
						encryptManager = null;
					}else{
						//盒子已经和其它账号绑定，验签处理
						Toast.makeText(GetBoxKsnActivity.this, getString(R.string.box_bind_with_others), Toast.LENGTH_SHORT).show();
						encryptManager = null;
						GetBoxKsnActivity.this.setResult(RESULT_CANCELED);
						GetBoxKsnActivity.this.finish();
					}
				}else if(response.getBindState().equals("0")){
					//盒子无绑定记录，验签处理
					Intent in = new Intent();
					in.putExtra("ksn", ksn);
					setResult(RESULT_OK,in);
					finish();
					encryptManager = null;
				}
				
			}
			
		}
	};
	
}
