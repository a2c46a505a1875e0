/*
 * Lists the bank accounts submitted for real-name authentication and lets the user open the
 * confirmation step for entries that await it. onCreate binds the views and calls
 * queryAuthBankList, which prepares the EncryptManager and sends a signed request with function
 * code "0505". The request carries the account id passed through getEncryptDES and goes out
 * through bankHandler. On success, bankHandler checks the response signature, decrypts each entry
 * into a row map and binds the rows through a SimpleAdapter; the item listener later reads those
 * same maps back. The encryptManager field is shared by the request and the response callback, so
 * a query must run before a response is handled.
 */
package com.zalvovia.pay.aty.main.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.AuthBank;
import com.zalvovia.pay.bean.RequestParams4TaccountInfo;
import com.zalvovia.pay.bean.ResponseParams4AuthBank;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述:实名认证银行列表
 */
public class AuthenticationListActivity extends Activity{
    public static final String TAG = AuthenticationListActivity.class.getSimpleName();
    /**
     * Row maps built by the success callback. Keys starting with tv_ match view ids in
     * authbank_item, while tmerDrawId and state are carried only for the item click handler.
     */
    ArrayList<HashMap<String, Object>> listItem = null;
    LinearLayout action_bar_left;
    ListView lv_auth_bank;
    ImageView action_bar_right;
    TextView action_bar_title;
    TextView tv_error_msg;
    private BaseApplication app;
    /**
     * Set in queryAuthBankList and cleared to null once a response has been turned into rows, so
     * each new query has to fetch and initialise it again.
     */
    private EncryptManager encryptManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_authentication_list);
        lv_auth_bank = (ListView)findViewById(R.id.lv_auth_bank);
        action_bar_title = (TextView)findViewById(R.id.action_bar_title);
        tv_error_msg = (TextView)findViewById(R.id.tv_error_msg);
        action_bar_left = (LinearLayout)findViewById(R.id.action_bar_left);
        action_bar_right = (ImageView)findViewById(R.id.action_bar_right);
        Button btn_auth_bank_refresh = (Button)findViewById(R.id.btn_auth_bank_refresh);
        // The error text stays hidden until a response arrives with no entries.
        tv_error_msg.setVisibility(View.GONE);
        action_bar_right.setOnClickListener(new Button_Listener());
        action_bar_left.setOnClickListener(new Button_Listener());
        btn_auth_bank_refresh.setOnClickListener(new Button_Listener());
        app = (BaseApplication)getApplication();
        action_bar_title.setText(getString(R.string.real_name_list));
        // The list is requested once on creation, and the refresh button repeats the same call.
        queryAuthBankList();
        lv_auth_bank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                ListView listView = (ListView)parent;
                @SuppressWarnings("unchecked")
                HashMap<String, String> map = (HashMap<String,String>) listView.getItemAtPosition(position);
                Intent intent = new Intent(AuthenticationListActivity.this,
                        AuthenticationConfirmActivity.class);
                Bundle bundle = new Bundle();
                String state = map.get("state");
                // Only rows whose decrypted state is "2" open AuthenticationConfirmActivity, and
                // these are the same rows that get a confirm label. Tapping any other row does
                // nothing. The already decrypted values go to the next screen in a Bundle under
                // "bundle".
                if("2".equals(state)){
                    bundle.putString("tmerDrawId", map.get("tmerDrawId"));
                    bundle.putString("bankName", map.get("tv_auth_bankName"));
                    bundle.putString("drawName", map.get("tv_auth_drawName"));
                    bundle.putString("bankAccount", map.get("tv_auth_bankAccount"));
                    bundle.putString("stateStr", map.get("tv_auth_stateStr"));
                    bundle.putString("applyTime", map.get("tv_auth_applyTime"));
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Builds and sends the list request. It returns without sending if the EncryptManager cannot
     * be obtained or initialised, showing a toast, or if signing throws, with no toast. In either
     * case the current list is left as it was.
     */
    private void queryAuthBankList(){
        BaseBean baseBean = app.getBaseBean();
        String taccount = baseBean.getTaccountId();
        try {
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "加密管理者 Exception", e);
            }
            Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;
        }
        RequestParams4TaccountInfo request = RequestParamesUtil.getRequestParams4TaccountInfo(app, 
                encryptManager.getEncryptDES(taccount)) ;
        // The function code and mobKey are set before signing, so their values are in place when
        // getMobResSign reads the request's names and map.
        request.setFunCode("0505");
        request.setMobKey(encryptManager.getMobKey());
        String[] paramNames = request.getParamNames();
        Map<String, String>map = request.getMap();
        try {
            request.setSign(encryptManager.getMobResSign(paramNames, map));
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "exception", e);
            }
            return;
        }
        Gson gson = new Gson();
        String strRequest = gson.toJson(request);
        // The request goes out as JSON to the mobile front server host, and the reply arrives in
        // bankHandler.
        bankHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
    }
    /**
     * Handles the list response. Nothing is bound if the signature check returns false or throws.
     * A null or empty bank list hides the ListView and shows the error text and a toast. Otherwise
     * every entry becomes one row.
     */
    private HttpsHandler bankHandler = new HttpsHandler(){
        @Override
        public void onHttpSuccess(Message msg) {
            super.onHttpSuccess(msg);
            Gson gson = new Gson();
            ResponseParams4AuthBank response = gson.fromJson(msg.obj.toString(), ResponseParams4AuthBank.class);
            String[] paramNames = response.getParamNames();
            Map<String,String> map = response.getMap();
            try {
                if(!encryptManager.verifyMobRequestSign(paramNames, map)){
                    Toast.makeText(AuthenticationListActivity.this,
                            getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(AuthenticationListActivity.this,
                        getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
                return;
            }
            List<AuthBank> authBankList = response.getBankList();
            if(authBankList == null || authBankList.size() == 0){
                lv_auth_bank.setVisibility(View.GONE);
                tv_error_msg.setVisibility(View.VISIBLE);
                Toast.makeText(AuthenticationListActivity.this,
                        getString(R.string.no_bank_rn_auth_lsit), Toast.LENGTH_SHORT).show();
                return;
            }else{
                lv_auth_bank.setVisibility(View.VISIBLE);
                tv_error_msg.setVisibility(View.GONE);
            }
            listItem = new ArrayList<HashMap<String, Object>>();
            for(AuthBank authBank : authBankList){
                HashMap<String, Object> maps = new HashMap<String, Object>();
                maps.put("tv_auth_applyTime",authBank.getApplyTime());
                maps.put("tv_auth_stateStr",authBank.getStateStr());
                // Account, name, bank, id and state are passed through getDecryptDES, while
                // applyTime and stateStr are used exactly as received.
                maps.put("tv_auth_bankAccount",encryptManager.getDecryptDES(authBank.getBankAccount()));
                maps.put("tv_auth_drawName",encryptManager.getDecryptDES(authBank.getDrawName())); 
                maps.put("tv_auth_bankName",encryptManager.getDecryptDES(authBank.getBankName()));
                maps.put("tmerDrawId",encryptManager.getDecryptDES(authBank.getTmerDrawId()));                                                                                                                    
                maps.put("state",encryptManager.getDecryptDES(authBank.getState()));
                // tv_confirm is put only for state "2". For other rows the key is absent, and
                // SimpleAdapter leaves that TextView empty.
                if("2".equals(encryptManager.getDecryptDES(authBank.getState()))){
                    maps.put("tv_confirm",getResources().getString(R.string.prompt_confirm));
                }
                listItem.add(maps);                      
            }
            // After this, a later response can only be processed once queryAuthBankList has run
            // again and re-created the manager.
            encryptManager = null;
            SimpleAdapter listItemAdapter = new SimpleAdapter(AuthenticationListActivity.this, 
                    listItem,//数据源 
                    //ListItem的XML实现
                    R.layout.authbank_item,
                    //动态数组中与子项对应的键
                    new String[]{"tv_auth_applyTime","tv_auth_stateStr","tv_auth_bankAccount","tv_auth_drawName","tv_auth_bankName","tv_confirm"},
                    new int[]{R.id.tv_auth_applyTime,R.id.tv_auth_stateStr,R.id.tv_auth_bankAccount,R.id.tv_auth_drawName,R.id.tv_auth_bankName,R.id.tv_confirm}
            );
            lv_auth_bank.setAdapter(listItemAdapter);
        }
    };
    /**
     * Back opens AuthenticationActivity and finishes this screen rather than simply returning. The
     * right icon goes to AppCenterActivity. Refresh re-runs the query and keeps this screen open.
     */
    class Button_Listener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_bar_left:
                    Intent intent = new Intent(AuthenticationListActivity.this,
                            AuthenticationActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.action_bar_right:      
                    intent = new Intent(AuthenticationListActivity.this,
                            AppCenterActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.btn_auth_bank_refresh:
                    queryAuthBankList();
                    break;
                default:
                    break;
            }
        }
    }
}
