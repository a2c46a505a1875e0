/*
 * Shows the signed-in user's transaction records for one month as a paged list, six rows per
 * request, and opens a detail screen for a tapped row. onResume, refresh, pull-down and a new
 * month choice all start a fresh row list and request page 1. The "more" button and pull-up
 * request the next page and append to the same list. Each request goes through loadOrderList,
 * which encrypts the user id, signs the parameters and posts JSON over HTTPS. The reply reaches
 * handler.onHttpSuccess, which verifies the signature, sets the paging state (isNext, the button
 * visibility, flag) and rebuilds the adapter over listItem.
 */
package com.zalvovia.pay.aty.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.XlistView.PullListView;
import com.zalvovia.pay.aty.adapter.SpinnerTypeAdapter;
import com.zalvovia.pay.aty.business.order.BMJFOrderDetailsActivity;
import com.zalvovia.pay.aty.business.order.CardtransferCardOrderActivity;
import com.zalvovia.pay.aty.business.order.CreditOrderDetials;
import com.zalvovia.pay.aty.business.order.FlightOrderDetailsActivity;
import com.zalvovia.pay.aty.business.order.GameOrderDetailsActivity;
import com.zalvovia.pay.aty.business.order.MerOrderDetailsActivity;
import com.zalvovia.pay.aty.business.order.PayOrderDetailsActivity;
import com.zalvovia.pay.aty.business.order.QqOrderDetailsActivity;
import com.zalvovia.pay.aty.calenda.DateSlider;
import com.zalvovia.pay.aty.calenda.MonthYearDateSlider;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.base.BaseMainActivity;
import com.zalvovia.pay.bean.OrderItem;
import com.zalvovia.pay.bean.RequestParams4OrderList;
import com.zalvovia.pay.bean.ResponseParams4OrderList;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易记录列表页面
 */
public class TransactionActivity extends BaseMainActivity implements PullListView.IXListViewListener {

