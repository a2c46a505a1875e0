/*
 * Collects transaction-query criteria and, once the user is logged in, hands them to
 * UserTransactionListActivity in a Bundle. Tapping a date row posts a Handler message that shows a
 * managed DatePickerDialog. The static state field records which row was tapped, so the single
 * date listener knows which text to overwrite. The order-state and type rows send their Content
 * names to ContentListActivity and map the returned row index back to a Content id. Submitting
 * requires both dates to be set, in order and in the same calendar month; without a login it first
 * opens LoginActivity with request code 3.
 */
package com.zalvovia.pay.aty.main.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.Content;
import com.zalvovia.pay.custom.ContentListActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * All clickable views share one listener type that dispatches on view id, and replies from the
 * choice and login screens come back through onActivityResult keyed by request codes 1, 2 and 3.
 */
public class UserTransactionActivity extends Activity
{

    /**
     * Extra key under which the submit button's view id is passed to LoginActivity when a query is
     * attempted without a login.
     */
    public static final String KEY_FOR_CHECKED_VIEW = "checkView";
    /** 返回 */
    public static final String RESULT_FOR_CHECK_VIEW = "result";

    private TextView                    tv_user_starttime;                                                                  // 起始时间
    private TextView                    tv_user_endtime;                                                                    // 截止时间
    /**
     * These rows act as buttons: tapping one opens a date picker or a choice list rather than
     * editing text.
     */
    private TableRow                    tr_user_starttime, tr_user_endtime, tr_orderState, tr_type;                         // 查询条件行
    private EditText                    et_torderId;                                                                        // 订单号
    private TextView                    tv_orderState;
    private TextView                    tv_type;

    /**
     * Choice list and selected id for the order-state filter; the id is sent as "orderState", and
     * the first entry has an empty id with the all_type label.
     */
    private List<Content>               orderStateList;
    private String                      orderState;
    /**
     * Same pairing for the transaction-type filter, whose id is sent as "type".
     */
    private List<Content>               transTypeList;
    private String                      transactionType;

