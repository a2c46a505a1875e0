/*
 * Lets the user pick a security question from a spinner and answer it, to recover a login or
 * payment password. onCreate reads the account id and the "findType" extra, then initView titles
 * the screen and calls serachQuestion. serachQuestion sends a signed JSON request, and
 * searchQuesthandler fills the spinner with the returned question names. The next button then
 * calls yzencryQuestion, which posts the chosen question id and the answer; on success,
 * yzQuesthandler opens PaypwdActivity with a findType. Back navigation returns to UserActivity for
 * "2" and otherwise to LoginActivity.
 */
package com.zalvovia.pay.encrypted;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvovia.pay.aty.adapter.SpinnerTypeAdapter;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.EncryQuestionBean;
import com.zalvovia.pay.bean.RequestParamsEncQuestion;
import com.zalvovia.pay.bean.RequestParamsyzQuestion;
import com.zalvovia.pay.bean.ResponseQuestionParams;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择问题并回答
 * 
 */
public class AnswerProtectActivity extends BaseActivity {
	private LinearLayout actionBarLeft;
	private ImageView actionBarRight;
	private TextView actionBarTitle;
	private Spinner questionSp;
	private EditText aswerEt;
	/**
	 * Display names for the spinner, appended in the same order as beanList, so a spinner position
	 * indexes both lists.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private SpinnerTypeAdapter spAdapter;
	private Button nextfindBt;
    private EncryptManager encryptManager;
    private String taccountId;
    /**
     * Set only by spListener; sent with the answer by yzencryQuestion.
     */
    private String questionId;
    private String answer;
    /**
     * Read from the launching intent; it picks the title, the back target and the extra passed to
     * PaypwdActivity.
     */
    private String  findType;
    private List<EncryQuestionBean> beanList;
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectprotect);
		// Both network requests are skipped when this account id is empty.
		taccountId = app.getBaseBean().getTaccountId();
		findType=getIntent().getStringExtra("findType");
		initView();
		setListener();

	}

	private void initView() {
		actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
		actionBarRight.setVisibility(View.GONE);
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText("找回支付密码");
		// The checks run in order, so the login title wins for "loginsearch" or any value ending
		// in "1", while a value ending in "2" keeps the payment title.
		if (findType.endsWith("2")) {
			actionBarTitle.setText("找回支付密码");
		}
		if (findType.endsWith("loginsearch") || findType.endsWith("1")) {
			actionBarTitle.setText("找回登录密码");
		}
		questionSp = (Spinner) findViewById(R.id.question_sp);
		aswerEt = (EditText) findViewById(R.id.et_aswer1);
		nextfindBt = (Button) findViewById(R.id.findnext_bt);
		setSpinner();
		// The question fetch starts here, so the spinner stays empty until searchQuesthandler
		// receives a response.
		serachQuestion();
	}

	public void setListener() {
		nextfindBt.setOnClickListener(listener);
		questionSp.setOnItemSelectedListener(spListener);
		actionBarLeft.setOnClickListener(listener);
	}

	public void setSpinner() {
	}

	AdapterView.OnItemSelectedListener spListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The spinner adapter is built from list, which mirrors beanList, so the position maps
			// straight to the matching question bean and its id.
			questionId = beanList.get(position).getID();

		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.findnext_bt: {
				answer = aswerEt.getText().toString();
				// An empty answer shows an inline error on the field and sends no request.
				if (StringUtil.isEmpty(answer)) {
					aswerEt.setError("请填写答案");
				} else {
					yzencryQuestion();
				}
				break;
			}
			case R.id.action_bar_left:
				// Only an exact "2" returns to UserActivity; every other value, including "1" and
				// "loginsearch", opens LoginActivity with request code 3.
				if(findType.equals("2")){
					Intent   in =new Intent(AnswerProtectActivity.this,UserActivity.class);
					startActivity(in);
				}else{
					Intent intent=new Intent(AnswerProtectActivity.this, LoginActivity.class);
					startActivityForResult(intent, 3);
				}
				break;
			default:
				break;
			}

		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Neither requestCode nor resultCode is checked, so any result returned here, such as the
		// code 3 login launch, leads to AppCenterActivity.
		Intent in = new Intent(AnswerProtectActivity.this, AppCenterActivity.class);
		startActivity(in);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(findType.equals("2")){
				Intent   in =new Intent(AnswerProtectActivity.this,UserActivity.class);
				startActivity(in);
			}else{
				Intent intent=new Intent(AnswerProtectActivity.this, LoginActivity.class);
				startActivityForResult(intent, 3);
			}
			// Passing the back key on to super lets the default back handling still run after the
			// new screen is started.
			return super.onKeyDown(keyCode, event);
		}
		// Keys other than back are reported as not consumed.
		return false;
	}
	public void  serachQuestion(){
		try {
            // The encryptor is fetched and initialised before every request; if that throws, a
            // toast is shown and nothing is sent.
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e) {
            Toast.makeText(AnswerProtectActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return ;
        }
        if(!StringUtil.isEmpty(taccountId)){
        	RequestParamsEncQuestion requestQu = RequestParamesUtil.getSearchEncyQuestion(app, encryptManager, taccountId,"2");
        	  String[] params = requestQu.getParams();
        	  Map<String, String> map = requestQu.getMap();
        	  try
              {
        		  // The signature is computed over the request's params and map and stored in the
        		  // request before serialisation, so the sign field is included in the JSON. If
        		  // signing throws, the method returns without sending.
        		  requestQu.setSign(encryptManager.getMobResSign(params, map));
              } catch (Exception e)
              {
                  return;
              }
        	   GsonBuilder builder            = new GsonBuilder();
	            Gson        gson               = builder.disableHtmlEscaping().create();
	            String      strRequest         = gson.toJson(requestQu);
	            searchQuesthandler.getHttpsResponse(AnswerProtectActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);

        }
	}
	HttpsHandler searchQuesthandler = new HttpsHandler()
    {
        @Override
        public void onHttpSuccess(Message msg)
        {
            super.onHttpSuccess(msg);
            // The response body in msg.obj is parsed into the question list, and each name is
            // appended to list, so a second response would add its names after the first.
            ResponseQuestionParams  question = new Gson().fromJson(msg.obj.toString(), ResponseQuestionParams.class);
            beanList = question.getQuestionList();
        	for (int i = 0; i < beanList.size(); i++) {
        		list.add(beanList.get(i).getNAME());
        	}
        	spAdapter = new SpinnerTypeAdapter(AnswerProtectActivity.this, list);
        	questionSp.setAdapter(spAdapter);
        	
        }
    };
    
    public void  yzencryQuestion(){
		try {
            encryptManager = app.getAdapter(EncryptManager.class);
            encryptManager.initEncrypt();
        } catch (Exception e) {
            Toast.makeText(AnswerProtectActivity.this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
            return ;
        }
        if(!StringUtil.isEmpty(taccountId)){
        	// The request carries the account id, the selected questionId and the raw answer text,
        	// and it is signed and serialised the same way as the question search.
        	RequestParamsyzQuestion yzrequest = RequestParamesUtil.getyzEncyQuestion(app, encryptManager, taccountId,questionId, answer);
        	  String[] yzparams = yzrequest.getParams();
        	  Map<String, String> map = yzrequest.getMap();
        	  try
              {
        		  yzrequest.setSign(encryptManager.getMobResSign(yzparams, map));
              } catch (Exception e)
              {
                  return;
              }
        	   GsonBuilder builder            = new GsonBuilder();
	            Gson        gson               = builder.disableHtmlEscaping().create();
	            String      strRequest         = gson.toJson(yzrequest);
	            yzQuesthandler.getHttpsResponse(AnswerProtectActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, strRequest);

        }
	}

    HttpsHandler yzQuesthandler = new HttpsHandler()
    {
        @Override
        public void onHttpSuccess(Message msg)
        {
        	super.onHttpSuccess(msg);
			// The target activity is chosen by exact findType: "1" and "2" are forwarded
			// unchanged, and "loginsearch" is forwarded as "1".
			Intent in = new Intent();
        	if(findType.equals("1")){
        		in.putExtra("findType", findType);
        		in.setClass(AnswerProtectActivity.this, PaypwdActivity.class);
        	}
        	if(findType.equals("2")){
        		in.setClass(AnswerProtectActivity.this, PaypwdActivity.class);
        		in.putExtra("findType", findType);
        	}
        	if(findType.equals("3")){
        	}
        	if(findType.equals("loginsearch")){
        		in.putExtra("findType", "1");
        		in.setClass(AnswerProtectActivity.this, PaypwdActivity.class);
        	}
			startActivity(in);
        }
        @Override
        public void onHttpError(Message msg) {
        	super.onHttpError(msg);
        }
        @Override
        public void onHttpFailure(Message msg) {
        	super.onHttpFailure(msg);
        }
    };
    /**
     * Limits an EditText by its GBK byte length rather than its character count.
     */
    private   class MaxLengthTextWatcher implements TextWatcher {

	    private int mMaxLenth;
	    private EditText edit=null;
	    private int selectionStart=0;
	    private int selectionEnd=0;
	    private CharSequence temp=null;;

	    public MaxLengthTextWatcher(EditText edit,int maxLength) {
	        this.edit = edit;
	        this.mMaxLenth = maxLength;
	    }
	    
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        // Keeps the text as it was before the edit, though afterTextChanged reads the field
	        // again.
	        temp = s;
	        
	    }
	 
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    }
	 
	    public void afterTextChanged(Editable s) {
	    	selectionStart = edit.getSelectionStart();
	    	selectionEnd = edit.getSelectionEnd();
	    	String editable = edit.getText().toString().trim(); 
	    	String str=null;
	    	try {
				// Decoding the GBK bytes as ISO8859_1 maps each byte to one char, so the string
				// length equals the GBK byte count. For example, two Chinese characters become 4
				// bytes, so the length is 4.
				str=new String(editable.getBytes("GBK"),"ISO8859_1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	    	
	        if (str.length() > mMaxLenth) {
	            // When the byte count exceeds the limit, this deletes the character before the
	            // cursor together with any selected range, then rewrites the text and puts the
	            // cursor back at the old selection start.
	            s.delete(selectionStart - 1, selectionEnd);
	            int tempSelection = selectionStart;
	            edit.setText(s);
	            edit.setSelection(tempSelection);
	        	
	        }
	    }

	
	}
    
}
