/*
 * Runs one card-reader payment step. onStart initialises the reader through BoxICManager, and
 * boxHandler then reacts to reader events. On the first plug the reader's KSN is requested and
 * passed to checkBoxBind; checkBoxBindHandler verifies the signed reply and starts the swipe with
 * amt only when the reader is bound to the logged-in user. Decoded card data goes to jumpBack,
 * which opens the PIN or signature screen with request code 1, and onActivityResult passes that
 * screen's result back to this activity's caller. The callbacks share the plug counter i,
 * popupWindow with its content_tv, and encryptManager, which is fetched before each signed request
 * and cleared after its reply is handled.
 */
package com.zalvovia.pay.aty.business.boxIc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BoxI21Handler;
import com.minotec.framework.utils.BoxICManager;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.business.box.BoxSwiperGetPinActivity;
import com.zalvovia.pay.aty.business.box.UserSignatureActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4BindBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.dialog.SwipDialog;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

public class BoxIcActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Put into the next screen's bundle with this same string as both key and value.
	 */
	public static final String TYPE_BOX = "type-box";
		
	/*** 密钥管理器*/
	private EncryptManager encryptManager;
	/*** 秒易付对象*/
	private BoxICManager boxIcManager;
	/*** 进度条*/
	private ProgressDialog progressDialog;
	/*** 徽屏对象*/
	private ImageView model_tv;
	/*** 徽屏布局*/
	private LinearLayout imgview_ly,weip_ly;
	/*** 徽屏窗口*/
	private PopupWindow popupWindow;
    private TextView content_tv;
    private Handler handler;
    /**
     * Plug counter: 0 means no KSN has been requested for the current plug, and getKsn sets it to
     * 1. Unplugging resets it, so repeated plug events before an unplug do not request the KSN
     * twice.
     */
    private int i=0;
    private int height,width;
    /**
     * The action extra "3" continues payment of an existing order, and "1" routes a decoded card
     * to the signature screen. cardnum is the card that must not be reused for an action "3"
     * payment.
     */
    private String action,amt,cardnum;
    private Toast toast=null;
    private String useid=null,torderId=null;
    /** 返回键和更多 */
    LinearLayout action_bar_left;
    ImageView action_bar_right;
    private SwipDialog dialog;// 提示
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbpos);
		Intent intent=getIntent();
		intent.getAction();
		action=intent.getStringExtra("action");
		// The order fields are read only for action "3". Otherwise useid, torderId and cardnum
		// stay null, and a null cardnum skips the same-card check in jumpBack.
		if((action!=null&&action.equals("3")))
		{useid=intent.getStringExtra("userId");
		torderId=intent.getStringExtra("torderId");
		cardnum=intent.getStringExtra("cardnum");
		}
		amt=intent.getStringExtra("amt");
		
		initview();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The manager is fetched on every onStart and nulled in onDestroy. The init mode string is
		// "00" when any action extra was passed, and "31" otherwise.
		boxIcManager=app.getAdapter(BoxICManager.class);
		if(action!=null)
		{
			boxIcManager.init(this, boxHandler, "00");
		}
		else{
			boxIcManager.init(this, boxHandler, "31");
		}
		
	}
	
	public void initview()
	{
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setVisibility(View.VISIBLE);
		action_bar_right.setVisibility(View.GONE);
		TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(getString(R.string.box_swiper));
		action_bar_left.setOnClickListener(this);
		
		model_tv=(ImageView) findViewById(R.id.model_tv);	
		imgview_ly=(LinearLayout) findViewById(R.id.imgview_ly);
		
		// The cast requires imgview_ly to sit in a LinearLayout. The box is sized to half the
		// screen width and a third of its height, so a 1080x1920 screen gives 540x640.
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) imgview_ly.getLayoutParams(); //取控件当前的布局参数 
		 DisplayMetrics dm = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(dm);  
		width = dm.widthPixels;
		height = dm.heightPixels;
		linearParams.width = width/2;
		linearParams.height = height/3;
		//注意不是设置weight,而是LayoutParams 
		imgview_ly.setLayoutParams(linearParams);  
		
	}
	
	@SuppressWarnings("null")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Request 1 is the screen started by jumpBack. On RESULT_OK, the card, PIN, amount and
			// signature extras are forwarded only when non-null (phoneNum always is), and the
			// activity finishes. Any other result code finishes without setting a result, so the
			// caller sees RESULT_CANCELED.
			if(resultCode==RESULT_OK)
			{
				CardBean cardBean = (CardBean) data.getSerializableExtra("cardBean");
				String pwd = data.getStringExtra("pwd");
				// This local shadows the field, so the result carries the amount returned by the
				// child screen.
				String amt = data.getStringExtra("amt");
				String signature = data.getStringExtra("signature");
				String phoneNum = data.getStringExtra("phoneNum");
				Intent intent = new Intent();
				 intent.putExtra("phoneNum", phoneNum);
				 if (cardBean != null) {
				 intent.putExtra("cardBean", cardBean);
				 }
				 if (amt != null) {
				 intent.putExtra("amt", amt);
				 }
				 if (pwd != null) {
				 intent.putExtra("pwd", pwd);
				 }
				 if (signature != null) {
				 intent.putExtra("signature", signature);
				 }
				 setResult(RESULT_OK,intent);
				 finish();
				 break;
			}
			else{finish();break;}
		default:
			super.onActivityResult(requestCode, resultCode, data);	break;
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reader is stopped and the popup dismissed here so that neither stays active after
		// the activity is gone.
		if (boxIcManager != null)
		{
			boxIcManager.stopDevice();
			boxIcManager = null;
		}
			
		if (popupWindow != null)
		{popupWindow.dismiss();popupWindow=null;}
	}
	
	@Override
	public void onClick(View v) {
		// For action "3", the back button asks through setDialog whether to cancel the payment
		// instead of closing.
		if(action!=null&&action.equals("3"))
		{
			setDialog("是否取消继续支付？");
		}
		else
		{
			finish();
		}
	}
	
	
	
	/** 设置徽屏Dialog*/
	public void poP(){
		// Each call builds a new, non-focusable popup a quarter of the display height by a third
		// of its width, so a 1920x1080 display gives 480x360. content_tv is repointed to this
		// popup's text view.
		Display display = this.getWindowManager().getDefaultDisplay();
		popupWindow = new PopupWindow(BoxIcActivity.this);
		View view = getLayoutInflater().inflate(R.layout.swipedialog, null);
		content_tv = (TextView) view.findViewById(R.id.dialogtext);
		popupWindow.setContentView(view);
		popupWindow.setHeight(display.getHeight() / 4);
		popupWindow.setWidth(display.getWidth() / 3);
		popupWindow.setFocusable(false);
	}
	
	/**
	 * onStartDecode, onDecode and onIcinput write to content_tv directly, so they depend on
	 * onStartSwip having created the popup first.
	 */
	private BoxI21Handler boxHandler = new BoxI21Handler() {

		@Override
		protected void onDevicePlug(String msg) {
			Toast.makeText(BoxIcActivity.this, msg, Toast.LENGTH_SHORT).show();
			if(i==0)
			{
				boxIcManager.getKsn(1);i++;
			}
		}
		
		@Override
		protected void onNODevicePlug(String msg) {
			Toast.makeText(BoxIcActivity.this, msg, Toast.LENGTH_SHORT).show();
			// If a KSN was requested for this plug, the swipe is ended and the message is shown in
			// the popup text. The popup is then dismissed and the counter reset, so the next plug
			// requests the KSN again.
			if (i!=0) {
					boxIcManager.endSwip(); 
					if (content_tv != null) content_tv.setText(msg);
					}
			if (popupWindow!=null) {popupWindow.dismiss();popupWindow=null;}
			i=0;
		}

		@Override
		protected void onStartSwiped(String msg) {
		}

		@Override
		protected void onStartSwip(String msg) {
			// A new popup is built and shown centred over view_root before the message is written
			// into it.
			poP();
			popupWindow.showAtLocation((View) findViewById(R.id.view_root),
					Gravity.CENTER, 0, 0);
			popupWindow.update();
			content_tv.setText(msg);
		}

		@Override
		protected void onStartDecode(String msg) {
			content_tv.setText(msg);
		}

		@SuppressWarnings("unused")
		@Override
		protected void onDecode(CardBean cardBean) {
			content_tv.setText("解码成功");
			jumpBack(cardBean);
		}
		@Override
		protected void onIcResponse(String msg) {
			Toast.makeText(BoxIcActivity.this, msg, Toast.LENGTH_SHORT).show();		
		}
		
		@Override
		protected void onError(String msg) {
			// Errors appear in the popup while it exists, and as a toast otherwise.
			if (popupWindow!=null) {content_tv.setText(msg);
				}
			else	Toast.makeText(BoxIcActivity.this, msg, Toast.LENGTH_SHORT).show();
			
		}
		
		

		@Override
		protected void onIcinput(String msg) {
			content_tv.setText(msg);
		}

		@Override
		protected void onTimeOut(String msg) {
			// With a popup, the timeout text is shown in it. Without one, a non-cancelable alert
			// appears whose only button finishes the activity.
			if (popupWindow!=null) {content_tv.setText("刷卡超时，请重\n新插入或返回");
				}else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(BoxIcActivity.this);
					builder.setMessage("盒子信息读取错误，请重试。。。");
					builder.setTitle("温馨提示");
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.yes,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								
								}
							});
					builder.create().show();
				}
		}

		@Override
		protected void onKSn(String msg) {
			// The KSN goes straight to the server bind check, and checkBoxBind ignores a null KSN.
			checkBoxBind(msg);
		}
		
		
		
		private void jumpBack(CardBean cardBean)
		{
			
			// The default target is the PIN screen, and action "1" switches it to the signature
			// screen. Action "3" either stops here or switches to the signature screen with the
			// order extras.
			Intent intent = new Intent(BoxIcActivity.this,BoxSwiperGetPinActivity.class);
			if("1".equals(action))
			intent = new Intent(BoxIcActivity.this,UserSignatureActivity.class);
			String cardid=cardBean.getMaskedPAN();
			Bundle bundle = new Bundle();
			if("3".equals(action))
			{
				// The stored card number is compared with the first six digits plus the last four
				// of the masked PAN, so a masked PAN of "622848******1234" gives "6228481234". The
				// substring calls need at least ten characters. On a match, the popup is
				// dismissed, setDialog explains, and no screen is started.
				if(cardnum!=null&& cardnum.equals((cardid.substring(0,6)+cardid.subSequence(cardid.length()-4, cardid.length()))))
				{
					if (popupWindow != null) {
						popupWindow.dismiss();
						popupWindow = null;
					}
					setDialog("转账银行卡与支付银行卡不能是同一张，请去订单中心换张卡继续支付");
					return;
				}
				
				else 
				{
					intent=new Intent(BoxIcActivity.this,UserSignatureActivity.class);
					intent.putExtra("boxtype", "i21");
					intent.putExtra("userId", useid);intent.putExtra("torderId", torderId);
					}
			}
			if(cardBean!=null)	 bundle.putSerializable("cardBean", cardBean);
			if (amt != null) bundle.putString("amt", amt);
			bundle.putString(TYPE_BOX, TYPE_BOX);
			intent.putExtras(bundle);
			// The child screen's result returns through onActivityResult case 1.
			startActivityForResult(intent,1);
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			
		}

		

	};
	
	
	/*** 检查绑定*/
	private HttpsHandler checkBoxBindHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
			// The progress dialog is created only if none is showing. It is dismissed on failure,
			// on error, and once the signature has been checked.
			if (progressDialog == null)
				progressDialog = ProgressDialog
						.show(BoxIcActivity.this, "温馨提示", "努力加载中", true,
								false);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Log.isLoggable(TAG, Log.DEBUG);
			Gson gson = new Gson();
			ResponseParams4CheckBox response = gson.fromJson(msg.obj
					.toString(), ResponseParams4CheckBox.class);
			// The reply's signature is checked over these seven fields, taken from the response
			// map. An exception or a mismatch dismisses the progress dialog and shows a toast,
			// without finishing the activity.
			String[] paramNames = new String[]{"seq","funCode","retCode","ksn","userId","taccountId","bindState"};
			Map<String, String> map = response.getMap();
			boolean checkSign = false;
			try {
				checkSign = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e1) {
				e1.printStackTrace();
				if (progressDialog != null) { progressDialog.dismiss(); progressDialog = null; }
				Toast.makeText(BoxIcActivity.this,"刷卡器检查失败，请返回重试", Toast.LENGTH_LONG).show();
				return;
			}
			if (!checkSign) {
				encryptManager = null;
				if (progressDialog != null) { progressDialog.dismiss(); progressDialog = null; }
				Toast.makeText(BoxIcActivity.this,"刷卡器检查失败，请返回重试", Toast.LENGTH_LONG).show();
				return;
			}
			if (progressDialog != null) { 
				progressDialog.dismiss(); progressDialog = null;
			}
			// For state "1", the decrypted owner id is compared with the logged-in user. A
			// mismatch finishes the activity, and a match starts the swipe with amt. For state
			// "0", a dialog appears whose "no" button finishes the activity. Any other state does
			// nothing further.
			if(response.getBindState().equals("1"))
			{
				//已绑定，需要判断是否为当前用户所绑定
				String userId = encryptManager.getDecryptDES(response.getUserId());
				if(!app.getBaseBean().getUserId().equals(userId))
				{
					Toast.makeText(BoxIcActivity.this, getString(R.string.box_bind_with_others), Toast.LENGTH_SHORT).show();
					encryptManager = null;
					BoxIcActivity.this.finish();
				}else
				{					
					boxIcManager.startSwiped(amt);
					encryptManager = null;
				}
			}
			else if(response.getBindState().equals("0"))
			//未绑定盒子，弹出是否绑定提示
			{
				try {
					AlertDialog.Builder  builder= new AlertDialog.Builder(BoxIcActivity.this);
					builder.setMessage(R.string.boxBindContent);
					builder.setTitle(R.string.title_box_bind);
					builder.setCancelable(false);// 必须选择一项,就不返回任何


					builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});

					builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							BoxIcActivity.this.finish();
						}
					});

					builder.create().show();	
					}
				catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(BoxIcActivity.this,"刷卡器检查失败，请返回重试", Toast.LENGTH_LONG).show();
				}
				encryptManager = null;				
			}
		}
	};
	
	/*** 检查绑定状态 */
	private void checkBoxBind(String ksn) {
		// Encryption is initialised, the mob key is set on the request, and then the request is
		// signed over its parameter names and map. If initialisation or signing throws, the method
		// shows a toast and returns, and no request is sent.
		if (ksn != null) {
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(BoxIcActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams4CheckBox request = RequestParamesUtil.getBoxBindStatus(app, ksn);
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				Toast.makeText(BoxIcActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			Gson gson = new Gson();
			// The signed request is serialised to JSON and posted to the front server host, and
			// the reply arrives in checkBoxBindHandler.
			String request_url = gson.toJson(request);
			checkBoxBindHandler.getHttpsResponse(BoxIcActivity.this,
					Constant.MOBILE_PAY_FRONT_SERVER_HOST,request_url, false);
		}
	}
	
	/*** 绑定一个盒子 */
	private void bindBox(String ksn) {
		// Any pending toast is cancelled, encryption is re-initialised, and a signed bind request
		// is built from the KSN plus the user and account ids in BaseBean. The reply goes to
		// bindBoxHandler.
		if(toast!=null)
		toast.cancel();
		BaseBean bean = app.getBaseBean();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);encryptManager.initEncrypt();
			
		} catch (Exception e) {
			Toast.makeText(BoxIcActivity.this, getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String request_url = RequestParamesUtil.bindBox(app,encryptManager, ksn, bean.getUserId(), bean.getTaccountId());
		bindBoxHandler.getHttpsResponse(BoxIcActivity.this,
				Constant.MOBILE_PAY_FRONT_SERVER_HOST,request_url, true);
	}

	/*** 绑定handler*/
	private HttpsHandler bindBoxHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			String json = msg.obj != null ? msg.obj.toString() : null;
			Gson gson = new Gson();
			ResponseParams4BindBox response = gson.fromJson(json,ResponseParams4BindBox.class);
			// The map is rebuilt by hand from the response getters, with sign included, and
			// verified over these six names. On an exception or a mismatch the handler returns
			// silently and leaves encryptManager set.
			String[] resParamNames = new String[] { "seq", "funCode","retCode","ksn","userId","taccountId" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("ksn", response.getKsn());
			map.put("userId", response.getUserId());
			map.put("taccountId", response.getTaccountId());
			map.put("sign", response.getSign());
			boolean checkSign = false;
			try {
				checkSign = encryptManager.verifyMobRequestSign(resParamNames, map);
			} catch (Exception e) {
				return;
			}
			if (!checkSign) {
				return;
			}
			// The hardware type from the reply is stored before retCode is checked. Only "0000"
			// starts the swipe; any other code shows retMsg as a toast.
			app.getBaseBean().setHard_type(response.getHard_type());
			encryptManager = null;
			if(response.getRetCode().equals("0000"))
			{
				boxIcManager.startSwiped(amt);
			}else
			{
				Toast.makeText(BoxIcActivity.this, response.getRetMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void setDialog(String msg) {
		// "Order centre" opens TransactionActivity and then finishes, while "cancel payment"
		// finishes and then opens AppCenterActivity. A touch outside the dialog does not close it.
		Dialog alertDialog = new AlertDialog.Builder(this)
				.setMessage(msg)
				.setPositiveButton("订单中心",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent userin=new Intent(BoxIcActivity.this,TransactionActivity.class);
								startActivity(userin);
								finish();
							}
						})
				.setNegativeButton("取消支付",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
								Intent userin=new Intent(BoxIcActivity.this,AppCenterActivity.class);
								startActivity(userin);
							}
						}).create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
	}

}
