/*
 * Shows the progress timeline of an order. onCreate reads a list of progress entries from the
 * launching Intent, and initView fills one timeline step per entry. The number of entries, one to
 * four, decides which steps get a time and memo. It also decides which flags go to
 * fontColorControle, which greys finished steps and reveals the rows for later steps. Tapping the
 * action bar's left area closes the screen through onClick.
 */
package com.zalvovia.pay.aty.business.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calneria.tcpay.R;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.progessBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("ResourceAsColor")
public class OrderStateViewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Timeline rows and connector lines. Some of them are set visible by fontColorControle as the
	 * order advances through its steps.
	 */
	private TableRow  tuikuai_tb,tuikuailine_tb,
					  tabrow_rewoke,tabrow_rewokeline,
					  tabrow_rechasucess,tabrow_rechasucessline,
					  tabrow_rechafile,
					  tab_rechargefile,
					  tab_rechareing,tab_rechareingline;
	
	/**
	 * Progress entries in timeline order. Index 0 is the payment step, 1 the recharging step, 2
	 * the step shown in the rechargefile views and 3 the recharge success step.
	 */
	private ArrayList<progessBean> list;
	private String tuikuanstate,chongzhistate;
	private TextView paysucess_tv, 
					 paysucessdate_tv,
					 rechargeing_tv,
					 rechargeingdate_tv,
					 rechargesucess_tv,
					 rechargesucessdate_tv,
					 rechargefile_tv, 
					 rechargefiledate_tv,
					 tuikuaning_tv,
					 tuikuaningdate_tv, 
					 tuikuansucessdate_tv;
	// 返回按钮
	private LinearLayout action_bar_left;
	// 右侧图标
	private ImageView action_bar_right;
	// 标题
	private TextView action_bar_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rechargestate);
		
		Intent in=getIntent();
		tuikuanstate=in.getStringExtra("tuikuanstate");
		chongzhistate=in.getStringExtra("chongzhistate");
		// The list must arrive inside a Bundle extra named "bundle". If that extra is missing,
		// getBundleExtra returns null and the next line throws NullPointerException.
		Bundle bundle=in.getBundleExtra("bundle");
		
		// This is an unchecked cast, so the entries must really be progessBean objects or reading
		// them later fails with ClassCastException.
		list=(ArrayList<progessBean>)bundle.get("list");
		// initView reads list, so list has to be assigned before this call.
		initView();
	}
	@SuppressWarnings("deprecation")
	public void initView(){
		tuikuai_tb=(TableRow)findViewById(R.id.tuikuai_tb);
		tuikuailine_tb=(TableRow)findViewById(R.id.tuikuailine_tb);

		tabrow_rewoke=(TableRow)findViewById(R.id.tabrow_rewoke);
		tabrow_rewokeline=(TableRow)findViewById(R.id.tabrow_rewokeline);		
			
		tabrow_rechasucess=(TableRow)findViewById(R.id.tabrow_rechasucess);
		tabrow_rechasucessline=(TableRow)findViewById(R.id.tabrow_rechasucessline);
		
		tabrow_rechafile=(TableRow)findViewById(R.id.tabrow_rechafile);		
		
		tab_rechargefile=(TableRow)findViewById(R.id.tab_rechargefile);
		
		
		tab_rechareing=(TableRow)findViewById(R.id.tab_rechareing);
		tab_rechareingline=(TableRow)findViewById(R.id.tab_rechareingline);
		
		paysucess_tv=(TextView)findViewById(R.id.paysucess_tv);
		paysucessdate_tv=(TextView)findViewById(R.id.paysucessdate_tv);
		
		rechargeing_tv=(TextView)findViewById(R.id.rechargeing_tv);
		rechargeingdate_tv=(TextView)findViewById(R.id.rechargeingdate_tv);
		
		rechargesucess_tv=(TextView)findViewById(R.id.rechargesucess_tv);
		rechargesucessdate_tv=(TextView)findViewById(R.id.rechargesucessdate_tv);
		
		rechargefile_tv=(TextView)findViewById(R.id.rechargefile_tv);
		rechargefiledate_tv=(TextView)findViewById(R.id.rechargefiledate_tv);
		
		tuikuaning_tv=(TextView)findViewById(R.id.tuikuaning_tv);
		tuikuaningdate_tv=(TextView)findViewById(R.id.tuikuaningdate_tv);
		
		tuikuansucessdate_tv=(TextView)findViewById(R.id.tuikuansucessdate_tv);
		
		// 初始化控件
		action_bar_left = (LinearLayout) this.findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) this.findViewById(R.id.action_bar_right);
		action_bar_title = (TextView) this.findViewById(R.id.action_bar_title);
		action_bar_title.setText("状态轨迹");
		action_bar_left.setOnClickListener(this);
		action_bar_right.setVisibility(View.GONE);
		// Each size block fills every step up to its own count and ignores the others. Any size
		// outside one to four, including an empty list, leaves the layout's default texts and
		// makes no colour change. Replacing the space in each time puts a date and a time that are
		// separated by a space on two lines.
		if(list.size()==1){
			progessBean bean1=list.get(0);
			paysucessdate_tv.setText(bean1.getTime().replaceAll(" ", "\n"));
			paysucess_tv.setText(bean1.getMemo());
			// With a single entry every flag is "0", so nothing turns grey and no later rows are
			// shown.
			fontColorControle("0","0","0","0");
		}
		if(list.size()==2){
			progessBean bean1=list.get(0);
			paysucessdate_tv.setText(bean1.getTime().replaceAll(" ", "\n"));


			rechargeingdate_tv.setText(list.get(1).getTime().replaceAll(" ", "\n"));

			
			paysucess_tv.setText(bean1.getMemo());

			rechargeing_tv.setText(list.get(1).getMemo());
			
			fontColorControle("1","0","0","0");
		}
		if(list.size()==3){
            progessBean bean1=list.get(0);
			paysucessdate_tv.setText(bean1.getTime().replaceAll(" ", "\n"));


			rechargeingdate_tv.setText(list.get(1).getTime().replaceAll(" ", "\n"));

			
			paysucess_tv.setText(bean1.getMemo());

			rechargeing_tv.setText(list.get(1).getMemo());
			
			rechargefile_tv.setText(list.get(2).getMemo());
			rechargefiledate_tv.setText(list.get(2).getTime().replaceAll(" ", "\n"));
			
			// Three entries grey the payment and recharging steps and show the rows down to the
			// third step. The newest step keeps its default colour.
			fontColorControle("1","1","0","0");
		}
		
		if(list.size()==4){
			progessBean bean=list.get(0);  
			
			paysucessdate_tv.setText(bean.getTime().replaceAll(" ", "\n"));

		
			rechargeingdate_tv.setText(list.get(1).getTime().replaceAll(" ", "\n"));
			
			paysucess_tv.setText(bean.getMemo());

			rechargeing_tv.setText(list.get(1).getMemo());
			
			rechargefile_tv.setText(list.get(2).getMemo());
			rechargefiledate_tv.setText(list.get(2).getTime().replaceAll(" ", "\n"));
			
			rechargesucess_tv.setText(list.get(3).getMemo());
			rechargesucessdate_tv.setText(list.get(3).getTime().replaceAll(" ", "\n"));
			// No call shown passes "1" as the fourth flag, so the last filled step keeps its
			// default colour.
			fontColorControle("1","1","1","0");
		}

	}

	/**
	 * Each flag equal to "1" greys one step's memo and date. It also makes visible every row up to
	 * the step after it. Each block repeats the earlier steps' rows, so one flag alone is enough
	 * to show them. A null flag throws NullPointerException at equals.
	 */
	@SuppressLint("ResourceAsColor")
	public void fontColorControle(String state1,String state2,String state3,String state4){
		if(state1.equals("1")){
			paysucess_tv.setTextColor(getResources().getColor(R.color.gray));
    		paysucessdate_tv.setTextColor(getResources().getColor(R.color.gray));
    		tab_rechareingline.setVisibility(View.VISIBLE);
    		tab_rechareing.setVisibility(View.VISIBLE);

		}
		if(state2.equals("1")){
			rechargeing_tv.setTextColor(getResources().getColor(R.color.gray));
    		rechargeingdate_tv.setTextColor(getResources().getColor(R.color.gray));
    		tab_rechareingline.setVisibility(View.VISIBLE);
    		tab_rechareing.setVisibility(View.VISIBLE);
    		tab_rechargefile.setVisibility(View.VISIBLE);
    		tabrow_rechafile.setVisibility(View.VISIBLE);
		}
		if(state3.equals("1")){
			rechargefile_tv.setTextColor(getResources().getColor(R.color.gray));
			rechargefiledate_tv.setTextColor(getResources().getColor(R.color.gray));
    		tab_rechareingline.setVisibility(View.VISIBLE);
    		tab_rechareing.setVisibility(View.VISIBLE);
    		tab_rechargefile.setVisibility(View.VISIBLE);
    		tabrow_rechafile.setVisibility(View.VISIBLE);
    		tabrow_rechasucessline.setVisibility(View.VISIBLE);
    		tabrow_rechasucess.setVisibility(View.VISIBLE);
		}
		if(state4.equals("1")){
			rechargesucess_tv.setTextColor(getResources().getColor(R.color.gray));
    		rechargesucessdate_tv.setTextColor(getResources().getColor(R.color.gray));
    		tab_rechareingline.setVisibility(View.VISIBLE);
    		tab_rechareing.setVisibility(View.VISIBLE);
    		tab_rechargefile.setVisibility(View.VISIBLE);
    		tabrow_rechafile.setVisibility(View.VISIBLE);
    		tabrow_rechasucessline.setVisibility(View.VISIBLE);
    		tabrow_rechasucess.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns the current local time as fourteen digits, year first, with no separators.
	 */
	public String getSystemDate() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	
	@Override
	public void onClick(View v) {
		 // Only action_bar_left registers this listener, so a click here closes the activity and
		 // returns to the previous screen.
		 finish();
	}

}
