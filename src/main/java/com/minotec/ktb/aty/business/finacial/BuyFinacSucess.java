/*
 * Shows the result of a finance purchase or transfer, picking its text and image from two Intent
 * extras read in initView. A non-null "transfer" extra wins and shows the transfer text. Otherwise
 * a false or absent "isBuy" switches to the sad image and the failure text. The button leads to
 * the app center, and the back key leads to the my-finance screen.
 */
package com.minotec.ktb.aty.business.finacial;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseActivity;

/**
 * 类名：购买理财成功界面
 * 主要功能：购买或转账后显示结果给用户的界面
 *
 */
public class BuyFinacSucess extends BaseActivity implements View.OnClickListener {
	
	//购买成功的标识，默认为false
	private boolean isBuy=false;
	private ImageView state_img;
	private TextView buystate;
	private Button return_bt;
	private String transfer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buyfianc_suc);
		
		initView();
	}
	
	public void initView(){
		Intent intent = getIntent();
		isBuy=intent.getBooleanExtra("isBuy", false);
		transfer=intent.getStringExtra("transfer");
		state_img=(ImageView) findViewById(R.id.state_img);
		buystate=(TextView) findViewById(R.id.buy_state);
		return_bt=(Button) findViewById(R.id.return_bt);
		return_bt.setOnClickListener(this);
		// When isBuy is true and no transfer extra is present, nothing is changed, so the layout's
		// own image and text are what the user sees.
		if(transfer!=null){
			buystate.setText("转账成功");
		}else{
			if(!isBuy){
				state_img.setImageResource(R.drawable.smiley_sad);
				buystate.setText("购买失败");
			}
		}
	}
	
	

	/**
	 * Opens the app center without finishing this screen.
	 */
	@Override
	public void onClick(View v) {
		Intent in =new Intent();
		in.setClass(this, AppCenterActivity.class);
		startActivity(in);
	}
	
    /**
     * Only the back key is handled: it opens the my-finance screen and then passes the key to the
     * base class. Every other key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean res = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent in =new Intent();
                in.setClass(this, MyFiancialAcitvity.class);
                this.startActivity(in);
                res = super.onKeyDown(keyCode, event);
                break;
        }

        return res;
    }

	
	
	
}
