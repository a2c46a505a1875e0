/*
 * Shows the recharge description screen, titling the action bar with the recharge description
 * string and sending its three controls to one click listener class. The back button and the left
 * action bar area close the screen. The right icon opens the app center and then closes this
 * screen, so this screen is not left behind it.
 */
package com.zalvovia.pay.aty.business.recharge;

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

/******************************
 * 
 * 充值业务说明
 * 
 *****************************/
public class ReadRechargeBookActivity extends Activity {
	public static final String TAG=ReadRechargeBookActivity.class.getSimpleName();
	LinearLayout  action_bar_left;
	ImageView action_bar_right;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_recharge_business);
		Button  bt_back = (Button) findViewById(R.id.bt_back);
		TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_right.setOnClickListener(new Button_Listener());
		action_bar_left.setOnClickListener(new Button_Listener());
		bt_back.setOnClickListener(new Button_Listener());
		action_bar_title.setText(getString(R.string.recharge_description));
	}
	
	/**
	 * Each view gets its own instance, but all instances dispatch on the clicked view's id. Ids
	 * not listed are ignored.
	 */
	class  Button_Listener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.action_bar_left:
				finish();
				break;
			case R.id.bt_back:
				finish();
				break;
            case R.id.action_bar_right:
    			Intent intent = new Intent(ReadRechargeBookActivity.this, AppCenterActivity.class);
    			startActivity(intent);
    			finish();
				break;
			default:
				break;
			}

		}
		
	}


}
