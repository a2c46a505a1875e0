/*
 * Confirms a recharge order received as the serializable "order" extra and asks the user for a
 * payment method. The label of the checked radio button is stored on each change. The next button
 * sends the same order object under "_order" to Pay4AccountActivity when account balance is
 * chosen. The prepaid card choice only shows a notice.
 */
package com.zalvovia.pay.aty.business.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calneria.tcpay.R;
import com.zalvovia.pay.bean.RechargeOrderReponseParams;

/**
 * Same flow as the game recharge confirmation, but it uses the result_activity layout and the
 * RechargeOrderReponseParams order type.
 */
public class OrderActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    
    public static final String TAG = OrderActivity.class.getSimpleName();
    
    /** 初始化界面控件 **/
    private TextView actionBarTitle;
    private LinearLayout actionBarLeft;
    private ImageView actionBarRight;
    
    /** 商户订单   **/
    private RechargeOrderReponseParams reponseParams;
    
    // 订单明细
    private TextView prod_name,orderID,rechargeValue,orderValue;
    private RadioGroup pay_way;
    
    //支付方式
    private String str_pay_way = null;
    
    /**
     * Reads the "order" extra before setting the layout; the views that show it are filled in
     * onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 获得 关联的 请求对象 参数
        Bundle extras = getIntent().getExtras();
        
        // Throws if the launching intent carries no extras; a missing "order" key leaves this
        // field null until initView dereferences it.
        reponseParams = (RechargeOrderReponseParams) extras.getSerializable("order");
        
        setContentView(R.layout.result_activity); //设置 XML 窗口
        
    }
    
    /**
     * initView runs on every onStart, so the views are looked up and refilled each time the screen
     * becomes visible.
     */
    @Override 
    protected void onStart() {
    	
    	super.onStart();
    	
    	// 初始化界面
    	initView();
	}

	/**
	 * 初始化界面
	 */
	private void initView(){
        
        prod_name = (TextView)findViewById(R.id.prod_name);
        prod_name.setText(reponseParams.getMerName());
        
        orderID = (TextView)findViewById(R.id.orderID);
        orderID.setText(reponseParams.getOrderId());
        
        rechargeValue = (TextView)findViewById(R.id.rechargeValue);
        // The view named rechargeValue receives the order time.
        rechargeValue.setText(reponseParams.getOrderTime());
        
        orderValue = (TextView)findViewById(R.id.orderValue);
        // The amount is shown with a literal "(元)" suffix rather than a string resource.
        orderValue.setText(reponseParams.getPayAmt() +  "(元)");
        
        pay_way=(RadioGroup) findViewById(R.id.pay_way);
        pay_way.setOnCheckedChangeListener(this);
        
        actionBarTitle = (TextView)findViewById(R.id.action_bar_title);
        actionBarTitle.setText(getString(R.string.commit_order_succeed));
        
        // Both action bar buttons are hidden, so next_button is the only on-screen way forward.
        actionBarLeft = (LinearLayout)findViewById(R.id.action_bar_left);
        actionBarLeft.setVisibility(View.GONE);
        
        actionBarRight = (ImageView)findViewById(R.id.action_bar_right);
        actionBarRight.setVisibility(View.GONE);
        
        /** 初始化按键 **/
        Button next_button = (Button)findViewById(R.id.next_button);
        next_button.setOnClickListener(this);
        
	}
    
	/**
	 * 按键响应事件
	 */
    @Override
    public void onClick(View v) {
        
        switch(v.getId()){
            
        case R.id.next_button:
            
            // With no method picked yet, a centered toast is shown and the screen stays open.
            if(null == str_pay_way){
            	Toast toast = Toast.makeText(this, getString(R.string.pleace_select_pay_way), Toast.LENGTH_SHORT);
            	toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
            }else{
	            Intent intent = new Intent();
	            
	            //余额支付
	            if(str_pay_way.equals(getString(R.string.pay_by_account))){
		            // 跳转到 支付界面         
	            	Bundle bundle = new Bundle();                    
	            	// Forwards the same order object received in onCreate, under the key the
	            	// payment screen reads.
	            	bundle.putSerializable("_order", this.reponseParams);
		            intent.putExtras(bundle);
		            intent.setClass(this, Pay4AccountActivity.class);
		            
		            startActivity(intent);
		            // Finishing here keeps back navigation from the payment screen from returning
		            // to this confirmation.
		            finish();
	            }
	            //预付卡支付
	            else if(str_pay_way.equals("预付卡支付")){
	            	
	            	Toast toast = Toast.makeText(this, "测试阶段，敬请期待 ！", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
	            }
            }
            break;  
            
        default:
            // Only next_button registers this listener, so any other id throws with the
            // click_key_error message.
            throw new IllegalArgumentException(getString(R.string.click_key_error));
        	
        }
    }
    
    
    /**
     * Passes the result straight to the superclass, and no result is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    //选中的支付方式
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 // The payment method is taken from the checked button's label, so layout labels must
		 // match the strings that onClick compares with.
		 RadioButton rb = (RadioButton) findViewById(group.getCheckedRadioButtonId());
		 str_pay_way = rb.getText().toString();
		
	}
	
	
}
