/*
 * Shows the service agreement text stored in the "protocol" shared preferences under
 * "fileContent". When that key is absent, a placeholder telling the user to go back and reload is
 * shown instead. A change listener registered in onCreate rewrites the text when the preferences
 * change, and onDestroy unregisters it. The left action bar button closes the screen; the right
 * one opens the app center and leaves this screen on the back stack.
 */
package com.zalvovia.pay.aty.main.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseActivity;

/**
 * 服务协议界面
 */
public class ServiceProtocolActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	private TextView action_bar_title;
	private TextView service_protocol,party_b_tv;//服务协议，乙方
	private SharedPreferences sp;
	/**
	 * Held in a field because SharedPreferences keeps its listeners only weakly; this also lets
	 * onDestroy unregister the same instance.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener protocolListener;
	String type,serviString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = this.getSharedPreferences("protocol", Context.MODE_PRIVATE);
		setContentView(R.layout.activity_service_protocol);
		// Must run before the text is set, since it assigns service_protocol.
		initView();
		service_protocol.setText(sp.getString("fileContent","协议生成延迟....请返回重新加载"));
		protocolListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
					String key) {
			    // Called for a change to any key in this preferences file, and each time it
			    // rereads fileContent.
			    service_protocol.setText(sp.getString("fileContent","协议生成延迟....请返回重新加载"));
			}
		};
		sp.registerOnSharedPreferenceChangeListener(protocolListener);
	}

	@Override
	protected void onDestroy() {
		if (sp != null && protocolListener != null) {
			sp.unregisterOnSharedPreferenceChangeListener(protocolListener);
		}
		super.onDestroy();
	}

	/**
	 * [简要描述]：初始化 界面
	 */
	private void initView() {
		service_protocol=(TextView)findViewById(R.id.service_protocol);
		this.action_bar_left = (LinearLayout)findViewById(R.id.action_bar_left);
		this.action_bar_left.setOnClickListener(this);
		this.action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		this.action_bar_right.setOnClickListener(this);
		this.action_bar_title = (TextView)findViewById(R.id.action_bar_title);
		this.action_bar_title.setText("示例支付服务协议书");
		this.party_b_tv=(TextView)findViewById(R.id.party_b_tv);
		
		// Read from the launching intent's "type" extra; null if the extra is absent.
		type= getIntent().getStringExtra("type");		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
			Intent in=new Intent();
			in.setClass(this, AppCenterActivity.class);
			// Unlike the left button, this does not call finish, so returning from the app center
			// comes back here.
			this.startActivity(in);
			break;
		default:
			break;
		}
	}
}
