/*
 * Builds the request payloads that the app sends to its server. There is one static builder per
 * operation, and each operation is named by a function code from the constants below. Every
 * builder first calls initRequestBean, which copies device and app identity from the application's
 * BaseBean and draws a sequence number. It then sets the function code and the operation's fields,
 * and DES-encrypts some of them through EncryptManager. Builders that return a bean leave
 * serialization to the caller. Builders that return a String also sign the request and serialize
 * it with Gson, reading values only after every setter has run.
 */
package com.zalvovia.pay.utils;

import android.util.Log;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.InterfaceUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.BankNumRequestParams;
import com.zalvovia.pay.bean.BaseRequestParams;
import com.zalvovia.pay.bean.CounterFeeRequestParams;
import com.zalvovia.pay.bean.CretidCardResponseParams;
import com.zalvovia.pay.bean.DeleteCommmonmanRequest;
import com.zalvovia.pay.bean.FlightOrderRequestParams;
import com.zalvovia.pay.bean.OrderRequestParams;
import com.zalvovia.pay.bean.PayOrderRequestParams;
import com.zalvovia.pay.bean.PhoneRechargeOrderRequestParams;
import com.zalvovia.pay.bean.PosGetkeyBean;
import com.zalvovia.pay.bean.QqRechargeOrderRequestParams;
import com.zalvovia.pay.bean.ReauestCarBinParams;
import com.zalvovia.pay.bean.RechargeOrderRequestParams;
import com.zalvovia.pay.bean.RequesParamspersonalRegesiter;
import com.zalvovia.pay.bean.RequesetParamsSearchUserInfo;
import com.zalvovia.pay.bean.Request4regesterParams;
import com.zalvovia.pay.bean.RequestParamboxpaymobile;
import com.zalvovia.pay.bean.RequestParams4AccountList;
import com.zalvovia.pay.bean.RequestParams4AddContact;
import com.zalvovia.pay.bean.RequestParams4AddRegister;
import com.zalvovia.pay.bean.RequestParams4AuthBankConfirm;
import com.zalvovia.pay.bean.RequestParams4Authentifizierung;
import com.zalvovia.pay.bean.RequestParams4BindBox;
import com.zalvovia.pay.bean.RequestParams4CheckBalance;
import com.zalvovia.pay.bean.RequestParams4CheckBalanceStatus;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.RequestParams4CheckGames;
import com.zalvovia.pay.bean.RequestParams4CustomerPay;
import com.zalvovia.pay.bean.RequestParams4DeleteContact;
import com.zalvovia.pay.bean.RequestParams4DeleteRegister;
import com.zalvovia.pay.bean.RequestParams4FunList;
import com.zalvovia.pay.bean.RequestParams4GameArea;
import com.zalvovia.pay.bean.RequestParams4GetBankInfo;
import com.zalvovia.pay.bean.RequestParams4GetCitysInfo;
import com.zalvovia.pay.bean.RequestParams4GetMobileArea;
import com.zalvovia.pay.bean.RequestParams4GetMsgVerify;
import com.zalvovia.pay.bean.RequestParams4GetProduct;
import com.zalvovia.pay.bean.RequestParams4GetUserInfo;
import com.zalvovia.pay.bean.RequestParams4M_POSDetail;
import com.zalvovia.pay.bean.RequestParams4M_POSList;
import com.zalvovia.pay.bean.RequestParams4M_POSOrderRevocation;
import com.zalvovia.pay.bean.RequestParams4MerOrder;
import com.zalvovia.pay.bean.RequestParams4OrderList;
import com.zalvovia.pay.bean.RequestParams4PayOrderAccount;
import com.zalvovia.pay.bean.RequestParams4PayPwdUpdate;
import com.zalvovia.pay.bean.RequestParams4PhoneRecharge;
import com.zalvovia.pay.bean.RequestParams4QueryAccountBlance;
import com.zalvovia.pay.bean.RequestParams4QueryByUserId;
import com.zalvovia.pay.bean.RequestParams4QueryFlightList;
import com.zalvovia.pay.bean.RequestParams4RealPrice;
import com.zalvovia.pay.bean.RequestParams4RechargeGameOrder;
import com.zalvovia.pay.bean.RequestParams4RegionList;
import com.zalvovia.pay.bean.RequestParams4TaccountInfo;
import com.zalvovia.pay.bean.RequestParams4TransactionList;
import com.zalvovia.pay.bean.RequestParams4UnbindBox;
import com.zalvovia.pay.bean.RequestParams4Update;
import com.zalvovia.pay.bean.RequestParams4UploadPicture;
import com.zalvovia.pay.bean.RequestParams4UserLogin;
import com.zalvovia.pay.bean.RequestParams4UserRecharge;
import com.zalvovia.pay.bean.RequestParams4UserReg;
import com.zalvovia.pay.bean.RequestParams4UserRegister;
import com.zalvovia.pay.bean.RequestParams4WithdrawApply;
import com.zalvovia.pay.bean.RequestParamsEncQuestion;
import com.zalvovia.pay.bean.RequestParamsLimitInfo;
import com.zalvovia.pay.bean.RequestParamsProtectPw;
import com.zalvovia.pay.bean.RequestParamsSearchRealName;
import com.zalvovia.pay.bean.RequestParamsUserDetails;
import com.zalvovia.pay.bean.RequestParamsUserSetPwd;
import com.zalvovia.pay.bean.RequestParamsWalletTra;
import com.zalvovia.pay.bean.RequestParamscityPay;
import com.zalvovia.pay.bean.RequestParamsmyFinacialInfo;
import com.zalvovia.pay.bean.RequestParamspayOrder;
import com.zalvovia.pay.bean.RequestParamswalletpay;
import com.zalvovia.pay.bean.RequestParamsyzQuestion;
import com.zalvovia.pay.bean.RequestParamsyzcode;
import com.zalvovia.pay.bean.RequestPayementSearchBean;
import com.zalvovia.pay.bean.RequestPaymentParams;
import com.zalvovia.pay.bean.RequestProtocolParams;
import com.zalvovia.pay.bean.RequestSearchCommonManParams;
import com.zalvovia.pay.bean.RequsetParamsMytroduce;
import com.zalvovia.pay.bean.ResquestParamsBuyFinalcial;
import com.zalvovia.pay.bean.TrasfedBankListResuqestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no working state of its own: each builder creates a fresh bean, fills it and returns it.
 * The only inputs are the arguments, the application's BaseBean and EncryptManager. A maintainer
 * adding an operation should follow the same order: initRequestBean, function code, fields,
 * optional encryption, then optional signing.
 */
public class RequestParamesUtil {

	/**
	 * Log.isLoggable rejects tags longer than 23 characters on older Android releases. The simple
	 * class name here is 18 characters, so the debug checks below stay within that limit.
	 */
	private static final String TAG = RequestParamesUtil.class.getSimpleName();

	/**
	 * Function codes are Strings, not numbers, so leading zeros such as the 0 in "0201" are kept
	 * when the beans are serialized. Each builder passes exactly one of these, or a literal, to
	 * setFunCode.
	 */
	public static final String FUNC_CODE_MOBILE_RECHARGE_PRODUCTS_QUERY = "0201";

	public static final String FUNC_CODE_MOBILE_RECHARGE_CELL_SEGMENT_QUERY = "0202";

	/**
	 * getProductRequestBean sends this code, 0203, for its product list request, rather than the
	 * 0201 constant above it.
	 */
	public static final String FUNC_CODE_MOBILE_RECHARGE_PRODUCTS_QUERY2 = "0203";

	public static final String FUNC_CODE_GET_APPS = "0007";

	/**
	 * getPosKey sends 7009 together with a DES-encrypted account id and POS id.
	 */
	public static final String FUN_CODE_POS_GETWORKKEY_PAY = "7009";

	public static final String FUNC_CODE_KEY_GET = "0005";

	public static final String FUNC_CODE_KEY_UPDATE = "0006";

	/**
	 * versionUpgrade sends 0001. It is the only builder here that also reads a value, the app
	 * name, from Android string resources.
	 */
	public static final String FUNC_UPDATE = "0001";

	public static final String FUNC_GET_MSG_VERIFY = "0002";

	public static final String FUNC_USER_REGISTER = "0003";

	/**
	 * getUserLoginBean sends 0004. The password travels exactly as the caller supplies it.
	 */
	public static final String FUN_CODE_USER_LOGIN = "0004";

	/**
	 * Sent by the one-argument-account getUserInfo overload. The overload that also takes an
	 * EncryptManager sends 0014 instead.
	 */
	public static final String FUNC_CODE_USER_QUERIES = "0008";

	/**
	 * getSetPwdRequestBean sends 0524, with both the account id and the new password
	 * DES-encrypted.
	 */
	public static final String FUNC_CODE_USER_PWD = "0524";

	/**
	 * Codes 0014 and 0525 to 0528 back five builders: getUserInfo with EncryptManager,
	 * getSearchEncyQuestion, getProtectQuestion, getyzEncyQuestion and getYzcodeResult. Each of
	 * them DES-encrypts the account id.
	 */
	public static final String FUNC_CODE_USER_SERACHINFO = "0014"; // 搜索用户信息

	public static final String FUNC_CODE_USER_PROTECTQUESTION = "0526"; // 保护问题提交

	public static final String FUNC_CODE_USER_SEATCHPROQUESTION = "0525"; // 查询保护问题

	public static final String FUNC_CODE_USER_YZCODE = "0528"; // 验证码验证

	public static final String FUNC_CODE_YZENCRYQUESTION = "0527"; // 根据问题ID校验答案

	public static final String FUN_CODE_ORDER_REVOKE = "1001";

	/**
	 * 0301 is shared by getPayOrderAccountRequestBean and the two card-swipe builders,
	 * getpaymobileparams and getpaymentparams. Only the card builders set payType to "1".
	 */
	public static final String FUN_CODE_PAY = "0301";

	/**
	 * getSearchCounterFee chooses between 0801 and 0802 by whether the operType argument is
	 * exactly "8".
	 */
	public static final String FUN_CODE_POS_SEARCHCOUNTERFEE = "0801"; // pos查询手续费

	public static final String FUN_CODE_WALLET_SEARCHCOUNTERFEE = "0802"; // pos中钱包充值查询手续费

	/**
	 * 0102 is the order code shared by most order builders, which differ by the operType they set.
	 * The constants give 0, 1, 2, 4 and 5. getRechargeGameOrder sends "3", getPaymentOrder "9",
	 * and getcretiCarOrder picks 6, 7 or its fallback "8".
	 */
	public static final String FUN_CODE_ORDER_RECHARGE_MOBILE = "0102";

	/**
	 * getOrder sends 0105 with an order id and user id, both unencrypted.
	 */
	public static final String FUN_CODE_ORDER_TWO = "0105";

	public static final String FUNC_CODE_PAY_FRONT_NOTIFICATION = "0103";

	public static final String FUNC_CODE_PAY_NOTIFICATION = "0104";

	/**
	 * getBoxBindStatus and bindBox use 0305 and 0306. bindandUnBox sends the literal 0367 with the
	 * same fields as bindBox.
	 */
	public static final String FUN_CODE_CHECK_BOX_BIND_STATUS = "0305";

	public static final String FUN_CODE_BOX_BIND = "0306";

	public static final String FUN_CODE_BOX_UNBIND = "0307";

	public static final String FUN_CODE_PAY_ORDER_QUERY = "0302";

	/**
	 * queryAccountBalance sends 0303 with only a user id added to the common fields.
	 */
	public static final String FUN_CODE_QUERY_ACCOUNT_BALANCE = "0303";

	public static final String FUN_CODE_QQ_PRODUCTS_QUERY = "3001";
	// 返利子账户查询
	public static final String FUN_CODE_CHECK_BALANCE_STATUS = "2001";

	// pos 查询余额
	public static final String FUN_CODE_CHECK_BALANCE = "2002";

	/**
	 * getBankNumRequest sends 2003 with the swiped card's data. Some PSAM and KSN fields in it are
	 * encrypted.
	 */
	public static final String FUN_CODE_SEATCHBANKNUM = "2003"; // 根据卡信息请求获取绑卡信息

	// 财务宝
	public static final String FUN_CODE_FINACIAL_SEARCHINFO = "9001"; // 我的理财数据查询
	public static final String FUN_CODE_MYFINACIAL_SEARCH = "9002"; // 理财中会查询购买记录和收益记录

	// 固话充值渠道
	public static final String FUN_CODE_QUERY_PHONE_PRODUCTS = "6002";
	public static final String FUN_CODE_QUERY_PHONE_CITY = "6003";

	/**
	 * getGameProduct sends 4008, signing res but not the paging fields.
	 */
	public static final String FUN_CODE_CHECK_GAMES = "4008"; // 游戏点卡产品查询信息

	// 游戏点卡区域服务器查询
	public static final String FUN_CODE_GAMES_AREA = "4007";

	/**
	 * 0304 is shared by getwalletPay and requesttUserRecharge, which carry different field sets.
	 */
	public static final String FUN_CODE_RECHARGE = "0304";

	/**
	 * This is the only five-digit code here, "10001". getSearchLimitInfo sends it with a risk type
	 * and an account id.
	 */
	public static final String FUN_CODE_SEARCH_LIMITINFO = "10001"; // 查询额度详情

	/**
	 * getWalletTowallet sends 0310 with outgoing and incoming accounts, amount, pay password and
	 * both phone numbers, none of them encrypted.
	 */
	public static final String FUN_CODE_WALLET_TRAN = "0310"; // 额度转账

	/**
	 * getBuyFinacial sends 9004 with product id, amount and pay password in plain form.
	 */
	public static final String FUN_CODE_BUYFINACIAL = "9004"; // 购买理财产品

	// 白名单认证
	public static final String FUN_CODE_AUTHENT_NAME = "0506";
	/**
	 * 0508 is sent both by queryAccountBalanceInfo and by getRequestParams4TaccountInfo, through
	 * two different bean classes.
	 */
	public static final String FUN_CODE_QUERY_TACCOUNT = "0508";
	/**
	 * getWithdrawApply sends 0507; getRequestParams4AuthBankConfirm sends 0509 on the next line.
	 */
	public static final String FUN_CODE_AUTH_WITHDRAW_APPLY = "0507";
	public static final String FUN_CODE_AUTH_BANK_CONFIRM = "0509";

	// 交易明细列表
	public static final String FUN_CODE_AUTH_TRANSACTION = "0510";

	// 地区列表
	public static final String FUN_CODE_REGION_LIST = "0517";

	/**
	 * getAccountListRequestBean sends 0503. getRecordeListRequestBean reuses the same bean class
	 * under the literal 9003.
	 */
	public static final String FUN_CODE_ACCOUNT_DETAILS = "0503";

	/**
	 * getAllTransferBankInfo, getSearchCommonManList and getDeleteCommonMan send 0530 to 0532,
	 * each with its own bean and its own choice of encrypted fields.
	 */
	public static final String FUN_CODE_CREAALLTBANK = "0530";// 获取所有银行卡
	public static final String FUN_CODE_CREACOMMONMAN = "0531";// 获取常用联系人信息
	public static final String FUN_CODE_DELETECOMMONMAN = "0532";// 删除常用联系人

	// 修改支付密码
	public static final String FUN_CODE_CHANGE_PWD = "0504";

	public static final String FUN_CODE_QUERY_BANK = "0505";

	/**
	 * getOrderListRequest sends 0501 with paging, date range, state, type and ordering fields.
	 */
	public static final String FUN_CODE_QUERY_ORDERS = "0501";

