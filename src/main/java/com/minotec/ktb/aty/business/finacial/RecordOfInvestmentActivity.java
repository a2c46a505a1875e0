/*
 * Shows a paged list of the user's purchase records for one month, filtered by a spinner choice of
 * all, outgoing or incoming. Changing the spinner, confirming a month in the date dialog, or
 * pulling to refresh each clear the list and call getRecorde for page 1 with the text of
 * selectdate_et and a type filter. Pulling up asks for the page after inNext. getRecorde signs and
 * posts a JSON request, and the handler's success callback parses the reply, updates inNext and
 * appends rows to listItem, which listAdapter renders. listItem, inNext and searchType are the
 * state shared by these paths.
 */
package com.minotec.ktb.aty.business.finacial;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.AmountUtils;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.XlistView.PullListView;
import com.zalvovia.pay.aty.adapter.SpinnerTypeAdapter;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RecordBean;
import com.zalvovia.pay.bean.RequestParams4AccountList;
import com.zalvovia.pay.bean.ResponseParams4AccountList;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 购买记录界面
 */
public class RecordOfInvestmentActivity extends BaseActivity implements
		View.OnClickListener, PullListView.IXListViewListener {

	private ImageView actionRight;
	private TextView actionTitle;
	private LinearLayout actionLeft;
	private ArrayList<HashMap<String, Object>> listItem = null;
	private listAdapter adapter;
	private PullListView detaileList;
	private TextView detail_memo;
	private EncryptManager encryptManager;
	private ResponseParams4AccountList response;
	private SpinnerTypeAdapter spinerAdapter; // 类型下拉菜单
	private ArrayList<String> typelist; // 类型数组
	private Spinner spiner; // 类型下拉菜单
	private List<RecordBean> orderList;
	private int i = 1;
	/**
	 * Set by the success handler to the page number just received while more pages remain,
	 * otherwise 0; onLoadMore requests inNext + 1.
	 */
	private int inNext = 0; // 是否存在下一页标志 大于0页下一页
	private EditText selectdate_et;
	private View dateView;
	private DatePicker datePicker;
	private Dialog dialog;
	private Button setDate;
	private int year;
	/**
	 * Holds DatePicker's zero-based month, so the date text always adds 1.
	 */
	private int month;
	/**
	 * Passed as the type filter on refresh, load-more and month changes; spinerListener replaces
	 * it with null, "-1" or "1".
	 */
	private String searchType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordofinvestment);
		initView();
	}

	/**
	 * initView:(初始化页面以及相关控件)
	 */
	public void initView() {
		
		// Must run before the date check below, because it creates the datePicker whose current
		// year and month fill the initial text.
		initDateDialog();
		actionLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionRight = (ImageView) findViewById(R.id.action_bar_right);
		actionTitle = (TextView) findViewById(R.id.action_bar_title);
		actionRight.setVisibility(View.GONE);
		actionTitle.setText("理财明细");
		actionLeft.setOnClickListener(this);
		spiner = (Spinner)findViewById(R.id.search_type);
		selectdate_et = (EditText)findViewById(R.id.selectdate_et);
		selectdate_et.setOnClickListener(this);
		if(datePicker!=null ){
			year = datePicker.getYear();
			month = datePicker.getMonth();
			// The month is zero-based, so values 0 to 8 need a leading zero: month 2 becomes "03"
			// and month 10 becomes "11".
			if(month < 9){
				selectdate_et.setText(year+"-"+"0"+(month+1));
			}else{
				selectdate_et.setText(year+"-"+(month+1));
			}
			
		}
		detaileList = (PullListView) this.findViewById(R.id.record_detaile_lv);
		// Pull-up loading starts off; the success handler turns it on once enough rows have
		// arrived.
		detaileList.setPullLoadEnable(false);
		detaileList.setXListViewListener(this);
		// listItem is the adapter's only data source, and every fetch of page 1 clears it first.
		listItem = new ArrayList<HashMap<String, Object>>();
		adapter = new listAdapter();
		detaileList.setAdapter(adapter);
		setSpainner();
	}

	/**
	 * Builds the three filter entries once; positions 0, 1 and 2 map to type null, "-1" and "1" in
	 * spinerListener.
	 */
	private void setSpainner() {
		if (spinerAdapter == null) {
			typelist = new ArrayList<String>();
			typelist.add("全部");
			typelist.add("支出");
			typelist.add("收入");
			spinerAdapter = new SpinnerTypeAdapter(this, typelist);
			spiner.setAdapter(spinerAdapter);
		} else{
			spinerAdapter.notifyDataSetChanged();
		}
		// Android spinners report their initial selection once laid out, so this listener also
		// issues the screen's first fetch for position 0.
		spiner.setOnItemSelectedListener(spinerListener);
	}

	AdapterView.OnItemSelectedListener spinerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
			case 0:
				// Position 0 sends no type filter at all.
				searchType = null;
				// Old rows are cleared first because the success handler appends to listItem
				// rather than replacing it.
				if (listItem.size() > 0) {
					listItem.clear();
					adapter.notifyDataSetChanged();
				}
				getRecorde("1", selectdate_et.getText().toString().trim(),
						null);
				break;
			case 1:
				searchType = "-1";
				if (listItem.size() > 0) {
					listItem.clear();
					adapter.notifyDataSetChanged();
				}
				getRecorde("1", selectdate_et.getText().toString().trim(),
						"-1");
				break;
			case 2:
				searchType = "1";
				if (listItem.size() > 0) {
					listItem.clear();
					adapter.notifyDataSetChanged();
				}
				getRecorde("1", selectdate_et.getText().toString().trim(),
						"1");
				break;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/* 日期选择框绑定 */
	private void initDateDialog() {
		dateView = LayoutInflater.from(this).inflate(R.layout.date_dialog, null);
		datePicker = (DatePicker)dateView.findViewById(R.id.datePicker);
		setDate = (Button)dateView.findViewById(R.id.setdate);
		// Wires setdate to onClick; the block after this hides the day column by indexing into
		// DatePicker's internal child views, so it depends on the platform's picker layout.
		setDate.setOnClickListener(this);
		
		// 隐藏日期选择器中的"日"一栏
		if (datePicker != null) {
			((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
					.getChildAt(0)).getChildAt(2).setVisibility(
					View.GONE);
		}
		
		// Built once and reused; its setdate button drives the reload in onClick.
		dialog = new AlertDialog.Builder(this).setView(dateView)
				.create();
		dialog.setCanceledOnTouchOutside(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.selectdate_et:// 选择年月
			// When the dialog is missing it is only rebuilt here, so the user must tap again to
			// see it.
			if(dialog !=null){
				dialog.show();
			}else{
				initDateDialog();
			}
			
			
			break;
		case R.id.setdate:
			if(datePicker !=null){
				year = datePicker.getYear();
				month = datePicker.getMonth();
				if(month < 9){
					selectdate_et.setText(year+"-"+"0"+(month+1));
				}else{
					selectdate_et.setText(year+"-"+(month+1));
				}
			}
			// The reload always restarts at page 1 with the current filter, dropping rows from the
			// previous month.
			dialog.dismiss();
			if (listItem.size() > 0) {
				listItem.clear();
				adapter.notifyDataSetChanged();
			} 
			getRecorde("1", selectdate_et.getText().toString().trim(), searchType);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (listItem.size() > 0) {
			listItem.clear();
			adapter.notifyDataSetChanged();
		}
		getRecorde("1", selectdate_et.getText().toString().trim(), searchType);
		// onLoad runs right after the request is issued, not when the reply arrives, so the
		// indicator stops regardless of the result.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// With 25 records and page 1 received, inNext is 1 and page 2 is requested; inNext 0 means
		// the last page is already loaded.
		if (inNext > 0) {
			getRecorde(String.valueOf(inNext + 1), selectdate_et.getText().toString().trim(), searchType);
		} else {
			Toast.makeText(this, this.getString(R.string.not_have_next),
					Toast.LENGTH_SHORT).show();
		}
		onLoad();
	}
	
	/**
	 * onLoad:(刷新停止提示)
	 */
	private void onLoad() {
		detaileList.stopRefresh();
		detaileList.stopLoadMore();
		// The label shows the time the indicators were stopped, formatted by getCurrentDate.
		detaileList.setRefreshTime(getCurrentDate());
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getCurrentDate(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}
	
	/**
	 * @Description: 获取明细信息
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
			super.onHttpSuccess(msg);
			// msg.obj holds the raw JSON reply; a null parse result is ignored.
			response = new Gson().fromJson(msg.obj.toString(),
					ResponseParams4AccountList.class);
			if (null != response) {
				if (response.getRetCode()
						.equals("0000")) {
					orderList = response.getOrderList();

					// pageCount is treated as a total record count and split into pages of 10, the
					// page size sent by getRecorde: 25 gives 25 / 10 + 1 = 3 pages, 20 gives 2. A
					// non-numeric value makes Integer.valueOf throw NumberFormatException.
					int size = Integer.valueOf(response.getPageCount());

					if (size % 10 == 0) {
						size = size / 10;
					} else {
						size = size / 10 + 1;
					}

					// While the received page is not the last, its number is kept so onLoadMore
					// can fetch the next one; otherwise 0 stops further loading.
					if (Integer.valueOf(response.getPageNum()) < size) {
						inNext = Integer.valueOf(response.getPageNum());
					} else {
						inNext = 0;
					}

					if (orderList != null && orderList.size() > 0) { // 是否有数据被取回。
						HashMap<String, Object> map;
						// Rows are appended, so page 2 follows page 1; these map keys must match
						// the ones read in listAdapter.getView.
						for (RecordBean record : orderList) {
							map = new HashMap<String, Object>();
							map.put("productName", record.getProductName());
							map.put("buyAmt", record.getBuyAmt());
							map.put("buyTime", record.getBuyTime());
							map.put("buyMemo", record.getMemo());
							listItem.add(map);
						}
					} else {
						Toast.makeText(RecordOfInvestmentActivity.this,
								"理财明细为空", Toast.LENGTH_SHORT).show();
						// An empty page also removes any rows already shown.
						if (listItem.size() > 0) {
							listItem.clear();
						}
					}

					// Loading is only ever switched on here, never off: after page 1 of 3 with 10
					// rows, inNext is 1 and 10 > 8, so it turns on.
					if (inNext < 2 && listItem.size() > 8) { // 设置上拉加载是否可用
						detaileList.setPullLoadEnable(true);
					} 
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(
							RecordOfInvestmentActivity.this,
							"错误信息是：" + response.getRetMsg(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * @Description: 请求服务端接口获取数据
	 */
	private void getRecorde(String pageNo, String startDate, String type) {
		BaseBean baseBean = app.getBaseBean();
		String taccount = baseBean.getTaccountId();
		// With no account id nothing is sent and no message is shown.
		if (!StringUtil.isEmpty(taccount)) {
			try {
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
				return;
			}
			// Passes the DES-encrypted account id, the month text as start date, a null fourth
			// argument, page size "10", the page number and the type filter.
			RequestParams4AccountList request = RequestParamesUtil
					.getRecordeListRequestBean(app, encryptManager
							.getEncryptDES(taccount), startDate, null, "10",
							pageNo, type);
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				// A signing error returns without any message or request.
				String strSign = encryptManager.getMobResSign(paramNames, map);
				request.setSign(strSign);
			} catch (Exception e) {
				return;
			}
			Gson gson = new Gson();
			String strRequest = gson.toJson(request);
			// The reply reaches handler.onHttpSuccess, which fills listItem.
			handler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST,
					strRequest);
		}
	}

	/**
	 * @Description: 遍历结果集返回的list
	 */
	class listAdapter extends BaseAdapter {
		private HashMap<String, Object> mapList;
		ViewHolder viewHolder;

		@Override
		public int getCount() {
			return listItem.size();
		}

		@Override
		public Object getItem(int position) {
			return listItem.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Rows are inflated once and their text views cached in a ViewHolder tag, so recycled
			// views skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						RecordOfInvestmentActivity.this).inflate(
						R.layout.balance_detail_line, null);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.detatil_title);
				viewHolder.amount = (TextView) convertView
						.findViewById(R.id.detail_amount);
				viewHolder.time = (TextView) convertView
						.findViewById(R.id.detail_time);
				viewHolder.memo = (TextView) convertView
						.findViewById(R.id.detail_memo);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Every value is read with toString, so each row map needs all four keys set to
			// non-null values.
			if (listItem != null && listItem.size() != 0) {
				viewHolder.title.setText(listItem.get(position)
						.get("productName").toString());
				String amt = listItem.get(position).get("buyAmt")
						.toString();
				// A minus anywhere marks outgoing: all minus signs are stripped, the rest is
				// formatted by AmountUtils.splitAmount and shown with one leading minus in
				// smallgreen, so "-1200" becomes "-" plus splitAmount("1200"). Anything else is
				// shown in red with a leading plus, after plus signs are stripped.
				if (amt.indexOf("-") != -1) {
					String current = amt.replace("-", "");
					viewHolder.amount.setText("-"
							+ AmountUtils.splitAmount(current));
					viewHolder.amount.setTextColor(getResources().getColor(
							R.color.smallgreen));
				} else {
					String current = amt.replace("+", "");
					viewHolder.amount.setText("+"
							+ AmountUtils.splitAmount(current));
					viewHolder.amount.setTextColor(getResources().getColor(
							R.color.red));
				}
				viewHolder.time.setText(listItem.get(position).get("buyTime")
						.toString());
				viewHolder.memo.setText(listItem.get(position).get("buyMemo")
						.toString());
			}
			return convertView;
		}

		class ViewHolder {
			private TextView amount;
			private TextView title;
			private TextView time;
			private TextView memo;
		}
	}

}
