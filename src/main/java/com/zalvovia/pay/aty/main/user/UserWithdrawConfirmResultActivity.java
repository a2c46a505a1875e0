/*
 * Shows the outcome of a withdrawal request. onCreate reads isSuccess and msg from the "bundle"
 * extra put by UserWithdrawConfirmActivity and uses the flag to pick the result text, face image
 * and button colour. The buttons lead home, to UserActivity, or back.
 */
package com.zalvovia.pay.aty.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.UserActivity;

/**
 * 提现结果画面
 */
public class UserWithdrawConfirmResultActivity extends Activity{

	LinearLayout action_bar_left; //返回
	ImageView action_bar_right; //首页
	ImageView iv_pwd_update_reuslt; //结果图片
	
	/**
	 * Set once in onCreate. A bundle without the key leaves it false, so the failure look is
	 * shown.
	 */
	private boolean isSuccess = false; //提现结果
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reuses the pay-password result layout, which is why the view ids carry pwd_update names.
		setContentView(R.layout.activity_user_pay_pwd_confirm);
		action_bar_left = (LinearLayout) this.findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) this.findViewById(R.id.action_bar_right);
		
		Button bt_update_pay_pwd_confirm = (Button) this.findViewById(R.id.bt_update_pay_pwd_confirm);
		TextView tv_user_pwd_update_reuslt = (TextView) this.findViewById(R.id.tv_user_pwd_update_reuslt);
		TextView tv_user_pwd_update_msg = (TextView) this.findViewById(R.id.tv_user_pwd_update_msg);
		iv_pwd_update_reuslt = (ImageView) this.findViewById(R.id.iv_pwd_update_reuslt);
		TextView action_bar_title = (TextView)this.findViewById(R.id.action_bar_title);//主标题
		action_bar_right.setOnClickListener(new Button_Listener());
		action_bar_left.setOnClickListener(new Button_Listener());
		action_bar_title.setText(getString(R.string.operation_result));
		
		Bundle bundle = this.getIntent().getBundleExtra("bundle");
		isSuccess = bundle.getBoolean("isSuccess");
		
		// Success uses the happy face and the blue button; failure uses the sad face and the
		// orange one.
		if(isSuccess){
			
			tv_user_pwd_update_reuslt.setText(getString(R.string.withdraw_succeed));
			iv_pwd_update_reuslt.setImageResource(R.drawable.smiley_happy);
			bt_update_pay_pwd_confirm.setBackgroundResource(R.drawable.action_btn_blue_selector);
		}else{
			tv_user_pwd_update_reuslt.setText(getString(R.string.withdraw_failure));
			iv_pwd_update_reuslt.setImageResource(R.drawable.smiley_sad);
			bt_update_pay_pwd_confirm.setBackgroundResource(R.drawable.action_btn_orange_selector);
		}
		// The server's message is shown under the result in both cases.
		String msg = bundle.getString("msg");
		tv_user_pwd_update_msg.setText(msg);
		
		bt_update_pay_pwd_confirm.setOnClickListener(new Button_Listener());
	}
	
	class Button_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.action_bar_right:
				Intent toHome_intcet = new Intent(UserWithdrawConfirmResultActivity.this, AppCenterActivity.class);
				startActivity(toHome_intcet);
				finish();
				break;
			case R.id.bt_update_pay_pwd_confirm:
				// The confirm button leads to UserActivity and closes this screen.
				Intent intent = new Intent(UserWithdrawConfirmResultActivity.this,UserActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.action_bar_left:
				finish();
				break;

			default:
				break;
			}
		}
	}
	
}
