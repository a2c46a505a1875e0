/*
 * Shows an order confirmation built from the launching Intent's extras, then on confirm routes to
 * the card-reader activity that matches the user's bound device type. init reads the extras once
 * into the views and fields. confrim later reads the amount, order id and fee back from those
 * views, plus the raw fee extra, to build the reader Intent. With no device bound, a dialog sends
 * the user to UserActivity, and an unmatched device type shows a toast and stops. Any exception
 * from confrim shows a toast and closes the screen.
 */
package com.zalvovia.pay.aty.business.cardtransfer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.C821.BluthPosActivity;
import com.zalvovia.pay.aty.business.box.BoxActivity;
import com.zalvovia.pay.aty.business.boxIc.BoxIcActivity;
import com.zalvovia.pay.aty.business.qpos.QposActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.business.bbpos.BbPosActivity;

public class TransferConfirm extends BaseActivity implements View.OnClickListener {

	private LinearLayout actionLeft;
	private ImageView actionRight;
	private TextView actionTitle;

	private TextView receiveCard;
	private TextView receiveName;
	private TextView receiveAmt;
	private TextView receiveFee;
	private TextView receiveOrderId;
	private Button btn_confirm;
	private String productId;
	private String action;

	private String userId;
	private EncryptManager encryptManager;
	/**
	 * The launching Intent, kept so confrim can reread the raw fee extra in hundredths.
	 */
	private Intent confirmIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer_confirm);
		init();
	}

	public void init() {
		confirmIntent = getIntent();
		actionLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionLeft.setOnClickListener(this);
		actionRight = (ImageView) findViewById(R.id.action_bar_right);
		actionRight.setOnClickListener(this);
		actionTitle = (TextView) findViewById(R.id.action_bar_title);
		receiveCard = (TextView) findViewById(R.id.receive_card);
		receiveName = (TextView) findViewById(R.id.receive_name);
		receiveAmt = (TextView) findViewById(R.id.receive_amt);
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		productId = confirmIntent.getStringExtra("productId");
		// Product id 1 hides the receiver-name row and relabels the confirm button; any other
		// product shows the passed receiver name.
		if ("1".equals(productId)) {
			((LinearLayout) findViewById(R.id.receiveer_name)).setVisibility(View.GONE);
			btn_confirm.setText("确认还款");
		} else {
			receiveName.setText(confirmIntent.getStringExtra("receiveName"));
		}
		receiveFee = (TextView) findViewById(R.id.receive_fee);
		receiveOrderId = (TextView) findViewById(R.id.receive_orderId);
		actionTitle.setText("订单确认");
		receiveCard.setText(confirmIntent.getStringExtra("receiveCard"));
		String amount = confirmIntent.getStringExtra("receiveAmt");
		// A whole amount gets two decimals appended, e.g. 100 becomes 100.00; a value that already
		// contains a dot is shown as given.
		if(!StringUtil.isEmpty(amount) && amount.indexOf(".") == -1){
			amount = amount + ".00";
		}
		receiveAmt.setText(amount );
			
		String fee = confirmIntent.getStringExtra("receiveFee");
		// The fee extra is in hundredths and is shown divided by 100 as a double, e.g. 150 becomes
		// 1.5; an empty or null fee is shown as it is.
		if(!StringUtil.isEmpty(fee)){
			fee = Double.parseDouble(confirmIntent.getStringExtra("receiveFee"))/100+"";
		}
		receiveFee.setText(fee);
		receiveOrderId.setText(confirmIntent.getStringExtra("receiveOrderId"));
		userId = confirmIntent.getStringExtra("userId");
		action = confirmIntent.getStringExtra("action");
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
			Intent in = new Intent(TransferConfirm.this, AppCenterActivity.class);
			startActivity(in);
			finish();
			break;
		case R.id.btn_confirm:
			// Any exception thrown while building or starting the reader Intent ends in a toast
			// and finishes this screen.
			try {
				confrim();

			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "发卡方不允许该卡在本终端进行交易,请重新填写转账信息", Toast.LENGTH_SHORT).show();
				finish();
				e.printStackTrace();

			}
			break;
		default:
			break;
		}
	}

	private void confrim() {
		Intent intent = new Intent();
		// A null or empty hardware type means no device is bound, so only the dialog is shown and
		// no reader is started.
		if (app.getBaseBean().getHard_type() == null || "".equals(app.getBaseBean().getHard_type())) {
			Dialog dialog = new AlertDialog.Builder(TransferConfirm.this).setMessage("您还没有绑定设备，请去用户中心绑定").setPositiveButton("OK,去绑定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent in = new Intent();
					in.setClass(TransferConfirm.this, UserActivity.class);
					startActivity(in);
					dialog.dismiss();
				}
			}).create();

			dialog.show();
		}
		else {
			// Each supported hardware type code selects its own reader activity, and some also add
			// a type extra; the code 4 branch additionally passes the displayed amount, order id
			// and fee.
			if ("2".equals(app.getBaseBean().getHard_type())) {
				intent.setClass(TransferConfirm.this, BoxActivity.class);
			} else if ("9".equals(app.getBaseBean().getHard_type())) {
				intent.setClass(TransferConfirm.this, BbPosActivity.class);
				intent.putExtra("type", "recive");
			} else if ("8".equals(app.getBaseBean().getHard_type())) {
				intent.setClass(TransferConfirm.this, BluthPosActivity.class);
				intent.putExtra("type", "chongzhi");
			}else if("6".equals(app.getBaseBean().getHard_type())) {
				//IC卡盒子
				intent.setClass(TransferConfirm.this, BoxIcActivity.class);
			}else if("4".equals(app.getBaseBean().getHard_type())) {
				//QPOS
				intent.setClass(TransferConfirm.this, QposActivity.class);
				intent.putExtra("type", "chongzhi");
				intent.putExtra("receiveAmt", receiveAmt.getText().toString());
				intent.putExtra("torderId", receiveOrderId.getText().toString());
				intent.putExtra("receiveFee", receiveFee.getText().toString());
			}else {
				// Any code not matched above stops here with a toast, before any extras are added.
				Toast.makeText(TransferConfirm.this, "暂不支持此设备", Toast.LENGTH_LONG).show();
				return;
			}
			// The reader is started only when the raw fee extra and the displayed amount and order
			// id are all non-empty; otherwise the click does nothing further.
			if (!StringUtil.isEmpty(confirmIntent.getStringExtra("receiveFee")) && !StringUtil.isEmpty(receiveAmt.getText().toString().trim()) && !StringUtil.isEmpty(receiveOrderId.getText().toString().trim())) {
				intent.setAction("com.zalvovia.pay.box_action.get_card_info");
				// The total is the amount plus the fee extra moved two decimal places left,
				// rounded half-up to two decimals, e.g. amount 100.00 and fee 150 give 101.50.
				String amt = new BigDecimal(receiveAmt.getText().toString().trim()).add(new BigDecimal(confirmIntent.getStringExtra("receiveFee").trim()).movePointLeft(2)).setScale(2, RoundingMode.HALF_UP).toPlainString();
				String cardnum = receiveCard.getText().toString().trim();

				intent.putExtra("amt", amt);
				intent.putExtra("action", "3");
				// Only the first six and last four digits of the receiving card are passed, e.g.
				// 6222021234567890 becomes 6222027890.
				intent.putExtra("cardnum", cardnum.substring(0, 6) + cardnum.substring(cardnum.length() - 4, cardnum.length()));
				intent.putExtra("userId", userId);
				// Product 1 maps to operType 6 and product 2 to operType 7; any other product adds
				// no operType.
				if (productId.equals("1")) {

					intent.putExtra("operType", "6");
				} else {
					if (productId.equals("2")) {
						intent.putExtra("operType", "7");
					}
				}
				intent.putExtra("torderId", receiveOrderId.getText().toString().trim());
				startActivity(intent);
			}
		}
	}

}
