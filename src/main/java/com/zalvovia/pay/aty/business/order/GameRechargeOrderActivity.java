/*
 * Confirms a game recharge order received as the serializable "order" extra and lets the user pick
 * a payment method from a radio group. The checked button's label is stored on each change. The
 * next button forwards the same order object under "_order" to Pay4AccountActivity when account
 * balance is chosen. The prepaid card choice only shows a notice.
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
import com.zalvovia.pay.bean.ResponseParams4RechargeGameOrder;

/**
 * 游戏充值  --》 生成订单 界面
 * @ClassName: GameRechargeOrderActivity 
 * @Description: 游戏充值确认订单
 *
 */
public class GameRechargeOrderActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    
	/** 日志打印标签  */
	private static final String TAG = GameRechargeOrderActivity.class.getSimpleName();
	
	/** 商户订单   **/
    private ResponseParams4RechargeGameOrder response;
    
    /** 初始化界面控件 **/
    private TextView prod_name,orderID,rechargeValue,orderValue;
    private RadioGroup pay_way;
    
    //支付方式
    private String str_pay_way = null;
    
    /**
     * Expects an extras bundle holding an "order" entry; the views that display it are bound
     * later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_game_confirm); //设置 XML 窗口
        
        // 获得 关联的 请求对象 参数
        Bundle extras = getIntent().getExtras();

        response = (ResponseParams4RechargeGameOrder) extras.getSerializable("order");
    }
    
    /**
     * initView runs on every onStart, so the views are looked up and filled again each time the
     * screen becomes visible.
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
        
		 /** 设置标题  */
        TextView actionBarTitle = (TextView)findViewById(R.id.action_bar_title);
        actionBarTitle.setText(getString(R.string.commit_order_succeed));
        
        // Both action bar buttons are hidden, which leaves next_button as the only on-screen way
        // forward.
        LinearLayout actionBarLeft = (LinearLayout)findViewById(R.id.action_bar_left);
        actionBarLeft.setVisibility(View.GONE);
        
        ImageView actionBarRight = (ImageView)findViewById(R.id.action_bar_right);
        actionBarRight.setVisibility(View.GONE);
        
        /** 初始化按键 **/
        Button next_button = (Button)findViewById(R.id.next_button);
        next_button.setOnClickListener(this);
        
        prod_name = (TextView)findViewById(R.id.prod_name);
        prod_name.setText(response.getMerName());
        
        orderID = (TextView)findViewById(R.id.orderID);
        orderID.setText(response.getOrderId());
        
        rechargeValue = (TextView)findViewById(R.id.rechargeValue);
        // The view named rechargeValue receives the order time.
        rechargeValue.setText(response.getOrderTime());
        
        orderValue = (TextView)findViewById(R.id.orderValue);
        // The amount is followed by the yuan string resource.
        orderValue.setText(response.getPayAmt() +  getString(R.string.yuan));
        
        pay_way=(RadioGroup) findViewById(R.id.pay_way);
        pay_way.setOnCheckedChangeListener(this);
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
		            // Passes the same order object this screen received, under the "_order" key
		            // that the payment screen reads.
		            bundle.putSerializable("_order", this.response);  
		            intent.putExtras(bundle);
		            intent.setClass(this, Pay4AccountActivity.class);
		            
		            startActivity(intent);
		            // Finishing here means pressing back from the payment screen does not return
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
            // initView registers this listener only on next_button, so any other id reaching here
            // throws.
            throw new IllegalArgumentException("按键错误 ！");
        	
        }
    }

    //选中的支付方式
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		 // The method is identified by the checked button's label text, so the labels in the
		 // layout must match the string resource and the literal that onClick compares against.
		 RadioButton rb = (RadioButton) findViewById(group.getCheckedRadioButtonId());
		 str_pay_way = rb.getText().toString();
		
	}
	
	
}
