/*
 * Shows whether a real-name authentication application succeeded, using the same layout and click
 * routing as the confirmation result screen. onCreate reads the outcome and a message from the
 * "bundle" extra of the launching intent and sets the text, smiley and button colour to match. If
 * that bundle or its "isSuccess" key is missing, onCreate stops early. In that case only the two
 * action-bar views get click listeners, and the result views keep their layout defaults.
 */
package com.zalvovia.pay.aty.main.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.UserActivity;

/**
 * 描述:实名认证申请结果显示
 */
public class AuthenticationResultActivity extends Activity {
    LinearLayout action_bar_left;
    ImageView action_bar_right;
    ImageView iv_pwd_update_reuslt;
    /**
     * Written only when the bundle carries "isSuccess"; otherwise it stays false.
     */
    private boolean isSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_pay_pwd_confirm);
        action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
        action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
        Button bt_update_pay_pwd_confirm = (Button) findViewById(R.id.bt_update_pay_pwd_confirm);
        TextView tv_user_pwd_update_reuslt = (TextView) findViewById(R.id.tv_user_pwd_update_reuslt);
        TextView tv_user_pwd_update_msg = (TextView) findViewById(R.id.tv_user_pwd_update_msg);
        iv_pwd_update_reuslt = (ImageView) findViewById(R.id.iv_pwd_update_reuslt);
        TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        action_bar_right.setOnClickListener(new Button_Listener());
        action_bar_left.setOnClickListener(new Button_Listener());
        action_bar_title.setText(getString(R.string.operation_result));
        Intent intent = this.getIntent();
        // Both guards return before the result views are filled and before the confirm button gets
        // its listener, so an intent without this data leaves the confirm button with no listener
        // set here.
        if(!intent.hasExtra("bundle")){
            return;
        }
        Bundle bundle = intent.getBundleExtra("bundle");
        if(!bundle.containsKey("isSuccess")){
            return;
        }
        isSuccess = bundle.getBoolean("isSuccess");
        if (isSuccess) {
            tv_user_pwd_update_reuslt.setText(getString(R.string.real_name_certification_application));
            iv_pwd_update_reuslt.setImageResource(R.drawable.smiley_happy);
            bt_update_pay_pwd_confirm.setBackgroundResource(R.drawable.action_btn_blue_selector);
        } else {
            tv_user_pwd_update_reuslt.setText(getString(R.string.real_name_certification_application_failure));
            iv_pwd_update_reuslt.setImageResource(R.drawable.smiley_sad);
            bt_update_pay_pwd_confirm.setBackgroundResource(R.drawable.action_btn_orange_selector);
        }
        // The message is shown for both outcomes, and a missing "msg" key yields null here.
        String msg = bundle.getString("msg");
        tv_user_pwd_update_msg.setText(msg);
        bt_update_pay_pwd_confirm.setOnClickListener(new Button_Listener());
    }

    /**
     * Back only finishes. The right icon and the confirm button open AppCenterActivity and
     * UserActivity respectively, and each then finishes this screen.
     */
    class Button_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_bar_left:
                    finish();
                    break;
                case R.id.action_bar_right:
                    Intent intent = new Intent(AuthenticationResultActivity.this, AppCenterActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.bt_update_pay_pwd_confirm:
                    intent = new Intent(AuthenticationResultActivity.this, UserActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
