/*
 * Drives a card reader for a payment and forwards the swiped card to the signature screen. userId,
 * torderId and amt come from the starting intent, and onStart initializes the reader with
 * boxHandler as its callback. When a device is plugged in, its KSN is requested once and passed to
 * checkBoxBind, which sends a signed check request. checkBoxBindHandler verifies the reply's
 * signature and, depending on bindState, either starts the swipe with amt, closes the screen, or
 * shows a bind dialog. A decoded card is sent on to FinacialUserSignatureActivity together with
 * the order data, and this screen finishes.
 */
package com.minotec.ktb.finacial.swipcard;

import android.app.AlertDialog;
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
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4BindBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.dialog.SwipDialog;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

public class FinacialI21Activity extends BaseActivity implements View.OnClickListener {

	LinearLayout action_bar_left;
	ImageView action_bar_right;
	/**
	 * Fetched and initialized in onStart; stopped and set to null in onDestroy.
	 */
	private BoxICManager boxIcManager;
	private Handler handler;
	/**
	 * Used as both the key and the value in the bundle for the signature screen, which marks the
	 * card as read by the box reader.
	 */
	public final static String TYPE_BOX="type-box";
	private String action;

	private ImageView model_tv;
	/**
	 * Tracks whether a KSN was already requested for the current plug-in. It is 0 before the
	 * request, 1 after onDevicePlug calls getKsn, and back to 0 on unplug, so repeated plug events
	 * do not start repeated checks.
	 */
	private int i=0;
	/**
	 * Kept between sending the check request and handling the reply, because the reply's signature
	 * is verified with this same instance. It is set to null once a reply has been handled.
	 */
	private EncryptManager encryptManager;

	private LinearLayout weip_ly;
	private LinearLayout imgview_ly;

	private int width;
	private int height;
	private String cardnum;

	/**
	 * Created by poP when a swipe starts; null means no swipe prompt is showing. Several callbacks
	 * use this to choose between writing to content_tv and showing a toast or dialog.
	 */
	private PopupWindow popupWindow;
	private TextView content_tv;
	private SwipDialog dialog;
	private Toast toast=null;
	/**
	 * Amount taken from the starting intent. It is passed to startSwiped and forwarded to the
	 * signature screen.
	 */
	private String amt;

	private String useid=null;
	private String torderId=null;
	
