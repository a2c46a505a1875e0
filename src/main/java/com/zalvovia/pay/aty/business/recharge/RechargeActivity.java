/*
 * Runs a mobile top-up screen in which the user enters an 11-digit number, picks an amount from a
 * fixed list (50, 100, 300), sees the pay amount and confirms in a two-step dialog that places a
 * signed order over HTTPS. The phone field's text watcher either clears the screen or calls
 * createSpiner, which fills prodList and calls attemptGetRealPrice to show the pay amount. Next
 * builds the confirm dialog, and its second step calls attemptOrderBuy; orderHandler then verifies
 * the response signature and either starts the card-reader activity chosen by the bound hardware
 * type or opens TransactionActivity. Several paths set encryptManager to null, so each request
 * re-obtains it and calls initEncrypt first. payAmt, isSendSms, notifyMobileNo and orderflag are
 * set earlier and only read when the order response arrives.
 */
package com.zalvovia.pay.aty.business.recharge;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.C821.BluthPosActivity;
import com.zalvovia.pay.aty.business.box.BoxActivity;
import com.zalvovia.pay.aty.business.boxIc.BoxIcActivity;
import com.zalvovia.pay.aty.business.qpos.QposActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.TransactionActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.Prod;
import com.zalvovia.pay.bean.RechargeOrderReponseParams;
import com.zalvovia.pay.bean.RechargeOrderRequestParams;
import com.zalvovia.pay.bean.RequestParams4GetProduct;
import com.zalvovia.pay.bean.ResponseParam4RealPrice;
import com.zalvovia.pay.bean.ResponseParams4GetProdect;
import com.zalvovia.pay.business.bbpos.BbPosActivity;
import com.zalvovia.pay.custom.RechargeContentListActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 手机充值话费界面
 * 
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Log tag
     */
    public static final String TAG = RechargeActivity.class.getSimpleName();
    /**
     * 产品容器
     */
    private List<Prod> prodList;
    /**
     * 输入的手机号码
     */
    private EditText etRechargePhoneNum;
    /**
     * 当前的手机号码
     */
    private String mobileNo;
    
    /**
     * Obtained from app.getAdapter in onCreate and set to null after the product and order
     * responses; attemptGetRealPrice and attemptOrderBuy fetch it again and call initEncrypt, so
     * any new request path must do the same before encrypting or signing.
     */
    private EncryptManager encryptManager;
    
    /**
     * Cleared whenever the number is not 11 characters long; its text is passed on as
     * "cellSegment" when the card-reader activity starts.
     */
    private TextView tv_cell_segment;
    /**
     * 增加加载对话框
     */
    private ProgressDialog progressDialog;
    /**
     * 支付方式的AlertDialog
     */
    private Dialog dialog;
    /**
     * Enabled only by the text watcher once the number is 11 characters long and passes
     * StringUtil.isMobleNumber.
     */
    private Button next_button;
    /**
     * A TextView that shows the chosen amount followed by the yuan string; attemptOrderBuy removes
     * exactly one trailing character to get the amount back, so that suffix must be one character
     * long.
     */
    private TextView spinner_recharge;
    /**
     * 实际金额
     */
    private TextView tv_prod_content;
    /**
     * 是否刷卡支付
     */
    private boolean orderflag = false;
    /**
     * 获取产品
     */
    private HttpsHandler rechargeProductHandler = new HttpsHandler()
    {
        
        @Override
        public void onHttpStart(Message msg)
        {
            super.onHttpStart(msg);
        }
        
        @Override
        public void onHttpFailure(Message msg)
        {
            super.onHttpFailure(msg);
        }
        
        @Override
        public void onHttpError(Message msg)
        {
            super.onHttpError(msg);
        }
        
        // Dismisses the loading dialog, parses the body and continues only when retCode is "0000"
        // and the signature verifies; a false result or an exception from verification ends the
        // handler without a message.
        @Override
        public void onHttpSuccess(Message msg)
        {
            super.onHttpSuccess(msg);
            if (progressDialog!=null) 
                progressDialog.dismiss();
            Gson gson = new Gson();
            // msg.obj carries the response body, which is parsed from its string form.
            ResponseParams4GetProdect reponse = gson.fromJson(msg.obj!=null ? msg.obj.toString() : null, ResponseParams4GetProdect.class);
            if (reponse.getRetCode().equals("0000"))
            {
                String[] paramNames = reponse.getParamNames();
                Map<String, String> map = reponse.getMap();
                boolean flag;
                try
                {
                    flag = encryptManager.verifyMobRequestSign(paramNames, map);
                    if (!flag)
                    {
                        return ;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return ;
                }
                
                // The product list is rebuilt from the same fixed amounts that createSpiner uses,
                // not from fields of the response.
                prodList = new ArrayList<Prod>();
                prodList.add(new Prod("50", "50"));
                prodList.add(new Prod("100", "100"));
                prodList.add(new Prod("300", "300"));
                
                if (prodList.size() <= 0)
                {
                    Toast.makeText(RechargeActivity.this,
                            getString(R.string.mobile_recharge_no_product),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Shows the first amount, for example "50" plus the yuan suffix, and requests
                    // the pay amount for that same amount.
                    spinner_recharge.setText(prodList.get(0).getProdContent()
                            + getString(R.string.yuan));
                    // attemptGetRealPrice fetches a fresh manager and calls initEncrypt, so
                    // dropping the reference here does not break the next request.
                    encryptManager = null;
                    attemptGetRealPrice(mobileNo, prodList.get(0).getProdContent());
                }
            }
        }
        
    };
    /**
     * 下单
     */
    private HttpsHandler orderHandler = new HttpsHandler()
    {
        
        @Override
        public void onHttpStart(Message msg)
        {
            super.onHttpStart(msg);
        }
        
        @Override
        public void onHttpFailure(Message msg)
        {
            super.onHttpFailure(msg);
        }
        
        @Override
        public void onHttpError(Message msg)
        {
            super.onHttpError(msg);
        }
        
        @Override
        public void onHttpSuccess(Message msg)
        {
            // Parses the order response and verifies its signature over getParamNames/getMap; an
            // exception or a false result only shows the verification-failure toast. On success,
            // orderflag picks the card-swipe path (true) or the transaction page (false).
            super.onHttpSuccess(msg);
            Gson gson = new Gson();
            RechargeOrderReponseParams orderResponse = gson.fromJson(
            		msg.obj!=null ? msg.obj.toString() : null,
                    RechargeOrderReponseParams.class);
            // 验签的参数组
            String[] paramNames = orderResponse.getParamNames();
            Map<String, String> map = orderResponse.getMap();
            boolean flag;
            try
            {
                flag = encryptManager.verifyMobRequestSign(paramNames, map);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Toast.makeText(RechargeActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
                return;
            }
            
            if (!flag)
            {
                Toast.makeText(RechargeActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
            }
            else
            {
                // 如果是刷卡的情况，手机刷卡
                if (orderflag)
                {
                    Intent intent = new Intent();
                    // hard_type from the app's BaseBean picks the reader activity: "2"
                    // BoxActivity, "9" BbPosActivity with type "recive", "8" BluthPosActivity and
                    // "4" QposActivity (both with type "chongzhi"), "6" BoxIcActivity. Any other
                    // non-empty value shows an unsupported-device toast and returns, and a null or
                    // empty value leads to the bind-device dialog.
                    if (app.getBaseBean().getHard_type() != null
                            && !"".equals(app.getBaseBean().getHard_type()))
                    {
                        if ("2".equals(app.getBaseBean().getHard_type()))
                        {
                            intent.setClass(RechargeActivity.this, BoxActivity.class);
                        }
                        else if ("9".equals(app.getBaseBean().getHard_type()))
                        {
                            intent.setClass(RechargeActivity.this, BbPosActivity.class);
                            intent.putExtra("type", "recive");
                        }
                        else if ("8".equals(app.getBaseBean().getHard_type()))
                        {
                            intent.setClass(RechargeActivity.this, BluthPosActivity.class);
                            intent.putExtra("type", "chongzhi");
                        }
                        else if ("6".equals(app.getBaseBean().getHard_type()))
                        {
                            intent.setClass(RechargeActivity.this, BoxIcActivity.class);
                        }
                        else if ("4".equals(app.getBaseBean().getHard_type()))
                        {
                            intent.setClass(RechargeActivity.this, QposActivity.class);
                            intent.putExtra("type", "chongzhi");
                            // Only the QposActivity branch gets the displayed pay text as an extra
                            // of its own.
                            intent.putExtra("tv_prod_content", tv_prod_content.getText());
                        }
                        else
                        {
                            Toast.makeText(RechargeActivity.this, "暂不支持您的设备", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Every supported reader gets the same action string and extras; "amt" is
                        // the payAmt field last set by attemptGetRealPrice or getRealPriceHandler,
                        // not the label text.
                        intent.setAction("com.zalvovia.pay.box_action.get_card_info");
                        String amt = tv_prod_content.getText().toString().trim();
                        intent.putExtra("amt", payAmt);
                        intent.putExtra("action", "3");
                        // The userId extra is decrypted straight from the response, while the copy
                        // placed in the bundle below is decrypted separately into the order
                        // object.
                        intent.putExtra("userId", encryptManager.getDecryptDES(orderResponse.getUserId()));
                        intent.putExtra("notifyMobileNo", notifyMobileNo);
                        intent.putExtra("isSendSms", isSendSms);
                        intent.putExtra("operType", "0");
                        intent.putExtra("torderId", orderResponse.getTorderId());
                        // The reader activity starts only when the response carries a non-empty
                        // userId; otherwise an order-error toast is shown and nothing starts.
                        if (orderResponse.getUserId() != null
                                && !orderResponse.getUserId().equals(""))
                        {
                            Bundle bundle = new Bundle();
                            // userId, orderAmt and payAmt arrive DES-encrypted and are replaced in
                            // place with their decrypted values before the object goes into the
                            // bundle as "order". This must run before encryptManager is cleared a
                            // few lines below.
                            orderResponse.setUserId(encryptManager.getDecryptDES(orderResponse.getUserId()));
                            
                            orderResponse.setOrderAmt(encryptManager.getDecryptDES(orderResponse
                                    .getOrderAmt()));
                            orderResponse.setPayAmt(encryptManager.getDecryptDES(orderResponse
                                    .getPayAmt()));
                            
                            bundle.putSerializable("order", orderResponse);
                            bundle.putString("payAmt", orderResponse.getPayAmt());
                            bundle.putString("phoneNum", etRechargePhoneNum.getText().toString());
                            bundle.putString("cellSegment", tv_cell_segment.getText().toString());
                            bundle.putString("prodContent", tv_prod_content.getText().toString());
                            // "order_" carries the selected amount label, for example "100" plus
                            // the suffix, while "prodContent" carries the pay label.
                            bundle.putString("order_", spinner_recharge.getText().toString());
                            // The next request re-obtains the manager through app.getAdapter, so
                            // clearing it here is safe for later orders.
                            encryptManager = null;
                            intent.putExtras(bundle);
                            startActivity(intent);
                            
                        }
                        else
                        {
                            Toast.makeText(RechargeActivity.this, "订单返回异常", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // Reached when no hardware type is bound; the dialog's only button opens
                        // UserActivity so the user can bind a device.
                        Dialog dialog = new AlertDialog.Builder(RechargeActivity.this)
                        		.setMessage("您还没有绑定设备，请去用户中心绑定")
                        		.setPositiveButton("OK,去绑定", new DialogInterface.OnClickListener()
                                {
                                    
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Intent in = new Intent();
                                        in.setClass(RechargeActivity.this, UserActivity.class);
                                        startActivity(in);
                                        dialog.dismiss();
                                    }
                                }).create();
                        dialog.show();
                    }
                    
                }
                else
                {
                    // 跳转到交易页面
                    Intent intent = new Intent(RechargeActivity.this, TransactionActivity.class);
                    // orderflag is false only after the user chooses to give up card payment in
                    // attemToast, and that order then continues on the transaction page.
                    startActivity(intent);
                }
                
            }
        }
        
    };
    
    // 获取充值账单金额的回调函数
    private HttpsHandler getRealPriceHandler = new HttpsHandler()
    {
        
        @Override
        public void onHttpStart(Message msg)
        {
            super.onHttpStart(msg);
        }
        
        @Override
        public void onHttpFailure(Message msg)
        {
            super.onHttpFailure(msg);
            Gson gson = new Gson();
            BaseResponseParams params = gson.fromJson(msg.obj.toString(),
                    BaseResponseParams.class);
        }
        
        @Override
        public void onHttpError(Message msg)
        {
            super.onHttpError(msg);
        }
        
        @Override
        public void onHttpSuccess(Message msg)
        {
            // Builds the verification map by hand from the seven response getters plus "sign".
            // Only the names in paramNames take part in verification, and "sign" is in the map but
            // not in the array.
            super.onHttpSuccess(msg);
            Gson gson = new Gson();
            ResponseParam4RealPrice response = gson.fromJson(msg.obj.toString(),
                    ResponseParam4RealPrice.class);
            // 验签的参数组
            String[] paramNames = new String[]
            { "seq", "funCode", "retCode", "mobileNo", "orderAmt", "payAmt", "payInfo" };
            Map<String, String> map = new HashMap<String, String>();
            map.put(paramNames[0], response.getSeq());
            map.put(paramNames[1], response.getFunCode());
            map.put(paramNames[2], response.getRetCode());
            map.put(paramNames[3], response.getMobileNo());
            map.put(paramNames[4], response.getOrderAmt());
            map.put(paramNames[5], response.getPayAmt());
            map.put(paramNames[6], response.getPayInfo());
            map.put("sign", response.getSign());
            boolean flag;
            try
            {
                // A false result or an exception ends the handler silently, leaving the pay label
                // as attemptGetRealPrice set it.
                flag = encryptManager.verifyMobRequestSign(paramNames, map);
                
                if (!flag)
                {
                    return;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return;
            }
            // This local mobileNo shadows the field, so the field keeps the number the user typed.
            String mobileNo = response.getMobileNo();
            mobileNo = encryptManager.getDecryptDES(mobileNo);
            String orderAmt = response.getOrderAmt();
            orderAmt = encryptManager.getDecryptDES(orderAmt);
            // payAmt and payInfo are stored decrypted in fields; payAmt later becomes the "amt"
            // extra for the reader activity.
            payAmt = response.getPayAmt();
            payAmt = encryptManager.getDecryptDES(payAmt);
            payInfo = response.getPayInfo();
            payInfo = encryptManager.getDecryptDES(payInfo);
            tv_prod_content.setText(payAmt + getString(R.string.yuan));
        }
    };
    /**
     * 免费短信提醒
     */
    private CheckBox freenotifie_ck;
    /**
     * 短信提醒的布局
     */
    private TableRow messagesend_tb;
    /**
     * Inflated afresh from dialogview on each Next click and wrapped in the dialog by
     * confirmOrderBy; the dialog fields below all point into the latest inflation.
     */
    private View v;
    /**
     * 取消按钮
     */
    private LinearLayout cancle_bt;;
    /**
     * 确定按钮
     */
    private LinearLayout yes_bt;
    private TextView orderbymobile_tv;
    private TextView orderbymoney_tv;
    private TextView paymoney_tv;
    private String s = "立即支付";
    /**
     * 二次支付方式弹出
     */
    private LinearLayout firstclick;
    /**
     * twoclick holds the second-step buttons that yes_bt makes visible in place of firstclick.
     */
    private LinearLayout twoclick;
    private LinearLayout twocancle_bt;
    private LinearLayout twoyes_bt;
    private RelativeLayout orderpay_ly;
    private LinearLayout isshuaka_ly;
    private RelativeLayout shuaka_ry;
    private ImageView shuaka_img;
    private TextView texttitle_tv;
    /**
     * 是否发送短信
     */
    private String isSendSms = "0";
    /**
     * 通知手机号码
     */
    private String notifyMobileNo;
    /**
     * Holds the amount to charge as plain text, for example "100"; written by attemptGetRealPrice
     * and getRealPriceHandler and read in orderHandler.
     */
    private String payAmt;
    private String payInfo;
    /**
     * The notify number read on Next and checked for empty and valid format before the dialog
     * opens.
     */
    private String phonenum;
    private EditText notifyPhoneNum_et;
    private ImageView clearPhone;
    private ImageView clearPhone1;
    private ImageView addressPhone;
    private ImageView addressPhone1;
    private Field field;
    
    /**
     * Replaces prodList with three products whose id and content are both the amount, shows the
     * first one and asks for its pay amount. The text watcher calls it when a new valid number is
     * entered.
     */
    private void createSpiner()
    {
        prodList = new ArrayList<Prod>();
        prodList.add(new Prod("50", "50"));
        prodList.add(new Prod("100", "100"));
        prodList.add(new Prod("300", "300"));
        if (prodList.size() <= 0)
        {
            Toast.makeText(RechargeActivity.this,
                    getString(R.string.mobile_recharge_no_product), Toast.LENGTH_SHORT).show();
        }
        else
        {
            spinner_recharge.setText(prodList.get(0).getProdContent()
                    + getString(R.string.yuan));
            encryptManager = null;
            attemptGetRealPrice(mobileNo, prodList.get(0).getProdContent());
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity);
        // The manager is fetched before initView because initView pre-fills the number field,
        // which fires the text watcher and can reach the request code.
        encryptManager = app.getAdapter(EncryptManager.class);
        initView();
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
    }
    
    // 初始化页面中的控件
    private void initView()
    {
        etRechargePhoneNum = (EditText) findViewById(R.id.etRechargePhoneNum);
        etRechargePhoneNum.requestFocus();
        tv_cell_segment = (TextView) findViewById(R.id.tv_cell_segment);
        tv_prod_content = (TextView) findViewById(R.id.tv_prod_content);
        // 初始化清空图片的按钮
        clearPhone = (ImageView) findViewById(R.id.clearPhone);
        addressPhone = (ImageView) findViewById(R.id.addressPhone);
        clearPhone.setOnClickListener(this);
        addressPhone.setOnClickListener(this);
        // 手机号码输入框添加监听器
        etRechargePhoneNum.addTextChangedListener(new TextWatcher()
        {
            
            // Handles three cases. A length other than 11 clears the number, labels and list and
            // disables Next; 11 characters that fail isMobleNumber show a toast and default texts
            // and disable both controls; a valid number enables them and rebuilds products only
            // when it differs from the last accepted mobileNo.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() != 11)
                {
                    // 电话号码输入不正确，另外产品内容也清空
                    mobileNo = null;
                    spinner_recharge.setText("");
                    tv_cell_segment.setText("");
                    tv_cell_segment.clearFocus();
                    tv_prod_content.setText("");
                    if (prodList != null)
                    {
                        // prodList is cleared rather than set to null, so container_sppiner then
                        // finds it empty and shows the no-product toast.
                        prodList.clear();
                    }
                    // 下一步按钮不可用
                    next_button.setEnabled(false);
                    return;
                }
                if (!StringUtil.isMobleNumber(s.toString()))
                {
                    mobileNo = null;
                    Toast.makeText(RechargeActivity.this,
                            getString(R.string.mobile_recharge_error_phonenum),
                            Toast.LENGTH_SHORT).show();
                    // 手机号码输入不正确则下拉框设置为默认值
                    spinner_recharge.setText(getString(R.string.text_default));
                    // 输入框
                    tv_cell_segment.setText(getString(R.string.text_default));
                    tv_prod_content.setText(getString(R.string.text_default));
                    spinner_recharge.setEnabled(false);
                    next_button.setEnabled(false);
                    return;
                }
                // 可用
                spinner_recharge.setEnabled(true);
                next_button.setEnabled(true);
                // mobileNo is reset to null by any edit that leaves a length other than 11, so
                // typing a new number always takes this branch. For example, deleting one digit
                // and retyping it records the number again and calls createSpiner.
                if (mobileNo == null)
                {
                    mobileNo = etRechargePhoneNum.getText().toString();
                }
                else if (etRechargePhoneNum.getText().toString().equals(mobileNo))
                {
                    // Skips the rebuild when the same valid text is set again, so the pay amount
                    // is not requested twice.
                    return;
                }
                createSpiner();
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        // Assigned after the watcher is attached but before the field is pre-filled below; the
        // watcher uses it only on text changes.
        spinner_recharge = (TextView) findViewById(R.id.spinner_recharge);
        TableRow container_sppiner = (TableRow) findViewById(R.id.container_sppiner);
        container_sppiner.setOnClickListener(this);
        // 初始化头部按钮的内容
        ((TextView) findViewById(R.id.action_bar_title))
                .setText(getString(R.string.titlt_mobile_recharge));
        LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
        ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
        action_bar_left.setOnClickListener(this);
        action_bar_right.setOnClickListener(this);
        // 充值业务说明
        TextView tv_read_business = (TextView) findViewById(R.id.tv_read_business);
        tv_read_business.setText(getString(R.string.cell_phone_recharge_show));
        tv_read_business.setOnClickListener(this);
        // 初始化下一步按钮
        next_button = (Button) findViewById(R.id.next_button);
        next_button.setOnClickListener(this);
        freenotifie_ck = (CheckBox) findViewById(R.id.freenotifie_ck);
        freenotifie_ck.setOnCheckedChangeListener(listener);
        messagesend_tb = (TableRow) findViewById(R.id.messagesend_tb);
        notifyPhoneNum_et = (EditText) findViewById(R.id.notifyPhoneNum_et);
        // 通讯录
        clearPhone1 = (ImageView) findViewById(R.id.clearPhone1);
        clearPhone1.setOnClickListener(this);
        addressPhone1 = (ImageView) findViewById(R.id.addressPhone1);
        addressPhone1.setOnClickListener(this);
        // Pre-fills the number with the BaseBean userId. This must stay after spinner_recharge and
        // next_button are looked up, because the setText fires the watcher, which uses both.
        etRechargePhoneNum.setText(app.getBaseBean().getUserId());
    }
    
    /**
     * 是否提醒监听器
     */
    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener()
    {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Only shows or hides the notify row; the typed notify number is kept, and Next reads
            // it only while the box is checked.
            if (isChecked)
            {
                // 如果选中，显示
                messagesend_tb.setVisibility(View.VISIBLE);
            }
            else
            {
                // 如果没有选中，不显示
                messagesend_tb.setVisibility(View.GONE);
            }
            
        }
    };
    
    // 发送获取手机产品的请求
    private void attemptGetProduct()
    {
        // Validates the number, calls initEncrypt, builds the product request with the
        // DES-encrypted number and the plain mobKey, signs it and posts it to
        // rechargeProductHandler. A failure at any step returns before the request is sent.
        if (!StringUtil.isMobleNumber(etRechargePhoneNum.getText().toString()))
        {
            etRechargePhoneNum.setError(getString(R.string.wrong_number));
            return;
        }
        try
        {
            encryptManager.initEncrypt();
        }
        catch (Exception e)
        {
            if (Log.isLoggable(TAG, Log.DEBUG))
            {
                Log.d(TAG, "加密管理者 Exception", e);
            }
            Toast.makeText(RechargeActivity.this,
                    getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams4GetProduct request = RequestParamesUtil.getProductRequestBean(app,
                encryptManager.getEncryptDES(etRechargePhoneNum.getText().toString()));
        // 明文属性
        request.setMobKey(encryptManager.getMobKey());
        // 获取签名的参数
        String[] paramNames = request.getParamNames();
        Map<String, String> map = request.getMap();
        try
        {
            request.setSign(encryptManager.getMobResSign(paramNames, map));
        }
        catch (Exception e)
        {
            if (Log.isLoggable(TAG, Log.DEBUG))
            {
                Log.d(TAG, "exception", e);
            }
            return;
        }
        Gson gson = new Gson();
        String str_request = gson.toJson(request);
        rechargeProductHandler.getHttpsResponse(this,
                Constant.MOBILE_FRONT_SERVER_HOST, str_request);
    }
    
    // 发送订购的请求
    private void attemptOrderBuy()
    {
        BaseBean baseBean = app.getBaseBean();
        boolean isLogin = baseBean.isLogin();
        // A user who is not logged in is sent to LoginActivity with request code 2, and
        // onActivityResult calls this method again on RESULT_OK.
        if (!isLogin)
        {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 2);
        }
        else
        {
            try
            {
                // The manager is fetched again because orderHandler and createSpiner may have set
                // it to null.
                encryptManager = app.getAdapter(EncryptManager.class);
                encryptManager.initEncrypt();
            }
            catch (Exception e)
            {
                if (Log.isLoggable(TAG, Log.DEBUG))
                {
                    Log.d(TAG, "加密管理者 Exception", e);
                }
                Toast.makeText(RechargeActivity.this,
                        getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // 组装msg2sign，获得加密字段
            String rechargePro = spinner_recharge.getText().toString();
            String phoneNum = etRechargePhoneNum.getText().toString();
            // Drops the one-character suffix from the label, for example "300" plus suffix gives
            // "300", which is then encrypted as the order amount.
            rechargePro = rechargePro.substring(0, rechargePro.length() - 1);
            Resources res = getResources();
            if (rechargePro.equals(res.getString(R.string.text_default))
                    || phoneNum.equals(res.getString(R.string.text_default)))
            {
                Toast.makeText(RechargeActivity.this,
                        getString(R.string.mobile_recharge_selecte_null), Toast.LENGTH_SHORT).show();
            }
            // userId and amount are DES-encrypted, while the phone number, SMS flag and notify
            // number are passed as they are; the signed JSON goes to orderHandler.
            RechargeOrderRequestParams request = RequestParamesUtil.getRechargeMobileOrder(
                    app, encryptManager.getEncryptDES(baseBean.getUserId()),
                    encryptManager.getEncryptDES(rechargePro), phoneNum, isSendSms,
                    notifyMobileNo, "");
            // 明文参数
            request.setMobKey(encryptManager.getMobKey());
            // 获取签名的参数
            String[] paramNames = request.getParamNames();
            Map<String, String> map = request.getMap();
            try
            {
                request.setSign(encryptManager.getMobResSign(paramNames, map));
            }
            catch (final Exception e)
            {
                if (Log.isLoggable(TAG, Log.DEBUG))
                {
                    Log.d(TAG, "exception", e);
                }
                return;
            }
            Gson gson = new Gson();
            String request_str = gson.toJson(request);
            orderHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST,
                    request_str);
        }
    }
    
    // 获取真实价格
    private void attemptGetRealPrice(String mobileNumber, String orderAmt)
    {
        // 手机号码和订单金额必须要做验证
        if (mobileNumber == null || orderAmt == null)
        {
            // mobileNo is null whenever the typed number is invalid, so no price is requested or
            // shown then.
            return;
        }
        try
        {
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        }
        catch (Exception e)
        {
            Toast.makeText(RechargeActivity.this,
                    getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // The shown pay amount equals the requested amount: for orderAmt "100", payAmt becomes
        // "100" and the label "100" plus the suffix.
        RequestParamesUtil.getCellRealPrice(app, encryptManager,
                mobileNumber, orderAmt);
        // 其实就是直接显示
        payAmt = orderAmt;
        tv_prod_content.setText(payAmt + getString(R.string.yuan));
    }
    
    @Override
    public void onClick(View view)
    {
        Intent intent;
        // Handles both the screen's own views and the confirm dialog's views, which are wired to
        // this listener each time Next inflates the dialog.
        switch (view.getId())
        {
            case R.id.action_bar_left:
                finish();
                break;
            case R.id.action_bar_right:
                intent = new Intent(this, AppCenterActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.next_button:
                // 下一步处理
                if (etRechargePhoneNum.getText().toString().length() < 11)
                {
                    Toast.makeText(RechargeActivity.this, "手机号码不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                else
                {
                    if (freenotifie_ck.isChecked())
                    {
                        isSendSms = "1";
                        notifyMobileNo = notifyPhoneNum_et.getText().toString().trim();
                    }
                    else
                    {
                        isSendSms = "0";
                        notifyMobileNo = null;
                    }
                    // When the notify box is checked, an empty or malformed notify number sets an
                    // error on the field, and break leaves without opening the dialog.
                    if (freenotifie_ck.isChecked())
                    {
                        phonenum = notifyPhoneNum_et.getText().toString().trim();
                        //如果为空就弹出提示：
                        if(StringUtil.isEmpty(phonenum)){
                            notifyPhoneNum_et.setError("请输入手机号");
                            break;
                        }else if(!StringUtil.isMobleNumber(phonenum)){
                            notifyPhoneNum_et.setError("手机号错误");
                            break;
                        }
                    }
                    // A fresh dialog layout is inflated on each click and its buttons are
                    // registered here; confirmOrderBy must run after this because it fills and
                    // shows these views.
                    v = LayoutInflater.from(RechargeActivity.this).inflate(
                            R.layout.dialogview, null);
                    orderpay_ly = (RelativeLayout) v.findViewById(R.id.orderpay_ly);
                    isshuaka_ly = (LinearLayout) v.findViewById(R.id.isshuaka_ly);
                    texttitle_tv = (TextView) v.findViewById(R.id.texttitle_tv);
                    orderbymobile_tv = (TextView) v.findViewById(R.id.orderbymobile_tv);
                    orderbymoney_tv = (TextView) v.findViewById(R.id.orderbymoney_tv);
                    paymoney_tv = (TextView) v.findViewById(R.id.paymoney_tv);
                    shuaka_ry = (RelativeLayout) v.findViewById(R.id.shuaka_ly);
                    shuaka_img = (ImageView) v.findViewById(R.id.shuaka_img);
                    shuaka_ry.setOnClickListener(this);
                    cancle_bt = (LinearLayout) v.findViewById(R.id.cancle_bt);
                    yes_bt = (LinearLayout) v.findViewById(R.id.yes_bt);
                    cancle_bt.setOnClickListener(this);
                    yes_bt.setOnClickListener(this);
                    firstclick = (LinearLayout) v.findViewById(R.id.firstclick);
                    twoclick = (LinearLayout) v.findViewById(R.id.twoclick);
                    twocancle_bt = (LinearLayout) v.findViewById(R.id.twocancle_bt);
                    twoyes_bt = (LinearLayout) v.findViewById(R.id.twoyes_bt);
                    twocancle_bt.setOnClickListener(this);
                    twoyes_bt.setOnClickListener(this);
                    // 默认选中刷卡
                    shuaka_img.setImageResource(R.drawable.select);
                    confirmOrderBy();
                }
                break;
            case R.id.clearPhone:
                etRechargePhoneNum.setText("");
                break;
            case R.id.addressPhone:
                Intent in = new Intent();
                in.setAction(Intent.ACTION_PICK);
                in.setData(ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(in, 11);
                break;
            case R.id.cancle_bt:
                // dialog is the confirm dialog created in confirmOrderBy.
                dialog.dismiss();
                break;
            case R.id.yes_bt:
                // Moves from the order summary to the payment-method step by swapping the button
                // rows and panels and retitling the dialog.
                firstclick.setVisibility(View.GONE);
                twoclick.setVisibility(View.VISIBLE);
                orderpay_ly.setVisibility(View.GONE);
                isshuaka_ly.setVisibility(View.VISIBLE);
                texttitle_tv.setText("支付方式");
                break;
            case R.id.twocancle_bt:
                // Asks whether to give up card payment; confirming there still places the order,
                // with orderflag false.
                attemToast();
                break;
            case R.id.twoyes_bt:
                // Always selects card payment before ordering, so orderHandler takes the
                // card-reader path.
                orderflag = true;
                if (!orderflag)
                {
                    Toast.makeText(this, "请选择付款方式", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    attemptOrderBuy();
                    dialog.dismiss();
                }
                break;
            case R.id.shuaka_ly:
                orderflag = true;
                shuaka_img.setImageResource(R.drawable.select);
                break;
            case R.id.tv_read_business:
                intent = new Intent(this, ReadRechargeBookActivity.class);
                startActivity(intent);
                break;
            case R.id.container_sppiner:
                // Passes the products as "size" and "item0" to "itemN-1"; the chosen index returns
                // as "sec" in onActivityResult for request code 1.
                if (prodList != null && prodList.size() > 0)
                {
                    Intent it = new Intent(this, RechargeContentListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("size", prodList.size());
                    for (int i = 0; i < prodList.size(); i++)
                    {
                        bundle.putString("item" + i, prodList.get(i).getProdContent());
                    }
                    it.putExtras(bundle);
                    startActivityForResult(it, 1);
                }
                else
                {
                    Toast.makeText(RechargeActivity.this,
                            getString(R.string.recharge_product_no_exist),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clearPhone1:
                notifyPhoneNum_et.setText("");
                break;
            case R.id.addressPhone1:
                Intent addressin = new Intent();
                addressin.setAction(Intent.ACTION_PICK);
                addressin.setData(ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(addressin, 12);
                break;
            default:
                break;
        }
    }
    
    // startActivityForResult返回回调函数从对话框中回传过来的值
    // 显示对话框的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Uri contactData;
        String id;
        String phoneNumber = null;
        // Only RESULT_OK is handled. Request codes are 1 for the amount list, 2 for login, 11 for
        // a contact used as the recharge number and 12 for a contact used as the notify number.
        switch (resultCode)
        {
            case RESULT_OK:
                if (requestCode == 1)
                {
                    // "sec" indexes prodList, so the list must still hold the items that were
                    // passed to RechargeContentListActivity.
                    int pos = data.getExtras().getInt("sec");
                    spinner_recharge.setText(prodList.get(pos).getProdContent()
                            + getString(R.string.yuan));
                    attemptGetRealPrice(mobileNo, prodList.get(pos).getProdContent());
                }
                else if (requestCode == 2)
                {
                    // 登录成功则下单
                    attemptOrderBuy();
                }
                else if (requestCode == 11)
                {
                    if (data != null)
                    {
                        // 手机号码
                        contactData = data.getData();
                        if (contactData != null)
                        {
                            // Reads the picked contact; has_phone_number "1" leads to a query of
                            // its phone rows, and the loop keeps the last number it reads.
                            Cursor c = managedQuery(contactData, null, null, null, null);
                            if (c.moveToFirst())
                            {
                                String hasPhone = "";
                                hasPhone = c.getString(c.getColumnIndex("has_phone_number"));
                                id = c.getString(c.getColumnIndex("_id"));
                                if (hasPhone.equalsIgnoreCase("1"))
                                    hasPhone = "true";
                                else
                                    hasPhone = "false";
                                if (Boolean.parseBoolean(hasPhone))
                                {
                                    Cursor phones = getContentResolver().query(
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                            new String[] { id }, null);
                                    while (phones.moveToNext())
                                    {
                                        phoneNumber = phones
                                                .getString(phones
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    }
                                    phones.close();
                                    // Removes spaces and keeps the last 11 characters. For
                                    // example, "+86 138 1234 5678" becomes "+8613812345678" (14
                                    // characters), and the last 11 give "13812345678".
                                    int numLength = phoneNumber.trim().replaceAll(" ", "")
                                            .length();
                                    if (numLength > 11)
                                    {
                                        phoneNumber = phoneNumber.trim().replaceAll(" ", "")
                                                .substring(numLength - 11, numLength);
                                    }
                                    else
                                    {
                                        phoneNumber = phoneNumber.trim().replaceAll(" ", "");
                                    }
                                    // Clearing first makes the watcher reset mobileNo to null, so
                                    // the next setText counts as a new number and rebuilds the
                                    // list and pay amount.
                                    etRechargePhoneNum.setText("");
                                    etRechargePhoneNum.setText(phoneNumber);
                                    etRechargePhoneNum.setSelection(phoneNumber.length());
                                }
                            }
                        }
                    }
                }
                else if (requestCode == 12)
                {
                    if (data != null)
                    {
                        // 手机号码
                        contactData = data.getData();
                        if (contactData != null)
                        {
                            Cursor c = managedQuery(contactData, null, null, null, null);
                            if (c.moveToFirst())
                            {
                                String hasPhone = "";
                                hasPhone = c.getString(c.getColumnIndex("has_phone_number"));
                                id = c.getString(c.getColumnIndex("_id"));
                                if (hasPhone.equalsIgnoreCase("1"))
                                    hasPhone = "true";
                                else
                                    hasPhone = "false";
                                if (Boolean.parseBoolean(hasPhone))
                                {
                                    Cursor phones = getContentResolver().query(
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                                            new String[] { id }, null);
                                    while (phones.moveToNext())
                                    {
                                        phoneNumber = phones
                                                .getString(phones
                                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    }
                                    phones.close();
                                    // The notify field gets the number with spaces removed but not
                                    // cut to 11 characters; Next validates it with isMobleNumber.
                                    notifyPhoneNum_et.setText("");
                                    notifyPhoneNum_et
                                            .setText(phoneNumber.trim().replaceAll(" ", ""));
                                    notifyPhoneNum_et.setSelection(notifyPhoneNum_et.getText()
                                            .toString().trim().length());
                                }
                            }
                        }
                    }
                }
                break;
            case RESULT_CANCELED:
            default:
                break;
        }
    }
    
    // 确认充值订单
    public void confirmOrderBy()
    {
        // 使用AlertDialog，使其可以嵌入视图
        // 设置要显示的内容
        orderbymobile_tv.setText(etRechargePhoneNum.getText().toString());
        orderbymoney_tv.setText(tv_prod_content.getText().toString());
        paymoney_tv.setText(tv_prod_content.getText().toString());
        // 获得dialog的view
        dialog = new AlertDialog.Builder(this).setView(v).create();
        dialog.show();
        // 点击屏幕其他地方时dialog不会消失
        dialog.setCanceledOnTouchOutside(false);
    }
    
    public void attemToast()
    {
        // This local dialog shadows the field; "是" clears orderflag, places the order and
        // dismisses both the confirm dialog and this prompt, while "否" closes only the prompt.
        Dialog dialog = new AlertDialog.Builder(this).setTitle("操作提示")
                .setMessage("是否放弃本次操作")
                .setPositiveButton("是", new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialogone, int which)
                    {
                        orderflag = false;
                        RechargeActivity.this.attemptOrderBuy();
                        RechargeActivity.this.dialog.dismiss();
                        dialogone.dismiss();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener()
                {
                    
                    @Override
                    public void onClick(DialogInterface dialogone, int which)
                    {
                        dialogone.dismiss();
                    }
                }).create();
        dialog.show();
        // Back cannot dismiss the prompt, so the user must answer one of the two buttons.
        dialog.setCancelable(false);
    }
}
