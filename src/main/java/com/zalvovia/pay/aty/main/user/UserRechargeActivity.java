/*
 * Walks the user through topping up their account inside one activity: showInput and showConfirm
 * swap layouts, amt keeps the amount between them, and confirming starts the card-reader screen
 * chosen by the bound device type and waits for its result. onActivityResult takes the returned
 * card and password, fills in missing fields, and attemptRecharge sends the 0304 request.
 * rechargeHandler verifies the reply with the encryptManager set by attemptRecharge; both it and
 * the failure path hand the outcome to BoxSwiperResultActivity and close this screen.
 */
package com.zalvovia.pay.aty.main.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.zalvovia.pay.aty.C821.BluthPosActivity;
import com.zalvovia.pay.aty.business.box.BoxActivity;
import com.zalvovia.pay.aty.business.box.BoxSwiperResultActivity;
import com.zalvovia.pay.aty.business.boxIc.BoxIcActivity;
import com.zalvovia.pay.aty.business.qpos.QposActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.ResponseParams4UserRecharge;
import com.zalvovia.pay.business.bbpos.BbPosActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的充值：输入金额（第一步），确认（第二步）后用绑定的刷卡器刷卡，把卡信息和密码交给
 * 账户充值接口（0304），结果在 BoxSwiperResultActivity 显示。
 */
