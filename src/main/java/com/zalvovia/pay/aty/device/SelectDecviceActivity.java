/*
 * Lists card-reader models and, on a tap, opens the screen that either binds that reader or reads
 * its KSN, chosen by the "selectType" intent extra. The strings in swiplist serve both the
 * adapter, which picks each row's description and picture by exact text, and the click listener,
 * which picks the target screen the same way. With "getksn" the target is started for a result,
 * and onActivityResult hands its "ksn" extra back to this activity's caller before closing;
 * otherwise the target is started plainly. Three of the model branches first confirm the
 * record-audio permission.
 */
package com.zalvovia.pay.aty.device;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.C821.BandC821PosActivity;
import com.zalvovia.pay.aty.C821.BluthPosGetKsnActivity;
import com.zalvovia.pay.aty.business.box.BandBoxActivity;
import com.zalvovia.pay.aty.business.box.GetBoxKsnActivity;
import com.zalvovia.pay.aty.business.boxIc.BandBoxIcActivity;
import com.zalvovia.pay.aty.business.boxIc.GetBoxi21KsnActivity;
import com.zalvovia.pay.aty.business.qpos.BandQposActivity;
import com.zalvovia.pay.aty.business.qpos.GetQposKsnActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.business.bbpos.BandBBposActivity;
import com.zalvovia.pay.business.bbpos.GetbbposKsnActivity;

import java.util.ArrayList;

public class SelectDecviceActivity extends BaseActivity  implements OnClickListener{