	public static final String FUN_CODE_QUERY_ORDER = "0502";

	// 机票
	public static final String FUN_CODE_QUERY_FLIGHT_CITY = "5001";
	/**
	 * getQueryFlightList sends 5002 and puts the flight date into the startDate field.
	 */
	public static final String FUN_CODE_QUERY_FLIGHT_LIST = "5002";
	public static final String FUN_CODE_QUERY_REGISTER_LIST = "5003";
	/**
	 * getDeleteRegister, getAddRegister, getDeleteContact and getAddContact send 5004, 5005, 5007
	 * and 5008. getQueryByUserId takes its code from the caller instead.
	 */
	public static final String FUN_CODE_DELETE_REGISTER = "5004";
	public static final String FUN_CODE_ADD_REGISTER = "5005";
	public static final String FUN_CODE_QUERY_CONTACT_LIST = "5006";
	public static final String FUN_CODE_DELETE_CONTACT = "5007";
	public static final String FUN_CODE_ADD_CONTACT = "5008";
	/**
	 * getCardBin sends 0529 and maps productId "1" and "2" onto operType 6 and 7.
	 */
	public static final String FUN_CODE_SEARCHCARBIN = "0529";// 获取卡的相关信息

	// 2.0划卡支付
	public static final String FUN_CODE_POS_CUSTOMER_PAY = "7001";

	// 渠道号
	public static final String ORDER_OPERATE_TYPE_MOBILE_RECHARGE = "0"; // 手机话费
	public static final String ORDER_OPERATE_TYPE_ORDER_PAYMENT = "1"; // 生活缴费
	public static final String ORDER_OPERATE_TYPE_ORDER_QQ = "2"; // qq币
	public static final String ORDER_OPERATE_TYPE_ORDER_FLIGHT = "4"; // 机票酒店
	public static final String ORDER_OPERATE_TYPE_ORDER_PHONE = "5"; // 固定电话
	/**
	 * Both getcretiCarOrder and getCardBin pick 6 for productId "1" and 7 for "2". Only
	 * getcretiCarOrder falls back to "8" for other values.
	 */
	public static final String ORDER_OPERATE_TYPE_ORDER_CRETCARD = "6";// 信用卡挖财中充值订单
																		// operType
	public static final String ORDER_OPERATE_TYPE_ORDER_CARDCARD = "7";// 信用卡即时充值订单
																		// operType

	// 水电煤查询
	public static final String ORDER_PAYEMANT_SEARCH = "4010";

	// 支付
	public static final String ORDER_PAYEMANT_PAY = "4011";

	// 城市列表
	public static final String PAYEMANT_SERACH_CITYLIST = "4012";

	private String cap;
	private String feeRate;
	private String fileModifyTime;
	private String firstParty;
	private String secondParty;
	private String type;

	/**
	 * Keeps callers from creating instances. Every builder is static and reads only its arguments
	 * and the application objects, so no set-up is needed before calling any of them.
	 */
	private RequestParamesUtil() {
	}

