/*
 * Lets the user pick a departure city, an arrival city and a departure date, then opens
 * FlightListActivity with those choices. Building the view sends a signed city-list request;
 * cityHandler checks the response signature before storing cityList, so encryptManager must be set
 * by getCityList before a response arrives. Each city row opens CityContentListActivity with the
 * city names packed into a Bundle, and onActivityResult maps the returned index back to a name and
 * id by request code (1 for departure, 2 for arrival). The date field takes no typing; a tap posts
 * SHOW_STARTDATE to dateandtimeHandler, which shows a DatePickerDialog seeded from mYear, mMonth
 * and mDay.
 */
package com.zalvovia.pay.aty.business.flight;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseRequestParams;
import com.zalvovia.pay.bean.City;
import com.zalvovia.pay.bean.ResponseParams4GetCity;
import com.zalvovia.pay.custom.CityContentListActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** 飞机票办理选择起、终点站和日期界面 */
public class FlightActivity extends Activity implements View.OnClickListener {

	/**
	 * Used as the log tag in the encryption error paths.
	 */
	public static final String TAG = FlightActivity.class.getSimpleName();

	/************************* 日期和时间 *************************/

	private int mYear;

	/**
	 * Zero-based like Calendar.MONTH and DatePicker's monthOfYear; updateDateDisplay adds 1 only
	 * when formatting.
	 */
	private int mMonth;

	private int mDay;

	/**
	 * Serves as both the Handler message code and the dialog id, so the switches in
	 * dateandtimeHandler and onCreateDialog must use the same value.
	 */
	private static final int SHOW_STARTDATE = 0;

	/************************* 横向的控件 *************************/

	private TableRow tr_from_city;

	private TableRow tr_to_city;

	private TextView tv_from_city;

	private TextView tv_to_city;

	private EditText et_from_date;

	/************************* 列表 *************************/

	private List<City> cityList;

	/************************* application *************************/

	private BaseApplication app;

	/** 加密类 */
	private EncryptManager encryptManager;

	/************************* 城市编号 *************************/

	private String fromCityId;

	/**
	 * Set only in onActivityResult from the chosen list entry, and passed as-is to
	 * FlightListActivity together with the city name.
	 */
	private String toCityId;

	/************************* 标题栏 *************************/

	private LinearLayout action_bar_left;

	private ImageView action_bar_right;

	private TextView action_bar_title;

