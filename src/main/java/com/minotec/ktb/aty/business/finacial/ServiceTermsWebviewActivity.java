/*
 * Shows a service-terms web page whose path and title come from the launching Intent's pageName
 * and pageTitle extras. initView loads Constant.pageUrl + "/d/" + pageName into the WebView with
 * JavaScript, zoom controls and app cache enabled. A progress dialog stays up until the
 * WebViewClient reports the page finished, and onDestroy dismisses it if the activity closes
 * first.
 */
package com.minotec.ktb.aty.business.finacial;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minotec.framework.constant.Constant;
import com.calneria.tcpay.R;
import com.zalvovia.pay.base.BaseActivity;

/**
 * 
 * @Description: 服务条款网页界面
 */
public class ServiceTermsWebviewActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView actionBarRight;
	private TextView actionTitle;
	private LinearLayout actionBarLeft;
	private WebView server_webview;
	private String url = Constant.pageUrl+"/d/";
	private String pageName = "";
	private String pageTitle = "";
	private ProgressDialog dialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.serverterms_webview);
		initView();
	}

	/**
	 * initView:(初始化页面以及相关控件)
	 */
	public void initView() {
		actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);

		actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
		actionTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarRight.setVisibility(View.GONE);
		actionBarLeft.setOnClickListener(this);
		
		// Shown before loading starts and dismissed only by onPageFinished or onDestroy.
		dialog = ProgressDialog.show(this, "温馨提示", "服务条款加载中。。。");
		
		Intent pageIn = getIntent();
		// A missing pageName extra makes the concatenated URL end in the text "null".
		pageName = pageIn.getStringExtra("pageName");
		pageTitle = pageIn.getStringExtra("pageTitle");
		actionTitle.setText(pageTitle);
		
		server_webview = (WebView)this.findViewById(R.id.server_webview);
		WebSettings webSettings = server_webview.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		server_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dialog.dismiss();
			}
		});  
		server_webview.loadUrl(url+pageName);
		
	}

	@Override
	public void onClick(View v) {
		// Only the action bar's left area is registered, so any click here closes the screen.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so a page that never finishes does not leave the dialog
		// attached to a destroyed window.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