	// 加载>>>>
	private ProgressDialog progressDialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbpos);
		Intent intent = getIntent();
		intent.getAction();
		action=intent.getStringExtra("action");
		useid=intent.getStringExtra("userId");
		torderId=intent.getStringExtra("torderId");
		amt=intent.getStringExtra("amt");
		initview();
	}

	/**
	 * Runs on every onStart, so a screen that returns to the foreground initializes the reader
	 * again with boxHandler.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		boxIcManager=app.getAdapter(BoxICManager.class);
		// 初始化刷卡器
		boxIcManager.init(FinacialI21Activity.this, boxHandler, "00");
	}

	public void initview() {
		
		action_bar_left=(LinearLayout)this.findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) this.findViewById(R.id.action_bar_right);
		action_bar_left.setVisibility(View.VISIBLE);
		action_bar_right.setVisibility(View.GONE);
		TextView action_bar_title=(TextView)this.findViewById(R.id.action_bar_title);
		action_bar_title.setText(getString(R.string.box_swiper));
		action_bar_left.setOnClickListener(this);
		
		model_tv = (ImageView) findViewById(R.id.model_tv);
		imgview_ly = (LinearLayout) findViewById(R.id.imgview_ly);

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgview_ly
				.getLayoutParams();

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		// Sizes the image area to half the screen width and a third of its height, for example
		// 1080x1920 gives 540x640.
		linearParams.width = width / 2;
		linearParams.height = height / 3;

		imgview_ly.setLayoutParams(linearParams);

	}
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(false);
    }

	/**
	 * Stops the reader and dismisses any popup. Exceptions are only printed, so teardown never
	 * fails.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (boxIcManager != null) {
				boxIcManager.stopDevice();
				boxIcManager = null;
			}
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		this.finish();

	}

	/**
	 * Builds a new non-focusable popup each time, a third of the screen wide and a quarter high,
	 * for example 360x480 on 1080x1920. content_tv is rebound to the new view, so it must be
	 * called before any text is set.
	 */
	public void poP() {

		Display display = getWindowManager().getDefaultDisplay(); // 获取屏幕宽高用
		popupWindow = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.swipedialog, null);

		content_tv = (TextView) view.findViewById(R.id.dialogtext);

		popupWindow.setContentView(view);
		popupWindow.setHeight(display.getHeight() / 4);
		popupWindow.setWidth(display.getWidth() / 3);
		popupWindow.setFocusable(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request code 1 with RESULT_OK, the received extras are relayed to the caller.
		// phoneNum is always copied, and the other extras only when non-null. Any other result
		// code for that request just finishes without a result.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// 获取参数
				CardBean cardBean = (CardBean) data
						.getSerializableExtra("cardBean");
				String pwd = data.getStringExtra("pwd");
				String amt = data.getStringExtra("amt");
				String signature= data.getStringExtra("signature");
				String phoneNum= data.getStringExtra("phoneNum");
				Intent intent = new Intent();
				intent.putExtra("phoneNum", phoneNum);
				// 返回上一页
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
				setResult(RESULT_OK, intent);
				this.finish();
			} else {
				this.finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	private BoxI21Handler boxHandler=new BoxI21Handler(){

		@Override
		protected void onStartSwip(String msg) {
			// The popup must exist before content_tv is used. It is centred over view_root, and
			// update applies the size set in poP.
			poP();
			popupWindow.showAtLocation(
					(View) FinacialI21Activity.this.findViewById(R.id.view_root), Gravity.CENTER,
					0, 0);
			popupWindow.update();
			content_tv.setText(msg);
		}

		@Override
		protected void onStartSwiped(String msg) {
		}

		@Override
		protected void onStartDecode(String msg) {
			content_tv.setText(msg);
		}

		@Override
		protected void onDecode(CardBean cardBean) {
			content_tv.setText("解码成功");
			// Shows the success text and then leaves for the signature screen.
			jumpBack(cardBean);
		}

		@Override
		protected void onIcResponse(String msg) {
			Toast.makeText(FinacialI21Activity.this, msg, Toast.LENGTH_SHORT).show();
		}
		
		// userId and torderId travel as plain extras, while the card, amount and TYPE_BOX marker
		// go in a bundle. The popup is dismissed after finish so that no window is left attached.
		private void jumpBack(CardBean cardBean) {
			Intent intent = new Intent(FinacialI21Activity.this,
					FinacialUserSignatureActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("userId", useid);
			intent.putExtra("torderId", torderId);
			if (cardBean != null) {
				bundle.putSerializable("cardBean", cardBean);
			}
			if (amt != null) {
				bundle.putString("amt", amt);
			}
			bundle.putString(TYPE_BOX, TYPE_BOX);// 标识是盒子刷卡
			intent.putExtras(bundle);
			FinacialI21Activity.this.startActivity(intent);
			FinacialI21Activity.this.finish();
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}

		@Override
		protected void onError(String msg) {
	        // While the swipe popup is up, the error replaces its text; otherwise it appears as a
	        // toast.
	        if(popupWindow!=null)
	        {
		        	content_tv.setText(msg);
	        }else
	        {
	        	Toast.makeText(FinacialI21Activity.this, msg, Toast.LENGTH_SHORT).show();
	        }
		}
		
		@Override
		protected void onTimeOut(String msg) {
	        // With the popup up, the user is told to reinsert the card or go back. Without it, a
	        // non-cancelable dialog appears whose only button closes the screen.
	        if(popupWindow!=null)
	        {
		        	content_tv.setText("刷卡超时，请重\n新插入或返回");
	        }else
	        {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(FinacialI21Activity.this);
	    		builder.setMessage("盒子信息读取错误，请重试。。。");
	    		builder.setTitle("温馨提示");
	    		builder.setCancelable(false);
	    		builder.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener(){
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				FinacialI21Activity.this.finish();
	    			}
	    		});
	    		builder.create().show();

	        }
			
		}

		@Override
		protected void onKSn(String ksn) {
			checkBoxBind(ksn);
		}

		@Override
		protected void onIcinput(String msg) {
			content_tv.setText(msg);
		}

		@Override
		protected void onDevicePlug(String msg) {
			Toast.makeText(FinacialI21Activity.this, msg, Toast.LENGTH_SHORT).show();
			
			// Only the first plug event since the last unplug asks for the KSN, which then
			// triggers the bind check.
			if(i==0){
				boxIcManager.getKsn(1);
				i++;
			}
		}

		@Override
		protected void onNODevicePlug(String msg) {
			Toast.makeText(FinacialI21Activity.this, msg, Toast.LENGTH_SHORT).show();
			// If a KSN had been requested, the swipe is ended. The popup is always dismissed and
			// the counter reset, so the next plug starts the sequence again.
			if(i!=0){
				boxIcManager.endSwip();
				if (popupWindow != null) {
					content_tv.setText(msg);
				}
			}
			
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			i=0;
		}
		
	};
	/**
	 * Does nothing for a null KSN. Otherwise it builds the check request, adds mobKey, signs the
	 * request's own field names and map, and sends the JSON to MOBILE_PAY_FRONT_SERVER_HOST.
	 * Failing encryption setup or signing shows a toast and sends nothing.
	 */
	private void checkBoxBind(String ksn){
		if(ksn!=null){
			encryptManager = app.getAdapter(EncryptManager.class);
			try {
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(FinacialI21Activity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams4CheckBox request=RequestParamesUtil.getBoxBindStatus(app, ksn);
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String,String> map=request.getMap();
			String sign=null;
			try {
				sign = encryptManager.getMobResSign(paramNames , map);
				request.setSign(sign);
			} catch ( Exception e ) {
				Toast.makeText(FinacialI21Activity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			Gson g=new Gson();
			String request_url=g.toJson(request);
			checkBoxBindHandler.getHttpsResponse(FinacialI21Activity.this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, false);
		}
	}
	
	//检查
	private HttpsHandler checkBoxBindHandler=new HttpsHandler(){

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
			if(progressDialog==null){
				progressDialog = ProgressDialog.show(FinacialI21Activity.this,
						"温馨提示", "努力加载中", true, false);
			}
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Log.isLoggable(TAG, Log.DEBUG);
			Gson g=new Gson();
			ResponseParams4CheckBox response = g.fromJson(msg.obj.toString(), ResponseParams4CheckBox.class);
			// Response fields covered by the signature check, in the order given to
			// verifyMobRequestSign.
			String[] paramNames = {"seq"
					,"funCode"
					,"retCode"
					,"ksn"
					,"userId"
					,"taccountId"
					,"bindState"
					};
			Map<String,String> map=response.getMap();
			// The progress dialog is dismissed before verification, so no outcome below leaves it
			// on screen.
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog=null;
			}
			boolean verifyMobRequestSign;
			try {
				// If verification throws, a toast appears and the method returns, leaving
				// encryptManager set.
				verifyMobRequestSign = encryptManager.verifyMobRequestSign(paramNames, map);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(FinacialI21Activity.this, "刷卡器检查失败，请返回重试", Toast.LENGTH_LONG).show();
				return;
			}
			if (!verifyMobRequestSign) {
				encryptManager = null;
				Toast.makeText(FinacialI21Activity.this, "刷卡器检查失败，请返回重试", Toast.LENGTH_LONG).show();
			} else {
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
				// Bind state "1" makes the returned userId be decrypted and compared with the
				// logged-in user. A mismatch shows a toast and closes the screen; a match starts
				// the swipe with amt.
				if (response.getBindState().equals("1")) {
					//解密userId并验证是不是自己的userId
					String userId =encryptManager.getDecryptDES(response.getUserId());
					if (!app.getBaseBean().getUserId().equals(userId)) {
						Toast.makeText(FinacialI21Activity.this,
								getString(R.string.box_bind_with_others),
								Toast.LENGTH_SHORT).show();
						encryptManager = null;
						FinacialI21Activity.this.finish();
					}else{
						boxIcManager.startSwiped(amt);
						encryptManager = null;
					}
				} else if(response.getBindState().equals("0")){
					try{
						AlertDialog.Builder builder = new AlertDialog.Builder(FinacialI21Activity.this);
						builder.setMessage(R.string.boxBindContent);
						builder.setTitle(R.string.title_box_bind);
						builder.setCancelable(false);
						builder.setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						builder.setNegativeButton(R.string.no,new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								FinacialI21Activity.this.finish();
							}
						});
						builder.create().show();
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(FinacialI21Activity.this, "刷卡器检查失败，请返回重试", Toast.LENGTH_LONG).show();
					}
					encryptManager = null;
				}
			}
		
		}
		
	};
	//绑定
	private void bindBox(String ksn) {
		if(toast!=null){
			toast.cancel();
		}
		BaseBean bean=app.getBaseBean();
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(FinacialI21Activity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		String request_url = RequestParamesUtil.bindBox(app, 
				encryptManager, 
				ksn, 
				bean.getUserId(), 
				bean.getTaccountId()
				);
		bindBoxHandler.getHttpsResponse(FinacialI21Activity.this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, true);
	}
	//绑定
	private HttpsHandler bindBoxHandler=new HttpsHandler(){

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson g=new Gson();
			ResponseParams4BindBox response = g.fromJson(msg.obj!=null?msg.obj.toString():null, ResponseParams4BindBox.class);
			String[] resParamNames ={"seq"
					, "funCode"
					, "retCode"
					, "ksn"
					, "userId"
					, "taccountId"
			};
			Map<String,String> map=new HashMap<String,String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("ksn", response.getKsn());
			map.put("userId", response.getUserId());
			map.put("taccountId", response.getTaccountId());
			map.put("sign", response.getSign());
			try {
				boolean verifyMobRequestSign = encryptManager.verifyMobRequestSign(resParamNames, map);
				if(!verifyMobRequestSign){
					return;
				}
			} catch ( Exception e ) {
				return;
			}
			app.getBaseBean().setHard_type(response.getHard_type());
			encryptManager=null;
			if(response.getRetCode().equals("0000")){//绑定成功去刷卡
				boxIcManager.startSwiped(amt);
			}else{
				Toast.makeText(FinacialI21Activity.this, response.getRetMsg(), Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
}
