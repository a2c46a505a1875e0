/*
 * Wallet home screen: each onStart sends a signed balance query for the session's taccountId. The
 * handler checks the reply code and signature, then shows the decrypted cash balance and frozen
 * amount. Its four tappable rows open the user, detail, top-up and withdrawal screens.
 * encryptManager is replaced at the start of each query and read by the handler to verify and
 * decrypt the reply, so the two share that field.
 */
package com.minotec.ktb.aty.business.userbalance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.AmountUtils;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParams4QueryAccountBlance;
import com.zalvovia.pay.bean.ResponseRequestParamsUserBanlance;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.Map;

/**
 * 我的余额主界面
 *
 */
public class MyBalanceActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout actionLeft;
    private ImageView actionRight;
    private TextView actionTitle;
    private RelativeLayout tixian;
    private RelativeLayout chongzhi;
    private RelativeLayout mymoney;
    private TextView balance_num;
    private TextView road_balance;
    private EncryptManager encryptManager;// 实现加签
    /**
     * Reply handler for getUserBalance: any reply code other than "0000" shows the server message,
     * an exception during verification returns with no message, and a failed check shows a toast.
     * The balance views change only after a passed check.
     */
    private HttpsHandler handler = new HttpsHandler() {
        @SuppressWarnings("unchecked")
        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            Gson gson = new Gson();
            ResponseRequestParamsUserBanlance info = gson.fromJson(msg.obj.toString(), ResponseRequestParamsUserBanlance.class);
            if (!info.getRetCode().equals("0000")) {
                Toast.makeText(MyBalanceActivity.this, "错误信息是：" + info.getRetMsg(), Toast.LENGTH_SHORT).show();
            } else {
                String[] paramNames = info.getParamNames();
                Map<String, String> map = info.getMap();
                boolean verifyMobRequestSign;
                try {
                    verifyMobRequestSign = encryptManager.verifyMobRequestSign(paramNames, map);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (!verifyMobRequestSign) {
                    Toast.makeText(MyBalanceActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
                } else {
                    // Both amounts go through DES decryption and splitAmount before a unit suffix
                    // is appended.
                    balance_num.setText(AmountUtils.splitAmount(encryptManager.getDecryptDES(info.getBalanceCash())) + "元  ");
                    road_balance.setText(AmountUtils.splitAmount(encryptManager.getDecryptDES(info.getFreezeAmt())) + "元");
                }
            }
        }

        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);
            // Only balance_num shows the failure text; road_balance keeps whatever it showed
            // before.
            balance_num.setText("查询失败");
        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
            balance_num.setText("查询失败");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ktb_balance);
        initView();
        // When the user is not logged in, the login screen is started but this activity stays.
        // onStart still runs getUserBalance, which sends nothing if taccountId is empty.
        if (!app.getBaseBean().isLogin()) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Querying in onStart refreshes the balance whenever the screen returns, for example after
        // MentionNowSucessActivity opens it again.
        getUserBalance();
    }

    public void initView() {
        actionLeft = (LinearLayout) findViewById(R.id.action_bar_left);
        actionRight = (ImageView) findViewById(R.id.action_bar_right);
        actionTitle = (TextView) findViewById(R.id.action_bar_title);
        actionRight.setVisibility(View.GONE);
        actionTitle.setText("卡通宝钱包");
        chongzhi = (RelativeLayout) findViewById(R.id.chongzhi);
        road_balance = (TextView) findViewById(R.id.road_balance);
        mymoney = (RelativeLayout) findViewById(R.id.mymoney);
        tixian = (RelativeLayout) findViewById(R.id.tixian);
        actionLeft.setOnClickListener(this);
        mymoney.setOnClickListener(this);
        tixian.setOnClickListener(this);
        chongzhi.setOnClickListener(this);
        balance_num = (TextView) findViewById(R.id.balance_num);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_left:
                // Unlike the back key, this action starts UserActivity without finishing this
                // screen.
                Intent inBack = new Intent();
                inBack.setClass(this, UserActivity.class);
                startActivity(inBack);
                break;
            case R.id.mymoney:
                Intent in = new Intent();
                in.setClass(this, BalanceDetailActivity.class);
                startActivity(in);
                break;
            case R.id.chongzhi:
                Intent chognzhiIn = new Intent();
                chognzhiIn.setClass(this, SwiptoWelletActivity.class);
                startActivity(chognzhiIn);
                break;
            case R.id.tixian:
                Intent mentionIn = new Intent();
                mentionIn.setClass(this, MentionNowActivity.class);
                startActivity(mentionIn);
                break;
        }
    }

    /**
     * Builds and sends the balance query only for a non-empty taccountId. The seven listed names
     * pick which entries of request.getMap() are signed, and a signing exception ends the method
     * silently.
     */
    public void getUserBalance() {
        BaseBean baseBean = app.getBaseBean();
        String taccountId = baseBean.getTaccountId();
        if (!StringUtil.isEmpty(taccountId)) {
            try {
                encryptManager = app.getAdapter(EncryptManager.class);
                encryptManager.initEncrypt();
            } catch (Exception e) {
                Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
                return;
            }
            RequestParams4QueryAccountBlance request = RequestParamesUtil.queryAccountBalanceInfo(app, encryptManager.getEncryptDES(taccountId));
            request.setMobKey(encryptManager.getMobKey());
            String[] paramNames = {"seq", "funCode", "IMEI", "MAC", "IP", "mobKey", "taccountId"};
            Map<String, String> map = request.getMap();
            try {
                request.setSign(encryptManager.getMobResSign(paramNames, map));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            Gson gson = new Gson();
            String strRequest = gson.toJson(request);
            handler.getHttpsResponse(MyBalanceActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back opens UserActivity and finishes this screen; other keys return false and are not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent inBack = new Intent();
            inBack.setClass(this, UserActivity.class);
            startActivity(inBack);
            this.finish();
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
