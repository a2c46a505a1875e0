/*
 * Shows the confirmation after a flight order is placed, filled from the FlightOrderReponseParams
 * passed under the "order" extra. onCreate only stores that object and onStart binds every view
 * from it. The button copies the order's identifying fields into a RechargeOrderReponseParams for
 * OrderActivity and closes this screen.
 */
package com.zalvovia.pay.aty.business.flight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.business.order.OrderActivity;
import com.zalvovia.pay.bean.FlightOrderReponseParams;
import com.zalvovia.pay.bean.RechargeOrderReponseParams;

/**
 * 机票下单成功页面
 */
public class FlightOrderActivity extends Activity implements View.OnClickListener {

	public static final String TAG = FlightOrderActivity.class.getSimpleName();

	// 标题
	LinearLayout actionBarLeft;
	ImageView actionBarRight;
	TextView actionBarTitle;

	TextView tv_startArriveDate;
	TextView tv_startArriveCity;
	TextView tv_registerinfo;
	TextView tv_contactsInfo;
	TextView tv_airTicketNum;
	TextView tv_airTicketCount;
	TextView tv_sendAdress;

	private FlightOrderReponseParams reponseParams;

	TableRow tr_sendAdress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_flight_activity);
		// The extra must be present under "order"; initView reads it without a null check.
		this.reponseParams = (FlightOrderReponseParams) getIntent().getExtras()
				.getSerializable("order");
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every start, so views are bound again whenever the screen returns to the
		// foreground.
		initView();

	}

	/**
	 * 初始化view
	 */
	private void initView() {

		this.actionBarTitle = (TextView) this.findViewById(R.id.action_bar_title);
		this.actionBarTitle.setText(getString(R.string.commit_order_succeed));

		this.actionBarLeft = (LinearLayout) this.findViewById(R.id.action_bar_left);
		// Both action bar items are hidden, leaving the button below as the way forward.
		this.actionBarLeft.setVisibility(View.GONE);

		this.actionBarRight = (ImageView) this.findViewById(R.id.action_bar_right);
		this.actionBarRight.setVisibility(View.GONE);

		this.tv_startArriveDate = (TextView) this
				.findViewById(R.id.tv_startArriveDate);

		this.tv_startArriveDate.setText(reponseParams.getStartTime() + " "
				+ StringUtil.getStringToTimeFormat(reponseParams.getArriveTime()));

		this.tv_startArriveCity = (TextView) this
				.findViewById(R.id.tv_startArriveCity);
		this.tv_startArriveCity.setText(reponseParams.getLineStartName() + "-"
				+ reponseParams.getLineArriveName());

		this.tv_registerinfo = (TextView) this.findViewById(R.id.tv_registerinfo);
		// Each "&" in the registration info becomes a line break and a final newline is added, so
		// "A&B" displays as A and B on separate lines.
		this.tv_registerinfo.setText(reponseParams.getRegisterinfo()
				.replaceAll("&", "\n") + "\n");

		this.tv_contactsInfo = (TextView) this.findViewById(R.id.tv_contactsInfo);
		this.tv_contactsInfo.setText(reponseParams.getContactsInfo());

		this.tv_airTicketNum = (TextView) this.findViewById(R.id.tv_airTicketNum);
		this.tv_airTicketNum.setText(reponseParams.getAirTicketNum()
				+ getString(R.string.ticket));

		this.tv_airTicketCount = (TextView) this
				.findViewById(R.id.tv_airTicketCount);
		this.tv_airTicketCount.setText("￥" + reponseParams.getPayAmt()
				+ getString(R.string.yuan));

		this.tv_sendAdress = (TextView) this.findViewById(R.id.tv_sendAdress);
		this.tv_sendAdress.setText(reponseParams.getSendAdress());

		this.tr_sendAdress = (TableRow) this.findViewById(R.id.tr_sendAdress);
		// The delivery address row is shown only when an address is present.
		if (StringUtil.isEmpty(reponseParams.getSendAdress())) {
			this.tr_sendAdress.setVisibility(View.GONE);
		} else {
			this.tr_sendAdress.setVisibility(View.VISIBLE);
		}

		Button next_button = (Button) findViewById(R.id.next_button);
		next_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_button:// 查看订单状态
			Intent intent = new Intent(this, OrderActivity.class);
			Bundle bundle = new Bundle();

			// OrderActivity receives the order as a RechargeOrderReponseParams, so merName,
			// orderId, orderTime, payAmt and torderId are copied across and no other flight field
			// is passed.
			RechargeOrderReponseParams reponseParam = new RechargeOrderReponseParams();
			reponseParam.setMerName(this.reponseParams.getMerName());
			reponseParam.setOrderId(this.reponseParams.getOrderId());
			reponseParam.setOrderTime(this.reponseParams.getOrderTime());
			reponseParam.setPayAmt(this.reponseParams.getPayAmt());
			reponseParam.setTorderId(this.reponseParams.getTorderId());
			bundle.putSerializable("order", reponseParam);
			intent.putExtras(bundle);
			startActivity(intent);

			// Finishing removes this confirmation from the back stack.
			this.finish();
			break;
		default:
			// Only next_button uses this listener, so any other id is treated as an error.
			throw new IllegalArgumentException(getString(R.string.click_key_error));
		}
	}

}
