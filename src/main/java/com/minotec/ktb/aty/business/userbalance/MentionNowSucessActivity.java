/*
 * Result page after a withdrawal request: it reads the isMetion extra set by MentionNowActivity to
 * choose success or failure text. Its return button and the back key both open MyBalanceActivity
 * and close this screen.
 */
package com.minotec.ktb.aty.business.userbalance;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneria.tcpay.R;
import com.zalvovia.pay.base.BaseActivity;

public class MentionNowSucessActivity extends BaseActivity implements View.OnClickListener {
    private ImageView state_img;
    private TextView buystate;
    private Button return_bt;
    private boolean isMetion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyfianc_suc);
        initView();
    }

    public void initView() {
        // A missing extra counts as failure, because the default is false.
        isMetion = this.getIntent().getBooleanExtra("isMetion", false);
        state_img = (ImageView) findViewById(R.id.state_img);
        buystate = (TextView) findViewById(R.id.buy_state);
        return_bt = (Button) findViewById(R.id.return_bt);
        return_bt.setOnClickListener(this);
        if (!isMetion) {
            // Only the failure case swaps the image; success keeps the layout's own image.
            state_img.setImageResource(R.drawable.smiley_sad);
            buystate.setText("提交失败");
        } else {
            buystate.setText("提交成功");
        }
    }

    @Override
    public void onClick(View v) {
        Intent in = new Intent();
        in.setClass(this, MyBalanceActivity.class);
        startActivity(in);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back return false and are left unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent in = new Intent();
            in.setClass(this, MyBalanceActivity.class);
            startActivity(in);
            this.finish();
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
