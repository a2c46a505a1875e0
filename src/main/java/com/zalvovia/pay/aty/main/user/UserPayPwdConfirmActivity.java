/*
 * Shows the result of a password change, using the "bundle" extra filled by the update screens.
 * isSuccess chooses the smiley image and the button style, msg fills the message text, and type (0
 * or 1) chooses the title text. The confirm button then routes by result and type: a successful
 * type 1 change opens LoginActivity for a result, and its return leads to AppCenterActivity. Every
 * other case opens UserActivity and closes this screen.
 */
package com.zalvovia.pay.aty.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;

public class UserPayPwdConfirmActivity extends Activity {

	/**
	 * Read once from the bundle in onCreate, then read again by the confirm button handler.
	 */
	private boolean isSuccess = false;
	private int type;
	ImageView iv_pwd_update_reuslt;
	LinearLayout action_bar_left;
	ImageView action_bar_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_pay_pwd_confirm);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		Button bt_update_pay_pwd_confirm = (Button) findViewById(R.id.bt_update_pay_pwd_confirm);
		TextView tv_user_pwd_update_reuslt = (TextView) findViewById(R.id.tv_user_pwd_update_reuslt);
		TextView tv_user_pwd_update_msg = (TextView) findViewById(R.id.tv_user_pwd_update_msg);
		iv_pwd_update_reuslt = (ImageView) findViewById(R.id.iv_pwd_update_reuslt);
		TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		
		action_bar_right.setOnClickListener(new Button_Listener());
		action_bar_left.setOnClickListener(new Button_Listener());
		action_bar_title.setText(getString(R.string.operation_result));

		// Both update screens put their extras inside this one nested Bundle; getBoolean and
		// getInt give false and 0 for missing keys.
		Bundle bundle = getIntent().getBundleExtra("bundle");

		isSuccess = bundle.getBoolean("isSuccess");
		if (isSuccess) {
			iv_pwd_update_reuslt.setImageResource(R.drawable.smiley_happy);
			bt_update_pay_pwd_confirm
					.setBackgroundResource(R.drawable.action_btn_blue_selector);
		} else {
			iv_pwd_update_reuslt.setImageResource(R.drawable.smiley_sad);
			bt_update_pay_pwd_confirm
					.setBackgroundResource(R.drawable.action_btn_orange_selector);
		}
		// Read before any click can reach the handler, so the confirm button always sees this
		// value.
		type = bundle.getInt("type");
		String msg = bundle.getString("msg");
		tv_user_pwd_update_msg.setText(msg);

		bt_update_pay_pwd_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSuccess) {
					// 登录密码修改
					if (type == 1) {
						// 跳转登录页面
						Intent intent = new Intent(
								UserPayPwdConfirmActivity.this,
								LoginActivity.class);
						// Request code 10 is not checked; any return from LoginActivity reaches
						// onActivityResult.
						startActivityForResult(intent, 10);
					} else { // 支付密码修改
						Intent intent = new Intent(
								UserPayPwdConfirmActivity.this,
								UserActivity.class);
						startActivity(intent);
						finish();
					}
				} else {
					Intent intent = new Intent(UserPayPwdConfirmActivity.this,
							UserActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});

		// On success the server message is hidden and only the fixed success title shows. On
		// failure the failure title and the server message both stay visible. A type other than 0
		// or 1 leaves the title text unset.
		if (type == 0) {

			if (isSuccess) {
				tv_user_pwd_update_msg.setVisibility(View.GONE);
				tv_user_pwd_update_reuslt
						.setText(getString(R.string.change_pay_password_succeed));
			} else {
				tv_user_pwd_update_reuslt
						.setText(getString(R.string.change_pay_password_failure));
			}

		} else if(type ==1){

			if (isSuccess) {
				tv_user_pwd_update_msg.setVisibility(View.GONE);
				tv_user_pwd_update_reuslt
						.setText(getString(R.string.change_login_password_succeed));
			} else {
				tv_user_pwd_update_reuslt
						.setText(getString(R.string.change_login_password_failure));
			}

		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Runs for any request code and result code, so returning from LoginActivity always opens
	    // AppCenterActivity and closes this screen.
	    super.onActivityResult(requestCode, resultCode, data);
	    Intent intent = new Intent(this, AppCenterActivity.class);
		startActivity(intent);
		finish();
	    
	}
	/**
	 * Here the right action bar icon opens LoginActivity, while on the update screens it opens
	 * AppCenterActivity.
	 */
	class Button_Listener implements OnClickListener {
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.action_bar_left:
				finish();
				break;
			case R.id.action_bar_right:
				intent = new Intent(UserPayPwdConfirmActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;

			}
		}
	}
}
