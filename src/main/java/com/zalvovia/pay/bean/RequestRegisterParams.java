package com.zalvovia.pay.bean;

/**
 * 用户注册接口请求参数
 */
public class RequestRegisterParams extends BaseRequestParams{
	
	//昵称
	private String nickName;
	//密码
	private String pwd;
	//确认密码
	private String repwd;

}