	/**
	 * Built in a field initializer on the main thread, so handleMessage runs on the UI thread,
	 * where showDialog must be called.
	 */
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_STARTDATE:
				// The first showDialog for this id builds the dialog through onCreateDialog; later
				// calls reuse the managed dialog.
				showDialog(SHOW_STARTDATE);
				break;
			}
		}
	};

	/**
	 * Parses the response body into ResponseParams4GetCity and verifies its signature. If
	 * verification returns false or throws, the handler returns without storing anything, so
	 * cityList stays null and both city rows show the no_that_city toast.
	 */
	private HttpsHandler cityHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);

			Gson gson = new Gson();
			ResponseParams4GetCity resBean = gson.fromJson(msg.obj.toString(),
					ResponseParams4GetCity.class);

			String[] paramNames = resBean.getParamNames();
			Map<String, String> map = resBean.getMap();
			try {
				boolean flag = encryptManager.verifyMobRequestSign(paramNames,
						map);
				if (!flag) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// The order of this list fixes the indices sent to the city picker and read back as
			// "sec" in onActivityResult.
			cityList = resBean.getCityList();

			// Cleared after use; getCityList fetches and initialises a new instance on every call.
			encryptManager = null;

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, because every findViewById there reads this layout.
		setContentView(R.layout.flight_activity);

		// Has to be set before initView, since getCityList uses app for the encryption adapter and
		// the base request params.
		app = (BaseApplication) getApplication();

		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initView() {

		tv_from_city = (TextView) findViewById(R.id.tv_from_city);
		tv_to_city = (TextView) findViewById(R.id.tv_to_city);
		et_from_date = (EditText) findViewById(R.id.et_from_date);

		tr_from_city = (TableRow) findViewById(R.id.tr_from_city);
		tr_to_city = (TableRow) findViewById(R.id.tr_to_city);

		tr_from_city.setOnClickListener(this);
		tr_to_city.setOnClickListener(this);

		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(getString(R.string.title_flight_activity));

		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);

		action_bar_right.setImageDrawable(getResources().getDrawable(
				R.drawable.action_bar_btn_order_selector));

		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);

		Button bt_select = (Button) findViewById(R.id.bt_select);
		bt_select.setOnClickListener(this);

		// The city request is asynchronous, so cityList stays null until cityHandler stores a
		// verified list, and a city row tapped before then only shows a toast.
		getCityList();

		Date date = new Date();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String fromdate = sDateFormat.format(date);
		et_from_date.setText(fromdate);

		// TYPE_NULL stops the soft keyboard from opening, so the date can only change through the
		// picker dialog opened from onClick.
		et_from_date.setInputType(InputType.TYPE_NULL);
		et_from_date.setOnClickListener(this);

		// Rewrites the field from Calendar in the same yyyy-MM-dd form and seeds the picker fields
		// with today's date.
		setDateTime();

	}

	/**
	 * 设置日期和时间
	 */
	private void setDateTime() {
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	/**
	 * 更新日期
	 */
	private void updateDateDisplay() {
		// Pads month and day to two digits. For example, mMonth 2 becomes "03" after the +1, and
		// mDay 5 becomes "05"; values of 10 or more are appended unchanged.
		et_from_date.setText(new StringBuilder().append(mYear).append("-")
				.append(((mMonth + 1) < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-")
				.append((mDay < 10) ? "0" + mDay : mDay));
	}

	/**
	 * 日期控件的事件
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the zero-based month as given, matching how setDateTime fills mMonth from
		// Calendar.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than SHOW_STARTDATE returns null, and no dialog is shown.
		Dialog dialog = null;
		switch (id) {
		case SHOW_STARTDATE:
			// Seeded from the current fields, so the picker opens on the date shown in
			// et_from_date.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getCityList() {
		// 初始化国密
		try {
			// initEncrypt must succeed before getMobKey and getMobResSign are used. Any exception
			// shows a toast and returns before a request is built, so nothing is sent.
			encryptManager = app
					.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(FlightActivity.this,
					getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		BaseRequestParams request = RequestParamesUtil
				.getBaseRequestParams(app);

		// 功能码
		request.setFunCode("5001");

		// Set before paramNames and map are read for signing below.
		request.setMobKey(encryptManager.getMobKey());

		String[] paramNames = request.getResParamNames();
		Map<String, String> map = request.getResMap();
		try {
			// If signing throws, the same toast is shown and the method returns without sending.
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(FlightActivity.this,
					getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		Gson gson = new Gson();
		// The whole bean, including the sign just set, is serialised as the request body.
		String str_request = gson.toJson(request);

		// 获取网络
		cityHandler.getHttpsResponse(FlightActivity.this,
				Constant.MOBILE_FRONT_SERVER_HOST, str_request);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:

			Intent intent = new Intent(this, FlightOrderListActivity.class);
			startActivity(intent);

			break;
		case R.id.tr_from_city:

			// Passes "size" plus one "itemN" key per city. For 3 cities the keys are item0, item1
			// and item2, in cityList order. Request code 1 marks the departure pick.
			if (cityList != null && cityList.size() > 0) {
				Intent it = new Intent(this,
						CityContentListActivity.class);
				Bundle b = new Bundle();
				b.putInt("size", cityList.size());
				for (int i = 0; i < cityList.size(); i++) {
					b.putString("item" + i, cityList.get(i).getCityName());
				}
				it.putExtras(b);
				startActivityForResult(it, 1);
			} else {
				Toast.makeText(this, getString(R.string.no_that_city),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.tr_to_city:
			if (cityList != null && cityList.size() > 0) {
				Intent it1 = new Intent(this,
						CityContentListActivity.class);
				Bundle b1 = new Bundle();
				b1.putInt("size", cityList.size());
				for (int i = 0; i < cityList.size(); i++) {
					b1.putString("item" + i, cityList.get(i).getCityName());
				}
				it1.putExtras(b1);
				// Request code 2 routes the picked index to the arrival fields in
				// onActivityResult.
				startActivityForResult(it1, 2);
			} else {
				Toast.makeText(this, getString(R.string.no_that_city),
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.et_from_date:

			// Goes through dateandtimeHandler, so the dialog opens after the current click
			// handling returns.
			Message msg = new Message();
			msg.what = SHOW_STARTDATE;
			dateandtimeHandler.sendMessage(msg);

			break;
		case R.id.bt_select:

			String fromCitys = tv_from_city.getText().toString();
			String toCitys = tv_to_city.getText().toString();
			String fromDate = et_from_date.getText().toString();

			// Checks run in order (departure, arrival, same city, empty date, past date); the
			// first failure shows its toast and leaves the switch without navigating.
			if (StringUtil.isEmpty(fromCitys)) {
				Toast.makeText(this, getString(R.string.select_starting_city),
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (StringUtil.isEmpty(toCitys)) {
				Toast.makeText(this, getString(R.string.select_ending_city),
						Toast.LENGTH_SHORT).show();
				break;
			}

			// Compares the displayed names, not the ids.
			if (fromCitys.equals(toCitys)) {
				Toast.makeText(this, getString(R.string.select_city_error),
						Toast.LENGTH_SHORT).show();
				break;
			}

			if (StringUtil.isEmpty(fromDate)) {
				Toast.makeText(this, getString(R.string.select_starting_date),
						Toast.LENGTH_SHORT).show();
				break;
			}

			// Today is formatted and re-parsed through the same helper as the chosen date, so both
			// have day precision; before is strict, so choosing today passes.
			String s = StringUtil.dateToString(new Date(), "yyyy-MM-dd");
			if (StringUtil.getStringToDateFormat(fromDate).before(
					StringUtil.getStringToDateFormat(s))) {
				Toast.makeText(this, getString(R.string.select_date_error),
						Toast.LENGTH_SHORT).show();
				break;
			}

			Intent intent4 = new Intent(this, FlightListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("fromCityId", fromCityId);
			bundle.putString("fromCityName", fromCitys);
			bundle.putString("toCityId", toCityId);
			bundle.putString("toCityName", toCitys);
			bundle.putString("flightDate", fromDate);
			intent4.putExtras(bundle);
			startActivity(intent4);

			break;
		}
	}

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        //判断码
        switch(resultCode) {  
            // 处理返回的数据
            case RESULT_OK:  
                Bundle bundle = null;
                if(requestCode == 1) {   
                    bundle = data.getExtras();  
                    // "sec" is an index into cityList in the same order as the itemN keys sent;
                    // the name and the id are read from the same entry, so they stay paired.
                    int pos = bundle.getInt("sec");
                    tv_from_city.setText(cityList.get(pos).getCityName());
                    fromCityId = cityList.get(pos).getCityId();
                } else if (requestCode == 2) {
					bundle = data.getExtras();
					int pos = bundle.getInt("sec");
					tv_to_city.setText(cityList.get(pos).getCityName());
					toCityId = cityList.get(pos).getCityId();
				} 
                break;  
            default:  
                break;   
        }   
    }

}
