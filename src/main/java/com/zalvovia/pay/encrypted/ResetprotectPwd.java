/*
 * Verifies the user's phone number by SMS before moving on to password recovery or
 * security-question screens, with the flow chosen by the "findType" intent extra. Clicking the
 * get-code button validates the number and sends a signed, encrypted request through
 * getMsgCodeHandler; a "0000" reply locks the phone field, shows the code row and starts a
 * 60-second resend countdown. The next button sends the entered code through getYzCodeHandler,
 * whose success callback reads isSetQust from the shared base bean and starts the next activity.
 * encryptManager is re-fetched and re-initialised before each request.
 */
package com.zalvovia.pay.encrypted;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.RequestParams4GetMsgVerify;
import com.zalvovia.pay.bean.RequestParamsyzcode;
import com.zalvovia.pay.bean.ResponseParams4GetMsgVerfy;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

/**
 * 设置密保的几个状态，
 * 1找回登陆密码 2 找回支付密码 3 重置密保
 */
@SuppressLint("ResourceAsColor")
public class ResetprotectPwd extends BaseActivity
{

	private LinearLayout actionBarLeft;

	private ImageView actionBarRight;

	private TextView actionBarTitle;

	private TextView countdown;

	private Button NextBt;

	private Button getMsgBt;

	private EditText phoneEt;

	private EditText yzCodeEt;

	private TextView textviewpoint;

	/**
	 * Re-read and trimmed from the phone field at the start of every click, so requests always use
	 * the current input.
	 */
	private String phoneNum;

	private String yzcode;

	/**
	 * Replaced on each request; set to null only after a successful send whose response signature
	 * verifies.
	 */
	private EncryptManager encryptManager;

	private String taccountId;

	// 获取验证码请求的状态标记
	private int isregister = 1;

	/**
	 * Must be present in the launching intent, because most methods compare it with equals and
	 * never check for null.
	 */
	private String findType ;

