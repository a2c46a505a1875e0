/*
 * Collects a merchant registration for the company category and submits it as one signed request.
 * Region and industry lists load by chained requests: provinces on create, then cities and
 * counties as the spinners report selections, then the industry list once the first county list
 * arrives. Each document photo is captured to one temporary file, shrunk on a worker thread and
 * uploaded, and the server file name it gets back is stored with a per-slot success flag.
 * Submission checks the fields and those flags, then posts through startRegister. The kind of
 * request and the photo slot travel in shared fields, so each reply is matched to the last request
 * of its kind.
 */
package com.zalvovia.pay.aty.main.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvovia.pay.aty.adapter.SpinnerTypeAdapter;
import com.zalvovia.pay.aty.device.SelectDecviceActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.more.BankOpenningListActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.BaseResponseParams;
import com.zalvovia.pay.bean.CMCC;
import com.zalvovia.pay.bean.Region;
import com.zalvovia.pay.bean.Request4regesterParams;
import com.zalvovia.pay.bean.RequestProtocolParams;
import com.zalvovia.pay.bean.ResponseParams4CMCCList;
import com.zalvovia.pay.bean.ResponseParams4RegionList;
import com.zalvovia.pay.bean.ResponseParams4UploadPic;
import com.zalvovia.pay.encrypted.EncryptedActivity;
import com.zalvovia.pay.encrypted.PaypwdActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.photo.model.PhotoAlblumUtil;
import com.zalvovia.pay.photo.model.PhotoSerializable;
import com.zalvovia.pay.utils.ImageUtils;
import com.zalvovia.pay.utils.RequestParamesUtil;
import com.zalvovia.pay.utils.TypeUtil;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form state lives in fields. Text is copied from the views into the string fields below only when
 * getparams runs. Photo names and bank codes are copied only when their results come back.
 */
public class RegesterCompanyActivity extends BaseActivity {
	private TextView actionBarTitle;
	private LinearLayout actionBarLeft;
	private ImageView actionBarRight;
	//=============================我的信息
	private EditText realNameEt;                        //真实姓名
	private EditText CertificatesNum;
	private Button bindBox;
	private Button selectBank;
	private EditText bankCardIdEt;                      //银行卡号
	private EditText hostNameEt;                        //开户人姓名
	private EditText businessName;                      //商户名称
	
	private Spinner proviceSp;
	private Spinner citySp;
	private Spinner countySp;
	private Spinner businessScopIdoneSp;
	private Spinner businessScopIdtwoSp;
	private Spinner businerTypeSp;
	private EditText detailAdressEt;                    //详细地址
	private EditText buliIdEt;                          //营业执照号码
	private EditText rate_edt;                          //费率
	private EditText minimum_edt;                       //最小金额
	private EditText capping_edt;                       //最大金额
	private EditText customerManager;                   //客户经理ID号
	/**
	 * The working photo file: the camera's temp.jpg after openCamera, the shrunk image after
	 * smallPic, or the last chosen store photo. uploadPic() with no argument sends whatever this
	 * holds.
	 */
	private File file = null;
	/**
	 * Last decoded, shrunk image. destoryImage recycles it before each new camera capture.
	 */
	private Bitmap bitmap = null;
	/**
	 * Static, so every instance of this activity shares it. attemptGetRegion sets it just before
	 * sending, and the region reply reads it to pick the spinner to fill: 1 province, 2 city, 3
	 * county.
	 */
	private static int currentRegion;
	/**
	 * Folder for camera output. openCamera creates it on demand, and every capture is written to
	 * temp.jpg inside it.
	 */
	private String saveDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "ghhy" + File.separator + "temp_image/";
	/**
	 * Fetched and initialised again before every request, and set to null after a verified reply.
	 * Each reply is therefore checked with the manager of the most recent request.
	 */
	private EncryptManager encryptManager;
	private String[] region;
	private SpinnerTypeAdapter proviceAdapter;
	private SpinnerTypeAdapter cityAdapter;
	private SpinnerTypeAdapter coutyAdapter;
	private SpinnerTypeAdapter spinerAdapter;
	/**
	 * storeNUm is the number of store photos chosen in the album result, and nowNUm is how many of
	 * them have uploaded. The upload chain stops when the two are equal.
	 */
	private int storeNUm = 0;
	private int nowNUm = 0;
	private Dialog dialog;
	private ListView dialoglv;
	//==============List
	private Region provinceRegion;
	private Region cityRegion;
	private Region countryRegion;
	private Region merchantProvinceRegion;
	private Region merchantCityRegion;
	private Region merchantCountryRegion;
	private ArrayList<Region> provinceRegionList;
	private ArrayList<String> businerTypeList=new ArrayList<String>();
	private ArrayList<Region> cityRegionList;
	private ArrayList<Region> countryRegionList;
	private ArrayList<Region> merchantProvinceRegionList;
	private ArrayList<Region> merchantCityRegionList;
	private ArrayList<Region> merchantCountryRegionList;
	private ArrayList<String> proviceList = new ArrayList<String>();
	private ArrayList<String> cityList = new ArrayList<String>();
	private ArrayList<String> coutyList = new ArrayList<String>();
	private ArrayList<String> businessOneList = new ArrayList<String>();
	private ArrayList<String> businesstwoList = new ArrayList<String>();
	/**
	 * picList holds photo paths and picFile the matching File objects, at the same index. Both are
	 * rebuilt from each album result.
	 */
	private ArrayList<String> picList = new ArrayList<String>();
	private ArrayList<File> picFile = new ArrayList<File>();
	/**
	 * CMCCList holds the full industry list from the server. bigCMCCList holds its top-level
	 * entries in spinner order. littleCmccList holds the children of the chosen top-level entry,
	 * also in spinner order.
	 */
	private ArrayList<CMCC> CMCCList;
	private ArrayList<CMCC> bigCMCCList;
	private ArrayList<CMCC> littleCmccList;
	//=================CMCC
	private String[] cmc;
	private String[] bigCmc;
	private String[] littleCmc;
	/**
	 * Request code stored by attemptGetCMCC; getCMCCHandler fills the spinner only when it is 1.
	 */
	private int currentCic;
	
	//=============Uplaod pic ID
	private int currentPic;
	/**
	 * Set from the bank result's interBankNo and set back to null when the bank screen is
	 * cancelled. getparams refuses to submit while it is empty.
	 */
	private String card_branch_bank;
	private String bank_img;
	private String tax_card;
	private String organ_card;
	private String pmsBankNm;
	private TextView card_machine_no_tv;
	private TextView bank_info_tv;
	private ProgressDialog dialogPro;
	//==========================
	//上传图片判定
	private int isget = 0;
	/**
	 * Starts true, is set to false by an upload or resize failure and back to true by the next
	 * upload that succeeds. While false, submission is refused.
	 */
	private boolean isUpload = true;
	private ImageView uploadTaxiv;
	private ImageView uploadStoreiv;
	private ImageView uploadorganizationiv;
	private ImageView uploadCertificatesiv;
	private ImageView uploadaccountIdiv;
	private ImageView uploadIdIv;                //上传身份证正面图片
	private ImageView uploadwith_iv;
	private ImageView uploadbackIdIv;            //上传身份证反面图片
	private TextView uploadTaxtv;
	private TextView uploadStoretv;
	private TextView uploadorganizationtv;
	private TextView uploadCertificatestv;
	private TextView uploadaccountIdtv;
	private TextView uploadIdTv;                   //上传身份证正面文字
	private TextView uploadwith_tv;
	private TextView uploadbackIdTv;               //上传身份证反面文字
	private RelativeLayout uploadTaxBt;
	private RelativeLayout uploadStoreBt;
	private RelativeLayout uploadorganizationBt;
	private RelativeLayout uploadCertificatesBt;
	private RelativeLayout uploadaccountIdBt;
	private RelativeLayout uploadIdBt;             //上传身份证正面按钮
	private RelativeLayout uploadwith_bt;
	private RelativeLayout uploadbackIdBt;         //上传身份证反面按钮
	// ==============选择头像
	private StringBuffer head_img = new StringBuffer();
	private String path;
	private  String cred_img_a;                       //身份证正面照片
	private  String cred_img_b;                       //身份证反面照片
	private  String cred_img_c;//手持身份证照片
	
	private String area_code;
	private String prov_code;
	private String district;
	private String bank_id;
	private String bankID;
	private String taccountid;
	private String bank_user_name;
	private String merchant_adress;
	private String register_number;
	private String merchant_name;
	private String user_type;
	private String distinguish;
	private String real_name;
	private String user_category;
	private String card_no;
	private String business_license;
	private String state;
	
