/*
 * After registration, shows a success panel and then a panel for choosing the user type. The
 * BaseBean's IscontinueSubmit value picks the starting state: "1" jumps straight to type
 * selection, null closes the screen, and any other value (such as "0" from RegesterActivity) shows
 * the success panel. The radio group sets flag, and the type button opens the company or the
 * personal registration activity to match. The back key and the home button lead to
 * AppCenterActivity, while the action-bar left button opens UserActivity.
 */
package com.zalvovia.pay.aty.main.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseActivity;

/**
 * 注册成功 开始认证
 */
public class RegesterNormalActivity extends BaseActivity
{

    private RadioGroup      radioGroup;
    private RadioButton     persButton;
    private Button          returnBt, nextregBt;
    private LinearLayout    retuLinearLayout, nextLayout;
    /**
     * false means personal and true means company; it starts false to match the personal button
     * checked in initView.
     */
    private boolean         flag            = false;
    private Button          typeregBt;
    private TextView        actionBarTitle;

    private LinearLayout    actionBarLeft;
    private ImageView       actionBarRight;
    int i=0;

    RadioGroup.OnCheckedChangeListener selectType = new RadioGroup.OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // Any checked id other than these two leaves flag unchanged.
            switch (checkedId)
            {
                case R.id.personUser:
                    flag = false;
                    break;

                case R.id.firmuser:
                    flag = true;
                    break;

                default:
                    break;
            }
        }
    };

    View.OnClickListener listener = new View.OnClickListener()
                             {

                                 public void onClick(View view)
                                 {
                                     switch (view.getId())
                                     {
                                         case R.id.btn_returnhome:
                                            Intent inreturn = new Intent(RegesterNormalActivity.this,
                                                AppCenterActivity.class);
                                            startActivity(inreturn);
                                             break;
                                         case R.id.btn_nextreg:
                                             selectUserType();
                                             break;
                                         case R.id.btn_typereg:
                                            Intent nextin = new Intent();
                                            // Reads flag at click time, so the last radio
                                            // selection decides which registration activity opens.
                                            if (flag)
                                            {
                                                nextin.setClass(RegesterNormalActivity.this,
                                                    RegesterCompanyActivity.class);
                                            } else
                                            {
                                                nextin.setClass(RegesterNormalActivity.this,
                                                    RegestPersonActivity.class);
                                            }
                                            startActivity(nextin);
                                             break;
                                         case R.id.action_bar_left:
                                             Intent in = new Intent(RegesterNormalActivity.this,UserActivity.class);
                                             startActivity(in);
                                             break;
                                         default:
                                             break;
                                     }
                                 }
                             };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_normsuc);
        initView();
        setListener();
    }

    private void initView()
    {
        actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
        actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
        actionBarRight.setVisibility(View.GONE);
        actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        actionBarTitle.setText("注册");
        retuLinearLayout = (LinearLayout) findViewById(R.id.suceesline);
        nextLayout = (LinearLayout) findViewById(R.id.nextline);
        returnBt = (Button) findViewById(R.id.btn_returnhome);
        nextregBt = (Button) findViewById(R.id.btn_nextreg);
        radioGroup = (RadioGroup) findViewById(R.id.usertype_gr);
        // Checked before setListener attaches selectType, so this initial choice does not fire the
        // listener; flag's default of false already matches it.
        radioGroup.check(R.id.personUser);
        typeregBt = (Button) findViewById(R.id.btn_typereg);
        persButton = (RadioButton) findViewById(R.id.personUser);
        // The null check comes first to avoid calling equals on null, and a null value then closes
        // the activity during onCreate.
        if (app.getBaseBean().getIscontinueSubmit() != null && app.getBaseBean().getIscontinueSubmit().equals("1"))
        {
            selectUserType();
        } else if (app.getBaseBean().getIscontinueSubmit() == null)
        {
            finish();
        }
    }

    private void setListener()
    {
        returnBt.setOnClickListener(listener);
        nextregBt.setOnClickListener(listener);
        radioGroup.setOnCheckedChangeListener(selectType);
        typeregBt.setOnClickListener(listener);
        actionBarLeft.setOnClickListener(listener);
    }

    /**
     * Switches from the success panel to the type-selection panel and renames the title; the
     * nextreg button and a continued submission both lead here.
     */
    public void selectUserType()
    {
        actionBarTitle.setText("开始");
        retuLinearLayout.setVisibility(View.GONE);
        nextLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back starts AppCenterActivity and still passes the event on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent intent = new Intent(this,AppCenterActivity.class);
            startActivity(intent);
            return super.onKeyDown(keyCode, event);
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
