/*
 * Runs a two-stage merchant sign-up screen: the phone number is checked and an SMS code requested,
 * and a successful, sign-verified reply hides the first container and shows the full form. Every
 * request method first takes an EncryptManager from the application into the shared encryptManager
 * field and initialises it; the success handlers verify the server's sign with that same instance
 * and then null it. Region data loads as a cascade: onCreate asks for provinces, a province pick
 * asks for its cities, and a city pick asks for the CMCC list. The static currentRegion and
 * currentPic fields tell the shared response handlers which spinner to fill or which photo button
 * to update. Eight photo buttons each start the camera on one shared temp file, and the result is
 * downscaled and uploaded. The returned file names are then sent in the registration request.
 */
package com.zalvovia.pay.aty.main.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvovia.pay.aty.main.more.BankOpenningListActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.CMCC;
import com.zalvovia.pay.bean.Region;
import com.zalvovia.pay.bean.RequestParams4GetMsgVerify;
import com.zalvovia.pay.bean.RequestParams4UserReg;
import com.zalvovia.pay.bean.RequestParams4UserRegister;
import com.zalvovia.pay.bean.ResponseParams4CMCCList;
import com.zalvovia.pay.bean.ResponseParams4GetMsgVerfy;
import com.zalvovia.pay.bean.ResponseParams4RegionList;
import com.zalvovia.pay.bean.ResponseParams4UploadPic;
import com.zalvovia.pay.bean.ResponseParams4UserRegister;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.ImageUtils;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 注册界面
 */
public class RegActivity extends BaseActivity implements View.OnClickListener {
	
	/* 标识 */
	public static final String TAG = RegActivity.class.getSimpleName();

	// 获取验证码容器
	private ScrollView container_get_msg;
	// 手机号输入框
	private EditText register_phone_number;
	// 获取验证码按钮
	private Button btn_get_msg_code;
	
	// 注册容器
	private ScrollView container_register;
	// 验证码
	private EditText et_msg_verify;
	// 重新获取验证码
	private Button re_get_msg;
	// 密码
	private EditText et_pwd;
	// 确认密码
	private EditText et_pwd_verify;
	// 用户名
	private TextView tv_show_user;
	// 支付密码
	private EditText et_pay_pwd;
	// 确定支付密码
	private EditText et_pay_pwd_verify;
	// 提交
	private Button register_button;

	// 返回
	private LinearLayout actionBarLeft;
	// 中间标题
	private TextView actionBarTitle;
	// 右按钮
	private ImageView actionBarRight;

	// 真实姓名
	private EditText et_user_real_name;
	// 身份证号
	private EditText et_user_id;
	// 银行eidittext
	private EditText et_bank_num;
	// 商户类型
	private Spinner sp_merchant_type;
	// 商户所在省
	private Spinner sp_merchant_province_region;
	// 商户所在市
	private Spinner sp_merchant_city_region;
	// 商户所在区
	private Spinner sp_merchant_county_region;
	// 商户市场
	private Spinner sp_merchant_cmcc;
	
	// 上传身份证正面照片
	private Button btn_upload_id_front;
	// 上传身份证背面照片
	private Button btn_upload_id_back;
	// 上传营业执照
	private Button btn_upload_b_license;
	// 上传税务登记证
	private Button btn_upload_t_license;
	// 组织机构代码证
	private Button btn_upload_oa_license;
	// 开户许可证
	private Button btn_upload_open_license;
	// 身份证与本人合照
	private Button btn_upload_id_and_one;
	// 门店照片
	private Button btn_upload_shop;
	
	// 商户类型
	private String merchantType;
	// 营业执照编号
	private EditText et_merchant_b_license;
	// 税务登记编号
	private EditText et_merchant_t_license;
	// 组织机构代码证
	private EditText et_oa_license;
	// 开户许可证
	private EditText et_open_license;
	
	/**
	 * Parent region id for the first region request from onCreate; the list that comes back fills
	 * the merchant province spinner.
	 */
	private final int chinaRegionId = 1;
	// 商户地址	
	private EditText et_merchant_adress;
	// 商户省列表
	private ArrayList<Region> merchantProvinceRegionList;
	// 商户市列表
	private ArrayList<Region> merchantCityRegionList;
	// 商户区列表
	private ArrayList<Region> merchantCountryRegionList;
	
	// 连锁企业名称
	private EditText et_merchant_shop_name;
	// 商户名称
	private EditText et_merchant_name;

	// 店铺所在省
	private Spinner sp_shop_province_region;
	// 店铺所在市
	private Spinner sp_shop_city_region;
	// 店铺所在区
	private Spinner sp_shop_county_region;
	
	// 商户简介
	private EditText et_merchant_intro;
	// 银行卡户名
	private EditText et_bank_user_name;
	// 设备编号
	private EditText et_box_id;
	
	// 获取省级地区
	private ArrayList<Region> provinceRegionList;
	// 获取市级地区
	private ArrayList<Region> cityRegionList;
	// 获取区级地区
	private ArrayList<Region> countryRegionList;
	// 省级地区
	private Region provinceRegion;
	// 市级地区
	private Region cityRegion;
	// 县级地区
	private Region countryRegion;

	// 获取市场，更加限制条件获取到的
	private ArrayList<CMCC> CMCCList;
	// 商户市场
	private CMCC merchant_cmcc;

	// 商户所在省
	private Region merchantProvinceRegion;
	// 商户所在市
	private Region merchantCityRegion;
	// 商户所在区
	private Region merchantCountryRegion;

	// 获取区域信息:区域信息数组
	private String[] region;
	// 当前获取那个spinner的信息
	private static int currentRegion;
	// 当前上传哪一张图片
	private static int currentPic;

	/**
	 * Application object that supplies the EncryptManager through getAdapter and is passed to
	 * every RequestParamesUtil builder.
	 */
	private BaseApplication app;

	/**
	 * Temp photo file shared by onClick, onActivityResult and uploadPic; onActivityResult replaces
	 * it with the file returned by ImageUtils.getFileFromBitmap.
	 */
	private File file = null;
	/**
	 * Downscaled photo kept between capture and the next click; destoryImage recycles it before a
	 * new capture.
	 */
	private Bitmap bitmap = null;
	/**
	 * Directory on external storage that holds temp.jpg. Every photo button reuses the same file
	 * name, so a new capture deletes and replaces the file from the previous one.
	 */
	private String saveDir = Environment.getExternalStorageDirectory()
			.getPath() + File.separator + "ghhy" + File.separator
			+ "temp_image/";