    // 声明TAG
    public static final String TAG = TransactionActivity.class.getSimpleName();
    //转账记录日期
    private EditText selectdate_et;
    //交易记录数据实体
    private ResponseParams4OrderList response = null;
    // 交易记录列表
    private PullListView list;
    // 应用实例
    private BaseApplication app;
    // 加密服务类
    private EncryptManager encryptManager;
    // 行数
    private int i = 0;
    /**
     * Rows shown by the list, one map per order keyed by the names bound in the SimpleAdapter.
     * Page-1 loads replace it with a new empty list, and later pages append to it, so it holds
     * every page loaded since the last reset.
     */
    private ArrayList<HashMap<String, Object>> listItem = null;
    /**
     * Paging state shared by every instance because it is static. 0 means there is no further
     * page. Otherwise it holds the page number just loaded, and the next request asks for isNext +
     * 1.
     */
    private static int isNext = 0;
    private Button tv_trans_more;
    private Button tv_trans_refresh;
    /**
     * Set true each time a reply finishes processing in onHttpSuccess. The "more" button only acts
     * while it is true and clears it, so further taps do nothing until the next reply arrives.
     */
    private boolean flag = false;
    private Spinner typespinner;
    private ArrayList<String> typelist;
    private SpinnerTypeAdapter spinerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_transaction);
        // The application object supplies the encryption adapter and the BaseBean user data that
        // loadOrderList reads.
        app = (BaseApplication) getApplication();
        changeRadioBtnStatus(R.id.trade_log_tab_index);

        // 转账记录日期
        selectdate_et = (EditText) findViewById(R.id.selectdate_et);
        // The spinner's items are fixed text and its listener ignores selections, so the chosen
        // type does not change what is requested.
        typespinner = (Spinner) findViewById(R.id.ordertype_select);
        setSpainner();
        // 显示当前系统时间
        selectdate_et.setText(String.format("%tY-%tm", c, c));
        // 设置监听器
        selectdate_et.setOnClickListener(this);
        // The calendar field c is initialised when the activity is constructed, before onCreate
        // runs, so the initial text is the current year and month in the form four-digit year,
        // dash, two-digit month.
        typespinner.setOnItemSelectedListener(listener);
    }

    /**
     * Builds the adapter only on the first call. A later call just notifies the existing adapter,
     * and typelist is not rebuilt.
     */
    private void setSpainner() {
        if (spinerAdapter == null) {
            typelist = new ArrayList<String>();
            typelist.add("充值");
            typelist.add("转账");
            typelist.add("还款");
            typelist.add("其他");
            spinerAdapter = new SpinnerTypeAdapter(this, typelist);
            typespinner.setAdapter(spinerAdapter);
        } else {
            spinerAdapter.notifyDataSetChanged();
        }
    }

    // 当前日期
    final Calendar c = Calendar.getInstance();

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so views and listeners are looked up and bound again each time.
        // onStart precedes onResume, so tv_trans_more is already set when onResume uses it.
        initView();
    }

    /**
     * 初期化控件
     */
    private void initView() {
        TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
        actionBarTitle.setText(getResources().getString(R.string.title_transaction));
        list = (PullListView) findViewById(R.id.lt_transaction);
        list.setPullLoadEnable(true);// 打开加载更多
        // 监听列表下拉、上拉动作
        list.setXListViewListener(this);
        // 监听列表的点击动作
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ListView listView = (ListView) arg0;
                // Rows are the HashMaps built in onHttpSuccess. tv_type and orderState were stored
                // as ints, so toString gives their decimal text, and parseInt and the "99"
                // comparison work on that.
                HashMap<String, Object> map = (HashMap<String, Object>) listView.getItemAtPosition(arg2);
                if (map != null) {
                    String tv_order_id = map.get("tv_order_id").toString();
                    String operType = map.get("tv_type").toString();
                    String orderState = map.get("orderState").toString();

                    if (!StringUtil.isEmpty(operType)) {
                        Intent intent = new Intent();
                        // tv_type holds the numeric operType. Codes without a case here, such as
                        // 8, have no detail screen and open nothing.
                        switch (Integer.parseInt(operType)) {
                            case 0://话费充值

                                intent.setClass(TransactionActivity.this,
                                        MerOrderDetailsActivity.class);
                                break;
                            case 1://转账
                                intent.setClass(TransactionActivity.this,
                                        PayOrderDetailsActivity.class);
                                break;
                            case 2://QQ充值

                                intent.setClass(TransactionActivity.this,
                                        QqOrderDetailsActivity.class);
                                break;
                            case 3://游戏点卡充值

                                intent.setClass(TransactionActivity.this,
                                        GameOrderDetailsActivity.class);
                                break;
                            case 4://机票

                                intent.setClass(TransactionActivity.this,
                                        FlightOrderDetailsActivity.class);
                                break;
                            // Type 5 opens the same detail screen as type 0.
                            case 5:

                                intent.setClass(TransactionActivity.this,
                                        MerOrderDetailsActivity.class);
                                break;
                            case 6://信用卡还款

                                intent.setClass(TransactionActivity.this,
                                        CreditOrderDetials.class);
                                break;
                            case 7: // 信用卡转账
                                intent.setClass(TransactionActivity.this,
                                        CardtransferCardOrderActivity.class);
                                break;
                            case 9:

                                intent.setClass(TransactionActivity.this,
                                        BMJFOrderDetailsActivity.class);
                                break;
                            default:
                                return;
                        }
                        // Only orderState 99 is forwarded. Other states send no extra, and only
                        // the order id is passed.
                        if ("99".equals(orderState)) {
                            intent.putExtra("orderState", "99");
                        }
                        intent.putExtra("orderId", tv_order_id);
                        startActivity(intent);
                    }
                }
            }
        });

        tv_trans_more = (Button) findViewById(R.id.tv_trans_more);
        tv_trans_refresh = (Button) findViewById(R.id.tv_trans_refresh);
        tv_trans_more.setOnClickListener(this);
        tv_trans_refresh.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen resets paging and hides "more" until the reply shows another
        // page exists.
        i = 1;//下拉刷新列表的行数
        isNext = 0;//是否有下一页
        tv_trans_more.setVisibility(View.GONE);
        tv_trans_refresh.setVisibility(View.VISIBLE);

        listItem = new ArrayList<HashMap<String, Object>>();

        // The first argument is not read inside loadOrderList. Only the page number changes what
        // is requested.
        loadOrderList("0", "1");

    }

    /**
     * 加载交易记录
     *
     * @param pageNo
     */
    private void loadOrderList(String setOrderState, String pageNo) {
        // 0.获取加密管理者
        try {
            // A fresh manager is fetched for every request. onHttpSuccess uses this same instance
            // to verify the reply and then sets it to null, so this re-fetch is what keeps later
            // requests working.
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, "加密管理者 Exception", e);
            Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return;
        }

        // The month text is sent as both the start and the end value, so each query covers one
        // month. "6" is the same per-page count that onHttpSuccess divides by, and "DESC" requests
        // newest first.
        BaseBean baseBean = app.getBaseBean();
        // 1.获取查询交易记录请求体
        RequestParams4OrderList request = RequestParamesUtil.getOrderListRequest(app,
                encryptManager.getEncryptDES(baseBean.getUserId()), // 用户ID
                null, null, selectdate_et.getText().toString(), selectdate_et.getText().toString(), // 所选月份
                null, "6",
                pageNo, "DESC"); // 页码、排序
        // The mob key is set before getParamNames and getMap are read, so it is part of what gets
        // signed.
        request.setMobKey(encryptManager.getMobKey());// 移动端重要数据密钥
        // 2.排序
        String[] paramNames = request.getParamNames();
        Map<String, String> maps = request.getMap();

        try {
            // 签名
            String sign = encryptManager.getMobResSign(paramNames, maps);
            request.setSign(sign);
        } catch (Exception e) {
            if (Log.isLoggable(TAG, Log.DEBUG))
                Log.d(TAG, "exception", e);
            // If signing fails, nothing is sent and no message is shown.
            return;
        }
        // 3.将请求参数对象转换成字符串
        Gson gson = new Gson();
        // The request is sent asynchronously. The result comes back through the handler field
        // below, not as a return value.
        String strRequest = gson.toJson(request);
        // 4.得到服务器通信用管理者
        handler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest, false);
    }

    /**
     * 响应交易记录
     */
    private HttpsHandler handler = new HttpsHandler() {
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
            // Any exception thrown while parsing or building rows is caught below and shows a
            // retry toast. flag is still set true after that.
            super.onHttpSuccess(msg);
            try {
                // 1.数据处理
                // 1.1.保存数据
                String httpResponse = msg.obj != null ? msg.obj.toString() : null;
                Gson gson = new Gson();
                // A null body makes response null, and the next call throws into the outer catch.
                response = gson.fromJson(httpResponse, ResponseParams4OrderList.class);
                // 1.2.排序
                String[] paramNames = response.getParamNames();
                // 1.3.获取返回结果是否成功的Map.
                Map<String, String> maps = response.getMap();
                // 1.4.验证签名
                try {
                    boolean flag = encryptManager.verifyMobRequestSign(paramNames, maps);
                    // If verification fails, the method returns before flag is set and before
                    // encryptManager is cleared, so the "more" button stays inactive until another
                    // load succeeds.
                    if (!flag) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // 1.4.将加密管理者置为空
                encryptManager = null;
                // 1.5.取订单列表
                List<OrderItem> orderItems = response.getOrderList();

                // getPageCount is treated as a total row count and divided by 6, rounding up. For
                // example, with 14 rows, 14 % 6 = 2, so pageSize = 14 / 6 + 1 = 3. With pageNo 2,
                // 2 < 3, so isNext becomes 2, "more" shows, and the next tap asks for page 3. With
                // pageNo 3, isNext becomes 0 and "refresh" shows instead.
                int size = Integer.valueOf(response.getPageCount());
                int pageSize = 0;
                if (size % 6 == 0)
                    pageSize = size / 6;
                else
                    pageSize = (size / 6 + 1);
                if (Integer.valueOf(response.getPageNo()) < pageSize) {
                    isNext = Integer.valueOf(response.getPageNo());
                    tv_trans_more.setVisibility(View.VISIBLE);
                    tv_trans_refresh.setVisibility(View.GONE);
                } else {
                    isNext = 0;
                    tv_trans_more.setVisibility(View.GONE);
                    tv_trans_refresh.setVisibility(View.VISIBLE);
                }

                // The paging state above is already set when an empty page returns here. An empty
                // page that follows loaded pages keeps the existing rows on screen.
                if (orderItems == null || orderItems.size() == 0) {
                    Toast.makeText(TransactionActivity.this,
                            TransactionActivity.this.getString(R.string.transaction_empty),
                            Toast.LENGTH_SHORT).show();
                    if (listItem.isEmpty()) { // a new month or a refresh: the old rows go
                        list.setAdapter(null);
                    }
                    return;
                }

                // 2.设置交易记录在列表中显示
                int drawbal = R.drawable.mobile_icon;
                if (orderItems.size() > 0) {
                    for (OrderItem orderItem : orderItems) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        if (orderItem.getOperType() == 0) {
                            drawbal = R.drawable.mobile_icon;// 话费充值
                        } else if (orderItem.getOperType() == 1) {
                            drawbal = R.drawable.mobile_icon;// 转账
                        } else if (orderItem.getOperType() == 2) {
                            drawbal = R.drawable.qq_icon;// QQ充值
                        } else if (orderItem.getOperType() == 3) {
                            drawbal = R.drawable.game_icon;// 游戏点卡充值
                        } else if (orderItem.getOperType() == 4) {
                            drawbal = R.drawable.mobile_icon;// 机票
                        } else if (orderItem.getOperType() == 6) {
                            drawbal = R.drawable.card_icon;// 信用卡还款
                        } else if (orderItem.getOperType() == 7) {
                            drawbal = R.drawable.exchange_icon;//信用卡转账
                        } else if (orderItem.getOperType() == 9) {
                            drawbal = R.drawable.water_icon;
                        }

                        map.put("paytype_img", drawbal);
                        map.put("tv_order_id", orderItem.getOrderId());
                        map.put("tv_realmoney",
                                orderItem.getSupplyAmt() + "元");
                        map.put("tv_type_str", orderItem.getOperTypeStr());
                        // The raw int operType is stored here. The click listener parses it back
                        // to choose the detail screen, and it is also bound to the R.id.tv_type
                        // view.
                        map.put("tv_type", orderItem.getOperType());

                        // For types 6 and 9, state 1 shows fixed "payment succeeded" text instead
                        // of the server's state string. Every other case uses getOrderStateStr.
                        if (orderItem.getOperType() == 6 || orderItem.getOperType() == 9) {
                            if (orderItem.getOrderState() == 1) {
                                map.put("tv_order_state", "支付成功");
                            } else {
                                map.put("tv_order_state", orderItem.getOrderStateStr());
                            }
                        } else {
                            map.put("tv_order_state", orderItem.getOrderStateStr());
                        }

                        map.put("tv_order_amt", "-" + orderItem.getOrderAmt() + "元");
                        map.put("tv_order_time", orderItem.getOrderTime());
                        map.put("orderState", orderItem.getOrderState());
                        listItem.add(map);

                    }
                }
                // 一项列表中需要显示的项，对应的ID
                SimpleAdapter listItemAdapter = new SimpleAdapter(TransactionActivity.this, listItem,
                        R.layout.orderitem_line,// 列表布局
                        new String[]{"paytype_img", "tv_type_str", "tv_realmoney", "tv_order_id",
                                "tv_type", "tv_order_state", "tv_order_amt", "tv_order_time"},
                        // listItem的映射字段集
                        new int[]{R.id.paytype_img, R.id.paytype_tv, R.id.tv_realmoney,
                                R.id.tv_order_id, R.id.tv_type, R.id.paystate_tv,
                                R.id.payrealmoney_tv, R.id.paytime_tv}
                        // 布局中与字段集对应的ID
                );
                // 添加并显示，如果结果集大于6设置为从后面开始显示
                if (listItem.size() > 6) {
                    // Once more than one page of rows is present, the list stacks from the bottom
                    // so the newly appended rows are in view.
                    list.setStackFromBottom(true);
                } else {
                    list.setStackFromBottom(false);
                }
                list.setAdapter(listItemAdapter);
            } catch (Exception e) {
                e.printStackTrace();
                // Reports failure without clearing rows already shown.
                Toast.makeText(TransactionActivity.this, "订单查询失败，请重试", Toast.LENGTH_SHORT).show();
            }
            flag = true;
        }
    };

    @Override
    public void onClick(View v) {
        // 1.取得按钮ID
        int buttonId = v.getId();

        // Tab buttons switch screens through changeTab. The current tab's own button does nothing.
        switch (buttonId) {
            case R.id.app_center_tab_index:
            case R.id.user_center_tab_index:
            case R.id.more_setting_tab_index:
                changeTab(buttonId);
                break;
            case R.id.trade_log_tab_index:// 1.交易记录
                break;
            case R.id.tv_trans_more: // 点击更多按钮   tv_trans_more
                if (flag) {
                    if (isNext > 0) {
                        // Uses the page number stored by the last reply. With isNext 0 there is
                        // nothing further, so a toast is shown instead of a request.
                        loadOrderList("0", String.valueOf(isNext + 1));
                    } else {
                        Toast.makeText(TransactionActivity.this,
                                getString(R.string.not_have_next), Toast.LENGTH_SHORT).show();
                    }
                    flag = false;
                }
                break;
            case R.id.tv_trans_refresh: //点击刷新按钮
                i = 1;//下拉刷新列表的行数
                listItem = new ArrayList<HashMap<String, Object>>();
                loadOrderList("0", "1");
                break;
            case R.id.selectdate_et://选择日期的按钮
                showDialog(3);
                break;
            default://其他
                // Any click from a view not listed above throws, so a new clickable view that uses
                // this listener needs its own case.
                throw new IllegalArgumentException(getString(R.string.click_key_error));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling and always opens the app centre screen.
        Intent intent = new Intent(TransactionActivity.this, AppCenterActivity.class);
        startActivity(intent);
    }

    /**
     * 停止刷新和加载
     */
    private void onLoad() {
        // Both stop calls run each time, whether the gesture was a pull-down or a pull-up.
        list.stopRefresh();
        list.stopLoadMore();
        list.setRefreshTime(getCurrentDate());
    }

    /**
     * 获得当前时间
     */
    @SuppressLint("SimpleDateFormat")
    private String getCurrentDate() {
        // Produces text such as four-digit year, month, day and then hours, minutes and seconds in
        // 24-hour form, shown as the last refresh time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    @Override
    public void onRefresh() {
        i = 1;//下拉刷新列表的行数
        listItem = new ArrayList<HashMap<String, Object>>();
        // Same reset as onResume and the refresh button: a new empty row list and page 1.
        loadOrderList("0", "1");
        // Called straight after the request is sent, so the pull indicators stop before the reply
        // arrives.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        if (isNext > 0) {
            // Same page rule as the "more" button, but not gated by flag, so a pull-up can request
            // a page while a reply is still pending.
            loadOrderList("0", String.valueOf(isNext + 1));
        } else {
            Toast.makeText(TransactionActivity.this, getString(R.string.not_have_next),
                    Toast.LENGTH_SHORT).show();
        }
        onLoad();
    }

    /**
     * 订单类型选择监听（选择后不做处理）
     */
    AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private DateSlider.OnDateSetListener mMonthYearSetListener = new DateSlider.OnDateSetListener() {
        public void onDateSet(DateSlider view, Calendar selectedDate) {

            // Shows the chosen month in the same year-month form as onCreate. loadOrderList reads
            // this text, so it must be set before the reload below.
            selectdate_et.setText(String.format("%tY-%tm", selectedDate, selectedDate));
            // Reloads page 1 of the chosen month into a new list (isNext is set by the reply).
            listItem = new ArrayList<HashMap<String, Object>>();
            loadOrderList("0", "1");
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Only id 3, the month picker, is handled. Other ids return null. The slider starts
            // from c, which holds the activity's creation time, not the month last chosen.
            case 3:
                dialog = new MonthYearDateSlider(this, mMonthYearSetListener, c);
                break;
        }
        return dialog;
    }

}
