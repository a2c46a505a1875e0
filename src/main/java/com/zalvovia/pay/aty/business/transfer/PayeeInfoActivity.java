/*
 * Shows the payee information screen, whose next button opens the transfer order screen without
 * passing any extras.
 */
package com.zalvovia.pay.aty.business.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calneria.tcpay.R;

public class PayeeInfoActivity extends Activity implements View.OnClickListener{
	private static final String TAG = PayeeInfoActivity.class.getSimpleName();
	private Button btnNext;
	@Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.activity_payee_info);
	   }

	@Override
	protected void onStart() {
		super.onStart();
		// The view lookup and listener binding run on every start, not only on creation, so they
		// repeat each time the screen returns to the foreground.
		initView();
	}
	private void initView(){
		btnNext = (Button) findViewById(R.id.btn_next);
		btnNext.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_next:
				Intent intent = new Intent();
				intent.setClass(this, TransferOrderActivity.class);
				startActivity(intent);
				break;
			default:
				// Any view id other than the next button throws an IllegalArgumentException
				// carrying the click error string.
				throw new IllegalArgumentException(getString(R.string.click_key_error));
		}
	}
}