	private String business_scope;
	private String merinfoid;
	private String feerate;
	private String idcard_no;
	private String terminal_id;
	private String areaCode;
	private String provCode;
	private String interBankNo;
	private String bank_city_code;
	private String bank_prov_code;

	//协议参数
	private TextView service_protocol;
	private String lowerlimits;
	private String upperlimits;                 // 最高限额
	private String expand_code;
	private CheckBox checkbox_agree;
	private Button submitBt;
	/**
	 * sp is the "protocol" preferences file; xieyiHnadler writes the agreement text and its isNew
	 * flag there through editor.
	 */
	private SharedPreferences sp,sp_tempinfo;
	private SharedPreferences.Editor editor,editor_tempinfo;
	
	private ArrayList<String> swiplist;
	private RadioGroup rb_group;
	private RelativeLayout rl_cap;
	private RadioButton rb_yes;
	private RadioButton rb_no;
	/**
	 * Parent id passed for the top-level province request.
	 */
	private final int chinaRegionId = 1;
	private TableRow bankmessage;
	
	//==============================
	private String cert_type = "0"; //证件类型
	private ArrayList<String> certificateList = new ArrayList<String>();

	//=============================我的信息（公司类型:企业）
	private RadioGroup together;
	private RadioButton personal_rbtn;
	private RadioButton company_rbtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_company);
		// 获取原始地区信息
		attemptGetRegion(chinaRegionId, 1);
		// Storage state is read once here. openCamera checks this saved value, not the current
		// one.
		state = android.os.Environment.getExternalStorageState();
		// Account id taken from the shared base bean and sent as taccountid in startRegister.
		taccountid = app.getBaseBean().getTaccountId();
		//获取控件ID号
		initView();
		//界面控件加载监听
		setListener();
		//保存协议参数
		sp = this.getSharedPreferences("protocol", MODE_PRIVATE);
		sp_tempinfo = this.getSharedPreferences("sp_tempinfo", MODE_PRIVATE);
		editor = sp.edit();
		editor_tempinfo = sp_tempinfo.edit();
		
		swiplist = new ArrayList<String>();
		swiplist.add("型号：HSM0518(16)");
		swiplist.add("型号：MI-1210\n(支持磁条卡，IC卡)");
		swiplist.add("型号：C821\n(蓝牙,支持磁条卡，IC卡)");
		swiplist.add("型号：i21\n(支持磁条卡，IC卡)");
		
	}
	/**
	 * 获取所有控件ID号
	 */
	private void initView() {
		//刷卡器编号
		card_machine_no_tv = (TextView) findViewById(R.id.card_machine_no_tv);
		bank_info_tv = (TextView) findViewById(R.id.bank_info_tv);

		actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
			actionBarRight.setVisibility(View.GONE);
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText("我的信息");

		//===========================me
		realNameEt = (EditText) findViewById(R.id.et_realname);                 //真实姓名
		CertificatesNum = (EditText) findViewById(R.id.et_certificatesid);
		bindBox = (Button) findViewById(R.id.btn_bindbox);
		selectBank = (Button) findViewById(R.id.btn_banckinfo);
		bankCardIdEt = (EditText) findViewById(R.id.et_banckid);                 //银行卡号
		hostNameEt = (EditText) findViewById(R.id.et_banckhostname);             //开户人姓名
		businessName = (EditText) findViewById(R.id.et_businessname);            //商户名称
		
		//省市县
		proviceSp = (Spinner) findViewById(R.id.provice_sp);
		citySp = (Spinner) findViewById(R.id.city_sp);
		countySp = (Spinner) findViewById(R.id.county_sp);
		detailAdressEt = (EditText) findViewById(R.id.detailAdress_et);         //详细地址 
		buliIdEt = (EditText) findViewById(R.id.buliid_et);                     //营业执照号码
		//公司类型
		together = (RadioGroup) findViewById(R.id.together);
		personal_rbtn = (RadioButton) findViewById(R.id.personal_rbtn);
		company_rbtn = (RadioButton) findViewById(R.id.company_rbtn);
		//经营范围
		businessScopIdoneSp = (Spinner) findViewById(R.id.busiscopidone_sp);    // 大经营范围的选择
		businessScopIdtwoSp = (Spinner) findViewById(R.id.businesscopidtwo_sp); // 小经营范围的选择
		
		//===========================other
		final Spinner certificatesSp = new Spinner(this);
		
		rate_edt = (EditText) findViewById(R.id.rate_edt);
		rate_edt.setHint("0<=费率<100，最多两位小数");

		minimum_edt = (EditText) findViewById(R.id.minimum_edt);
		
		capping_edt = (EditText) findViewById(R.id.capping_edt);
		capping_edt.setHint("请输入封顶金额");
		customerManager = (EditText) findViewById(R.id.customerManager);        //客户经理ID号
		
		// =========================上传图片
		
		uploadIdBt = (RelativeLayout) findViewById(R.id.uploadid_bt);
		uploadIdIv = (ImageView) findViewById(R.id.uploadid_iv);
		uploadIdTv = (TextView) findViewById(R.id.uploadid_tv);
		uploadbackIdBt= (RelativeLayout) findViewById(R.id.uploadbackid_bt);
		uploadbackIdIv= (ImageView) findViewById(R.id.uploadbackid_iv);
		uploadbackIdTv= (TextView) findViewById(R.id.uploadbackid_tv);
		uploadwith_bt = (RelativeLayout) findViewById(R.id.uploadwith_bt);
		uploadwith_iv = (ImageView) findViewById(R.id.uploadwith_iv);
		uploadwith_tv = (TextView) findViewById(R.id.uploadwith_tv);
		uploadaccountIdBt = (RelativeLayout) findViewById(R.id.uploadaccountid_bt);
		uploadaccountIdiv = (ImageView) findViewById(R.id.uploadaccountid_iv);
		uploadaccountIdtv = (TextView) findViewById(R.id.uploadaccountid_tv);
		uploadStoreBt = (RelativeLayout) findViewById(R.id.uploadstore_bt);
		uploadStoreiv = (ImageView) findViewById(R.id.uploadstore_iv);
		uploadStoretv = (TextView) findViewById(R.id.uploadstore_tv);
		uploadCertificatesBt = (RelativeLayout) findViewById(R.id.uploadcertificates_bt);
		uploadCertificatesiv = (ImageView) findViewById(R.id.uploadcertificates_iv);
		uploadCertificatestv = (TextView) findViewById(R.id.uploadcertificates_tv);
		//税务登记证和组织机构代码证
		uploadTaxBt = (RelativeLayout) findViewById(R.id.uploadtax_bt);
		uploadTaxiv = (ImageView) findViewById(R.id.uploadtax_iv);
		uploadTaxtv = (TextView) findViewById(R.id.uploadtax_tv);
		uploadorganizationBt = (RelativeLayout) findViewById(R.id.uploadorganization_bt);
		uploadorganizationiv = (ImageView) findViewById(R.id.uploadorganization_iv);
		uploadorganizationtv = (TextView) findViewById(R.id.uploadorganization_tv);
		checkbox_agree = (CheckBox) findViewById(R.id.checkbox_agree);
		service_protocol = (TextView) findViewById(R.id.service_protocol_tv);
		submitBt = (Button) findViewById(R.id.submit_bt);
		rb_group = (RadioGroup) findViewById(R.id.rb_group);
		rl_cap = (RelativeLayout) findViewById(R.id.rl_cap);
		rb_no = (RadioButton) findViewById(R.id.rb_no);
		rb_yes = (RadioButton) findViewById(R.id.rb_yes);
		// No cap by default, so getparams sends "-1". The listener below shows the cap row only
		// while the yes button is checked.
		rb_no.setChecked(true);
		
		rb_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_no:
					rl_cap.setVisibility(View.GONE);
					break;
				case R.id.rb_yes:
					rl_cap.setVisibility(View.VISIBLE);
					break;

				default:
					break;
				}
			}
		});
	
		// Limits the cap to two decimals and removes leading zeros: "3.456" becomes "3.45", "."
		// becomes "0." and "07" becomes "0". Each setText runs this watcher again on the corrected
		// text. A second watcher added in setListener also runs on every change.
		capping_edt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 删除."后面超过2位后的数据
				if (s.toString().contains(".")) {
					// Digits after the dot = length - 1 - index of the dot. For "3.456" that is 5
					// - 1 - 1 = 3, so the text is cut at index 1 + 3 and becomes "3.45".
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						capping_edt.setText(s);
						capping_edt.setSelection(s.length());
					}
				}
				// 如果第一个字符是"."则前面加上"0"
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					capping_edt.setText(s);
					capping_edt.setSelection(2);
				}
				// 如果第一个字符是0,第二个字符不是"."刚删除掉第二个字符
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						capping_edt.setText(s.subSequence(0, 1));
						capping_edt.setSelection(1);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	/**
	 * 控件设置监听集合
	 */
	private void setListener() {
		// Every button click goes to listener, every spinner selection to spListener, and the
		// company-type radio group to listener1.
		service_protocol.setOnClickListener(listener);
		bindBox.setOnClickListener(listener);
		selectBank.setOnClickListener(listener);
		proviceSp.setOnItemSelectedListener(spListener);
		citySp.setOnItemSelectedListener(spListener);
		countySp.setOnItemSelectedListener(spListener);
		businessScopIdoneSp.setOnItemSelectedListener(spListener);
		businessScopIdtwoSp.setOnItemSelectedListener(spListener);
	
		

		uploadIdBt.setOnClickListener(listener);
		uploadbackIdBt.setOnClickListener(listener);
		uploadwith_bt.setOnClickListener(listener);
		uploadaccountIdBt.setOnClickListener(listener);
		uploadStoreBt.setOnClickListener(listener);
		uploadCertificatesBt.setOnClickListener(listener);
		uploadTaxBt.setOnClickListener(listener);
		uploadorganizationBt.setOnClickListener(listener);
		submitBt.setOnClickListener(listener);
		actionBarLeft.setOnClickListener(listener);
		together.setOnCheckedChangeListener(listener1);
		
		
		
		// Same two-decimal and leading-zero rules as the cap, plus a clamp: any value above 100 is
		// replaced by "100.00". So "150" becomes "100.00", while "100" and "99.99" stay. Text that
		// does not parse, such as a lone "-", is caught and left as it is.
		rate_edt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 删除."后面超过2位后的数据
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						rate_edt.setText(s);
						rate_edt.setSelection(s.length());
					}
				}
				// 如果第一个字符是"."则前面加上"0"
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					rate_edt.setText(s);
					rate_edt.setSelection(2);
				}
				// 如果第一个字符是0,第二个字符不是"."刚删除掉第二个字符
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						rate_edt.setText(s.subSequence(0, 1));
						rate_edt.setSelection(1);
					}
				} else {
					try {
						double a = Double.parseDouble(s.toString());
						if (a > 100) {
							
							rate_edt.setText("100.00");
							rate_edt.setSelection(s.length()-1);
						}					
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				

			}
		});
		// Keeps any negative cap at exactly "-1". "-5" parses below -1 and becomes "-1". Any text
		// of three or more characters that starts with "-" becomes "-1". Text of two or more
		// characters that ends with "-", such as "12-", also becomes "-1".
		capping_edt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!StringUtil.isEmpty("" + s)) {
					try {
						if (Double.parseDouble("" + s) < -1) {
							capping_edt.setText("-1");
							capping_edt.setSelection(2);
						}
					} catch (NumberFormatException e) {
					}
					
					if (("" + s).length() > 2) {
						if (("" + s).startsWith("-")) {
							
							capping_edt.setText("-1");
							capping_edt.setSelection(s.length()-1);
						}
					}
					// 判断结尾是否为"-"
					if (s.length() > 1) {
						if (("" + s).endsWith("-")) {
							String a = ("" + s).substring(0, s.length()-1);
							
							capping_edt.setText("-1");
							capping_edt.setSelection(capping_edt.getText().length());
							
						}
					}
				}
				

			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// Sets one-item placeholder lists on the address spinners before any region reply arrives.
		// Their selection events reach spListener while the region lists are still null.
		setadreesSpinner();
		setbusiscopidoneSp();//主营行业
		cert_type = "0";
		CertificatesNum.setVisibility(View.VISIBLE);
		// Drops an x typed before the ID number reaches 18 characters.
		CertificatesNum.addTextChangedListener(new IdCardTextWatcher(CertificatesNum,0));
	}



	/*
	 *主营行业 
	 */
	private void setbusiscopidoneSp(){
		// Shows a fixed list of industry names until getCMCCHandler replaces the adapter with the
		// server list. Picking one of these names does nothing, because CMCCList is still null.
		spinerAdapter = null;
		if (spinerAdapter == null) {
			businessOneList.add("宾馆餐馆、娱乐、珠宝金饰、工艺美术品类");
			businessOneList.add("房地产与汽船销售");
			businessOneList.add("一般类");
			businessOneList.add("批发类");
			businessOneList.add("客运、加油、超市类");
			businessOneList.add("公益类");
			
			spinerAdapter = new SpinnerTypeAdapter(this, businessOneList);
			businessScopIdoneSp.setAdapter(spinerAdapter);
		} else {
			spinerAdapter.notifyDataSetChanged();
		}
	}
	
	/*
	 * 	用户的区分
	 */
	private void setbusierSpainner(){
		spinerAdapter = null;
		if (spinerAdapter == null) {
			businerTypeList.add("自然人");
			businerTypeList.add("个体户");
			businerTypeList.add("企业");
			
			spinerAdapter = new SpinnerTypeAdapter(this, businerTypeList);
			businerTypeSp.setAdapter(spinerAdapter);
		} else {
			spinerAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 下拉框选择事件
	 */
	AdapterView.OnItemSelectedListener spListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Dispatches on the spinner's view id. Setting a new adapter makes a spinner report
			// its first item as selected. That is how the lists cascade: loaded provinces request
			// the first province's cities, and loaded cities request the first city's counties.
			switch (parent.getId()) {
			// 所在地区 省级
			case R.id.provice_sp:
				// A position indexes the region list from the last reply, which backs the adapter
				// at the same positions. Until the provinces have loaded, any selection, the
				// placeholder included, asks for them again.
				if (provinceRegionList != null) {
					Region regio = provinceRegionList.get(position);
					// The selected province id is sent as prov_code; its cities are requested with
					// code 2.
					prov_code = regio.getRegionId() + "";
					attemptGetRegion(regio.getRegionId(), 2);
				} else {
					attemptGetRegion(chinaRegionId, 1);
				}
				break;
				
				// 所在地区 市级
			case R.id.city_sp:
				if (cityRegionList != null) {
					Region cityReg = cityRegionList.get(position);
					// The selected city id is sent as area_code; its counties are requested with
					// code 3.
					area_code = cityReg.getRegionId() + "";
					attemptGetRegion(cityReg.getRegionId(), 3);
				} else if (provinceRegionList != null) {
					Region regio = provinceRegionList.get(position);
					attemptGetRegion(regio.getRegionId(), 2);
				}
				break;
				
				// 所在地区 县级
			case R.id.county_sp:
				if (countryRegionList != null) {
					Region couty = countryRegionList.get(position);
					// The selected county id is sent as district; no further request follows.
					district = couty.getRegionId() + "";
				}
				break;
			// 商户主营行业 大类
			case R.id.busiscopidone_sp:
				// The children of the chosen top-level category are the entries whose parentId
				// equals its id. Their names fill the second spinner, so a position there indexes
				// littleCmccList.
				if (CMCCList != null) {
					littleCmccList = new ArrayList<CMCC>();
					CMCC cmcc = bigCMCCList.get(position);
					for (int i = 0; i < CMCCList.size(); i++) {
						if (cmcc.getId().equals(CMCCList.get(i).getParentId())) {
							littleCmccList.add(CMCCList.get(i));
						}
					}
					// 商户主营行业 小类
					if (littleCmccList != null) {
						littleCmc = new String[littleCmccList.size()];
						for (int i = 0; i < littleCmccList.size(); i++) {
							littleCmc[i] = littleCmccList.get(i).getMccName();
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegesterCompanyActivity.this,
								android.R.layout.simple_spinner_item, littleCmc);
						businessScopIdtwoSp.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else if (isget > 0) {
						attemptGetCMCC(1, 1);
					}
				}
				break;
				// 商户主营行业
			case R.id.businesscopidtwo_sp:
				if (littleCmccList != null) {
					CMCC cm = littleCmccList.get(position);
					// The selected sub-category id is sent as business_scope.
					business_scope = cm.getId();
				}
				break;
			case R.id.certificates_sp:
				if (position == 0) {
					cert_type = "0";
					CertificatesNum.setVisibility(View.VISIBLE);
					CertificatesNum.addTextChangedListener(new IdCardTextWatcher(CertificatesNum,0));
				}
				if (position == 1) {
					cert_type = "1";
					CertificatesNum.setVisibility(View.GONE);
					CertificatesNum.setText("");
					
				}
				if (position == 2) {
					cert_type = "2";
					CertificatesNum.setVisibility(View.GONE);
					CertificatesNum.setText("");
				}
				if (position == 3) {
					cert_type = "3";
					CertificatesNum.setVisibility(View.GONE);
					CertificatesNum.setText("");
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	
	/**
	 * The first call gives the three address spinners one-item placeholder lists. Later calls only
	 * refresh those adapters. The region handler replaces them with plain ArrayAdapters, which
	 * these adapters do not track.
	 */
	public void setadreesSpinner() {
		if (proviceAdapter != null && cityAdapter != null && coutyAdapter != null) {
			proviceAdapter.notifyDataSetChanged();
			cityAdapter.notifyDataSetChanged();
			coutyAdapter.notifyDataSetChanged();
		} else {
			proviceList.add("省");
			cityList.add("市");
			coutyList.add("区");
			proviceAdapter = new SpinnerTypeAdapter(this, proviceList);
			cityAdapter = new SpinnerTypeAdapter(this, cityList);
			coutyAdapter = new SpinnerTypeAdapter(this, coutyList);
			proviceSp.setAdapter(proviceAdapter);
			citySp.setAdapter(cityAdapter);
			countySp.setAdapter(coutyAdapter);
		}

	}
	/*
	 * 请求注册协议
	 */
	public void getProtocol(){
		// Builds the agreement request from requestProtocolParams, which companyProtocolParam must
		// fill first, then signs it and posts it; xieyiHnadler stores the reply. If the encryption
		// setup fails, a toast is shown and nothing is sent. If signing fails, nothing is sent and
		// no message is shown.
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(RegesterCompanyActivity.this, "初始化加密错误", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestProtocolParams protocolParams = 
				RequestParamesUtil.getRegistProtocol(app, encryptManager,requestProtocolParams.getFirstParty(),requestProtocolParams.getSecondParty(),
						requestProtocolParams.getFeeRate(),requestProtocolParams.getCap(),requestProtocolParams.getType(), requestProtocolParams.getFileModifyTime());
		String[] params = protocolParams.getParams();
		Map<String,String> map = protocolParams.getMap();
		try {
			protocolParams.setSign(encryptManager.getMobResSign(params, map));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Gson gson = new Gson();
		String request_str = gson.toJson(protocolParams);
		Log.e("请求协议参数",request_str);
		xieyiHnadler.getHttpsResponse(RegesterCompanyActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, request_str);
	}
	/**
	 * 获取下拉款信息
	 * 
	 * @param parentId 请求参数ID
	 * @param requestCode 请求标志
	 */
	private void attemptGetRegion(int parentId, int requestCode) {
		// Recorded before sending so the reply handler knows which list it carries. A second call
		// made before the reply arrives overwrites it.
		currentRegion = requestCode;
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(RegesterCompanyActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Asks for the children of parentId. For example, chinaRegionId gives the provinces and a
		// province id gives its cities.
		String strRequest = RequestParamesUtil.getSubRegionInfo(app, encryptManager, parentId);
		getRegionHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
	}

	private HttpsHandler getRegionHandler = new HttpsHandler(){
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			Gson gson = new Gson();
			// The failure body is read as a base response, and its message is shown unless its
			// code is "0000".
			BaseResponseParams response = gson.fromJson(msg.obj.toString(), BaseResponseParams.class);
			if (!response.getRetCode().equals("0000")) {
				Toast.makeText(RegesterCompanyActivity.this, response.getRetMsg(), Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			ResponseParams4RegionList response = gson.fromJson(msg.obj.toString(), ResponseParams4RegionList.class);
			// The signature is checked over seq, funCode and retCode together with the returned
			// sign. A reply that fails the check, or throws while being checked, is dropped
			// without a message.
			String[] paramNames = new String[3];
			paramNames[0] = "seq";
			paramNames[1] = "funCode";
			paramNames[2] = "retCode";

			Log.e("输出下拉参数:", msg.obj.toString());
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("seq", response.getSeq());
			map.put("funCode", response.getFunCode());
			map.put("retCode", response.getRetCode());
			map.put("sign", response.getSign());
			try {
				if (!encryptManager.verifyMobRequestSign(paramNames, map)) {
					return;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			// Cleared after a verified reply; the next request fetches and initialises a manager
			// again.
			encryptManager = null;
			// 返回1为省级信息
			if (currentRegion == 1) {
				// Province names are copied in list order, so a spinner position indexes
				// provinceRegionList directly.
				provinceRegionList = response.getRegionList();
				region = new String[provinceRegionList.size()];
				for (int i = 0; i < provinceRegionList.size(); i++) {
					region[i] = provinceRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegesterCompanyActivity.this,
						android.R.layout.simple_spinner_item, region);
				proviceSp.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// 返回2为市级信息
			} else if (currentRegion == 2) {
				cityRegionList = response.getRegionList();
				region = new String[cityRegionList.size()];
				for (int i = 0; i < cityRegionList.size(); i++) {
					region[i] = cityRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegesterCompanyActivity.this,
						android.R.layout.simple_spinner_item, region);
				citySp.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// 返回3为区县级信息
			} else if (currentRegion == 3) {
				countryRegionList = response.getRegionList();
				region = new String[countryRegionList.size()];
				for (int i = 0; i < countryRegionList.size(); i++) {
					region[i] = countryRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegesterCompanyActivity.this,
						android.R.layout.simple_spinner_item, region);
				countySp.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// The industry list is requested only after the first county list, and isget makes
				// sure this happens once.
				if (isget == 0) {
					attemptGetCMCC(1, 1);
					isget++;
				}
				//商户的所在地，省
			}else if (currentRegion == 4) {
				merchantProvinceRegionList = response.getRegionList();
				region = new String[merchantProvinceRegionList.size()];
				for (int i = 0; i < merchantProvinceRegionList.size(); i++) {
					region[i] = merchantProvinceRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegesterCompanyActivity.this,
						android.R.layout.simple_spinner_item, region);
				proviceSp.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				//商户的所在地，市级
			}else if (currentRegion == 5) {
				merchantCityRegionList = response.getRegionList();
				region = new String[merchantCityRegionList.size()];
				for (int i = 0; i < merchantCityRegionList.size(); i++) {
					region[i] = merchantCityRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegesterCompanyActivity.this,
						android.R.layout.simple_spinner_item, region);
				citySp.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				
				//商户的所在地，区县级
			}else if (currentRegion == 6) {
				merchantCountryRegionList = response.getRegionList();
				region = new String[merchantCountryRegionList.size()];
				for (int i = 0; i < merchantCountryRegionList.size(); i++) {
					region[i] = merchantCountryRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegesterCompanyActivity.this,
						android.R.layout.simple_spinner_item, region);
				countySp.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 获取经营范围
	 * 
	 * @param parentID
	 * @param ruqusetcode
	 */
	private void attemptGetCMCC(int parentID, int ruqusetcode) {
		// Requests the industry list under parentID. ruqusetcode is stored in currentCic before
		// sending, and getCMCCHandler acts only on code 1.
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(RegesterCompanyActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		currentCic = ruqusetcode;
		String strRequest = RequestParamesUtil.getCMCC(app, encryptManager, parentID);
		getCMCCHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
	}
	
	private HttpsHandler getCMCCHandler = new HttpsHandler(){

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
			Gson gson = new Gson();
			ResponseParams4CMCCList response = gson.fromJson(msg.obj.toString(), ResponseParams4CMCCList.class);
			String[] paramNames = new String[3];
			paramNames[0] = "seq";
			paramNames[1] = "funCode";
			paramNames[2] = "retCode";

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
			// The whole tree arrives in one reply. Entries whose parentId is "-1" are the top
			// level and fill the first spinner in order, so its positions index bigCMCCList. The
			// remaining entries stay in CMCCList and are filtered when a top-level entry is
			// selected.
			if (currentCic == 1) {
				CMCCList = response.getMccList();// 商户主营行业 返回的数据
				cmc = new String[CMCCList.size()];
				 bigCMCCList = new ArrayList<CMCC>();
				for (int i = 0; i < CMCCList.size(); i++) {
					if(CMCCList.get(i).getParentId().equals("-1")){
						bigCMCCList.add(CMCCList.get(i));
						cmc[i] = CMCCList.get(i).getMccName();
					}
				}
				// 商户主营行业 大类
				bigCmc = new String[bigCMCCList.size()];
				for (int i = 0; i < bigCMCCList.size(); i++) {
					bigCmc[i] = bigCMCCList.get(i).getMccName();
				}
				if (cmc != null) {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(RegesterCompanyActivity.this,
							android.R.layout.simple_spinner_item, bigCmc);
					businessScopIdoneSp.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				}
			}
		}
		
	};
	/**
	 * ****************************************点击事件
	 */
	
	
	//公司类型监听
	RadioGroup.OnCheckedChangeListener listener1 = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup rg, int arg1) {
			// For personal, the account holder name is copied from the real name and locked, or
			// left empty and editable if there is no real name yet. The copy is taken only at the
			// moment of switching. For company, the field is cleared and left editable for the
			// company's account name.
			switch (rg.getCheckedRadioButtonId()) {
			case R.id.personal_rbtn:
				
				if (StringUtil.isEmpty("" + realNameEt.getText())) {
					hostNameEt.setText("");
					hostNameEt.setHint("开户人姓名\t须与以上真实姓名一致");
					hostNameEt.setEnabled(true);
				}else {
					
					hostNameEt.setText(realNameEt.getText());
					hostNameEt.setEnabled(false);
				}
				break;
			case R.id.company_rbtn:
				hostNameEt.setText("");
				hostNameEt.setHint("请输入公司账户名称");
				hostNameEt.setEnabled(true);
				break;

			default:
				break;
			}
			
		}
	};
	

	/**
	 * 身份证号输入：未满18位时删除末尾输入的x
	 */
	private class IdCardTextWatcher implements TextWatcher {
		private EditText edit = null;
		private int selectionStart = 0;
		private int selectionEnd = 0;
		private CharSequence temp = null;
		/**
		 * Only type 0 applies the x rule; any other type leaves the text alone.
		 */
		private int type = 0;
		
		public IdCardTextWatcher(EditText edit,int type) {
			this.edit = edit;
			this.type = type;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
			// When the text is non-empty, shorter than 18 characters and ends in x or X, the
			// character just before the cursor is deleted; when typing at the end, that is the x
			// just typed. For example, "1234x" has 5 characters, so the x is removed, while an x
			// typed as the 18th character stays. If the deletion range is invalid, the whole text
			// is cleared.
			selectionStart = edit.getSelectionStart();
			selectionEnd = edit.getSelectionEnd();
			String cardId = edit.getText().toString().trim();
			if (type == 0) {
				if ("" + s != null && !("" + s).equals("")) {
					String stext = ("" + s).substring(("" + s).length() - 1);
					if (("" + s).length() < 18) {
						if (stext.equals("x") || stext.equals("X")) {
							try {
								s.delete(selectionEnd - 1, selectionEnd);
							} catch (Exception e) {
								s.clear();
								e.printStackTrace();
							}
							int tempSelection = selectionStart;
							
						}
					}
				}
			}
			
		}
	}

	/**
	 * 按GBK字节长度限制输入
	 */
	private class MaxLengthTextWatcher implements TextWatcher {
		private EditText edit = null;
		private int selectionStart = 0;
		private int selectionEnd = 0;
		private CharSequence temp = null;
		private int mMaxLenth;

		public MaxLengthTextWatcher(EditText edit, int mMaxLenth) {
			this.edit = edit;
			this.mMaxLenth = mMaxLenth;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void afterTextChanged(Editable arg0) {
			selectionStart = edit.getSelectionStart();
			selectionEnd = edit.getSelectionEnd();
			String editable = edit.getText().toString().trim();
			String anotherString = null;
			try {
				anotherString = new String(editable.getBytes("GBK"), "ISO8859_1");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
			if (anotherString.length() > mMaxLenth) {
				arg0.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				edit.setText(arg0);
				edit.setSelection(tempSelection);
			}
		}
	}
	
	/**
	 *点击事件
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each photo button hides its old preview and opens the camera. The request code it
			// uses equals the slot number that currentPic and onActivityResult use.
			switch (v.getId()) {
			//返回
			case R.id.action_bar_left:{
				// The action-bar back button returns to RegesterNormalActivity and closes this
				// screen.
				Intent in = new Intent(RegesterCompanyActivity.this, RegesterNormalActivity.class);
				startActivity(in);
				finish();
				break;
			}
			//设备绑定
			case R.id.btn_bindbox:{
				Intent intentbox = new Intent();
				intentbox.setClass(RegesterCompanyActivity.this, SelectDecviceActivity.class);
				intentbox.putExtra("selectType", "getksn");
				// Request code 8: onActivityResult puts the returned ksn into card_machine_no_tv,
				// which getparams requires.
				startActivityForResult(intentbox, 8);
				break;
			}
			//银行支行信息
			case R.id.btn_banckinfo:{
				Intent intent_ = new Intent();
				intent_.setClass(RegesterCompanyActivity.this, BankOpenningListActivity.class);
				// Request code 9: onActivityResult takes the bank and branch codes from the
				// returned extras.
				startActivityForResult(intent_, 9);
				break;
			}
			//身份证上传
			case R.id.uploadid_bt:{
				// Hides the preview before the camera opens; the slot's flag is set once its
				// upload succeeds.
				uploadIdIv.setVisibility(View.GONE);
				openCamera(1); 
				break;
			}
			//身份证反面上传
			case R.id.uploadbackid_bt:{
				uploadbackIdIv.setVisibility(View.GONE);
				openCamera(2); 
				break;
			}
			//手持身份证上传
			case R.id.uploadwith_bt:{
				uploadwith_iv.setVisibility(View.GONE);
				openCamera(10);
				break;
			}
			//银行卡上传
			case R.id.uploadaccountid_bt:{
				uploadaccountIdiv.setVisibility(View.GONE);
				openCamera(3); 
				break;
			}
			//商户头像
			case R.id.uploadstore_bt:{
				uploadStoreiv.setVisibility(View.GONE);
				// Restarts the store photo sequence: the upload counter and the joined name list
				// are reset before the album picker opens.
				nowNUm = 0;
				if (head_img != null) {
					head_img.delete(0, head_img.length());
				}
				PhotoAlblumUtil.startPhoto(RegesterCompanyActivity.this, 6);
				break;
			}
			//营业执照
			case R.id.uploadcertificates_bt:{
				uploadCertificatesiv.setVisibility(View.GONE);
				openCamera(5); 
				break;
			}
			//税务登记证
			case R.id.uploadtax_bt:{
				uploadTaxiv.setVisibility(View.GONE);
				openCamera(6); 
				break;
			}
			//组织机构代码证
			case R.id.uploadorganization_bt:{
				uploadorganizationiv.setVisibility(View.GONE);
				openCamera(7); 
				break;
			}
			//查看注册协议
			case R.id.service_protocol_tv:{
				
				Intent proIntent = new Intent();
				proIntent.setClass(RegesterCompanyActivity.this, ServiceProtocolActivity.class);
				// Real name, ID number and rate are required before the agreement can be viewed.
				// The first missing one shows a toast and stops.
				if (StringUtil.isEmpty(realNameEt.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "请输入真实姓名！", Toast.LENGTH_LONG).show();
					break;
				}
				if (StringUtil.isEmpty(CertificatesNum.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "请输入身份证号码！", Toast.LENGTH_LONG).show();
					break;
				}
				if (StringUtil.isEmpty(rate_edt.getText().toString().trim())) {
					Toast.makeText(getApplicationContext(), "请输入费率！", Toast.LENGTH_LONG).show();
					break;
				}
				// The extras are added only when the cap text is also filled. With no cap chosen
				// and an empty cap field, the agreement screen opens without them.
				if (!StringUtil.isEmpty(realNameEt.getText().toString().trim()) && !StringUtil.isEmpty(capping_edt.getText().toString().trim()) && !StringUtil.isEmpty(rate_edt.getText().toString().trim())) {
					proIntent.putExtra("business_license", realNameEt.getText().toString().trim());
					proIntent.putExtra("upperlimits", capping_edt.getText().toString().trim());
					proIntent.putExtra("rate", rate_edt.getText().toString().trim());
					proIntent.putExtra("type", "2");
				}
				// The agreement request is sent and the agreement screen is started at once,
				// without waiting for the reply.
				boolean result = companyProtocolParam();
				if (result) {
					getProtocol();
					startActivity(proIntent);
				}

				break;
			}
			//提交
			case R.id.submit_bt:{
				getparams();
				break;
			}
			default:
				break;
			}
		}
		/**
		 * 组装协议请求参数
		 */
		private boolean companyProtocolParam() {
			// Fills requestProtocolParams for getProtocol. Returns false after a toast when a cap
			// is chosen but empty, or when the rate does not parse. Cap is "-1" when no cap is
			// chosen, otherwise the cap text as typed. The fee rate is the percentage divided by
			// 100, so "5" becomes "0.05".
			boolean isOk = false;
			requestProtocolParams.setType("merchantServiceAgreement");
			if (rb_no.isChecked()) {
				requestProtocolParams.setCap("-1");
			}else if (rb_yes.isChecked() && !TextUtils.isEmpty(capping_edt.getText().toString().trim())) {
				requestProtocolParams.setCap(capping_edt.getText().toString().trim());
			}else {
				Toast.makeText(RegesterCompanyActivity.this, "封顶金额不能为空", Toast.LENGTH_SHORT).show();
				return isOk;
			}
			requestProtocolParams.setFirstParty("收单机构");
			requestProtocolParams.setSecondParty(realNameEt.getText().toString().trim());
			requestProtocolParams.setFileModifyTime("");
			String feerate_temp = null;
			try {
				feerate_temp = (Float.parseFloat(rate_edt.getText().toString().trim())/100)+"";
			} catch (NumberFormatException e) {
				Toast.makeText(RegesterCompanyActivity.this, "费率不能为空", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return isOk;
			}
			requestProtocolParams.setFeeRate(feerate_temp);
			
		isOk = true;	
			return isOk;
		}
		
	};
	
	//协议
	RequestProtocolParams  requestProtocolParams = new RequestProtocolParams();
	//协议
	HttpsHandler xieyiHnadler = new HttpsHandler(){
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Log.e("协议成功", msg.obj.toString());
			JSONObject jsonObject = null;
			try {
				// Reads isNew and fileContent from the reply. A missing key throws JSONException,
				// which is logged, and the preferences stay unchanged.
				jsonObject = new JSONObject(msg.obj.toString());
				String isNew = (String)jsonObject.get("isNew");
				String fileContent = (String)jsonObject.get("fileContent");
				
				// A stored value of "-1" means no agreement has been saved yet.
				String sp_isNew = sp.getString("isNew", "-1");
				
					//第一次请求网络
					if (sp_isNew.equals("-1")) {
						editor.putString("fileContent", fileContent);
						editor.putString("isNew", isNew);
						editor.commit();
					}else if (sp_isNew.equals("1")) {
						editor.putString("fileContent", fileContent);
						editor.putString("isNew", isNew);
						editor.commit();
					}else if (sp_isNew.equals("0")) {
						editor.putString("fileContent", fileContent);
						editor.putString("isNew", isNew);
						editor.commit();
					}
					
			} 
			catch (JSONException e) {
				Log.e("json转换异常", e.toString());
				e.printStackTrace();
			}
		}
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			Log.e("协议失败", msg.obj.toString());
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			Log.e("协议错误", msg.obj.toString());
			ToastUtil.showToast(getApplicationContext(), msg.obj.toString());
		}
		
	};
	
	/**
	 * One flag per photo slot, set by uploadHandler when that slot's upload verifies. None is ever
	 * set back to false, so a later failure in the same slot leaves its flag true, and only
	 * isUpload then blocks submission.
	 */
	private boolean isupload1 = false;
	private boolean isupload2 = false;
	private boolean isupload3 = false;
	private boolean isupload4 = false;
	private boolean isupload5 = false;
	private boolean isupload6 = false;
	private boolean isupload7 = false;
	private boolean isupload10 = false;
	/**
	 * Reads the form into the request fields, checks them in order, and calls startRegister only
	 * when every check, the agreement box and the photo flags pass. Each failing check shows a
	 * toast or marks the field, and no later check runs.
	 */
	public void getparams(){
		real_name = realNameEt.getText().toString().trim();
		
		try {
			// The rate is a percentage sent as a fraction: "50" becomes "0.5". Text that does not
			// parse shows a toast and stops before any other check.
			feerate = (Float.parseFloat(rate_edt.getText().toString().trim())/100)+"";
		} catch (NumberFormatException e2) {
			Toast.makeText(getApplicationContext(), "费率不能为空", Toast.LENGTH_SHORT).show();
			e2.printStackTrace();
			return;
		}
		if (rb_no.isChecked()) {
			upperlimits = "-1";
		}else if(rb_yes.isChecked() && !TextUtils.isEmpty(capping_edt.getText().toString().trim())){
			try {
				// The cap in yuan becomes fen, cut off rather than rounded. For example, "12.5"
				// becomes "1250" and "2.105" becomes "210".
				BigDecimal temp_cap = new BigDecimal(capping_edt.getText().toString().trim()).movePointRight(2);
				upperlimits = temp_cap.setScale(0, BigDecimal.ROUND_DOWN).toPlainString();
				
			} catch (NumberFormatException e) {
				Toast.makeText(getApplicationContext(), "封顶金额输入不正确，请重新输入", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return;
			}
		}else {
			Toast.makeText(getApplicationContext(), "封顶金额不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The minimum is always "-1", because the field is overwritten just before it is read.
		minimum_edt.setText("-1");
		lowerlimits = minimum_edt.getText().toString();
		
		
		// The ID number is read only for certificate type "0". For any other type, idcard_no keeps
		// its earlier value.
		if (cert_type.equals("0")) {
			idcard_no = CertificatesNum.getText().toString().trim();
		}
		card_no = bankCardIdEt.getText().toString().trim();
		bank_user_name = hostNameEt.getText().toString().trim();
		user_category = "2";
		merchant_name = businessName.getText().toString().trim();
		merchant_adress = detailAdressEt.getText().toString().trim();
		register_number = buliIdEt.getText().toString().trim();
		expand_code = customerManager.getText().toString().trim();
		merinfoid = "";
		// The device serial shown after binding through request 8. Cancelling the binding empties
		// it.
		terminal_id = card_machine_no_tv.getText().toString();
		
 
		// An empty real name only marks the field. Every other check sits in the else branch, so
		// nothing else runs and nothing is sent.
		if (StringUtil.isEmpty(real_name)) {
			realNameEt.setError("真实姓名不能为空");
		} else {
			if (cert_type.equals("0")) {
				if (StringUtil.isEmpty(idcard_no)) {
					CertificatesNum.setError("请输入证件号码");
					return;
				} else {
					String num = CertificatesNum.getText().toString().trim();
					int length = num.length();
					// An ID must be 15 or 18 characters long and must then pass StringUtil.isId.
					if (length == 15 || length == 18) {
					} else {
						CertificatesNum.setError("身份证号位数不对");
						Toast.makeText(this, "身份证号位数不对", Toast.LENGTH_SHORT).show();
						return;
					}
					if (!StringUtil.isId(num)) {
						CertificatesNum.setError("身份证号不合法");
						Toast.makeText(this, "身份证号不合法", Toast.LENGTH_SHORT).show();
						return;
					}
				}
			} else {
				if (StringUtil.isEmpty(idcard_no)) {
					return;
				}
			}
			
			if (terminal_id == null || terminal_id.equals("")) {
				Toast.makeText(this, "请获取设备号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isEmpty(card_branch_bank)) {
				Toast.makeText(this, "银行信息获取错误", Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (StringUtil.isEmpty(card_no)) {
				bankCardIdEt.setError("银行卡号不能为空");
				return;
			} else if (card_no.length() < 16 || card_no.length() > 19) {
				bankCardIdEt.setError("卡号位数不正确");
				Toast.makeText(this, "卡号位数不正确", Toast.LENGTH_SHORT).show();
				return;
			} else if (!TypeUtil.yzBankid(card_no)) {
				bankCardIdEt.setError("银行卡号错误");
				Toast.makeText(this, "卡号位数不正确", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// From here, each empty or invalid field only gets an error mark, with no toast,
				// and it ends the checks. The detailed address may have at most 30 characters.
				if (StringUtil.isEmpty(bank_user_name)) {
					hostNameEt.setError("开户名不能为空");
				} else if (StringUtil.isEmpty(merchant_name)) {
					businessName.setError("商户名不能为空");
				} else if (StringUtil.isEmpty(merchant_adress)) {
					detailAdressEt.setError("详细地址不能为空");
				} else if (merchant_adress.length()>30) {
					detailAdressEt.setError("详细地址长度超30位");
				} else if (StringUtil.isEmpty(register_number)) {
					buliIdEt.setError("营业执照注册号不能为空");
				} else if (StringUtil.isEmpty(feerate)) {
					rate_edt.setError("费率不能为空");
				} else if (StringUtil.isEmpty(expand_code)) {
					customerManager.setError("客户经理ID号不能为空");
				} else {
					if (StringUtil.isEmpty(upperlimits)) {
						capping_edt.setText("-1");
					}
					// The agreement box is looked at only after every field has passed.
					if (!checkbox_agree.isChecked()) {
						Toast.makeText(getApplicationContext(), "您还没有同意协议", Toast.LENGTH_LONG).show();
					} else {
						// Submission needs the flags isupload1 to isupload7, each set when its
						// upload succeeds; isUpload refuses it after a failed upload until another
						// upload succeeds.
						if (isupload1 && isupload2 && isupload3 && isupload4&&isupload5&&isupload6&&isupload7) {
							
							//上传图片失败，不让提交
							if (!isUpload) {
								Toast.makeText(this, "图片上传有错误", Toast.LENGTH_SHORT).show();
								return;
							}
							// Personal sends user_type "1" and company sends "0".
							if (personal_rbtn.isChecked()) {
								user_type = "1";
							}else if (company_rbtn.isChecked()) {
								user_type = "0";
							}
							startRegister();
						}else {
							Toast.makeText(this, "还有图片没上传哦", Toast.LENGTH_SHORT).show();
						}
						
					}
				}
			}
		}
	}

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
			// The success callback records merchant type "0" on the shared base bean and shows the
			// result dialog; the reply body is not read here.
			app.getBaseBean().setMerType("0");
			attmRegister();

		}
	};
	/**
	 * 开始企业注册
	 */
	
public void startRegister(){
	
		// Signs and posts the registration, using every field gathered by getparams and every
		// server file name from the uploads. firstParty and the real name are also sent
		// DES-encrypted by the manager.
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(RegesterCompanyActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		
		String fisrtParty = getResources().getString(R.string.firstParty);
		
		// The arguments are positional, so their order must follow the parameter list of
		// userRegisterperfectInfo. The two empty strings fill positions this form does not
		// collect.
		Request4regesterParams requestParams = RequestParamesUtil.userRegisterperfectInfo(app, encryptManager, merinfoid,
				real_name, cert_type, idcard_no, user_type, terminal_id, taccountid,
				user_category, bank_id, bank_user_name, card_no, bank_prov_code,
				bank_city_code, card_branch_bank, cred_img_a, cred_img_b, cred_img_c, bank_img,
				merchant_name, prov_code, area_code, district, merchant_adress,
				register_number, "", business_scope, "",
				head_img.toString(), business_license, tax_card,
				organ_card, feerate, expand_code, upperlimits, lowerlimits,
				encryptManager.getEncryptDES(fisrtParty),//firstParty
				encryptManager.getEncryptDES(real_name));//secondParty
				
		String[] params = requestParams.getParamNames();
		Map<String, String> map = requestParams.getMap();
		try {
			requestParams.setSign(encryptManager.getMobResSign(params, map));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		GsonBuilder builder = new GsonBuilder();
		// HTML escaping is turned off so characters such as = and & in the signed values reach the
		// server as written, rather than as Unicode escape sequences.
		Gson gson = builder.disableHtmlEscaping().create();
		String str_request = gson.toJson(requestParams);
		handler.getHttpsResponse(RegesterCompanyActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, str_request);
	}
public void attmRegister() {
	// The dialog can be closed only with its button, which opens the next screen based on the base
	// bean. Both the password flag and the question flag "1" lead to the app centre. Only the
	// password flag "1" leads to the encrypted setup screen with findType "4". Otherwise the
	// pay-password screen opens with findType "4".
	Dialog dialog = new AlertDialog.Builder(this).setTitle("提交成功")
			.setMessage("感谢您的认真填写，我们会尽快进行审核，审核结果可以通过用户中心进行查看。")
			.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if ("1".equals(app.getBaseBean().getIsSetPwd())) {
						if("1".equals(app.getBaseBean().getIsSetQust())){
							Intent payin = new Intent(RegesterCompanyActivity.this, AppCenterActivity.class);
							startActivity(payin);
						}else{
							Intent payin = new Intent(RegesterCompanyActivity.this, EncryptedActivity.class);
							payin.putExtra("findType", "4");
							startActivity(payin);
						}
					} else {
						Intent pwdin = new Intent(RegesterCompanyActivity.this,PaypwdActivity.class);
						pwdin.putExtra("findType", "4");
						startActivity(pwdin);
					}
					dialog.dismiss();
					
				}
			}).create();
	dialog.show();
	dialog.setCancelable(false);

}

	private HttpsHandler uploadHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			Gson gson = new Gson();
			BaseResponseParams response = gson.fromJson(msg.obj.toString(), BaseResponseParams.class);
			Toast.makeText(RegesterCompanyActivity.this, response.getRetMsg(), Toast.LENGTH_SHORT).show();
			// currentPic still names the slot that started this upload, because it is set just
			// before each upload. The slot's label shows the failure, and isUpload blocks
			// submission.
			switch (currentPic) {
			case 1:
				uploadIdTv.setText("上传(失败)");
				isUpload = false;
				break;
			case 2:
				uploadbackIdTv.setText("上传(失败)");
				isUpload = false;
				break;
			case 3:
				uploadaccountIdtv.setText("上传(失败)");
				isUpload = false;
				break;
			case 4:
				uploadStoretv.setText("上传(失败)");
				isUpload = false;
				break;
			case 5:
				uploadCertificatestv.setText("上传(失败)");
				isUpload = false;
				break;
			case 6:
				uploadTaxtv.setText("上传(失败)");
				isUpload = false;
				break;
			case 7:
				uploadorganizationtv.setText("上传(失败)");
				isUpload = false;
				break;
			case 10:
				uploadwith_tv.setText("上传(失败)");
				isUpload = false;
				break;
			default:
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
			Gson gson = new Gson();
			String picName = null;
			ResponseParams4UploadPic response = gson.fromJson(msg.obj.toString(), ResponseParams4UploadPic.class);
			String[] paramNames = new String[3];
			paramNames[0] = "seq";
			paramNames[1] = "funCode";
			paramNames[2] = "retCode";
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
			// Any verified success clears the failure flag, even when it comes from a different
			// slot than the one that failed.
			isUpload = true;
			picName = response.getFileName();
			switch (currentPic) {
			case 1:
				uploadIdTv.setText("上传(成功)");
				cred_img_a = picName;
				isupload1 = true;
				break;
			case 2:
				uploadbackIdTv.setText("上传(成功)");
				cred_img_b = picName;
				isupload2 = true;
				break;
			case 3:
				uploadaccountIdtv.setText("上传(成功)");
				bank_img = picName;
				isupload3 = true;
				break;
			// Store photos upload one after another. With storeNUm 3: the first success makes
			// nowNUm 1, head_img becomes "a|" and photo 1 is sent. The second makes nowNUm 2,
			// head_img becomes "a|b|" and photo 2 is sent. The third makes nowNUm 3, equal to
			// storeNUm, so head_img becomes "a|b|c" and isupload4 is set.
			case 4:
				nowNUm++;
				if (storeNUm == nowNUm) {
					head_img.append(picName);
					uploadStoretv.setText("上传(成功)"+nowNUm);
					isupload4 = true;
				}else {
					head_img.append(picName).append("|");
					morePic(4,picList.get(nowNUm),picFile.get(nowNUm) );
					uploadStoretv.setText("正在上传。。"+nowNUm);
				}
				break;
			case 5:
				uploadCertificatestv.setText("上传(成功)");
				business_license = picName;
				isupload5 = true;
				break;
			case 6:
				uploadTaxtv.setText("上传(成功)");
				tax_card = picName;
				isupload6 = true;
				break;
			case 7:
				uploadorganizationtv.setText("上传(成功)");
				organ_card = picName;
				isupload7 = true;
				break;
			case 10:
				uploadwith_tv.setText("上传(成功)");
				cred_img_c = picName;
				isupload10 = true;
				break;
			default:
				break;
			}
		}

		@Override
		public void onHttpSessionTimeOut(Message msg) {
			super.onHttpSessionTimeOut(msg);
		}

	};

	/**
	 * Used by morePic: posts the given file instead of the shared file field.
	 */
	private void uploadPic(File f) {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String request_url = RequestParamesUtil.uploadPicture(app, encryptManager);
		uploadHandler.postHttp(RegesterCompanyActivity.this, Constant.MOBILE_FRONT_UP_LOAD_PICTURE, request_url, f);
	}

	/**
	 * 上传当前图片
	 */
	private void uploadPic() {
		// Closes the resize progress dialog, then posts the shared file, which smallPic has just
		// overwritten with the shrunk image.
		if (dialogPro != null) {
			dialogPro.dismiss();
			dialogPro = null;
		}
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String request_url = RequestParamesUtil.uploadPicture(app, encryptManager);
		uploadHandler.postHttp(RegesterCompanyActivity.this, Constant.MOBILE_FRONT_UP_LOAD_PICTURE, request_url, file);
	}

	/**
	 * 获取随机数
	 * 
	 * @param length
	 * @return
	 */
	public static String getRandomNumberString(int length) {
		// Returns length random decimal digits, each picked with Random.nextInt(10); for example,
		// length 4 might give "0481".
		String radStr = "0123456789";
		StringBuffer generateRandStr = new StringBuffer();
		Random rand = new Random();
		for (int i = 0; i < length; i++) {
			int randNum = rand.nextInt(10);
			generateRandStr.append(radStr.substring(randNum, randNum + 1));
		}
		return generateRandStr + "";
	}
	/**
	 * 打开相机
	 */
	private String openCamera(int position) {
		// Frees the previous bitmap and creates saveDir if needed. If storage was mounted when the
		// activity was created, it empties saveDir/temp.jpg and asks the camera to write there,
		// with position as the request code. Every slot shares temp.jpg. It returns a name made of
		// the current time, four random digits and ".jpg".
		destoryImage();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String strDate = formatter.format(curDate);
		String ranNumer = getRandomNumberString(4);
		String fname = strDate + ranNumer + ".jpg";
		file = new File(saveDir);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			file = new File(saveDir, "temp.jpg");
			// 文件存在就删除重建
			file.delete();
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					// If the file cannot be created, a toast is shown, but the camera is still
					// started.
					Toast.makeText(RegesterCompanyActivity.this, getString(R.string.create_pic_failure),
							Toast.LENGTH_LONG).show();
				}
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, position);
		} else {
			Toast.makeText(RegesterCompanyActivity.this, getString(R.string.cache_error), Toast.LENGTH_SHORT).show();
		}
		return fname;
	}

	/**
	 * 释放
	 */
	private void destoryImage() {
		if (bitmap != null) {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 1 to 7 and 10 are camera slots: a photo taken goes to smallPic with the same code,
		// and a cancel changes nothing. Code 8 is the device result, 9 the bank result and 13 a
		// list of album photos.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 4:
			if (resultCode == RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
			
		case 5:
			if (resultCode == RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 6:
			if (resultCode == RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 7:
			if (resultCode == RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		//刷卡器绑定回传
		case 8:
			if (resultCode == RESULT_OK) {
				// The serial shown here is what getparams sends as terminal_id.
				card_machine_no_tv.setText(data.getStringExtra("ksn"));
				bindBox.setText("获取设备成功");
			} else {
				bindBox.setText("请连接设备");
				card_machine_no_tv.setText("");
				Toast.makeText(this, "请连接设备", Toast.LENGTH_LONG).show();
			}
			break;
		case 9:
			if (resultCode == RESULT_OK) {//返回成功
				// The bank id and the province and area codes are each copied into two fields.
				// bank_id, bank_prov_code, bank_city_code and card_branch_bank are the ones
				// startRegister sends.
				Bundle bundle = data.getExtras();
				 bankID = bundle.getString("bankID");
				 bank_id =bundle.getString("bankID");
				 interBankNo = bundle.getString("interBankNo");
				 bank_info_tv.setText(bundle.getString("pmsBankNm"));
				 provCode = bundle.getString("provCode");
				 areaCode = bundle.getString("areaCode");
				 
				 bank_prov_code = bundle.getString("provCode");
				 bank_city_code = bundle.getString("areaCode");
				 card_branch_bank = bundle.getString("interBankNo");
				selectBank.setText("获取成功");
			} else {
				selectBank.setText("重新获取银行信息");
				// Cancelling empties card_branch_bank, so getparams refuses to submit until a bank
				// is chosen again.
				card_branch_bank = null;
			}
			break;
		case 10:
			if (resultCode == RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
			case 13:
				if (resultCode == RESULT_OK) {
					if (requestCode == 13) {
						PhotoSerializable photo = (PhotoSerializable) data.getSerializableExtra("photolist");
						if (photo != null) {
							Log.e("tag", "photolist = " + photo.getList().size());
							// The counts and lists are rebuilt from this result. Each path becomes
							// a File at the same index in picFile.
							storeNUm = photo.getList().size();
							picList.clear();
							picFile.clear();
							for (int i = 0; i < photo.getList().size(); i++) {
								path = photo.getList().get(i).getPath_absolute();
								file = new File(path);
								if (!file.exists()) {
									file.mkdirs();
								}
								picList.add(path);
								picFile.add(file);
							}
							if (storeNUm != 0) {
								// Starts the upload chain with the first photo; uploadHandler's
								// slot 4 branch sends the rest in order.
								morePic(4, picList.get(0), picFile.get(0));
							}
						}
					}
				} else {
					Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
				}
				break;
		default:
			break;
		}

	}
	//商户头像
	public void morePic(int position,String path, File fil) {
		 
		// Shrinks the photo at path to a size based on the screen, writes it into fil, and uploads
		// fil as slot position. A decode failure marks the store slot failed and stops the chain.
		// A write failure is only logged, and the upload still goes ahead.
		Map<String, Integer> map = systemResolution;
		int width = map.get("width");
		int height = map.get("height");
		int dpi = map.get("density");
		// The screen size is scaled down by width over density, using integer division. For
		// example, width 1080, height 1920 and density 480 give rate 2 and a target of 540 by 960.
		int rate = width / dpi;
		width = width / rate;
		height = height / rate;
		try {
			bitmap = ImageUtils.getSmallBitmap(path, width, height);
		} catch (Exception e) {
			e.printStackTrace();
			uploadStoretv.setText("上传(失败)");
			isUpload = false;
			return;
		}
		try {
			file = ImageUtils.getFileFromBitmap(bitmap, fil);
		} catch (IOException e) {
			e.printStackTrace();
		}
		currentPic = position;
		uploadPic(fil);
	}
	/**
	 * 改变图片大小
	 */
	public void smallPic(final int position){
		// Opens the progress dialog if none is shown, then shrinks and uploads on a new thread so
		// decoding does not block the UI thread. Failure handling is posted back with
		// runOnUiThread because it updates views.
		if (dialogPro == null) {
			dialogPro = ProgressDialog.show(RegesterCompanyActivity.this, "温馨提示", "照片优化中",
				    true, false);
		}
		new Thread() {
			@Override
			public void run() {
				Map<String, Integer> map = systemResolution;
				int width = map.get("width");
				int height = map.get("height");
				int dpi = map.get("density");
				// Same target size as morePic: width and height divided by width over density.
				int rate = width / dpi;
				width = width / rate;
				height = height / rate;
				try {
					// Decodes the camera's temp.jpg, which openCamera pointed the camera at.
					bitmap = ImageUtils.getSmallBitmap(file.getPath(), width, height);
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialogPro.dismiss();
							dialogPro = null;
							switch (position) {
							case 1:
								uploadIdTv.setText("上传(失败)");
								isUpload = false;
								break;
							case 2:
								uploadbackIdTv.setText("上传(失败)");
								isUpload = false;
								break;
							case 3:
								uploadaccountIdtv.setText("上传(失败)");
								isUpload = false;
								break;
							case 4:
								uploadStoretv.setText("上传(失败)");
								isUpload = false;
								break;
							case 5:
								uploadCertificatestv.setText("上传(失败)");
								isUpload = false;
								break;
							case 6:
								uploadTaxtv.setText("上传(失败)");
								isUpload = false;
								break;
							case 7:
								uploadorganizationtv.setText("上传(失败)");
								isUpload = false;
								break;
							case 10:
								uploadwith_tv.setText("上传(失败)");
								isUpload = false;
								break;

							default:
								break;
							}
						}
					});
					return;
				}
				try {
					// The shrunk bitmap overwrites the camera file, which uploadPic() then sends.
					// A write failure is only logged.
					file = ImageUtils.getFileFromBitmap(bitmap, file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The slot is set just before the upload so that uploadHandler can route the
				// reply.
				currentPic = position;
				uploadPic();
			}
		}.start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the app centre and then lets the default handling close this screen. Every
		// other key returns false and is not handled here.
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent in = new Intent(RegesterCompanyActivity.this, AppCenterActivity.class);
			startActivity(in);
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
