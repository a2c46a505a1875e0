/*
 * Runs a merchant re-registration form: it loads the account's saved registration data, lets the
 * user correct it, uploads ID and business photos and submits a signed registration request.
 * onCreate asks for the top-level region list and the user info; only after that info reply passes
 * signature verification are listeners attached and fields filled, with userType "1" hiding the
 * company-only rows. Region spinners chain province, city and county requests through the shared
 * currentRegion code, and the first county reply starts the category fetch for the two scope
 * spinners. Photos pass through camera or album, compression and upload, with currentPic telling
 * uploadHandler which slot flag to set; submit checks those flags.
 */
package com.zalvovia.pay.aty.main.login;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.zalvovia.pay.bean.RequesParamspersonalRegesiter;
import com.zalvovia.pay.bean.RequesetParamsSearchUserInfo;
import com.zalvovia.pay.bean.Request4regesterParams;
import com.zalvovia.pay.bean.RequestProtocolParams;
import com.zalvovia.pay.bean.ResponseParams4CMCCList;
import com.zalvovia.pay.bean.ResponseParams4RegionList;
import com.zalvovia.pay.bean.ResponseParams4UploadPic;
import com.zalvovia.pay.bean.ResponseUserInfo;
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
 * Activity whose fields hold both the views and the registration values; the reply handlers write
 * those values and getparams or checkParams read them back just before a registration request is
 * built.
 */
public class AgainRegisterCompanyActivity extends BaseActivity {
	private LinearLayout actionBarLeft;
	private ImageView actionBarRight;
	private TextView actionBarTitle;
	/**
	 * Form inputs. On the company path minimum_edt is hidden and forced to "-1", and rate_edt is
	 * locked when the info reply forbids fee edits.
	 */
	private EditText realNameEt, CertificatesNum, bankCardIdEt, hostNameEt, businessName, detailAdressEt, buliIdEt, rate_edt, customerManager, capping_edt, minimum_edt;
	private RadioGroup together;
	private RadioButton personal_rbtn, company_rbtn;
	private Spinner businessScopIdoneSp, businessScopIdtwoSp;
	private Button bindBox, selectBank, submitBt;
	private TextView card_machine_no_tv, merchant_no_tv, bank_info_tv;
	/**
	 * Photo slots come as triples of icon, tappable row and status text: a tap hides the icon and
	 * starts a capture, and the status text later shows the upload result.
	 */
	private ImageView uploadIdIv, uploadbackIdIv, bankcard_iv, uploadwith_iv, uploadaccountIdiv, uploadStoreiv, uploadCertificatesiv, uploadTaxiv, uploadorganizationiv;
	private RelativeLayout uploadIdBt, uploadbackIdBt, uploadwith_bt, uploadaccountIdBt, uploadStoreBt, uploadCertificatesBt, uploadTaxBt, uploadorganizationBt, bankcard_bt;
	private TextView uploadIdTv, uploadbackIdTv, uploadwith_tv, uploadaccountIdtv, uploadStoretv, uploadCertificatestv, uploadTaxtv, uploadorganizationtv, bankcard_tv, no_pass;
	private EncryptManager encryptManager;
	/**
	 * spinerAdapter is replaced each time a fixed list is installed; the three address adapters
	 * hold one placeholder entry each until region replies install ArrayAdapters in their place.
	 */
	private SpinnerTypeAdapter spinerAdapter, proviceAdapter, cityAdapter, coutyAdapter;
	private Spinner businerTypeSp, proviceSp, citySp, countySp;
	/**
	 * Name arrays built from server lists; littleCmc, bigCmc and region follow their source lists
	 * index for index, so a spinner position can be used directly as an index into the matching
	 * list.
	 */
	private String cmc[], littleCmc[], bigCmc[], region[];
	/**
	 * Request values. The info reply seeds the bank and branch codes, spinner selections set
	 * prov_code, area_code, district and business_scope, upload replies set the image names, and
	 * getparams or checkParams read the rest from the views before startRegister or startRegister1
	 * sends them. cert_type starts at "0", which enables the 15-or-18-character ID check.
	 */
	private String real_name, cert_type = "0", idcard_no, user_type, terminal_id, taccountid, user_category, bank_id, bank_user_name, card_no, bank_prov_code, bank_city_code, card_branch_bank,
			merchant_name, merchant_adress, register_number, business_scope, cred_img_a, cred_img_b, cred_img_c, bank_img, business_license, tax_card, organ_card, feerate, expand_code,
			upperlimits, lowerlimits, merinfoid, prov_code, area_code, district, state, distinguish;
    /**
     * Cleared by any failed compression or upload and set back to true by any verified upload
     * reply, so it reflects the most recent upload rather than every slot.
     */
    private boolean isUpload=true;
	/**
	 * Used both as the parent id of the first region request and as the request code that routes
	 * that reply to the province spinner.
	 */
	private final int chinaRegionId = 1;
	/**
	 * Request code of the latest region request; getRegionHandler reads it to decide which list
	 * and spinner a reply fills, so a reply is always routed by whichever request was issued last.
	 * Being static, it is shared by every instance of this activity.
	 */
	private static int currentRegion;
	private Region countryRegion, provinceRegion, cityRegion, merchantCountryRegion, merchantProvinceRegion, merchantCityRegion;
	/**
	 * Lists returned by region request codes 1 to 3, and 4 to 6 for the merchant variants; spinner
	 * positions index into them because each adapter is built from them in the same order.
	 */
	private ArrayList<Region> countryRegionList, provinceRegionList, cityRegionList, merchantCountryRegionList, merchantProvinceRegionList, merchantCityRegionList;

	/**
	 * Shared between capture and compression: openCamera points it at temp.jpg, smallPic replaces
	 * its contents with the compressed image and uploadPic() posts it.
	 */
	private File file = null;
	private Bitmap bitmap = null;
	/**
	 * Directory on external storage for the camera's temporary image; openCamera creates it when
	 * it does not exist.
	 */
	private String saveDir = Environment.getExternalStorageDirectory().getPath() + File.separator + "ghhy" + File.separator + "temp_image/";
	private String path;
	/**
	 * storeNUm is how many album photos were picked for the store slot and nowNUm how many of them
	 * have uploaded so far; uploadHandler keeps uploading the next one until the two are equal.
	 */
	private int storeNUm=0,nowNUm=0;
	private ArrayList<String> businerTypeList = new ArrayList<String>();
	private ArrayList<String> proviceList = new ArrayList<String>();
	private ArrayList<String> cityList = new ArrayList<String>();
	private ArrayList<String> coutyList = new ArrayList<String>();
	private ArrayList<String> businessOneList = new ArrayList<String>();
	private ArrayList<String> businesstwoList = new ArrayList<String>();
	/**
	 * picList and picFile are filled in the same order from the album result, so index nowNUm
	 * names the next store photo to upload.
	 */
	private ArrayList<String> picList =new ArrayList<String>();
	private ArrayList<File> picFile =new ArrayList<File> ();
	/**
	 * Counts the first county reply; the category fetch is started only while this is 0, so later
	 * county changes do not reload categories.
	 */
	private int isget=0 ;
	/**
	 * Uploaded store photo names joined by "|"; cleared when the store slot is tapped and sent as
	 * a single value by startRegister.
	 */
	private StringBuffer head_img=new StringBuffer() ;


	/**
	 * Copies of the bank choice from BankOpenningListActivity; the values actually sent are the
	 * bank_id, bank_prov_code, bank_city_code and card_branch_bank fields set alongside them.
	 */
	private String pmsBankNm, bankID, interBankNo, provCode, areaCode;
	/**
	 * Slot code of the upload in flight, one of 1 to 7 or 10, matching the camera request codes;
	 * uploadHandler switches on it to know which status text, name field and flag to update.
	 */
	private int currentPic;
	/**
	 * Shown while smallPic compresses; uploadPic() or the compression failure path dismisses it
	 * and nulls the field so the next compression shows a new one.
	 */
	private ProgressDialog dialogPro;
	/**
	 * Protocol request values, filled by personalProtocolParam or companyProtocolParam before
	 * getProtocol reads them.
	 */
	private RequestProtocolParams requestProtocolParams=new RequestProtocolParams();

	/**
	 * CMCCList is the whole category list, bigCMCCList its top-level entries whose parentId is
	 * "-1", and littleCmccList the children of the top-level entry chosen in the first scope
	 * spinner.
	 */
	private ArrayList<CMCC> CMCCList, bigCMCCList, littleCmccList;


