/*
 * Shows one credit-card repayment order fetched from the mobile front server, and lets the user
 * pay it through a bound card reader or view or supply the cardholder signature. onCreate binds
 * the views, then attemptQueryMerOrder signs a query with an EncryptManager and posts it.
 * queryMerOrderhandler verifies the reply's sign and fills either the unpaid layout (repay button,
 * close time) or the paid layout (detail fields, signature button). That reply stores userId,
 * torderId, merId, transTime, picUrl and the amounts in fields that the later click handlers read.
 * The signature path runs from UserSignatureActivity through onActivityResult and uploadPic to
 * uploadUserSignHandler.
 */
package com.zalvovia.pay.aty.business.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.C821.BluthPosActivity;
import com.zalvovia.pay.aty.business.box.OrderPayBoxActivity;
import com.zalvovia.pay.aty.business.box.UserSignatureActivity;
import com.zalvovia.pay.aty.business.boxIc.BoxIcActivity;
import com.zalvovia.pay.aty.business.qpos.QposActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.RequestParams4MerOrder;
import com.zalvovia.pay.bean.ResponseParams4MerOrder;
import com.zalvovia.pay.bean.ResponseParamsCretidRecharg;
import com.zalvovia.pay.bean.progessBean;
import com.zalvovia.pay.business.bbpos.OrderPaybbposActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is the click listener both for its own views and for the views inflated into the
 * repay dialog, so onClick dispatches on view id across both layouts.
 */
