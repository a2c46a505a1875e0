package com.zalvovia.pay.bean;

/**
 * 0523 reply: the name the server stored the uploaded picture under.
 */
public class ResponseParams4UploadPic extends BaseResponseParams {

	private String fileName;

	public String getFileName() {
		return fileName;
	}
}
