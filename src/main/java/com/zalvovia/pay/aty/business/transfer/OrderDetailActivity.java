/*
 * Shows the order detail layout and nothing else; it reads no intent data and wires no listeners.
 */
package com.zalvovia.pay.aty.business.transfer;

import android.os.Bundle;

import com.calneria.tcpay.R;
import com.zalvovia.pay.base.BaseActivity;

public class OrderDetailActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderdetail);
	}
}
