/*
 * Shows the outcome of a box operation (payment, unbind, bind state or balance check), chosen by
 * the integer "result" in the launching intent's extras, with "retMsg" or "balance" as detail
 * text. onCreate copies the extras, onStart wires the action bar and confirm button, and onResume
 * fills the views. The title view found in onStart is used by onResume, which the lifecycle runs
 * later. The back area and confirm button close the screen; the right icon opens AppCenterActivity
 * first.
 */
package com.zalvovia.pay.aty.business.box;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.main.AppCenterActivity;

public class BoxSwiperResultActivity extends Activity implements View.OnClickListener {
	private static final String TAG = BoxSwiperResultActivity.class.getSimpleName();

	/**
	 * Starts empty, so without extras getInt("result") returns 0 and the failure layout is shown
	 * with a null retMsg.
	 */
	private Bundle bundle = new Bundle();
	private TextView action_bar_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_box_result);

		// Extras are kept only when present; otherwise bundle stays empty.
		if (getIntent() != null) {
			if (getIntent().getExtras() != null)
				bundle = getIntent().getExtras();
			else
				Toast.makeText(BoxSwiperResultActivity.this, getString(R.string.miss_date), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		initView();
	}

	private void initView() {
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_right.setOnClickListener(this);
		action_bar_left.setOnClickListener(this);
		Button mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
		mBtnConfirm.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TextView tvResult = (TextView) findViewById(R.id.tv_result);

		// type "1" sets a payment-failed text, but every result from 0 to 6 overwrites it in the
		// switch below; it remains only for other result values.
		if ("1".equals(getIntent().getStringExtra("type"))) {
			tvResult.setText("付款失败");
		}

		TextView tvRetMsg = (TextView) findViewById(R.id.tv_ret_msg);
		Drawable drawable = getResources().getDrawable(R.drawable.smiley_happy);
		// setCompoundDrawables draws a drawable within its current bounds, so both icons first get
		// their minimum size as bounds.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

		Drawable drawable2 = getResources().getDrawable(R.drawable.smiley_sad);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		String retMsg;

		// Cases 0, 2, 4 and 5 show the sad icon with retMsg made visible; 1, 3 and 6 show the
		// happy icon. Only cases 3, 5 and 6 change the action bar title.
		switch (bundle.getInt("result")) {
		// failure

		case 0:
			tvResult.setText(getString(R.string.recharger_failure));
			tvResult.setCompoundDrawables(drawable2, null, null, null);
			tvRetMsg.setVisibility(View.VISIBLE);
			retMsg = bundle.getString("retMsg");
			tvRetMsg.setText(retMsg);
			break;

		// succeed
		case 1:
			tvResult.setText(getString(R.string.recharger_succeed));
			tvResult.setCompoundDrawables(drawable, null, null, null);
			break;

		// unbind error
		case 2:
			tvResult.setText(getString(R.string.unbind_error));
			tvResult.setCompoundDrawables(drawable2, null, null, null);
			tvRetMsg.setVisibility(View.VISIBLE);
			retMsg = bundle.getString("retMsg");
			tvRetMsg.setText(retMsg);
			break;
		case 3:
			tvResult.setText(getString(R.string.unbind_succeed));
			tvResult.setCompoundDrawables(drawable, null, null, null);
			action_bar_title.setText("解绑页面");
			// The detail text is cleared, but its visibility is left as the layout sets it.
			tvRetMsg.setText(null);
			break;
		// 盒子绑定状态
		case 4:
			tvResult.setText(getString(R.string.box_bind_state_error));
			tvResult.setCompoundDrawables(drawable2, null, null, null);
			tvRetMsg.setVisibility(View.VISIBLE);
			retMsg = bundle.getString("retMsg");
			tvRetMsg.setText(retMsg);
			break;
		// 盒子检测余额异常
		case 5:
			tvResult.setText(getString(R.string.check_bank_failure));
			tvResult.setCompoundDrawables(drawable2, null, null, null);
			tvRetMsg.setVisibility(View.VISIBLE);
			action_bar_title.setText("银行卡余额");
			retMsg = bundle.getString("retMsg");
			tvRetMsg.setText(retMsg);
			break;
		case 6:
			tvResult.setText(getString(R.string.check_bank_succeed));
			tvResult.setCompoundDrawables(drawable, null, null, null);
			tvRetMsg.setVisibility(View.VISIBLE);
			action_bar_title.setText("银行卡余额");
			String balance = bundle.getString("balance");
			tvResult.setTextColor(getResources().getColor(R.color.black_grey));
			// The balance string is appended after the bank_balance label, so a balance of "12.50"
			// shows as that label followed by 12.50.
			tvRetMsg.setText(getString(R.string.bank_balance) + balance);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
			Intent intent = new Intent(this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_confirm:
			finish();
			break;
		default:
			break;
		}
	}
}
