/*
 * Fetches transactions for the criteria in the "bundle" extra, ten per page, and shows them in a
 * ListView. requestTransactionList encrypts the account id, signs the request through
 * EncryptManager and posts it as JSON via HttpsHandler. The handler's success callback parses the
 * reply, records the highest page loaded and whether another page exists, and appends numbered
 * rows to listItem before rebinding the adapter. The more button asks for the page after the last
 * one that reported a successor.
 */
package com.zalvovia.pay.aty.main.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.RequestParams4TransactionList;
import com.zalvovia.pay.bean.ResponseParams4TransactionList;
import com.zalvovia.pay.bean.TransactionOrderItem;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserTransactionListActivity extends Activity
{
    /**
     * Debug output under this tag is written only when the tag is loggable at DEBUG.
     */
    public static final String TAG = UserTransactionListActivity.class.getSimpleName();

    private BaseApplication app;
    private List<TransactionOrderItem> orderItemList;

    private String startDate;
    private String endDate;
    private String orderId;
    private String orderState;
    private String type;

    private EncryptManager encryptManager;
    /**
     * Number of the last page that had a successor, or 0 when no page remains; the more button
     * requests isNext + 1.
     */
    private int isNext = 0;
    /**
     * Highest page number already shown; replies at or below it are dropped, so a repeated or late
     * reply adds no duplicate rows.
     */
    private int loadedPage = 0;
    private ListView list;
    TextView tv_error_msg;
    RelativeLayout rl_transaction;
    /**
     * Grows across pages: every reply appends to it, and the adapter is rebuilt over the whole
     * list.
     */
    ArrayList<HashMap<String, Object>> listItem = null;
    TextView action_bar_title;
    /**
     * Running row number for the "tv_no" column; it continues across pages, so page two's
     * numbering starts after the last row of page one.
     */
    private int i = 1;
    private HttpsHandler handler = new HttpsHandler()
    {
        @Override
        public void onHttpSuccess(Message msg)
        {
            super.onHttpSuccess(msg);
            ResponseParams4TransactionList responseParams = null;
            Gson gson = new Gson();
            // msg.obj is turned into a string and parsed as JSON; a null result skips every
            // update.
            responseParams = gson.fromJson(msg.obj.toString(), ResponseParams4TransactionList.class);

            if (responseParams != null)
            {
                if (Integer.valueOf(responseParams.getPageNo()) <= loadedPage)
                    return;
                loadedPage = Integer.valueOf(responseParams.getPageNo());
                int cnt = Integer.valueOf(responseParams.getPageCount());
                int pageCnt = 0;
                // The page count is cnt divided by 10, rounded up, matching the page size "10"
                // sent in the request; e.g. cnt 23 gives 3 pages and cnt 20 gives 2.
                if (cnt % 10 == 0)
                    pageCnt = cnt / 10;
                else
                    pageCnt = cnt / 10 + 1;
                // On page 2 of 3, isNext becomes 2, so the next request is for page 3; on the last
                // page it becomes 0.
                if (Integer.valueOf(responseParams.getPageNo()) < pageCnt)
                    isNext = Integer.valueOf(responseParams.getPageNo());
                else
                    isNext = 0;
                // An empty first page hides the list and shows the error text instead; later pages
                // never switch to that view.
                if (Integer.valueOf(responseParams.getPageNo()) == 1 && cnt <= 0)
                {
                    rl_transaction.setVisibility(View.GONE);
                    tv_error_msg.setVisibility(View.VISIBLE);
                }
                else
                {
                    rl_transaction.setVisibility(View.VISIBLE);
                    tv_error_msg.setVisibility(View.GONE);
                    orderItemList = responseParams.getOrderList();
                    if (orderItemList != null && orderItemList.size() > 0)
                    {
                        for (TransactionOrderItem item : orderItemList)
                        {
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            // Each map's keys match the adapter's from-array, which binds them to
                            // the views with the same names in transaction_item; the amount gets a
                            // currency suffix.
                            map.put("tv_no", i++);
                            map.put("tv_type", item.getTypeStr());
                            map.put("tv_orderId", item.getTorderId());
                            map.put("tv_order_state", item.getOrderStateStr());
                            String s = String.valueOf(item.getOrderAmt());
                            map.put("tv_order_amt", s + "元");
                            map.put("tv_order_time", item.getOrderTime());
                            listItem.add(map);
                        }
                    }
                    // 生成适配器的Item和动态数组对应的元素
                    SimpleAdapter listItemAdapter = new SimpleAdapter(UserTransactionListActivity.this, listItem, R.layout.transaction_item, new String[]
                    { "tv_no", "tv_type", "tv_orderId", "tv_order_state", "tv_order_amt", "tv_order_time" }, new int[]
                    { R.id.tv_no, R.id.tv_type, R.id.tv_orderId, R.id.tv_order_state, R.id.tv_order_amt, R.id.tv_order_time });
                    // 添加并且显示
                    list.setAdapter(listItemAdapter);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_transaction_list);

        // The application object supplies the BaseBean and the EncryptManager adapter.
        app = (BaseApplication) this.getApplication();

        tv_error_msg = (TextView) findViewById(R.id.tv_error_msg);
        rl_transaction = (RelativeLayout) findViewById(R.id.rl_transaction);
        Button btn_account_more = (Button) findViewById(R.id.btn_account_more);
        action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
        ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);

        rl_transaction.setVisibility(View.VISIBLE);
        tv_error_msg.setVisibility(View.GONE);
        // 设置监听器
        action_bar_right.setOnClickListener(new Button_Listener());
        action_bar_left.setOnClickListener(new Button_Listener());
        action_bar_title.setText(getString(R.string.trans_list));

        list = (ListView) findViewById(R.id.lv_account);
        listItem = new ArrayList<HashMap<String, Object>>();

        Intent intent = getIntent();
        // The criteria arrive under "bundle" as written by UserTransactionActivity, and the first
        // request always asks for page "1".
        Bundle b = intent.getBundleExtra("bundle");

        startDate = b.getString("startDate");
        endDate = b.getString("endDate");
        orderId = b.getString("orderId");
        orderState = b.getString("orderState");
        type = b.getString("type");

        btn_account_more.setOnClickListener(new Button_Listener());
        requestTransactionList(orderId, orderState, type, startDate, endDate, "1");
    }

    /**
     * No request is sent when the account id is empty, when the encrypt manager fails to
     * initialize (a toast is shown) or when signing throws (nothing is shown). Otherwise the reply
     * arrives in handler.onHttpSuccess.
     */
    private void requestTransactionList(String orderId, String orderState, String type, String startDate, String endDate, String pageNo)
    {
        BaseBean baseBean = app.getBaseBean();
        String taccountId = baseBean.getTaccountId();
        if (StringUtil.isEmpty(taccountId))
            return;

        try
        {
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        }
        catch (Exception e)
        {
            if (Log.isLoggable(TAG, Log.DEBUG))
            {
                Log.d(TAG, "加密管理者 Exception", e);
            }
            Toast.makeText(UserTransactionListActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams4TransactionList request = null;
        // EncryptManager DES-encrypts the account id before it goes into the request, and "10" is
        // the page size the paging arithmetic in the handler assumes.
        request = RequestParamesUtil.getTransactionList(app, orderId, encryptManager.getEncryptDES(taccountId), orderState, startDate, endDate, type, "10", pageNo);

        // The mob key must be set before signing, because the signature is computed over the
        // request's own param names and map. The signature is then stored back on the request
        // before Gson serializes the whole object.
        request.setMobKey(encryptManager.getMobKey());
        String[] paramNames = request.getParamNames();
        Map<String, String> map = request.getMap();

        String sign = "";
        try
        {
            sign = encryptManager.getMobResSign(paramNames, map);
            request.setSign(sign);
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
        String strRequest = gson.toJson(request);
        handler.getHttpsResponse(UserTransactionListActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
    }

    class Button_Listener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_account_more:
                    // isNext is positive only after a reply reported more pages, so before the
                    // first reply or after the last page a tap just shows a toast.
                    if (isNext > 0)
                    {
                        requestTransactionList(orderId, orderState, type, startDate, endDate, String.valueOf(isNext + 1));
                    }
                    else
                        Toast.makeText(UserTransactionListActivity.this, getString(R.string.not_have_next), Toast.LENGTH_SHORT).show();
                    break;

                case R.id.action_bar_left:
                    finish();
                    break;
                // Opens the app center and closes this list so it is not left underneath.
                case R.id.action_bar_right:
                    Intent intent2 = new Intent(UserTransactionListActivity.this, AppCenterActivity.class);
                    startActivity(intent2);
                    finish();
                    break;
            }
        }
    }
}