	private ListView deviceLv;
	private ArrayList<String> swiplist;
	private String distinguish;
	private TextView action_bar_title;
	private LinearLayout action_bar_left;
	private ImageView action_bar_right;
	/**
	 * Intent extra read in onCreate; only the exact value "getksn" selects the KSN screens and the
	 * result flow, while any other value or null selects the binding screens.
	 */
	private String selectType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_terminal);
		selectType = getIntent().getStringExtra("selectType");
		initView();
		
	}
	private void initView() {
		//初始化标题栏
		action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setVisibility(View.VISIBLE);
		action_bar_right.setVisibility(View.GONE);
		action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_title.setText("设备列表");
		action_bar_left.setOnClickListener(this);
		
		// Model labels here act as keys: the listener and adapter compare them by exact string, so
		// renaming one means updating both places.
		swiplist = new ArrayList<String>();
		
		swiplist.add("型号：升腾 C821");
		swiplist.add("型号：支付通 PSC-043-A");
		deviceLv = (ListView) findViewById(R.id.dialog_lv);
		
		dialogAdapter adapter = new dialogAdapter();
		deviceLv.setAdapter(adapter);
		
		deviceLv.setOnItemClickListener(new listener());
	}
	
	/**
	 * Resolves the tapped row to its label through swiplist, fills the Intent with the matching
	 * screen, then starts it; an early return leaves nothing started.
	 */
	class listener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intentbox = new Intent();
			if ("型号：HSM0518(16)".equals(swiplist.get(position))) {
				//银行卡刷卡
				distinguish = "0";
				
				//------------------需要判断录音权限-----------------------
				String permName = "android.permission.RECORD_AUDIO";
				String pkgName = getApplicationContext().getPackageName();
				int reslut = getApplicationContext().getPackageManager().checkPermission(permName,
						pkgName);
				if (reslut != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(SelectDecviceActivity.this, "请打开录音权限，在进行操作",Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Same "getksn" test as the start call below, so the chosen screen and the launch
				// mode always agree.
				if("getksn".equals(selectType)){
					intentbox.setClass(SelectDecviceActivity.this, GetBoxKsnActivity.class);
				}else{
					intentbox.setClass(SelectDecviceActivity.this, BandBoxActivity.class);
				}
				 
			} else if ("型号：MI-1210".equals(swiplist.get(position))) {
				distinguish = "4";
				
				//------------------需要判断录音权限-----------------------
				String permName = "android.permission.RECORD_AUDIO";
				String pkgName = getApplicationContext().getPackageName();
				int reslut = getApplicationContext().getPackageManager().checkPermission(permName,
						pkgName);
				if (reslut != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(SelectDecviceActivity.this, "请打开录音权限，在进行操作",Toast.LENGTH_SHORT).show();
					return;
				}
				
				if("getksn".equals(selectType)){
					intentbox.setClass(SelectDecviceActivity.this, GetbbposKsnActivity.class);
				}else{
					intentbox.setClass(SelectDecviceActivity.this, BandBBposActivity.class);
				}
			} else if ("型号：升腾 C821".equals(swiplist.get(position))) {
				// Bluetooth reader: no audio permission check before opening its screen.
				distinguish = "3";
				//蓝牙刷卡
				if("getksn".equals(selectType)){
					intentbox.setClass(SelectDecviceActivity.this, BluthPosGetKsnActivity.class);
				}else{
					intentbox.setClass(SelectDecviceActivity.this, BandC821PosActivity.class);
				}
				
			} else if ("型号：支付通 PSC-043-A".equals(swiplist.get(position))) {
				
				distinguish = "7";
				if("getksn".equals(selectType)){
					intentbox.setClass(SelectDecviceActivity.this, GetQposKsnActivity.class);
				}else{
					intentbox.setClass(SelectDecviceActivity.this, BandQposActivity.class);
				}
				
			} else if ("型号：i21".equals(swiplist.get(position))) {
				
				distinguish = "6";
				
				//------------------需要判断录音权限-----------------------
				String permName = "android.permission.RECORD_AUDIO";
				String pkgName = getApplicationContext().getPackageName();
				int reslut = getApplicationContext().getPackageManager().checkPermission(permName,
						pkgName);
				if (reslut != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(SelectDecviceActivity.this, "请打开录音权限，在进行操作",Toast.LENGTH_SHORT).show();
					return;
				}
				
				if("getksn".equals(selectType)){
					intentbox.setClass(SelectDecviceActivity.this, GetBoxi21KsnActivity.class);
				}else{
					intentbox.setClass(SelectDecviceActivity.this, BandBoxIcActivity.class);
				}
				
			}
			
			// Request code 8 is not inspected in onActivityResult, which treats any result the
			// same way.
			if("getksn".equals(selectType)){
				startActivityForResult(intentbox, 8);
			}else{
				startActivity(intentbox);
			}
		}
		
	}
	
	public class dialogAdapter extends BaseAdapter {
		/**
		 * Holder shared across getView calls and reassigned on each one, either freshly built or
		 * read back from the recycled row's tag.
		 */
		ViewHolder vh ;
		@Override
		public int getCount() {
			return swiplist.size();
		}

		@Override
		public Object getItem(int position) {
			return swiplist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated only when none is recycled; its child views are looked up
			// once and cached in the tag.
			if(convertView== null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(SelectDecviceActivity.this).inflate(R.layout.dialog_select_device, null);
				
				vh.swipTv = (TextView) convertView.findViewById(R.id.devicename);
				vh.swipContent = (TextView) convertView.findViewById(R.id.devicecontent);
				vh.swipImage = (ImageView) convertView.findViewById(R.id.deviceone);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
				vh.swipTv.setText(swiplist.get(position));
				
				// Description and picture depend on the exact label; for example the C821 label
				// gets R.drawable.cbluth and the chip-card text.
				if (swiplist.get(position).equals("型号：HSM0518(16)")) {
					vh.swipContent.setText("首款口袋神器，体积小巧\n支持银行磁条卡");
					vh.swipImage.setImageResource(R.drawable.box);
				} else if ("型号：MI-1210".equals(swiplist.get(position))) {
					vh.swipImage.setImageResource(R.drawable.bbpos);
					vh.swipContent.setText("经典神器，支持银行磁条卡、IC芯片卡");
				} else if ("型号：升腾 C821".equals(swiplist.get(position))) {
					vh.swipContent.setText("\n支持银行磁条卡、IC芯片卡");
					vh.swipImage.setImageResource(R.drawable.cbluth);
				}else if ("型号：i21".equals(swiplist.get(position))) {
					vh.swipImage.setImageResource(R.drawable.i21);
					vh.swipContent.setText("升级版神器，便携易用\n全面支持银行磁条卡、IC芯片卡");
				}else if ("型号：支付通 PSC-043-A".equals(swiplist.get(position))) {
					vh.swipImage.setImageResource(R.drawable.mpos);
					vh.swipContent.setText("\n支持银行磁条卡、IC芯片卡");
				}
			return convertView;
		}
		
	}
	
	class ViewHolder{
		TextView swipTv,swipContent;
		ImageView swipImage;
	}
	
	@Override
	public void onClick(View v) {
		// Registered only on the title bar's left area, so a tap there closes the list.
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the KSN from the child screen is copied into a fresh Intent and returned to
		// this activity's caller before finishing; cancel or any other code leaves the list open
		// with a failure toast so another device can be tried.
		if(resultCode==Activity.RESULT_OK){
			String ksn = data.getStringExtra("ksn");
			Intent in = new Intent();
			in.putExtra("ksn", ksn);
			setResult(Activity.RESULT_OK, in);
			finish();
		}else{
			Toast.makeText(SelectDecviceActivity.this, "设备号获取失败，请重试", Toast.LENGTH_LONG).show();
		}
	}

}