	/**
	 * 上传身份证正面照片 返回:照片名称
	 */
	private String pic_id_front;
	/**
	 * 上传身份证背面照片返回:照片名称
	 */
	private String pic_ic_back;
	/**
	 * 上传身份证与本人合照 返回:照片名称
	 */
	private String pic_id_and_one;
	/**
	 * 上传门店照片 返回:照片名称
	 */
	private String pic_shop;
	/**
	 * 上传营业执照 返回:照片名称
	 */
	private String pic_b_license;
	/**
	 * 上传税务登记证 返回:照片名称
	 */
	private String pic_t_license;
	/**
	 * 上传组织机构代码证 返回:照片名称
	 */
	private String pic_oa_license;
	/**
	 * 上传开户许可证 返回:照片名称
	 */
	private String pic_open_license;

	/**
	 * 银行卡参数
	 */
	private String bankID;
	/**
	 * Set from the bank list result (request code 9) and passed unchanged into the merchant
	 * registration request; it stays null until a bank has been picked.
	 */
	private String interBankNo;
	private String pmsBankNm;
	private String provCode;
	private String areaCode;
	/**
	 * Opens the bank list; its label is replaced by the chosen pmsBankNm when the pick returns.
	 */
	private Button btn_get_bank_info;

	/**
	 * 加密工具
	 */
	private EncryptManager encryptManager;

	/**
	 * Sets the layout, makes sure the photo directory exists, and sends the first region request
	 * with code 4, so the reply fills the merchant province spinner. That spinner is only bound in
	 * initView (run from onStart), so the handler relies on the reply arriving after onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		app = (BaseApplication) getApplication();
		
		// 准备图片保存路径
		File savePath = new File(saveDir);
		// The camera is told to write into saveDir, so the directory has to exist before any photo
		// button is pressed.
		if (!savePath.exists()) {
			savePath.mkdirs();
		}
		
		// 强制获取省级地区
		attemptGetRegion(chinaRegionId, 4);
	}
	
	/**
	 * initView runs on every start, not just the first, so views are looked up again and listeners
	 * re-attached each time the screen returns to the front, for example after the camera or the
	 * bank list closes.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initView();
	}

	/**
	 * Looks up each widget and registers this activity as click listener for the navigation, SMS,
	 * bank and eight photo buttons. The merchant type, province, city and CMCC spinners each get a
	 * new OnItemSelectedListenerImpl; the listener holds no state of its own, so separate
	 * instances behave the same.
	 */
	private void initView() {
		et_merchant_b_license = (EditText) findViewById(R.id.et_merchant_b_license);
		et_merchant_t_license = (EditText) findViewById(R.id.et_merchant_t_license);
		et_merchant_name = (EditText) findViewById(R.id.et_merchant_name);
		et_bank_user_name = (EditText) findViewById(R.id.et_bank_user_name);
		btn_get_msg_code = (Button) findViewById(R.id.register_get_msg_code);
		btn_get_msg_code.setOnClickListener(this);
		register_phone_number = (EditText) findViewById(R.id.register_phone_number);
		container_get_msg = (ScrollView) findViewById(R.id.container_get_msg);
		container_register = (ScrollView) findViewById(R.id.container_register);
		et_msg_verify = (EditText) findViewById(R.id.et_register_input_msg_code);
		re_get_msg = (Button) findViewById(R.id.btn_re_get_msg);
		re_get_msg.setOnClickListener(this);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		et_pwd_verify = (EditText) findViewById(R.id.et_pwd_verify);
		tv_show_user = (TextView) findViewById(R.id.tv_show_user);
		et_pay_pwd = (EditText) findViewById(R.id.et_pay_pwd);
		et_pay_pwd_verify = (EditText) findViewById(R.id.et_pay_pwd_verify);
		register_button = (Button) findViewById(R.id.register_button);
		register_button.setOnClickListener(this);
		actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
		// The right action-bar icon is hidden, so only the back area and the title show.
		actionBarRight.setVisibility(View.GONE);
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText(getString(R.string.register));
		actionBarLeft.setOnClickListener(this);
		et_user_real_name = (EditText) findViewById(R.id.et_user_real_name);
		et_user_id = (EditText) findViewById(R.id.et_user_id);
		et_bank_num = (EditText) findViewById(R.id.et_bank_num);
		sp_merchant_type = (Spinner) findViewById(R.id.sp_merchant_type);
		// Merchant type has no request behind it; the listener just stores the picked position.
		sp_merchant_type.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		sp_merchant_province_region = (Spinner) findViewById(R.id.sp_merchant_province_region);
		sp_merchant_city_region = (Spinner) findViewById(R.id.sp_merchant_city_region);
		// 商户省市
		sp_merchant_province_region.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		sp_merchant_city_region.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		// 上传按钮
		btn_upload_id_front = (Button) findViewById(R.id.btn_upload_id_front);
		btn_upload_id_front.setOnClickListener(this);
		btn_upload_id_back = (Button) findViewById(R.id.btn_upload_id_back);
		btn_upload_id_back.setOnClickListener(this);
		btn_upload_id_and_one = (Button) findViewById(R.id.btn_upload_id_and_one);
		btn_upload_id_and_one.setOnClickListener(this);
		btn_upload_shop = (Button) findViewById(R.id.btn_upload_shop);
		btn_upload_shop.setOnClickListener(this);
		btn_upload_b_license = (Button) findViewById(R.id.btn_upload_b_license);
		btn_upload_b_license.setOnClickListener(this);
		btn_upload_t_license = (Button) findViewById(R.id.btn_upload_t_license);
		btn_upload_t_license.setOnClickListener(this);
		btn_upload_oa_license = (Button) findViewById(R.id.btn_upload_oa_license);
		btn_upload_oa_license.setOnClickListener(this);
		btn_upload_open_license = (Button) findViewById(R.id.btn_upload_open_license);
		btn_upload_open_license.setOnClickListener(this);
		sp_merchant_cmcc = (Spinner) findViewById(R.id.sp_merchant_cmcc);
		sp_merchant_cmcc.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		et_box_id = (EditText) findViewById(R.id.et_box_id);
		btn_get_bank_info = (Button) findViewById(R.id.btn_get_bank_info);
		btn_get_bank_info.setOnClickListener(this);
		et_oa_license = (EditText) findViewById(R.id.et_oa_license);
		et_open_license = (EditText) findViewById(R.id.et_open_license);
		et_merchant_adress = (EditText) findViewById(R.id.et_merchant_adress);
	}

	/**
	 * Kept in a field so onDestroy can stop it; without this, ticks would keep updating re_get_msg
	 * after the screen is gone.
	 */
	private CountDownTimer reGetTimer;

