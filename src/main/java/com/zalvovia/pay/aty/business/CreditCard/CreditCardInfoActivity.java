/*
 * Shows a screen whose next button opens CreditCardOrderActivity. The button is looked up and
 * given this activity as click listener in onStart rather than onCreate, so that setup runs again
 * each time the activity becomes visible.
 */
package com.zalvovia.pay.aty.business.CreditCard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calneria.tcpay.R;

/**
 * <p>
 * Description:信用卡还款
 */
public class CreditCardInfoActivity extends Activity implements View.OnClickListener {

	private final static String TAG = CreditCardInfoActivity.class
			.getSimpleName();

	private Button btnNext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payee_info);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initView();
	}

	private void initView() {
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.btn_next:
			Intent intent = new Intent();
			intent.setClass(this, CreditCardOrderActivity.class);
			startActivity(intent);
			break;
		default:
			// Only btn_next is registered with this listener, so any other view id reaching here
			// throws.
			throw new IllegalArgumentException(getString(R.string.click_key_error));
		}
	}
}
