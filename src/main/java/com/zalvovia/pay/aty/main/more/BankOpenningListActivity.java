/*
 * Walks the user through a chain of lists to choose a bank branch: all banks, then provinces, then
 * the cities of the chosen province, then the branches for the chosen bank and city. The chosen
 * branch is returned to the caller as the activity result. Each step sends a signed HTTPS request,
 * and that request's handler checks the response signature and refills one shared string list that
 * backs the adapter. On each tap, onItemClick works out which step the rows belong to from which
 * of four nullable stage lists is set. It nulls that list, records the chosen id, adds a label to
 * the header row and asks for the next step.
 */
package com.zalvovia.pay.aty.main.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.login.RegActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.ResponseParam4AllBankInfo;
import com.zalvovia.pay.bean.ResponseParam4BankInfo;
import com.zalvovia.pay.bean.ResponseParam4CityInfo;
import com.zalvovia.pay.bean.ResponseParam4ProvinceInfo;
import com.zalvovia.pay.custom.DefaultListView;
import com.zalvovia.pay.custom.PullToRefreshBase;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class BankOpenningListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Taken from the app in onCreate and used both to build signed requests and to verify the
	 * signature of every response.
	 */
	private EncryptManager encryptManager;
	private DefaultListView listView;
	private TextView action_bar_title;
	// 给ListView绑定数据源
	private ArrayAdapter<String> mAdapter;
	/**
	 * The only list the adapter wraps; handlers clear and refill it in place, so the adapter keeps
	 * seeing it. Assigning a new list here would leave the adapter showing the old rows.
	 */
	private LinkedList<String> mListItems;
	/**
	 * Stage lists: the non-null one tells onItemClick which step the visible rows come from. Its
	 * indexes match mListItems positions because each handler fills both in the same order.
	 */
	private List<ResponseParam4ProvinceInfo.ProvinceInfo> provincesListItems;
	private List<ResponseParam4AllBankInfo.BankInfo> allBanksListItems;
	private List<ResponseParam4BankInfo.PmsBankInfo> bankListItems;
	private List<ResponseParam4CityInfo.CityInfo> cityListItems;
	
	/**
	 * Ids chosen at earlier steps. bankID and cityId go into the branch request, and all three go
	 * into the result extras.
	 */
	private String provinceId;
	private String cityId;
	private String bankID;
	
	/**
	 * Gains one TextView per choice, showing name followed by id, and is emptied whenever the
	 * chain resets.
	 */
	private LinearLayout ll_bank_header;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_product_names);
		// Created before initView because the adapter is built there around this list.
		mListItems = new LinkedList<String>();
		initView();
		// Must be set before attemptGetAllBankInfo, which calls initEncrypt on it.
		encryptManager = app.getAdapter(EncryptManager.class);
		attemptGetAllBankInfo();
	}
	
	private HttpsHandler getAllBankInfoHandler = new HttpsHandler() {
		BaseResponseParams response;
		
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			Gson gson = new Gson();
			response = gson.fromJson(msg.obj.toString(),
					BaseResponseParams.class);
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			ResponseParam4AllBankInfo response = gson.fromJson(msg.obj.toString(), ResponseParam4AllBankInfo.class);
			
			// 验证返回的数据是不是自己服务器上的
			String[] paramNames = { "seq", "funCode", "retCode" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("sign", response.getSign());
			boolean flag;
			try {
				flag = encryptManager.verifyMobRequestSign(paramNames,
						map);
			} catch (Exception e) {
				Toast.makeText(BankOpenningListActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Bank names replace whatever mListItems held before.
			if (flag) {
				// Setting this makes the bank step the active one for the next tap; the tap that
				// requested it, or the start of the activity, left the other stage lists null.
				allBanksListItems = response.getBankList();
				mListItems.clear();
				for (ResponseParam4AllBankInfo.BankInfo bankInfo:allBanksListItems) {
					mListItems.add(bankInfo.getBankName());
				}
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(BankOpenningListActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
			}
		}

	};
	private HttpsHandler getProvinceHandler = new HttpsHandler() {
		BaseResponseParams response;
		
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			Gson gson = new Gson();
			response = gson.fromJson(msg.obj.toString(),
					BaseResponseParams.class);
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			ResponseParam4ProvinceInfo response = gson.fromJson(msg.obj.toString(), ResponseParam4ProvinceInfo.class);
			
			// 验证返回的数据是不是自己服务器上的
			String[] paramNames = { "seq", "funCode", "retCode" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("sign", response.getSign());
			boolean flag;
			try {
				flag = encryptManager.verifyMobRequestSign(paramNames,
						map);
			} catch (Exception e) {
				Toast.makeText(BankOpenningListActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (flag) {
				// Becomes the active stage; the bank tap already nulled allBanksListItems, so
				// onItemClick now matches this list.
				provincesListItems = response.getProvList();
				mListItems.clear();
				for (ResponseParam4ProvinceInfo.ProvinceInfo provinceInfo:provincesListItems) {
					mListItems.add(provinceInfo.getProvName());
				}
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(BankOpenningListActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
			}
		}

	};
	private HttpsHandler getCityHandler = new HttpsHandler() {
		BaseResponseParams response;
		
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			Gson gson = new Gson();
			response = gson.fromJson(msg.obj.toString(),
					BaseResponseParams.class);
		}

		// Only the city handler empties the visible list on error. The province tap already nulled
		// provincesListItems, so the old province rows would otherwise stay on screen.
		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			mListItems.clear();
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			ResponseParam4CityInfo response = gson.fromJson(msg.obj.toString(), ResponseParam4CityInfo.class);
			
			// 验证返回的数据是不是自己服务器上的
			String[] paramNames = { "seq", "funCode", "retCode" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("sign", response.getSign());
			boolean flag;
			try {
				flag = encryptManager.verifyMobRequestSign(paramNames,
						map);
			} catch (Exception e) {
				Toast.makeText(BankOpenningListActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (flag) {
				// The active stage for the next tap, which picks a city and requests branches.
				cityListItems = response.getCityList();
				mListItems.clear();
				for (ResponseParam4CityInfo.CityInfo cityInfo :cityListItems) {
					mListItems.add(cityInfo.getCityName());
				}
				mAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(BankOpenningListActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
			}
		}

	};
	private HttpsHandler getBankInfoHandler = new HttpsHandler() {
		
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			@SuppressWarnings("unused")
			BaseResponseParams params = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			
			ResponseParam4BankInfo response = gson.fromJson(msg.obj.toString(), ResponseParam4BankInfo.class);
			
			// 验证返回的数据是不是自己服务器上的
			String[] paramNames = { "seq", "funCode", "retCode" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("sign", response.getSign());
			boolean flag;
			try {
				flag = encryptManager.verifyMobRequestSign(paramNames,
						map);
			} catch (Exception e) {
				Toast.makeText(BankOpenningListActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// On success with no branches, the whole chain resets: stage lists, ids, header and
			// rows are cleared. A dialog then offers to restart from the bank list (OK) or to
			// close the screen (Cancel).
			if (flag) {
				// 获取银行信息
				bankListItems = response.getPmsBankList();
				// A non-empty list replaces the rows, and bankListItems stays set, so the next tap
				// is taken as the final choice.
				if (bankListItems.size() > 0) {
					mListItems.clear();
					for (ResponseParam4BankInfo.PmsBankInfo bankInfo:bankListItems) {
						mListItems.add(bankInfo.getPmsBankNm());
					}
					mAdapter.notifyDataSetChanged();
				}else {
					if (bankListItems != null) {
						bankListItems.clear();bankListItems = null;
					}
					if (cityListItems != null) {
						cityListItems.clear();cityListItems = null;
					}
					if (provincesListItems != null) {
						provincesListItems.clear();provincesListItems = null;
					}
					if (allBanksListItems != null) {
						allBanksListItems.clear();allBanksListItems = null;
					}
					provinceId = null;
					cityId = null;
					bankID = null;
					ll_bank_header.removeAllViews();ll_bank_header.invalidate();
					mListItems.clear();
					mAdapter.notifyDataSetChanged();
					AlertDialog.Builder builder = new AlertDialog.Builder(BankOpenningListActivity.this);
					builder.setMessage(getString(R.string.sorry_no_data));
					builder.setTitle(getString(R.string.dialog_title));
					builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							attemptGetAllBankInfo();
						}
					});
					builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.create().show();
				}
			} else {
				Toast.makeText(BankOpenningListActivity.this,
						getString(R.string.encrypt_manager_error),
						Toast.LENGTH_SHORT).show();
			}
			
		}

	};
	

	
	/**
	 * Each attempt method calls initEncrypt before building its request. If that throws, it
	 * returns with no request and no message, so the screen keeps its current rows and stage.
	 */
	private void attemptGetAllBankInfo(){
		try {
			encryptManager.initEncrypt();
		} catch (Exception e) {
			return;
		}
		String request = RequestParamesUtil.getAllBankInfo(app, encryptManager);
		getAllBankInfoHandler.getHttpsResponse(this,
				Constant.MOBILE_FRONT_SERVER_HOST, request);
	}

	/**
	 * Asks for every province; the request takes no bank or city id.
	 */
	private void attemptGetProvinceInfo() {
		try {
			encryptManager.initEncrypt();
		} catch (Exception e) {
			return;
		}
		String request = RequestParamesUtil.getProvinceInfo(app, encryptManager);
		getProvinceHandler.getHttpsResponse(this,
				Constant.MOBILE_FRONT_SERVER_HOST, request);
	}

	/**
	 * The parameter shadows the field of the same name; the caller passes the field value it has
	 * just set.
	 */
	private void attemptGetCityInfo(String provinceId) {
		try {
			encryptManager.initEncrypt();
		} catch (Exception e) {
			return;
		}
		String request = RequestParamesUtil.getCityInfo(app, encryptManager,provinceId);
		getCityHandler.getHttpsResponse(this,
				Constant.MOBILE_FRONT_SERVER_HOST, request);
	}
	/**
	 * Parameters in order bank then city; the caller passes the fields chosen at the first and
	 * third steps.
	 */
	private void attemptGetBankInfo(String bankID,String cityId){
		try {
			encryptManager.initEncrypt();
		} catch (Exception e) {
			return;
		}
		String request = RequestParamesUtil.getBankInfo(app, encryptManager, bankID, cityId);
		getBankInfoHandler.getHttpsResponse(this,
				Constant.MOBILE_FRONT_SERVER_HOST, request);
	}
	/**
	 * Wires the action bar buttons and the list; the header row is made visible here and starts
	 * empty.
	 */
	private void initView() {
		LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText("银行信息");
		
		ll_bank_header = (LinearLayout)findViewById(R.id.ll_bank_header);
		ll_bank_header.setVisibility(View.VISIBLE);

		listView = (DefaultListView) findViewById(R.id.pull_refresh_list);
		// Pull-to-refresh is turned off, and the refresh listener does nothing.
		listView.setPullToRefreshEnabled(false);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
			}

		});

		// Clicks and the adapter go on the inner ListView, so positions count from the first data
		// row.
		ListView actualListView = listView.getRefreshableView();
		actualListView.setOnItemClickListener(this);
		// 给ListView绑定数据源
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mListItems);
		actualListView.setAdapter(mAdapter);
	}

	/**
	 * Checks stages from the deepest outward, so the most recently filled list wins. Example: tap
	 * row 2 of the banks, and allBanksListItems is nulled and provinces are requested. Once they
	 * arrive, the next tap matches provincesListItems. The city tap after that nulls cityListItems
	 * and requests branches, and a tap on a branch returns the result.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String provinceName;
		// Final step: position indexes the branch list directly, which matches the visible row
		// because both lists were filled in the same order.
		if (bankListItems != null) {
			String interBankNo = bankListItems.get(position).getInterBankNo();
			String pmsBankNm = bankListItems.get(position).getPmsBankNm();
			
			Intent intent = new Intent(this, RegActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("bankID", bankID);
			bundle.putString("interBankNo", interBankNo);
			bundle.putString("pmsBankNm", pmsBankNm);
			bundle.putString("provCode", provinceId);
			bundle.putString("areaCode", cityId);
			intent.putExtras(bundle);
			// The caller gets RESULT_OK with extras bankID, interBankNo, pmsBankNm, provCode and
			// areaCode, and this screen closes.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else if (cityListItems != null) {
			cityId = cityListItems.get(position).getCityId();
			String cityName = cityListItems.get(position).getCityName();
			// Nulled before the request so a tap on the old rows during the request finds no stage
			// list and falls to the reset branch.
			cityListItems = null;
			TextView textView = new TextView(this);
			textView.setText(cityName+cityId);
			ll_bank_header.addView(textView);ll_bank_header.invalidate();
			attemptGetBankInfo(bankID, cityId);
		} else if (provincesListItems != null) { // 获取市的列表
			provinceName = provincesListItems.get(position).getProvName();
			provinceId = provincesListItems.get(position).getProvId();
			// Nulling this before the city request is what makes the city step, not the province
			// step, match once cities arrive.
			provincesListItems = null;
			TextView textView = new TextView(this);
			textView.setText(provinceName+provinceId);
			ll_bank_header.addView(textView);ll_bank_header.invalidate();
			attemptGetCityInfo(provinceId);
		} else if (allBanksListItems != null) { // 获取省份的列表
			String bankName = allBanksListItems.get(position).getBankName();
			bankID = allBanksListItems.get(position).getBankId();
			// Nulling the bank list means the province response decides the next stage.
			allBanksListItems = null;
			TextView textView = new TextView(this);
			textView.setText(bankName+bankID);
			ll_bank_header.addView(textView);ll_bank_header.invalidate();
			attemptGetProvinceInfo();
		}else {//获取所有银行信息列表
			if (bankListItems != null) {
				bankListItems.clear();
				bankListItems = null;
			}
			if (cityListItems != null) {
				cityListItems.clear();
				cityListItems = null;
			}if (provincesListItems != null) {
				provincesListItems.clear();
				provincesListItems = null;
			}if (allBanksListItems != null) {
				allBanksListItems.clear();
				allBanksListItems = null;
			}
			provinceId = null;
			cityId = null;
			bankID = null;
			ll_bank_header.removeAllViews();ll_bank_header.invalidate();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.sorry_no_data));
			builder.setTitle(getString(R.string.dialog_title));
			builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Restarts the chain from the bank list; earlier choices were already cleared
					// above.
					attemptGetAllBankInfo();
				}
			});
			builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
		}

	}

	/**
	 * Back reports RESULT_CANCELED with an empty intent, so the caller gets no bank data.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
		super.onBackPressed();
	}

	/**
	 * The left button cancels the same way as back. The right button opens AppCenterActivity and
	 * closes this screen without setting a result. A click from any other view throws
	 * IllegalArgumentException.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.action_bar_left:
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.action_bar_right:
			intent.setClass(this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			throw new IllegalArgumentException(getString(R.string.click_key_error));
		}
	}
}
