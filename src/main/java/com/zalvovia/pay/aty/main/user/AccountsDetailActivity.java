/*
 * Loads the account transaction list for the start and end dates passed in from AccountsActivity
 * and shows it in a ListView, one page of 10 at a time. loadAccountList initialises the
 * EncryptManager, builds and signs a request, and posts it as JSON through handler.
 * handler.onHttpSuccess parses the reply, works out whether another page exists into isNext, and
 * appends rows to listItem. The more button asks for page isNext + 1 or shows a toast when isNext
 * is 0. Rows from every loaded page stay in listItem, and the counter i numbers them continuously.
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
import com.zalvovia.pay.bean.AccountItem;
import com.zalvovia.pay.bean.RequestParams4AccountList;
import com.zalvovia.pay.bean.ResponseParams4AccountList;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountsDetailActivity extends Activity {

	/**
	 * 0 means no further page; otherwise it holds the page number just loaded.
	 */
	private int isNext = 0;
	private ListView list;
	public static final String TAG = AccountsDetailActivity.class.getSimpleName();
	private BaseApplication app;
	TextView action_bar_title;
	RelativeLayout rl_transaction;// 交易列表区域
	TextView tv_error_msg;

	/**
	 * Grows with each loaded page and is never cleared, so the list shows every page fetched so
	 * far.
	 */
	ArrayList<HashMap<String, Object>> listItem = null;
	private ResponseParams4AccountList response = null;
	private EncryptManager encryptManager;
	private List<AccountItem> accountItemList;
	private String startDate, endDate;// 开始日期,结束日期
	/**
	 * Running row number shown in each item, continued across pages.
	 */
	private int i = 1;



	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accounts_detail_main);
		app = (BaseApplication) getApplication();
		tv_error_msg = (TextView) findViewById(R.id.tv_error_msg);
		rl_transaction = (RelativeLayout) findViewById(R.id.rl_transaction);
		Button btn_account_more = (Button) findViewById(R.id.btn_account_more);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);

		LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		rl_transaction.setVisibility(View.VISIBLE);
		tv_error_msg.setVisibility(View.GONE);

		action_bar_right.setOnClickListener(new Button_Listener());
		action_bar_left.setOnClickListener(new Button_Listener());
		action_bar_title.setText(getString(R.string.accounts_details));

		list = (ListView) findViewById(R.id.lv_account);

		listItem = new ArrayList<HashMap<String, Object>>();

		// Bundle built by AccountsActivity with the "startDate" and "endDate" strings.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		startDate = bundle.getString("startDate");
		endDate = bundle.getString("endDate");
		loadAccountList(startDate, endDate, "1");

		btn_account_more.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if (isNext > 0) {
					loadAccountList(startDate, endDate, String.valueOf(isNext + 1));
				} else {
					// 没有下一页时弹出toast提示
					Toast.makeText(AccountsDetailActivity.this, getString(R.string.not_have_next), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}
	

	private HttpsHandler handler = new HttpsHandler() {
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			response = new Gson().fromJson(msg.obj.toString(), ResponseParams4AccountList.class);
			if (response != null) {
				// The getPageCount value is treated as a record count and rounded up to pages of
				// 10: 23 gives 2 + 1 = 3 pages, 20 gives exactly 2.
				int size = Integer.valueOf(response.getPageCount());
				int pageCount = 0;
				if (size % 10 == 0) {
					pageCount = size / 10;
				} else {
					pageCount = size / 10 + 1;
				}

				// With 3 pages, loading page 2 sets isNext to 2 so the button requests "3";
				// loading page 3 sets it to 0.
				if (Integer.valueOf(response.getPageNum()) < pageCount) {
					isNext = Integer.valueOf(response.getPageNum());
				} else {
					isNext = 0;
				}

				// Only an empty first page swaps the list area for the error message; an empty
				// later page keeps the rows already shown.
				if (Integer.valueOf(response.getPageNum()) == 1 && size <= 0) {
					rl_transaction.setVisibility(View.GONE);
					tv_error_msg.setVisibility(View.VISIBLE);
				} else {
					rl_transaction.setVisibility(View.VISIBLE);
					tv_error_msg.setVisibility(View.GONE);
					accountItemList = response.getAccountList();
					if (null != accountItemList && accountItemList.size() > 0) {
						for (AccountItem accountItem : accountItemList) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("tv_acountSeq", accountItem.getAcountSeq());
							map.put("tv_memo", accountItem.getMemo());
							// Post-increment gives the first row 1 and carries the count into the
							// next page.
							map.put("tv_num", i++);
							map.put("tv_ttransactionTypeStr", accountItem.getTtransactionTypeStr());
							map.put("tv_ttransactionDate", accountItem.getTtransactionDate());
							String tv_amt = String.valueOf(accountItem.getAmt());
							map.put("tv_amt",tv_amt + getString(R.string.yuan));
							map.put("tv_freeAmt", "\uffe5" + accountItem.getFreeAmt() + getString(R.string.yuan));
							map.put("tv_balance", "\uffe5" + accountItem.getBalance() + getString(R.string.yuan));
							listItem.add(map);
						}

					}

					// A new adapter is built over the whole listItem on each reply; the key array
					// and the view-id array pair up by position.
					SimpleAdapter listItemAdapter = new SimpleAdapter(AccountsDetailActivity.this, listItem, R.layout.account_item,
							new String[] { "tv_num", "tv_acountSeq", "tv_ttransactionTypeStr",
									"tv_ttransactionDate", "tv_amt" }, new int[] { R.id.tv_num, R.id.tv_acountSeq,
									R.id.tv_ttransactionTypeStr, R.id.tv_ttransactionDate, R.id.tv_freeAmt });
					list.setAdapter(listItemAdapter);
				}

			}
		}
	};

	// 获取账户明细列表
	private void loadAccountList(String startDate, String endDate, String pageNum) {
		// Nothing is sent, and no message is shown, when the account id is empty.
		BaseBean baseBean = app.getBaseBean();
		String taccountId = baseBean.getTaccountId();

		if (!StringUtil.isEmpty(taccountId)) {
			try {
				// If the encryption manager cannot be obtained or initialised, a toast is shown
				// and no request is sent.
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "加密管理者 Exception", e);
				}
				Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// The account id is DES-encrypted before sending. "10" is the page size the response
			// handler divides by; the builder takes it before the page number.
			RequestParams4AccountList request = RequestParamesUtil.getAccountListRequestBean(app,
					encryptManager.getEncryptDES(taccountId), startDate, endDate, "10", pageNum, "0");
			request.setMobKey(encryptManager.getMobKey());
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				// The signature covers the request's parameter names and their map values; if
				// signing throws, the method returns without sending.
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				if (Log.isLoggable(TAG, Log.DEBUG)) {
					Log.d(TAG, "exception", e);
				}
				return;
			}

			Gson gson = new Gson();
			String strRequest = gson.toJson(request);
			// The reply arrives asynchronously in handler.onHttpSuccess, which updates isNext and
			// the list.
			handler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
		}

	}

	/**
	 * Back finishes this screen; the right icon opens AppCenterActivity and then finishes this
	 * one.
	 */
	class Button_Listener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.action_bar_left:
				AccountsDetailActivity.this.finish();
				break;
			case R.id.action_bar_right:
				Intent i2 = new Intent(AccountsDetailActivity.this, AppCenterActivity.class);
				AccountsDetailActivity.this.startActivity(i2);
				AccountsDetailActivity.this.finish();
				break;
			default:
				break;

			}
		}
	}

}
