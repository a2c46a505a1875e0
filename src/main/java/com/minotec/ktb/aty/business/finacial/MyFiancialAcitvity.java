/*
 * Shows the user's finance holdings. onCreate builds the screen and sends one signed request for
 * the account's figures. The handler fills in held assets, yesterday's profit and cumulative
 * profit once the reply passes its code and signature checks. Because the request is sent only on
 * creation, the figures do not refresh when the user comes back from the purchase or record
 * screens. The left action-bar item closes the screen, the history link opens the investment
 * record, and the buy button opens BuyFinacina.
 */
package com.minotec.ktb.aty.business.finacial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.AmountUtils;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParamsmyFinacialInfo;
import com.zalvovia.pay.bean.ResponseParamsMyFinacial;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 类名：我的理财界面管理类
 * 主要实现了界面的信息显示。
 *
 */
public class MyFiancialAcitvity extends BaseActivity implements View.OnClickListener {
    private TextView actionTitle,hold_assets,yesterday_assets,count_assets,history_detail;
    private LinearLayout acitonLeft;
    private ImageView actionRight;
    private Button buy_now;
    /**
     * Initialized in getMyFinacialInfo and reused by the handler to verify and decrypt the reply,
     * so a reply is only usable after a successful initialization.
     */
    private EncryptManager encryptManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_finacial);
        //加载UI布局
        initView();
        //加载理财信息
        getMyFinacialInfo();
    }

    public void initView(){
        acitonLeft=(LinearLayout) this.findViewById(R.id.action_bar_left);
        actionRight=(ImageView) this.findViewById(R.id.action_bar_right);
        actionTitle=(TextView) this.findViewById(R.id.action_bar_title);
        actionRight.setVisibility(View.GONE);
        actionTitle.setText("我的理财");
        hold_assets=(TextView) this.findViewById(R.id.hold_assets);
        history_detail=(TextView) this.findViewById(R.id.history_detail);
        yesterday_assets=(TextView) this.findViewById(R.id.yesterday_assets);
        count_assets=(TextView) this.findViewById(R.id.count_assets);
        buy_now=(Button) this.findViewById(R.id.buy_now);
        buy_now.setOnClickListener(this);
        acitonLeft.setOnClickListener(this);
        history_detail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.action_bar_left:
                //返回键操作
                finish();
                break;
            case R.id.history_detail:
                //跳到投资记录界面
                Intent recorde =new Intent(this,RecordOfInvestmentActivity.class);
                startActivity(recorde);
                break;
            case R.id.buy_now:
                Intent in =new Intent();
                in.setClass(this,BuyFinacina.class);
                startActivity(in);
                break;
        }
    }


    /**
     * Sends nothing when the account id is empty. The DES-encrypted account id is passed with
     * "9002" to build the request. mobKey is set before signing since it is among the signed
     * fields, and the params names and map values must cover the same seven fields. A failure to
     * initialize encryption or to sign shows a message, and no request is sent.
     */
    public void getMyFinacialInfo(){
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
            //生成Json字符串
            RequestParamsmyFinacialInfo request = RequestParamesUtil.getMyFinacialInfo(app,
                    encryptManager.getEncryptDES(taccountId),"9002");
            request.setMobKey(encryptManager.getMobKey());
            //签名
            String params[] = new String[] { "seq", "funCode", "IMEI", "MAC",
                    "IP", "mobKey", "taccountId" };
            Map<String, String> map = new HashMap<String, String>();
            map.put("seq", request.getSeq());
            map.put("funCode", request.getFunCode());
            map.put("IMEI", request.getIMEI());
            map.put("MAC", request.getMAC());
            map.put("IP", request.getIP());
            map.put("mobKey", request.getMobKey());
            map.put("taccountId", request.getTaccountId());
            try {
                request.setSign(encryptManager.getMobResSign(params, map));
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "签名数据出错", Toast.LENGTH_SHORT).show();
                return;
            }
            Gson gson = new Gson();
            String strRequest = gson.toJson(request);
            handler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);

        }

    }

//获取我的理财信息的请求Handler
    private HttpsHandler handler = new HttpsHandler() {

        // Errors and failures only run the base handling, so the fields keep their layout text.
        @Override
        public void onHttpError(Message msg) {
            super.onHttpError(msg);

        }

        @Override
        public void onHttpFailure(Message msg) {
            super.onHttpFailure(msg);
        }

        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            Gson gson = new Gson();
            ResponseParamsMyFinacial myFinacial = gson.fromJson(
                    msg.obj.toString(),ResponseParamsMyFinacial.class);
            // A retCode other than "0000" only shows the server message.
            if(!myFinacial.getRetCode().equals("0000")){
                Toast.makeText(MyFiancialAcitvity.this, "错误信息是："+myFinacial.getRetMsg(), Toast.LENGTH_SHORT).show();;
            }else{
                String Params[] = myFinacial.getParams();// 返回参数的数组
                Map<String,String> map = myFinacial.getMap();
                boolean flag;
                try {
                    // The signature is verified before any value is decrypted; an exception and a
                    // false result both show the same verification failure message.
                    flag = encryptManager.verifyMobRequestSign(Params, map);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(MyFiancialAcitvity.this,"验签失败",Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!flag) {
                    Toast.makeText(MyFiancialAcitvity.this,"验签失败",Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    // Held assets are formatted with splitAmount, while the two profit values are
                    // shown as decrypted, without that formatting.
                    hold_assets.setText(AmountUtils.splitAmount(encryptManager.getDecryptDES(myFinacial.getHoldAssets())));
                    yesterday_assets.setText(encryptManager.getDecryptDES(myFinacial.getYesterdayProfit()));
                    count_assets.setText(encryptManager.getDecryptDES(myFinacial.getCumulativeProfit()));
                }
            }

        }

    };
}