	@Override
	protected void onDestroy() {
		// Cancelled before super.onDestroy so no tick or finish callback runs on a destroyed
		// activity.
		if (reGetTimer != null) {
			reGetTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Starts a 60-second countdown with 1-second ticks; getMsgCodeHandler calls it after a
	 * verified SMS reply. Each tick disables re_get_msg and shows the whole seconds left, and
	 * onFinish enables it again with the normal label. A new timer is created on each call and
	 * stored in reGetTimer.
	 */
	private void reGetMsgCode() {
		reGetTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				re_get_msg.setEnabled(false);
				// Integer division drops the fraction: 45300 ms left shows as 45 followed by the
				// string resource text.
				re_get_msg.setText(millisUntilFinished / 1000 + getString(R.string.later_get_verification_code));
			}

			@Override
			public void onFinish() {
				re_get_msg.setEnabled(true);
				re_get_msg.setText(getString(R.string.reget_verification_code));
			}
		}.start();
	}

	/**
	 * Dispatches on the clicked view id. The external storage state is read on every click, though
	 * only the eight photo cases use it.
	 */
	@Override
	public void onClick(View v) {
		// SD卡是否准备完毕
		String state = Environment.getExternalStorageState();
		
		switch (v.getId()) {
		case R.id.action_bar_left:// 返回
			onBackPressed();
			break;
		case R.id.register_get_msg_code:// 获取短信验证码
			// Only the first SMS request checks the number with StringUtil.isMobleNumber; the
			// re-get button below sends whatever the phone field holds.
			if (StringUtil.isMobleNumber(register_phone_number.getText().toString())) {
				attemptGetMsgCode();
			} else {
				// A rejected number is cleared and the error is shown on the field itself.
				register_phone_number.setText("");
				register_phone_number.setError(getString(R.string.wrong_phone_number));
			}
			break;
		case R.id.btn_re_get_msg:// 重新获取验证码
			attemptGetMsgCode();
			break;
		case R.id.btn_get_bank_info:// 获取银行信息
			// The bank list activity returns its choice as extras, which case 9 of
			// onActivityResult reads; the request code 9 ties the two together.
			Intent bankIntent = new Intent();
			bankIntent.setClass(RegActivity.this, BankOpenningListActivity.class);
			startActivityForResult(bankIntent, 9);
			break;
		// Each of the eight photo cases follows the same steps: free the old bitmap, make sure
		// storage is mounted, recreate an empty temp.jpg, and start the camera with a request code
		// from 1 to 8. onActivityResult turns that code into currentPic.
		case R.id.btn_upload_id_front:	// 上传身份证正面照
			// Recycles the previous downscaled photo before a new capture, so only one bitmap is
			// held at a time.
			destoryImage();// 删除临时消息占用内存
			if (state.equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
				file = new File(saveDir, "temp.jpg");// 设置存储路劲
				// --- 先删除之前临时文件方式的图片
				file.delete();
				if (!file.exists()) {// 如果不存在
					try {
						file.createNewFile(); // 创建文件
					} catch (IOException e) {
						// On IOException the break leaves the whole switch, so the camera is not
						// started for this button.
						Toast.makeText(this, getString(R.string.create_pic_failure), Toast.LENGTH_LONG).show();
						break;
					}
				}
				// 调用系统相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full-size image into this file;
				// onActivityResult reads the file and ignores the returned Intent data.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// Request code 1 means the ID card front.
				startActivityForResult(intent, 1);
			} else {
				// When storage is not mounted no file is prepared and no camera is started.
				Toast.makeText(this, getString(R.string.cache_error),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_upload_id_back:// 上传身份证反面照
			destoryImage();// 删除临时消息占用内存
			if (state.equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
				file = new File(saveDir, "temp.jpg");// 设置存储路劲
				// --- 先删除之前临时文件方式的图片
				file.delete();
				if (!file.exists()) {// 如果不存在
					try {
						file.createNewFile(); // 创建文件
					} catch (IOException e) {
						Toast.makeText(this, getString(R.string.create_pic_failure), Toast.LENGTH_LONG).show();
						break;
					}
				}
				// 调用系统相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// Request code 2 means the ID card back.
				startActivityForResult(intent, 2);
			} else {
				Toast.makeText(this, getString(R.string.cache_error),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_upload_id_and_one:// 上传身份证与本人合照
			destoryImage();// 删除临时消息占用内存
			if (state.equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
				file = new File(saveDir, "temp.jpg");// 设置存储路劲
				// --- 先删除之前临时文件方式的图片
				file.delete();
				if (!file.exists()) {// 如果不存在
					try {
						file.createNewFile(); // 创建文件
					} catch (IOException e) {
						Toast.makeText(this, getString(R.string.create_pic_failure), Toast.LENGTH_LONG).show();
						break;
					}
				}
				// 调用系统相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// Request code 3 means the photo of the ID card held with its owner.
				startActivityForResult(intent, 3);
			} else {
				Toast.makeText(this, getString(R.string.cache_error),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_upload_shop:// 上传门店照片
			destoryImage();// 删除临时消息占用内存
			if (state.equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
				file = new File(saveDir, "temp.jpg");// 设置存储路劲
				// --- 先删除之前临时文件方式的图片
				file.delete();
				if (!file.exists()) {// 如果不存在
					try {
						file.createNewFile(); // 创建文件
					} catch (IOException e) {
						Toast.makeText(this, getString(R.string.create_pic_failure), Toast.LENGTH_LONG).show();
						break;
					}
				}
				// 调用系统相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// Request code 4 means the shop photo.
				startActivityForResult(intent, 4);
			} else {
				Toast.makeText(this, getString(R.string.cache_error),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_upload_b_license:// 上传营业执照
			destoryImage();// 删除临时消息占用内存
			if (state.equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
				file = new File(saveDir, "temp.jpg");// 设置存储路劲
				// --- 先删除之前临时文件方式的图片
				file.delete();
				if (!file.exists()) {// 如果不存在
					try {
						file.createNewFile(); // 创建文件
					} catch (IOException e) {
						Toast.makeText(this, getString(R.string.create_pic_failure), Toast.LENGTH_LONG).show();
						break;
					}
				}
				// 调用系统相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// Request code 5 means the business licence.
				startActivityForResult(intent, 5);
			} else {
				Toast.makeText(this, getString(R.string.cache_error),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_upload_t_license:// 上传税务登记证
			destoryImage();// 删除临时消息占用内存
			if (state.equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
				file = new File(saveDir, "temp.jpg");// 设置存储路劲
				// --- 先删除之前临时文件方式的图片
				file.delete();
				if (!file.exists()) {// 如果不存在
					try {
						file.createNewFile(); // 创建文件
					} catch (IOException e) {
						Toast.makeText(this, getString(R.string.create_pic_failure), Toast.LENGTH_LONG).show();
						break;
					}
				}
				// 调用系统相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// Request code 6 means the tax registration certificate.
				startActivityForResult(intent, 6);
			} else {
				Toast.makeText(this, getString(R.string.cache_error),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_upload_oa_license:// 上传组织机构代码证
			destoryImage();// 删除临时消息占用内存
			if (state.equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
				file = new File(saveDir, "temp.jpg");// 设置存储路劲
				// --- 先删除之前临时文件方式的图片
				file.delete();
				if (!file.exists()) {// 如果不存在
					try {
						file.createNewFile(); // 创建文件
					} catch (IOException e) {
						Toast.makeText(this, getString(R.string.create_pic_failure), Toast.LENGTH_LONG).show();
						break;
					}
				}
				// 调用系统相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// Request code 7 means the organisation code certificate.
				startActivityForResult(intent, 7);
			} else {
				Toast.makeText(this, getString(R.string.cache_error),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_upload_open_license:// 上传开户许可证
			destoryImage();// 删除临时消息占用内存
			if (state.equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
				file = new File(saveDir, "temp.jpg");// 设置存储路劲
				// --- 先删除之前临时文件方式的图片
				file.delete();
				if (!file.exists()) {// 如果不存在
					try {
						file.createNewFile(); // 创建文件
					} catch (IOException e) {
						Toast.makeText(this, getString(R.string.create_pic_failure), Toast.LENGTH_LONG).show();
						break;
					}
				}
				// 调用系统相机
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				// Request code 8 means the account opening permit.
				startActivityForResult(intent, 8);
			} else {
				Toast.makeText(this, getString(R.string.cache_error),
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Checks the form top to bottom; the first field that fails gets an error and the break
		// stops the submission. Passing fields are read trimmed and handed to attemptReg.
		case R.id.register_button://  注册，提交
			// The SMS code is checked before anything else, so an empty code stops the submit even
			// when the passwords already match.
			if (StringUtil.isEmpty(et_msg_verify.getText().toString())) {
				et_msg_verify.setError("请输入短信验证码");
				break;
			}
			String msg_verify = et_msg_verify.getText().toString().trim();
			// Match is checked before emptiness: two empty fields count as equal and are then
			// caught by the empty check just below.
			if (et_pwd.getText().toString()
					.equals(et_pwd_verify.getText().toString())) {
				// Empty or shorter than 8 characters sets an error on et_pwd and stops here.
				if (StringUtil.isEmpty(et_pwd.getText().toString())) {
					et_pwd.setError(getString(R.string.login_password_must_not_null));
					break;
				} else if (et_pwd.getText().toString().length() < 8) {
					et_pwd.setError(getString(R.string.login_password_must_8));
					break;
				}
				String pwd = et_pwd.getText().toString().trim();
				// 自动生成支付密码
				String pay_pwd = getRandomNumberString(6);
				if ( StringUtil.isEmpty(et_user_real_name.getText().toString()) ) {
					et_user_real_name.setError("真实姓名为空");
					break;
				}
				String realName = et_user_real_name.getText().toString().trim();
				if (StringUtil.isEmpty(et_bank_user_name.getText().toString())) {
					et_bank_user_name.setError("银行开户名为空");
					break;
				}
				String bank_user_name = et_bank_user_name.getText().toString().trim();
				if ( StringUtil.isEmpty(et_bank_num.getText().toString()) ) {	// 银行卡号为空判断
					et_bank_num.setError("银行卡号为空");
					break;
				}
				String bank_num = et_bank_num.getText().toString().trim();
				
				// The device number is only checked here; attemptReg reads et_box_id again on its
				// own.
				if (StringUtil.isEmpty(et_box_id.getText().toString())) {
					et_box_id.setError("设备号为空");
					break;
				}
				
				if (StringUtil.isEmpty(et_merchant_name.getText().toString())) {
					et_merchant_name.setError("商户名称为空");
					break;
				}
				String merchant_name =et_merchant_name.getText().toString().trim();
				if (StringUtil.isEmpty(et_merchant_adress.getText().toString())) {
					et_merchant_adress.setError("地址为空");
					break;
				}
				String merchantAddress = et_merchant_adress.getText().toString()
						.trim();
				// 营业执照为编辑框，允许为空
				String merchant_b_license = et_merchant_b_license.getText()
						.toString().trim();
				// 税务登记证为编辑框，允许为空
				String merchant_t_license = et_merchant_t_license.getText()
						.toString().trim();

				// 组织机构代码证，编辑框，允许为空
				String oa_license = et_oa_license.getText().toString().trim();
				// 开户许可证，编辑框，允许为空
				String open_license = et_open_license.getText().toString().trim();
				
				// merchantType comes from the type spinner listener, not from a field read here.
				attemptReg(msg_verify, pwd, pay_pwd, realName, bank_user_name, bank_num, merchantType, merchant_name, merchant_b_license, merchant_t_license, oa_license, open_license, merchantAddress);
			} else {
				// On a mismatch both password fields are cleared, so the user types them again.
				et_pwd_verify.setError(getString(R.string.two_password_error));
				et_pwd.setText("");
				et_pwd_verify.setText("");
			}
			break;
		default:
			break;
		}
	}

	// 删除图片缓存
	private void destoryImage() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Request codes 1 to 8 are camera results and 9 is the bank list. For a photo, a target size
	 * is worked out from the systemResolution map, the temp file is decoded at that size and
	 * written back, and it is then uploaded with currentPic set to the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// REQUEST_IMAGE_CAPTURE
			if (resultCode == RESULT_OK) {	// 保存成功
				int width = systemResolution.get("width");
				int height = systemResolution.get("height");
				int dpi = systemResolution.get("density");
				// rate is the integer ratio of screen width to density. Example: width 1080,
				// height 1920, density 480 gives rate 2, so the target is 540 by 960.
				int rate = width / dpi;
				width = width / rate;
				height = height / rate;
				// getSmallBitmap decodes the temp file at about the target size. The result
				// replaces file only when writing succeeds; on IOException the old file reference
				// is kept and is still uploaded.
				bitmap = ImageUtils.getSmallBitmap(file.getPath(), width, height);
				try {
					file = ImageUtils.getFileFromBitmap(bitmap, file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// currentPic must be set before uploadPic, because the upload handler reads it to
				// know which button and which pic_ field to update.
				currentPic = 1;
				uploadPic();
				break;
			} else {
				// When the camera is cancelled nothing is uploaded, and the button text and any
				// earlier file name for that slot stay as they were.
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 2:// REQUEST_IMAGE_CAPTURE
			if (resultCode == RESULT_OK) {	// 保存成功
				int width = systemResolution.get("width");
				int height = systemResolution.get("height");
				int dpi = systemResolution.get("density");
				int rate = width / dpi;
				width = width / rate;
				height = height / rate;
				bitmap = ImageUtils.getSmallBitmap(file.getPath(), width, height);
				try {
					file = ImageUtils.getFileFromBitmap(bitmap, file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				currentPic = 2;
				uploadPic();
				break;
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 3:// REQUEST_IMAGE_CAPTURE
			if (resultCode == RESULT_OK) {	// 保存成功
				int width = systemResolution.get("width");
				int height = systemResolution.get("height");
				int dpi = systemResolution.get("density");
				int rate = width / dpi;
				width = width / rate;
				height = height / rate;
				bitmap = ImageUtils.getSmallBitmap(file.getPath(), width, height);
				try {
					file = ImageUtils.getFileFromBitmap(bitmap, file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				currentPic = 3;
				uploadPic();
				break;
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 4:// REQUEST_IMAGE_CAPTURE
			if (resultCode == RESULT_OK) {	// 保存成功
				int width = systemResolution.get("width");
				int height = systemResolution.get("height");
				int dpi = systemResolution.get("density");
				int rate = width / dpi;
				width = width / rate;
				height = height / rate;
				bitmap = ImageUtils.getSmallBitmap(file.getPath(), width, height);
				try {
					file = ImageUtils.getFileFromBitmap(bitmap, file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				currentPic = 4;
				uploadPic();
				break;
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 5:// REQUEST_IMAGE_CAPTURE
			if (resultCode == RESULT_OK) {	// 保存成功
				int width = systemResolution.get("width");
				int height = systemResolution.get("height");
				int dpi = systemResolution.get("density");
				int rate = width / dpi;
				width = width / rate;
				height = height / rate;
				bitmap = ImageUtils.getSmallBitmap(file.getPath(), width, height);
				try {
					file = ImageUtils.getFileFromBitmap(bitmap, file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				currentPic = 5;
				uploadPic();
				break;
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 6:// REQUEST_IMAGE_CAPTURE
			if (resultCode == RESULT_OK) {	// 保存成功
				int width = systemResolution.get("width");
				int height = systemResolution.get("height");
				int dpi = systemResolution.get("density");
				int rate = width / dpi;
				width = width / rate;
				height = height / rate;
				bitmap = ImageUtils.getSmallBitmap(file.getPath(), width, height);
				try {
					file = ImageUtils.getFileFromBitmap(bitmap, file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				currentPic = 6;
				uploadPic();
				break;
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 7:// REQUEST_IMAGE_CAPTURE
			if (resultCode == RESULT_OK) {	// 保存成功
				int width = systemResolution.get("width");
				int height = systemResolution.get("height");
				int dpi = systemResolution.get("density");
				int rate = width / dpi;
				width = width / rate;
				height = height / rate;
				bitmap = ImageUtils.getSmallBitmap(file.getPath(), width, height);
				try {
					file = ImageUtils.getFileFromBitmap(bitmap, file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				currentPic = 7;
				uploadPic();
				break;
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 8:// REQUEST_IMAGE_CAPTURE
			if (resultCode == RESULT_OK) {	// 保存成功
				int width = systemResolution.get("width");
				int height = systemResolution.get("height");
				int dpi = systemResolution.get("density");
				int rate = width / dpi;
				width = width / rate;
				height = height / rate;
				bitmap = ImageUtils.getSmallBitmap(file.getPath(), width, height);
				try {
					file = ImageUtils.getFileFromBitmap(bitmap, file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				currentPic = 8;
				uploadPic();
				break;
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 9:
			if (resultCode == Activity.RESULT_OK) {
				// The extras are read only on RESULT_OK, when the bank list is expected to return
				// a data Intent with these five keys.
				Bundle bundle = data.getExtras();
				bankID = bundle.getString("bankID");
				interBankNo = bundle.getString("interBankNo");
				pmsBankNm = bundle.getString("pmsBankNm");
				provCode = bundle.getString("provCode");
				areaCode = bundle.getString("areaCode");
				btn_get_bank_info.setText(pmsBankNm);
			} else {
				// On cancel the label changes but the earlier bank fields keep their values.
				btn_get_bank_info.setText("重新获取银行信息");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 图片回调接口
	 */
	private HttpsHandler uploadHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			// The failure body is parsed as the common response type only to show retMsg; after
			// that the button for the current photo is marked as failed.
			BaseResponseParams response = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
			Toast.makeText(RegActivity.this, response.getRetMsg(), Toast.LENGTH_SHORT).show();
			// Button中文，设置错误提示
			switch (currentPic) {
			case 1:
				btn_upload_id_front.setText("身份证正面(失败)");
				break;
			case 2:
				btn_upload_id_back.setText("身份证背面(失败)");
				break;
			case 3:
				btn_upload_id_and_one.setText("身份证与本人合照(失败)");
				break;
			case 4:
				btn_upload_shop.setText("门店照片(失败)");
				break;
			case 5:
				btn_upload_b_license.setText("营业执照(失败)");
				break;
			case 6:
				btn_upload_t_license.setText("税务登记证(失败)");
				break;
			case 7:
				btn_upload_oa_license.setText("组织机构代码证(失败)");
				break;
			case 8:
				btn_upload_open_license.setText("开户许可证(失败)");
				break;
			}
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			// A success reply must pass sign verification before its file name is used; if the
			// check fails or throws, the method returns with nothing changed.
			ResponseParams4UploadPic response = new Gson().fromJson(msg.obj.toString(), ResponseParams4UploadPic.class);
			// 增加安全验证
			String[] paramNames = new String[] { "seq", "funCode", "retCode" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("sign", response.getSign());
			try {
				if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Cleared after use; the next request takes a fresh instance from the application.
			encryptManager = null;
			// currentPic is static, so its value is whatever the last onActivityResult set. The
			// returned file name goes into the matching pic_ field, which attemptReg later sends.
			switch (currentPic) {
			case 1:
				pic_id_front = response.getFileName();
				btn_upload_id_front.setText("身份证正面(完成)");
				break;
			case 2:
				pic_ic_back = response.getFileName();
				btn_upload_id_back.setText("身份证背面(完成)");
				break;
			case 3:
				pic_id_and_one = response.getFileName();
				btn_upload_id_and_one.setText("身份证与本人合照(完成)");
				break;
			case 4:
				pic_shop = response.getFileName();
				btn_upload_shop.setText("门店照片(完成)");
				break;
			case 5:
				pic_b_license = response.getFileName();
				btn_upload_b_license.setText("营业执照(完成)");
				break;
			case 6:
				pic_t_license = response.getFileName();
				btn_upload_t_license.setText("税务登记证(完成)");
				break;
			case 7:
				pic_oa_license = response.getFileName();
				btn_upload_oa_license.setText("组织机构代码证(完成)");
				break;
			case 8:
				pic_open_license = response.getFileName();
				btn_upload_open_license.setText("开户许可证(完成)");
				break;
			}
		}

		@Override
		public void onHttpSessionTimeOut(Message msg) {
			super.onHttpSessionTimeOut(msg);
		}
	};

	/**
	 * 上传图片-上送后台
	 */
	private void uploadPic() {
		try {
			// 获取加密管理者
			encryptManager = app
					.getAdapter(EncryptManager.class);
			// 初始化加密管理者
			encryptManager.initEncrypt();
		} catch (Exception e) {
			// Log.isLoggable gates the log, so this failure is silent unless DEBUG logging is
			// enabled for TAG.
			if (Log.isLoggable(TAG, Log.DEBUG)){
				Log.d(TAG,"加密管理者 Exception", e);
			}
			return;
		}
		String request_url = RequestParamesUtil.uploadPicture(app,
				encryptManager);
		uploadHandler.postHttp(RegActivity.this,
				Constant.MOBILE_FRONT_UP_LOAD_PICTURE, request_url, file);
	}

	/**
	 * 获取地区信息回调，按currentRegion填充对应spinner
	 */
	private HttpsHandler getRegionHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			BaseResponseParams responseParams = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
			// A failure toast appears only when retCode is not "0000".
			if (!responseParams.getRetCode().equals("0000")) {
				Toast.makeText(RegActivity.this, responseParams.getRetMsg(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseParams4RegionList response = new Gson().fromJson(msg.obj.toString(), ResponseParams4RegionList.class);
			// 增加安全验证
			String[] paramNames = new String[] { "seq", "funCode", "retCode" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode",response.getFunCode());
			map.put("retCode",response.getRetCode());
			map.put("sign", response.getSign());
			try {
				// Region data is used only after the sign over seq, funCode and retCode checks
				// out; otherwise the spinner keeps its old adapter.
				if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			encryptManager = null;
			// 店铺信息
			if (currentRegion == 1) {
				// The list and the adapter stay in step by index, so position i in the spinner is
				// entry i of provinceRegionList.
				provinceRegionList = response.getRegionList();

				region = new String[provinceRegionList.size()];
				for (int i = 0; i < provinceRegionList.size(); i++) {
					region[i] = provinceRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(
						RegActivity.this,
						android.R.layout.simple_spinner_item, region);
				sp_shop_province_region.setAdapter(arr_adapter);
				// notifyDataSetChanged follows setAdapter on a freshly built adapter; the array is
				// already complete when the adapter is created.
				arr_adapter.notifyDataSetChanged();
			} else if (currentRegion == 2) {
				cityRegionList = response.getRegionList();

				region = new String[cityRegionList.size()];
				for (int i = 0; i < cityRegionList.size(); i++) {
					region[i] = cityRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(
						RegActivity.this,
						android.R.layout.simple_spinner_item, region);
				sp_shop_city_region.setAdapter(arr_adapter);
				arr_adapter.notifyDataSetChanged();
			} else if (currentRegion == 3) {
				countryRegionList = response.getRegionList();

				region = new String[countryRegionList.size()];
				for (int i = 0; i < countryRegionList.size(); i++) {
					region[i] = countryRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(
						RegActivity.this,
						android.R.layout.simple_spinner_item, region);
				sp_shop_county_region.setAdapter(arr_adapter);
				arr_adapter.notifyDataSetChanged();
			}
			// ---------------------------------------商户信息
			else if (currentRegion == 4) {
				merchantProvinceRegionList = response.getRegionList();

				region = new String[merchantProvinceRegionList.size()];
				for (int i = 0; i < merchantProvinceRegionList.size(); i++) {
					region[i] = merchantProvinceRegionList.get(i)
							.getRegionName();
				}
				ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(
						RegActivity.this,
						android.R.layout.simple_spinner_item, region);
				sp_merchant_province_region.setAdapter(arr_adapter);
				arr_adapter.notifyDataSetChanged();
			} else if (currentRegion == 5) {
				merchantCityRegionList = response.getRegionList();

				region = new String[merchantCityRegionList.size()];
				for (int i = 0; i < merchantCityRegionList.size(); i++) {
					region[i] = merchantCityRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(
						RegActivity.this,
						android.R.layout.simple_spinner_item, region);
				sp_merchant_city_region.setAdapter(arr_adapter);
				arr_adapter.notifyDataSetChanged();
			} else if (currentRegion == 6) {
				merchantCountryRegionList = response.getRegionList();

				region = new String[merchantCountryRegionList.size()];
				for (int i = 0; i < merchantCountryRegionList.size(); i++) {
					region[i] = merchantCountryRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(
						RegActivity.this,
						android.R.layout.simple_spinner_item, region);
				// Code 6 fills the merchant county spinner; the listener has no case for this
				// spinner, so its pick is not stored.
				sp_merchant_county_region.setAdapter(arr_adapter);
				arr_adapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * Handles the registration reply. Only retCode "0000" goes on to sign verification, using the
	 * reply's own paramNames and map; when that passes, a success toast shows and the screen
	 * finishes. Any other code shows retMsg and keeps the form open. A failed verification returns
	 * without any message.
	 */
	private HttpsHandler handler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseParams4UserRegister response = new Gson().fromJson(msg.obj.toString(), ResponseParams4UserRegister.class);
			if (response.getRetCode().equals("0000")) {
				String[] paramNames = response.getParamNames();
				Map<String, String> map = response.getMap();
				try {
					if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				encryptManager = null;
				Toast.makeText(RegActivity.this,
						getString(R.string.register_succeed), Toast.LENGTH_SHORT)
						.show();
				// finish closes the screen only after a verified success, so on any other outcome
				// the form and its uploaded file names stay in place for another try.
				RegActivity.this.finish();
			} else {
				Toast.makeText(RegActivity.this, response.getRetMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 注册请求
	 */
	private void attemptReg(String msg_verify, String pwd, String pay_pwd, String realName, String bank_user_name, String bank_num, String merchantType, String merchant_name, String merchant_b_license, String merchant_t_license, String oa_license, String open_license, String merchantAddress) {
		// 获取加密管理者
		try {
			// attemptReg takes a fresh EncryptManager, collects the phone, ID number and device
			// number from the form, and builds the merchant request from them together with the
			// stored regions, CMCC, photo names and bank fields. It then signs six header fields
			// and sends the JSON through handler. If the encrypt manager fails, it returns without
			// any message.
			encryptManager = app.getAdapter(EncryptManager.class);
			// 初始化加密管理者
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)){
				Log.d(TAG,"加密管理者 Exception", e);
			}
			return;
		}
				
		// 获取手机号
		String mobileNo = register_phone_number.getText().toString().trim();
		// 身份证号
		String idCardNum = et_user_id.getText().toString().trim();

		// merchantProvinceRegion, merchantCityRegion and merchant_cmcc are dereferenced below, so
		// a province, a city and a CMCC entry must all have been picked before submitting. Photo
		// and bank fields that were never filled are passed as null.
		String terminalID = et_box_id.getText().toString().trim();// 当前设备ID

		// 商户输出
		RequestParams4UserReg request = RequestParamesUtil.merchantRegister(
				app,
				encryptManager,
				mobileNo,
				pwd,
				pay_pwd,
				msg_verify,
				idCardNum,
				merchantType,
				merchant_name, 
				merchantProvinceRegion.getRegionId()+"",
				merchantCityRegion.getRegionId()+"",
				merchantAddress, 
				merchant_b_license,
				merchant_t_license,
				merchant_cmcc.getId() + "", 
				open_license,
				pic_id_front, 
				pic_ic_back,
				pic_id_and_one,
				pic_shop,
				pic_b_license, 
				pic_t_license,
				pic_oa_license,
				pic_open_license, 
				bankID,
				bank_user_name,
				bank_num,
				provCode, 
				areaCode,
				interBankNo, 
				terminalID,
				realName);

		// 签名
		String[] paramNames = new String[] { "seq", "funCode", "IMEI", "MAC", "IP", "mobKey" };
		// The sign covers seq, funCode, IMEI, MAC, IP and mobKey from the built request. If
		// signing throws, the exception is logged and the request is still sent with no sign set.
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		// 设置签名
		try {
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)){
				Log.d(TAG,"签名异常" , e);
			}
		}
		// Serialised with a default Gson, which keeps HTML escaping on; attemptRegister below
		// turns it off.
		String requestStr = new Gson().toJson(request);
		handler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST,
				requestStr);
	}

	/**
	 * 注册请求
	 */
	private void attemptRegister() {
		// 获取加密管理者
		try {
			// Builds a plain user registration: both passwords are MD5-plus-Base64 hashed, then
			// the phone and both hashes are DES encrypted, and the user name and licence number
			// are sent empty. It signs with the request's own field list and sends through the
			// same handler as attemptReg. Here, unlike attemptReg, a signing failure stops the
			// send.
			encryptManager = app.getAdapter(EncryptManager.class);
			// 初始化加密管理者
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)){
				Log.d(TAG,"加密管理者 Exception", e);
			}
			Toast.makeText(this,getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 获取手机号
		String mobileNo = register_phone_number.getText().toString().trim();
		// 密码MD5签名
		String PWD = et_pwd_verify.getText().toString().trim();
		// Order matters: the hash is taken first and the hash is then DES encrypted in the builder
		// call, so the server receives the encrypted hash, not the encrypted password.
		PWD = encryptManager.encryptByMd5AndBASE64(PWD);
		// 支付密码签名
		String pay_Pwd = et_pay_pwd_verify.getText().toString().trim();
		pay_Pwd = encryptManager.encryptByMd5AndBASE64(pay_Pwd);
		// 获取短信确认码
		String randNum = et_msg_verify.getText().toString().trim();
		// ------------------------------ 进行签名 -------------------------------
		
		// 用户名和证件号为空
		String userName = "";
		// Both are sent as empty strings.
		String licenseNo = "";
		// 用户Post信息
		RequestParams4UserRegister request = RequestParamesUtil
				.getDefaultRequestBean(app, encryptManager.getEncryptDES(mobileNo),
						encryptManager.getEncryptDES(PWD),
						encryptManager.getEncryptDES(pay_Pwd), 
						randNum,
						userName, 
						licenseNo);
		// mobKey is set before the sign is computed, so it is in place when getMap and
		// getMobResSign run.
		request.setMobKey(encryptManager.getMobKey());

		// 签名用的字段
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap();
		try {
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)){
				Log.d(TAG,"exception" , e);
			}
			return;
		}
		
		// --【参数字符串】
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.disableHtmlEscaping().create();
		String str_request = gson.toJson(request);
		// --【发送请求】
		handler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST,str_request);
	}

	/**
	 * Handles the SMS code reply. Only a verified "0000" reply moves on: it starts the re-send
	 * countdown, shows the phone number as the user name, and swaps the first-stage container for
	 * the registration form. Any other code shows retMsg on the phone field. A failed verification
	 * returns and leaves the first stage on screen.
	 */
	private HttpsHandler getMsgCodeHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseParams4GetMsgVerfy response = new Gson().fromJson(msg.obj.toString(), ResponseParams4GetMsgVerfy.class);
			// 获取验证码成功
			if (response.getRetCode().equals("0000")) {
				// 进行验签
				String[] paramNames = response.getParamNames();
				Map<String, String> map = response.getMap();
				try {
					if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				reGetMsgCode();
				// 使用完加密管理者后置空
				encryptManager = null;
				// The label comes from the phone field as it reads now, untrimmed, not from the
				// reply.
				tv_show_user.setText(getResources().getString(R.string.login_user_name)+register_phone_number.getText().toString());
				// Hiding one container and showing the other is the only switch between the two
				// stages.
				container_get_msg.setVisibility(View.GONE);
				container_register.setVisibility(View.VISIBLE);
			} else {
				register_phone_number.setError(response.getRetMsg());
			}
		}
	};

	/**
	 * 获取短信验证码-已注册、未注册
	 */
	private void attemptGetMsgCode() {
		// 获取加密管理者
		try {
			// Takes and initialises a fresh EncryptManager; on failure a toast shows and nothing
			// is sent. Both the first request button and the re-send button come here.
			encryptManager = app.getAdapter(EncryptManager.class);
			// 初始化加密管理者
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)){
				Log.d(TAG,"加密管理者 Exception", e);
			}
			Toast.makeText(this,getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 获取手机号
		String mobileNo = register_phone_number.getText().toString().trim();
		
		// ------------------------------ 进行签名 -------------------------------
		// 用户Post信息
		RequestParams4GetMsgVerify request = RequestParamesUtil
				.getDefaultRequestBean((BaseApplication) getApplication(), encryptManager.getEncryptDES(mobileNo));
		// The request carries the DES-encrypted phone number, while getMap below receives the
		// plain number together with the encrypt manager to build the signed values.
		request.setMobKey(encryptManager.getMobKey());

		// 签名用的字段
		String[] paramNames = request.getParamNames();
		Map<String, String> map = request.getMap(encryptManager, mobileNo);
		try {
			request.setSign(encryptManager.getMobResSign(paramNames, map));
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)){
				Log.d(TAG,"exception", e);
			}
			return;
		}
		
		// --【参数字符串】
		Gson gson = new Gson();
		// Any signing failure above returns before this point, so an unsigned SMS request is never
		// sent.
		String str_request = gson.toJson(request);
		// --【发送请求】
		getMsgCodeHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, str_request);
	}
	
	/**
	 * 获取指定省、市、区的信息
	 * @param parentId
	 * 		-- 地区节点ID
	 * @param requestCode
	 * 		-- 区分spinner代表的符号值 -- 
	 */
	private void attemptGetRegion(int parentId, int requestCode) {
		// currentRegion is set first and overwritten on every call, so getRegionHandler fills the
		// spinner of the most recent request. It is also set when the encrypt manager fails below,
		// although no request is sent then.
		currentRegion = requestCode;
		// 获取加密管理者
		try {
			// Each call replaces the shared encryptManager, and the region handler verifies with
			// whatever instance this field holds when the reply arrives.
			encryptManager = app.getAdapter(EncryptManager.class);
			// 初始化加密管理者
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)){
				Log.d(TAG,"加密管理者 Exception", e);
			}
			Toast.makeText(this,getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
			
		// 用户Post信息
		String strRequest = RequestParamesUtil.getSubRegionInfo(app,
				encryptManager, parentId);
		
		// --【发送请求】
		getRegionHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
	}
	
	/**
	 * 获取商户市场信息
	 * @param parentID
	 */
	private void attemptGetCMCC(int parentID) {
		// 获取加密管理者
		try {
			// Like attemptGetRegion, but the reply goes to getCMCCHandler and currentRegion is
			// left unchanged; the listener passes 1 as parentID.
			encryptManager = app.getAdapter(EncryptManager.class);
			// 初始化加密管理者
			encryptManager.initEncrypt();
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)){
				Log.d(TAG,"加密管理者 Exception", e);
			}
			Toast.makeText(this,getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// 用户Post信息
		String strRequest = RequestParamesUtil.getCMCC(app, encryptManager,
				parentID);
		// --【发送请求】
		getCMCCHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
	}

	/**
	 * Verifies the CMCC reply over seq, funCode and retCode, then stores CMCCList for the listener
	 * and fills sp_merchant_cmcc with the mcc names, reusing the region array as scratch. Failure
	 * and error only run the base handling.
	 */
	private HttpsHandler getCMCCHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseParams4CMCCList response = new Gson().fromJson(msg.obj.toString(), ResponseParams4CMCCList.class);
			
			// 增加安全验证
			String[] paramNames = new String[] { "seq", "funCode", "retCode" };
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("sign", response.getSign());
			try {
				if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			encryptManager = null;

			// CMCCList and the spinner share indexes, so a pick at position i maps to CMCCList
			// entry i.
			CMCCList = response.getMccList();
			// 输出字符
			region = new String[CMCCList.size()];
			for (int i = 0; i < CMCCList.size(); i++) {
				region[i] = CMCCList.get(i).getMccName();
			}
			ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(
					RegActivity.this, android.R.layout.simple_spinner_item,
					region);
			sp_merchant_cmcc.setAdapter(arr_adapter);
			arr_adapter.notifyDataSetChanged();
		}
	};


	/**
	 * 商户类型、省市、市场spinner的选择监听
	 */
	private class OnItemSelectedListenerImpl implements
			AdapterView.OnItemSelectedListener {
		/**
		 * Maps a spinner pick to state or a follow-up request, chosen by the spinner's view id.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			switch (parent.getId()) {
			// 商户类型
			case R.id.sp_merchant_type:
				// The type is stored as its list position in text, for example "2" for the third
				// entry.
				merchantType = position + "";
				break;
			// 商户所在省
			case R.id.sp_merchant_province_region:
				// currentRegion >= 4 means the last region request was for the merchant spinners,
				// so a pick on this spinner before that point, or while a shop request is pending,
				// does not send a city request.
				if (merchantProvinceRegionList != null
						&& merchantProvinceRegionList.size() > 0
						&& currentRegion >= 4) {
					merchantProvinceRegion = merchantProvinceRegionList
							.get(position);
					// 获取动态市级
					attemptGetRegion(merchantProvinceRegion.getRegionId(), 5);
				}
				break;
			// 商户所在市 
			case R.id.sp_merchant_city_region:
				if (merchantCityRegionList != null
						&& merchantCityRegionList.size() > 0
						&& currentRegion >= 5) {
					// Needs currentRegion >= 5, meaning the merchant city list has been requested;
					// a valid pick then asks for the CMCC list.
					merchantCityRegion = merchantCityRegionList.get(position);
					// 动态获取市场信息
					attemptGetCMCC(1);
				}
				break;
			// 商户市场
			case R.id.sp_merchant_cmcc:
				if (CMCCList != null && CMCCList.size() > 0) {
					// The check skips picks while the list is still missing or empty, so
					// merchant_cmcc stays null until CMCC data has loaded.
					merchant_cmcc = CMCCList.get(position);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	// 生成len位的数字验证码
	public static String getRandomNumberString(int len) {
		// Builds a string of len decimal digits, each drawn with SecureRandom.nextInt(10) and
		// appended as one character. Leading zeros are kept, for example draws 0, 4, 7 give "047",
		// and len 0 gives "".
		String radStr = "0123456789";
		StringBuffer generateRandStr = new StringBuffer();
		int randNum;
		// 生成随机验证码
		Random rand = new SecureRandom();
		for (int i = 0; i < len; i++) {
			// 产生0到9之间的随机数
			randNum = rand.nextInt(10);
			generateRandStr.append(radStr.substring(randNum, randNum + 1));
		}
		// Concatenating with "" turns the buffer into a String.
		return "" + generateRandStr;
	}

}
