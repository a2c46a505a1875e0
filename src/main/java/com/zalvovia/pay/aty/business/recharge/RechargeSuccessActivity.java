/*
 * Displays the outcome of a payment passed in the launching intent under the key "response". When
 * the pay status is "1" it fills the receipt table; otherwise it hides the table and shows a
 * failure message with a sad face. The action bar title is then picked from the operation type,
 * and in two cases from the transaction type. The result button, the action bar controls and the
 * back key all open the app center.
 */
package com.zalvovia.pay.aty.business.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.minotec.framework.utils.AmountUtils;
import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.ResponseParamspaysuccess;

import java.text.DecimalFormat;

/**************************************************************
 * 话费充值交易成功界面
 **************************************************************/
public class RechargeSuccessActivity extends BaseActivity {
	
    private ImageView       action_bar_right;
    private LinearLayout 	action_bar_left;
	private TextView action_bar_title;
	private TextView 		terSerialno_tv;
	private TextView 		issuingbank_tv;
	private TextView 		datetime_tv;
	private TextView 		transtype_tv;
	private TextView 		maskedpan_tv;
	private TextView 		orderamt_tv;
	private TextView 		referenceno;
	private TextView 		torderid_tv;
	private Button 			paysucess_bt;
	private TableLayout 	paystate_tbly;
	private TextView 		payresult;
	private ImageView 		face_img;
	private ResponseParamspaysuccess response;

	/**
	 * Shared by the left action bar area, the hidden right icon and the result button. It starts
	 * the app center without finishing this screen.
	 */
	View.OnClickListener listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Intent in = new Intent(RechargeSuccessActivity.this,AppCenterActivity.class);
			startActivity(in);
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.payresult);
		// getExtras() is read without a null check, so the launcher must supply the "response"
		// extra before initView runs.
		response=(ResponseParamspaysuccess)getIntent().getExtras().get("response");
		initView();
		setListener();
	}
	
	public void initView(){
		action_bar_left = (LinearLayout)this.findViewById(R.id.action_bar_left);
		action_bar_left.setOnClickListener(listener);
		action_bar_right = (ImageView)this.findViewById(R.id.action_bar_right);
		action_bar_right.setOnClickListener(listener);
		action_bar_right.setVisibility(View.GONE);
		action_bar_title =(TextView)this.findViewById(R.id.action_bar_title);
		action_bar_title.setText("");
		terSerialno_tv=(TextView)findViewById(R.id.terSerialno_tv);
		issuingbank_tv=(TextView)findViewById(R.id.issuingbank_tv);
		transtype_tv=(TextView)findViewById(R.id.transtype_tv);
		maskedpan_tv=(TextView)findViewById(R.id.maskedpan_tv);
		orderamt_tv=(TextView)findViewById(R.id.orderamt_tv);
		datetime_tv=(TextView)findViewById(R.id.datetime_tv);
		referenceno=(TextView)findViewById(R.id.referenceno);
		torderid_tv=(TextView)findViewById(R.id.torderid_tv);
		paysucess_bt=(Button)findViewById(R.id.paysucess_bt);
		paystate_tbly=(TableLayout)findViewById(R.id.paystate_tbly);
		payresult=(TextView)findViewById(R.id.payresult);
		face_img=(ImageView)findViewById(R.id.face_img);
		// Any exception thrown while filling the receipt, such as a non-numeric order amount, is
		// only printed. The views keep whatever state they reached.
		try {
			if(response.getPaySta().equals("1")){
				terSerialno_tv.setText(response.getTerSerialNo());
				issuingbank_tv.setText(response.getIssuingBank());
				// The generic pay/consume transaction label is shown as the mobile recharge label.
				// Any other type is shown as received.
				transtype_tv.setText(response.getTransType().equals("支付/消费")?"手机充值":response.getTransType());
				maskedpan_tv.setText(response.getMaskedPAN());
				// The amount is formatted to two decimals before splitting. For example, "12.5"
				// parses to 12.5 and formats to "12.50".
				double amount=Double.parseDouble(response.getOrderAmt());
				DecimalFormat format = new DecimalFormat("0.00");
				orderamt_tv.setText(AmountUtils.splitAmount(format.format(amount)));
				datetime_tv.setText(response.getDateTime());
				referenceno.setText(response.getReferenceNo());
				torderid_tv.setText(response.getTorderId());
			}else{

				paystate_tbly.setVisibility(View.GONE);
				payresult.setText("支付失败");
				face_img.setImageResource(R.drawable.smiley_sad);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The tests run in this order and the first match wins. An operation type of "101" with
		// the water transaction label therefore gets the water title, not the balance query title.
		// A null type, or one matching no test, leaves the title empty as cleared above.
		String operType=response.getOperType();
		if(operType != null){
			if(operType.equals("6")){
				action_bar_title.setText("信用卡还款");
			}else if(operType.equals("7")){
				action_bar_title.setText("卡卡转账");
			}else if(operType.equals("0")){
				action_bar_title.setText("话费充值");
			}else if(response.getTransType().equals("自来水缴费")){
				action_bar_title.setText("自来水缴费");
			}else if(response.getTransType().equals("电费缴费")){
				action_bar_title.setText("电费缴费");
			}else if(operType.equals("101")){
				action_bar_title.setText("查询余额");
			}else if(operType.equals("100")){
				action_bar_title.setText("收款");
			}else if(operType.equals("102")){
				action_bar_title.setText("消费撤销");
			}
		}
		
	}
	
	public void setListener(){
		paysucess_bt.setOnClickListener(listener);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The super call still runs afterwards, so the default back handling follows the app
		// center launch.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			//返回键按下时回到应用中心
			Intent appIntent = new Intent(RechargeSuccessActivity.this, AppCenterActivity.class);
			startActivity(appIntent);
		}
		return super.onKeyDown(keyCode, event);
	}
}
