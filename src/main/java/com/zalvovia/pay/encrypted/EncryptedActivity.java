/*
 * Lets the signed-in account pick three different security questions from a list sent by the
 * server and save an answer for each. On creation it reads the account ID from the app's shared
 * BaseBean and a findType intent extra, builds the views, puts a placeholder into the shared
 * string list, and sends a signed request for the question list. The reply appends question names
 * after the placeholder and fills all three spinners through one adapter. Selecting a question
 * stores its ID, and the save button checks the choices and answers before sending a second signed
 * request. findType sets the title, where back navigation goes, and which success dialog and
 * destination follow.
 */
package com.zalvovia.pay.encrypted;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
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

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvovia.pay.aty.adapter.SpinnerTypeAdapter;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.EncryQuestionBean;
import com.zalvovia.pay.bean.RequestParamsEncQuestion;
import com.zalvovia.pay.bean.RequestParamsProtectPw;
import com.zalvovia.pay.bean.ResponseQuestionParams;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EncryptedActivity extends BaseActivity{
	private String findType;
	private String taccountId;
	private EncryptManager encryptManager;
	private LinearLayout actionBarLeft;
	private ImageView actionBarRight;
	private TextView actionBarTitle;
	private Button remberpwprotecBt;
	private Spinner questiononeSp;
	private Spinner questiontwoSp;
	private Spinner questionthreeSp;
	private EditText aswer1Et;
	private EditText aswer2Et;
	private EditText aswer3Et;
	private String questiononeId;
	private String questiontwoId;
	private String questionaThreeId;
	private String question1;
	private String question2;
	private String question3;
	private String aswer1;
	private String aswer2;
	private String aswer3;
	private List<EncryQuestionBean> beanList;
	private SpinnerTypeAdapter spAdapter;
	/**
	 * Holds the spinner entries: index 0 is the placeholder added by setSpinner, and question
	 * names follow in beanList order, so spinner position n matches beanList index n-1.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pwprotection);
		BaseBean baseBean = app.getBaseBean();
		// taccountId must be read before initView, because initView sends the question request,
		// and that request is skipped when the ID is empty.
		taccountId = baseBean.getTaccountId();
		// findType must be non-null: initView and the click and key handlers call equals on it
		// directly.
		findType = getIntent().getStringExtra("findType");
		initView();
		setListener();
	}
	private void initView() {
		actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
		actionBarRight.setVisibility(View.GONE);
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText("设置密保问题");
		questiononeSp = (Spinner)findViewById(R.id.questionone_sp);
		questiontwoSp = (Spinner)findViewById(R.id.questiontwo_sp);
		questionthreeSp = (Spinner)findViewById(R.id.questionthree_sp);
		remberpwprotecBt = (Button)findViewById(R.id.btn_remberpwprotec);
		aswer1Et = (EditText) findViewById(R.id.et_aswer1);
		aswer2Et = (EditText) findViewById(R.id.et_aswer2);
		aswer3Et = (EditText) findViewById(R.id.et_aswer3);
		if (findType.equals("3")) {
			actionBarTitle.setText("重置密保问题");
		}
		//初始化Spinner数据
		setSpinner();
		//发送请求获取问题
		serachQuestion();
	}
	
	public void setListener(){
		remberpwprotecBt.setOnClickListener(listener);
		actionBarLeft.setOnClickListener(listener);
		questiononeSp.setOnItemSelectedListener(spListener);
		questiontwoSp.setOnItemSelectedListener(spListener);
		questionthreeSp.setOnItemSelectedListener(spListener);
	}


	/**
	 * spinner点击 事件监听
	 */
	AdapterView.OnItemSelectedListener spListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View v, int position,
				long id) {
			// Each of the three spinners shares this listener, and the view ID tells them apart.
			switch (arg0.getId()) {
			case R.id.action_bar_left:
				if (findType.equals("3")) {
					Intent in = new Intent(EncryptedActivity.this,
							UserActivity.class);
					startActivity(in);
				} else{
					Intent in = new Intent(EncryptedActivity.this,
							AppCenterActivity.class);
					startActivity(in);
				}
				break;
			case R.id.questionone_sp:
				if (position == 0) {
					questiononeId = beanList.isEmpty() ? null : beanList.get(position).getID();
				}else{
					// The entry shift is undone here: spinner position 2 is beanList index 1,
					// because position 0 holds the placeholder.
					questiononeId = beanList.get(position-1).getID();
				}
				break;
			case R.id.questiontwo_sp:
				if (position == 0) {
					questiontwoId = beanList.isEmpty() ? null : beanList.get(position).getID();
				}else{
					questiontwoId = beanList.get(position-1).getID();
				}
				break;
			case R.id.questionthree_sp:
				if (position == 0) {
					questionaThreeId = beanList.isEmpty() ? null : beanList.get(position).getID();
				}else{
					questionaThreeId = beanList.get(position-1).getID();
				}
				break;
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_remberpwprotec:

				// The adapter is only set once the question reply has arrived. Until then,
				// getSelectedItem returns null and toString throws. The catch shows a toast, and
				// break leaves the switch so nothing is sent.
				try {
					question1 = questiononeSp.getSelectedItem().toString();
					question2 = questiontwoSp.getSelectedItem().toString();
					question3 = questionthreeSp.getSelectedItem().toString();
					aswer1 = aswer1Et.getText().toString().trim();
					aswer2 = aswer2Et.getText().toString().trim();
					aswer3 = aswer3Et.getText().toString().trim();
				} catch (Exception e) {
					Toast.makeText(EncryptedActivity.this, "网络数据获取错误", Toast.LENGTH_SHORT).show();
					break;
				}
				
				// Checks run in order: no spinner may still show the placeholder, the three
				// question names must all differ, and every answer must be non-empty.
				if (!question1.equals("请选择问题")
						&& !question2.equals("请选择问题")
						&& !question3.equals("请选择问题")) {
					if (!question1.equals(question2)
							&& !question1.equals(question3)
							&& !question2.equals(question3)) {
						// Each empty answer gets its own error, so all missing fields are marked
						// in one click instead of one at a time.
						boolean answersMissing = false;
						if (StringUtil.isEmpty(aswer1)) {
							aswer1Et.setError("答案不能为空");
							answersMissing = true;
						} if (StringUtil.isEmpty(aswer2)) {
							aswer2Et.setError("答案不能为空");
							answersMissing = true;
						} if (StringUtil.isEmpty(aswer3)) {
							aswer3Et.setError("答案不能为空");
							answersMissing = true;
						}
						if (!answersMissing) {
							registerProtect();
						}
					} else {
						Toast.makeText(EncryptedActivity.this, "问题不能重复", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(EncryptedActivity.this, "要设置三个问题哦", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.action_bar_left:

				if (findType.equals("3") || findType.equals("5")) {
					Intent in = new Intent(EncryptedActivity.this,
							UserActivity.class);
					startActivity(in);
				} else{
					Intent in = new Intent(EncryptedActivity.this,
							AppCenterActivity.class);
					startActivity(in);
				}
			}
		}
	};

	/**
	 * 设置密保问题
	 */
	public void registerProtect() {
		try {
			// A fresh EncryptManager is fetched and initialised before each request. If that
			// fails, a toast is shown and nothing is sent.
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(EncryptedActivity.this, EncryptedActivity.this.getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}
		// With an empty account ID the method returns without a request or any message.
		if (!StringUtil.isEmpty(taccountId)) {
			RequestParamsProtectPw request = RequestParamesUtil.getProtectQuestion(
					app,
					encryptManager, 
					taccountId,
					questiononeId,
					questiontwoId,
					questionaThreeId,
					aswer1,
					aswer2,
					aswer3
					);
			String[] params = request.getParams();
			Map<String, String> map = request.getMap();
	
			try {
				// The signature is computed over the request's params and map and stored on the
				// request before it is serialised. If signing throws, the request is dropped
				// silently.
				request.setSign(encryptManager.getMobResSign(params, map));
			} catch (Exception e) {
				return;
			}
	
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.disableHtmlEscaping().create();
			String strRequest = gson.toJson(request);
			protecthandler.getHttpsResponse(this,
					Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
		}
	}

	private HttpsHandler protecthandler = new HttpsHandler() {
		@Override
		public void onHttpStart(Message msg) {
		}
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			// Marks questions as set on the shared BaseBean, so other screens reading it see the
			// change before the dialog appears.
			app.getBaseBean().setIsSetQust("1");
			
			// findType values 3, 5, loginsearch and 6 lead to the reset dialog. Any other value
			// leads to the first-time registration dialog.
			if (findType.equals("3") || findType.equals("5") || findType.equals("loginsearch") || findType.equals("6")) {
				attmResetQuestion();	
			}else {
				attmRegister();
			}
			
		}

		@Override
		public void onHttpError(Message msg) {
		}

		@Override
		public void onHttpFailure(Message msg) {
		}
	};

	/**
	 * 设置Spinner的值
	 */
	public void setSpinner() {
		// Appended rather than set, so calling this more than once would add more than one
		// placeholder.
		list.add("请选择问题");
	}

	/**
	 * 发送请求查询密保问题列表
	 */
	public void serachQuestion() {
		try {
			encryptManager = app
					.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(
					EncryptedActivity.this,
					EncryptedActivity.this.getString(R.string.encrypt_manager_error),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!StringUtil.isEmpty(taccountId)) {
			RequestParamsEncQuestion requestQu = RequestParamesUtil.getSearchEncyQuestion(
					app, encryptManager,taccountId, "1");
			String[] params = requestQu.getParams();
			Map<String, String> map = requestQu.getMap();

			try {
				requestQu.setSign(encryptManager.getMobResSign(params, map));
			} catch (Exception e) {
				return;
			}

			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.disableHtmlEscaping().create();
			String strRequest = gson.toJson(requestQu);
			searchQuesthandler.getHttpsResponse(this,
					Constant.MOBILE_FRONT_SERVER_HOST, strRequest);
		}
	}

	HttpsHandler searchQuesthandler = new HttpsHandler() {
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			// msg.obj is expected to hold the JSON reply text, which Gson maps onto
			// ResponseQuestionParams.
			ResponseQuestionParams question = new Gson().fromJson(
					msg.obj.toString(), ResponseQuestionParams.class);
			// beanList keeps the server order, which the spinner listener relies on when it
			// converts positions back to IDs.
			beanList = question.getQuestionList();

			for (int i = 0; i < beanList.size(); i++) {
				list.add(beanList.get(i).getNAME());
			}
			// One adapter over the shared list backs all three spinners, so they show the same
			// entries in the same order.
			spAdapter = new SpinnerTypeAdapter(EncryptedActivity.this, list);
			questiononeSp.setAdapter(spAdapter);
			questiontwoSp.setAdapter(spAdapter);
			questionthreeSp.setAdapter(spAdapter);
		}
	};

	public void attmRegister() {
		Dialog dialog = new AlertDialog.Builder(EncryptedActivity.this)
				.setTitle("设置密保成功")
				.setMessage("在您的坚持不懈下，全部信息都填好啦！感谢您的支持！")
				.setPositiveButton("哦~~~耶", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent pwdin = new Intent(EncryptedActivity.this,
								AppCenterActivity.class);
						startActivity(pwdin);
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		// Made non-cancelable after show, so back and outside touches do not close it. Leaving the
		// dialog requires the button, which starts AppCenterActivity.
		dialog.setCancelable(false);
	}

	public void attmResetQuestion() {
		Dialog dialog = new AlertDialog.Builder(EncryptedActivity.this)
				.setTitle("设置密保成功")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent pwdin = new Intent();
						// Destination by findType: loginsearch goes to AppCenterActivity, 6 goes
						// to ResetprotectPwd with findType 2, and every other value goes to
						// UserActivity.
						if("loginsearch".equals(findType)){
							pwdin.setClass(EncryptedActivity.this,
									AppCenterActivity.class);
						}else if ("6".equals(findType)) {
							pwdin.setClass(EncryptedActivity.this,
									ResetprotectPwd.class);
							pwdin.putExtra("findType", "2");
						}else{
							pwdin.setClass(EncryptedActivity.this,
									UserActivity.class);
						}
						startActivity(pwdin);
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * 输入字符长度限制（按GBK字节数计算）
	 */
	private class MaxLengthWatcher implements TextWatcher {
		/**
		 * Maximum length in GBK bytes, not in Java characters.
		 */
		private int mMaxLenth = 0;
		private EditText edit = null;
		private int selectionStart = 0;
		private int selectionEnd = 0;
		private CharSequence temp = null;

		public MaxLengthWatcher(EditText edit, int maxLength) {
			this.edit = edit;
			mMaxLenth = maxLength;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {
			selectionStart = edit.getSelectionStart();
			selectionEnd = edit.getSelectionEnd();
			String editable = edit.getText().toString().trim();
			String str = null;
			try {
				// Decoding the GBK bytes as ISO-8859-1 maps each byte to one char, so str.length()
				// equals the GBK byte count. For example, "ab中" gives 1+1+2 = 4.
				str = new String(editable.getBytes("GBK"), "ISO8859_1");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (str.length() > mMaxLenth) {
				// When the limit is exceeded, the character before the cursor, which is the one
				// just typed, is removed. The text is then set back and the cursor restored to the
				// position it had before the deletion.
				arg0.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionStart;
				edit.setText(arg0);
				edit.setSelection(tempSelection);
			}
		}

	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back return false and are left unhandled here.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Matches the action bar's back button: findType 3 or 5 goes to UserActivity, and
        	// every other value goes to AppCenterActivity. Only after starting that screen does
        	// super handle the key.
        	if (findType.equals("3") || findType.equals("5")) {
        		Intent in = new Intent(EncryptedActivity.this,
        				UserActivity.class);
        		startActivity(in);
        	} else{
        		Intent in = new Intent(EncryptedActivity.this,
        				AppCenterActivity.class);
        		startActivity(in);
        	}
        	result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
