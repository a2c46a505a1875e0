/*
 * Shows one flight picked on an earlier screen, collects passengers, a contact and an optional
 * reimbursement mailing address, then sends a signed order request over HTTPS with some values
 * DES-encrypted. onCreate reads the date and FlightItem from the launching Intent, and initView
 * fills the labels and works out the per-person total. Passenger and contact choices come back
 * from child screens through onActivityResult. The pay button checks those choices and calls
 * attemptOrderBuy, which builds and sends the request; the orderHandler field then verifies the
 * response signature, decrypts the amounts and opens the order screen. Both steps share the
 * encryptManager field, which attemptOrderBuy sets up before anything is sent.
 */
package com.zalvovia.pay.aty.business.flight;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.FlightItem;
import com.zalvovia.pay.bean.FlightOrderReponseParams;
import com.zalvovia.pay.bean.FlightOrderRequestParams;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.List;
import java.util.Map;

/**
 * 机票信息界面
 */
public class FlightInfoActivity extends Activity implements View.OnClickListener {

	public static final String TAG = FlightInfoActivity.class.getSimpleName();

	LinearLayout action_bar_left;
	ImageView action_bar_right;
	TextView action_bar_title;// 界面标题
	EditText et_people_boarding, et_link_name, et_mailing_address;// 乘机人，联系人，邮寄地址
	ImageView iv_reimbursement;// 是否报销标识
	TableRow tr_mailing_address;// 邮寄地址

	String startDate;// 出行日期
	FlightItem flightItem;// 航班信息
	/**
	 * Toggled by the reimbursement icon; while true, the mailing address row is visible and its
	 * text is sent with the order.
	 */
	boolean reimbursementChecked = false;// 是否报销
	/**
	 * Set only by the passenger-selection result (request code 1); its size multiplies the
	 * per-person price and its entries are joined with commas for the request.
	 */
	List<String> personInfoList;// 乘机人信息
	/**
	 * Starts empty and is replaced by the contact-selection result (request code 2); it is sent
	 * unchanged as the order's contact id.
	 */
	String contactsId = "";// 联系人id