    /**
     * Each value serves both as a Handler message code and as a managed dialog id, so the two must
     * stay distinct.
     */
    private static final int            SHOW_STARTDATE = 0;
    private static final int            SHOW_ENDDATE   = 1;
    /**
     * Last picked or seeded date; mMonth is zero-based as in Calendar.MONTH, so the display adds
     * 1.
     */
    private int                         mYear;
    private int                         mMonth;
    private int                         mDay;
    /**
     * 0 means no date row is active, 1 the start row and 2 the end row; because it is static, all
     * instances of this activity share it until the next tap or onCreate resets it.
     */
    private static int                  state          = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_transaction);

        Button next_button = (Button) findViewById(R.id.next_button);

        tr_orderState = (TableRow) findViewById(R.id.tr_orderState);
        tr_type = (TableRow) findViewById(R.id.tr_type);
        tr_user_starttime = (TableRow) findViewById(R.id.tr_user_starttime);
        tr_user_endtime = (TableRow) findViewById(R.id.tr_user_endtime);

        tv_user_starttime = (TextView) findViewById(R.id.tv_user_starttime);
        tv_user_endtime = (TextView) findViewById(R.id.tv_user_endtime);
        et_torderId = (EditText) findViewById(R.id.et_torderId);
        tv_orderState = (TextView) findViewById(R.id.tv_orderState);
        tv_type = (TextView) findViewById(R.id.tv_type);

        TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
        LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
        ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
        action_bar_title.setText(getString(R.string.check_trans));

        // 默认截止日期为当天
        Date date = new Date();
        // Both defaults come from the same Date, so the start is the first of the current month
        // and the end is today, a pair that already passes the same-month check on submit.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        String d = s.format(date);
        tv_user_endtime.setText(d);

        // 设置监听器
        action_bar_right.setOnClickListener(new Button_Listener());
        action_bar_left.setOnClickListener(new Button_Listener());

        // 默认起始日期为当月1日
        SimpleDateFormat as = new SimpleDateFormat("yyyy-MM-");
        String d1 = as.format(date) + "01"; 
        tv_user_starttime.setText(d1);

        // Keeps the date texts from taking typed input, so they change only through the picker.
        tv_user_starttime.setInputType(InputType.TYPE_NULL);
        tv_user_endtime.setInputType(InputType.TYPE_NULL);

        // Each view gets its own listener instance, but every instance routes through the same
        // switch on view id.
        tr_user_starttime.setOnClickListener(new Button_Listener());
        tr_user_endtime.setOnClickListener(new Button_Listener());
        tr_orderState.setOnClickListener(new Button_Listener());
        tr_type.setOnClickListener(new Button_Listener());
        next_button.setOnClickListener(new Button_Listener());

        // Runs with state reset to 0, so it only seeds mYear/mMonth/mDay for the
        // picker and leaves the default texts above unchanged.
        state = 0;
        setDateTime();
        initOrderState();
        initTransactionType();
    }

    /**
     * Seeds the picker fields from the current calendar, so the first dialog of either kind opens
     * on today; the display update writes a text only when state is 1 or 2.
     */
    private void setDateTime()
    {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        updateDateDisplay();
    }

    /**
     * Writes the date as yyyy-MM-dd with zero padding, e.g. mMonth 2 and mDay 5 become "-03-05"
     * after the year. The eight-character month comparison on submit depends on this fixed width.
     * With state 0 nothing is written.
     */
    private void updateDateDisplay()
    {
        if (state == 1)
            tv_user_starttime.setText(new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay));
        else if (state == 2)
            tv_user_endtime.setText(new StringBuilder().append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay));
    }

    /**
     * One listener serves both dialogs: it stores the picked values, and the current state decides
     * whether the start or the end text changes.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
                                                                {
                                                                    @Override
                                                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                                                                    {
                                                                        mYear = year;
                                                                        mMonth = monthOfYear;
                                                                        mDay = dayOfMonth;
                                                                        updateDateDisplay();
                                                                    }
                                                                };

    /**
     * The legacy showDialog API calls this only the first time an id is shown and reuses that
     * dialog afterwards, so each picker starts at whatever mYear, mMonth and mDay held at that
     * first call. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case SHOW_STARTDATE:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
            case SHOW_ENDDATE:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        }
        return null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * 接收第二个Activity回来的数据。
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is acted on; a cancelled choice or login leaves the current selections as
        // they were.
        switch (resultCode)
        {
            case RESULT_OK:
                if (requestCode == 1)
                {
                    // "sec" is the row index chosen in ContentListActivity; it lines up with
                    // orderStateList because the labels were sent in the same order as "item0",
                    // "item1" and so on.
                    int pos = data.getExtras().getInt("sec");
                    tv_orderState.setText(orderStateList.get(pos).getName());
                    orderState = orderStateList.get(pos).getId();
                }
                else if (requestCode == 2)
                {
                    int pos = data.getExtras().getInt("sec");
                    tv_type.setText(transTypeList.get(pos).getName());
                    transactionType = transTypeList.get(pos).getId();
                }
                else if (requestCode == 3)
                {
                    // After a login started from the submit button, the returned view id picks the
                    // next screen: the submit id reopens this query screen, and any other id opens
                    // LoginActivity.
                    if (data.hasExtra(RESULT_FOR_CHECK_VIEW))
                    {
                        int resuletView = data.getExtras().getInt(RESULT_FOR_CHECK_VIEW);
                        switch (resuletView)
                        {
                            case R.id.next_button:
                                startActivity(new Intent(this, UserTransactionActivity.class));
                                break;
                            default:
                                startActivity(new Intent(this, LoginActivity.class));
                                break;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds four order-state choices with ids "", "0", "1" and "2". The list order fixes both the
     * items shown in the choice list and the meaning of the index that comes back. Index 0 is
     * selected by default.
     */
    private void initOrderState()
    {
        orderStateList = new ArrayList<Content>();
        Content content = new Content();
        content.setId("");
        content.setName(getString(R.string.all_type));
        orderStateList.add(content);

        Content content1 = new Content();
        content1.setId("0");
        content1.setName(getString(R.string.noresponse_type));
        orderStateList.add(content1);

        Content content2 = new Content();
        content2.setId("1");
        content2.setName(getString(R.string.pay_succeed));
        orderStateList.add(content2);

        Content content3 = new Content();
        content3.setId("2");
        content3.setName(getString(R.string.pay_failure));
        orderStateList.add(content3);

        tv_orderState.setText(orderStateList.get(0).getName());
        orderState = orderStateList.get(0).getId();
    }

    /**
     * Builds the four transaction-type choices the same way, with ids "" through "2", and selects
     * index 0.
     */
    private void initTransactionType()
    {
        transTypeList = new ArrayList<Content>();
        Content content = new Content();
        content.setId("");
        content.setName(getString(R.string.all_type));
        transTypeList.add(content);

        Content content1 = new Content();
        content1.setId("0");
        content1.setName(getString(R.string.pay_type));
        transTypeList.add(content1);

        Content content2 = new Content();
        content2.setId("1");
        content2.setName(getString(R.string.refund_type));
        transTypeList.add(content2);

        Content content3 = new Content();
        content3.setId("2");
        content3.setName(getString(R.string.recharge));
        transTypeList.add(content3);

        tv_type.setText(transTypeList.get(0).getName());
        transactionType = transTypeList.get(0).getId();
    }

    /**
     * Handles every click on this screen by view id; a view without a case does nothing.
     */
    class Button_Listener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            Intent intent = null;
            switch (v.getId())
            {
                case R.id.tr_user_starttime:
                    // The state must be set before the message is handled, because the date
                    // listener reads it when the user confirms a date.
                    state = 1;
                    Message msg = new Message();
                    msg.what = SHOW_STARTDATE;

                    // The Handler was created on the main thread, so the dialog appears on a later
                    // loop pass after this click returns.
                    dateandtimeHandler.sendMessage(msg);

                    break;
                case R.id.tr_user_endtime:
                    state = 2;
                    Message msgs = new Message();
                    msgs.what = SHOW_ENDDATE;
                    dateandtimeHandler.sendMessage(msgs);

                    break;
                case R.id.tr_orderState:
                    intent = new Intent(UserTransactionActivity.this, ContentListActivity.class);
                    Bundle bundle = new Bundle();
                    // ContentListActivity receives the count under "size" and each label under
                    // "item" plus its index; request code 1 marks the reply as an order-state
                    // choice.
                    bundle.putInt("size", orderStateList.size());
                    for (int i = 0; i < orderStateList.size(); i++)
                    {
                        String mV = orderStateList.get(i).getName();

                        bundle.putString("item" + i, mV);
                    }
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.tr_type:
                    intent = new Intent(UserTransactionActivity.this, ContentListActivity.class);
                    Bundle bundle6 = new Bundle();
                    bundle6.putInt("size", transTypeList.size());
                    for (int i = 0; i < transTypeList.size(); i++)
                    {
                        String mV = transTypeList.get(i).getName();

                        bundle6.putString("item" + i, mV);
                    }
                    intent.putExtras(bundle6);
                    // Request code 2 routes the chosen index to transTypeList in onActivityResult.
                    startActivityForResult(intent, 2);
                    break;
                case R.id.next_button:
                    // Login state comes from the application's shared BaseBean.
                    BaseApplication app = (BaseApplication) getApplication();
                    boolean isLogin = app.getBaseBean().isLogin();
                    if (!isLogin)
                    {
                        intent = new Intent();
                        intent.setClass(UserTransactionActivity.this, LoginActivity.class);
                        intent.putExtra(KEY_FOR_CHECKED_VIEW, R.id.next_button);
                        // The login screen is started with request code 3 and receives this
                        // button's id under KEY_FOR_CHECKED_VIEW.
                        startActivityForResult(intent, 3);
                    }
                    else
                    {
                        String startDate = tv_user_starttime.getText().toString();
                        String endDate = tv_user_endtime.getText().toString();
                        String orderId = et_torderId.getText().toString();

                        // If either date text is empty, the submit stops with a toast.
                        if ((StringUtil.isEmpty(startDate) || StringUtil.isEmpty(endDate)))
                        {
                            Toast.makeText(UserTransactionActivity.this, getString(R.string.select_date), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else if(StringUtil.getStringToDateFormat(startDate).after(StringUtil.getStringToDateFormat(endDate)))
                        {
                            // Both texts are parsed through StringUtil.getStringToDateFormat; a
                            // start later than the end is rejected, while equal dates pass.
                            Toast.makeText(UserTransactionActivity.this, getString(R.string.re_select_date), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        else
                        {
                            // The first eight characters of yyyy-MM-dd are "yyyy-MM-", so equal
                            // prefixes mean the same year and month; a start on the 1st of one
                            // month with an end on the 2nd of the next is rejected.
                            String stratDateAsStr = startDate.substring(0, 8);
                            String endDateAsStr = endDate.substring(0, 8);
                            if (!stratDateAsStr.equals(endDateAsStr))
                            {
                                Toast.makeText(UserTransactionActivity.this, getString(R.string.re_select_date_one_month), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // UserTransactionListActivity.onCreate reads these keys back; orderId may
                        // be empty, and orderState and type carry the selected Content ids.
                        Bundle b = new Bundle();
                        b.putString("startDate", startDate);
                        b.putString("endDate", endDate);
                        b.putString("orderId", orderId);
                        b.putString("orderState", orderState);
                        b.putString("type", transactionType);

                        intent = new Intent(UserTransactionActivity.this, UserTransactionListActivity.class);
                        intent.putExtra("bundle", b);
                        startActivity(intent);
                    }
                    break;
                // Back closes only this screen.
                case R.id.action_bar_left:
                    finish();
                    break;
                // Opens the app center and closes this screen so it is not left underneath.
                case R.id.action_bar_right:
                    Intent intent2 = new Intent(UserTransactionActivity.this, AppCenterActivity.class);
                    startActivity(intent2);
                    finish();
                    break;
            }
        }
    }

    // Handler，用来接收消息，弹出日期选择框
    Handler dateandtimeHandler = new Handler()
                               {

                                   // Turns the message code into a managed dialog; both codes
                                   // equal the dialog ids handled in onCreateDialog.
                                   @Override
                                   public void handleMessage(Message msg)
                                   {
                                       switch (msg.what)
                                       {
                                           case SHOW_STARTDATE:
                                           {
                                               showDialog(SHOW_STARTDATE);
                                           }
                                               break;
                                           case SHOW_ENDDATE:
                                           {
                                               showDialog(SHOW_ENDDATE);
                                           }
                                               break;
                                       }
                                   }
                               };

    // 创建intent对象
    Intent       intent          = new Intent();

}