	/**
	 * Handles the user info reply requested by serachInfo; the screen has no click or spinner
	 * listeners until this success path calls setListener.
	 */
	HttpsHandler handler=new HttpsHandler(){

		@Override
		public void onHttpError(Message arg0) {
			super.onHttpError(arg0);
		}

		@Override
		public void onHttpFailure(Message arg0) {
			super.onHttpFailure(arg0);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseUserInfo responseParams = new Gson().fromJson(msg.obj.toString(), ResponseUserInfo.class);
			Log.e("用户信息"+"msg.obj.toString()", msg.obj.toString());
			// The reply is used only after encryptManager verifies its signature over the
			// parameter names the reply declares; an exception drops the reply silently, while a
			// mismatch shows a toast.
			String[] paramNames = responseParams.getParamNames();
			Map<String, String> param = responseParams.getMap();
			boolean isTrue;
			try {
				isTrue = encryptManager.verifyMobRequestSign(paramNames, param);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (!isTrue) {
				Toast.makeText(AgainRegisterCompanyActivity.this, "验签失败", Toast.LENGTH_SHORT).show();
			} else {
				// Listeners are attached only here, after verification. This also puts listener1
				// on together, which the personal branch below removes again.
				setListener();
				// Kept in a field because submit, the protocol link and the upload and compression
				// callbacks all branch on it, with "1" meaning the personal path.
				userType=responseParams.getUser_category();
				bank_info_tv.setText(responseParams.getCard_branch_bank());
				// card_branch_bank takes the interbank number, while bank_info_tv shows the branch
				// name.
				card_branch_bank = responseParams.getInter_bank_no();
				// A non-empty terminal id from the server fills the device field, so both submit
				// paths accept it without a new device selection.
				if(!TextUtils.isEmpty(responseParams.getTerm_id())){
					card_machine_no_tv.setText(responseParams.getTerm_id());
					bindBox.setText("获取设备成功");
				}
				// Personal path: the radio listener is detached first so the radio check further
				// down does not rewrite the host name, and the company-only photo rows are hidden.
				if("1".equals(userType)){
					together.setOnCheckedChangeListener(null);
					hostNameEt.setHint("开户人姓名\t须与以上真实姓名一致");
					together.setVisibility(View.GONE);
					com_per.setVisibility(View.GONE);
					uploadStoreBt.setVisibility(View.GONE);
					uploadCertificatesBt.setVisibility(View.GONE);
					uploadTaxBt.setVisibility(View.GONE);
					uploadorganizationBt.setVisibility(View.GONE);
					uploadaccountIdBt.setVisibility(View.GONE);
					realNameEt.setText(responseParams.getReal_name());
					// ID and card numbers arrive DES-encrypted and are decrypted before being
					// shown.
					CertificatesNum.setText(encryptManager.getDecryptDES(responseParams.getIdcard_no()));
					bankCardIdEt.setText(encryptManager.getDecryptDES(responseParams.getCard_no()));
					hostNameEt.setText(responseParams.getBank_user_name());
				}else{
					// Company path: the minimum field is hidden and set to "-1", the same value
					// getparams sends as lowerlimits.
					minimum_edt.setVisibility(View.GONE);
					minimum_edt.setText("-1");
					together.setOnCheckedChangeListener(listener1);
					hostNameEt.setHint("请输入公司账户名称");
					bankcard_bt.setVisibility(View.GONE);
					realNameEt.setText(responseParams.getReal_name());
					CertificatesNum.setText(encryptManager.getDecryptDES(responseParams.getIdcard_no()));
					bankCardIdEt.setText(encryptManager.getDecryptDES(responseParams.getCard_no()));
					// is_editfeecon "0" disables the rate field and fills it with the server rate;
					// "1" leaves it editable and also shows the stored lower limit.
					if("0".equals(responseParams.getIs_editfeecon())){
						rate_edt.setEnabled(false);
						rate_edt.setText(responseParams.getFeerate());
						minimum_edt.setText("-1");
					}else if("1".equals(responseParams.getIs_editfeecon())){
						rate_edt.setText(responseParams.getFeerate());
						minimum_edt.setText(responseParams.getLowerlimits());
					}
					// An empty upper limit checks the no-cap radio, which hides rl_cap through
					// rb_group's listener; otherwise the cap radio is checked and the stored cap
					// filled in.
					if(TextUtils.isEmpty(responseParams.getUpperlimits())){
						rb_no.setChecked(true);
					}else{
						rb_yes.setChecked(true);
						capping_edt.setText(responseParams.getUpperlimits());
					}
					customerManager.setText(responseParams.getExpand_code());
					businessName.setText(responseParams.getMerchant_name());
					buliIdEt.setText(responseParams.getRegister_number());
				}

				// The progress_audit extra picks which review comment is shown: "2" uses
				// e_review_comment and "4" uses y_review_comment. Newlines become commas, so a
				// comment "a\nb" is shown as 审核意见：a,b。
				if ("2".equals(getIntent().getStringExtra("progress_audit"))) {
					if (!StringUtil.isEmpty(responseParams.getE_review_comment())) {
						no_pass.setText("审核意见：" + responseParams.getE_review_comment().replaceAll("\n", ",").trim() + "。");
					}
				} else if ("4".equals(getIntent().getStringExtra("progress_audit"))) {
					if (!StringUtil.isEmpty(responseParams.getY_review_comment())) {
						no_pass.setText("审核意见：" + responseParams.getY_review_comment().trim().replaceAll("\n", ",").trim() + "。");
					}
				}

				if (responseParams.getReal_name() == responseParams.getBank_user_name()) {
					hostNameEt.setText(responseParams.getBank_user_name());

				} else {
					hostNameEt.setText(responseParams.getBank_user_name());
				}
				// Equal host and real names check the personal radio, otherwise the company radio.
				// On the company path a change of check runs listener1, which either copies the
				// real name into the host field and disables it, or clears the host field for
				// company.
				if (hostNameEt.getText().toString().equals(realNameEt.getText().toString())) {
					personal_rbtn.setChecked(true);
				} else {
					company_rbtn.setChecked(true);
				}
				// The stored bank choice is restored only when province code, city code, branch
				// name and bank id are all present; otherwise bank_id stays unset until a bank is
				// chosen, and checkParams asks for one.
				if (!StringUtil.isEmpty(responseParams.getBank_prov_code()) && !StringUtil.isEmpty(responseParams.getBank_city_code())
						&& !StringUtil.isEmpty(responseParams.getCard_branch_bank()) && !StringUtil.isEmpty(responseParams.getBank_id())) {
					bank_prov_code = responseParams.getBank_prov_code();
					bank_city_code = responseParams.getBank_city_code();
					card_branch_bank = responseParams.getInter_bank_no();
					bank_id = responseParams.getBank_id();
					selectBank.setText("获取成功");
				}
				merchant_no_tv.setText(responseParams.getMerinfoid());
			}

		}
	};

	/**
	 * Requests the logged-in account's registration info. A fresh encryptManager is initialised
	 * first; if that fails a toast is shown and nothing is sent. The request is signed and its
	 * reply handled by handler.
	 */
	public void serachInfo() {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}

		RequesetParamsSearchUserInfo requestSearchInfo = RequestParamesUtil.getUserInfo(app, encryptManager, app.getBaseBean().getTaccountId());
		String[] requestParams = requestSearchInfo.getParams();
		Map<String, String> map = requestSearchInfo.getMap();
		String sign;
		try {
			sign = encryptManager.getMobResSign(requestParams, map);
			requestSearchInfo.setSign(sign);
		} catch (Exception e) {
			e.printStackTrace();
		}
		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.disableHtmlEscaping().create();
		String str_request = gson.toJson(requestSearchInfo);
		handler.getHttpsResponse(AgainRegisterCompanyActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, str_request);
	}

