/*
 * Displays the activity_transfer_order layout and nothing else; it keeps no state and handles no
 * input.
 */
package com.zalvovia.pay.aty.business.CreditCard;

import android.app.Activity;
import android.os.Bundle;

import com.calneria.tcpay.R;

/**
 * <p>
 * Description:信用卡还款订单
 */
public class CreditCardOrderActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer_order);
	}
}
