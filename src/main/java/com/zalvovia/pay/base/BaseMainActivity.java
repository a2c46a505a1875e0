/*
 * Abstract base for the main screens that share a bottom bar of four tab radio buttons. onStart
 * wires each tab to this activity's onClick, which subclasses override and route to changeTab.
 * changeTab opens the home tab directly, but the other tabs open only when the shared BaseBean
 * reports a login; otherwise it opens LoginActivity for a result. changeRadioBtnStatus clears the
 * checked and selected state of all four tabs, then sets both on the given one.
 */
package com.zalvovia.pay.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.minotec.framework.bean.BaseBean;
import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.MoreActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;

/**
 * 功能：全局MAIN仅拦截底部选项卡布局实现（用于分离 BaseActivity 中 Action Bar 的视图实现）
 */
public abstract class BaseMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Left for subclasses to bind and set; nothing here assigns it.
     */
    protected TextView actionBarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored so onResume can reach the shared BaseBean held by the application.
        app = (BaseApplication) getApplication();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Looked up in onStart, so the subclass's layout must already contain all four tab ids by
        // then.
        RadioButton appRadioButton = (RadioButton) findViewById(R.id.app_center_tab_index);
        appRadioButton.setOnClickListener(this);
        RadioButton transRadioButton = (RadioButton) findViewById(R.id.trade_log_tab_index);
        transRadioButton.setOnClickListener(this);
        RadioButton userRadioButton = (RadioButton) findViewById(R.id.user_center_tab_index);
        userRadioButton.setOnClickListener(this);
        RadioButton moreRadioButton = (RadioButton) findViewById(R.id.more_setting_tab_index);
        moreRadioButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseBean baseBean = app.getBaseBean();
        baseBean.isLogin();

    }

    /**
     * Empty here, so tab clicks do nothing unless a subclass overrides this method.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * 功能：Tab 选项卡切换：首页、交易日志、用户中心、更多，并验证 用户登录状态
     */
    public void changeTab(int checkedId) {
        Intent intent = new Intent();
        // The home tab needs no login check.
        if (checkedId == R.id.app_center_tab_index) {
            intent.setClass(this, AppCenterActivity.class);
            startActivity(intent);
        } else {
            boolean isLogin = ((BaseApplication) getApplication()).getBaseBean().isLogin();
            if (!isLogin) {
                intent.setClass(this, LoginActivity.class);
                // The tab the user asked for goes to LoginActivity as "checkView", with request
                // code 1.
                intent.putExtra("checkView", checkedId);
                startActivityForResult(intent, 1);
            } else {
                switch (checkedId) {
                    case R.id.trade_log_tab_index:
                        intent.setClass(this, TransactionActivity.class);
                        break;
                    case R.id.user_center_tab_index:
                        intent.setClass(this, UserActivity.class);
                        break;
                    case R.id.more_setting_tab_index:
                        intent.setClass(this, MoreActivity.class);
                        break;
                    default:
                        // Any id other than the three tabs handled above ends up here.
                        throw new IllegalArgumentException("列表Index问题");
                }
                startActivity(intent);
            }
        }
    }

    /* 设置底部选项卡单选按钮的选中状态
     * @param witch
     */
    protected void changeRadioBtnStatus(int witch) {
        //首页
        ((RadioButton) findViewById(R.id.app_center_tab_index)).setChecked(false);
        //交易日志
        ((RadioButton) findViewById(R.id.trade_log_tab_index)).setChecked(false);
        //用户中心
        ((RadioButton) findViewById(R.id.user_center_tab_index)).setChecked(false);
        //更多
        ((RadioButton) findViewById(R.id.more_setting_tab_index)).setChecked(false);

        //首先取消预选状态
        //首页
        ((RadioButton) findViewById(R.id.app_center_tab_index)).setSelected(false);
        //交易日志
        ((RadioButton) findViewById(R.id.trade_log_tab_index)).setSelected(false);
        //用户中心
        ((RadioButton) findViewById(R.id.user_center_tab_index)).setSelected(false);
        //更多
        ((RadioButton) findViewById(R.id.more_setting_tab_index)).setSelected(false);

        //预选状态设置
        ((RadioButton) findViewById(witch)).setChecked(true);
        ((RadioButton) findViewById(witch)).setSelected(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only calls super. Acting on a login result for request code 1 is left to subclasses.
        super.onActivityResult(requestCode, resultCode, data);

    }
}