	/**
	 * The region request goes out before the info request; each reply arrives through its own
	 * handler, and the spinners only react to selections once the info reply has been verified and
	 * setListener has run.
	 */
	@SuppressLint("CommitPrefEdits")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_again_reg_company);
		initView();
		attemptGetRegion(chinaRegionId, 1);
		// Storage state is read once here; openCamera checks only this stored value.
		state = Environment.getExternalStorageState();
		taccountid = app.getBaseBean().getTaccountId();
		// Mode 0 is Context.MODE_PRIVATE. sp and editor must exist before any protocol reply
		// arrives, because xieyiHnadler writes through them.
		sp = getSharedPreferences("protocol", 0);
		editor = sp.edit();
		serachInfo();
		swiplist = new ArrayList<String>();
		swiplist.add("型号：HSM0518(16)");
		swiplist.add("型号：MI-1210\n(支持磁条卡，IC卡)");
		swiplist.add("型号：C821\n(蓝牙,支持磁条卡，IC卡)");
		swiplist.add("型号：i21\n(支持磁条卡，IC卡)");
	}


	/**
	 * Shows the ksn passed in the intent only when it is longer than 8 characters; a 10-character
	 * ksn, for example, is shown and the bind button marked as done.
	 */
	private void setCardMachineNoText() {
		String ksn = getIntent().getStringExtra("ksn");
		if (ksn.length() > 8) {
			card_machine_no_tv.setText(ksn);
			bindBox.setText("获取设备成功");
		}
	}

	/**
	 * Layout rows looked up in initView; com_per is hidden on the personal path and rl_cap follows
	 * the cap radios.
	 */
	private LinearLayout ln_caprbt, com_per;
	private RadioGroup rb_group;
	private RadioButton rb_no, rb_yes;
	private RelativeLayout rl_cap;
	private TableRow bankmessage;
	private ListView dialoglv;
	private SharedPreferences sp;
	private String ksn;
	private SharedPreferences.Editor editor;

	/**
	 * Only looks up views, sets hints and installs the cap radio and cap format listeners; every
	 * click and spinner listener waits for setListener.
	 */
	private void initView() {
		merchant_no_tv = (TextView) findViewById(R.id.merchant_no_tv);
		com_per = (LinearLayout) findViewById(R.id.com_per);
		no_pass = (TextView) findViewById(R.id.no_pass);
		actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
		actionBarRight.setVisibility(View.GONE);
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText("我的信息");
		realNameEt = (EditText) findViewById(R.id.et_realname);
		CertificatesNum = (EditText) findViewById(R.id.et_certificatesid);
		bindBox = (Button) findViewById(R.id.btn_bindbox);

		card_machine_no_tv = (TextView) findViewById(R.id.card_machine_no_tv);
		selectBank = (Button) findViewById(R.id.btn_banckinfo);
		bank_info_tv = (TextView) findViewById(R.id.bank_info_tv);
		bankCardIdEt = (EditText) findViewById(R.id.et_banckid);
		hostNameEt = (EditText) findViewById(R.id.et_banckhostname);
		businessName = (EditText) findViewById(R.id.et_businessname);
		proviceSp = (Spinner) findViewById(R.id.provice_sp);
		citySp = (Spinner) findViewById(R.id.city_sp);
		countySp = (Spinner) findViewById(R.id.county_sp);
		detailAdressEt = (EditText) findViewById(R.id.detailAdress_et);
		buliIdEt = (EditText) findViewById(R.id.buliid_et);
		together = (RadioGroup) findViewById(R.id.together);
		personal_rbtn = (RadioButton) findViewById(R.id.personal_rbtn);
		company_rbtn = (RadioButton) findViewById(R.id.company_rbtn);
		businessScopIdoneSp = (Spinner) findViewById(R.id.busiscopidone_sp);
		businessScopIdtwoSp = (Spinner) findViewById(R.id.businesscopidtwo_sp);
		rate_edt = (EditText) findViewById(R.id.rate_edt);
		rate_edt.setHint("0<=费率<100，最多两位小数");
		minimum_edt = (EditText) findViewById(R.id.minimum_edt);
		ln_caprbt = (LinearLayout) findViewById(R.id.ln_caprbt);
		rb_group = (RadioGroup) findViewById(R.id.rb_group);
		rb_no = (RadioButton) findViewById(R.id.rb_no);
		rb_yes = (RadioButton) findViewById(R.id.rb_yes);
		rl_cap = (RelativeLayout) findViewById(R.id.rl_cap);
		capping_edt = (EditText) findViewById(R.id.capping_edt);
		capping_edt.setHint("请输入封顶金额");
		rb_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int id) {
				switch (id) {
				case R.id.rb_no:
					rl_cap.setVisibility(View.GONE);
					break;
				case R.id.rb_yes:
					rl_cap.setVisibility(View.VISIBLE);
					break;
				}
			}
		});

		// Keeps the cap a decimal with at most two places: "12.345" has its dot at index 2, so 6 -
		// 1 - 2 = 3 places and it is cut to "12.34"; a lone "." becomes "0."; "05" collapses to
		// "0" because a leading zero must be followed by a dot. Each setText runs this watcher
		// again with the corrected text.
		capping_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// at most two decimal places
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						capping_edt.setText(s);
						capping_edt.setSelection(s.length());
					}
				}
				// substring(0) is the whole trimmed text, so this matches only when the field
				// holds nothing but a dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					capping_edt.setText(s);
					capping_edt.setSelection(2);
				}

				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						capping_edt.setText(s.subSequence(0, 1));
						capping_edt.setSelection(1);
						return;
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

		customerManager = (EditText) findViewById(R.id.customerManager);

		uploadIdBt = (RelativeLayout) findViewById(R.id.uploadid_bt);
		uploadIdIv = (ImageView) findViewById(R.id.uploadid_iv);
		uploadIdTv = (TextView) findViewById(R.id.uploadid_tv);
		uploadbackIdBt = (RelativeLayout) findViewById(R.id.uploadbackid_bt);
		uploadbackIdIv = (ImageView) findViewById(R.id.uploadbackid_iv);
		uploadbackIdTv = (TextView) findViewById(R.id.uploadbackid_tv);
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
		uploadTaxBt = (RelativeLayout) findViewById(R.id.uploadtax_bt);
		uploadTaxiv = (ImageView) findViewById(R.id.uploadtax_iv);
		uploadTaxtv = (TextView) findViewById(R.id.uploadtax_tv);
		uploadorganizationBt = (RelativeLayout) findViewById(R.id.uploadorganization_bt);
		uploadorganizationiv = (ImageView) findViewById(R.id.uploadorganization_iv);
		uploadorganizationtv = (TextView) findViewById(R.id.uploadorganization_tv);
		bankcard_bt = (RelativeLayout) findViewById(R.id.bankcard_bt);
		bankcard_iv = (ImageView) findViewById(R.id.bankcard_iv);
		bankcard_tv = (TextView) findViewById(R.id.bankcard_tv);

		checkbox_agree = (CheckBox) findViewById(R.id.checkbox_agree);
		service_protocol_tv = (TextView) findViewById(R.id.service_protocol_tv);
		submitBt = (Button) findViewById(R.id.submit_bt);
	}

	/**
	 * Wires every button, spinner and radio, and runs once per verified info reply. It also
	 * installs the fee-rate watcher, fills the fixed scope list and placeholder address spinners,
	 * and puts the ID field into cert_type "0" mode.
	 */
	private void setListener() {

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
		bankcard_bt.setOnClickListener(listener);
		submitBt.setOnClickListener(listener);
		actionBarLeft.setOnClickListener(listener);
		service_protocol_tv.setOnClickListener(listener);
		together.setOnCheckedChangeListener(listener1);

		// Applies the same two-decimal and leading-zero rules as the cap watcher and adds an upper
		// bound: a value such as "150" is replaced by "100.00". An empty field makes parseDouble
		// throw NumberFormatException, which is only logged.
		rate_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// at most two decimal places, capped at 100
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						rate_edt.setText(s);
						rate_edt.setSelection(s.length());
					}
				}
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					rate_edt.setText(s);
					rate_edt.setSelection(2);
				}

				if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						rate_edt.setText(s.subSequence(0, 1));
						rate_edt.setSelection(1);
						return;
					}
				}
				try {
					if (Double.parseDouble(s.toString()) > 100) {
						rate_edt.setText("100.00");
						rate_edt.setSelection(s.length() - 1);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		setadreesSpinner();
		setbusiscopidoneSp();

		// ID mode: the field stays visible and an IdCardTextWatcher of type 0 removes an x or X
		// typed before the 18th character.
		cert_type = "0";
		CertificatesNum.setVisibility(View.VISIBLE);
		CertificatesNum.addTextChangedListener(new IdCardTextWatcher(CertificatesNum, 0));
	}

	/**
	 * Appends the six fixed scope names to businessOneList and sets a new adapter on the first
	 * scope spinner; each call appends them again. The category reply later replaces this adapter
	 * with server names.
	 */
	private void setbusiscopidoneSp() {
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
		} else
			spinerAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends three account kinds to businerTypeList and installs them on businerTypeSp.
	 */
	private void setbusierSpainner() {
		spinerAdapter = null;
		if (spinerAdapter == null) {
			businerTypeList.add("自然人");
			businerTypeList.add("个体户");
			businerTypeList.add("企业");
			spinerAdapter = new SpinnerTypeAdapter(this, businerTypeList);
			businerTypeSp.setAdapter(spinerAdapter);
		} else
			spinerAdapter.notifyDataSetChanged();

	}

	/**
	 * Until region replies arrive, each address spinner shows one placeholder entry; once all
	 * three adapters exist, a later call only refreshes them.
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

	private ArrayList<String> swiplist;

	/**
	 * One listener for all spinners, dispatched on view id. The address spinners form a chain: a
	 * province stores prov_code and requests its cities, a city stores area_code and requests its
	 * counties, and a county stores district. Because a spinner given a new adapter normally
	 * reports its first item as selected, each reply tends to cascade down the chain.
	 */
	AdapterView.OnItemSelectedListener spListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			switch (arg0.getId()) {

			case R.id.provice_sp:
				if (provinceRegionList != null) {
					Region regio = provinceRegionList.get(position);
					prov_code = regio.getRegionId() + "";
					attemptGetRegion(regio.getRegionId(), 2);
				} else {
					// Before the province list has loaded, a selection on the province spinner
					// just asks for that list again.
					attemptGetRegion(chinaRegionId, 1);
				}
				break;
			case R.id.city_sp:
				if (cityRegionList != null) {
					Region cityReg = cityRegionList.get(position);
					area_code = cityReg.getRegionId() + "";
					attemptGetRegion(cityReg.getRegionId(), 3);
				} else if (provinceRegionList != null) {
					Region regio = provinceRegionList.get(position);
					attemptGetRegion(regio.getRegionId(), 2);
				}
				break;
			case R.id.county_sp:
				if (countryRegionList != null) {
					Region couty = countryRegionList.get(position);
					district = couty.getRegionId() + "";
				}
				break;

			// Collects the categories whose parentId equals the chosen top-level id, for example
			// children a1 and a2 of A, and shows their names in the second spinner. position works
			// as an index into bigCMCCList because bigCmc was built from it in order. Skipped
			// until CMCCList has loaded, so the six fixed names are never used as indexes.
			case R.id.busiscopidone_sp:
				if (CMCCList != null) {
					littleCmccList = new ArrayList<CMCC>();
					CMCC cmcc = bigCMCCList.get(position);
					for (int i = 0; i < CMCCList.size(); i++) {
						if (cmcc.getId().equals(CMCCList.get(i).getParentId())) {
							littleCmccList.add(CMCCList.get(i));
						}
					}
					if (littleCmccList != null) {
						littleCmc = new String[littleCmccList.size()];
						for (int i = 0; i < littleCmccList.size(); i++) {
							littleCmc[i] = littleCmccList.get(i).getMccName();
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(AgainRegisterCompanyActivity.this, android.R.layout.simple_spinner_item, littleCmc);
						businessScopIdtwoSp.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} else {
						if(isget>0){
							attemptGetCMCC(1, 1);
						}
					}
				}
				break;
			// business_scope holds the id of the chosen sub-category, not its name.
			case R.id.businesscopidtwo_sp:
				if (littleCmccList != null) {
					CMCC cm = littleCmccList.get(position);
					business_scope = cm.getId();
				}
				break;
			// Certificate type: only position 0 keeps the number field and adds an
			// IdCardTextWatcher; positions 1 to 3 hide and clear the field, and idcard_no is then
			// not read from it on submit.
			case R.id.certificates_sp:

				if (position == 0) {
					cert_type = "0";
					CertificatesNum.setVisibility(View.VISIBLE);
					CertificatesNum.addTextChangedListener(new IdCardTextWatcher(CertificatesNum, 0));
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
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	/**
	 * Sends the values collected in requestProtocolParams as a signed protocol request; failure to
	 * initialise or sign returns without sending. The reply is stored by xieyiHnadler.
	 */
	public void getProtocol() {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, "初始化加密错误", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestProtocolParams rpp = RequestParamesUtil.getRegistProtocol(app, encryptManager, requestProtocolParams.getFirstParty(), requestProtocolParams.getSecondParty(),
				requestProtocolParams.getFeeRate(), requestProtocolParams.getCap(), requestProtocolParams.getType(), requestProtocolParams.getFileModifyTime());
		String[] requestParams = rpp.getParams();
		Map<String, String> map = rpp.getMap();
		String sign;
		try {
			sign = encryptManager.getMobResSign(requestParams, map);
			rpp.setSign(sign);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Gson gson = new Gson();
		String request_str = gson.toJson(rpp);
		Log.e("请求协议参数", request_str);
		xieyiHnadler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, request_str);
	}

	/**
	 * Stores the reply's isNew and fileContent strings under the same keys in the "protocol"
	 * preferences. If either key is missing, JSONException is thrown before any put, so nothing is
	 * stored.
	 */
	HttpsHandler xieyiHnadler = new HttpsHandler() {

		@Override
		public void onHttpSuccess(Message IS) {
			super.onHttpSuccess(IS);
			Log.e("协议成功", IS.obj.toString());
			try {
				JSONObject jsonObject = new JSONObject(IS.obj.toString());
				String isNew = (String) jsonObject.get("isNew");
				String fileContent = (String) jsonObject.get("fileContent");
				sp.getString("isNew", "-1");
				editor.putString("fileContent", fileContent);
				editor.putString("isNew", isNew);
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onHttpError(Message arg0) {
			super.onHttpError(arg0);
			// Error and failure replies are logged and their raw message shown as a toast.
			Log.e("协议错误", arg0.obj.toString());
			ToastUtil.showToast(getApplicationContext(), arg0.obj.toString());
		}

		@Override
		public void onHttpFailure(Message arg0) {
			super.onHttpFailure(arg0);
			Log.e("协议失败", arg0.obj.toString());
			ToastUtil.showToast(getApplicationContext(), arg0.obj.toString());
		}
	};

	private CheckBox checkbox_agree;
	private TextView service_protocol_tv;

	/**
	 * Records requestCode in currentRegion before sending, because the handler tells replies apart
	 * only through that field; parentId is the region whose children are asked for.
	 */
	private void attemptGetRegion(int parentId, int requestCode) {
		currentRegion = requestCode;
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		String strRequest = RequestParamesUtil.getSubRegionInfo(app, encryptManager, parentId);
		getRegionHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
	}

	HttpsHandler getRegionHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message arg0) {
			super.onHttpStart(arg0);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			// A failure reply is parsed as a base response and its retMsg shown unless retCode is
			// "0000".
			BaseResponseParams responseParams = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
			if (!responseParams.getRetCode().equals("0000")) {
				Toast.makeText(AgainRegisterCompanyActivity.this, responseParams.getRetMsg(), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseParams4RegionList responseParams = new Gson().fromJson(msg.obj.toString(), ResponseParams4RegionList.class);
			// Only seq, funCode and retCode, plus the sign, are passed to the signature check; the
			// region list itself is not among the verified values. An unverified reply is dropped
			// without a message.
			String[] paramNames = { "seq", "funCode", "retCode" };
			Log.e("下拉参数:", msg.obj.toString());
			Map<String, String> param = new HashMap<String, String>();
			param.put("seq", responseParams.getSeq());
			param.put("funCode", responseParams.getFunCode());
			param.put("retCode", responseParams.getRetCode());
			param.put("sign", responseParams.getSign());

			try {
				if (!encryptManager.verifyMobRequestSign(paramNames, param)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Cleared after verification; the next request initialises a fresh manager.
			encryptManager = null;
			// currentRegion picks the target: 1 provinces, 2 cities, 3 counties; codes 4 to 6 fill
			// the same three spinners but keep their lists in the merchant fields.
			if (currentRegion == chinaRegionId) {
				provinceRegionList = responseParams.getRegionList();
				region = new String[provinceRegionList.size()];

				for (int i = 0; i < provinceRegionList.size(); i++) {
					region[i] = provinceRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AgainRegisterCompanyActivity.this, android.R.layout.simple_spinner_item, region);
				proviceSp.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			} else if (currentRegion == 2) {
				cityRegionList = responseParams.getRegionList();
				region = new String[cityRegionList.size()];
				for (int i = 0; i < cityRegionList.size(); i++) {
					region[i] = cityRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AgainRegisterCompanyActivity.this, android.R.layout.simple_spinner_item, region);
				citySp.setAdapter(adapter);
				adapter.notifyDataSetChanged();

			} else if (currentRegion == 3) {
				countryRegionList = responseParams.getRegionList();
				region = new String[countryRegionList.size()];
				for (int i = 0; i < countryRegionList.size(); i++) {
					region[i] = countryRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AgainRegisterCompanyActivity.this, android.R.layout.simple_spinner_item, region);
				countySp.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// The first county reply starts the category fetch; isget then becomes 1 so later
				// county replies skip it.
				if(isget==0){
					attemptGetCMCC(1, 1);
					isget++;
				}
			} else if (currentRegion == 4) {
				merchantProvinceRegionList = responseParams.getRegionList();
				region = new String[merchantProvinceRegionList.size()];
				for (int i = 0; i < merchantProvinceRegionList.size(); i++) {
					region[i] = merchantProvinceRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AgainRegisterCompanyActivity.this, android.R.layout.simple_spinner_item, region);
				proviceSp.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else if (currentRegion == 5) {
				merchantCityRegionList = responseParams.getRegionList();
				region = new String[merchantCityRegionList.size()];
				for (int i = 0; i < merchantCityRegionList.size(); i++) {
					region[i] = merchantCityRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AgainRegisterCompanyActivity.this, android.R.layout.simple_spinner_item, region);
				citySp.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else if (currentRegion == 6) {
				merchantCountryRegionList = responseParams.getRegionList();
				region = new String[merchantCountryRegionList.size()];
				for (int i = 0; i < merchantCountryRegionList.size(); i++) {
					region[i] = merchantCountryRegionList.get(i).getRegionName();
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(AgainRegisterCompanyActivity.this, android.R.layout.simple_spinner_item, region);
				countySp.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * User category from the info reply; "1" selects the personal path wherever it is checked.
	 */
	String userType;
	/**
	 * Same pattern as attemptGetRegion, with the request code kept in currentCic; getCMCCHandler
	 * acts only on code 1.
	 */
	private void attemptGetCMCC(int parentID, int ruqusetcode) {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		currentCic = ruqusetcode;
		String strRequest = RequestParamesUtil.getCMCC(app, encryptManager, parentID);
		getCMCCHandler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
	}

	/**
	 * Receives every photo upload reply; currentPic, set just before each post, says which slot
	 * the reply belongs to.
	 */
	HttpsHandler uploadHandler = new HttpsHandler() {
		@Override
		public void onHttpSessionTimeOut(Message arg0) {
			super.onHttpSessionTimeOut(arg0);
		}

		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);

			// A failure shows the server message, marks the slot's text as failed and clears
			// isUpload, which blocks submission until a later upload succeeds.
			BaseResponseParams responseParams = new Gson().fromJson(msg.obj.toString(), BaseResponseParams.class);
			Toast.makeText(AgainRegisterCompanyActivity.this, responseParams.getRetMsg(), Toast.LENGTH_SHORT).show();
			switch (currentPic) {

			case 1:
				uploadIdTv.setText("上传(失败)");
				isUpload=false;
				break;
			case 2:
				uploadbackIdTv.setText("上传(失败)");
				isUpload=false;
				break;
			case 3:
				uploadaccountIdtv.setText("上传(失败)");
				isUpload=false;
				break;
			case 4:
				uploadStoretv.setText("上传(失败)");
				isUpload=false;
				break;
			case 5:
				uploadCertificatestv.setText("上传(失败)");
				isUpload=false;
				break;
			case 6:
				uploadTaxtv.setText("上传(失败)");
				isUpload=false;
				break;
			case 7:
				uploadorganizationtv.setText("上传(失败)");
				isUpload=false;
				break;
			case 10:
				uploadwith_tv.setText("上传(失败)");
				isUpload=false;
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
			ResponseParams4UploadPic responseParams = new Gson().fromJson(msg.obj.toString(), ResponseParams4UploadPic.class);
			// As with regions, only seq, funCode and retCode are passed to the signature check; an
			// unverified reply is dropped and the slot keeps its previous state.
			String[] paramNames = { "seq", "funCode", "retCode" };
			Map<String, String> param = new HashMap<String, String>();
			param.put("seq", responseParams.getSeq());
			param.put("funCode", responseParams.getFunCode());
			param.put("retCode", responseParams.getRetCode());
			param.put("sign", responseParams.getSign());

			try {
				if (!encryptManager.verifyMobRequestSign(paramNames, param)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			encryptManager = null;
			// After verification the returned file name goes into the slot's request field and the
			// slot's flag is set. getparams needs isupload1 to isupload7, while checkParams needs
			// isupload1, isupload2, isupbankCard and isupload10.
			isUpload=true;
			String picName = responseParams.getFileName();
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
			// Code 3 is shared by the bank card photo on the personal path and the account photo
			// on the company path, so userType decides which text, field and flag it sets.
			case 3:
				if("1".equals(userType)){
					bankcard_tv.setText("上传(成功)");
					bank_img = picName;
					isupbankCard = true;
				}else{
					uploadaccountIdtv.setText("上传(成功)");
					bank_img = picName;
					isupload3 = true;
				}
				break;
			case 4:
				if("1".equals(userType)){
					uploadwith_tv.setText("上传(完成)");
					cred_img_c = picName;
				}else{
					// store photos are uploaded one after another, names joined with "|"
					nowNUm++;
					// With three photos a, b and c: the first reply makes nowNUm 1, appends "a|"
					// and uploads picList index 1; the second makes it 2 and uploads index 2; the
					// third makes it 3, equal to storeNUm, appends "c" and sets isupload4, leaving
					// "a|b|c".
					if (storeNUm==nowNUm){
						head_img.append(picName);
						uploadStoretv.setText("上传(成功)"+nowNUm);
						isupload4 = true;
					}else{
						head_img.append(picName).append("|");
						morePic(4, picList.get(nowNUm), picFile.get(nowNUm));
						uploadStoretv.setText("正在上传。。"+nowNUm);
					}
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
			}
		}
	};

	/**
	 * Receives the merchant category list requested by attemptGetCMCC; as with the other handlers,
	 * only seq, funCode and retCode are signature-checked.
	 */
	HttpsHandler getCMCCHandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message arg0) {
			super.onHttpStart(arg0);
		}

		@Override
		public void onHttpFailure(Message arg0) {
			super.onHttpFailure(arg0);
		}

		@Override
		public void onHttpError(Message arg0) {
			super.onHttpError(arg0);
		}

		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			ResponseParams4CMCCList responseParams = new Gson().fromJson(msg.obj.toString(), ResponseParams4CMCCList.class);
			String[] paramNames = { "seq", "funCode", "retCode" };
			Map<String, String> param = new HashMap<String, String>();
			param.put("seq", responseParams.getSeq());
			param.put("funCode", responseParams.getFunCode());
			param.put("retCode", responseParams.getRetCode());
			param.put("sign", responseParams.getSign());

			try {
				if (!encryptManager.verifyMobRequestSign(paramNames, param)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			encryptManager = null;

			if (currentCic == 1) {
				CMCCList = responseParams.getMccList();
				cmc = new String[CMCCList.size()];
				bigCMCCList = new ArrayList<CMCC>();
				for (int i = 0; i < CMCCList.size(); i++) {
					// Top-level categories have parentId "-1". cmc is sized to the whole list and
					// filled only at their indexes, while bigCmc is compact: for [A(-1), a1(A),
					// B(-1)], cmc is [A, null, B] and bigCmc is [A, B]. bigCmc is what the first
					// scope spinner shows.
					if (CMCCList.get(i).getParentId().equals("-1")) {
						bigCMCCList.add(CMCCList.get(i));
						cmc[i] = CMCCList.get(i).getMccName();
					}
				}
				bigCmc = new String[bigCMCCList.size()];
				for (int i = 0; i < bigCMCCList.size(); i++) {
					bigCmc[i] = bigCMCCList.get(i).getMccName();
				}
				if (cmc != null) {
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(AgainRegisterCompanyActivity.this, android.R.layout.simple_spinner_item, bigCmc);
					businessScopIdoneSp.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	private int currentCic;
	private ArrayList<String> certificateList = new ArrayList<String>();

	/**
	 * Watches the certificate number field; in type 0 an x or X typed while the text is shorter
	 * than 18 characters is removed, so it can only stand as the 18th character. Typing "12345X"
	 * leaves "12345".
	 */
	private class IdCardTextWatcher implements TextWatcher {

		private EditText edit = null;

		private int selectionStart = 0;
		private int selectionEnd = 0;

		private CharSequence temp = null;
		private int type = 0;

		public IdCardTextWatcher(EditText edit, int type) {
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

			selectionStart = edit.getSelectionStart();
			selectionEnd = edit.getSelectionEnd();

			// 身份证号
			if (type == 0) {
				if (("" + s == null) || ("" + s).equals("")) {
					return;
				}

				if (("" + s).length() < 18) {
					String stext = ("" + s).substring(("" + s).length() - 1);
					if (stext.equals("x") || stext.equals("X")) {
						try {
							// Deletes the character before the cursor; if that throws, for example
							// with the cursor at 0, the whole field is cleared instead.
							s.delete(selectionEnd - 1, selectionEnd);
						} catch (Exception e) {
							s.clear();
							e.printStackTrace();
						}
						int tempSelection = selectionStart;
						return;
					}
				}
			}
		}
	}

	/**
	 * Limits a field by GBK byte count: encoding to GBK and decoding as ISO8859_1 turns each byte
	 * into one char, so "ab中" measures 4.
	 */
	private class MaxByteLengthTextWatcher implements TextWatcher {

		private EditText edit = null;

		private int selectionStart = 0;
		private int selectionEnd = 0;

		private CharSequence temp = null;

		private int mMaxLenth;

		public MaxByteLengthTextWatcher(EditText edit, int mMaxLenth) {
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
		public void afterTextChanged(Editable s) {

			selectionStart = edit.getSelectionStart();
			selectionEnd = edit.getSelectionEnd();

			String editable = edit.getText().toString().trim();

			String anotherString = null;
			try {
				anotherString = new String(editable.getBytes("GBK"), "ISO8859_1");
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
			}
			// 判断是否大于最大长度字符串，如果是，则做截取动作
			if (anotherString.length() > mMaxLenth) {
				// Over the limit, the character before the cursor is removed and the text set
				// again; setText runs this watcher once more, so it keeps trimming one character
				// per pass until the text fits.
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				edit.setText(s);
				edit.setSelection(tempSelection);
			}
		}
	}

	/**
	 * Account-holder radio: personal copies the real name into the host field and disables it, or,
	 * when no real name is entered yet, clears and enables it; company clears and enables it for a
	 * company account name.
	 */
	RadioGroup.OnCheckedChangeListener listener1 = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.personal_rbtn:
				if (StringUtil.isEmpty("" + realNameEt.getText())) {
					hostNameEt.setText("");
					hostNameEt.setHint("开户人姓名\t须与以上真实姓名一致");
					hostNameEt.setEnabled(true);
				} else {
					hostNameEt.setText(realNameEt.getText());
					hostNameEt.setEnabled(false);
				}
				break;
			case R.id.company_rbtn:
				hostNameEt.setHint("请输入公司账户名称");
				hostNameEt.setText("");
				hostNameEt.setEnabled(true);
				break;
			}
		}
	};

	/**
	 * Click dispatch for every tappable view; it is attached only by setListener, after the info
	 * reply is verified.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.action_bar_left:
				Intent in = new Intent(AgainRegisterCompanyActivity.this, AppCenterActivity.class);
				startActivity(in);
				break;

			// Device selection returns a ksn through request code 8.
			case R.id.btn_bindbox:
				Intent intentbox = new Intent();
				intentbox.setClass(AgainRegisterCompanyActivity.this, SelectDecviceActivity.class);
				intentbox.putExtra("selectType", "getksn");
				startActivityForResult(intentbox, 8);
				break;

			// The bank choice returns through request code 9.
			case R.id.btn_banckinfo:
				Intent intent_ = new Intent();
				intent_.setClass(AgainRegisterCompanyActivity.this, BankOpenningListActivity.class);
				startActivityForResult(intent_, 9);
				break;
			// Each photo slot hides its icon and opens the camera with its own request code;
			// onActivityResult passes that code to smallPic, where it becomes currentPic.
			case R.id.uploadid_bt:
				uploadIdIv.setVisibility(View.GONE);
				openCamera(1);
				break;
			case R.id.uploadbackid_bt:
				uploadbackIdIv.setVisibility(View.GONE);
				openCamera(2);
				break;
			case R.id.uploadwith_bt:
				uploadwith_iv.setVisibility(View.GONE);
				openCamera(10);
				break;
			case R.id.uploadaccountid_bt:
				uploadaccountIdiv.setVisibility(View.GONE);
				openCamera(3);
				break;
			// Store photos come from the album instead; the upload counter and the joined name
			// buffer are reset first so a new pick replaces the previous set.
			case R.id.uploadstore_bt:
				uploadStoreiv.setVisibility(View.GONE);
				nowNUm=0;
				if (head_img!=null){
					head_img.delete(0, head_img.length());
				}
				PhotoAlblumUtil.startPhoto(AgainRegisterCompanyActivity.this, 6);
				break;
			case R.id.uploadcertificates_bt:
				uploadCertificatesiv.setVisibility(View.GONE);
				openCamera(5);
				break;
			case R.id.uploadtax_bt:
				uploadTaxiv.setVisibility(View.GONE);
				openCamera(6);
				break;
			case R.id.uploadorganization_bt:
				uploadorganizationiv.setVisibility(View.GONE);
				openCamera(7);
				break;
			case R.id.bankcard_bt:
				bankcard_iv.setVisibility(View.GONE);
				openCamera(3);
				break;
			// Personal path needs name and ID number and uses personalServiceAgreement values;
			// company path needs name and rate and goes on only if companyProtocolParam accepts
			// cap and rate. The company extras are added only when the cap field is also filled.
			case R.id.service_protocol_tv:
				Intent proIntent = new Intent();
				proIntent.setClass(AgainRegisterCompanyActivity.this, ServiceProtocolActivity.class);
				if ("1".equals(userType)) {
					personalProtocolParam();
					proIntent.putExtra("type", "1");
					if (StringUtil.isEmpty(realNameEt.getText().toString().trim())) {
						Toast.makeText(getApplicationContext(), "请输入真实姓名！", Toast.LENGTH_LONG).show();
					} else if (StringUtil.isEmpty(CertificatesNum.getText().toString().trim())) {
						Toast.makeText(getApplicationContext(), "请输入身份证号码！", Toast.LENGTH_LONG).show();
					} else {
						if (!StringUtil.isEmpty(realNameEt.getText().toString().trim()) && !StringUtil.isEmpty(CertificatesNum.getText().toString().trim())) {
							proIntent.putExtra("accountName", realNameEt.getText().toString().trim());
							proIntent.putExtra("ID_num", CertificatesNum.getText().toString().trim());
						}
						requestProtocolParams.setFileModifyTime("");
						requestProtocolParams.setFirstParty("收单机构");
						personalProtocolParam();
						getProtocol();
						startActivity(proIntent);
					}
				} else {
					if (StringUtil.isEmpty(realNameEt.getText().toString().trim())) {
						Toast.makeText(getApplicationContext(), "请输入真实姓名！", Toast.LENGTH_LONG).show();
					} else if (StringUtil.isEmpty(rate_edt.getText().toString().trim())) {
						Toast.makeText(getApplicationContext(), "请输入费率！", Toast.LENGTH_LONG).show();
					} else {
						if (!StringUtil.isEmpty(realNameEt.getText().toString().trim()) && !StringUtil.isEmpty(capping_edt.getText().toString().trim())
								&& !StringUtil.isEmpty(rate_edt.getText().toString().trim())) {
							proIntent.putExtra("business_license", realNameEt.getText().toString().trim());
							proIntent.putExtra("upperlimits", capping_edt.getText().toString().trim());
							proIntent.putExtra("rate", rate_edt.getText().toString().trim());
							proIntent.putExtra("type", "2");
						}
						requestProtocolParams.setFileModifyTime("");
						requestProtocolParams.setFirstParty("收单机构");
						boolean result = companyProtocolParam();
						if (result) {
							getProtocol();
							startActivity(proIntent);
						}

					}
				}

				break;
			// Personal accounts are validated by checkParams and sent by startRegister1; all
			// others go through getparams and startRegister.
			case R.id.submit_bt:
				if("1".equals(userType)){
					checkParams();
				}else{
					getparams();
				}

				break;
			}
		}

		// Fixed personal values: fee rate "0.0078", cap "-1", and a second party written as
		// NAME(IDNUMBER) from the two fields.
		private void personalProtocolParam() {
			requestProtocolParams.setType("personServiceAgreement");
			requestProtocolParams.setType("personServiceAgreement");
			requestProtocolParams.setSecondParty(realNameEt.getText().toString().trim() + "(" + CertificatesNum.getText().toString().trim() + ")");
			requestProtocolParams.setFeeRate("0.0078");
			requestProtocolParams.setCap("-1");
		}

		// Returns false with a toast when the cap radio is yes but the cap is empty, or when the
		// rate does not parse. The rate is sent divided by 100 as float text, so an entry of 1
		// becomes "0.01".
		private boolean companyProtocolParam() {
			if (rb_no.isChecked()) {
				requestProtocolParams.setCap("-1");
			} else if (rb_yes.isChecked() && !TextUtils.isEmpty(capping_edt.getText().toString().trim())) {
				requestProtocolParams.setCap(capping_edt.getText().toString().trim());
			} else {
				Toast.makeText(getApplicationContext(), "封顶金额不能为空", Toast.LENGTH_SHORT).show();
				return false;
			}
			requestProtocolParams.setType("merchantServiceAgreement");
			requestProtocolParams.setSecondParty(realNameEt.getText().toString().trim());
			String feerate_temp;
			try {
				feerate_temp = (Float.parseFloat(rate_edt.getText().toString().trim()) / 100) + "";
			} catch (NumberFormatException e) {
				Toast.makeText(getApplicationContext(), "费率不能为空", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return false;
			}
			requestProtocolParams.setFeeRate(feerate_temp);
			return true;

		}
	};

	/**
	 * Company-path submit: reads the form into request fields, converts rate and cap, then
	 * validates in a fixed order, stopping at the first problem with an error on that field and
	 * usually a toast. startRegister runs only when every check, the agreement box and all seven
	 * upload flags pass and the latest upload did not fail.
	 */
	public void getparams() {

		real_name = realNameEt.getText().toString().trim();

		try {
			// The rate is sent divided by 100 as float text, so 1 becomes "0.01"; an empty field
			// fails to parse and submission stops here.
			feerate = (Float.parseFloat(rate_edt.getText().toString().trim()) / 100) + "";
		} catch (NumberFormatException e) {
			Toast.makeText(getApplicationContext(), "费率不能为空", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return;
		}
		if (rb_no.isChecked()) {
			upperlimits = "-1";
		} else if (rb_yes.isChecked() && !TextUtils.isEmpty(capping_edt.getText().toString().trim())) {
			try {
				// cap in cents
				BigDecimal temp_cap = new BigDecimal(capping_edt.getText().toString().trim()).movePointRight(2);
				// ROUND_DOWN drops fractions of a cent: "12.345" moves to 1234.5 and is sent as
				// "1234".
				upperlimits = temp_cap.setScale(0, BigDecimal.ROUND_DOWN).toPlainString();
			} catch (NumberFormatException e) {
				Toast.makeText(getApplicationContext(), "封顶金额输入不正确，请重新输入", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return;
			}
		} else {
			Toast.makeText(getApplicationContext(), "封顶金额不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The minimum field is forced to "-1" before it is read, so lowerlimits is always "-1" on
		// this path.
		minimum_edt.setText("-1");
		lowerlimits = minimum_edt.getText().toString();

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
		merinfoid = merchant_no_tv.getText().toString();
		terminal_id = card_machine_no_tv.getText().toString();

		if (StringUtil.isEmpty(real_name)) {
			realNameEt.setError("真实姓名不能为空");
			return;
		}
		// In ID mode the number must be 15 or 18 characters and then pass StringUtil.isId; for
		// other certificate types an empty idcard_no returns without any message.
		if (cert_type.equals("0")) {
			if (StringUtil.isEmpty(idcard_no)) {
				CertificatesNum.setError("请输入证件号码");
				return;
			}
			String num=CertificatesNum.getText().toString().trim();
			int length=num.length();
			if(length!=15&&length !=18){
				CertificatesNum.setError("身份证号位数不对");
				Toast.makeText(this, "身份证号位数不对", Toast.LENGTH_SHORT).show();
				return;
			}else{
				if (!StringUtil.isId(num)){
					CertificatesNum.setError("身份证号不合法");
					Toast.makeText(this, "身份证号不合法", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}else if (StringUtil.isEmpty(idcard_no)) {
			return;
		}
		// Device, then branch, then card: the card number must be 16 to 19 characters before
		// TypeUtil.yzBankid is consulted, so a 15-digit entry is rejected on length alone.
		if(terminal_id==null||terminal_id.equals("")){
			Toast.makeText(this, "请获取设备号", Toast.LENGTH_SHORT).show();
		}else if (StringUtil.isEmpty(card_branch_bank)) {
			Toast.makeText(this, "银行信息获取错误", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(card_no)) {
			bankCardIdEt.setError("银行卡号不能为空");
			Toast.makeText(this, "银行卡号不能为空", Toast.LENGTH_SHORT).show();
		} else if((card_no.length() < 16) || (card_no.length() > 19)){
			bankCardIdEt.setError("卡号位数不正确");
			Toast.makeText(this, "卡号位数不正确", Toast.LENGTH_SHORT).show();
		}else if (!TypeUtil.yzBankid(card_no)) {
			bankCardIdEt.setError("银行卡号错误");
			Toast.makeText(this, "卡号位数不正确", Toast.LENGTH_SHORT).show();
		}else if (StringUtil.isEmpty(bank_user_name)) {
			hostNameEt.setError("开户名不能为空");
			Toast.makeText(this, "开户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(merchant_name)) {
			businessName.setError("商户名不能为空");
			Toast.makeText(this, "商户名不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(merchant_adress)) {
			detailAdressEt.setError("详细地址不能为空");
			Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
		}else if(merchant_adress.length() > 30){
			// The detail address may hold at most 30 characters.
			detailAdressEt.setError("详细地址长度超30位");
			Toast.makeText(this, "详细地址长度超30位", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(register_number)) {
			buliIdEt.setError("营业执照注册号不能为空");
			Toast.makeText(this, "营业执照注册号不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(feerate)) {
			rate_edt.setError("费率不能为空");
			Toast.makeText(this, "费率不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isEmpty(expand_code)) {
			customerManager.setError("客户经理ID号不能为空");
			Toast.makeText(this, "客户经理ID号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if(StringUtil.isEmpty(upperlimits)){
				capping_edt.setText("-1");
			}
			if (!checkbox_agree.isChecked()) {
				Toast.makeText(getApplicationContext(), "您还没有同意协议", Toast.LENGTH_LONG).show();
			} else {
				// All seven company slots must have uploaded, and isUpload must still be true from
				// the most recent upload.
				if(isupload1&&isupload2&&isupload3&&isupload4&&isupload5&&isupload6&&isupload7){
					if(!isUpload){
					Toast.makeText(this, "图片上传有错误", Toast.LENGTH_SHORT).show();
					}else{
						// user_type follows the radio, "1" for personal and "0" for company, while
						// user_category was fixed at "2" above.
						if (personal_rbtn.isChecked()) {
							user_type = "1";
						} else if (company_rbtn.isChecked()) {
							user_type = "0";
						}
						startRegister();
					}
				}else{
					Toast.makeText(this, "还有图片没上传哦", Toast.LENGTH_SHORT).show();
				}
			}

			}

	}

	/**
	 * Personal-path submit. Fee rate, cap and lower limit are fixed and user_category is "1".
	 * Checks run in order: device, name, ID, chosen bank, card length, agreement,
	 * TypeUtil.yzBankid, account name, manager id, then the four personal upload flags and
	 * isUpload; only then is startRegister1 called.
	 */
	private void checkParams() {
			taccountid = app.getBaseBean().getTaccountId();
			user_category="1";
			bank_user_name = hostNameEt.getText().toString().trim();
			feerate="0.0078";
			upperlimits="-1";
			lowerlimits="-1";
			expand_code = customerManager.getText().toString().trim();
			merinfoid = merchant_no_tv.getText().toString();
			card_no = bankCardIdEt.getText().toString().trim();
			terminal_id = card_machine_no_tv.getText().toString();
			real_name=realNameEt.getText().toString().trim();
			if (cert_type.equals("0")) {
				idcard_no = CertificatesNum.getText().toString().trim();
			}
			if(terminal_id==null||terminal_id.equals("")){
				Toast.makeText(this, "请获取设备号", Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isEmpty(realNameEt.getText().toString().trim())){
				realNameEt.setError("请输入真实姓名");
				return;
			}
			if(cert_type.equals("0")){
				 if(StringUtil.isEmpty(idcard_no)){
					 CertificatesNum.setError("请输入证件号码");
					 return;
				 }else {
				 String num=CertificatesNum.getText().toString().trim();
				    int length=num.length();
					if(length!=15&&length !=18){
						CertificatesNum.setError("身份证号位数不对");
						Toast.makeText(this, "身份证号位数不对", Toast.LENGTH_SHORT).show();
						return;
				}else{
					if (!StringUtil.isId(num)){
						CertificatesNum.setError("身份证号不合法");
						Toast.makeText(this, "身份证号不合法", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				 }
			}
			// Both bank_id and card_branch_bank must be set, either restored from the info reply
			// or chosen through request code 9.
			if(StringUtil.isEmpty(bank_id)||StringUtil.isEmpty(card_branch_bank)){
				Toast.makeText(this, "请选择银行信息", Toast.LENGTH_SHORT).show();
			}else{
				String banckid=bankCardIdEt.getText().toString().trim();
				if (StringUtil.isEmpty(banckid)) {
					bankCardIdEt.setError("请输入银行卡号");
				} else if((banckid.length() < 16) || (banckid.length() > 19)){
					bankCardIdEt.setError("卡号位数不正确");
					Toast.makeText(this, "卡号位数不正确", Toast.LENGTH_SHORT).show();
				}
			else {
				if (!checkbox_agree.isChecked()) {
					Toast.makeText(getApplicationContext(), "您还没有同意协议", Toast.LENGTH_LONG).show();
				} else if (!TypeUtil.yzBankid(banckid)) {
					bankCardIdEt.setError("银行卡号错误");
					Toast.makeText(this, "银行卡号错误", Toast.LENGTH_SHORT).show();
				} else if (StringUtil.isEmpty(hostNameEt.getText().toString().trim())) {
					hostNameEt.setError("请输入您的开户姓名");
				} else {
					if (StringUtil.isEmpty(expand_code)) {
						customerManager.setError("客户经理ID号不能为空");
					} else {
						if (isupload1&&isupload2&&isupbankCard&&isupload10) {
							if(!isUpload){
							Toast.makeText(this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
							}else{
							startRegister1();
							}
						}else {
							Toast.makeText(this, "请上传相关证件图片", Toast.LENGTH_SHORT).show();

						}
					}
				}
			}
		}


	}

	/**
	 * Builds the personal registration request with the values checkParams gathered. The protocol
	 * parties are DES-encrypted, the second as real_name(idcard_no); the request is signed and its
	 * reply handled by handler1.
	 */
	public void startRegister1() {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		String fisrtParty = getResources().getString(R.string.firstParty);
		RequesParamspersonalRegesiter requestParams = RequestParamesUtil.persionalUserRegiseter(app, encryptManager, real_name, cert_type, idcard_no, terminal_id,

		taccountid, user_category, bank_id, bank_user_name, card_no, bank_prov_code, bank_city_code,

		card_branch_bank, cred_img_a, cred_img_b, cred_img_c,

		bank_img, feerate, upperlimits,

		lowerlimits, expand_code, merinfoid, encryptManager.getEncryptDES(fisrtParty), encryptManager.getEncryptDES(real_name + "(" + idcard_no + ")"));
		String[] requestParames = requestParams.getParamNames();
		Map<String, String> map = requestParams.getMap();
		String sign;
		try {
			sign = encryptManager.getMobResSign(requestParames, map);
			requestParams.setSign(sign);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		GsonBuilder builder = new GsonBuilder();

		Gson gson = builder.disableHtmlEscaping().create();

		String str_request = gson.toJson(requestParams);

		Log.e("用户信息请求参数", str_request);
		handler1.getHttpsResponse(AgainRegisterCompanyActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, str_request);
	}

	private boolean isupbankCard = false, isupload10 = false;

	/**
	 * Builds the company registration request, adding the address codes from the region spinners,
	 * business_scope, the "|"-joined store photo names and the licence images; the second party is
	 * the DES-encrypted real name. Signed and sent like startRegister1.
	 */
	public void startRegister() {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		String fisrtParty = getResources().getString(R.string.firstParty);
		Request4regesterParams requestParams = RequestParamesUtil.userRegisterperfectInfo(app, encryptManager, merinfoid, real_name, cert_type, idcard_no, user_type, terminal_id,

		taccountid, user_category, bank_id, bank_user_name, card_no, bank_prov_code, bank_city_code,

		card_branch_bank, cred_img_a, cred_img_b, cred_img_c,

		bank_img, merchant_name, prov_code, area_code, district, merchant_adress, register_number, "", business_scope,

		"", head_img.toString(), business_license, tax_card, organ_card,

		feerate, expand_code, upperlimits,

		lowerlimits, encryptManager.getEncryptDES(fisrtParty), encryptManager.getEncryptDES(real_name));
		String[] requestParames = requestParams.getParamNames();
		Map<String, String> map = requestParams.getMap();
		String sign;
		try {
			sign = encryptManager.getMobResSign(requestParames, map);
			requestParams.setSign(sign);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		GsonBuilder builder = new GsonBuilder();

		Gson gson = builder.disableHtmlEscaping().create();

		String str_request = gson.toJson(requestParams);
		handler1.getHttpsResponse(AgainRegisterCompanyActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, str_request);
	}

	/**
	 * Shared reply handler for both registration requests.
	 */
	HttpsHandler handler1 = new HttpsHandler() {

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
			// On any success reply, with no signature check, merType is set to "0" and the
			// completion dialog shown; both branches do the same.
			if("1".equals(userType)){
				app.getBaseBean().setMerType("0");
				attmRegister();
			}else{
				app.getBaseBean().setMerType("0");
				attmRegister();
			}



		}
	};

	/**
	 * Shows a non-cancelable dialog whose button routes the user: no pay password set goes to
	 * PaypwdActivity, password set but security question not set goes to EncryptedActivity, and
	 * both set goes to AppCenterActivity. Both setup screens get findType "4".
	 */
	public void attmRegister() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提交成功").setMessage("感谢您的认真填写，我们会尽快进行审核，审核结果可以通过用户中心进行查看。")
				.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if ("1".equals(app.getBaseBean().getIsSetPwd())) {
							if ("1".equals(app.getBaseBean().getIsSetQust())) {
								// 密保卡已绑定
								Intent payin = new Intent(AgainRegisterCompanyActivity.this, AppCenterActivity.class);
								startActivity(payin);
							} else {
								// 密保卡未绑定,绑定密保卡
								Intent payin = new Intent(AgainRegisterCompanyActivity.this, EncryptedActivity.class);
								payin.putExtra("findType", "4");
								startActivity(payin);
							}
						} else {
							// 未设置交易密码
							Intent pwdin = new Intent(AgainRegisterCompanyActivity.this, PaypwdActivity.class);
							pwdin.putExtra("findType", "4");
							startActivity(pwdin);
						}
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		dialog.setCancelable(false);
	}

	private Dialog dialog;

	/**
	 * Asks the camera app to write a full-size photo to saveDir/temp.jpg. position becomes the
	 * request code, for example 5 for the uploadcertificates slot, and onActivityResult hands it
	 * to smallPic.
	 */
	private String openCamera(int position) {
		// The previous bitmap is recycled before a new capture begins.
		destoryImage();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDate);
		// The returned name is a yyyyMMddHHmmss timestamp followed by four random digits and
		// ".jpg"; the capture itself always targets temp.jpg.
		String fname = strDate + getRandomNumberString(4) + ".jpg";
		file = new File(saveDir);

		if (!file.exists()) {
			file.mkdirs();
		}
		// Without mounted external storage no capture starts and a toast is shown.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// Every capture reuses the same temp.jpg, deleted and recreated empty first, so only
			// one capture can be pending at a time.
			file = new File(saveDir, "temp.jpg");
			file.delete();
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					Toast.makeText(AgainRegisterCompanyActivity.this, getString(R.string.create_pic_failure), Toast.LENGTH_LONG).show();
				}
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(intent, position);
		} else {
			Toast.makeText(this, getString(R.string.cache_error), Toast.LENGTH_SHORT).show();
		}
		return fname;
	}

	/**
	 * Camera codes 1 to 7 and 10 compress and upload the captured temp file when the result is OK;
	 * 9 stores the chosen bank, 8 the device ksn, and 13 the album pick for the store slot.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 2:
			if (resultCode == Activity.RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 10:

			if (resultCode == Activity.RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 3:
			if (resultCode == Activity.RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;

		case 4:
			if (resultCode == Activity.RESULT_OK) {
			smallPic(requestCode);
			}else{
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 5:
			if (resultCode == Activity.RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 6:
			if (resultCode == Activity.RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 7:
			if (resultCode == Activity.RESULT_OK) {
				smallPic(requestCode);
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 9:
			if (resultCode == Activity.RESULT_OK) {
				// These values replace any bank codes restored from the info reply.
				Bundle bundle = data.getExtras();
				bankID = bundle.getString("bankID");
				bank_id = bundle.getString("bankID");
				interBankNo = bundle.getString("interBankNo");
				bank_info_tv.setText(bundle.getString("pmsBankNm"));
				provCode = bundle.getString("provCode");
				areaCode = bundle.getString("areaCode");
				bank_prov_code = bundle.getString("provCode");
				bank_city_code = bundle.getString("areaCode");
				card_branch_bank = bundle.getString("interBankNo");
				selectBank.setText("获取成功");
			} else {
				// A cancelled bank choice clears card_branch_bank, so both submit paths reject
				// until a bank is chosen again.
				selectBank.setText("重新获取银行信息");
				card_branch_bank = null;
			}
			break;

		// Device selection: a cancelled result clears the device number, which both submit paths
		// require.
		case 8:
			if (resultCode == Activity.RESULT_OK) {
				card_machine_no_tv.setText(data.getStringExtra("ksn"));
				bindBox.setText("获取设备成功");
			}else {
				bindBox.setText("请连接设备");
				card_machine_no_tv.setText("");
				Toast.makeText(AgainRegisterCompanyActivity.this, "请连接设备", Toast.LENGTH_LONG).show();
			}
			break;
		case 13:
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == 13) {
					PhotoSerializable photo = (PhotoSerializable) data.getSerializableExtra("photolist");
					if (photo != null) {

						Log.e("tag", "photolist = " + photo.getList().size());
						// storeNUm takes the picked count and both path lists are rebuilt in
						// order.
						storeNUm=photo.getList().size();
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
							// Only the first photo is uploaded here; uploadHandler starts each
							// following one when the previous upload succeeds.
							if (storeNUm!=0){
								morePic(4, picList.get(0), picFile.get(0));
							}
					}
				}
			} else {
				Toast.makeText(this,"请选择图片" , Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 压缩多图后再上传
	 */
	public void morePic(int position,String path,File fil) {
		// Target size is the screen size divided by width/density: a 1080-wide screen at density
		// 480 gives rate 2, so 540 by 960 for a 1920-high screen. Unlike smallPic, this runs on
		// the calling thread.
		int width = systemResolution.get("width");
		int height = systemResolution.get("height");
		int dpi = systemResolution.get("density");
		int rate = width / dpi;
		width = width / rate;
		height = height / rate;
		try {
			bitmap = ImageUtils.getSmallBitmap(path, width, height);
		} catch (Exception e) {
			e.printStackTrace();
			uploadStoretv.setText("上传(失败)");
			isUpload=false;
			return;
		}
		try {
			// The compressed bitmap is written into fil, which uploadPic(File) then posts; a write
			// failure is only logged and the upload still goes ahead.
			file = ImageUtils.getFileFromBitmap(bitmap, fil);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// currentPic is set before posting so uploadHandler files the reply under slot 4.
		currentPic = position;

		uploadPic(fil);

	}

	/**
	 * 压缩后再上传
	 */
	public void smallPic(int position) {
		// Only one progress dialog exists at a time; a call while one is showing reuses it.
		if (dialogPro == null)
			dialogPro = ProgressDialog.show(AgainRegisterCompanyActivity.this, "温馨提示", "照片优化中", true, false);

		// Compression runs on a background thread; on failure the UI changes are posted back with
		// runOnUiThread.
		new Thread() {

			@Override
			public void run() {
				int width = systemResolution.get("width");
				int height = systemResolution.get("height");
				int dpi = systemResolution.get("density");
				int rate = width / dpi;
				width = width / rate;
				height = height / rate;
				try {
					bitmap = ImageUtils.getSmallBitmap(file.getPath(), width, height);
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialogPro.dismiss();
							dialogPro = null;
							// The failed slot's text is marked and isUpload cleared; code 3 splits
							// by userType between the bank card and account photos.
							switch (position) {
							case 1:
								uploadIdTv.setText("上传(失败)");
								isUpload=false;
								break;
							case 2:
								uploadbackIdTv.setText("上传(失败)");
								isUpload=false;
								break;
							case 3:
								if ("1".equals(userType)) {
									bankcard_tv.setText("上传(失败)");
									isUpload=false;
									break;
								} else {
									uploadaccountIdtv.setText("上传(失败)");
									isUpload=false;
									break;
								}
							case 4:
									uploadStoretv.setText("上传(失败)");
									isUpload=false;
								break;
							case 5:
								uploadCertificatestv.setText("上传(失败)");
								isUpload=false;
								break;
							case 6:
								uploadTaxtv.setText("上传(失败)");
								isUpload=false;
								break;
							case 7:
								uploadorganizationtv.setText("上传(失败)");
								isUpload=false;
								break;
							case 10:
								uploadwith_tv.setText("上传(失败)");
								isUpload=false;
								break;

							}
						}
					});
					return;
				}
				try {
					// The compressed image overwrites the captured file, so the upload sends the
					// smaller version.
					file = ImageUtils.getFileFromBitmap(bitmap, file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// currentPic is set right before the post; uploadPic() also dismisses the progress
				// dialog.
				currentPic = position;
				uploadPic();
			}

		}.start();
	}

	/**
	 * Frees the previous bitmap's pixel memory and nulls the field so the same bitmap is not
	 * recycled twice.
	 */
	private void destoryImage() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * Posts the given file with a freshly initialised encryptManager; used for album store photos,
	 * whose replies uploadHandler chains.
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
		uploadHandler.postHttp(AgainRegisterCompanyActivity.this, Constant.MOBILE_FRONT_UP_LOAD_PICTURE, request_url, f);
	}

	/**
	 * Posts the shared file field after dismissing the compression dialog; used for camera slots.
	 */
	private void uploadPic() {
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
		uploadHandler.postHttp(AgainRegisterCompanyActivity.this, Constant.MOBILE_FRONT_UP_LOAD_PICTURE, request_url, file);
	}

	/**
	 * Builds n random decimal digits; n = 4 may give "0471", with leading zeros kept because the
	 * result is a string.
	 */
	public static String getRandomNumberString(int n) {
		String str = "0123456789";
		StringBuffer sb = new StringBuffer();
		Random r = new Random();
		for (int i = 0; i < n; i++) {
			int num = r.nextInt(str.length());
			sb.append(str.substring(num, num + 1));
		}
		return "" + sb;
	}

	/**
	 * Back opens AppCenterActivity and then passes the key to the default handling; any other key
	 * returns false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent in = new Intent(AgainRegisterCompanyActivity.this, AppCenterActivity.class);
			startActivity(in);
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Per-slot upload flags set only by verified upload replies; getparams requires all seven.
	 */
	private boolean isupload1 = false, isupload2 = false, isupload3 = false, isupload4 = false, isupload5 = false, isupload6 = false, isupload7 = false;

}
