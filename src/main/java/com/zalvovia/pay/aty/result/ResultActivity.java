/*
 * Shows the outcome of an operation from values in the "bundle" extra: a title, a success flag
 * and, on failure, a message. onCreate stores the bundle, and onStart fills the screen from it. A
 * single listener class routes the header and confirm buttons either back or to the app center.
 */
package com.zalvovia.pay.aty.result;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseActivity;

/**
 * 功能：操作结果显示Activity
 */
public class ResultActivity extends BaseActivity {

    private Bundle bundle;

    /**
     * Copied from the bundle's "isSuccess" key in initView; Bundle.getBoolean returns false when
     * the key is missing.
     */
    private boolean isSuccess = false;//结果提示状态：成功或失败

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        // If the intent arrives without the "bundle" extra its callers put, an empty Bundle stands in so initView can still
        // run. It then gets null strings and false for isSuccess, so the failure screen is shown.
        if (null != getIntent() && null != getIntent().getBundleExtra("bundle")) {
            bundle = getIntent().getBundleExtra("bundle");
        } else {
            Toast.makeText(this, "数据丢失 ！", Toast.LENGTH_SHORT).show();
            bundle = new Bundle();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so listeners and texts are set again from the
        // bundle stored in onCreate.
        initView();
    }

    private void initView() {
        LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
        ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);

        Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
        TextView tv_title_msg = (TextView) findViewById(R.id.tv_title_msg);
        TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
        ImageView iv_reuslt = (ImageView) findViewById(R.id.iv_reuslt);
        //主标题
        TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);

        //设置点击事件监听器
        action_bar_right.setOnClickListener(new Button_Listener());
        action_bar_left.setOnClickListener(new Button_Listener());

        // Hidden first so that only the failure branch below makes the detail message visible.
        tv_msg.setVisibility(View.GONE);

        action_bar_title.setText("操作结果");
        String titleMsg = bundle.getString("titleMsg");
        tv_title_msg.setText(titleMsg);

        // Success gives the happy icon and the blue button. Failure also shows the "msg" text,
        // with the sad icon and the orange button.
        isSuccess = bundle.getBoolean("isSuccess");
        if (isSuccess) {
            iv_reuslt.setImageResource(R.drawable.smiley_happy);
            btn_confirm.setBackgroundResource(R.drawable.action_btn_blue_selector);
        } else {
            tv_msg.setVisibility(View.VISIBLE);
            String msg = bundle.getString("msg");
            tv_msg.setText(msg);
            iv_reuslt.setImageResource(R.drawable.smiley_sad);
            btn_confirm.setBackgroundResource(R.drawable.action_btn_orange_selector);
        }
        btn_confirm.setOnClickListener(new Button_Listener());


    }

    /**
     * One class serves three views (left header, right header icon, confirm button) and picks the
     * action by view id.
     */
    class Button_Listener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_bar_left:
                    // Closes only this screen and returns to whatever started it.
                    ResultActivity.this.finish();
                    break;
                case R.id.action_bar_right:
                case R.id.btn_confirm:
                    // The right icon and the confirm button both open the app center and then
                    // finish, so back navigation does not return to this result.
                    Intent intent = new Intent(ResultActivity.this, AppCenterActivity.class);
                    ResultActivity.this.startActivity(intent);
                    ResultActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    }


}