public class UserRechargeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the card-reader screen; results with any other code are ignored.
	 */
	private static final int REQUEST_CARD = 1;

	/** 充值方式：刷卡 */
	private static final String CHARGE_TYPE_CARD = "1";

	/**
	 * Validated amount text from step one, reused on the confirm page, in the reader intent and in
	 * the 0304 request.
	 */
	private String amt;
	private EncryptManager encryptManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showInput();
	}

	/**
	 * 第一步：输入充值金额
	 */
	private void showInput() {
		setContentView(R.layout.activity_user_recharge);
		initActionBar();
		TextView et_user_name = (TextView) findViewById(R.id.et_user_name);
		et_user_name.setText(app.getBaseBean().getUserId());
		findViewById(R.id.bt_my_recharge).setOnClickListener(this);
	}

	/**
	 * 第二步：确认户名和金额
	 */
	private void showConfirm() {
		setContentView(R.layout.activity_user_recharge_2);
		// Each setContentView replaces the view tree, so the action bar has to be bound again for
		// the new layout.
		initActionBar();
		((TextView) findViewById(R.id.tv_2_userName)).setText(app.getBaseBean().getUserId());
		((TextView) findViewById(R.id.tv_2_amt)).setText(amt + "元");
		findViewById(R.id.btn_recharge).setOnClickListener(this);
	}

	private void initActionBar() {
		((TextView) findViewById(R.id.action_bar_title)).setText("我的充值");
		findViewById(R.id.action_bar_left).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.bt_my_recharge:
			String input = ((EditText) findViewById(R.id.et_recharge_amt)).getText().toString().trim();
			if (!isValidAmount(input)) {
				Toast.makeText(this, "请输入正确的充值金额", Toast.LENGTH_SHORT).show();
				return;
			}
			// The trimmed text is stored unchanged, so "12.5" stays "12.5" rather than becoming
			// "12.50".
			amt = input;
			showConfirm();
			break;
		case R.id.btn_recharge:
			swipeCard();
			break;
		default:
			break;
		}
	}

	/**
	 * 金额：大于0，最多两位小数
	 */
	static boolean isValidAmount(String amount) {
		// Up to seven integer digits and at most two decimals: "100", "0.01" and "1234567.89"
		// pass; "12.345", "12345678", ".5" and "0.00" fail, the last because it is not above zero.
		// The regex runs first, so parseDouble never sees malformed text.
		return amount.matches("\\d{1,7}(\\.\\d{1,2})?") && Double.parseDouble(amount) > 0;
	}

	/**
	 * 按绑定的刷卡器类型去刷卡，卡信息和密码以结果返回
	 */
	private void swipeCard() {
		String hardType = app.getBaseBean().getHard_type();
		Intent intent = new Intent();
		intent.setAction("com.zalvovia.pay.box_action.get_card_info");
		intent.putExtra("amt", amt);
		intent.putExtra("action", "1");
		intent.putExtra("type", "recive");
		// The device type string from the base bean selects the reader activity; null or any
		// unlisted value opens the bind-device dialog instead, and no card is read.
		if ("2".equals(hardType)) {
			intent.setClass(this, BoxActivity.class);
		} else if ("9".equals(hardType)) {
			intent.setClass(this, BbPosActivity.class);
		} else if ("8".equals(hardType)) {
			intent.setClass(this, BluthPosActivity.class);
		} else if ("4".equals(hardType)) {
			intent.setClass(this, QposActivity.class);
		} else if ("6".equals(hardType)) {
			intent.setClass(this, BoxIcActivity.class);
		} else {
			new AlertDialog.Builder(this).setMessage("您还没有绑定设备，请去用户中心绑定")
					.setPositiveButton("OK,去绑定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(UserRechargeActivity.this, UserActivity.class));
							dialog.dismiss();
						}
					}).create().show();
			return;
		}
		startActivityForResult(intent, REQUEST_CARD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled reads, other request codes and empty results end silently.
		if (requestCode != REQUEST_CARD || resultCode != RESULT_OK || data == null) {
			return;
		}
		CardBean cardBean = (CardBean) data.getSerializableExtra("cardBean");
		if (cardBean == null) {
			Toast.makeText(this, "读卡失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// A "macValue" extra, when present, is carried to the server in the card's formatID field.
		if (data.getStringExtra("macValue") != null) {
			cardBean.setFormatID(data.getStringExtra("macValue"));
		}
		// The QPOS hands the card back by its tracks only; 0304 carries track 2 as encTracks.
		if (StringUtil.isEmpty(cardBean.getEncTracks())) {
			cardBean.setEncTracks(cardBean.getTrack2());
		}
		String pwd = data.getStringExtra("pwd");
		// A missing password is sent as an empty string.
		attemptRecharge(cardBean, pwd == null ? "" : pwd);
	}

	/**
	 * 账户充值（0304）
	 */
	private void attemptRecharge(CardBean cardBean, String pwd) {
		try {
			// The manager is fetched and initialized again on every attempt; if that fails,
			// nothing is sent.
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		String request = RequestParamesUtil.requesttUserRecharge(app, encryptManager, cardBean,
				CHARGE_TYPE_CARD, amt, "156", pwd);
		// This request goes to MOBILE_PAY_FRONT_SERVER_HOST, not to the MOBILE_FRONT_SERVER_HOST
		// used by the other requests here.
		rechargeHandler.getHttpsResponse(this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request);
	}

	private HttpsHandler rechargeHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseParams4UserRecharge response = new Gson().fromJson(msg.obj.toString(),
					ResponseParams4UserRecharge.class);
			// The reply is verified over these seven names in this order; sign itself goes into
			// the map but not into the list of names.
			String[] names = { "seq", "funCode", "retCode", "paySta", "chargeAmt", "userId", "chargeType" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("paySta", response.getPaySta());
			map.put("chargeAmt", response.getChargeAmt());
			map.put("userId", response.getUserId());
			map.put("chargeType", response.getChargeType());
			map.put("sign", response.getSign());
			boolean flag = false;
			try {
				flag = encryptManager.verifyMobRequestSign(names, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A reply that fails verification shows a toast and leaves the confirm page open, with
			// no result screen.
			if (!flag) {
				Toast.makeText(UserRechargeActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
				return;
			}
			showResult(1, null);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			String retMsg = null;
			try {
				// The failure body is parsed only for its message; if parsing throws, retMsg stays
				// null and the result screen gets no message.
				retMsg = new Gson().fromJson(msg.obj.toString(), ResponseParams4UserRecharge.class).getRetMsg();
			} catch (Exception e) {
				e.printStackTrace();
			}
			showResult(0, retMsg);
		}
	};

	private void showResult(int result, String retMsg) {
		Intent intent = new Intent(this, BoxSwiperResultActivity.class);
		Bundle bundle = new Bundle();
		// result is 1 for success and 0 for failure; retMsg is null on success.
		bundle.putInt("result", result);
		bundle.putString("retMsg", retMsg);
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing here means that back from the result screen does not return to the recharge
		// form.
		finish();
	}
}