	/**
	 * Builds and signs the 0001 version-check request and returns it as JSON. osType and userType
	 * are fixed literals, and the app name comes from resources. The signature covers nine names:
	 * the five base fields, mobKey, appVersion, osType and userType.
	 */
	public static String versionUpgrade(BaseApplication mContext,
			EncryptManager encryptManager) {
		RequestParams4Update request = new RequestParams4Update();
		initRequestBean(mContext, request);
		request.setFunCode(FUNC_UPDATE);
		request.setOsType("0");
		request.setUserType("1");
		// The app name is read from the string resources of the passed application, so it follows
		// the device's current resource configuration. It is sent but is not among the signed
		// names.
		request.setAppName(mContext.getResources().getString(
				R.string.appname));
		// mobKey has to be set before the map is filled, because the map reads it back through the
		// getter. A later change to mobKey would leave the signature out of date.
		request.setMobKey(encryptManager.getMobKey());
		// The names array fixes which fields enter the signature. Every name listed has a matching
		// map entry below, and adding a field to the signature means editing both the array and
		// the map.
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "appVersion", "osType", "userType" };
		// A HashMap keeps no insertion order, so any ordering that the signature relies on can
		// only come from the paramNames array handed to getMobResSign alongside it.
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("appVersion", request.getAppVersion());
		map.put("osType", request.getOsType());
		map.put("userType", request.getUserType());
		try {
			String temp = encryptManager.getMobResSign(paramNames, map);
			request.setSign(temp);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}
		return new Gson().toJson(request);
	}

	/**
	 * 初始化requestbean
	 * 
	 * @param mContext
	 * @param reqBean
	 * 
	 */
	private static void initRequestBean(BaseApplication mContext,
			BaseRequestParams reqBean) {
		// Copies app type, version, OS, device serial, IMEI, IMSI, device type, MAC and IP from
		// the application's shared BaseBean. A null BaseBean would throw on the first getter.
		// Every builder calls this first, so the later setters can override any of these fields.
		BaseBean baseBean = mContext.getBaseBean();
		reqBean.setAppType(baseBean.getAppType());
		reqBean.setAppVersion(baseBean.getAppVersion());
		reqBean.setAppOs(baseBean.getAppOs());
		reqBean.setDeviceSN(baseBean.getDeviceSN());
		reqBean.setIMEI(baseBean.getImei());
		reqBean.setIMSI(baseBean.getImsi());
		reqBean.setDeviceSN(baseBean.getDeviceSN());
		reqBean.setDeviceType(baseBean.getDeviceType());
		reqBean.setMAC(baseBean.getMac());
		reqBean.setIP(baseBean.getIp());
		// A sequence value is drawn on each call. Signed builders read seq back from the bean when
		// filling their maps, so the signature always covers the value drawn here.
		String seq = InterfaceUtil.getSeq();
		reqBean.setSeq(seq);
	}

	/**
	 * 获取验证码
	 * 
	 * @param mContext
	 */

	public static RequestParams4GetMsgVerify getDefaultRequestBean(
			BaseApplication mContext, String mobileNo) {
		// Builds the 0002 verification-code request. Only the mobile number is added to the common
		// fields, and the bean is returned unsigned and unencrypted for the caller to serialize.
		RequestParams4GetMsgVerify request = new RequestParams4GetMsgVerify();
		initRequestBean(mContext, request);
		request.setFunCode(FUNC_GET_MSG_VERIFY);
		request.setMobileNo(mobileNo);
		return request;
	}

	/**
	 * This overload is told apart from the one above by its seven arguments. It builds the 0003
	 * registration request, sending the mobile number as userId. Both passwords, the random code
	 * and the recommender number go exactly as passed, with no hashing or encryption.
	 */
	public static RequestParams4UserRegister getDefaultRequestBean(
			BaseApplication mContext, String mobileNo, String pwd,
			String pay_pwd, String randNum, String userName,
			String recommendedNo) {
		RequestParams4UserRegister request = new RequestParams4UserRegister();
		initRequestBean(mContext, request);
		request.setFunCode(FUNC_USER_REGISTER);
		request.setUserId(mobileNo);
		request.setPasswd(pwd);
		request.setPayPwd(pay_pwd);
		request.setRandNum(randNum);
		request.setUserName(userName);
		request.setRecommendedNo(recommendedNo);
		return request;
	}

	/**
	 * Builds the 0012 merchant registration bean from thirty caller values. Only the two passwords
	 * are transformed, through encryptByMd5AndBASE64. The ID card, bank card and image fields go
	 * as passed, and no signature is computed here.
	 */
	public static RequestParams4UserReg merchantRegister(
			BaseApplication mContext, EncryptManager encryptManager,
			String mobileNo, String pwd, String pay_pwd, String randNum,
			String idCardNo, String userCategory, String merchantName,
			String provCode, String areaCode, String merAdress,
			String regNumber, String taxNumber, String businessScope,
			String openAcountNumber, String credImgA, String credImgB,
			String credImgC, String headImg, String businessLicense,
			String taxCard, String organCard, String openAccountLicense,
			String bankId, String bankUserName, String cardNo,
			String bankProvCode, String bankCityCode, String cardBranchBank,
			String terminalId, String realName) {
		RequestParams4UserReg request = new RequestParams4UserReg();
		initRequestBean(mContext, request);
		// The function code, org code, version, log type and later user_type are literals. Only
		// the caller's data varies between calls.
		request.setFunCode("0012");
		request.setMobKey(encryptManager.getMobKey());
		request.setOrg_code("0502");
		request.setVersion("1.0.0");
		request.setLog_type("1");
		request.setReal_name(realName);
		request.setLogin_name(mobileNo);
		// Both passwords go through encryptByMd5AndBASE64 instead of getEncryptDES. This differs
		// from the 0013 builders below, which DES-encrypt the ID card and bank card numbers and
		// send no password.
		request.setLogin_pwd(encryptManager.encryptByMd5AndBASE64(pwd));
		request.setPay_pwd(encryptManager.encryptByMd5AndBASE64(pay_pwd));
		request.setIdcard_no(idCardNo);
		// fee_rate_id, ext1 and ext2 are set to null. If the bean is serialized with a default
		// Gson, as the String builders in this class do, these null fields are omitted from the
		// JSON entirely.
		request.setFee_rate_id(null);
		request.setUser_category(userCategory);
		request.setMerchant_name(merchantName);
		request.setProv_code(provCode);
		request.setArea_code(areaCode);
		request.setMerchant_adress(merAdress);
		request.setRegister_number(regNumber);
		request.setTax_number(taxNumber);
		request.setBusiness_scope(businessScope);
		request.setOpen_acount_number(openAcountNumber);
		request.setCred_img_a(credImgA);
		request.setCred_img_b(credImgB);
		request.setCred_img_c(credImgC);
		request.setHead_img(headImg);
		request.setBusiness_license(businessLicense);
		request.setTax_card(taxCard);
		request.setOrgan_card(organCard);
		request.setOpen_account_license(openAccountLicense);
		request.setBank_id(bankId);
		request.setBank_user_name(bankUserName);
		request.setCard_no(cardNo);
		request.setBank_prov_code(bankProvCode);
		request.setBank_city_code(bankCityCode);
		request.setCard_branch_bank(cardBranchBank);
		request.setUser_type("1");
		request.setTerminal_id(terminalId);
		request.setRandNum(randNum);
		request.setExt1(null);
		request.setExt2(null);
		return request;
	}

	/**
	 * 企业注册完善信息数据
	 * 
	 * @return
	 */
	public static Request4regesterParams userRegisterperfectInfo(
			BaseApplication mContext, EncryptManager encryptManager,
			String merinfoid, String real_name, String cert_type,
			String idcard_no, String user_type, String terminal_id,
			String taccountid, String user_category, String bank_id,
			String bank_user_name, String card_no, String bank_prov_code,
			String bank_city_code, String card_branch_bank, String cred_img_a,
			String cred_img_b, String cred_img_c, String bank_img,
			String merchant_name, String prov_code, String area_code,
			String district, String merchant_adress, String register_number,
			String tax_number, String business_scope, String organ_code,
			String head_img, String business_license, String tax_card,
			String organ_card, String feerate, String expand_code,
			String upperlimits, String lowerlimits, String firstParty,
			String secondParty) {
		// Builds the 0013 enterprise completion bean. Unlike persionalUserRegiseter, which sends
		// the same code with user_type forced to "1", this one takes user_type from its caller and
		// adds the merchant, tax and organisation fields.
		Request4regesterParams params = new Request4regesterParams();
		initRequestBean(mContext, params);
		params.setFunCode("0013");
		params.setVersion("1.0.0");
		params.setUser_type(user_type);
		params.setMobKey(encryptManager.getMobKey());
		params.setReal_name(real_name);
		params.setCert_type(cert_type);
		// Only the ID card number and the bank card number are DES-encrypted. Names, region codes,
		// image references and fee or limit values go as the caller passes them.
		params.setIdcard_no(encryptManager.getEncryptDES(idcard_no));
		params.setTerminal_id(terminal_id);
		params.setTaccountid(taccountid);
		params.setUser_category(user_category);
		params.setBank_id(bank_id);
		params.setBank_user_name(bank_user_name);
		params.setCard_no(encryptManager.getEncryptDES(card_no));
		params.setBank_prov_code(bank_prov_code);
		params.setBank_city_code(bank_city_code);
		params.setCard_branch_bank(card_branch_bank);
		params.setCred_img_a(cred_img_a);
		params.setCred_img_b(cred_img_b);
		params.setCred_img_c(cred_img_c);
		params.setBank_img(bank_img);
		params.setMerchant_name(merchant_name);
		params.setProv_code(prov_code);
		params.setArea_code(area_code);
		params.setDistrict(district);
		params.setMerchant_adress(merchant_adress);
		params.setRegister_number(register_number);
		params.setTax_number(tax_number);
		params.setBusiness_scope(business_scope);
		params.setOrgan_code(organ_code);
		params.setHead_img(head_img);
		params.setBusiness_license(business_license);
		params.setTax_card(tax_card);
		params.setOrgan_card(organ_card);

		// Fee rate, expansion code, limits, merchant info id and the two party values are passed
		// through unchanged. They are shared in form with persionalUserRegiseter, so a change to
		// one builder usually needs the same change in the other.
		params.setFeerate(feerate);
		params.setExpand_code(expand_code);
		params.setUpperlimits(upperlimits);
		params.setLowerlimits(lowerlimits);
		params.setMerinfoid(merinfoid);
		params.setFirstParty(firstParty);
		params.setSecondParty(secondParty);
		return params;
	}

	/**
	 * 个人注册数据
	 * 
	 * @return
	 */
	public static RequesParamspersonalRegesiter persionalUserRegiseter(
			BaseApplication mContext, EncryptManager encryptManager,
			String real_name, String cert_type, String idcard_no,
			String terminal_id, String taccountid, String user_category,
			String bank_id, String bank_user_name, String card_no,
			String bank_prov_code, String bank_city_code,
			String card_branch_bank, String cred_img_a, String cred_img_b,
			String cred_img_c, String bank_img, String feerate,
			String upperlimits, String lowerlimits, String expand_code,
			String merinfoid, String firstParty, String secondParty) {
		// Builds the 0013 personal registration bean, with the same encrypted fields as the
		// enterprise builder but without merchant, tax or organisation fields. user_type is fixed
		// to "1" instead of coming from the caller.
		RequesParamspersonalRegesiter requestparams = new RequesParamspersonalRegesiter();
		initRequestBean(mContext, requestparams);
		requestparams.setFunCode("0013");
		requestparams.setVersion("1.0.0");
		requestparams.setUser_type("1");
		requestparams.setMobKey(encryptManager.getMobKey());
		requestparams.setReal_name(real_name);
		requestparams.setCert_type(cert_type);
		// The ID card and bank card numbers are the only values DES-encrypted. Any exception
		// thrown by getEncryptDES propagates, because nothing in this method catches it.
		requestparams.setIdcard_no(encryptManager.getEncryptDES(idcard_no));
		requestparams.setTerminal_id(terminal_id);
		requestparams.setTaccountid(taccountid);
		requestparams.setUser_category(user_category);
		requestparams.setBank_id(bank_id);
		requestparams.setBank_user_name(bank_user_name);
		requestparams.setCard_no(encryptManager.getEncryptDES(card_no));
		requestparams.setBank_prov_code(bank_prov_code);
		requestparams.setBank_city_code(bank_city_code);
		requestparams.setCard_branch_bank(card_branch_bank);
		requestparams.setCred_img_a(cred_img_a);
		requestparams.setCred_img_b(cred_img_b);
		requestparams.setCred_img_c(cred_img_c);
		requestparams.setBank_img(bank_img);
		requestparams.setFeerate(feerate);
		requestparams.setUpperlimits(upperlimits);
		requestparams.setLowerlimits(lowerlimits);
		requestparams.setExpand_code(expand_code);
		requestparams.setMerinfoid(merinfoid);
		requestparams.setFirstParty(firstParty);
		requestparams.setSecondParty(secondParty);
		return requestparams;
	}

	public static RequestParamsUserSetPwd getSetPwdRequestBean(
			BaseApplication mContext, EncryptManager encryptManager,
			String taccountId, String pwdType, String newPwd) {
		// Builds the 0524 password-setting bean, in which both the account id and the new password
		// are DES-encrypted while pwdType stays plain. getUpdatePayPwdRequestBean, under 0504,
		// sends its ids and passwords unencrypted.
		RequestParamsUserSetPwd requestPwd = new RequestParamsUserSetPwd();
		initRequestBean(mContext, requestPwd);
		requestPwd.setFunCode(FUNC_CODE_USER_PWD);
		requestPwd.setMobKey(encryptManager.getMobKey());
		requestPwd.setTaccountId(encryptManager.getEncryptDES(taccountId));
		requestPwd.setNewPwd(encryptManager.getEncryptDES(newPwd));
		requestPwd.setPwdType(pwdType);
		return requestPwd;
	}

	/**
	 * 获取应用列表
	 * 
	 * @param mContext
	 * @param mobileNum
	 * @return
	 */
	public static RequestParams4FunList getFunListRequestBean(
			BaseApplication mContext, String mobileNum) {
		// Builds the 0007 function-list request with the mobile number as the only added field.
		RequestParams4FunList request = new RequestParams4FunList();
		initRequestBean(mContext, request);
		request.setFunCode(FUNC_CODE_GET_APPS);
		request.setMobileNo(mobileNum);
		return request;
	}

	/**
	 * 获取产品列表
	 * 
	 * @param mContext
	 * @param mobileNum
	 * @return
	 */
	public static RequestParams4GetProduct getProductRequestBean(
			BaseApplication mContext, String mobileNum) {
		// Builds the product list request under 0203, carrying the mobile number in plain form.
		RequestParams4GetProduct request = new RequestParams4GetProduct();
		initRequestBean(mContext, request);
		request.setFunCode(FUNC_CODE_MOBILE_RECHARGE_PRODUCTS_QUERY2);
		request.setMobileNo(mobileNum);
		return request;
	}

	/**
	 * 手机充值归属地查询
	 * 
	 * @param mContext
	 * @param mobileNo
	 * @return
	 */
	public static RequestParams4GetMobileArea getMobileArea(
			BaseApplication mContext, String mobileNo) {
		// Builds the 0202 number-segment lookup with the plain mobile number.
		RequestParams4GetMobileArea request = new RequestParams4GetMobileArea();
		initRequestBean(mContext, request);
		request.setFunCode(FUNC_CODE_MOBILE_RECHARGE_CELL_SEGMENT_QUERY);
		request.setMobileNo(mobileNo);
		return request;
	}

	/**
	 * 充值下单
	 * 
	 * @param mContext
	 * @param userId
	 * @param orderAmt
	 * @return
	 */
	public static PayOrderRequestParams getPayOrder(BaseApplication mContext,
			String userId, String orderAmt, String orderId) {
		// Builds a 0102 order with operType 1, fixing res to "0" as most 0102 builders do.
		// getPhoneOrder and getFlightOrder set no res.
		PayOrderRequestParams request = new PayOrderRequestParams();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_ORDER_RECHARGE_MOBILE);
		request.setOperType(ORDER_OPERATE_TYPE_ORDER_PAYMENT);
		request.setUserId(userId);
		request.setOrderAmt(orderAmt);
		request.setOrderId(orderId);
		request.setRes("0");
		return request;
	}

	/**
	 * 话费充值下单
	 * 
	 * @param mContext
	 * @param userId
	 * @param orderAmt
	 * @param mobileNo
	 * @return
	 */
	public static RechargeOrderRequestParams getRechargeMobileOrder(
			BaseApplication mContext, String userId, String orderAmt,
			String mobileNo, String isSendSms, String notifyMobileNo,
			String noUsed) {
		// Builds the seven-argument 0102 mobile top-up order with operType 0. The number being
		// topped up goes in mobileNo, while notifyMobileNo is stored separately as mobileNum next
		// to the isSendSms flag.
		RechargeOrderRequestParams request = new RechargeOrderRequestParams();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_ORDER_RECHARGE_MOBILE);
		request.setOperType(ORDER_OPERATE_TYPE_MOBILE_RECHARGE);
		request.setUserId(userId);
		request.setOrderAmt(orderAmt);
		request.setMobileNo(mobileNo);
		request.setRes("0");
		request.setIsSendSms(isSendSms);
		request.setMobileNum(notifyMobileNo);
		return request;
	}

	/**
	 * 信用卡充值下单
	 * 
	 * @param mContext
	 * @param userId
	 * @param orderAmt
	 * @return
	 */
	public static CretidCardResponseParams getcretiCarOrder(
			BaseApplication mContext, EncryptManager encryptManager,
			String userId, String bankCardNO, String bankCardName,
			String bankCard_user_name, String orderAmt, String tuserCardId,
			String isUserCard, String isSendSms, String mobileNo,
			String taccountId, String feeAmt, String productId) {
		// Builds the 0102 card repayment order bean. Card number, card name, holder name, amount
		// and fee all go unencrypted, and only mobKey comes from the EncryptManager.
		CretidCardResponseParams request = new CretidCardResponseParams();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_ORDER_RECHARGE_MOBILE);
		request.setMobKey(encryptManager.getMobKey());
		request.setUserId(userId);
		request.setOrderAmt(orderAmt);
		// productId chooses operType: "1" gives 6, "2" gives 7 and anything else gives "8".
		// Because equals is called on productId, a null productId throws NullPointerException
		// here. The fallback "8" is the value on which getSearchCounterFee switches to its wallet
		// branch.
		if (productId.equals("1")) {
			request.setOperType(ORDER_OPERATE_TYPE_ORDER_CRETCARD); // 后台区分字段
		} else if (productId.equals("2")) {
			request.setOperType(ORDER_OPERATE_TYPE_ORDER_CARDCARD); // 后台区分字段
		} else {
			request.setOperType("8");
		}

		request.setRes("0");
		request.setBankCardNO(bankCardNO);
		request.setBankCardName(bankCardName);
		request.setBankCard_user_name(bankCard_user_name);
		request.setTuserCardId(tuserCardId);
		request.setIsUserCard(isUserCard);
		request.setIsSendSms(isSendSms);
		request.setMobileNum(mobileNo);
		request.setTaccountId(taccountId);
		request.setFeeAmt(feeAmt);
		request.setProductId(productId);
		return request;
	}

	/**
	 * 话费充值下单
	 * 
	 * @param mContext
	 * @param userId
	 * @param orderAmt
	 * @param mobileNo
	 * @return
	 */
	public static RechargeOrderRequestParams getRechargeMobileOrder(
			BaseApplication mContext, String userId, String orderAmt,
			String mobileNo, String payAmt, String payInfo) {
		// This six-argument overload is picked by its signature. It sends 0106 rather than 0102,
		// still with operType 0, and adds payAmt and payInfo in place of the SMS notification
		// fields.
		RechargeOrderRequestParams request = new RechargeOrderRequestParams();
		initRequestBean(mContext, request);
		request.setFunCode("0106");
		request.setOperType(ORDER_OPERATE_TYPE_MOBILE_RECHARGE);
		request.setUserId(userId);
		request.setOrderAmt(orderAmt);
		request.setRes("0");
		request.setMobileNo(mobileNo);
		request.setPayAmt(payAmt);
		request.setPayInfo(payInfo);
		return request;
	}

	/**
	 * 获取话费充值实时价格
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param mobileNumber
	 * @return
	 */
	public static String getCellRealPrice(BaseApplication mContext,
			EncryptManager encryptManager, String mobileNumber, String orderAmt) {
		// Builds and signs the 0205 real-time price request. The mobile number and amount are
		// DES-encrypted before the map is filled, so the signature covers their encrypted forms.
		RequestParams4RealPrice request = new RequestParams4RealPrice();
		initRequestBean(mContext, request);
		request.setFunCode("0205");
		request.setMobKey(encryptManager.getMobKey());
		request.setMobileNo(encryptManager.getEncryptDES(mobileNumber));
		request.setOrderAmt(encryptManager.getEncryptDES(orderAmt));
		// Eight names are signed: the five base fields, mobKey and the two encrypted values.
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "mobileNo", "orderAmt" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("mobileNo", request.getMobileNo());
		map.put("orderAmt", request.getOrderAmt());
		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
			// Unlike versionUpgrade, a signing failure here returns null instead of unsigned JSON,
			// so callers must check for null before sending.
			return null;
		}
		return new Gson().toJson(request);
	}

	/**
	 * QQ 充值下单
	 * 
	 * @param mContext
	 * @param userId
	 * @param orderAmt
	 * @param qqNo
	 * @return
	 */
	public static QqRechargeOrderRequestParams getQqOrder(
			BaseApplication mContext, String userId, String orderAmt,
			String qqNo) {
		// Builds a 0102 order with operType 2, carrying the QQ number and amount in plain form,
		// with res fixed to "0".
		QqRechargeOrderRequestParams request = new QqRechargeOrderRequestParams();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_ORDER_RECHARGE_MOBILE);
		request.setOperType(ORDER_OPERATE_TYPE_ORDER_QQ);
		request.setUserId(userId);
		request.setOrderAmt(orderAmt);
		request.setQqNo(qqNo);
		request.setRes("0");
		return request;
	}

	/**
	 * 用户登录
	 * 
	 * @return
	 */
	public static RequestParams4UserLogin getUserLoginBean(
			BaseApplication mContext, String username, String password,
			String pushUserId, String pushChannelId) {
		// Builds the 0004 login bean. The push user and channel ids travel alongside the user id
		// and password, and nothing is hashed or encrypted here.
		RequestParams4UserLogin request = new RequestParams4UserLogin();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_USER_LOGIN);
		request.setPushUserId(pushUserId);
		request.setPushChannelId(pushChannelId);
		request.setUserId(username);
		request.setPasswd(password);
		return request;
	}

	/**
	 * 订单分页列表
	 * 
	 * @param orderId
	 * @param orderState
	 * @param operType
	 * @param pageNo
	 * @param pageSize
	 * @param orderBy
	 * @return
	 */
	public static RequestParams4OrderList getOrderListRequest(
			BaseApplication mContext, String userId, String orderId,
			String orderState, String startDate, String endDate,
			String operType, String pageSize, String pageNo, String orderBy) {
		// Builds the 0501 order list bean. Every filter and paging value is passed through as
		// given, so an empty string and a null are sent differently depending on how the caller
		// serializes.
		RequestParams4OrderList request = new RequestParams4OrderList();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_QUERY_ORDERS);
		request.setOrderId(orderId);
		request.setUserId(userId);
		request.setOrderState(orderState);
		request.setStartDate(startDate);
		request.setEndDate(endDate);
		request.setOperType(operType);
		request.setPageSize(pageSize);
		request.setPageNo(pageNo);
		request.setOrderBy(orderBy);
		return request;
	}

	/**
	 * 账户余额查询
	 * 
	 * @param userId
	 * @return
	 */
	public static RequestParams4QueryAccountBlance queryAccountBalance(
			BaseApplication mContext, String userId) {
		// Builds the 0303 balance request keyed by user id.
		RequestParams4QueryAccountBlance request = new RequestParams4QueryAccountBlance();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_QUERY_ACCOUNT_BALANCE);
		request.setUserId(userId);
		return request;
	}

	/**
	 * 查询用户信息
	 * 
	 * @param mContext
	 * @param taccuntid
	 * @return
	 */
	public static RequestParams4QueryAccountBlance queryAccountBalanceInfo(
			BaseApplication mContext, String taccuntid) {
		// Reuses the balance bean class but sends 0508 with the account id instead of the user id.
		// This is the same code getRequestParams4TaccountInfo sends through its own bean type.
		RequestParams4QueryAccountBlance request = new RequestParams4QueryAccountBlance();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_QUERY_TACCOUNT);
		request.setTaccountId(taccuntid);
		return request;
	}

	/**
	 * 账户余额支付
	 * 
	 * @param torderId
	 * @param userId
	 * @param payPwd
	 * @return
	 */
	public static RequestParams4PayOrderAccount getPayOrderAccountRequestBean(
			BaseApplication mContext, String torderId, String userId,
			String payPwd) {
		// Builds the 0301 balance payment bean. The order id, user id and pay password are passed
		// unencrypted, and payType is left unset.
		RequestParams4PayOrderAccount request = new RequestParams4PayOrderAccount();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_PAY);
		request.setWorkey("123456789");
		request.setSign("");
		request.setTorderId(torderId);
		request.setUserId(userId);
		request.setPayPwd(payPwd);
		return request;
	}

	/**
	 * 划卡缴费
	 * 
	 * @param encryptManager
	 * @param cardBean
	 * @param currencyCode
	 * @param cardPwd
	 * @param userId
	 * @param torderId
	 * @return
	 */
	public static RequestParamboxpaymobile getpaymobileparams(
			BaseApplication mContext, EncryptManager encryptManager,
			CardBean cardBean, String currencyCode, String cardPwd,
			String userId, String torderId, String hard_type, String isSendSms,
			String notifyMobileNo) {
		// Builds the 0301 card-swipe payment bean with payType "1" by copying the swiped card's
		// fields out of CardBean. Only mobKey comes from EncryptManager: the card password, tracks
		// and PAN are copied as given and nothing is signed.
		RequestParamboxpaymobile request = new RequestParamboxpaymobile();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_PAY);
		request.setMobKey(encryptManager.getMobKey());
		request.setUserId(userId);
		request.setTorderId(torderId);
		request.setPayType("1");
		request.setRandomNumber(cardBean.getRandomNumber());
		request.setCurrencyCode(currencyCode);
		request.setFormatID(cardBean.getFormatID());
		request.setKsn(cardBean.getKsn());
		request.setEncTracks(cardBean.getEncTracks());
		// Track lengths are turned into decimal text with String.valueOf. For example, a length of
		// 37 becomes "37".
		request.setTrack1Length(String.valueOf(cardBean.getTrack1Length()));
		request.setTrack2Length(String.valueOf(cardBean.getTrack2Length()));
		request.setTrack3Length(String.valueOf(cardBean.getTrack3Length()));
		request.setMaskedPAN(cardBean.getMaskedPAN());
		request.setExpiryDate(cardBean.getExpiryDate());
		request.setCardHolderName(cardBean.getCardHolderName());
		request.setCardPwd(cardPwd);
		request.setTrack2(cardBean.getTrack2());
		request.setTrack3(cardBean.getTrack3());
		request.setField55(cardBean.getField55());
		request.setCardSeqNum(cardBean.getCardSeqNum());
		request.setDistinguish(hard_type);
		// chkmac is filled from the card's format ID, the same source used by every builder in
		// this class that sets chkmac.
		request.setChkmac(cardBean.getFormatID());
		request.setOrderAmt(cardBean.getPsamNo());
		/** 是否发送短信通知选项 （0:否；1：是） */
		request.setIsSendSms(isSendSms);
		/** 通知短信接受手机号 */
		request.setNotifyMobileNo(notifyMobileNo);
		// PIN length is copied last. getwalletPay builds the same card fields but never sets it.
		request.setPinLen(cardBean.getPinLen());
		return request;
	}

	/**
	 * 划卡缴费
	 * 
	 * @param encryptManager
	 * @param cardBean
	 * @param currencyCode
	 * @param cardPwd
	 * @param userId
	 * @param torderId
	 * @param hard_type
	 * @param phoneNum
	 * @return
	 */
	public static RequestParamboxpaymobile getpaymentparams(
			BaseApplication mContext, EncryptManager encryptManager,
			CardBean cardBean, String currencyCode, String cardPwd,
			String userId, String torderId, String hard_type, String phoneNum,
			String isSendSms, String notifyMobileNo) {
		// Builds the same 0301 card-swipe bean as getpaymobileparams, field by field, with payType
		// "1" and the SMS notification pair. A field added to one of these two builders has to be
		// added to the other to keep them alike.
		RequestParamboxpaymobile request = new RequestParamboxpaymobile();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_PAY);
		request.setMobKey(encryptManager.getMobKey());
		request.setUserId(userId);
		request.setTorderId(torderId);
		request.setPayType("1");
		request.setRandomNumber(cardBean.getRandomNumber());
		request.setCurrencyCode(currencyCode);
		request.setFormatID(cardBean.getFormatID());
		request.setKsn(cardBean.getKsn());
		request.setEncTracks(cardBean.getEncTracks());
		request.setTrack1Length(String.valueOf(cardBean.getTrack1Length()));
		request.setTrack2Length(String.valueOf(cardBean.getTrack2Length()));
		request.setTrack3Length(String.valueOf(cardBean.getTrack3Length()));
		request.setMaskedPAN(cardBean.getMaskedPAN());
		request.setExpiryDate(cardBean.getExpiryDate());
		request.setCardHolderName(cardBean.getCardHolderName());
		request.setCardPwd(cardPwd);
		request.setTrack2(cardBean.getTrack2());
		request.setTrack3(cardBean.getTrack3());
		request.setField55(cardBean.getField55());
		request.setCardSeqNum(cardBean.getCardSeqNum());
		request.setDistinguish(hard_type);
		request.setChkmac(cardBean.getFormatID());
		request.setOrderAmt(cardBean.getPsamNo());
		/**
		 * 是否发短信
		 */
		request.setIsSendSms(isSendSms);
		// The notification number goes into notifyMobileNo, the same field getpaymobileparams
		// fills.
		request.setNotifyMobileNo(notifyMobileNo);

		request.setPinLen(cardBean.getPinLen());
		return request;
	}

	/**
	 * 钱包划卡支付
	 */
	public static RequestParamswalletpay getwalletPay(BaseApplication mContext,
			EncryptManager encryptManager, CardBean cardBean,
			String currencyCode, String cardPwd, String taccountId,
			String feeAmt, String userId, String torderId, String hard_type) {
		// Builds a card-swipe top-up bean under 0304, the code that requesttUserRecharge also
		// sends. It adds taccountId and feeAmt to the card fields, sets no SMS or PIN length
		// fields and signs nothing.
		RequestParamswalletpay request = new RequestParamswalletpay();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_RECHARGE);
		request.setMobKey(encryptManager.getMobKey());
		request.setUserId(userId);
		request.setTaccountId(taccountId);
		request.setFeeAmt(feeAmt);
		request.setTorderId(torderId);
		request.setPayType("1");
		request.setRandomNumber(cardBean.getRandomNumber());
		request.setCurrencyCode(currencyCode);
		request.setFormatID(cardBean.getFormatID());
		request.setKsn(cardBean.getKsn());
		request.setEncTracks(cardBean.getEncTracks());
		request.setTrack1Length(String.valueOf(cardBean.getTrack1Length()));
		request.setTrack2Length(String.valueOf(cardBean.getTrack2Length()));
		request.setTrack3Length(String.valueOf(cardBean.getTrack3Length()));
		request.setMaskedPAN(cardBean.getMaskedPAN());
		request.setExpiryDate(cardBean.getExpiryDate());
		request.setCardHolderName(cardBean.getCardHolderName());
		request.setCardPwd(cardPwd);
		request.setTrack2(cardBean.getTrack2());
		request.setTrack3(cardBean.getTrack3());
		request.setField55(cardBean.getField55());
		request.setCardSeqNum(cardBean.getCardSeqNum());
		request.setDistinguish(hard_type);
		request.setChkmac(cardBean.getFormatID());
		request.setOrderAmt(cardBean.getPsamNo());
		return request;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param userId
	 * @return
	 */
	public static RequestParams4GetUserInfo getUserInfo(
			BaseApplication mContext, String userId) {
		// Builds the 0008 user query keyed by a plain user id.
		RequestParams4GetUserInfo request = new RequestParams4GetUserInfo();
		initRequestBean(mContext, request);
		request.setFunCode(FUNC_CODE_USER_QUERIES);
		request.setUserId(userId);
		return request;
	}

	/**
	 * 检查连接刷卡器是否已绑定
	 * 
	 * @param ksn
	 * @return
	 */
	public static RequestParams4CheckBox getBoxBindStatus(
			BaseApplication mContext, String ksn) {
		// Builds the 0305 bind-status check. The KSN goes in plain form and is the only added
		// field.
		RequestParams4CheckBox request = new RequestParams4CheckBox();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_CHECK_BOX_BIND_STATUS);
		request.setKsn(ksn);
		return request;
	}

	/**
	 * 绑定刷卡器
	 * 
	 * @param ksn
	 * @param userId
	 * @param tAcountId
	 * @return
	 */
	public static String bindBox(BaseApplication mContext,
			EncryptManager encryptManager, String ksn, String userId,
			String tAcountId) {
		// Builds, signs and serializes the 0306 bind request. The user and account ids are
		// DES-encrypted, while the KSN stays plain.
		RequestParams4BindBox request = new RequestParams4BindBox();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_BOX_BIND);
		request.setMobKey(encryptManager.getMobKey());
		request.setKsn(ksn);
		request.setUserId(encryptManager.getEncryptDES(userId));
		request.setTaccountId(encryptManager.getEncryptDES(tAcountId));
		// Nine names are signed: the five base fields, mobKey, ksn, userId and taccountId. userId
		// and taccountId are read back from the bean, so their encrypted forms are what gets
		// signed.
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "ksn", "userId", "taccountId" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("userId", request.getUserId());
		map.put("taccountId", request.getTaccountId());
		// ksn is put from the argument rather than from the getter. It is the same plain value
		// passed to setKsn above.
		map.put("ksn", ksn);
		String s = null;
		try {
			String sign = encryptManager.getMobResSign(paramNames, map);
			request.setSign(sign);
		} catch (Exception e) {
			// s is still null at this point, so a signing failure returns null with nothing
			// logged, and callers must check for null.
			return s;
		}
		s = new Gson().toJson(request);
		return s;
	}

	/**
	 * Same fields, encryption and signing as bindBox, but sends the literal code 0367, which has
	 * no constant above. On a signing failure it likewise returns null.
	 */
	public static String bindandUnBox(BaseApplication mContext,
			EncryptManager encryptManager, String ksn, String userId,
			String tAcountId) {
		RequestParams4BindBox request = new RequestParams4BindBox();
		initRequestBean(mContext, request);
		request.setFunCode("0367");
		request.setMobKey(encryptManager.getMobKey());
		request.setKsn(ksn);
		request.setUserId(encryptManager.getEncryptDES(userId));
		request.setTaccountId(encryptManager.getEncryptDES(tAcountId));
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "ksn", "userId", "taccountId" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("userId", request.getUserId());
		map.put("taccountId", request.getTaccountId());
		map.put("ksn", ksn);
		String s = null;
		try {
			String sign = encryptManager.getMobResSign(paramNames, map);
			request.setSign(sign);
		} catch (Exception e) {
			return s;
		}
		s = new Gson().toJson(request);
		return s;
	}

	/**
	 * Builds the 2003 card lookup bean from a swiped card. The PSAM number, PSAM PIN and KSN are
	 * DES-encrypted, while the tracks, masked PAN and terminal serial number are copied as given,
	 * and no signature is computed.
	 */
	public static BankNumRequestParams getBankNumRequest(
			BaseApplication mContext, EncryptManager encryptManager,
			CardBean cardBean, String Distinguish) {
		BankNumRequestParams request = new BankNumRequestParams();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_SEATCHBANKNUM);
		request.setMobKey(encryptManager.getMobKey());
		request.setPsamNo(encryptManager.getEncryptDES(cardBean.getPsamNo()));
		request.setPsamPin(encryptManager.getEncryptDES(cardBean.getPsamPin()));
		request.setPsamTrack(cardBean.getPsamTrack());
		request.setTerSerialNo(cardBean.getTerSerialNo());
		request.setRandomNumber(cardBean.getRandomNumber());
		request.setFormatID(cardBean.getFormatID());
		request.setKsn(encryptManager.getEncryptDES(cardBean.getKsn()));
		request.setEncTracks(cardBean.getEncTracks());
		request.setTrack1Length(String.valueOf(cardBean.getTrack1Length()));
		request.setTrack2Length(String.valueOf(cardBean.getTrack2Length()));
		request.setTrack3Length(String.valueOf(cardBean.getTrack3Length()));
		request.setMaskedPAN(cardBean.getMaskedPAN());
		request.setExpiryDate(cardBean.getExpiryDate());
		request.setCardHolderName(cardBean.getCardHolderName());
		request.setCardPwd(encryptManager.getEncryptDES("111111"));
		request.setDistinguish(Distinguish);
		request.setTrack2(cardBean.getTrack2());
		request.setTrack3(cardBean.getTrack3());

		return request;
	}

	/**
	 * Sets only the common fields and the order id. No function code is assigned here.
	 */
	public static RequestParams4MerOrder getMerOrderRequestBean(
			BaseApplication mContext, String orderId) {
		RequestParams4MerOrder request = new RequestParams4MerOrder();
		initRequestBean(mContext, request);
		request.setOrderId(orderId);
		return request;
	}

	/**
	 * 解绑刷卡器
	 * 
	 * @return
	 */
	public static RequestParams4UnbindBox unbindBox(BaseApplication mContext) {
		// Takes the user id and account id from the application's BaseBean instead of from
		// arguments, and sends both unencrypted. No function code is assigned here.
		RequestParams4UnbindBox request = new RequestParams4UnbindBox();
		initRequestBean(mContext, request);
		BaseBean bean = mContext.getBaseBean();
		request.setUserId(bean.getUserId());
		request.setTaccountId(bean.getTaccountId());
		return request;
	}

	/**
	 * 获取子账户明细列表
	 * 
	 * @param taccountId
	 * @param startDate
	 * @param endDate
	 * @param pageNum
	 * @param pageSize
	 * @param queryType
	 *            查询类型
	 * @return
	 */
	public static RequestParams4AccountList getAccountListRequestBean(
			BaseApplication mContext, String taccountId, String startDate,
			String endDate, String pageNum, String pageSize, String queryType) {
		// Builds the 0503 account detail bean. getRecordeListRequestBean below fills the same bean
		// class the same way under 9003.
		RequestParams4AccountList request = new RequestParams4AccountList();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_ACCOUNT_DETAILS);
		request.setTaccountId(taccountId);
		request.setPageNum(pageSize);
		request.setPageSize(pageNum);
		request.setStartDate(startDate);
		request.setEndDate(endDate);
		request.setQueryType(queryType);
		return request;
	}

	/**
	 * 查询投资消费记录
	 * 
	 * @param taccountId
	 * @param startDate
	 * @param endDate
	 * @param pageNum
	 * @param pageSize
	 * @param type
	 * @return
	 */
	public static RequestParams4AccountList getRecordeListRequestBean(
			BaseApplication mContext, String taccountId, String startDate,
			String endDate, String pageNum, String pageSize, String type) {
		// Builds the same paging bean as getAccountListRequestBean but under the literal code
		// 9003, with type as the query type.
		RequestParams4AccountList request = new RequestParams4AccountList();
		initRequestBean(mContext, request);
		request.setFunCode("9003");
		request.setTaccountId(taccountId);
		request.setPageNum(pageSize);
		request.setPageSize(pageNum);
		request.setStartDate(startDate);
		request.setEndDate(endDate);
		request.setQueryType(type);
		return request;
	}

	/**
	 * 修改支付密码
	 * 
	 * @param taccountId
	 * @param pwdType
	 * @param pwd
	 * @param newPwd
	 * @return
	 */
	public static RequestParams4PayPwdUpdate getUpdatePayPwdRequestBean(
			BaseApplication mContext, String taccountId, String pwdType,
			String pwd, String newPwd) {
		// Builds the 0504 pay-password change bean. The account id, both passwords and pwdType are
		// passed unencrypted.
		RequestParams4PayPwdUpdate request = new RequestParams4PayPwdUpdate();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_CHANGE_PWD);
		request.setTaccountId(taccountId);
		request.setPwdType(pwdType);
		request.setPwd(pwd);
		request.setNewPwd(newPwd);
		return request;
	}

	/**
	 * 刷卡充值
	 */
	public static String requesttUserRecharge(BaseApplication mContext,
			EncryptManager encryptManager, CardBean cardBean,
			String chargeType, String chargeAmt, String currencyCode,
			String cardPwd) {
		// Builds, signs and serializes the 0304 card-swipe recharge. The amount, card password,
		// account id and terminal serial number are DES-encrypted, while the card tracks and PSAM
		// fields go plain.
		RequestParams4UserRecharge request = new RequestParams4UserRecharge();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_RECHARGE);
		request.setChargeType(chargeType);
		request.setMobKey(encryptManager.getMobKey());
		request.setChargeAmt(encryptManager.getEncryptDES(chargeAmt));
		// The user and account ids come from the application's BaseBean rather than from
		// arguments. Only the account id is encrypted below.
		BaseBean baseBean = mContext.getBaseBean();
		request.setUserId(baseBean.getUserId());
		request.setFormatID(cardBean.getFormatID());
		request.setKsn(cardBean.getKsn());
		request.setEncTracks(cardBean.getEncTracks());
		request.setTrack1Length(String.valueOf(cardBean.getTrack1Length()));
		request.setTrack2Length(String.valueOf(cardBean.getTrack2Length()));
		request.setTrack3Length(String.valueOf(cardBean.getTrack3Length()));
		request.setRandomNumber(cardBean.getRandomNumber());
		request.setMaskedPAN(cardBean.getMaskedPAN());
		request.setExpiryDate(cardBean.getExpiryDate());
		request.setCardHolderName(cardBean.getCardHolderName());
		request.setCurrencyCode(currencyCode);
		request.setCardPwd(encryptManager.getEncryptDES(cardPwd));
		request.setTaccountId(encryptManager.getEncryptDES(baseBean
				.getTaccountId()));
		// The PSAM number, PIN and track are copied plain, and among these card-reader values only
		// the terminal serial number is encrypted.
		request.setPsamNo(cardBean.getPsamNo());
		request.setPsamPin(cardBean.getPsamPin());
		request.setPsamTrack(cardBean.getPsamTrack());
		request.setTerSerialNo(encryptManager.getEncryptDES(cardBean
				.getTerSerialNo()));
		// Twenty-six names are signed, and each appears once in the map below. A field added to
		// the request stays outside the signature unless it is added both here and to the map.
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "chargeType", "chargeAmt", "userId", "formatID",
				"ksn", "encTracks", "track1Length", "track2Length",
				"track3Length", "randomNumber", "maskedPAN", "expiryDate",
				"cardHolderName", "currencyCode", "cardPwd", "taccountId",
				"psamNo", "psamPin", "psamTrack", "terSerialNo" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("chargeType", request.getChargeType());
		map.put("chargeAmt", request.getChargeAmt());
		map.put("userId", request.getUserId());
		map.put("formatID", request.getFormatID());
		map.put("ksn", request.getKsn());
		map.put("encTracks", request.getEncTracks());
		map.put("track1Length", request.getTrack1Length());
		map.put("track2Length", request.getTrack2Length());
		map.put("track3Length", request.getTrack3Length());
		map.put("randomNumber", request.getRandomNumber());
		map.put("maskedPAN", request.getMaskedPAN());
		map.put("expiryDate", request.getExpiryDate());
		map.put("cardHolderName", request.getCardHolderName());
		map.put("currencyCode", request.getCurrencyCode());
		map.put("cardPwd", request.getCardPwd());
		map.put("taccountId", request.getTaccountId());
		map.put("psamNo", request.getPsamNo());
		map.put("psamPin", request.getPsamPin());
		map.put("psamTrack", request.getPsamTrack());
		map.put("terSerialNo", request.getTerSerialNo());
		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}
		GsonBuilder builder = new GsonBuilder();
		// 解决html特殊字符被解析的情况。
		Gson gson = builder.disableHtmlEscaping().create();
		return gson.toJson(request);
	}

	/**
	 * 白名单认证接口
	 * 
	 * @param taccountId
	 * @param bankAccount
	 * @param bankId
	 * @param drawName
	 * @param certType
	 * @param certCode
	 * @return
	 */
	public static RequestParams4Authentifizierung getRequestAuthentifizierung(
			BaseApplication mContext, String taccountId, String bankAccount,
			String bankId, String bankName, String drawName, String certType,
			String certCode) {
		// Builds the 0506 whitelist authentication bean. The bank account, bank id and name,
		// holder name and certificate type and number are all passed unencrypted.
		RequestParams4Authentifizierung request = new RequestParams4Authentifizierung();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_AUTHENT_NAME);
		request.setTaccountId(taccountId);
		request.setBankAccount(bankAccount);
		request.setBankId(bankId);
		request.setBankName(bankName);
		request.setDrawName(drawName);
		request.setCertType(certType);
		request.setCertCode(certCode);
		return request;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param taccountId
	 * @return
	 */
	public static RequestParams4TaccountInfo getRequestParams4TaccountInfo(
			BaseApplication mContext, String taccountId) {
		// Builds the 0508 account info bean with a plain account id.
		RequestParams4TaccountInfo request = new RequestParams4TaccountInfo();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_QUERY_TACCOUNT);
		request.setTaccountId(taccountId);
		return request;
	}

	/**
	 * pos 查询余额
	 * 
	 * @return
	 */
	public static String checkBalance(BaseApplication mContext,
			EncryptManager encryptManager, CardBean cardBean,
			String currencyCode, String cardPwd, String distinguish

	) {
		// Builds, signs and serializes the 2002 card-swipe balance query. The account and user ids
		// come from the application's BaseBean and are encrypted, along with the terminal serial
		// number and the card password.
		RequestParams4CheckBalance request = new RequestParams4CheckBalance();
		initRequestBean(mContext, request);
		request.setMobKey(encryptManager.getMobKey());
		request.setFunCode(FUN_CODE_CHECK_BALANCE);
		BaseBean baseBean = mContext.getBaseBean();
		String taccountId = baseBean.getTaccountId();
		String userID = baseBean.getUserId();
		request.setTaccountId(encryptManager.getEncryptDES(taccountId));
		request.setUserId(encryptManager.getEncryptDES(userID));
		request.setPsamNo(cardBean.getPsamNo());
		request.setPsamPin(cardBean.getPsamPin());
		request.setPsamTrack(cardBean.getPsamTrack());
		request.setRandomNumber(cardBean.getRandomNumber());
		request.setCurrencyCode(currencyCode);
		request.setTerSerialNo(encryptManager.getEncryptDES(cardBean
				.getTerSerialNo()));
		request.setFormatID(cardBean.getFormatID());
		request.setKsn(cardBean.getKsn());
		request.setEncTracks(cardBean.getEncTracks());
		request.setTrack1Length(String.valueOf(cardBean.getTrack1Length()));
		request.setTrack2Length(String.valueOf(cardBean.getTrack2Length()));
		request.setTrack3Length(String.valueOf(cardBean.getTrack3Length()));
		request.setMaskedPAN(cardBean.getMaskedPAN());
		request.setExpiryDate(cardBean.getExpiryDate());
		request.setCardHolderName(cardBean.getCardHolderName());
		request.setCardPwd(encryptManager.getEncryptDES(cardPwd));
		request.setDistinguish(distinguish);
		request.setTrack2(cardBean.getTrack2());
		request.setTrack3(cardBean.getTrack3());
		request.setField55(cardBean.getField55());
		request.setCardSeqNum(cardBean.getCardSeqNum());
		request.setChkmac(cardBean.getFormatID());

		// chkmac is first set from the format ID and then cleared unless distinguish is exactly
		// "3". For example, distinguish "0" sends no chkmac, and the map below reads null for it
		// too. Calling equals on distinguish throws NullPointerException when it is null.
		if (!distinguish.equals("3")) {
			request.setChkmac(null);
		}
		// Twenty-eight names are signed. cardSeqNum is set on the bean but is not among them, so
		// it travels outside the signature.
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "taccountId", "userId", "psamNo", "psamPin",
				"psamTrack", "randomNumber", "terSerialNo", "formatID", "ksn",
				"encTracks", "track1Length", "track2Length", "track3Length",
				"maskedPAN", "expiryDate", "cardHolderName", "cardPwd",
				"distinguish", "chkmac", "track2", "track3", "field55" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("taccountId", request.getTaccountId());
		map.put("userId", request.getUserId());
		map.put("psamNo", request.getPsamNo());
		map.put("psamPin", request.getPsamPin());
		map.put("psamTrack", request.getPsamTrack());
		map.put("randomNumber", request.getRandomNumber());
		map.put("terSerialNo", request.getTerSerialNo());
		map.put("formatID", request.getFormatID());
		map.put("ksn", request.getKsn());
		map.put("encTracks", request.getEncTracks());
		map.put("track1Length", request.getTrack1Length());
		map.put("track2Length", request.getTrack2Length());
		map.put("track3Length", request.getTrack3Length());
		map.put("maskedPAN", request.getMaskedPAN());
		map.put("expiryDate", request.getExpiryDate());
		map.put("cardHolderName", request.getCardHolderName());
		map.put("cardPwd", request.getCardPwd());
		map.put("distinguish", request.getDistinguish());
		map.put("chkmac", request.getChkmac());
		map.put("track2", request.getTrack2());
		map.put("track3", request.getTrack3());
		map.put("field55", request.getField55());

		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}
		return new Gson().toJson(request);
	}

	/**
	 * 划款返利子账户查询登陆
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param cardBean
	 * @param currencyCode
	 * @return
	 */
	public static String checkBalanceStatus(BaseApplication mContext,
			EncryptManager encryptManager, CardBean cardBean,
			String currencyCode) {
		// Builds, signs and serializes the 2001 sub-account status query. The card data and
		// currency code are copied plain, with no account ids, password or PSAM fields.
		RequestParams4CheckBalanceStatus request = new RequestParams4CheckBalanceStatus();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_CHECK_BALANCE_STATUS);
		request.setFormatID(cardBean.getFormatID());
		request.setKsn(cardBean.getKsn());
		request.setEncTracks(cardBean.getEncTracks());
		request.setTrack1Length(String.valueOf(cardBean.getTrack1Length()));
		request.setTrack2Length(String.valueOf(cardBean.getTrack2Length()));
		request.setTrack3Length(String.valueOf(cardBean.getTrack3Length()));
		request.setRandomNumber(cardBean.getRandomNumber());
		request.setMaskedPAN(cardBean.getMaskedPAN());
		request.setExpiryDate(cardBean.getExpiryDate());
		request.setCardHolderName(cardBean.getCardHolderName());
		request.setCurrencyCode(currencyCode);
		request.setMobKey(encryptManager.getMobKey());
		// Seventeen names are signed: the five base fields, mobKey, the card fields and
		// currencyCode.
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "formatID", "ksn", "encTracks", "track1Length",
				"track2Length", "track3Length", "randomNumber", "maskedPAN",
				"expiryDate", "cardHolderName", "currencyCode" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("formatID", request.getFormatID());
		map.put("ksn", request.getKsn());
		map.put("encTracks", request.getEncTracks());
		map.put("track1Length", request.getTrack1Length());
		map.put("track2Length", request.getTrack2Length());
		map.put("track3Length", request.getTrack3Length());
		map.put("randomNumber", request.getRandomNumber());
		map.put("maskedPAN", request.getMaskedPAN());
		map.put("expiryDate", request.getExpiryDate());
		map.put("cardHolderName", request.getCardHolderName());
		map.put("currencyCode", request.getCurrencyCode());
		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}
		return new Gson().toJson(request);
	}

	/**
	 * 基础bean 除了功能码提交
	 * 
	 * @param mContext
	 * @return
	 */
	public static BaseRequestParams getBaseRequestParams(
			BaseApplication mContext) {
		// Returns only the common fields, with no function code and no mobKey, for callers that
		// add those themselves.
		BaseRequestParams request = new BaseRequestParams();
		initRequestBean(mContext, request);
		return request;
	}

	/**
	 * 机票查询列表
	 * 
	 * @param mContext
	 * @param fromCityId
	 *            起始城市id
	 * @param toCityId
	 *            目的城市id
	 * @param flightDate
	 *            飞行日期
	 * @return
	 */

	public static RequestParams4QueryFlightList getQueryFlightList(
			BaseApplication mContext, String fromCityId, String toCityId,
			String flightDate) {
		// Builds the 5002 flight search bean. The flight date is stored in startDate.
		RequestParams4QueryFlightList request = new RequestParams4QueryFlightList();
		initRequestBean(mContext, request);
		request.setFromCityId(fromCityId);
		request.setToCityId(toCityId);
		request.setStartDate(flightDate);
		request.setFunCode(FUN_CODE_QUERY_FLIGHT_LIST);
		return request;
	}

	/**
	 * 机票联系人列表 登录注册记录列表
	 * 
	 * @param mContext
	 * @param userId
	 * @param funCode
	 * @return
	 */
	public static RequestParams4QueryByUserId getQueryByUserId(
			BaseApplication mContext, String userId, String funCode) {
		// The function code comes from the caller, so this one bean serves any list request keyed
		// by user id. A wrong code is sent as given.
		RequestParams4QueryByUserId request = new RequestParams4QueryByUserId();
		initRequestBean(mContext, request);
		request.setUserId(userId);
		request.setFunCode(funCode);
		return request;
	}

	/**
	 * 删除常用登陆记录
	 * 
	 * @param mContext
	 * @param userId
	 * @param registerId
	 * @return
	 */
	public static RequestParams4DeleteRegister getDeleteRegister(
			BaseApplication mContext, String userId, String registerId) {
		// Builds the 5004 delete-register bean with plain user and register ids.
		RequestParams4DeleteRegister request = new RequestParams4DeleteRegister();
		initRequestBean(mContext, request);
		request.setUserId(userId);
		request.setRegisterId(registerId);
		request.setFunCode(FUN_CODE_DELETE_REGISTER);
		return request;
	}

	/**
	 * 删除联系人
	 * 
	 * @param mContext
	 * @param userId
	 * @param contactsId
	 * @return
	 */
	public static RequestParams4DeleteContact getDeleteContact(
			BaseApplication mContext, String userId, String contactsId) {
		// Builds the 5007 delete-contact bean with plain user and contact ids.
		RequestParams4DeleteContact request = new RequestParams4DeleteContact();
		initRequestBean(mContext, request);
		request.setUserId(userId);
		request.setContactsId(contactsId);
		request.setFunCode(FUN_CODE_DELETE_CONTACT);
		return request;
	}

	/**
	 * 添加登录注册记录
	 * 
	 * @param mContext
	 * @param userId
	 *            操作人ID
	 * @param identityId
	 *            证件类型 1:身份证 2:护照 3:军人证 4:台湾通行证
	 * @param registerName
	 *            登记人姓名
	 * 
	 * @return
	 */
	public static RequestParams4AddRegister getAddRegister(
			BaseApplication mContext, String userId, String identityId,
			String registerName) {
		// Builds the 5005 add-register bean. The identity type and name are passed as given.
		RequestParams4AddRegister request = new RequestParams4AddRegister();
		initRequestBean(mContext, request);
		request.setUserId(userId);
		request.setIdentityId(identityId);
		request.setRegisterName(registerName);
		request.setFunCode(FUN_CODE_ADD_REGISTER);
		return request;
	}

	/**
	 * 添加联系人
	 * 
	 * @param mContext
	 * @param userId
	 * @param contactsName
	 *            常用联系人姓名
	 * @param contactsMobile
	 *            常用联系人电话
	 * @param contactsEmail
	 *            常用联系人email
	 * @param other
	 *            证件类型-证件号码 1:身份证 2:护照 3:军人证 4:台湾通行证
	 * @return
	 */
	public static RequestParams4AddContact getAddContact(
			BaseApplication mContext, String userId, String contactsName,
			String contactsMobile, String contactsEmail, String other) {
		// Builds the 5008 add-contact bean. other carries the combined document type and number
		// text exactly as the caller formats it.
		RequestParams4AddContact request = new RequestParams4AddContact();
		initRequestBean(mContext, request);
		request.setUserId(userId);
		request.setContactsName(contactsName);
		request.setContactsMobile(contactsMobile);
		request.setContactsEmail(contactsEmail);
		request.setOther(other);
		request.setFunCode(FUN_CODE_ADD_CONTACT);
		return request;
	}

	/**
	 * 根据游戏ID查找游戏产品信息
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param res
	 * @return
	 */
	public static String getGameProduct(BaseApplication mContext,
			EncryptManager encryptManager, String res, String pageSize,
			String pageNo) {
		// Builds, signs and serializes the 4008 game product query. Only res is signed among the
		// added fields, so pageSize and pageNo travel outside the signature.
		RequestParams4CheckGames requestParams4CheckGames = new RequestParams4CheckGames();
		initRequestBean(mContext, requestParams4CheckGames);
		requestParams4CheckGames.setFunCode(FUN_CODE_CHECK_GAMES);
		requestParams4CheckGames.setRes(res);
		requestParams4CheckGames.setPageSize(pageSize);
		requestParams4CheckGames.setPageNo(pageNo);
		requestParams4CheckGames.setMobKey(encryptManager.getMobKey());
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "res" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", requestParams4CheckGames.getSeq());
		map.put("funCode", requestParams4CheckGames.getFunCode());
		map.put("IMEI", requestParams4CheckGames.getIMEI());
		map.put("MAC", requestParams4CheckGames.getMAC());
		map.put("IP", requestParams4CheckGames.getIP());
		map.put("mobKey", requestParams4CheckGames.getMobKey());
		map.put("res", requestParams4CheckGames.getRes());

		try {
			String sign = encryptManager.getMobResSign(paramNames, map);
			requestParams4CheckGames.setSign(sign);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}
		return new Gson().toJson(requestParams4CheckGames);
	}

	/**
	 * 根据游戏点卡ID查询游戏区域服务器信息
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param gameID
	 * @return
	 */
	public static String getGameArea(BaseApplication mContext,
			EncryptManager encryptManager, String gameID) {
		// Builds, signs and serializes the 4007 game area query. gameId is the only added field
		// and is signed.
		RequestParams4GameArea request = new RequestParams4GameArea();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_GAMES_AREA);
		request.setGameId(gameID);
		request.setMobKey(encryptManager.getMobKey());
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "gameId" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("gameId", request.getGameId());
		try {
			String sign = encryptManager.getMobResSign(paramNames, map);
			request.setSign(sign);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}
		return new Gson().toJson(request);
	}

	/**
	 * 固话充值下单
	 * 
	 * @param mContext
	 * @param userId
	 * @param orderAmt
	 * @param fixedTelCode
	 * @param fixedTelNum
	 * @param ispType
	 * @param provCode
	 * @param areaCode
	 * @return
	 */
	public static PhoneRechargeOrderRequestParams getPhoneOrder(
			BaseApplication mContext, String userId, String orderAmt,
			String fixedTelCode, String fixedTelNum, String ispType,
			String provCode, String areaCode) {
		// Builds a 0102 order with operType 5 for a fixed line. It sets no res, unlike most other
		// 0102 builders.
		PhoneRechargeOrderRequestParams request = new PhoneRechargeOrderRequestParams();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_ORDER_RECHARGE_MOBILE);
		request.setOperType(ORDER_OPERATE_TYPE_ORDER_PHONE);
		request.setUserId(userId);
		request.setOrderAmt(orderAmt);
		request.setFixedTelCode(fixedTelCode);
		request.setFixedTelNum(fixedTelNum);
		request.setIspType(ispType);
		request.setProvCode(provCode);
		request.setAreaCode(areaCode);
		return request;
	}

	/**
	 * 固话详细渠道列表
	 * 
	 * @param mContext
	 * @param ispType
	 * @param provCode
	 * @param areaCode
	 * @return
	 */
	public static RequestParams4PhoneRecharge getPhoneRecharge(
			BaseApplication mContext, String ispType, String provCode,
			String areaCode) {
		// Builds the 6002 fixed-line product query from ISP type, province and area code.
		RequestParams4PhoneRecharge request = new RequestParams4PhoneRecharge();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_QUERY_PHONE_PRODUCTS);
		request.setIspType(ispType);
		request.setProvCode(provCode);
		request.setAreaCode(areaCode);
		return request;
	}

	/**
	 * 机票
	 * 
	 * @param mContext
	 * @param userId
	 * @param orderAmt
	 * @return
	 */
	public static FlightOrderRequestParams getFlightOrder(
			BaseApplication mContext, String userId, String orderAmt) {
		// Builds a 0102 order with operType 4, carrying only the user id and amount, and no res.
		FlightOrderRequestParams request = new FlightOrderRequestParams();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_ORDER_RECHARGE_MOBILE);
		request.setOperType(ORDER_OPERATE_TYPE_ORDER_FLIGHT);
		request.setUserId(userId);
		request.setOrderAmt(orderAmt);
		return request;
	}

	/**
	 * 查询订单
	 * 
	 * @param mContext
	 * @param orderId
	 * @param userId
	 * @return
	 */
	public static OrderRequestParams getOrder(BaseApplication mContext,
			String orderId, String userId) {
		// Builds the 0105 order query with plain order and user ids.
		OrderRequestParams request = new OrderRequestParams();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_ORDER_TWO);
		request.setUserId(userId);
		request.setOrderId(orderId);
		return request;
	}

	/**
	 * 查询交易明细列表
	 */
	public static RequestParams4TransactionList getTransactionList(
			BaseApplication mContext, String torderId, String taccountId,
			String orderState, String startDate, String endDate, String type,
			String pageSize, String pageNo) {
		// Builds the 0510 transaction list bean. Every filter and paging value is passed through
		// unencrypted.
		RequestParams4TransactionList request = new RequestParams4TransactionList();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_AUTH_TRANSACTION);
		request.setTorderId(torderId);
		request.setTaccountId(taccountId);
		request.setOrderState(orderState);
		request.setStartDate(startDate);
		request.setEndDate(endDate);
		request.setType(type);
		request.setPageSize(pageSize);
		request.setPageNo(pageNo);
		return request;
	}

	/**
	 * 确认小额打款验证结果
	 * 
	 * @param mContext
	 * @param tmerDrawId
	 * @param verufyAmt
	 * @return
	 */
	public static RequestParams4AuthBankConfirm getRequestParams4AuthBankConfirm(
			BaseApplication mContext, String tmerDrawId, String verufyAmt) {
		// Builds the 0509 bean that confirms the small verification deposit amount.
		RequestParams4AuthBankConfirm request = new RequestParams4AuthBankConfirm();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_AUTH_BANK_CONFIRM);
		request.setTmerDrawId(tmerDrawId);
		request.setVerufyAmt(verufyAmt);
		return request;
	}

	/**
	 * 提现申请
	 * 
	 * @return
	 */
	public static RequestParams4WithdrawApply getWithdrawApply(
			BaseApplication mContext, String taccountId, String balance,
			String tmerDrawId, String payPwd, String transCount) {
		// Builds the 0507 withdrawal bean. The pay password and amounts go unencrypted.
		RequestParams4WithdrawApply request = new RequestParams4WithdrawApply();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_AUTH_WITHDRAW_APPLY);
		request.setTmerDrawId(tmerDrawId);
		request.setTaccountId(taccountId);
		request.setBalance(balance);
		request.setPayPwd(payPwd);
		request.setTransCount(transCount);
		return request;
	}

	/**
	 * 游戏点卡充值
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param gameId
	 * @param itemNum
	 * @param gameUserId
	 * @param gameArea
	 * @param gameSrv
	 * @param inprice
	 * @param perValue
	 * @return
	 */
	public static String getRechargeGameOrder(BaseApplication mContext,
			EncryptManager encryptManager, String gameId, String itemNum,
			String gameUserId, String gameArea, String gameSrv,
			String inprice, String perValue) {
		// Builds, signs and serializes a 0102 game card order with operType "3". The order total
		// is computed here rather than taken from the caller.
		RequestParams4RechargeGameOrder request = new RequestParams4RechargeGameOrder();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_ORDER_RECHARGE_MOBILE);
		BaseBean baseBean = mContext.getBaseBean();

		// The user id comes from the application's BaseBean, not from an argument, and is
		// DES-encrypted before signing.
		String userID = baseBean.getUserId();
		request.setUserId(encryptManager.getEncryptDES(userID));
		// perValue and itemNum must be decimal integer strings. Integer.parseInt throws
		// NumberFormatException on null, empty or non-numeric text, and the exception reaches the
		// caller because nothing here catches it.
		int intPerValue = Integer.parseInt(perValue);
		int intItemNum = Integer.parseInt(itemNum);

		// The total is face value times quantity in int arithmetic: perValue "50" and itemNum "3"
		// give "150". A product above 2147483647 wraps to a negative number without any exception.
		String orderAmt = String.valueOf(intPerValue * intItemNum);
		request.setOrderAmt(encryptManager.getEncryptDES(orderAmt)); // 支付总金额
		request.setOperType("3");
		request.setRes("0");
		request.setGameId(gameId);
		request.setItemNum(itemNum);
		request.setGameUserId(gameUserId);
		request.setGameArea(gameArea);
		request.setGameSrv(gameSrv);
		request.setInprice(inprice);
		request.setPerValue(perValue);
		request.setMobKey(encryptManager.getMobKey());
		// Twelve names are signed. gameArea, gameSrv, inprice and perValue are sent but are not
		// covered by the signature.
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "userId", "orderAmt", "operType", "gameId",
				"itemNum", "gameUserId" };

		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("userId", request.getUserId());
		map.put("orderAmt", request.getOrderAmt()); // 支付总金额
		map.put("operType", request.getOperType());
		map.put("gameId", request.getGameId());
		map.put("itemNum", request.getItemNum());
		map.put("gameUserId", request.getGameUserId());
		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}
		return new Gson().toJson(request);
	}

	/** 2.0划卡支付下单 **/
	public static String getCustomerPayBean(BaseApplication mContext,
			EncryptManager encryptManager, CardBean cardBean, String orderAmt,
			String pwd, String distinguish, String mobile, String longitude,
			String latitude) {
		// Builds, signs and serializes the 7001 card-swipe payment. The account id, user id,
		// amount, terminal serial number and card password are DES-encrypted, and the currency
		// code is the fixed literal "156".
		RequestParams4CustomerPay request = new RequestParams4CustomerPay();
		initRequestBean(mContext, request);
		request.setPinLen(cardBean.getPinLen());
		request.setFunCode(FUN_CODE_POS_CUSTOMER_PAY);
		request.setMobKey(encryptManager.getMobKey());
		BaseBean baseBean = mContext.getBaseBean();
		String taccountID = baseBean.getTaccountId();
		String userID = baseBean.getUserId();
		request.setTaccountId(encryptManager.getEncryptDES(taccountID));
		request.setUserId(encryptManager.getEncryptDES(userID));
		request.setPsamNo(cardBean.getPsamNo());
		request.setPsamPin(cardBean.getPsamPin());
		request.setPsamTrack(cardBean.getPsamTrack());
		request.setRandomNumber(cardBean.getRandomNumber());
		request.setOrderAmt(encryptManager.getEncryptDES(orderAmt)); // 支付总金额
		request.setCurrencyCode("156");
		request.setTerSerialNo(encryptManager.getEncryptDES(cardBean
				.getPsamNo()));
		request.setFormatID(cardBean.getFormatID());
		request.setKsn(cardBean.getKsn());
		request.setEncTracks(cardBean.getEncTracks());
		request.setTrack1Length(String.valueOf(cardBean.getTrack1Length()));
		request.setTrack2Length(String.valueOf(cardBean.getTrack2Length()));
		request.setTrack3Length(String.valueOf(cardBean.getTrack3Length()));
		request.setMaskedPAN(cardBean.getMaskedPAN()); // 账号
		request.setExpiryDate(cardBean.getExpiryDate());
		request.setCardHolderName(cardBean.getCardHolderName());
		request.setCardPwd(encryptManager.getEncryptDES(pwd));
		request.setDistinguish(distinguish);
		request.setNotifyMobile(mobile);
		request.setLatitude(latitude);
		request.setLongitude(longitude);
		request.setField55(cardBean.getField55());
		request.setTrack2(cardBean.getTrack2());
		request.setTrack3(cardBean.getTrack3());
		request.setCardSeqNum(cardBean.getCardSeqNum());
		request.setChkmac(cardBean.getFormatID());
		// chkmac is kept except when distinguish is "0" or "4". Because the literal comes first, a
		// null distinguish does not throw and keeps chkmac. This differs from checkBalance, which
		// keeps chkmac only for "3".
		if ("0".equals(distinguish) || "4".equals(distinguish)) {
			request.setChkmac(null);
		}
		// For distinguish "3", the card's random number is replaced by a fixed literal. The
		// replacement happens before the map is filled, so the signature and the JSON carry the
		// same value.
		if ("3".equals(distinguish)) {
			request.setRandomNumber("2156123152sdfs1f2312");

		}
		// Twenty-nine names are signed. cardSeqNum, pinLen, notifyMobile, latitude and longitude
		// are sent but are not covered by the signature.
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "taccountId", "userId", "psamNo", "psamPin",
				"psamTrack", "randomNumber", "orderAmt", "terSerialNo",
				"formatID", "ksn", "encTracks", "track1Length", "track2Length",
				"track3Length", "maskedPAN", "expiryDate", "cardHolderName",
				"cardPwd", "distinguish", "chkmac", "track2", "track3",
				"field55" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("taccountId", request.getTaccountId());
		map.put("userId", request.getUserId());
		map.put("psamNo", request.getPsamNo());
		map.put("psamPin", request.getPsamPin());
		map.put("psamTrack", request.getPsamTrack());
		map.put("randomNumber", request.getRandomNumber());
		map.put("orderAmt", request.getOrderAmt()); // 支付总金额
		map.put("terSerialNo", request.getTerSerialNo());
		map.put("formatID", request.getFormatID());
		map.put("ksn", request.getKsn());
		map.put("encTracks", request.getEncTracks());
		map.put("track1Length", request.getTrack1Length());
		map.put("track2Length", request.getTrack2Length());
		map.put("track3Length", request.getTrack3Length());
		map.put("maskedPAN", request.getMaskedPAN());
		map.put("expiryDate", request.getExpiryDate());
		map.put("cardHolderName", request.getCardHolderName());
		map.put("cardPwd", request.getCardPwd());
		map.put("distinguish", request.getDistinguish());
		map.put("chkmac", request.getChkmac());
		map.put("track2", request.getTrack2());
		map.put("track3", request.getTrack3());
		map.put("field55", request.getField55());

		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}

		return new Gson().toJson(request);

	}

	/*
	 * 获取M-POS账单列表
	 */
	public static String getM_POSOrderList(BaseApplication mContext,
			EncryptManager encryptManager, String startDate, String endDate,
			String orderState, String type, String pageSize, String pageNO) {
		// Builds, signs and serializes the 7004 M-POS bill list. The account id comes from the
		// application's BaseBean and is encrypted, and it is the only added field that is signed.
		// Dates, state, type and paging go plain and unsigned.
		RequestParams4M_POSList request = new RequestParams4M_POSList();
		initRequestBean(mContext, request);
		request.setFunCode("7004");
		request.setMobKey(encryptManager.getMobKey());
		BaseBean baseBean = mContext.getBaseBean();
		String taccountID = baseBean.getTaccountId();
		request.setTaccountId(encryptManager.getEncryptDES(taccountID));
		request.setStartDate(startDate);
		request.setEndDate(endDate);
		request.setOrderState(orderState);
		request.setType(type);
		request.setPageSize(pageSize);
		request.setPageNo(pageNO);
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "taccountId" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("taccountId", request.getTaccountId());
		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}

		return new Gson().toJson(request);

	}

	/*
	 * 获取M-POS订单详情
	 */
	public static String getM_POSOrderDetail(BaseApplication mContext,
			EncryptManager encryptManager, String torderID, String funcode) {
		// The function code comes from the caller, while the account id is taken from the
		// application's BaseBean and encrypted. Both are covered by the signature along with the
		// order id.
		RequestParams4M_POSDetail request = new RequestParams4M_POSDetail();
		initRequestBean(mContext, request);
		request.setFunCode(funcode);
		request.setMobKey(encryptManager.getMobKey());
		BaseBean baseBean = mContext.getBaseBean();
		String taccountID = baseBean.getTaccountId();
		request.setTaccountId(encryptManager.getEncryptDES(taccountID));
		request.setTorderId(torderID);
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "taccountId", "torderId" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("taccountId", request.getTaccountId());
		map.put("torderId", request.getTorderId());

		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}

		return new Gson().toJson(request);

	}

	/*
	 * 撤销
	 */

	public static String getM_POSOrderRevocation(BaseApplication mContext,
			EncryptManager encryptManager, String TOrdreID, CardBean cardBean,
			String pwd, String distinguish) {
		// Builds, signs and serializes the 7002 revocation with the full card data. chkmac is kept
		// for every distinguish value, unlike the pay and balance builders, which clear it in some
		// cases.
		RequestParams4M_POSOrderRevocation request = new RequestParams4M_POSOrderRevocation();
		initRequestBean(mContext, request);
		request.setFunCode("7002");
		request.setMobKey(encryptManager.getMobKey());
		BaseBean baseBean = mContext.getBaseBean();
		String taccountID = baseBean.getTaccountId();
		String userID = baseBean.getUserId();
		request.setTaccountId(encryptManager.getEncryptDES(taccountID));
		request.setUserId(encryptManager.getEncryptDES(userID));
		request.setPsamNo(cardBean.getPsamNo());
		request.setPsamPin(cardBean.getPsamPin());
		request.setPsamTrack(cardBean.getPsamTrack());
		request.setRandomNumber(cardBean.getRandomNumber());
		request.setTorderId(TOrdreID);
		request.setTerSerialNo(encryptManager.getEncryptDES(cardBean
				.getPsamNo()));
		request.setFormatID(cardBean.getFormatID());
		request.setKsn(cardBean.getKsn());
		request.setEncTracks(cardBean.getEncTracks());
		// Appending "" gives the same decimal text as the String.valueOf calls elsewhere; a length
		// of 0, for example, becomes "0".
		request.setTrack1Length(cardBean.getTrack1Length() + "");
		request.setTrack2Length(cardBean.getTrack2Length() + "");
		request.setTrack3Length(cardBean.getTrack3Length() + "");
		request.setMaskedPAN(cardBean.getMaskedPAN()); // 账号
		request.setExpiryDate(cardBean.getExpiryDate());
		request.setCardHolderName(cardBean.getCardHolderName());
		request.setCardPwd(encryptManager.getEncryptDES(pwd));
		request.setDistinguish(distinguish);
		request.setField55(cardBean.getField55());
		request.setTrack2(cardBean.getTrack2());
		request.setTrack3(cardBean.getTrack3());
		request.setCardSeqNum(cardBean.getCardSeqNum());
		request.setChkmac(cardBean.getFormatID());
		request.setPinLen(cardBean.getPinLen());

		// Twenty-nine names are signed. cardSeqNum and pinLen are sent but are not covered by the
		// signature.
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "taccountId", "userId", "psamNo", "psamPin",
				"psamTrack", "randomNumber", "torderId", "terSerialNo",
				"formatID", "ksn", "encTracks", "track1Length", "track2Length",
				"track3Length", "maskedPAN", "expiryDate", "cardHolderName",
				"cardPwd", "distinguish", "chkmac", "track2", "track3",
				"field55" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("taccountId", request.getTaccountId());
		map.put("userId", request.getUserId());
		map.put("psamNo", request.getPsamNo());
		map.put("psamPin", request.getPsamPin());
		map.put("psamTrack", request.getPsamTrack());
		map.put("randomNumber", request.getRandomNumber());
		map.put("torderId", request.getTorderId());
		map.put("terSerialNo", request.getTerSerialNo());
		map.put("formatID", request.getFormatID());
		map.put("ksn", request.getKsn());
		map.put("encTracks", request.getEncTracks());
		map.put("track1Length", request.getTrack1Length());
		map.put("track2Length", request.getTrack2Length());
		map.put("track3Length", request.getTrack3Length());
		map.put("maskedPAN", request.getMaskedPAN());
		map.put("expiryDate", request.getExpiryDate());
		map.put("cardHolderName", request.getCardHolderName());
		map.put("cardPwd", request.getCardPwd());
		map.put("distinguish", request.getDistinguish());
		// track2 is put before chkmac here, unlike the paramNames order. A HashMap keeps no order,
		// so this makes no difference to what is signed.
		map.put("track2", request.getTrack2());
		map.put("chkmac", request.getChkmac());
		map.put("track3", request.getTrack3());
		map.put("field55", request.getField55());
		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}

		return new Gson().toJson(request);

	}

	/**
	 * 上传签名请求
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param torderId
	 * @param merId
	 * @param transTime
	 * @param funcode
	 * @return
	 */
	public static String uploadPicture(BaseApplication mContext,
			EncryptManager encryptManager, String torderId, String merId,
			String transTime, String funcode, String signFileName) {
		// Builds, signs and serializes the 7007 signature-image upload. The account id, order id
		// and sign file name are DES-encrypted, while merId and transTime go plain and unsigned.
		RequestParams4UploadPicture request = new RequestParams4UploadPicture();
		initRequestBean(mContext, request);
		request.setFunCode("7007");
		request.setMobKey(encryptManager.getMobKey());
		BaseBean baseBean = mContext.getBaseBean();
		String taccountID = baseBean.getTaccountId();
		baseBean.getUserId();
		request.setTaccountId(encryptManager.getEncryptDES(taccountID));
		request.setTorderId(encryptManager.getEncryptDES(torderId));
		request.setMerId(merId);
		request.setTransTime(transTime);
		request.setSignFileName(encryptManager.getEncryptDES(signFileName));

		// Only the account id and the order id among the added fields are signed, in their
		// encrypted forms.
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "taccountId", "torderId" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("taccountId", request.getTaccountId());
		map.put("torderId", request.getTorderId());
		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}

		return new Gson().toJson(request);
	}

	/**
	 * 数字证书
	 */

	public static String uploadPicture(BaseApplication mContext,
			EncryptManager encryptManager) {
		// This overload is chosen by its two arguments. It uses the same bean class but sends 0523
		// with only the base fields and mobKey, all of them signed.
		RequestParams4UploadPicture request = new RequestParams4UploadPicture();
		initRequestBean(mContext, request);
		request.setFunCode("0523");
		request.setMobKey(encryptManager.getMobKey());
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}

		return new Gson().toJson(request);
	}

	/**
	 * 获取地区信息
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @return
	 */
	public static String getSubRegionInfo(BaseApplication mContext,
			EncryptManager encryptManager, int parentId) {
		// Builds, signs and serializes the 0517 region list. parentId arrives as an int and is
		// turned into text, so 0 becomes "0".
		RequestParams4RegionList request = new RequestParams4RegionList();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_REGION_LIST);
		request.setMobKey(encryptManager.getMobKey());
		request.setParentId(parentId + "");
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "parentId" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("parentId", request.getParentId());

		try {
			String temp = encryptManager.getMobResSign(paramNames, map);
			request.setSign(temp);
		} catch (Exception e) {
		}
		return new Gson().toJson(request);

	}

	/**
	 * 按上级ID查询区域信息（功能码0522）
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param parentID
	 * @return
	 */

	public static String getCMCC(BaseApplication mContext,
			EncryptManager encryptManager, int parentID) {
		// Builds exactly the same signed region request as getSubRegionInfo, but under the literal
		// code 0522.
		RequestParams4RegionList request = new RequestParams4RegionList();
		initRequestBean(mContext, request);
		request.setFunCode("0522");
		request.setMobKey(encryptManager.getMobKey());
		request.setParentId(parentID + "");
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "parentId" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("parentId", request.getParentId());

		try {
			String temp = encryptManager.getMobResSign(paramNames, map);
			request.setSign(temp);
		} catch (Exception e) {
		}
		return new Gson().toJson(request);

	}

	/**
	 * 获取所有银行信息
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @return
	 */
	public static String getAllBankInfo(BaseApplication mContext,
			EncryptManager encryptManager) {
		// Builds, signs and serializes the 0520 bank list with only the base fields and mobKey.
		BaseRequestParams request = new BaseRequestParams();
		initRequestBean(mContext, request);
		request.setFunCode("0520");
		request.setMobKey(encryptManager.getMobKey());
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}

		return new Gson().toJson(request);
	}

	/**
	 * 
	 * 获取所有银行卡（wx 、zfb）
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param productId
	 * @return
	 */
	public static String getAllTransferBankInfo(BaseApplication mContext,
			EncryptManager encryptManager, String productId) {
		// Builds, signs and serializes the 0530 bank list. productId is sent but is not among the
		// signed names.
		TrasfedBankListResuqestParams request = new TrasfedBankListResuqestParams();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_CREAALLTBANK);
		request.setMobKey(encryptManager.getMobKey());
		request.setProductId(productId);
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}

		return new Gson().toJson(request);
	}

	/**
	 * 获取常用联系人信息
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param productId
	 * @return
	 */
	public static RequestSearchCommonManParams getSearchCommonManList(
			BaseApplication mContext, EncryptManager encryptManager,
			String taccountId, String productId) {
		// Builds the 0531 contact list bean. Both the account id and the product id are
		// DES-encrypted, and no signature is computed here.
		RequestSearchCommonManParams request = new RequestSearchCommonManParams();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_CREACOMMONMAN);
		request.setMobKey(encryptManager.getMobKey());
		request.setTaccountId(encryptManager.getEncryptDES(taccountId));
		request.setProductId(encryptManager.getEncryptDES(productId));
		return request;
	}

	/**
	 * 获取注册协议
	 * 
	 * @param context
	 * @param encryptManager
	 * @return
	 */
	public static RequestProtocolParams getRegistProtocol(
			BaseApplication context, EncryptManager encryptManager,
			String firstParty, String secondParty, String feeRate, String cap,
			String type, String fileModifyTime) {
		// Builds the 0017 protocol bean. Both parties, the fee rate, cap and type are
		// DES-encrypted, while fileModifyTime goes plain.
		RequestProtocolParams request = new RequestProtocolParams();
		initRequestBean(context, request);
		request.setFunCode("0017");
		request.setMobKey(encryptManager.getMobKey());
		request.setFirstParty(encryptManager.getEncryptDES(firstParty));
		request.setSecondParty(encryptManager.getEncryptDES(secondParty));
		request.setFeeRate(encryptManager.getEncryptDES(feeRate));
		request.setCap(encryptManager.getEncryptDES(cap));
		request.setType(encryptManager.getEncryptDES(type));
		request.setFileModifyTime(fileModifyTime);
		return request;
	}

	/**
	 * 获取省的信息
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @return
	 */

	public static String getProvinceInfo(BaseApplication mContext,
			EncryptManager encryptManager) {
		// Builds, signs and serializes the 0518 province list with only the base fields and
		// mobKey.
		BaseRequestParams request = new BaseRequestParams();
		initRequestBean(mContext, request);
		request.setFunCode("0518");
		request.setMobKey(encryptManager.getMobKey());
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}

		return new Gson().toJson(request);
	}

	/**
	 * 城市信息
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param provinceId
	 * @return
	 */
	public static String getCityInfo(BaseApplication mContext,
			EncryptManager encryptManager, String provinceId) {
		// Builds, signs and serializes the 0519 city list. The province id is signed as provId.
		RequestParams4GetCitysInfo request = new RequestParams4GetCitysInfo();
		initRequestBean(mContext, request);
		request.setFunCode("0519");
		request.setMobKey(encryptManager.getMobKey());
		request.setProvId(provinceId);
		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "provId" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("provId", request.getProvId());
		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}

		return new Gson().toJson(request);
	}

	/**
	 * 获取银行分支
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param bankID
	 * @param cityId
	 * @return
	 */
	public static String getBankInfo(BaseApplication mContext,
			EncryptManager encryptManager, String bankID, String cityId) {
		// Builds, signs and serializes the 0521 bank branch query. Both bankId and cityId are
		// signed.
		RequestParams4GetBankInfo request = new RequestParams4GetBankInfo();
		initRequestBean(mContext, request);
		request.setFunCode("0521");
		request.setMobKey(encryptManager.getMobKey());
		request.setBankId(bankID);
		request.setCityId(cityId);

		String[] paramNames = { "seq", "funCode", "IMEI", "MAC", "IP",
				"mobKey", "bankId", "cityId" };
		Map<String, String> map = new HashMap<String, String>();
		map.put("seq", request.getSeq());
		map.put("funCode", request.getFunCode());
		map.put("IMEI", request.getIMEI());
		map.put("MAC", request.getMAC());
		map.put("IP", request.getIP());
		map.put("mobKey", request.getMobKey());
		map.put("bankId", request.getBankId());
		map.put("cityId", request.getCityId());

		try {
			String result = encryptManager.getMobResSign(paramNames, map);
			request.setSign(result);
		} catch (Exception e) {
			if (Log.isLoggable(TAG, Log.DEBUG)) {
				Log.d(TAG, "签名异常", e);
			}
		}

		return new Gson().toJson(request);
	}

	/**
	 * 保护性问题提交
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param taccountId
	 * @param question1
	 * @param question2
	 * @param question3
	 * @param aswer1
	 * @param aswer2
	 * @param aswer3
	 * @return
	 */

	public static RequestParamsProtectPw getProtectQuestion(
			BaseApplication mContext, EncryptManager encryptManager,
			String taccountId, String question1, String question2,
			String question3, String aswer1, String aswer2, String aswer3) {
		// Builds the 0526 protection-question bean. The account id is set plain and then set again
		// in DES-encrypted form, so the bean ends up carrying the encrypted value. Question ids
		// and answers stay plain.
		RequestParamsProtectPw request = new RequestParamsProtectPw();
		initRequestBean(mContext, request);
		request.setFunCode(FUNC_CODE_USER_PROTECTQUESTION);
		request.setMobKey(encryptManager.getMobKey());
		request.setTaccountId(taccountId);
		request.setQuestionid1(question1);
		request.setQuestionid2(question2);
		request.setQuestionid3(question3);
		request.setTaccountId(encryptManager.getEncryptDES(taccountId));
		request.setAnswer1(aswer1);
		request.setAnswer2(aswer2);
		request.setAnswer3(aswer3);
		return request;
	}

	/**
	 * 验证码确认
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param taccountId
	 * @param randNum
	 * @return
	 */
	public static RequestParamsyzcode getYzcodeResult(BaseApplication mContext,
			EncryptManager encryptManager, String taccountId, String randNum) {
		// Builds the 0528 code check with an encrypted account id and a plain code.
		RequestParamsyzcode requestCode = new RequestParamsyzcode();
		initRequestBean(mContext, requestCode);
		requestCode.setFunCode(FUNC_CODE_USER_YZCODE);
		requestCode.setMobKey(encryptManager.getMobKey());
		requestCode.setTaccountId(encryptManager.getEncryptDES(taccountId));
		requestCode.setRandNum(randNum);
		return requestCode;
	}

	/**
	 * 查询加密问题
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param taccountId
	 * @param type
	 * @return
	 */
	public static RequestParamsEncQuestion getSearchEncyQuestion(
			BaseApplication mContext, EncryptManager encryptManager,
			String taccountId, String type) {
		// Builds the 0525 question lookup with an encrypted account id and a plain type.
		RequestParamsEncQuestion requestquest = new RequestParamsEncQuestion();
		initRequestBean(mContext, requestquest);
		requestquest.setFunCode(FUNC_CODE_USER_SEATCHPROQUESTION);
		requestquest.setMobKey(encryptManager.getMobKey());
		requestquest.setTaccountId(encryptManager.getEncryptDES(taccountId));
		requestquest.setType(type);
		return requestquest;
	}

	/**
	 * 用户保护问题验证
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param taccountId
	 * @return
	 */
	public static RequestParamsyzQuestion getyzEncyQuestion(
			BaseApplication mContext, EncryptManager encryptManager,
			String taccountId, String questionid, String answer) {
		// Builds the 0527 answer check. The account id is encrypted, while the question id and
		// answer go plain.
		RequestParamsyzQuestion request = new RequestParamsyzQuestion();
		initRequestBean(mContext, request);
		request.setFunCode(FUNC_CODE_YZENCRYQUESTION);
		request.setMobKey(encryptManager.getMobKey());
		request.setTaccountId(encryptManager.getEncryptDES(taccountId));
		request.setQuestionid(questionid);
		request.setAnswer(answer);
		return request;
	}

	/**
	 * 获取用户信息
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param taccountId
	 * @return
	 */
	public static RequesetParamsSearchUserInfo getUserInfo(
			BaseApplication mContext, EncryptManager encryptManager,
			String taccountId) {
		// This overload with an EncryptManager sends 0014 with an encrypted account id. The
		// user-id overload sends 0008.
		RequesetParamsSearchUserInfo requestInfo = new RequesetParamsSearchUserInfo();
		initRequestBean(mContext, requestInfo);
		requestInfo.setFunCode(FUNC_CODE_USER_SERACHINFO);
		requestInfo.setMobKey(encryptManager.getMobKey());
		requestInfo.setTaccountId(encryptManager.getEncryptDES(taccountId));
		return requestInfo;
	}

	/**
	 * 查询卡bin
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param cardNum
	 * @param productId
	 * @return
	 */
	public static ReauestCarBinParams getCardBin(BaseApplication mContext,
			EncryptManager encryptManager, String cardNum, String productId) {
		// The card number goes plain. operType is 6 for productId "1", 7 for "2" and left unset
		// otherwise. The literal-first equals tolerates a null productId.
		ReauestCarBinParams requset = new ReauestCarBinParams();
		initRequestBean(mContext, requset);
		requset.setFunCode(FUN_CODE_SEARCHCARBIN);
		requset.setMobKey(encryptManager.getMobKey());
		requset.setBankCardNO(cardNum);
		if ("1".equals(productId)) {
			requset.setOperType(ORDER_OPERATE_TYPE_ORDER_CRETCARD);
		} else if ("2".equals(productId)) {
			requset.setOperType(ORDER_OPERATE_TYPE_ORDER_CARDCARD);
		}
		return requset;
	}

	/**
	 * 查询手续费
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param orderAmt
	 * @param operType
	 * @param receiveCardNo
	 * @return
	 */
	public static CounterFeeRequestParams getSearchCounterFee(
			BaseApplication mContext, EncryptManager encryptManager,
			String orderAmt, String operType, String receiveCardNo) {
		CounterFeeRequestParams request = new CounterFeeRequestParams();
		initRequestBean(mContext, request);
		// operType "8" selects the 0802 wallet fee query, putting the encrypted amount in
		// rechargeAmt and sending no card number. Any other value, "6" for example, selects 0801
		// with an encrypted orderAmt, a plain operType and an encrypted receiving card number.
		if ("8".equals(operType)) {
			request.setFunCode(FUN_CODE_WALLET_SEARCHCOUNTERFEE);
			// 充值金额
			request.setRechargeAmt(encryptManager.getEncryptDES(orderAmt));
		} else {
			request.setFunCode(FUN_CODE_POS_SEARCHCOUNTERFEE);
			// 缴费金额
			request.setOrderAmt(encryptManager.getEncryptDES(orderAmt));
			request.setOperType(operType);
			request.setReceiveCardNo(encryptManager.getEncryptDES(receiveCardNo));
		}

		// mobKey is set after either branch, so both fee requests carry it.
		request.setMobKey(encryptManager.getMobKey());
		return request;

	}

	/**
	 * 查询信用卡还款手续费
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param orderAmt
	 * @param operType
	 * @param receiveCardNo
	 * @return
	 */
	public static CounterFeeRequestParams getCreditInfo(
			BaseApplication mContext, EncryptManager encryptManager,
			String orderAmt, String operType, String receiveCardNo) {
		// Builds the same request as the non-"8" branch of getSearchCounterFee, always under 0801,
		// but this builder never sets mobKey.
		CounterFeeRequestParams request = new CounterFeeRequestParams();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_POS_SEARCHCOUNTERFEE);
		// 缴费金额
		request.setOrderAmt(encryptManager.getEncryptDES(orderAmt));
		request.setOperType(operType);
		request.setReceiveCardNo(encryptManager.getEncryptDES(receiveCardNo));
		return request;

	}

	/**
	 * 删除常用联系人
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param taccountId
	 * @param id
	 * @param productId
	 * @return
	 */
	public static DeleteCommmonmanRequest getDeleteCommonMan(
			BaseApplication mContext, EncryptManager encryptManager,
			String taccountId, String id, String productId) {
		// Builds the 0532 delete bean. The account id and record id are encrypted, but productId
		// goes plain, whereas getSearchCommonManList encrypts it.
		DeleteCommmonmanRequest request = new DeleteCommmonmanRequest();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_DELETECOMMONMAN);
		request.setMobKey(encryptManager.getMobKey());
		request.setTaccountId(encryptManager.getEncryptDES(taccountId));
		request.setId(encryptManager.getEncryptDES(id));
		request.setProductId(productId);
		return request;
	}

	/**
	 * 获取posKey
	 * 
	 * @param mContext
	 * @param encryptManager
	 * @param taccountId
	 * @param posId
	 * @return
	 */
	public static PosGetkeyBean getPosKey(BaseApplication mContext,
			EncryptManager encryptManager, String taccountId, String posId) {
		// Builds the 7009 key request with both the account id and the POS id DES-encrypted.
		PosGetkeyBean posbean = new PosGetkeyBean();
		initRequestBean(mContext, posbean);
		posbean.setFunCode(FUN_CODE_POS_GETWORKKEY_PAY);
		posbean.setMobKey(encryptManager.getMobKey());
		posbean.setTaccountId(encryptManager.getEncryptDES(taccountId));
		posbean.setPosId(encryptManager.getEncryptDES(posId));
		return posbean;
	}

	// -- 获取优惠分享内容 --
	public static BaseRequestParams getShareContent(BaseApplication mContext,
			EncryptManager encryptManager) {
		// Builds the 0600 share-content bean with only the base fields and mobKey.
		BaseRequestParams shareParams = new BaseRequestParams();
		initRequestBean(mContext, shareParams);
		shareParams.setFunCode("0600");
		shareParams.setMobKey(encryptManager.getMobKey());
		return shareParams;
	}

	/**
	 * 获取用户明细
	 */

	public static RequestParamsUserDetails getRequestParamsUserDetails(
			BaseApplication mContext, EncryptManager encryptManager,
			String taccountId, String startDate, String endDate,
			String pageSize, String pageNum) {
		RequestParamsUserDetails userDetails = new RequestParamsUserDetails();
		initRequestBean(mContext, userDetails);

		return userDetails;
	}

	/**
	 * 财务宝数据
	 * 
	 * @param mContext
	 * @param taccountId
	 * @return
	 */
	public static RequestParamsmyFinacialInfo getFinacialGoodsInfo(
			BaseApplication mContext, String taccountId) {
		// Builds the 9001 finance data bean with a plain account id.
		RequestParamsmyFinacialInfo request = new RequestParamsmyFinacialInfo();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_FINACIAL_SEARCHINFO);
		request.setTaccountId(taccountId);
		return request;
	}

	/**
	 * 我的理财信息
	 * 
	 * @param mContext
	 * @param taccountId
	 * @return
	 */
	public static RequestParamsmyFinacialInfo getMyFinacialInfo(
			BaseApplication mContext, String taccountId, String funcode) {
		// The function code comes from the caller, so this bean can carry any account-keyed
		// finance query.
		RequestParamsmyFinacialInfo mafinacial = new RequestParamsmyFinacialInfo();
		initRequestBean(mContext, mafinacial);
		mafinacial.setFunCode(funcode);
		mafinacial.setTaccountId(taccountId);
		return mafinacial;
	}

	/**
	 * 购买理财产品
	 */
	public static ResquestParamsBuyFinalcial getBuyFinacial(
			BaseApplication mContext, String taccountId, String productId,
			String buyAmt, String payPwd) {
		// Builds the 9004 purchase bean. The pay password and amount go unencrypted.
		ResquestParamsBuyFinalcial buyFinacial = new ResquestParamsBuyFinalcial();
		initRequestBean(mContext, buyFinacial);
		buyFinacial.setFunCode(FUN_CODE_BUYFINACIAL);
		buyFinacial.setTaccountId(taccountId);
		buyFinacial.setBuyAmt(buyAmt);
		buyFinacial.setProductId(productId);
		buyFinacial.setPayPwd(payPwd);
		return buyFinacial;

	}

	/**
	 * 查询限额
	 * 
	 * @param mContext
	 * @param taccountId
	 * @param riskType
	 * @return
	 */
	public static RequestParamsLimitInfo getSearchLimitInfo(
			BaseApplication mContext, String taccountId, String riskType) {
		// Builds the 10001 limit query from a risk type and a plain account id.
		RequestParamsLimitInfo limitInfo = new RequestParamsLimitInfo();
		initRequestBean(mContext, limitInfo);
		limitInfo.setFunCode(FUN_CODE_SEARCH_LIMITINFO);
		limitInfo.setRiskType(riskType);
		limitInfo.setTaccountId(taccountId);
		return limitInfo;
	}

	/**
	 * 额度转账接口
	 * 
	 * @param mContext
	 * @param taccountIdOut
	 * @param turnInNum
	 * @return
	 */

	public static RequestParamsWalletTra getWalletTowallet(
			BaseApplication mContext, String taccountIdOut, String turnInNum,
			String orderAmt, String payPwd, String phoneNumIn,
			String phoneNumOut) {
		// The incoming account is passed as turnInNum and stored as taccountIdIn. Every value, pay
		// password included, goes unencrypted.
		RequestParamsWalletTra params = new RequestParamsWalletTra();
		initRequestBean(mContext, params);
		params.setFunCode(FUN_CODE_WALLET_TRAN);
		params.setTaccountIdOut(taccountIdOut);
		params.setTaccountIdIn(turnInNum);
		params.setOrderAmt(orderAmt);
		params.setPayPwd(payPwd);
		params.setPhoneNumIn(phoneNumIn);
		params.setPhoneNumOut(phoneNumOut);
		return params;
	}

	/**
	 * 查询真实姓名
	 * 
	 * @param mContext
	 * @param turnInNum
	 * @return
	 */
	public static RequestParamsSearchRealName getRealName(
			BaseApplication mContext, String turnInNum) {
		// Builds the 0015 real-name lookup, sending turnInNum as phoneNum.
		RequestParamsSearchRealName realParms = new RequestParamsSearchRealName();
		initRequestBean(mContext, realParms);
		realParms.setFunCode("0015");
		realParms.setPhoneNum(turnInNum);
		return realParms;
	}

	/**
	 * 查询收款人
	 * 
	 * @param mContext
	 * @param taccountId
	 * @return
	 */
	public static RequestParams4TaccountInfo getRecentlyRecorde(
			BaseApplication mContext, String taccountId) {
		// Builds the 0533 recent-payee query through the account info bean class.
		RequestParams4TaccountInfo request = new RequestParams4TaccountInfo();
		initRequestBean(mContext, request);
		request.setFunCode("0533");
		request.setTaccountId(taccountId);
		return request;
	}

	/**
	 * 查询推荐信息
	 * 
	 * @param mContext
	 * @param phonenum
	 * @return
	 */
	public static RequsetParamsMytroduce getMytroduceInfo(
			BaseApplication mContext, String phonenum) {
		// Builds the 0016 referral lookup keyed by phone number.
		RequsetParamsMytroduce troduceRequest = new RequsetParamsMytroduce();
		initRequestBean(mContext, troduceRequest);
		troduceRequest.setFunCode("0016");
		troduceRequest.setPhoneNum(phonenum);
		return troduceRequest;
	}

	/**
	 * 水电煤查询
	 * 
	 * @param mContext
	 * @param CITY_NUM
	 * @param QUERY_NO
	 * @param SEARCH_TYPE
	 * @return
	 */
	public static RequestPayementSearchBean getPayement(
			BaseApplication mContext, String CITY_NUM, String QUERY_NO,
			String SEARCH_TYPE, String rcvbl_ym) {

		// Builds the 4010 utility bill query. The city number, account number and type are renamed
		// into city_code, query_no and type.
		RequestPayementSearchBean request = new RequestPayementSearchBean();
		initRequestBean(mContext, request);
		request.setFunCode(ORDER_PAYEMANT_SEARCH);
		request.setCity_code(CITY_NUM);
		request.setQuery_no(QUERY_NO);
		request.setType(SEARCH_TYPE);
		// 日期
		request.setRcvbl_ym(rcvbl_ym);
		return request;
	}

	/**
	 * 水电煤支付
	 * 
	 * @param QUERY_NO
	 * @param SEARCH_TYPE
	 * @param amt
	 * @param cardBean
	 * @param distinguish
	 * @return
	 */
	public static RequestPaymentParams getPaymentParams(
			BaseApplication mContext, String QUERY_NO, String SEARCH_TYPE,
			String amt, CardBean cardBean, String distinguish, String merId,
			String phonenum, String city_code) {
		// Builds the 4011 utility payment bean by mapping card fields onto differently named
		// fields. It encrypts and signs nothing.
		RequestPaymentParams params = new RequestPaymentParams();
		initRequestBean(mContext, params);
		params.setFunCode(ORDER_PAYEMANT_PAY);
		params.setAmountOfTransaction(amt);
		params.setQuery_no(QUERY_NO);
		params.setType(SEARCH_TYPE);
		params.setRandomNumber(cardBean.getRandomNumber());
		params.setDistinguish(distinguish);
		params.setMerId(merId);
		// Sequence number, expiry and field55 go into cardSeqNum, dateOfExpire and icData, while
		// chkmac again takes the format ID.
		params.setCardSeqNum(cardBean.getCardSeqNum()); // nseq
		params.setDateOfExpire(cardBean.getExpiryDate()); // Expiry_date
		params.setIcData(cardBean.getField55()); // field55
		params.setChkmac(cardBean.getFormatID());
		params.setTrack2(cardBean.getTrack2()); // 二磁道
		// Track lengths are passed as CardBean returns them, without the String.valueOf conversion
		// the other card builders use.
		params.setTrack2Len(cardBean.getTrack2Length());
		params.setTrack3(cardBean.getTrack3()); // 三磁道数据
		params.setTrack3Len(cardBean.getTrack3Length());
		// The PIN block comes from the PSAM PIN, and posId takes the reader's KSN rather than a
		// POS id argument.
		params.setPinData(cardBean.getPsamPin()); // pin码
		params.setPosId(cardBean.getKsn()); // ksn
		params.setMaskedPAN(cardBean.getMaskedPAN());
		params.setCurrencyCodeOfTransaction("156"); // 货币代码
		params.setPhoneNum(phonenum); // 电话号码
		params.setCity_code(city_code); // 城市编号

		return params;
	}

	/**
	 * 城市列表
	 * 
	 * @param mContext
	 * @param cityName
	 * @return
	 */
	public static RequestParamscityPay getCityList(BaseApplication mContext,
			String cityName) {

		// Builds the 4012 city list, passing the city name unchanged.
		RequestParamscityPay params = new RequestParamscityPay();
		initRequestBean(mContext, params);
		params.setFunCode(PAYEMANT_SERACH_CITYLIST);
		params.setCITY_NAME(cityName);
		return params;
	}

	/**
	 * 水电煤缴费下单
	 * 
	 * @param mContext
	 * @param userId
	 * @param orderAmt
	 * @return
	 */
	public static RequestParamspayOrder getPaymentOrder(
			BaseApplication mContext, String userId, String orderAmt,
			String field59, String type, String city_code, String query_no,
			String isSendSms, String notifyMobileNo) {
		// Builds a 0102 order with operType "9" and res "0". The notification number is stored as
		// mobileNum, while field59, type, city code and account number go as passed.
		RequestParamspayOrder request = new RequestParamspayOrder();
		initRequestBean(mContext, request);
		request.setFunCode(FUN_CODE_ORDER_RECHARGE_MOBILE);
		request.setUserId(userId);
		request.setOrderAmt(orderAmt);
		request.setOperType("9");
		request.setRes("0");
		request.setField59(field59);
		request.setType(type);
		request.setCity_code(city_code);
		request.setQuery_no(query_no);
		request.setIsSendSms(isSendSms);
		request.setMobileNum(notifyMobileNo);
		return request;
	}
}
