/*
 * Collects a payment number for a water or electricity bill. It forwards that number, with the
 * bill type and city code received from the launching intent, to the payment code entry screen.
 * The back area closes the screen.
 */
package com.zalvovia.pay.aty.business.water;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.zalvovia.pay.base.BaseActivity;

/**************************************************************
 * 缴费页面（水电）
 **************************************************************/
public class PaymenSelectActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Bill type from the "type" extra: 1 titles the screen for water and 2 for electricity. The
	 * default 0, or any other value, keeps the layout's own title.
	 */
	private int type;
	private String cityNum;
	private LinearLayout back_iv;
	private TextView class_title_tv;
	private EditText payorderid_et;
	private Button next_bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_payment);
		initView();
	}

	public void initView(){

		Intent in = getIntent();
		type = in.getIntExtra("type", 0);
		// Read under the key "cityNum" but forwarded under "city_code". It is null when the
		// launcher sets no such extra.
		cityNum = in.getStringExtra("cityNum");
		back_iv = (LinearLayout) findViewById(R.id.back_iv);
		class_title_tv= (TextView) findViewById(R.id.class_title_tv);
		payorderid_et = (EditText) findViewById(R.id.payorderid_et);
		next_bt = (Button) findViewById(R.id.next_bt);
		if(type==1){
			class_title_tv.setText("自来水缴费");
		}else if(type==2){
			class_title_tv.setText("电力缴费");
		}
		next_bt.setOnClickListener(this);
		back_iv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		case R.id.next_bt:
			// The input is trimmed first, so an entry of only spaces counts as empty and only
			// shows a toast asking for the payment number.
			String QUERY_NO=payorderid_et.getText().toString().trim();
	
			if(StringUtil.isEmpty(QUERY_NO)){
				Toast.makeText(this, "请输入缴费编号", Toast.LENGTH_SHORT).show();
			}else{
				Intent payIn  = new Intent(this,WritepayamentCodeActivity.class);
				payIn.putExtra("type", type);
				payIn.putExtra("QUERY_NO", QUERY_NO);
				payIn.putExtra("city_code", cityNum);
				startActivity(payIn);
			}
			break;
		}
	}

}