	/**
	 * Holds the code input row; it is shown only after a "0000" send and hidden again on a "0001"
	 * reply.
	 */
	private LinearLayout ll_yzcode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetprotemsgcode);
		// Read before initView, which needs it to choose the title, the prompt text and whether
		// the phone field is editable.
		findType = getIntent().getStringExtra("findType");
		initView();
		setListener();
	}

	private void initView()
	{
		actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);

		actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
		// The right-hand action bar icon is not used on this screen.
		actionBarRight.setVisibility(View.GONE);

		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		phoneEt = (EditText) findViewById(R.id.et_phonenumber);
		yzCodeEt = (EditText) findViewById(R.id.et_phonecode);
		getMsgBt = (Button) findViewById(R.id.reg_get_msg_code);
		countdown = (TextView) findViewById(R.id.countdown_tv);
		NextBt = (Button) findViewById(R.id.nextreg_bt);
		textviewpoint = (TextView) findViewById(R.id.textviewpoint);
		ll_yzcode = (LinearLayout) findViewById(R.id.ll_yzcode);

		// 显示不同的标题
		if (findType.equals("1") ||findType.equals("loginsearch")  ){
			actionBarTitle.setText("找回登录密码");
			textviewpoint.setText("忘记登录密码了？\n那就赶紧完成“手机验证码+密保问题”的验证，\n设置新的登录密码哦~~~");
		}
		// For type "2" the field is filled from the logged-in user's ID and locked, so the code is
		// sent only to the account's own number.
		if(findType.equals("2"))
		{
			// 登录用户phoneNumber设置
			phoneEt.setText(this.app.getBaseBean().getUserId());
			phoneEt.setEnabled(false);
			phoneEt.setFocusable(false);
			actionBarTitle.setText("找回支付密码");
			textviewpoint.setText("忘记支付密码了？\n那就赶紧完成“手机验证码+密保问题”的验证，\n设置新的支付密码哦~~~");

		}
		// Type "3" locks the phone field the same way but leaves the default prompt text
		// unchanged.
		if(findType.equals("3")){
			phoneEt.setEnabled(false);
			phoneEt.setFocusable(false);
			phoneEt.setText(this.app.getBaseBean().getUserId());
			actionBarTitle.setText("重置密保");
		}
	}

	/**
	 * All four clickable views share one listener, which branches on the view id.
	 */
	public void setListener()
	{
		getMsgBt.setOnClickListener(listener);
		NextBt.setOnClickListener(listener);
		actionBarLeft.setOnClickListener(listener);
		countdown.setOnClickListener(listener);
	}

	/**
	 * Kept as a field so onDestroy can cancel it.
	 */
	private CountDownTimer timer;

	@Override
	protected void onDestroy()
	{
		// Cancelling stops onTick and onFinish from updating views after the activity is gone.
		if (timer != null)
		{
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * @描述：重新获取验证码的倒计时
	 */
	private void reGetMsgCode()
	{

		// Runs 60000 ms with a tick every 1000 ms, so the first tick shows about "59" plus the
		// later-get string. The seconds count drops by integer division.
		timer = new CountDownTimer(60000, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// After the first send, the get button stays hidden, and further sends go through
				// the countdown view, which is clickable only once onFinish enables it.
				getMsgBt.setVisibility(View.GONE);
				countdown.setEnabled(false);
				countdown.setText(millisUntilFinished / 1000
					+ getString(R.string.later_get_verification_code));
			}

			@Override
			public void onFinish()
			{
				countdown.setEnabled(true);
				countdown.setText(getString(R.string.reget_verification_code));
			}
		};
		timer.start();

	}

	private void attemptGetMsgCode()
	{
		// 初始化encrypt manager
		try
		{
			encryptManager = this.app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		}
		catch (Exception e)
		{
			Toast.makeText(this, getString(R.string.encrypt_manager_error),
						   Toast.LENGTH_SHORT).show();
			return;
		}

		// 设置默认的业务访问参数
		RequestParams4GetMsgVerify requestBean = RequestParamesUtil.getDefaultRequestBean(((BaseApplication) getApplication()),
																						  encryptManager.getEncryptDES(phoneNum));

		// Request type "1" is fixed for every flow; the phone number goes into the default bean
		// DES-encrypted.
		requestBean.setMobKey(encryptManager.getMobKey());
		requestBean.setType("1");
		String[] paramNames = requestBean.getParamNames();
		Map<String, String> paramMap = requestBean.getMap(encryptManager,
														  phoneNum);

		try
		{
			// If signing throws, the request is dropped without any message to the user.
			requestBean.setSign(encryptManager.getMobResSign(paramNames, paramMap));
		}
		catch (Exception e)
		{
			return;
		}

		Gson gson = new Gson();
		String str_request = gson.toJson(requestBean);
		// The reply arrives in getMsgCodeHandler, and the endpoint is the same one used for code
		// checking.
		this.getMsgCodeHandler.getHttpsResponse(this,
												Constant.MOBILE_FRONT_SERVER_HOST,
												str_request);

	}

	/**
	 * @Description: 获取短信验证码请求的回调
	 */
	private HttpsHandler getMsgCodeHandler = new HttpsHandler()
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
			// The failure body is parsed as the normal response type; only retCode "0001" changes
			// the UI, and other failures rely on the base handler.
			ResponseParams4GetMsgVerfy responBean = new Gson().fromJson(msg.obj.toString(),
																		ResponseParams4GetMsgVerfy.class);
			// 返回0001时，找回支付密码状态下弹框提示用户设置密保
			if (responBean.getRetCode().equals("0001"))
			{
				// Only the pay-password flow asks the user whether to set security questions;
				// other types just get the button text.
				if(findType.equals("2")){
					toastSelect();
				}
				getMsgBt.setText(responBean.getRetMsg());
				getMsgBt.setTextSize(15);
				ll_yzcode.setVisibility(View.GONE);
				getMsgBt.setTextSize(15);
				// Resets the flag that the get-code click clears to 0.
				isregister = 1;
			}
		}

		@Override
		public void onHttpError(Message msg)
		{
			super.onHttpError(msg);
		}

		@Override
		public void onHttpSuccess(Message msg)
		{
			super.onHttpSuccess(msg);
			ResponseParams4GetMsgVerfy responBean = new Gson().fromJson(msg.obj.toString(),
																		ResponseParams4GetMsgVerfy.class);

			// 发送验证码失败
			if (!responBean.getRetCode().equals("0000"))
			{
				// Any code other than "0000" shows the server message as an error on the button
				// and stops, so the final branch below handles only "0000".
				getMsgBt.setError(responBean.getRetMsg());
				return;
			}else if (responBean.getRetCode().equals("0001"))
			{
				getMsgBt.setText(responBean.getRetMsg());
				getMsgBt.setTextSize(15);
				ll_yzcode.setVisibility(View.GONE);
				getMsgBt.setTextSize(15);
				isregister = 1;
			}else {
				// 发送验证码成功
				// 达到要求后变成不可编辑状态，让验证码输入框显示，并开始倒计时
				reGetMsgCode();

				// The countdown and the locked phone field are applied before the signature check,
				// so they remain even if verification fails.
				phoneEt.setEnabled(false);
				phoneEt.setFocusable(false);
				ll_yzcode.setVisibility(View.VISIBLE);

				// 返回值使用了数字签名验证方法
				String[] params = responBean.getParamNames();
				Map<String, String> map = responBean.getMap();
				try
				{
					// A false or failing signature check returns before the account data is stored
					// and before encryptManager is cleared.
					if (!encryptManager.verifyMobRequestSign(params, map)) { return; }
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return;
				}
				// Only "loginsearch" copies taccountId and isSetQust into the shared base bean;
				// the other types rely on values already there, which checkyzCode and the
				// code-check callback read.
				if (findType.equals("loginsearch"))
				{
					taccountId = responBean.getTaccountId();
					app.getBaseBean().setTaccountId(taccountId);
					app.getBaseBean().setIsSetQust(
							responBean.getIsSetQust());

				}

				encryptManager = null;

			}

		}
	};

	/**
	 * @Description: 校验短信验证码是否正确的请求的回调
	 */
	HttpsHandler getYzCodeHandler = new HttpsHandler()
	{
		@Override
		public void onHttpFailure(Message msg)
		{
			super.onHttpFailure(msg);
		}

		@Override
		public void onHttpError(Message msg)
		{
			super.onHttpError(msg);
		}

		@Override
		public void onHttpSuccess(Message msg)
		{
			super.onHttpSuccess(msg);
			// 根据不同的状态，判断点击的是那个功能，跳转到对应页面
			if (app.getBaseBean().getIsSetQust().equals("1"))
			{
				// With questions set, types "1", "2" and "loginsearch" go to AnswerProtectActivity
				// and type "3" goes to EncryptedActivity, each carrying the same findType.
				if (findType.equals("1"))
				{
					Intent in = new Intent(ResetprotectPwd.this,
										   AnswerProtectActivity.class);
					in.putExtra("findType", findType);
					startActivity(in);
				}
				if (findType.equals("2"))
				{
					Intent in = new Intent(ResetprotectPwd.this,
										   AnswerProtectActivity.class);
					in.putExtra("findType", findType);
					startActivity(in);
				}
				if (findType.equals("3"))
				{
					Intent in = new Intent(ResetprotectPwd.this,
										   EncryptedActivity.class);
					in.putExtra("findType", findType);
					startActivity(in);
				}
				if(findType.equals("loginsearch")){
					Intent in = new Intent(ResetprotectPwd.this,
											   AnswerProtectActivity.class);
					in.putExtra("findType", findType);
					startActivity(in);
				}

			}
			else if(findType.equals("loginsearch"))
			{
				// Login recovery without security questions ends here with a message, and no
				// screen is opened.
				Toast.makeText(ResetprotectPwd.this,
							   "您没有设置密保问题，无法找回密码，请联系客服",
							   Toast.LENGTH_LONG).show();
			}
			else
			{
				// Other types are sent to set up questions, with findType "5" passed on.
				Toast.makeText(ResetprotectPwd.this, "您还没有设置密保问题，请设置密保",
							   Toast.LENGTH_SHORT).show();
				Intent setpro = new Intent(ResetprotectPwd.this,
										   EncryptedActivity.class);
				setpro.putExtra("findType", "5");
				startActivity(setpro);
			}

		}
	};

	/**
	 * @描述：监听类
	 */
	View.OnClickListener listener = new View.OnClickListener()
	{

		// Both fields are read before dispatch, so checkyzCode, which takes no arguments, sees the
		// latest code.
		public void onClick(View v)
		{
			// 获取编辑框中的值
			phoneNum = phoneEt.getText().toString().trim();
			yzcode = yzCodeEt.getText().toString().trim();
			int id = v.getId();
			switch (id)
			{
				case R.id.action_bar_left:
				{

					// In the pay-password flow, back opens UserActivity without finishing this
					// screen.
					if (findType.equals("2"))
					{
						Intent in = new Intent(ResetprotectPwd.this,
											   UserActivity.class);
						startActivity(in);
					} else {
						finish();
					}

				}
					break;

				case R.id.reg_get_msg_code:
				{
					// Empty input is checked before format, and either check sets an error on the
					// field and sends nothing.
					if (StringUtil.isEmpty(phoneNum))
					{
						phoneEt.setError("手机号不能为空");
					}
					else if (!StringUtil.isMobleNumber(phoneNum))
					{
						phoneEt.setError("手机号不合法");
					}
					else
					{
						attemptGetMsgCode();
						// The flag is cleared right after the asynchronous request is dispatched,
						// before any reply.
						if (isregister == 1)
						{
							isregister = 0;
						}
					}

					break;
				}

				case R.id.countdown_tv:
				{
					// A resend skips phone validation because the field is locked after the first
					// successful send.
					attemptGetMsgCode();
					break;

				}
				case R.id.nextreg_bt:
				{
					checkyzCode();
					break;
				}
				default:
					break;

			}
		}
	};

	// 验证码比对是否正确
	public void checkyzCode()
	{
		// Rejects an empty code locally before setting up encryption.
		if (StringUtil.isEmpty(yzcode))
		{
			yzCodeEt.setError("验证码不能为空");
			return;
		}

		// 初始化encrypt manager
		try
		{
			// A fresh manager is initialised here because the send callback may have set the field
			// to null.
			encryptManager = this.app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		}
		catch (Exception e)
		{
			Toast.makeText(this, getString(R.string.encrypt_manager_error),
						   Toast.LENGTH_SHORT).show();
			return;
		}

		// 校验用户输入的验证码是否是接收到的验证码
		RequestParamsyzcode requestcode = RequestParamesUtil.getYzcodeResult(app,
																			 encryptManager,
																			 app.getBaseBean().getTaccountId(),
																			 yzcode);
		// 对请求参数签名
		String[] params = requestcode.getParams();
		// Parameter names and the map are signed together, the same way as for the get-code
		// request.
		Map<String, String> map = requestcode.getMap();
		try
		{
			requestcode.setSign(encryptManager.getMobResSign(params, map));
		}
		catch (Exception e)
		{
			return;
		}

		Gson gson = new Gson();
		String str_request = gson.toJson(requestcode);
		// The account ID sent comes from the base bean, so for "loginsearch" it is only set after
		// a verified get-code reply.
		getYzCodeHandler.getHttpsResponse(this,
										  Constant.MOBILE_FRONT_SERVER_HOST,
										  str_request);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any returning result, whatever its request or result code, opens AppCenterActivity.
		Intent in = new Intent(ResetprotectPwd.this, AppCenterActivity.class);
		startActivity(in);
	}

	// 用户未设置密保时，弹框提示用户是否去设置密保
	public void toastSelect()
	{
		// "Go set" opens EncryptedActivity with findType "6"; "Cancel" finishes this screen.
		Dialog dialog = new AlertDialog.Builder(this).setMessage("您还没有设置密保问题,不能使用找回支付密码功能哦？").setPositiveButton("去设置", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent setpro = new Intent(ResetprotectPwd.this,
										   EncryptedActivity.class);
				setpro.putExtra("findType", "6");
				startActivity(setpro);
				dialog.dismiss();

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys other than back keep flag false, so the event is returned as not handled.
		boolean flag = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				if (findType.equals("2"))
				{
					Intent in = new Intent(ResetprotectPwd.this,
										   UserActivity.class);
					startActivity(in);
				} else {
					finish();
				}
				// After the custom navigation, the default back handling still runs and its result
				// is returned.
				flag = super.onKeyDown(keyCode, event);
			}
			break;
		}
		return flag;
	}

}
