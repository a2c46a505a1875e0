/*
 * Drives a card reader to read a bank card number and hand it back to the calling activity. On
 * start, if a headset reader is present, initBox opens the reader in F2F mode and asks for its
 * KSN; boxHandler receives it and checkBoxBind asks the server whether that reader is bound. A
 * reader bound to the logged-in user, or one the user agrees to bind through bindBox, is told to
 * read the card, and the decoded card goes to searchBankNum, whose reply ends the activity with
 * RESULT_OK. The encryptManager field signs each request, and the bind-check and bind replies are
 * verified with that same instance, so it must stay set until the reply is handled.
 */
package com.zalvovia.pay.aty.business.box;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.ant.liao.GifView.GifImageType;
import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.bean.M_POSPrintBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BoxHandler;
import com.minotec.framework.utils.AmountUtils;
import com.minotec.framework.utils.BoxManager;
import com.minotec.framework.utils.BoxManager.POSType;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.BankNumRequestParams;
import com.zalvovia.pay.bean.BanknumResponse;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4BindBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class GetBoxBankcardId extends BaseActivity implements View.OnClickListener
{

	private static final String TAG = BoxActivity.class.getSimpleName();

	/**
	 * Values stored in currentType to record which reader mode was last set up: TYPE_BOX after an
	 * F2F init, TYPE_M_POS after an FSK init.
	 */
	public static final String TYPE_BOX = "type-box";
	public static final String TYPE_M_POS = "type-m-pos";

	/**
	 * Single toast reused by initToast; onStop and onDestroy cancel and null it, so the next
	 * initToast builds a fresh one with the image.
	 */
	private Toast toast = null;

	/**
	 * Last non-blank KSN the reader reported, stored just before the bind check starts.
	 */
	private String ksn = null;
	/**
	 * Taken from the app adapter in init; nulled once searchHadler or onDestroy has unregistered
	 * and released the device, so later cleanup skips it.
	 */
	private BoxManager boxManager = null;
	/**
	 * Amount handed to getCardInfo; the FSK paths convert it in place with AmountUtils.changeY2F
	 * before the reader is asked for its KSN.
	 */
	private String amt = null;

	private String action = null;
	private String useid = null;
	private String torderId = null;
	private String currentType;

	private AnimationDrawable animDrawable;
	/**
	 * Connection progress, shown by initBox and dismissed on a reader timeout, on a failed or
	 * erroring bind check, or after a verified bind-check reply.
	 */
	private ProgressDialog progressDialog;

	public static final String BOX_ACTION_GET_CARD_INFO = "com.zalvovia.pay.box_action.get_card_info";

	public static final String BOX_ACTION_PRINT_DATE = "com.zalvovia.pay.box_action.print_data";

	public static final String BOX_ACTION_GET_KSN = "com.zalvovia.pay.box_action.get_ksn";

	/**
	 * Fetched again before each signed request and read by the matching reply handler; the
	 * handlers null it when done, so each request path must fetch it itself.
	 */
	private EncryptManager encryptManager;
	private TextView phone_tv,getfous;
	private GifView gf1,gf2;
	private Resources res;
	/**
	 * Main-looper handler that drives the repeating toast; it is created in onBoxUserOperation, so
	 * showToast and stopToast need that callback to have run first.
	 */
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box_swiper);
		// init must follow setContentView because it looks up views in that layout.
		init();
	}

	private void init()
	{
		phone_tv = (TextView) this.findViewById(R.id.phone_tv);
		getfous = (TextView) this.findViewById(R.id.getfous);
		gf1 =(GifView) this.findViewById(R.id.iv_box_swiper);
		gf1.setGifImage(R.drawable.box_swiper);
		gf1.setGifImageType(GifImageType.COVER);
		// A null manager here makes initBox cancel the result and finish.
		boxManager = app.getAdapter(BoxManager.class);
		res = getResources();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
	}

	/**
	 * The progress dialog is created only if none is open, since onStart can call this again. The
	 * reader is then opened in F2F mode and asked for its KSN, which arrives later in
	 * boxHandler.onBoxCardGetKSN.
	 */
	private void initBox()
	{
		if (progressDialog == null)
		{
			progressDialog = ProgressDialog.show(this, getResources().getString(R.string.dialog_title), getResources()
					.getString(R.string.progress_content_message), true, false);
		}
		if (boxManager == null)
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else
		{
			boxManager.initBox(this, boxHandler, POSType.F2F);// 设置刷卡器类型
			boxManager.getKSN(1);
			currentType = TYPE_BOX;

		}
	}

	/**
	 * Same as the F2F setup in initBox but in FSK mode; it converts amt with AmountUtils.changeY2F
	 * and shows no progress dialog.
	 */
	private void initPos()
	{
		boxManager.initBox(this, boxHandler, POSType.FSK);
		boxManager.getKSN(1);
		amt = AmountUtils.changeY2F(amt);
		currentType = TYPE_M_POS;
	}

	/**
	 * A null bean only shows a toast; otherwise the reader is re-initialised in FSK mode and
	 * printed to on a new thread, and the outcome comes back through boxHandler.onPrintResult.
	 */
	private void printDate(final M_POSPrintBean printBean)
	{
		if (printBean == null)
		{
			Toast.makeText(this, getString(R.string.print_data_error), Toast.LENGTH_SHORT).show();
		} else
		{
			// 在子线程中初始化刷卡器并打印
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					boxManager.initBox(GetBoxBankcardId.this, boxHandler, POSType.FSK);
					boxManager.printData(printBean);
				}
			}).start();
		}
	}

	
	/**
	 * Reader callbacks that move the flow from KSN to bind check to card read to bank number
	 * lookup.
	 */
	private BoxHandler boxHandler = new BoxHandler()
	{
		@Override
		protected void onShowDebugInfo(String debugInfo)
		{
			Log.d(TAG, debugInfo);
			// The reader reports a timeout only through this debug string, so the progress dialog
			// is cleared here.
			if (debugInfo.equals("onTimeout"))// 超时时取消连接刷卡器的progress
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		}

		@Override
		protected void onBoxUserOperationStart()
		{
		}

		@Override
		protected void onBoxCardGetKSN(String ksn)
		{
			super.onBoxCardGetKSN(ksn);
			// A null or blank KSN is ignored, so no bind check starts.
			if (ksn != null && !ksn.trim().equals(""))
			{
				GetBoxBankcardId.this.ksn = ksn;
				checkBoxBind(ksn);
			}
		}

		@Override
		protected void onPrintResult(boolean isPrintSucceed)
		{
			// 打印数据返回
			if (isPrintSucceed)
			{
				 // Success and failure both unregister and release the reader and finish; only
				 // success sets RESULT_OK, with an empty Intent.
				 Intent data = new Intent();
				 
				setResult(Activity.RESULT_OK, data);
				boxManager.unRegisterBoxReceiver();
				boxManager.releaseDevice();
				finish();
			} else
			{
				Toast.makeText(GetBoxBankcardId.this, "打印失败", Toast.LENGTH_SHORT).show();
				boxManager.unRegisterBoxReceiver();
				boxManager.releaseDevice();
				finish();
			}

		}

		@Override
		protected void onBoxRestartSwipe(String s)
		{
			// The reader is released before the card is requested again with the same amt.
			boxManager.releaseDevice();
			boxManager.getCardInfo(amt);
		}

		@Override
		protected void onBoxUserOperation(String str)
		{
			// A new main-looper handler each call. initToast must run before showToast because the
			// repeating runnable shows whatever toast is in the field; the text stays up for 60000
			// ms.
			handler = new Handler(getMainLooper());
			initToast(str, 60000);
			showToast(60000);
			
		}

		@Override
		protected void onBoxDecodeCompleted(CardBean cardBean)
		{
			super.onBoxDecodeCompleted(cardBean);
			// The decoded card goes straight to the bank number request; the reader stays
			// registered until searchHadler succeeds or the activity is destroyed.
			searchBankNum(cardBean);
		}

		@Override
		protected void onBoxUserOperationWaitingForDevice(Message msg)
		{

		}
	};

	
	/**
	 * Handles the reply to bindBox, which set encryptManager; a verified retCode of "0000" starts
	 * the card read, and any other code shows the server's retMsg.
	 */
	private HttpsHandler bindBoxHandler = new HttpsHandler()
	{
		public void onHttpStart(Message msg)
		{
			super.onHttpStart(msg);
		}

		public void onHttpSuccess(Message msg)
		{
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			String jsonStr = null;
			if (msg.obj != null)
				jsonStr = msg.obj.toString();
			ResponseParams4BindBox params = gson.fromJson(jsonStr, ResponseParams4BindBox.class);

			// Six fields are verified by name; sign goes into the map with them but is not in the
			// name list.
			String[] resParamNames =
			{ "seq", "funCode", "retCode", "ksn", "userId", "taccountId" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", params.getSeq());
			map.put("funCode", params.getFunCode());
			map.put("retCode", params.getRetCode());
			map.put("ksn", params.getKsn());
			map.put("userId", params.getUserId());
			map.put("taccountId", params.getTaccountId());
			map.put("sign", params.getSign());
			try
			{
				// A false or throwing verification ends handling with no toast and no card read.
				boolean	result = encryptManager.verifyMobRequestSign(resParamNames, map);
				if (false == result)
				{
					return;
				}
			} catch (Exception e)
			{
				return;
			}

			encryptManager = null;
			if (params.getRetCode().equals("0000"))
			{
				boxManager.getCardInfo(amt);
			} else
			{
				Toast.makeText(GetBoxBankcardId.this, params.getRetMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Handles the bind-status reply to checkBoxBind, verifying and decrypting with the
	 * encryptManager that request set.
	 */
	private HttpsHandler checkBoxBindHandler = new HttpsHandler()
	{

		@Override
		public void onHttpStart(Message msg)
		{
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg)
		{
			super.onHttpFailure(msg);

			// Failure and error only clear the progress; the activity stays open.
			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		public void onHttpError(Message msg)
		{
			super.onHttpError(msg);

			if (progressDialog != null)
			{
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		@Override
		public void onHttpSuccess(Message msg)
		{
			super.onHttpSuccess(msg);
			if (Log.isLoggable(TAG, Log.DEBUG))
			{
				Log.d(TAG, msg.obj.toString());
			}
			Gson gson = new Gson();
			final ResponseParams4CheckBox response = gson.fromJson(msg.obj.toString(), ResponseParams4CheckBox.class);

			String[] resParamNames =
			{ "seq", "funCode", "retCode", "ksn", "userId", "taccountId", "bindState" };
			// Unlike bindBoxHandler, the names include bindState and the map comes straight from
			// the reply bean.
			Map<String, String> map = response.getMap();
			boolean result;
			try
			{
				result = encryptManager.verifyMobRequestSign(resParamNames, map);
			} catch (Exception e1)
			{
				e1.printStackTrace();
				return;
			}

			// When verification fails the progress stays up; it is dismissed only for a verified
			// reply.
			if (false == result)
			{
				encryptManager = null;
				return;
			} else
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
					progressDialog = null;
				}
			}

			// A bindState other than "1" or "0" ends handling with no action and no finish.
			if (response.getBindState().equals("1"))
			{// 若该刷卡器已绑定用户，检查是否为本用户
				// Decrypted with the same encryptManager that signed the request, then compared
				// with the logged-in user's id.
				String userId = encryptManager.getDecryptDES(response.getUserId());
				if (!app.getBaseBean().getUserId().equals(userId))
				{// userId不一样时，提示已被他人绑定并结束
					Toast.makeText(GetBoxBankcardId.this, getString(R.string.box_bind_with_others), Toast.LENGTH_SHORT)
							.show();
					encryptManager = null;
					finish();
					return;
				}

				boxManager.getCardInfo(amt);

				encryptManager = null;

			} else if (response.getBindState().equals("0"))
			{// 为0则提示是否绑定
				// Not cancelable, so the user must choose: Yes binds using the KSN from the reply,
				// not the ksn field, and No finishes without setting a result.
				AlertDialog.Builder builder = new AlertDialog.Builder(GetBoxBankcardId.this);
				builder.setMessage(R.string.boxBindContent);
				builder.setTitle(R.string.title_box_bind);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
					// Binding
					public void onClick(DialogInterface dialog, int which)
					{
						bindBox(response.getKsn());
					}
				});
				builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				});
				builder.create().show();
				encryptManager = null;

				return;
			}
		}

	};

	/**
	 * Handles the bank number lookup from searchBankNum; error or failure returns RESULT_CANCELED
	 * and finishes.
	 */
	HttpsHandler searchHadler = new HttpsHandler()
	{
		@Override
		public void onHttpError(Message msg)
		{
			super.onHttpError(msg);
			setResult(RESULT_CANCELED);
			finish();
		}

		@Override
		public void onHttpFailure(Message msg)
		{
			super.onHttpFailure(msg);
			setResult(RESULT_CANCELED);
			finish();
		}
	

		@Override
		public void onHttpSuccess(Message msg)
		{
			super.onHttpSuccess(msg);
			// Releasing here and nulling boxManager keeps onDestroy from releasing the reader a
			// second time.
			if (boxManager != null)
			{
				boxManager.unRegisterBoxReceiver();
				boxManager.releaseDevice();
				boxManager = null;
			}
			Gson gson = new Gson();
			BanknumResponse response = gson.fromJson(msg.obj.toString(), BanknumResponse.class);
			Intent in = new Intent();
			// The bank number goes back under the extra key "ksn", so a caller must read that key.
			in.putExtra("ksn", response.getBankNo());
		
			setResult(RESULT_OK, in);
			finish();
		}
	};

	/**
	 * Builds the toast once and puts the image before its text; later calls only replace the text.
	 * While the activity is not finishing, showing it also moves focus to getfous and disables
	 * phone_tv.
	 */
	private void initToast(String content, int duration)
	{
		if (toast == null)
		{
			toast = Toast.makeText(getApplicationContext(), content, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView iv = new ImageView(getApplicationContext());
			// Fixed 230 by 243 pixel image, added at index 0 so it sits above the text.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(230, 243);
			iv.setLayoutParams(param);
			iv.setImageResource(R.drawable.poseey_check_dialog);
			toastView.setGravity(Gravity.CENTER_HORIZONTAL);
			toastView.addView(iv, 0);
		}
		toast.setText(content);
		if (!isFinishing())
		{
			toast.show();
			getfous.setFocusable(true);
			getfous.requestFocus();
			phone_tv.setFocusable(false);
			phone_tv.setClickable(false);
			phone_tv.setEnabled(false);
			
		}
	}

	@Override
	protected void onStart()
	{
		// Runs on every start, so coming back to this screen repeats the reader setup. If
		// headsetDetect is false, or hasHeadset is false after updateHeadsetFlags, the activity
		// returns RESULT_CANCELED.
		super.onStart();
		initView();
		if (!headsetDetect)
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else
		{
			updateHeadsetFlags();
			if (hasHeadset)
			{
				initBox();

			} else
			{
				Toast.makeText(GetBoxBankcardId.this, getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
	}

	/**
	 * Shows the toast and reposts itself 3300 ms later, looping until stopToast removes it.
	 */
	private Runnable toastThread = new Runnable()
	{
		@Override
		public void run()
		{
			if (toast != null)
			{
				toast.show();
			}
			
			handler.postDelayed(toastThread, 3300);
		}
	};

	/**
	 * Starts the loop now plus a thread that sleeps length ms and then stops it. With 60000 ms the
	 * toast is shown at 0, 3300 and onward to 59400 ms, about 19 times; an interrupted sleep stops
	 * it early.
	 */
	public void showToast(long length)
	{
		handler.post(toastThread);
		
		Thread timeThread = new Thread()
		{
			public void run()
			{
				try
				{
					sleep(length);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				stopToast();
			}
		};
		timeThread.start();
	}

	public void stopToast()
	{
		
		// Removing the pending repost first keeps a later show from undoing the cancel.
		handler.removeCallbacks(toastThread);
		if (toast != null)
		{
			toast.cancel();
		}
	}

	private void initView()
	{
		// Only the left action bar item is shown and wired to onClick, which closes the screen.
		LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setVisibility(View.VISIBLE);
		action_bar_right.setVisibility(View.GONE);
		TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText("刷卡获取卡号");
		action_bar_left.setOnClickListener(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		if (toast != null)
		{
			toast.cancel();
			toast = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		// Releases the reader unless searchHadler already did and nulled boxManager.
		super.onDestroy();
		if (toast != null)
		{
			toast.cancel();
			toast = null;
		}
		if (boxManager != null)
		{
			boxManager.unRegisterBoxReceiver();
			boxManager.releaseDevice();
			boxManager = null;
		}
	}

	/**
	 * Sends a logged-out user to LoginActivity and finishes; the caller's code still runs after
	 * this returns, as in the reader-mode dialog.
	 */
	private void checkUserLogin()
	{
		if (toast != null)
		{
			toast.cancel();
		}
		if (!app.getBaseBean().isLogin())
		{
			Intent intent = new Intent(GetBoxBankcardId.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Signs the bind-status request for ksn with the mob key added and posts it as JSON; the reply
	 * goes to checkBoxBindHandler. A setup failure shows a toast; a signing failure returns with
	 * no toast.
	 */
	private void checkBoxBind(String ksn)
	{
		if (toast != null)
		{
			toast.cancel();
		}
		if (ksn != null)
		{
			encryptManager = app.getAdapter(EncryptManager.class);
			try
			{
				encryptManager.initEncrypt();
			} catch (Exception e)
			{
				Log.isLoggable(TAG, Log.DEBUG);
				Toast.makeText(GetBoxBankcardId.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
						.show();
				return;
			}

			RequestParams4CheckBox request = RequestParamesUtil.getBoxBindStatus(app, ksn);
			request.setMobKey(encryptManager.getMobKey());

			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try
			{
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e)
			{
				Log.isLoggable(TAG, Log.DEBUG);
				return;
			}

			Gson gson = new Gson();
			String request_url = gson.toJson(request);
			String httpUrl = Constant.MOBILE_PAY_FRONT_SERVER_HOST;
			checkBoxBindHandler.getHttpsResponse(this, httpUrl, request_url, false);

			return;
		}
	}

	/**
	 * Unlike the other requests, the request string comes ready-made from
	 * RequestParamesUtil.bindBox, given encryptManager, the KSN and the logged-in user's ids; the
	 * reply goes to bindBoxHandler.
	 */
	private void bindBox(String ksn)
	{
		if (toast != null)
		{
			toast.cancel();
		}

		BaseBean bean = app.getBaseBean();
		try
		{
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e)
		{
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(GetBoxBankcardId.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		String request_url = RequestParamesUtil.bindBox(app, encryptManager, ksn, bean.getUserId(),
				bean.getTaccountId());

		String httpUrl = Constant.MOBILE_PAY_FRONT_SERVER_HOST;

		bindBoxHandler.getHttpsResponse(this, httpUrl, request_url, true);
	}

	/**
	 * Managed dialogs: id 0 asks to bind the KSN passed in args, id 1 picks the reader mode, id 3
	 * shows the bind prompt, and other ids return null.
	 */
	@Override
	@SuppressLint("NewApi")
	protected Dialog onCreateDialog(final int id, Bundle args)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 0:
			final String ksn = args.getString("ksn");
			dialog = new AlertDialog.Builder(GetBoxBankcardId.this, 1).setIconAttribute(R.drawable.icon)
					.setTitle(R.string.title_box_bind).setCancelable(false).setMessage(R.string.boxBindContent)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							bindBox(ksn);
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							finish();
						}
					}).create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(GetBoxBankcardId.this).setTitle(R.string.select_dialog_type)
					.setItems(R.array.select_dialog_items_type, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							checkUserLogin();
							switch (which)
							{
							// Choice 0 sets up FSK and converts amt, as initPos does; choice 1
							// sets up F2F as initBox does but with no progress dialog; any other
							// index throws.
							case 0:
								boxManager.initBox(GetBoxBankcardId.this, boxHandler, POSType.FSK);
								boxManager.getKSN(1);
								amt = AmountUtils.changeY2F(amt);
								currentType = TYPE_M_POS;
								break;
							case 1:
								boxManager.initBox(GetBoxBankcardId.this, boxHandler, POSType.F2F);
								boxManager.getKSN(1);
								currentType = TYPE_BOX;
								break;
							default:
								throw new IllegalArgumentException("");
							}
						}
					}).setCancelable(false).create();
			break;

		case 3:
			dialog = new AlertDialog.Builder(GetBoxBankcardId.this, 1).setIconAttribute(R.drawable.icon)
					.setTitle(R.string.title_box_bind).setCancelable(false).setMessage(R.string.boxBindContent)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{

						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							finish();
						}
					}).create();
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * Signs the bank number request built from the card over its getParams names and map and posts
	 * it to searchHadler. An encryption setup failure shows a toast; a signing failure returns
	 * with no toast.
	 */
	public void searchBankNum(CardBean cardBean)
	{
		String[] paramNames = null;
		Map<String, String> map = null;
		try
		{

			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();

		} catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(GetBoxBankcardId.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}

		BankNumRequestParams banknumrequest = RequestParamesUtil.getBankNumRequest(app, encryptManager, cardBean, "0");

		paramNames = banknumrequest.getParams();
		map = banknumrequest.getMap();

		try
		{
			String sign = encryptManager.getMobResSign(paramNames, map);
			banknumrequest.setSign(sign);
		} catch (Exception e)
		{
			Log.isLoggable(TAG, Log.DEBUG);
			return;
		}
		Gson gson = new Gson();
		String request_url = gson.toJson(banknumrequest);
		String httpUrl = Constant.MOBILE_PAY_FRONT_SERVER_HOST;
		searchHadler.getHttpsResponse(this, httpUrl, request_url);

	}

	/**
	 * For request code 1 with RESULT_OK, copies whichever of cardBean, pwd, amt and signature are
	 * present into the result and finishes; any other result code finishes without setting one.
	 * The local amt shadows the field.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 1:
			if (resultCode == RESULT_OK)
			{

				CardBean cardBean = (CardBean) data.getSerializableExtra("cardBean");
				String pwd = data.getStringExtra("pwd");
				String amt = data.getStringExtra("amt");
				String signature = data.getStringExtra("signature");
				Intent intent = new Intent();

				if (cardBean != null)
				{
					intent.putExtra("cardBean", cardBean);
				}
				if (amt != null)
				{
					intent.putExtra("amt", amt);
				}
				if (pwd != null)
				{
					intent.putExtra("pwd", pwd);
				}
				if (signature != null)
				{
					intent.putExtra("signature", signature);
				}
				setResult(RESULT_OK, intent);
				finish();
			} else
			{
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The toast is cancelled only when the activity is already finishing; the key event is
		// always passed on.
		if (isFinishing())
		{
			if (toast != null)
			{
				toast.cancel();
				toast = null;
			}
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onClick(View v)
	{
		// Only the action bar's left item is registered, so any click closes the screen.
		if (isFinishing())
		{
			if (toast != null)
			{
				toast.cancel();
				toast = null;
			}
		}
		finish();
	}


	
}