	TextView tv_flightDate, tv_airline_number, tv_type, tv_fromTime, lineStart, tv_toTime, tv_lineArrive, tv_price,
			tv_discount;
	/**
	 * Per-person total, the sum of build cost, fuel cost and fare after each is parsed to a long;
	 * set in initView and multiplied by the passenger count when ordering.
	 */
	Long sumPrice;// 总费用
	TextView tv_cost;// 机建费/燃油费
	TextView tv_sumPrice;// 总价格
	private BaseApplication app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.flight_info_activity);
		app = (BaseApplication) getApplication();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The extras are read directly, so the launching screen must supply both startDate and
		// flightItem before initView uses them.
		startDate = bundle.getString("startDate");
		flightItem = (FlightItem) bundle.getSerializable("flightItem");
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		tv_flightDate = (TextView) findViewById(R.id.tv_flightDate);
		tv_flightDate.setText(startDate);// 出行日期

		tv_airline_number = (TextView) findViewById(R.id.tv_airline_number);
		tv_airline_number.setText(flightItem.getAirlineName() + " " + flightItem.getLineNumber());// 航班名称/航班编号

		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_type.setText(getString(R.string.model) + flightItem.getType());// 机型

		tv_fromTime = (TextView) findViewById(R.id.tv_fromTime);
		tv_fromTime.setText(flightItem.getFromTime());// 起飞时间

		lineStart = (TextView) findViewById(R.id.lineStart);
		lineStart.setText(flightItem.getLineStartName() + " " + flightItem.getStartTerminel());// 起飞航站楼

		tv_toTime = (TextView) findViewById(R.id.tv_toTime);
		tv_toTime.setText(flightItem.getToTime());// 到达时间

		tv_lineArrive = (TextView) findViewById(R.id.tv_lineArrive);
		tv_lineArrive.setText(flightItem.getLineArriveName() + " " + flightItem.getArriveTerminel());// 到达航站楼

		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_price.setText("\uffe5" + flightItem.getPrice());// 价格

		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_discount.setText(flightItem.getDiscount());// 折扣

		tv_cost = (TextView) findViewById(R.id.tv_cost);
		tv_cost.setText("\uffe5" + flightItem.getBuildCost() + "/\uffe5" + flightItem.getFuelCost());

		tv_sumPrice = (TextView) findViewById(R.id.tv_sumPrice);
		// The three amount strings are parsed to longs and added, then formatted back for display;
		// for example, parsed values 1000, 50 and 80 give 1130.
		sumPrice = StringUtil.parseAmountStr2Long(flightItem.getBuildCost())
				+ StringUtil.parseAmountStr2Long(flightItem.getFuelCost())
				+ StringUtil.parseAmountStr2Long(flightItem.getPrice());
		// 总计
		tv_sumPrice.setText("\uffe5" + StringUtil.parseAmountLong2Str(sumPrice));

		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText(getString(R.string.ticket_booking));
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		iv_reimbursement = (ImageView) findViewById(R.id.iv_reimbursement);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
		iv_reimbursement.setOnClickListener(this);

		et_people_boarding = (EditText) findViewById(R.id.et_people_boarding);
		et_mailing_address = (EditText) findViewById(R.id.et_mailing_address);
		et_people_boarding.setOnClickListener(this);

		et_link_name = (EditText) findViewById(R.id.et_link_name);
		et_link_name.setOnClickListener(this);

		// TYPE_NULL keeps the keyboard closed, so these two fields get text only from the
		// selection screens that their clicks open.
		et_link_name.setInputType(InputType.TYPE_NULL);
		et_people_boarding.setInputType(InputType.TYPE_NULL);

		tr_mailing_address = (TableRow) findViewById(R.id.tr_mailing_address);
		// Hidden until the reimbursement switch is turned on.
		tr_mailing_address.setVisibility(View.GONE);

		Button btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 尝试机票订单接口
	 * 
	 * @param needDocument
	 *            报销标识
	 * @param sendAdress
	 *            邮寄地址
	 */
	private void attemptOrderBuy(String needDocument, String sendAdress) {
		BaseBean baseBean = app.getBaseBean();// 公共参数实体
		boolean isLogin = baseBean.isLogin();// 是否登录

		// 已登录的用户才能接口
		if (isLogin) {
			// Each order attempt fetches and re-initializes the shared EncryptManager; if that
			// throws, a toast is shown and nothing is sent.
			try {
				encryptManager = app.getAdapter(EncryptManager.class);
				encryptManager.initEncrypt();
			} catch (Exception e) {
				Log.isLoggable(TAG, Log.DEBUG);
				Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
				return;
			}

			// 总计=总金额*乘机人数量
			Long totalPrice = sumPrice * personInfoList.size();
			String personinfos = "";
			// 乘机人信息以逗号拼接
			for (int i = 0; i < personInfoList.size(); i++) {
				if (i == 0) {
					personinfos = personInfoList.get(i);
				} else {
					personinfos = personinfos + "," + personInfoList.get(i);
				}
			}

			// 机票订单请求参数
			FlightOrderRequestParams request = RequestParamesUtil.getFlightOrder(app,
					encryptManager.getEncryptDES(baseBean.getUserId()),// 用户id
					encryptManager.getEncryptDES(StringUtil.parseAmountLong2Str(totalPrice)));// 总计
			request.setLineNumber(flightItem.getLineNumber());// 航班编号
			request.setClassName(flightItem.getClassName());
			request.setLineStartCode(flightItem.getLineStartCode());// 起飞城市编号
			request.setLineArriveCode(flightItem.getLineArriveCode());// 到达城市编号
			request.setLineStartName(flightItem.getLineStartName());// 出发地
			request.setLineArriveName(flightItem.getLineArriveName());// 到达地
			request.setStartTime(startDate + " " + flightItem.getFromTime());// 出发时间
			request.setArriveTime(startDate + " " + flightItem.getToTime());// 到达时间
			request.setStartDate(startDate);// 出行日期
			request.setContactsId(contactsId);// 联系人id
			request.setNeedDocument(needDocument);// 报销标识
			request.setSendAdress(sendAdress);// 邮寄地址
			request.setPersonInfoList(personinfos);// 乘机人
			request.setMobKey(encryptManager.getMobKey());

			// The signature is computed from the request's parameter names and map after every
			// field is set; if signing throws, the request is dropped without a message.
			String[] paramNames = request.getParamNames();
			Map<String, String> map = request.getMap();
			try {
				request.setSign(encryptManager.getMobResSign(paramNames, map));
			} catch (Exception e) {
				Log.isLoggable(TAG, Log.DEBUG);
				return;
			}
			Gson gson = new Gson();

			String request_str = gson.toJson(request);

			// The response arrives later in orderHandler.onHttpSuccess.
			orderHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, request_str);
		} else { // 未登录
			// Login starts with request code 3, but onActivityResult handles only codes 1 and 2,
			// so after logging in the user taps pay again.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 3);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.action_bar_left: // 返回
			finish();
			break;

		case R.id.action_bar_right: // 主页
			Intent intent = new Intent(this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;

		// Both selection screens start with an empty Bundle, and their results return through
		// onActivityResult with request codes 1 and 2.
		case R.id.et_people_boarding: // 乘机人
			intent = new Intent(this, FlightBoardingActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivityForResult(intent, 1);
			break;

		case R.id.et_link_name: // 联系人
			intent = new Intent(this, FlightLinkActivity.class);
			bundle = new Bundle();
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;

		case R.id.iv_reimbursement: // 是否需要报销
			// Flips the flag and changes the switch icon and the address row's visibility
			// together, so the three stay in step.
			if (!reimbursementChecked) {
				iv_reimbursement.setImageDrawable(getResources().getDrawable(R.drawable.anniudakai));
				tr_mailing_address.setVisibility(View.VISIBLE);
				reimbursementChecked = true;
			} else {
				iv_reimbursement.setImageDrawable(getResources().getDrawable(R.drawable.anniuguanbi));
				tr_mailing_address.setVisibility(View.GONE);
				reimbursementChecked = false;
			}
			break;

		case R.id.btn_pay: // 支付
			String person = et_people_boarding.getText().toString();
			String contact = et_link_name.getText().toString();
			// Checks the displayed names, which are set only when a selection result held a
			// non-empty list or id.
			if (StringUtil.isEmpty(person)) {
				Toast.makeText(this, getString(R.string.selecte_flighter), Toast.LENGTH_SHORT).show();
			} else if (StringUtil.isEmpty(contact)) {
				Toast.makeText(this, getString(R.string.selecte_contacts), Toast.LENGTH_SHORT).show();
			} else {
				String needDocument;
				String sendAdress = "";
				// needDocument is "0" when reimbursement is wanted and "1" when it is not; the
				// address is sent only in the first case and is otherwise empty.
				if (reimbursementChecked) { // 需要报销
					needDocument = "0";
					sendAdress = et_mailing_address.getText().toString();
				} else { // 不需要报销
					needDocument = "1";
				}
				attemptOrderBuy(needDocument, sendAdress);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as the user backing out, leaves the earlier
		// selection as it was.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 1) { // 乘机人
				Bundle bundle = data.getExtras();
				String registerName = bundle.getString("registerName");
				personInfoList = bundle.getStringArrayList("personInfoList");
				// The shown name changes only for a non-empty list, although personInfoList is
				// replaced by whatever the result holds.
				if (personInfoList != null && personInfoList.size() > 0) {
					et_people_boarding.setText(registerName);
				}
			} else if (requestCode == 2) { // 联系人
				Bundle bundle = data.getExtras();
				String contactsName = bundle.getString("contactsName");
				contactsId = bundle.getString("contactsId");
				if (!StringUtil.isEmpty(contactsId)) {
					et_link_name.setText(contactsName);
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Shared state: attemptOrderBuy initializes it, and orderHandler uses it to verify and decrypt
	 * the response before clearing it.
	 */
	private EncryptManager encryptManager;

	private HttpsHandler orderHandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			// msg.obj holds the JSON body, which is parsed into FlightOrderReponseParams.
			String jsonStr = msg.obj.toString();
			Gson gson = new Gson();
			FlightOrderReponseParams reponse = gson.fromJson(jsonStr, FlightOrderReponseParams.class);

			String[] paramNames = reponse.getParamNames();
			Map<String, String> map = reponse.getMap();
			try {
				// If the signature check fails or throws, handling stops quietly and the user
				// stays on this screen.
				if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			Intent intent = new Intent(FlightInfoActivity.this, FlightOrderActivity.class);
			Bundle bundle = new Bundle();
			// The user id and amounts are decrypted in place so FlightOrderActivity gets plain
			// values; payAmt is also passed as its own extra.
			reponse.setUserId(encryptManager.getDecryptDES(reponse.getUserId()));
			reponse.setOrderAmt(encryptManager.getDecryptDES(reponse.getOrderAmt()));
			reponse.setPayAmt(encryptManager.getDecryptDES(reponse.getPayAmt()));
			bundle.putSerializable("order", reponse);
			bundle.putString("payAmt", reponse.getPayAmt());
			// Cleared after use; the next order attempt fetches a new one.
			encryptManager = null;
			intent.putExtras(bundle);
			FlightInfoActivity.this.startActivity(intent);
			// This screen finishes, so going back from the order screen skips it.
			FlightInfoActivity.this.finish();
		}
	};

}
