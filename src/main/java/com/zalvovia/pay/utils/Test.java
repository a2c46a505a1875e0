/*
 * An Android test case that parses a fixed register-response JSON string into
 * ResponseParams4UserRegister with Gson.
 */
package com.zalvovia.pay.utils;

import android.test.AndroidTestCase;

import com.google.gson.Gson;
import com.zalvovia.pay.bean.ResponseParams4UserRegister;

public class Test extends AndroidTestCase {

	public void test(){
		String jsonStr = "{'sign':'30OYkNlG5fQ0iHk9uSp/yqO1oe1XkYkiTX+uOlyvFf/K/ulU+AF/Mw==','taccountId':'HJiQ/69VmG8YzD1cu8qh7w==','retCode':'0000','funCode':'0003','retMsg':'成功','seq':'20140717105724000006'}";
		ResponseParams4UserRegister responseParams4UserRegister = new Gson().fromJson(jsonStr, ResponseParams4UserRegister.class);
		// The test passes only if Gson mapped the taccountId key onto the bean, so its account id
		// getter returns a non-null value.
		assertNotNull(responseParams4UserRegister.getTaccountId());
	}
}
