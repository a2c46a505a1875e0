/*
 * Shows the transfer order layout opened from the payee screen, reading no intent data and wiring
 * no listeners.
 */
package com.zalvovia.pay.aty.business.transfer;

import android.app.Activity;
import android.os.Bundle;

import com.calneria.tcpay.R;

public class TransferOrderActivity extends Activity{
	@Override
	   public void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.activity_transfer_order);
	   }

}
