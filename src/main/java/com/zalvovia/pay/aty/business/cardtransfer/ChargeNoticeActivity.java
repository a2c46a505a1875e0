/*
 * Shows the fixed transfer notice page: it loads the businessnotice layout, sets the action-bar
 * title, and closes itself when the left action-bar button is tapped.
 */
package com.zalvovia.pay.aty.business.cardtransfer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calneria.tcpay.R;

/**
 * 《转账业务须知》（转账页面的须知链接打开）
 */
public class ChargeNoticeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.businessnotice);
		TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText("转账业务须知");
		findViewById(R.id.action_bar_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing returns no result, so the screen that opened this one simply resumes.
				finish();
			}
		});
	}
}
