/*
 * Screen where the user picks a city and then goes on to pay a water or electricity bill there. On
 * creation it starts location tracking. The first location result sets the city label and, if a
 * city name came back, requests the city list for that name. getCityList signs the request with
 * EncryptManager and posts it over HTTPS. cityHandler then either fills the picker dialog or
 * silently takes the first city. Choosing a city stores its code in cityNum and shows the matching
 * pay buttons, which pass cityNum and a type to PaymenSelectActivity.
 */
package com.zalvovia.pay.aty.business.water;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.minotec.ktb.location.getLocationInfo;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequestParamscityPay;
import com.zalvovia.pay.bean.ResponsePaymentCity;
import com.zalvovia.pay.dao.CityListDao;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.handler.LocationHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建订单
 */
public class WarterOrderPayActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout back_bt;
	private Button water_pay, power_pay;

	private getLocationInfo getlocationinfo;
	/**
	 * The location fields are filled from the location string. cityNum stays empty until a city
	 * list entry is taken, and it is sent as the "cityNum" extra.
	 */
	private String longitude = "", latitude = "", provce = "", cityNum = "";
	/**
	 * Set to true when the city label is tapped, and never reset. From then on every city list
	 * response opens the picker dialog instead of auto-selecting the first entry.
	 */
	private boolean isselect = false;
	/**
	 * The chosen city's service codes, separated by "|", where "1" means water and "2" means
	 * electricity.
	 */
	private String serviceList;

	private TextView current_city;
	private Dialog citydialog;
	private List<CityListDao> cityList;
	private ListView city_list;
	private View dialogView; // 城市对话框
	/** 数据安全 **/
	private EncryptManager encryptManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warter_order);
		// The handler is registered before startLocation so the first fix reaches locationHanlder.
		getlocationinfo = app.getAdapter(getLocationInfo.class);
		getlocationinfo.init(locationHanlder);
		getlocationinfo.startLocation();
		initVIew();
	}

	@Override
	protected void onDestroy() {
		// Stops location updates in case no fix arrived, since onGetLocation stops them only after
		// a result.
		getlocationinfo.stopLocation();
		super.onDestroy();
	}

	// 初始化页面
	public void initVIew() {
		back_bt = (LinearLayout) findViewById(R.id.back_iv);
		water_pay = (Button) findViewById(R.id.water_pay);
		power_pay = (Button) findViewById(R.id.power_pay);
		current_city = (TextView) findViewById(R.id.current_city);
		// The label stays unclickable until onGetLocation runs, so the picker cannot open before a
		// location exists.
		current_city.setClickable(false);
		// Inflated once and reused, because cityDialog builds its dialog around this same view.
		dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_city_list, null);
		city_list = (ListView) dialogView.findViewById(R.id.city_list);
		city_list.setOnItemClickListener(itemListener);

		back_bt.setOnClickListener(this);
		water_pay.setOnClickListener(this);
		current_city.setOnClickListener(this);
		power_pay.setOnClickListener(this);
	}

	/**
	 * 获取当前定位
	 */
	private LocationHandler locationHanlder = new LocationHandler() {

		// Expects three "|"-separated fields: longitude, latitude and city, so location[2] is the
		// city name.
		@Override
		protected void onGetLocation(String str) {
				// 格式：经度|纬度|城市
				String[] location = str.split("\\|");
				longitude = location[0];
				latitude = location[1];
				provce = location[2];
				// Updates stop after the first result, so only one fix is ever used.
				getlocationinfo.stopLocation();
				current_city.setClickable(true);
				// Only an empty label is filled, so a city the user already picked is not
				// overwritten by the located one.
				if (StringUtil.isEmpty(current_city.getText().toString().trim())) {
					// The literal text "null" marks an unresolved city. No city list request is
					// made in that case.
					if ("null".equals(provce)) {
						current_city.setText("当前定位城市：未知");
					} else {
						current_city.setText("当前定位城市：" + provce);
						getCityList(provce);
					}
				}
		}
	};

	@Override
	public void onClick(View v) {
		Intent toIn = new Intent();
		switch (v.getId()) {
		case R.id.back_iv:// 返回
			finish();
			break;
		case R.id.current_city:// 选择城市
			isselect = true;
			getCityList("");
			break;
		case R.id.water_pay:// 缴纳水费
			if (StringUtil.isEmpty(current_city.getText().toString().trim())) {
				Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
			} else {
				toIn.setClass(this, PaymenSelectActivity.class);
				// Type 1 tells the next screen this is a water payment, and type 2 below is
				// electricity.
				toIn.putExtra("type", 1);
				toIn.putExtra("cityNum", cityNum);
				startActivity(toIn);
			}

			break;
		case R.id.power_pay:// 缴纳电费
			// Unlike the water branch, this one also refuses the "unknown city" label text.
			if (StringUtil.isEmpty(current_city.getText().toString().trim())
					|| "当前定位城市：未知".equals(current_city.getText().toString().trim())) {
				Toast.makeText(this, "请选择城市", Toast.LENGTH_SHORT).show();
			} else {
				toIn.setClass(this, PaymenSelectActivity.class);
				toIn.putExtra("type", 2);
				toIn.putExtra("cityNum", cityNum);
				startActivity(toIn);
			}
			break;
		default:
			break;
		}
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The city list and the adapter share the same indexing, so position picks the tapped
			// city.
			current_city.setText("当前定位城市：" + cityList.get(position).getCityName());
			serviceList = cityList.get(position).getServiceList();
			cityNum = cityList.get(position).getCityCode();
			if (citydialog != null) {
				citydialog.dismiss();
			}
			if (StringUtil.isEmpty(serviceList)) {
			} else {
				// 1：水费，2：电费
				String[] servicelist = serviceList.split("\\|");
				// With a single code, only that button is shown and the other is hidden. For
				// example, "2" shows power and hides water. With several codes, as in "1|2", each
				// listed button is made visible and none is hidden.
				for (int i = 0; i < servicelist.length; i++) {
					if (servicelist.length == 1) {
						if (servicelist[i].equals("1")) {
							water_pay.setVisibility(View.VISIBLE);
							power_pay.setVisibility(View.GONE);
						} else if (servicelist[i].equals("2")) {
							power_pay.setVisibility(View.VISIBLE);
							water_pay.setVisibility(View.GONE);
						}
					} else {
						if (servicelist[i].equals("1")) {
							water_pay.setVisibility(View.VISIBLE);
						} else if (servicelist[i].equals("2")) {
							power_pay.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}
	};

	// 显示城市列表
	public void cityDialog() {
		// The dialog is created lazily on first use and reshown on later calls.
		if (citydialog == null) {
			citydialog = new AlertDialog.Builder(this).setView(dialogView).create();
		}
		citydialog.setCanceledOnTouchOutside(false);
		citydialog.show();

	}

	// 获取城市列表
	public void getCityList(String cityName) {
		try {
			// The manager is fetched and initialised on every request. If that fails, a toast is
			// shown and no request is sent.
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(WarterOrderPayActivity.this, getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParamscityPay request = RequestParamesUtil.getCityList(app, cityName);
		request.setMobKey(encryptManager.getMobKey());
		// This array fixes the order of the signed fields, and paraMap supplies their values by
		// key.
		String[] orderName = { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey" };
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("seq", request.getSeq()); // 序列号
		paraMap.put("funCode", request.getFunCode()); // 功能号
		paraMap.put("IMEI", request.getIMEI()); // IMEI
		paraMap.put("MAC", request.getMAC()); // MAC
		paraMap.put("IP", request.getIP()); // IP
		paraMap.put("mobKey", request.getMobKey()); // 初始化对象返回
		try {
			// If signing fails, the request is dropped and only a stack trace is logged.
			request.setSign(encryptManager.getMobResSign(orderName, paraMap));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Gson g = new Gson();
		// The whole request, including the sign, is serialised to JSON and sent as the payload to
		// the front server host.
		String url = g.toJson(request);
		Log.d("url", url);
		cityHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, url);
	}

	private HttpsHandler cityHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Log.d("城市列表", msg.obj.toString());
			Gson gson = new Gson();
			// The response body in msg.obj is parsed straight into ResponsePaymentCity.
			ResponsePaymentCity response = gson.fromJson(msg.obj.toString(), ResponsePaymentCity.class);
			cityList = response.getCityList();
			// When the user asked for the picker, a fresh adapter is bound and the dialog is shown
			// with all the cities.
			if (isselect) {
				cityAdapter adapter = new cityAdapter(cityList);
				city_list.setAdapter(adapter);
				cityDialog();
			} else {
				// On the location path, an empty list changes nothing. Otherwise the first entry
				// supplies the code and services, while the label keeps the located name.
				if (cityList.size() > 0) {
					serviceList = cityList.get(0).getServiceList();
					cityNum = cityList.get(0).getCityCode();
					if (StringUtil.isEmpty(serviceList)) {

					} else {
						// The button visibility rules here are the same as in itemListener.
						String[] servicelist = serviceList.split("\\|");
						for (int i = 0; i < servicelist.length; i++) {
							if (servicelist.length == 1) {
								if (servicelist[i].equals("1")) {
									water_pay.setVisibility(View.VISIBLE);
									power_pay.setVisibility(View.GONE);
								} else if (servicelist[i].equals("2")) {
									power_pay.setVisibility(View.VISIBLE);
									water_pay.setVisibility(View.GONE);
								}
							} else {
								if (servicelist[i].equals("1")) {
									water_pay.setVisibility(View.VISIBLE);
								} else if (servicelist[i].equals("2")) {
									power_pay.setVisibility(View.VISIBLE);
								}
							}
						}
					}

				}
			}
		}
	};

	// 适配器
	class cityAdapter extends BaseAdapter {

		private List<CityListDao> list;
		/**
		 * One holder field is shared across rows and reassigned on each getView call.
		 */
		cityAdapter.ViewHolder vh;

		public cityAdapter(List<CityListDao> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no recycled view. Recycled rows get their
			// holder back from the tag, which avoids calling findViewById again.
			if (convertView == null) {
				convertView = LayoutInflater.from(WarterOrderPayActivity.this).inflate(R.layout.city_list_item, null);
				vh = new ViewHolder();
				vh.cityname_tv = (TextView) convertView.findViewById(R.id.city_name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();

			}
			vh.cityname_tv.setText(list.get(position).getCityName());
			return convertView;
		}

		class ViewHolder {
			private TextView cityname_tv;
		}
	}
}
