/*
 * Runs the More tab: it marks its own tab, shows the app version, and handles clicks from both the
 * tab bar and its own rows in one onClick. Tab clicks go to changeTab; the rows share a text, open
 * real-name authentication, log out, or ask the server for a newer version. The version check
 * initializes encryptManager before sending, and upgradeHandler verifies the reply with that same
 * manager.
 */
package com.zalvovia.pay.aty.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.InterfaceUtil;
import com.minotec.framework.utils.StringUtil;
import com.zalvovia.pay.aty.main.more.AuthenticationListActivity;
import com.zalvovia.pay.base.BaseMainActivity;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

/**
 * 更多（第四个选项卡）：分享、检查新版本、实名认证、退出登录
 */
public class MoreActivity extends BaseMainActivity {

	/**
	 * Set only in attemptVersionUpgrade and read by upgradeHandler, so a reply is verified with
	 * the manager of the request that caused it.
	 */
	private EncryptManager encryptManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_more);
		changeRadioBtnStatus(R.id.more_setting_tab_index);
		initView();
	}

	private void initView() {
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText("更多");
		findViewById(R.id.tr_app_share).setOnClickListener(this);
		findViewById(R.id.tr_app_upgrade).setOnClickListener(this);
		findViewById(R.id.tr_user_authentication).setOnClickListener(this);
		findViewById(R.id.tr_user_logout).setOnClickListener(this);
		TextView tv_version = (TextView) findViewById(R.id.tv_version);
		// Shown as "V" followed by whatever InterfaceUtil.getAppVersion returns.
		tv_version.setText("V" + InterfaceUtil.getAppVersion(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_center_tab_index:
		case R.id.trade_log_tab_index:
		case R.id.user_center_tab_index:
			changeTab(v.getId());
			break;
		// Tapping the tab that is already shown does nothing.
		case R.id.more_setting_tab_index:
			break;
		case R.id.tr_app_share:
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, "我在用这个支付应用：手机充值、转账、信用卡还款、刷卡收款都能办。");
			// Wrapped in a chooser so the user picks the sharing app each time instead of a
			// remembered default.
			startActivity(Intent.createChooser(share, "分享"));
			break;
		case R.id.tr_app_upgrade:
			attemptVersionUpgrade();
			break;
		case R.id.tr_user_authentication:
			startActivity(new Intent(this, AuthenticationListActivity.class));
			break;
		case R.id.tr_user_logout:
			app.logout();
			Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
			// After logout the app center tab is opened and this screen is finished, so back
			// cannot reach the logged-out More page.
			changeTab(R.id.app_center_tab_index);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 检查新版本（0001）
	 */
	private void attemptVersionUpgrade() {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		// The request string comes ready-built from RequestParamesUtil; this screen does not sign
		// it itself.
		String request = RequestParamesUtil.versionUpgrade(app, encryptManager);
		upgradeHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, request);
	}

	private HttpsHandler upgradeHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			BaseResponseParams response = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
			boolean flag = false;
			try {
				flag = encryptManager.verifyMobRequestSign(response.getResParamNames(), response.getResMap());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed or throwing verification only shows a toast; no version text appears.
			if (!flag) {
				Toast.makeText(MoreActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty server message is read as already up to date; any other message is shown as
			// the server wrote it.
			String text = StringUtil.isEmpty(response.getRetMsg())
					? getString(R.string.check_new_version_latest) : response.getRetMsg();
			Toast.makeText(MoreActivity.this, text, Toast.LENGTH_SHORT).show();
		}
	};
}