public class CreditOrderDetials extends Activity implements View.OnClickListener
{
	private static final String TAG = MerOrderDetailsActivity.class
			.getSimpleName();
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private TextView actionBarTitle;
	private Button bt_refresh,seeorder_bt,repay_bt;
	private TextView water_tv,payatm_tv,paydate_tv,paynum_tv,paytype_tv,paymethord_tv,payordertype_tv,paycard_tv,paybank_tv,payternalid_tv,payreadcode_tv;
	private TableLayout sucesstablayout;
	/**
	 * Starts as "0" and is replaced by the pay state in the paid branch; the stately click opens
	 * the state screen only when this is "1".
	 */
	private String orderstate="0";
	private LinearLayout stately;
	private TextView paystatetitle_tv;
	private TextView orderbymobile_tv,orderbymoney_tv,paymoney_tv,texttitle_tv;
	private LinearLayout orderpay_ly,isshuaka_ly;
	private ScrollView credetail_scr;
	private RelativeLayout shuaka_ry;
	private ImageView shuaka_img;
	private View view;
	private String userId;
	private String payInfo;
	private String merId;
	private String transTime;
	private String torderId; 
	private String picUrl;
	private BaseApplication app;
	private EncryptManager encryptManager,encryptManager_3;
	private boolean orderflag=false;
	private LinearLayout firstclick,twoclick,twocancle_bt,twoyes_bt;
	/**
	 * Holds the repay dialog so that the confirm and give-up handlers can dismiss it later; each
	 * repay click replaces it.
	 */
	private Dialog dialog;
	private TextView closetimeTv;
	private String amt;
	private String cardnum;
	private String cardnum1;
	private String orderAmt;
	private String realAmt;
	private String phonenumber;
	private String paytype="5";
	/**
	 * Null when the intent has no "orderState" extra; any non-null value makes an unpaid order
	 * show as closed with repay disabled.
	 */
	private String closeState;
	/**
	 * Progress memo entries from the paid response, passed on to OrderStateViewActivity as a
	 * parcelable list.
	 */
	private ArrayList<progessBean> list;
	private LinearLayout imageContainer;
	/**
	 * Local signature image; it is deleted after a verified upload or when signing is cancelled.
	 */
	private File file;
	private TextView bankname_tv,cardlastnum_tv,cardhostname;
	/**
	 * Both are filled from the same rechargeState value of the response.
	 */
	private String chongzhistate,tuikuanstate;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// app must be set before attemptQueryMerOrder, which takes its EncryptManager from it.
		app = (BaseApplication) getApplication();
		setContentView(R.layout.creditcardorderdetial);
		initView();
		// The query is sent once per creation; the refresh button case calls it again.
		attemptQueryMerOrder();
	}
	
	@Override
	protected void onStart()
	{
		// Only delegates; uploadUserSignHandler also calls it directly after a verified upload.
		super.onStart();
	}

	private void initView()
	{
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText(getString(R.string.order_detail));
		closetimeTv=(TextView) findViewById(R.id.closetime);
		credetail_scr=(ScrollView) findViewById(R.id.credetail_scr);
		water_tv=(TextView) findViewById(R.id.water_tv);
		payatm_tv=(TextView) findViewById(R.id.payatm_tv);
		paydate_tv=(TextView) findViewById(R.id.paydate_tv);
		paynum_tv=(TextView) findViewById(R.id.paynum_tv);
		paytype_tv=(TextView) findViewById(R.id.paytype_tv);
		paymethord_tv=(TextView) findViewById(R.id.paymethord_tv);
		payordertype_tv=(TextView) findViewById(R.id.payordertype_tv);
		paycard_tv=(TextView) findViewById(R.id.paycard_tv);
		paybank_tv=(TextView) findViewById(R.id.paybank_tv);
		payternalid_tv=(TextView) findViewById(R.id.payternalid_tv);
		payreadcode_tv=(TextView) findViewById(R.id.payreadcode_tv);
		sucesstablayout=(TableLayout) findViewById(R.id.sucesstablayout);
		seeorder_bt=(Button) findViewById(R.id.seeorder_bt);
		seeorder_bt.setOnClickListener(this);
		repay_bt=(Button) findViewById(R.id.repay_bt);
		repay_bt.setOnClickListener(this);
		stately=(LinearLayout) findViewById(R.id.stately);
		stately.setOnClickListener(this);
		paystatetitle_tv=(TextView) findViewById(R.id.paystatetitle_tv);
		imageContainer=(LinearLayout) findViewById(R.id.image_container);
		bankname_tv=(TextView) findViewById(R.id.bankname_tv);
		cardlastnum_tv=(TextView) findViewById(R.id.cardlastnum_tv);
		cardhostname=(TextView) findViewById(R.id.cardhostname);
	}

	/**
	 * Builds and sends the order query. If encryption setup or signing fails it returns without
	 * sending, so the detail scroll view is never revealed by the handler.
	 */
	private void attemptQueryMerOrder()
	{
		Intent intent = getIntent();
		if (intent != null)
		{
			// orderId is passed on unchanged even when the extra is missing and it is null.
			String orderId = getIntent().getStringExtra("orderId");
			closeState=getIntent().getStringExtra("orderState");
			try
			{
				// Kept in a field because queryMerOrderhandler uses the same instance to verify
				// and decrypt the reply, then sets it to null.
				encryptManager = app
						.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e)
			{
				if (Log.isLoggable(TAG, Log.DEBUG))
				{
				}
				Toast.makeText(this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			RequestParams4MerOrder request = RequestParamesUtil
					.getMerOrderRequestBean(
							(BaseApplication) getApplication(), orderId);

			// The mob key is put on the request before the sign is computed from its parameter
			// names and map.
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try
			{
				String signStr4CompareSign = encryptManager
						.getMobResSign(paramNames, map);
				request.setSign(signStr4CompareSign);
			} catch (Exception e)
			{
				if (Log.isLoggable(TAG, Log.DEBUG))
				{}
				return;
			}
			Gson gson = new Gson();
			String request_str = gson.toJson(request);
			// The reply is handled asynchronously in queryMerOrderhandler.onHttpSuccess.
			queryMerOrderhandler.getHttpsResponse(this,
					Constant.MOBILE_FRONT_SERVER_HOST, request_str);
		}
	}

	/**
	 * Parses the reply twice: as ResponseParams4MerOrder for retCode and order state, and as
	 * ResponseParamsCretidRecharg for every field shown. Any exception, including a null retCode
	 * or state, is caught by the outer catch and leaves the screen as it was.
	 */
	private HttpsHandler queryMerOrderhandler = new HttpsHandler()
	{
		@Override
		public void onHttpSuccess(Message msg)
		{
			super.onHttpSuccess(msg);
			try
			{
				ResponseParams4MerOrder merOrder = new Gson().fromJson(msg.obj.toString(),
						ResponseParams4MerOrder.class);
				if (merOrder != null)
				{
					// Any retCode other than "0000" counts as no data: a toast, then this screen
					// is replaced by TransactionActivity.
					if (!merOrder.getRetCode().equals("0000"))
					{
						Toast.makeText(
								CreditOrderDetials.this,
								CreditOrderDetials.this
										.getString(R.string.sorry_no_data),
								Toast.LENGTH_SHORT).show();
						finish();
						Intent intent =new Intent(CreditOrderDetials.this,TransactionActivity.class);
						startActivity(intent);
					} 
					else
					{
						ResponseParamsCretidRecharg ord =new Gson().fromJson(msg.obj.toString(),
								ResponseParamsCretidRecharg.class);
						// State "0" or "99" selects the unpaid layout; every other state takes the
						// paid branch.
						if(merOrder.getOrderState().equals("0")||"99".equals(merOrder.getOrderState()))
						{
							if (ord == null)
								return;
							String[] paramNames = ord.getParamNames();
							Map<String, String> map = ord.getMap();
							boolean flag;
							try
							{
								flag = encryptManager.verifyMobRequestSign(paramNames, map);
							} catch (Exception e)
							{
								e.printStackTrace();
								return;
							}
							// Here a failed verification returns silently, while the paid branch
							// below shows a toast first.
							if (!flag)
							{
								return;
							}
							// closeState is set only from the intent, so a closed order is
							// recognised by the caller's extra rather than by the reply.
							if(closeState!=null)
							{
								closetimeTv.setText("由于您在48小时内未支付，订单已在"+ord.getCloseTime()+"由系统自动关闭");
								repay_bt.setText("交易关闭");
								repay_bt.setClickable(false);
							}else
							{
								closetimeTv.setText("订单将在"+ord.getCloseTime()+"由系统自动关闭，请尽快完成支付！");
							}
							water_tv.setText(ord.getOrderId());
							// userId is set only here (torderId also for paid orders). The repay confirm step
							// refuses to proceed until both are non-empty.
							userId=encryptManager.getDecryptDES(ord.getUserId());
							torderId=ord.getOrderId();
							paydate_tv.setText(ord.getOrderTime());
							bankname_tv.setText(ord.getBankName());
							cardlastnum_tv.setText(ord.getBankCardNo());
							cardnum=ord.getBankcard();
							cardnum1=ord.getBankCardNo();
							// realAmt carries the 元 suffix for the dialog and the Qpos extra,
							// while amt stays plain for the device activities.
							realAmt=encryptManager.getDecryptDES(ord.getOrderAmt())+"元";
							amt=encryptManager.getDecryptDES(ord.getOrderAmt());
							// reSucAmt is decrypted and shown with a "-" prefix and a 元 suffix.
							payatm_tv.setText("-"+encryptManager.getDecryptDES(ord.getReSucAmt())+"元");
							paytype_tv.setText(ord.getOperTypeStr());
							// In this branch only the repay button is shown; the detail table, the
							// signature button and the state row are hidden.
							sucesstablayout.setVisibility(View.GONE);
							seeorder_bt.setVisibility(View.GONE);
							repay_bt.setVisibility(View.VISIBLE);
							stately.setVisibility(View.GONE);
						
						}else
						{
							if (ord == null)
								return;
							try
							{
								String[] paramNames = ord.getParamNames();
								Map<String, String> map = ord.getMap();
								boolean flag;
								try
								{
									flag = encryptManager.verifyMobRequestSign(paramNames, map);
								} catch (Exception e)
								{
									e.printStackTrace();
									return;
								}
								if (!flag)
								{
									Toast.makeText(CreditOrderDetials.this, "验签失败", Toast.LENGTH_SHORT)
											.show();
									return;
								}
								// Whether picUrl is empty decides whether seeorder_bt downloads an
								// image or asks for a signature.
								picUrl=ord.getUpPosImg();
								merId=ord.getMerId();
								// The cast needs the list to be an ArrayList; if it is not, the
								// ClassCastException is caught below and the screen is not
								// revealed.
								list=(ArrayList<progessBean>) ord.getMobOrderMemoList();
								closetimeTv.setVisibility(View.GONE);
								water_tv.setText(ord.getOrderId());
								paynum_tv.setText(ord.getTorderId());
								torderId = ord.getTorderId(); // for the signature upload
								paydate_tv.setText(ord.getOrderTime());
								// transTime, merId and torderId from this branch are what
								// uploadPic sends with the signature.
								transTime=ord.getOrderTime();
								bankname_tv.setText(ord.getBankName());
								cardlastnum_tv.setText(ord.getBankCardNo());
								payatm_tv.setText("-"+encryptManager.getDecryptDES(ord.getReSucAmt())+"元");
								paytype_tv.setText(ord.getOperTypeStr());
								payordertype_tv.setText(ord.getTransType());
								paycard_tv.setText(ord.getMaskedPAN());
								paybank_tv.setText(ord.getIssuingBank());
								payternalid_tv.setText(ord.getTerSerialNo());
								payreadcode_tv.setText(ord.getReferenceNo());
								paymethord_tv.setText(ord.getPayType());
								orderstate=ord.getPayState();
								tuikuanstate=ord.getRechargeState();
								chongzhistate=ord.getRechargeState();
								
								if(ord.getPayState().equals("1"))
								{
									actionBarTitle.setText("信用卡还款");
									if(ord.getRechargeState().equals("2"))
									{//撤销
										paystatetitle_tv.setText(ord.getRevokeStateStr());
									}
								}
								// rechargeState "2" shows the revoke text and any other value
								// shows the recharge text, so the title ends the same whatever
								// payState is.
								if(ord.getRechargeState().equals("2"))
								{
									paystatetitle_tv.setText(ord.getRevokeStateStr());
								}else {
									paystatetitle_tv.setText(ord.getRechargeStateStr());
								}
								seeorder_bt.setVisibility(View.VISIBLE);
								repay_bt.setVisibility(View.GONE);
								stately.setVisibility(View.GONE);
								
							
							} catch (Exception e)
							{
								e.printStackTrace();
								return;
							}
							
						}
						
						// Reached only when a branch finishes; every early return above leaves the
						// detail view unrevealed.
						credetail_scr.setVisibility(View.VISIBLE);
						
						// Cleared after use; a later query fetches and initialises a new manager
						// in attemptQueryMerOrder.
						encryptManager = null;
					}
				} 
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	
	
	/**
	 * Cancelled in onDestroy so that no tick touches the button after the activity is gone.
	 */
	private CountDownTimer refreshTimer;

	@Override
	protected void onDestroy()
	{
		if (refreshTimer != null)
		{
			refreshTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Disables the refresh button for 10 seconds, updating its label every second. With integer
	 * division the first tick shows about 9999/1000 = 9, and onFinish enables the button again.
	 */
	private void reGetRefresh()
	{
		refreshTimer = new CountDownTimer(10000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				bt_refresh.setEnabled(false);
				bt_refresh.setText((millisUntilFinished / 1000)
						+ getString(R.string.later_refresh));
			}

			@Override
			public void onFinish() {
				bt_refresh.setEnabled(true);
				bt_refresh.setText(getString(R.string.refresh));
			}
		}.start();
	}
	
	

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{  
		   case R.id.action_bar_left:
				Intent tradeIntent = new Intent(this,TransactionActivity.class);
				startActivity(tradeIntent);
				finish();
				break;
			case R.id.action_bar_right:
				Intent intent = new Intent(this, AppCenterActivity.class);
				startActivity(intent);
				this.finish();
				break;
			// The cooldown starts before the new query so the button cannot send a second request
			// while one is pending.
			case R.id.bt_refresh:
				reGetRefresh();
				attemptQueryMerOrder();
				break;
			case R.id.seeorder_bt:
				
				// A non-empty picUrl means an image exists on the server, so it is downloaded;
				// otherwise the user is asked for a cardholder signature.
				if(picUrl!=null&&!picUrl.equals(""))
				{	
					imageContainer.setVisibility(View.VISIBLE); 
					ImageView imageView=(ImageView) findViewById(R.id.pic_upload);
					LinearLayout.LayoutParams linearParams=(LinearLayout.LayoutParams) imageContainer.getLayoutParams();
					//获取当前屏幕密度
					DisplayMetrics dm=new DisplayMetrics();
					//获取屏幕信息
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// The container takes the full screen width and a third of the height, e.g.
					// 1080x1920 gives 1080x640.
					int width=dm.widthPixels;
					int height=dm.heightPixels;
					linearParams.width=width;
					linearParams.height=height/3;
					imageContainer.setLayoutParams(linearParams);
					// The task changes the button text while loading and hides the button only
					// when the download succeeds.
					PicAsynaTask picAsynaTask=new PicAsynaTask(imageView, seeorder_bt);
					picAsynaTask.execute(picUrl);
				} else 
				{						
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle("温馨提示");
					builder.setCancelable(false);
					builder.setNeutralButton("持卡人签字", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						    Intent intent=new Intent();
						    intent.setClass(CreditOrderDetials.this, UserSignatureActivity.class);
						    // Request code 2 is the one onActivityResult handles to upload the
						    // signature.
						    startActivityForResult(intent, 2);
						}
					});
					
					builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {        	
						}
					});
					builder.create();
					builder.show();
				}
				break;
			case R.id.repay_bt://还款操作 
				
				// The repay dialog layout is inflated on every click, and its view fields are
				// overwritten each time. Its buttons route back into this onClick.
				view = LayoutInflater.from(this).inflate(R.layout.dialogviewone, null);
				orderpay_ly = (LinearLayout) view.findViewById(R.id.orderpay_ly);
				isshuaka_ly = (LinearLayout) view.findViewById(R.id.isshuaka_ly);
				texttitle_tv = (TextView) view.findViewById(R.id.texttitle_tv);
				orderbymobile_tv = (TextView) view.findViewById(R.id.orderbymobile_tv);
				orderbymoney_tv = (TextView) view.findViewById(R.id.orderbymoney_tv);
				paymoney_tv = (TextView) view.findViewById(R.id.paymoney_tv);
				shuaka_ry = (RelativeLayout) view.findViewById(R.id.shuaka_ly);
				shuaka_img = (ImageView) view.findViewById(R.id.shuaka_img);
				
				shuaka_ry.setOnClickListener(this);
				firstclick = (LinearLayout) view.findViewById(R.id.firstclick);
				twoclick = (LinearLayout) view.findViewById(R.id.twoclick);
				twocancle_bt = (LinearLayout) view.findViewById(R.id.twocancle_bt);
				twoyes_bt = (LinearLayout) view.findViewById(R.id.twoyes_bt);
				twocancle_bt.setOnClickListener(this);
				twoyes_bt.setOnClickListener(this);
				
				// The dialog opens on the confirm step with the swipe option already selected.
				firstclick.setVisibility(View.GONE);
				twoclick.setVisibility(View.VISIBLE);
				shuaka_img.setImageResource(R.drawable.select);
				confirmOrderBy();
				break;
			case R.id.stately:
				// The state screen is reached only for pay state "1" from the paid branch.
				if(orderstate.equals("1"))
				{
					Intent in = new Intent(this,OrderStateViewActivity.class);
					in.putExtra("tuikuanstate", tuikuanstate);
					in.putExtra("chongzhistate", chongzhistate);
					Bundle bu= new Bundle();
					bu.putParcelableArrayList("list", list);
					in.putExtra("bundle", bu);
					startActivity(in);
				}
			
			break;
			case R.id.twocancle_bt://放弃下单
				
				// Asks for confirmation first; only "Yes" in attemToast closes the repay dialog.
				attemToast();
				
				break;
			case R.id.twoyes_bt://下单
				orderflag=true;
				if(orderflag==true)
				{
					if(!StringUtil.isEmpty(userId)&&!StringUtil.isEmpty(torderId))
					{
						Intent intent1 = new Intent();
						// With no bound device the user is offered UserActivity, and no payment
						// activity starts.
						if(app.getBaseBean().getHard_type()==null||"".equals(app.getBaseBean().getHard_type()))
						{
							Dialog dialog = new AlertDialog.Builder(this).setMessage("您还没有绑定设备，请去用户中心绑定").setPositiveButton("OK,去绑定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									Intent in = new Intent();
									in.setClass(CreditOrderDetials.this, UserActivity.class);
									startActivity(in);
									dialog.dismiss();
								}
							}).create();
							dialog.show();
							return ;
						}else if("2".equals(app.getBaseBean().getHard_type()))
						{
							intent1.setClass(this, OrderPayBoxActivity.class);
						}else if("9".equals(app.getBaseBean().getHard_type()))
						{	
							intent1.setClass(this, OrderPaybbposActivity.class);
							intent1.putExtra("type", "recive");
						}else if("8".equals(app.getBaseBean().getHard_type()))
						{
							intent1.setClass(this, BluthPosActivity.class);
							intent1.putExtra("type", "chongzhi");
							intent1.putExtra("operType", "6");
						}else if("6".equals(app.getBaseBean().getHard_type()))
						{
							intent1.setClass(this, BoxIcActivity.class);
							intent1.putExtra("boxtype", "i21");
						}else if("4".equals(app.getBaseBean().getHard_type()))
						{
							intent1.setClass(this, QposActivity.class);
							intent1.putExtra("type", "chongzhi");
							intent1.putExtra("operType", "6");
							intent1.putExtra("realAmt", realAmt);
						}else
						{
							Toast.makeText(CreditOrderDetials.this, "暂不支持您的设备", Toast.LENGTH_SHORT).show();
							return ;
						}
						// Action, amount, card and order identifiers are added for every device
						// activity after the switch picks its class.
						intent1.setAction("com.zalvovia.pay.box_action.get_card_info");
						intent1.putExtra("amt", amt);
						intent1.putExtra("action","3");
						// The >5 guard keeps substring(0, 6) in range. E.g. "6222021234567890"
						// becomes "622202" + "7890" = "6222027890"; shorter values fall back to
						// cardnum1, the number shown on screen.
						if(cardnum.length()>5)
						{
							intent1.putExtra("cardnum", cardnum.substring(0, 6)
									+ cardnum.substring(cardnum.length() - 4,
											cardnum.length()));
						}else
						{
							intent1.putExtra("cardnum", cardnum1);
						}
						intent1.putExtra("userId", userId);
						intent1.putExtra("torderId", torderId);
						startActivity(intent1);
					
						// This is the field dialog from confirmOrderBy, not the local one built in
						// the binding branch above.
						dialog.dismiss();
					}else
					{
						Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				} else
				{
					Toast.makeText(this, "请选择付款方式", Toast.LENGTH_SHORT).show();
				}
				
				break;
			// Selecting the swipe option sets orderflag and marks its image as selected.
			case R.id.shuaka_ly://选择刷卡
				orderflag=true;
				shuaka_img.setImageResource(R.drawable.select);
				break;
			default:
				break;
		}

	}
	
	/**
	 * Needs the dialog view and its text fields from the repay_bt case to be inflated first. The
	 * dialog cannot be cancelled, so it closes only through the confirm or give-up buttons.
	 */
	public void confirmOrderBy()
	{ 
		orderbymobile_tv.setText(phonenumber);
		orderbymoney_tv.setText(orderAmt);
		paymoney_tv.setText(realAmt);
		texttitle_tv.setText("支付方式");
		dialog = new AlertDialog.Builder(this).setView(view).create();
		dialog.show();
		dialog.setCancelable(false);
	}
	
	/**
	 * "Yes" clears orderflag and closes both this prompt and the repay dialog held in the field;
	 * "No" closes only this prompt.
	 */
	public void  attemToast()
	{
		Dialog dialog = new AlertDialog.Builder(this).setTitle("操作提示").setMessage("是否放弃本次操作").setPositiveButton("是", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogone, int which)
			{

				orderflag=false;
				CreditOrderDetials.this.dialog.dismiss();
				dialogone.dismiss();
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogone, int which)
			{
				dialogone.dismiss();					
			}
		}).create();
		dialog.show();
		dialog.setCancelable(false);
	}
	
	/**
	 * For request code 2, RESULT_OK reads the "signature" path and uploads it. A result of 0,
	 * RESULT_CANCELED, deletes any image left from an earlier signing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		
		switch(requestCode)
		{
			case 2:
				 if (resultCode == RESULT_OK)
			        {
				 
			            String path=data.getExtras().getString("signature");
			            file=new File(path);
			            uploadPic();
			        }
				 else if(resultCode==0)
				 {
					 if(file!=null)
					 {
						 if(file.exists())
						 {
							 file.delete();
						 }
					 }
				 }
				 break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Uses its own manager, encryptManager_3, because queryMerOrderhandler has already set
	 * encryptManager to null. If initialisation fails, nothing is uploaded and the file is kept.
	 */
	private void uploadPic()
	{
		  encryptManager_3 = app.getAdapter(EncryptManager.class);
		  try
		  {
		    encryptManager_3.initEncrypt();
     	  } catch (Exception e)
    	  {
    		e.printStackTrace();
    	    return;
    	  }
		  // torderId, merId and transTime come from the paid branch of the order reply, so this
		  // needs that reply to have been handled.
		  String request_url = RequestParamesUtil.uploadPicture(app, encryptManager_3,torderId, merId, transTime, "7010","");
		  uploadUserSignHandler.postHttp(this, Constant.MOBILE_PAY_FRONT_UP_LOAD_PICTURE, request_url, file);
	}
	
	/**
	 * Handles the signature upload reply; the manager is released on failure, on error and after a
	 * verified success.
	 */
	private HttpsHandler uploadUserSignHandler = new HttpsHandler()
	{
		@Override
		public void onHttpStart(Message msg)
		{
			super.onHttpStart(msg);
		}

	    @Override
   		public void onHttpSessionTimeOut(Message msg)
   		{
   		}
	    
	    @Override
	    public void onHttpFailure(Message msg)
	    {
	        super.onHttpFailure(msg);
	        // The failure body is parsed for retMsg so the toast can show the server's reason.
	        BaseResponseParams response=new Gson().fromJson(msg.obj.toString(),BaseResponseParams.class);
	        encryptManager_3 = null;
    	    Toast.makeText(CreditOrderDetials.this,"持卡人签名上传失败\n "+response.getRetMsg(),Toast.LENGTH_SHORT).show();
	    }
	    
	    @Override
	    public void onHttpError(Message msg)
	    {
	        super.onHttpError(msg);
	        encryptManager_3 = null;
	    }
	    
	    @Override
	    public void onHttpSuccess(Message msg)
	    {
	        super.onHttpSuccess(msg);
	    	BaseResponseParams response=new Gson().fromJson(msg.obj.toString(),BaseResponseParams.class);
	    	// Only seq, funCode and retCode are listed as signed fields; the sign goes in the map
	    	// so it can be checked against them.
	    	String[] paramNames ={"seq","funCode","retCode"};
	    	Map<String,String> map=new HashMap<String,String>();
	    	map.put("seq", response.getSeq());
	    	map.put("funCode", response.getFunCode());
	    	map.put("retCode", response.getRetCode());
	    	map.put("sign", response.getSign());
	    	boolean flag;
    		try
    		{
    		    flag = encryptManager_3.verifyMobRequestSign(paramNames, map);
    			// On a failed or throwing verification it returns with no toast, keeping
    			// encryptManager_3 and the signature file.
    			if(!flag) return ;
    		} catch (Exception e)
    		{
    		    e.printStackTrace();
    			return ;
    		}
    		encryptManager_3 = null;
    	    Toast.makeText(CreditOrderDetials.this,"持卡人签名上传成功", Toast.LENGTH_SHORT).show();
    	    // After a verified upload the signature button is hidden and the local image is
    	    // deleted.
    	    seeorder_bt.setVisibility(View.GONE);
    	    if(file!=null)
    	    {
    	    	if(file.exists())
    	    	{
    	    		file.delete();
    	    	}
    	    }
    	    onStart();
	    }
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens TransactionActivity and finishes this screen, and the event is still passed
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent appIntent = new Intent(this,TransactionActivity.class);
			startActivity(appIntent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Downloads the image at the given URL off the UI thread and shows it in the passed ImageView,
	 * using the passed button as the status label.
	 */
	private class PicAsynaTask extends AsyncTask <String, Integer, Bitmap>{
		private Button button;
		private ImageView imageView;
		public PicAsynaTask(ImageView imageView,Button button) {
			this.button=button;
			this.imageView=imageView;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			button.setText(getString(R.string.begain_downlaod));
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			HttpURLConnection connection = null;
			InputStream inputStream = null;
			try {
				URL url = new URL(params[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				inputStream = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
				bitmap = null;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			// Skips UI work once the activity is finishing. On a null bitmap the button stays
			// visible so the download can be tried again.
			if (!(CreditOrderDetials.this).isFinishing()) {
				if (bitmap == null) {
					Toast.makeText(CreditOrderDetials.this, "图片下载失败",
							Toast.LENGTH_SHORT).show();
					return;
				}
				imageView.setImageBitmap(bitmap);
				Toast.makeText(CreditOrderDetials.this,
						getString(R.string.pic_download_complete),
						Toast.LENGTH_SHORT).show();
				button.setVisibility(View.GONE);
			}
		}
	}


}
