/*
 * Shows the full detail of one transaction chosen in the balance list, from the map passed in the
 * intent under "orderinfo". The sign of tv_amt chooses the income or expense label and the colour,
 * and the other tv_* values fill their text views. Any click registered here closes the screen.
 */
package com.minotec.ktb.aty.business.userbalance;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minotec.framework.utils.AmountUtils;
import com.calneria.tcpay.R;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.SerializableMap;

import java.util.HashMap;
import java.util.Map;

public class BalanceOfpayResultActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView seq_tv;// 流水号
	private TextView type_tv;// 交易类型
	private TextView pay_tv;// 收支金额
	private TextView time_tv;// 交易时间
	private TextView amount_tv;// 剩余金额
	private TextView momo_tv;// 备注

	private LinearLayout actionLeft;
	private ImageView actionRight;
	private TextView actionTitle;
	private Map<String, Object> map;
	private TextView paytype;
	private SerializableMap serializableMap;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_pay);
		map = new HashMap<String, Object>();
		// The extras must carry a SerializableMap under "orderinfo", as the list screen's row
		// click puts there.
		serializableMap = (SerializableMap) getIntent().getExtras().get(
				"orderinfo");
		map = serializableMap.getMap();
		initView();
	}

	private void initView() {
		actionLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionRight = (ImageView) findViewById(R.id.action_bar_right);
		actionTitle = (TextView) findViewById(R.id.action_bar_title);
		actionRight.setVisibility(View.GONE);
		actionTitle.setText("收支详情");
		actionLeft.setOnClickListener(this);

		seq_tv = (TextView) findViewById(R.id.seq_tv);// 流水号
		type_tv = (TextView) findViewById(R.id.type_tv);//交易类型
		pay_tv = (TextView) findViewById(R.id.pay_tv);//收支金额
		time_tv = (TextView) findViewById(R.id.time_tv);//交易时间
		amount_tv = (TextView) findViewById(R.id.amount_tv);//剩余金额
		momo_tv = (TextView) findViewById(R.id.momo_tv);//备注
		paytype = (TextView) findViewById(R.id.paytype);//类型

		// Example: "-30.00" gives the expense label, splitAmount("30.00") and smallgreen; a value
		// without a minus gives the income label in red.
		if (map.get("tv_amt").toString().indexOf("-") != -1) {
			paytype.setText("支出：");
			pay_tv.setText(AmountUtils.splitAmount(map.get("tv_amt").toString()
					.replace("-", "")));
			pay_tv.setTextColor(getResources().getColor(R.color.smallgreen));
		} else {
			paytype.setText("收入：");
			pay_tv.setText(AmountUtils.splitAmount(map.get("tv_amt").toString()
					.replace("+", "")));
			pay_tv.setTextColor(getResources().getColor(R.color.red));
		}
		// The list screen puts all of these keys for every row, so a null value would make
		// toString throw; type_tv shows the raw type code, not its text.
		seq_tv.setText(map.get("tv_acountSeq").toString());
		type_tv.setText(map.get("tv_ttransactionType").toString());
		time_tv.setText(map.get("tv_ttransactionDate").toString());
		amount_tv.setText(AmountUtils.splitAmount(map.get("tv_balance").toString()));
		momo_tv.setText(map.get("tv_memo").toString());
	}

	@Override
	public void onClick(View v) {
		// Only the action bar's left view is registered, so this click goes back.
		finish();
	}
}
