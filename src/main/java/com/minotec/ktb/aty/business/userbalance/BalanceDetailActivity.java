/*
 * Shows the account's transaction rows for one chosen month and one direction (all, expense or
 * income), fetched from the server ten rows per page. The date dialog, the spinner and
 * pull-to-refresh each clear listItem and call getDetails for page 1, while load-more asks for the
 * page after inNext. The request is signed and sent through the handler, whose success callback
 * parses the JSON, appends rows to listItem, updates inNext and notifies the adapter. The adapter
 * and the row-click listener both read listItem, and a tapped row's map is passed to
 * BalanceOfpayResultActivity.
 */
package com.minotec.ktb.aty.business.userbalance;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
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
import com.zalvovia.pay.bean.AccountItem;
import com.zalvovia.pay.bean.RequestParams4AccountList;
import com.zalvovia.pay.bean.ResponseParams4AccountList;
import com.zalvovia.pay.bean.SerializableMap;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BalanceDetailActivity extends BaseActivity implements
		View.OnClickListener, PullListView.IXListViewListener {
	private ImageView actionRight;// action右边按钮
	private TextView actionTitle;// action title
	private LinearLayout actionLeft;// action左边按钮
	private TextView detail_memo;// 备注
	private EditText selectdate_et;// 日期显示
	private DatePicker datePicker;// 时间选择
	private Dialog dialog;// 日期选择框
	private View dateView;// 日期view
	private Button setDate;// 设置查询时间
	private int year;// 当前年
	private int month;// 当前月
	private Spinner spiner;// 收入还是支出下拉框
	private SpinnerTypeAdapter spinerAdapter;// 收入支出下拉框adapter
	private ArrayList<String> typelist;// 下拉列表
	private PullListView detaileList;
	/**
	 * Type code sent with every query: "0" all, "-1" expense, "1" income; the spinner sets it, and
	 * the date, refresh and load-more requests reuse it.
	 */
	private String searchType = "0";
	private listAdapter adapter;
	private ResponseParams4AccountList response = null;// 回调数据
	private List<AccountItem> accountItemList;// 回调list
	/**
	 * Running row number stored under tv_num; it goes up by one per appended row and is not reset
	 * when the list is cleared.
	 */
	private int i = 1;
	/**
	 * Page number just received when more pages remain, else 0; onLoadMore asks for inNext + 1 and
	 * treats 0 as no next page.
	 */
	private int inNext = 0;
	/**
	 * Single data source for listAdapter and itemListener; each entry maps the tv_* keys to one
	 * transaction's values.
	 */
	private ArrayList<HashMap<String, Object>> listItem = null;
	private EncryptManager encryptManager = null;

	/**
	 * Callbacks for getHttpsResponse; error and failure only defer to the base handler, and
	 * success parses the body and appends rows.
	 */
	private HttpsHandler handler = new HttpsHandler() {
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}

		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			// Only retCode "0000" counts as success; any other code shows retMsg in a toast and
			// leaves the rows as they are.
			response = gson.fromJson(msg.obj.toString(),
					ResponseParams4AccountList.class);
			if (response != null) {
				if (!response.getRetCode().equals("0000")) {
					Toast.makeText(BalanceDetailActivity.this,
							"错误信息是：" + response.getRetMsg(), Toast.LENGTH_SHORT).show();
				} else {
					int q;
					// Derives the page total q from pageCount at 10 rows per page, rounding up: 25
					// gives 2 + 1 = 3, and 30 gives exactly 3 through the break.
					iNext: {
						accountItemList = response.getAccountList();
						int count = Integer.valueOf(response.getPageCount());
						if (count % 10 == 0) {
							q = count / 10;
							break iNext;
						} else {
							q = count / 10 + 1;
						}
					}
					// Example: pageNum 1 with q 3 sets inNext to 1, so the next load asks for page
					// 2; pageNum 3 with q 3 sets it to 0.
					if (Integer.valueOf(response.getPageNum()) < q) {
						inNext = Integer.valueOf(response.getPageNum());
					} else {
						inNext = 0;
					}

					if (accountItemList != null && accountItemList.size() > 0) {
						for (AccountItem accountItem : accountItemList) {
							// This local map shadows the field, hence the qualified
							// BalanceDetailActivity.this.listItem when appending.
							HashMap<String, Object> listItem = new HashMap<String, Object>();
							listItem.put("tv_acountSeq",
									accountItem.getAcountSeq());
							listItem.put("tv_memo", accountItem.getMemo());
							listItem.put("tv_num", i++);
							listItem.put("tv_ttransactionTypeStr",
									accountItem.getTtransactionTypeStr());
							listItem.put("tv_ttransactionDate",
									accountItem.getTtransactionDate());
							listItem.put("tv_amt", accountItem.getAmt());
							listItem.put("tv_freeAmt",
									accountItem.getFreeAmt());
							listItem.put("tv_balance",
									accountItem.getBalance());
							listItem.put("tv_ttransactionType",
									accountItem.getTtransactionType());
							BalanceDetailActivity.this.listItem.add(listItem);

						}
					} else {
						// A missing or empty account list also empties the field list, so a blank
						// page wipes rows already shown.
						Toast.makeText(BalanceDetailActivity.this, "账户明细为空",
								Toast.LENGTH_SHORT).show();
						if (listItem.size() > 0) {
							listItem.clear();
						}
					}
					// This is the only place load-more is switched on, when inNext is 0 or 1 and
					// more than 8 rows are held; e.g. a first page of 10 rows with more pages to
					// come enables it.
					if (inNext < 2 && listItem.size() > 8) {
						detaileList.setPullLoadEnable(true);
					}
					adapter.notifyDataSetChanged();
				}
			}

		}
	};
	/**
	 * Positions follow the typelist order (all, expense, income) and map to codes "0", "-1", "1";
	 * each selection clears the rows and requests page 1 for the month in selectdate_et.
	 */
	AdapterView.OnItemSelectedListener spinerListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (position) {
			case 0:
				searchType = "0";
				if (listItem.size() > 0) {
					listItem.clear();
					adapter.notifyDataSetChanged();
				}
				getDetails(selectdate_et.getText().toString().trim(), "1", "0");
				break;
			case 1:
				searchType = "-1";
				if (listItem.size() > 0) {
					listItem.clear();
					adapter.notifyDataSetChanged();
				}
				getDetails(selectdate_et.getText().toString().trim(), "1", "-1");
				break;
			case 2:
				searchType = "1";
				if (listItem.size() > 0) {
					listItem.clear();
					adapter.notifyDataSetChanged();
				}
				getDetails(selectdate_et.getText().toString().trim(), "1", "1");
				break;

			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balancedetail);
		initView();
	}

	public void initView() {
		// Runs first so datePicker exists when the starting month text is set below.
		initDateDialog();
		actionLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionRight = (ImageView) findViewById(R.id.action_bar_right);
		actionTitle = (TextView) findViewById(R.id.action_bar_title);
		actionRight.setVisibility(View.GONE);
		actionTitle.setText("账户明细");

		actionLeft.setOnClickListener(this);
		spiner = (Spinner) findViewById(R.id.search_type);
		detaileList = (PullListView) findViewById(R.id.detaile_lv);
		// Load-more stays off until a response shows there is another page.
		detaileList.setPullLoadEnable(false);
		detaileList.setXListViewListener(this);
		selectdate_et = (EditText) findViewById(R.id.selectdate_et);
		selectdate_et.setOnClickListener(this);
		if (datePicker != null) {
			year = datePicker.getYear();
			month = datePicker.getMonth();
			// DatePicker months are 0-based, so indexes 0 to 8 need a leading zero: index 8 gives
			// "-09", index 9 gives "-10".
			if (month < 9) {
				selectdate_et.setText(year + "-" + "0" + (month + 1));
			} else {
				selectdate_et.setText(year + "-" + (month + 1));
			}
		}
		// Must exist before the adapter and the spinner listener touch it.
		listItem = new ArrayList<HashMap<String, Object>>();
		adapter = new listAdapter();
		detaileList.setAdapter(adapter);
		detaileList.setOnItemClickListener(itemListener);
		setSpainner();
	}

	private void setSpainner() {
		if (spinerAdapter == null) {
			typelist = new ArrayList<String>();
			typelist.add("全部");
			typelist.add("支出");
			typelist.add("收入");
			spinerAdapter = new SpinnerTypeAdapter(this, typelist);
			spiner.setAdapter(spinerAdapter);
		} else {
			spinerAdapter.notifyDataSetChanged();
		}
		spiner.setOnItemSelectedListener(spinerListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.selectdate_et:
			// The dialog is built in initView; the else branch rebuilds it without showing it.
			if (dialog != null) {
				dialog.show();
			} else {
				initDateDialog();
			}
			break;
		case R.id.setdate:
			if (datePicker != null) {
				year = datePicker.getYear();
				month = datePicker.getMonth();
				if (month < 9) {
					selectdate_et.setText(year + "-" + "0"
							+ (month + 1));
				} else {
					selectdate_et.setText(year + "-" + (month + 1));
				}
			}
			// Closes the dialog, then queries page 1 for the picked month with the current
			// searchType.
			dialog.dismiss();
			if (listItem.size() > 0) {
				listItem.clear();
				adapter.notifyDataSetChanged();
			}
			getDetails(selectdate_et.getText().toString().trim(), "1",
					searchType);
			break;
		default:
			break;
		}
	}

	private void initDateDialog() {
		dateView = LayoutInflater.from(BalanceDetailActivity.this).inflate(
				R.layout.date_dialog, null);
		datePicker = (DatePicker) dateView.findViewById(R.id.datePicker);
		setDate = (Button) dateView.findViewById(R.id.setdate);
		setDate.setOnClickListener(this);
		if (datePicker != null) {
			// 隐藏日期选择器中的"日"列，只选年月
			ViewGroup pickerContainer = (ViewGroup) datePicker.getChildAt(0);
			ViewGroup spinners = (ViewGroup) pickerContainer.getChildAt(0);
			View daySpinner = spinners.getChildAt(2);
			daySpinner.setVisibility(View.GONE);
		}
		dialog = new AlertDialog.Builder(this).setView(dateView).create();
		dialog.setCanceledOnTouchOutside(true);
	}

	@Override
	public void onRefresh() {
		if (listItem.size() > 0) {
			listItem.clear();
			adapter.notifyDataSetChanged();
		}
		// Refresh always restarts at page 1; onLoad then ends the pull animations and stamps the
		// refresh time.
		getDetails(selectdate_et.getText().toString().trim(), "1", searchType);
		onLoad();
	}

	@Override
	public void onLoadMore() {
		if (inNext > 0) {
			getDetails(selectdate_et.getText().toString().trim(),
					String.valueOf(inNext + 1), searchType);
		} else {
			Toast.makeText(this, getString(R.string.not_have_next),
					Toast.LENGTH_SHORT).show();
		}
		onLoad();

	}

	private void onLoad() {
		detaileList.stopRefresh();
		detaileList.stopLoadMore();
		detaileList.setRefreshTime(getCurrentDate());
	}

	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("static-access")
	private String getCurrentDate() {
		// Timestamp shown as the list's last refresh time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) listItem
					.get(position - 1);
			SerializableMap tmpmap = new SerializableMap();
			tmpmap.setMap(map);
			Intent intent = new Intent(BalanceDetailActivity.this,
					BalanceOfpayResultActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderinfo", tmpmap);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/**
	 * 获取余额明细
	 * 
	 */
	public void getDetails(String startDate, String page, String type) {
		BaseBean baseBean = app.getBaseBean();
		String taccount = baseBean.getTaccountId();
		// Nothing is sent when the account id is empty.
		if (!StringUtil.isEmpty(taccount)) {
			try {
				// If encryption setup fails, a toast is shown and no request is made.
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Toast.makeText(this, "加密初始化数据出错", Toast.LENGTH_SHORT).show();
				return;
			}
			// The account id is DES-encrypted; startDate is the year-month text, the end date is
			// null, and the page size "10" matches the handler's division by 10.
			RequestParams4AccountList request = RequestParamesUtil
					.getAccountListRequestBean(app,
							encryptManager.getEncryptDES(taccount), startDate,
							null, "10", page, type);
			// The mob key is set before the parameter names and map are read for signing; a
			// signing failure drops the request without a message.
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			String sign = "";
			try {
				sign = encryptManager.getMobResSign(paramNames, map);
				request.setSign(sign);
			} catch (Exception e) {
				return;
			}
			Gson gson = new Gson();
			String strRequest = gson.toJson(request);
			// The reply arrives later in handler.onHttpSuccess, which appends the rows.
			handler.getHttpsResponse(BalanceDetailActivity.this,
					Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
		}
	}

	/**
	 * Renders straight from listItem, using position as its index.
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The ViewHolder is kept in the view tag so recycled rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(BalanceDetailActivity.this)
						.inflate(R.layout.balance_detail_line, null);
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
			// The memo view is hidden on every row.
			viewHolder.memo.setVisibility(View.GONE);
			if (listItem == null || listItem.size() == 0) {

			} else {
				viewHolder.title.setText(listItem.get(position)
						.get("tv_ttransactionTypeStr").toString());
				String amt = listItem.get(position).get("tv_amt").toString();
				// The sign picks the display: "-12.50" shows "-" plus splitAmount("12.50") in
				// smallgreen, and anything else has "+" stripped and re-added, in red.
				if (amt.indexOf("-") != -1) {
					String current = amt.replace("-", "");
					viewHolder.amount
							.setText("-" + AmountUtils.splitAmount(current));
					viewHolder.amount.setTextColor(getResources().getColor(
							R.color.smallgreen));

				} else {
					String current = amt.replace("+", "");
					viewHolder.amount
							.setText("+"
									+ AmountUtils.splitAmount(current));
					viewHolder.amount.setTextColor(getResources().getColor(
							R.color.red));
				}
				viewHolder.time.setText(listItem.get(position)
						.get("tv_ttransactionDate").toString());

			}
			return convertView;
		}

		class ViewHolder {
			private TextView title;
			private TextView amount;
			private TextView time;
			private TextView memo;
		}
	}
}
