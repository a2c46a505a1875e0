/*
 * Holds the framework's shared constants: the platform name, network status codes, paging sizes,
 * the SQLite name and version, and the server endpoints. The server base comes from the system
 * property tcpay.server, with a built-in default when it is unset, and each endpoint is that base
 * with a fixed path appended.
 */
package com.minotec.framework.constant;

/**
 * <常量类>
 */
public class Constant
{
    /** 设备类型-Android */
    public static final String APP_TYPE = "Android";
    
    /** ACTION */
    public static final String ACTION = "com.calneria.tcpay.action.";
    
    /** 网络状态_OffLine网络状态 */
    public static final int NET_STATUS_OFFLINE = 0;
    
    /** 网络状态_Wifi网络状态 */
    public static final int NET_STATUS_WIFI = 1;
    
    /** 网络状态_Mobi网络状态 */
    public static final int NET_STATUS_MOBI = 2;
    
    /** 网络状态xml对应字段 */
    public static final String NET_STATUS_XML_KEY = "net_info";
    
    /** DESC ,降序 */
    public static final String ORDERBY_DESC = "DESC";
    
    /** ASC ,升序 */
    public static final String ORDERBY_ASC = "ASC";
    
    /** 账户分页的pagesize */
    public static final int ACCOUNTPAGESIZE = 10;
    
    /** 每页加载数量 */
    public static final int PAGE_SIZE = 12;
    
    /** 每页加载数量 */
    public static final int ORDERPAGESIZE = 6;
    
    /** 服务器地址 */
    static String url = System.getProperty("tcpay.server", "http://203.0.113.10:7080/");
    
    /**
     * The property is read once, when the class is initialized, so setting it afterwards changes
     * none of these values.
     */
    public static final String pageUrl = url;
    
    // 微信的APPID
    public static final String APP_ID = "YOUR_APP_ID";
    
    /** SQLite版本号 */
    public static final int DATABASES_VERSION = 1;
    
    /** SQLite数据库名称 */
    public static final String DATABASES_NAME = "BB_APPS.db";
    
    /**
     * Both hosts equal the same base, so the front endpoints and the pay endpoints go to one
     * server.
     */
    private static final String MOBILE_HOST = url;
    private static final String MOBILEpay_HOST = url;
 
    /**
     * Ends with the reqJson query key, so a request string appended to it becomes that parameter's
     * value.
     */
    public static final String MOBILE_FRONT_SERVER_HOST = MOBILE_HOST
        + "/mobileFront/mobFrontBusiness.do?reqJson=";
    public static final String MOBILE_PAY_FRONT_SERVER_HOST = MOBILEpay_HOST
        + "/mobilePayFront/mobPayFrontBusiness.do?reqJson=";
    public static final String MOBILE_FRONT_UP_LOAD_PICTURE = MOBILE_HOST
        + "/mobileFront/uploadFile.do";
    public static final String MOBILE_PAY_FRONT_UP_LOAD_PICTURE = MOBILEpay_HOST
        + "/mobilePayFront/uploadPicture.do";
}
