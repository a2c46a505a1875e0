/*
 * Shows the flights between two cities for one date as an expandable list, with one group per
 * flight and one child row per fare. onCreate reads the cities and date from the intent extras and
 * calls getFlightList, which signs a request and sends it. queryFlightListHandler checks the
 * reply's signature, sorts the fares and flights by price, and calls updateView to rebuild the
 * adapter. flightItemList is the shared state: the sort buttons reorder it in place and call
 * updateView, and onChildClick indexes it by group position to open FlightInfoActivity. Picking a
 * new date in the dialog updates tv_from_date and runs the query again.
 */
package com.zalvovia.pay.aty.business.flight;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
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
import com.zalvovia.pay.bean.FlightItem;
import com.zalvovia.pay.bean.FlightPriceItem;
import com.zalvovia.pay.bean.RequestParams4QueryFlightList;
import com.zalvovia.pay.bean.ResponseParams4QueryFlightList;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlightListActivity extends ExpandableListActivity {

	public static final String TAG = FlightListActivity.class.getSimpleName();

	TextView action_bar_title;
	TextView tv_from_date;
	TextView tv_count;
	TextView tv_city;
	/**
	 * City ids come from the intent extras and are reused for every query, including the one
	 * issued after a new date is picked.
	 */
	private String fromCityId;
	private String toCityId;
	private String fromCityName;
	private String toCityName;
	/**
	 * Date string from the extras; it is shown as given and used for the first query only, since
	 * later queries take the text of tv_from_date.
	 */
	private String flightDate;
	/**
	 * Year, zero-based month and day that seed the date picker; setDateTime fills them with
	 * today's date, not flightDate, and onDateSet overwrites them with the picked date.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	Button btn_from_sequence;
	Button btn_from_date;
	Button btn_amt_sequence;
	/**
	 * Used both as the handler message code and as the managed dialog id, so the two switch
	 * statements stay in step.
	 */
	private static final int SHOW_STARTDATE = 0;
	private BaseApplication app;
	/**
	 * Obtained and initialised in getFlightList for each request, then cleared after a reply
	 * passes signature verification; the reply handler relies on the instance from the last
	 * request still being set.
	 */
	private EncryptManager encryptManager;
	/**
	 * Flights of the last reply, in display order; group positions in the list view are indexes
	 * into it, so any reorder must be followed by updateView.
	 */
	private List<FlightItem> flightItemList;
	TextView tv_error_msg;

	RelativeLayout rl_transaction;

	// 初始化Handler，用于显示日期选择对话框
	Handler dateandtimeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 表示出示日期选择对话框
			case SHOW_STARTDATE:
				showDialog(SHOW_STARTDATE);
				break;
			}
		}
	};

	
	/**
	 * Group row data, one map per flight, keyed by the names that updateView binds to view ids.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	
	/**
	 * Child row data, one list of fare maps per flight, at the same index as its group in
	 * listItem.
	 */
	List<List<Map<String, Object>>> childItem = null;
	
	/**
	 * ExpandListAdapter适配器
	 */
	SimpleExpandableListAdapter simpleExpandListAdapter = null;

	/**
	 * 获取所有机票航班信息请求的回调
	 */
	private HttpsHandler queryFlightListHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseParams4QueryFlightList responseParams = new Gson()
					.fromJson(msg.obj.toString(),
							ResponseParams4QueryFlightList.class);
			if (responseParams != null) {
				String[] paramNames = responseParams.getParamNames();
				Map<String, String> paramValues = responseParams.getMap();
				try {
					if (!encryptManager.verifyMobRequestSign(paramNames,
							paramValues)) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// The manager is dropped once used; getFlightList fetches and initialises a fresh
				// one before the next request.
				encryptManager = null;
				// 显示出所有航班的总条数
				tv_count.setText(getString(R.string.common)
						+ responseParams.getTotal()
						+ getString(R.string.iterm));
				// 将返回的所有对象集合赋给全局变量
				flightItemList = responseParams.getFlightList();
				childItem = new ArrayList<List<Map<String,Object>>>();
				// 如果返回对象集合不为空,则显示信息
				if (flightItemList != null	&& flightItemList.size() != 0) {
					// 遍历所有航班信息
					for (FlightItem mFlightItem : flightItemList) {
						// 获取该航班内的所有配置的打折信息
						List<FlightPriceItem> flightPriceList = mFlightItem
								.getPriceList();
						// 根据打折信息里包含的价格为基准，对其进行升序排列
						Collections.sort(flightPriceList,
								new Comparator<FlightPriceItem>() {

									@Override
									public int compare(FlightPriceItem lhs,
											FlightPriceItem rhs) {
										Long lo = StringUtil
												.parseAmountStr2Long(lhs
														.getPrice());
										Long rl = StringUtil
												.parseAmountStr2Long(rhs
														.getPrice());

										// Ascending order: returns 1 when lhs costs more, so
										// cheaper fares move to the front.
										return lo.equals(rl) ? 0 : lo > rl ? 1 : -1;

									}
								});

						// 重新设置航班包含的打折集合信息
						mFlightItem.setPriceList(flightPriceList);

						// 获取升序后折扣类别的根据打折信息里包含的价格为基准,即为该航班类别信息
						mFlightItem.setClassName(flightPriceList.get(0)
								.getClassName());
						// 获取升序后折扣的根据打折信息里包含的价格为基准,即为该航班折扣信息
						mFlightItem.setDiscount(flightPriceList.get(0)
								.getDiscount());
						// 获取升序后所需支付的价格,根据打折信息里包含的价格为基准
						mFlightItem.setPrice(flightPriceList.get(0).getPrice());

					}

					// 对新的全部航班集合信息按照折后所需支付的价格为基准进行升序排列
					Collections.sort(flightItemList,
							new Comparator<FlightItem>() {

								@Override
								public int compare(FlightItem lhs,
										FlightItem rhs) {
									// 比较支付的价为基准
									Long lo = StringUtil
											.parseAmountStr2Long(lhs.getPrice());
									Long rl = StringUtil
											.parseAmountStr2Long(rhs.getPrice());

									return lo.equals(rl) ? 0 : lo > rl ? 1 : -1;
								}
							});
					// 更新显示数据
					updateView();
				}
				else
				{
					// With no flights the count is still shown and updateView runs on the empty or
					// null list, so the previous result rows are cleared.
					Toast.makeText(FlightListActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
					updateView();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_list_main);
		app = (BaseApplication) getApplication();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras bundle must be present and hold these five strings; a missing city name shows
		// as the text null in tv_city.
		fromCityId = bundle.getString("fromCityId");
		toCityId = bundle.getString("toCityId");
		fromCityName = bundle.getString("fromCityName");
		toCityName = bundle.getString("toCityName");
		flightDate = bundle.getString("flightDate");
		btn_from_sequence = (Button) findViewById(R.id.btn_from_sequence);
		btn_from_date = (Button) findViewById(R.id.btn_from_date);
		btn_amt_sequence = (Button) findViewById(R.id.btn_amt_sequence);
		btn_from_sequence.setText(getString(R.string.time_des));
		btn_amt_sequence.setText(getString(R.string.price_des));
		// Each button and action bar item gets its own Button_Listener, which switches on the view
		// id.
		btn_from_sequence.setOnClickListener(new Button_Listener());
		btn_amt_sequence.setOnClickListener(new Button_Listener());
		btn_from_date.setOnClickListener(new Button_Listener());
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		tv_from_date = (TextView) findViewById(R.id.tv_from_date);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city.setText(fromCityName + "-" + toCityName);
		tv_count = (TextView) findViewById(R.id.tv_count);
		LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_right.setOnClickListener(new Button_Listener());
		action_bar_left.setOnClickListener(new Button_Listener());
		action_bar_title.setText(getString(R.string.flight_result_check));

		// 排序使用旧版归并排序
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

		// 将全局对象初始化
		listItem = new ArrayList<HashMap<String, Object>>();

		// Seeds the picker with today while the header shows the passed date, so the two can
		// differ until a date is picked.
		setDateTime();
		tv_from_date.setText(flightDate);
		// 获取所有航班信息
		getFlightList(fromCityId, toCityId, flightDate);

	}


	/**
	 * 获取航班信息具体实现
	 * 
	 * @param fromCityId
	 * @param toCityId
	 * @param flightDate
	 */
	private void getFlightList(String fromCityId, String toCityId,
			String flightDate) {
		// Nothing is sent when the account id is empty; the screen then keeps its empty list
		// without any message.
		BaseBean baseBean = app.getBaseBean();
		String taccountId = baseBean.getTaccountId();
		if (!StringUtil.isEmpty(taccountId)) { 
			try {

				// The manager is fetched from the application and initialised per request; if that
				// throws, a toast reports it and no request is made.
				encryptManager = app.getAdapter(EncryptManager.class);

				encryptManager.initEncrypt();

			} catch (Exception e) {
				Log.isLoggable(TAG, Log.DEBUG);
				Toast.makeText(this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 调用请求参数实体对象的工具类方法，获取请求实体类接口
			RequestParams4QueryFlightList requestParams = RequestParamesUtil
					.getQueryFlightList(app, fromCityId, toCityId, flightDate);
			// The mob key is set first, then names and values are read and signed, and the sign is
			// set before serialising, so the JSON body carries both key and sign. If signing
			// throws, the request is dropped without a message.
			requestParams.setMobKey(encryptManager.getMobKey());
			// 获取参数名
			String[] paramNames = requestParams.getParamNames();
			// 获取参数名对应的参数值
			Map<String, String> paramValues = requestParams.getMap();
			try {
				// 获取参数签名
				String sign = encryptManager.getMobResSign(paramNames,
						paramValues);
				requestParams.setSign(sign);
			} catch (Exception e) {
				Log.isLoggable(TAG, Log.DEBUG);
				return;
			}

			Gson gson = new Gson();
			String params = gson.toJson(requestParams);
			// The reply arrives in queryFlightListHandler.onHttpSuccess.
			queryFlightListHandler.getHttpsResponse(this,
					Constant.MOBILE_FRONT_SERVER_HOST, params);
		}

	}

	/**
	 * 获取当前日期的时间对象
	 */
	private void setDateTime() {

		// mMonth holds Calendar's zero-based month, which is what DatePickerDialog expects.
		final Calendar c = Calendar.getInstance();

		mYear = c.get(Calendar.YEAR);

		mMonth = c.get(Calendar.MONTH);

		mDay = c.get(Calendar.DAY_OF_MONTH);

	}

	/**
	 * 日期控件的事件
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Stores the picked date and reloads the list for it through updateDateDisplay.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			// 修改日期为用户选择的日期
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			// 将选择的日期显示到文本框中
			updateDateDisplay();
		}
	};

	// 当前日期文本框里面的时间显示处理
	private void updateDateDisplay() {
		// Formats as year-month-day with two-digit month and day, adding 1 to the zero-based
		// month; month index 2 and day 7 become 03 and 07. This text is what the new query and the
		// detail screen receive.
		tv_from_date.setText(new StringBuilder().append(mYear).append("-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("-").append((mDay < 10) ? "0" + mDay : mDay));
		// 获取所有航班信息
		getFlightList(fromCityId, toCityId, tv_from_date.getText().toString());
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		// Managed dialogs are created once per id and reused by showDialog, so mYear, mMonth and
		// mDay seed the picker only the first time it opens.
		switch (id) {
		case SHOW_STARTDATE:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	/**
	 * 处理航班查看明细事件，传递到明细页面，进行加载展示
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {

		// 获取当前点击对象中航班全部信息
		FlightItem flightItem = flightItemList.get(groupPosition);
		// 获取当前点击类别中折扣
		FlightPriceItem flightPriceItem = flightItem.getPriceList().get(
				childPosition);
		flightItem.setPrice(flightPriceItem.getPrice());
		// 获取当前点击类别中的折扣
		flightItem.setDiscount(flightPriceItem.getDiscount());
		flightItem.setClassName(flightPriceItem.getClassName());

		// The detail screen gets the date shown in the header and the flight with the chosen fare
		// applied.
		Intent intent = new Intent(this, FlightInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("startDate", tv_from_date.getText().toString());
		bundle.putSerializable("flightItem", flightItem);
		intent.putExtras(bundle);
		startActivity(intent);
		return super.onChildClick(parent, v, groupPosition, childPosition, id);
	}

	/**
	 * 监听expandlistview父条目点击事件（当点开一个item时，父函数上一个item自动隐藏
	 * 当一个item被点开时，除这个以外，其他的item都是关着的)
	 */
	public void onGroupExpand(int groupPosition) {
		// Collapses every index other than the expanded one, so at most one flight's fares are
		// open at a time.
		for (int i = 0; i < this.getExpandableListView().getCount(); i++) {
			if (groupPosition != i) {// 收缩所有的列表分组除了被点击的那组
				this.getExpandableListView().collapseGroup(i);
			}
		}
		super.onGroupExpand(groupPosition);
	}

	/**
	 * 获取当前expandListView对象
	 */
	public ExpandableListView getExpandableListView() {
		// Delegates to the base class unchanged.
		return super.getExpandableListView();
	}

	/**
	 * expandListView绑定数据更新
	 */
	public void updateView() {

		// 更新list的item初始化
		childItem = new ArrayList<List<Map<String, Object>>>();
		
		// Both row lists are rebuilt from flightItemList on every call and a new adapter is set,
		// so the rows follow the list's current order; a null list yields an empty adapter.
		listItem = new ArrayList<HashMap<String, Object>>();
		
		if (flightItemList != null) {
		for (FlightItem mFlightItem : flightItemList) {
			// 获取航班全部信息实体类及其内部包含的打折信息实体类（以航班信息内部包含的打折信息为依据排列）
			HashMap<String, Object> map = new HashMap<String, Object>();
			// 航班出发时间
			map.put("tv_flight_from_time", mFlightItem.getFromTime());
			// 航班折扣及类别描述
			map.put("tv_flight_msg", mFlightItem.getDiscount() + " "
					+ mFlightItem.getClassName());
			// 航空公司及航班号
			map.put("tv_flight_number", mFlightItem.getAirlineName() + " "
					+ mFlightItem.getLineNumber());
			// 出发城市至到达城市
			map.put("tv_flight_place", mFlightItem.getLineStartName().substring(0,
					mFlightItem.getLineStartName().length() - 2)
					+ " > "
					+ mFlightItem.getLineArriveName().substring(0,
							mFlightItem.getLineArriveName().length() - 2));
			// 代表币种（￥）
			map.put("tv_flight_price", "￥" + mFlightItem.getPrice() + "元");
			// 航班到达时间
			map.put("tv_flight_to_time", mFlightItem.getToTime());
			// 航班机型
			map.put("tv_flight_type", "机型："+mFlightItem.getType());
			listItem.add(map);
			// 根据航班对象获取对象中包含的所有折扣信息
			List<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
			List<FlightPriceItem> mFlightPrice = mFlightItem.getPriceList();
			for (FlightPriceItem mFlightPriceItem : mFlightPrice) {
				map = new HashMap<String, Object>();
				// 获取折扣信息，例如6.7折
				map.put("tv_discount", mFlightPriceItem.getDiscount());
				// 折扣类别信息
				map.put("tv_className", mFlightPriceItem.getClassName());
				// 获取折扣金额
				map.put("tv_price", "￥" + mFlightPriceItem.getPrice() + "元");
				childList.add(map);
			}
			childItem.add(childList);

		}
		}

		// Group keys and view ids are paired by position in the two parallel arrays, as are the
		// child keys and ids.
		simpleExpandListAdapter = new SimpleExpandableListAdapter(this,
				listItem, R.layout.filght_item, new String[] {
						"tv_flight_from_time", "tv_flight_msg",
						"tv_flight_number", "tv_flight_place",
						"tv_flight_price", "tv_flight_price",
						"tv_flight_to_time","tv_flight_type" }, new int[] {
						R.id.tv_flight_from_time, R.id.tv_flight_msg,
						R.id.tv_flight_number, R.id.tv_flight_place,
						R.id.tv_flight_price, R.id.tv_flight_price,R.id.tv_flight_to_time,R.id.tv_flight_type },
				childItem, R.layout.filght_child_item, new String[] {
						"tv_discount", "tv_className", "tv_price" },
				new int[] { R.id.tv_discount, R.id.tv_className, R.id.tv_price });
		
		setListAdapter(simpleExpandListAdapter);
	}

	/**
	 * Toggle states for the two sort buttons: 0 means the next press sorts ascending, 1 means
	 * descending; each press flips the state and the button label.
	 */
	private int dateState = 0;
	private int amtState = 0;

	/**
	 * Handles back, home, both sort buttons and the date button; the sort cases do nothing while
	 * flightItemList is null.
	 */
	class Button_Listener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.action_bar_left:// 返回事件
				finish();
				break;
			case R.id.action_bar_right:// 返回首页
				// Opens the app centre and finishes this screen, so back does not return here.
				Intent intent = new Intent(FlightListActivity.this,
						AppCenterActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_from_sequence:// 日期排序
				if (flightItemList == null) {
					break;
				}
				if (dateState == 0) {
					dateState = 1;
					btn_from_sequence.setText(getString(R.string.time_asc));
					// Sorts flights by departure time parsed with StringUtil.stringToDate,
					// earliest first on this press and latest first on the next.
					Collections.sort(flightItemList,
							new Comparator<FlightItem>() {

								@Override
								public int compare(FlightItem lhs,
										FlightItem rhs) {
									// 比较出发时间为基准
									Date lo = StringUtil.stringToDate(lhs
											.getFromTime());
									Date rl = StringUtil.stringToDate(rhs
											.getFromTime());

									return lo.compareTo(rl);
								}
							});
				} else if (dateState == 1) {
					dateState = 0;
					btn_from_sequence.setText(getString(R.string.time_des));
					Collections.sort(flightItemList,
							new Comparator<FlightItem>() {

								@Override
								public int compare(FlightItem lhs,
										FlightItem rhs) {
									// 比较出发时间为基准
									Date lo = StringUtil.stringToDate(lhs
											.getFromTime());
									Date rl = StringUtil.stringToDate(rhs
											.getFromTime());

									return rl.compareTo(lo);
								}
							});
				}
				updateView();
				break;
			case R.id.btn_from_date:
				Message msg = new Message();
				msg.what = SHOW_STARTDATE;
				dateandtimeHandler.sendMessage(msg);
				break;
			case R.id.btn_amt_sequence:
				if (flightItemList == null) {
					break;
				}
				if (amtState == 0) {
					amtState = 1;
					// Ascending press: each flight's fares are sorted cheapest first and the
					// cheapest becomes its summary, then flights are ordered by that price parsed
					// as an int.
					btn_amt_sequence.setText(getString(R.string.price_asc));
					// 然后包含的所有集合按照价格重新排序
					for (FlightItem mFlightItem : flightItemList) {
						List<FlightPriceItem> flightPriceList = mFlightItem
								.getPriceList();
						Collections.sort(flightPriceList,
								new Comparator<FlightPriceItem>() {

									@Override
									public int compare(FlightPriceItem lhs,
											FlightPriceItem rhs) {
										// 比较支付的价为基准
										Long lo = StringUtil
												.parseAmountStr2Long(lhs
														.getPrice());
										Long rl = StringUtil
												.parseAmountStr2Long(rhs
														.getPrice());

										return lo.equals(rl) ? 0 : lo > rl ? 1 : -1;

									}
								});

						// 重新设置航班包含的打折集合信息
						mFlightItem.setPriceList(flightPriceList);

						mFlightItem.setClassName(flightPriceList.get(0)
								.getClassName());

						mFlightItem.setDiscount(flightPriceList.get(0)
								.getDiscount());

						mFlightItem.setPrice(flightPriceList.get(0).getPrice());

					}
					// 实现集合中的航班信息按照首个折后价格排序
					Collections.sort(flightItemList,
							new Comparator<FlightItem>() {

								@Override
								public int compare(FlightItem lhs,
										FlightItem rhs) {
									// 比较支付的价为基准
									int lo = Integer.parseInt(lhs.getPrice());
									int rl = Integer.parseInt(rhs.getPrice());

									return lo - rl;
								}
							});
				} else if (amtState == 1) {
					amtState = 0;
					// Descending press: fares are sorted dearest first, so index 0 and the flight
					// summary become the most expensive fare; fares 650 and 900 give a summary
					// price of 900, and flights are then ordered from highest to lowest.
					btn_amt_sequence.setText(getString(R.string.price_des));
					// 然后包含的所有集合按照价格重新排序
					for (FlightItem mFlightItem : flightItemList) {
						List<FlightPriceItem> flightPriceList = mFlightItem
								.getPriceList();
						Collections.sort(flightPriceList,
								new Comparator<FlightPriceItem>() {

									@Override
									public int compare(FlightPriceItem lhs,
											FlightPriceItem rhs) {
										// 比较支付的价为基准
										Long lo = StringUtil
												.parseAmountStr2Long(lhs
														.getPrice());
										Long rl = StringUtil
												.parseAmountStr2Long(rhs
														.getPrice());

										// Reversed comparator: returns -1 when lhs costs more,
										// placing dearer fares first.
										return lo.equals(rl) ? 0 : lo > rl ? -1 : 1;

									}
								});

						// 重新设置航班包含的打折集合信息
						mFlightItem.setPriceList(flightPriceList);

						mFlightItem.setClassName(flightPriceList.get(0)
								.getClassName());

						mFlightItem.setDiscount(flightPriceList.get(0)
								.getDiscount());

						mFlightItem.setPrice(flightPriceList.get(0).getPrice());

					}
					// 实现集合中的航班信息按照首个折后价格排序
					Collections.sort(flightItemList,
							new Comparator<FlightItem>() {

								@Override
								public int compare(FlightItem lhs,
										FlightItem rhs) {
									// 比较支付的价为基准
									int lo = Integer.parseInt(lhs.getPrice());
									int rl = Integer.parseInt(rhs.getPrice());

									return rl - lo;
								}
							});
				}
				// Rebuilds the rows after either sort so group positions match the new order.
				updateView();

				break;
			}
		}
	}

}
