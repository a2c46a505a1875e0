/*
 * Carries a question list reply as EncryQuestionBean entries beside the inherited response fields.
 * The getter returns the same list reference that the setter stored.
 */
package com.zalvovia.pay.bean;

import java.util.List;

public class ResponseQuestionParams extends BaseResponseParams {
	private List<EncryQuestionBean> questionList;//问题列表
	public void setQuestionList(List<EncryQuestionBean> questionList){
				this.questionList = questionList;
	}
    public List<EncryQuestionBean> getQuestionList(){
    	return questionList;
    }
}
