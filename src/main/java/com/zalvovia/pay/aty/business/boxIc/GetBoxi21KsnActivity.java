/*
 * Reads the plugged reader's KSN and returns it to the caller. onCreate initialises the reader
 * with mode "1", the first plug event requests the KSN, and onKSn returns it under "ksn" with
 * RESULT_OK and finishes. The other reader events only show toasts or do nothing.
 */
package com.zalvovia.pay.aty.business.boxIc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.minotec.framework.bean.CardBean;
import com.minotec.framework.handler.BoxI21Handler;
import com.minotec.framework.utils.BoxICManager;
import com.calneria.tcpay.R;
import com.zalvovia.pay.base.BaseActivity;

/** 
 * 获取刷卡器KSN
 */
public class GetBoxi21KsnActivity extends BaseActivity {
	
	public static final String TYPE_BOX = "type-box";
		
	/*** 秒易付对象*/
	private BoxICManager boxIcManager;
    private String action,amt;
    private Handler handler;
    private Toast toast=null;
    /**
     * Plug counter: getKsn runs only while it is 0, and unplugging resets it so the next plug asks
     * again.
     */
    private int i=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbpos);
		boxIcManager=app.getAdapter(BoxICManager.class);
		boxIcManager.init(this, boxHandler, "1");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The reader is stopped when the activity is destroyed, including after onKSn has finished
		// it.
		if (boxIcManager != null)
		{
			boxIcManager.stopDevice();
			boxIcManager = null;
		}
			
	}
	
	private BoxI21Handler boxHandler = new BoxI21Handler() {

		@Override
		protected void onDevicePlug(String msg) {
			Toast.makeText(GetBoxi21KsnActivity.this, msg, Toast.LENGTH_SHORT).show();
			if(i==0)
			{
				boxIcManager.getKsn(1);i++;
			}
		}
		
		@Override
		protected void onNODevicePlug(String msg) {
			Toast.makeText(GetBoxi21KsnActivity.this, msg, Toast.LENGTH_SHORT).show();
			
			i=0;
		}

		@Override
		protected void onStartSwiped(String msg) {
		}

		@Override
		protected void onStartSwip(String msg) {
			Toast.makeText(GetBoxi21KsnActivity.this, msg, Toast.LENGTH_SHORT).show();
		}


		@Override
		protected void onDecode(CardBean cardBean) {
		}
		
		@Override
		protected void onIcResponse(String msg) {
		}
		
		@Override
		protected void onError(String msg) {
			Toast.makeText(GetBoxi21KsnActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		protected void onStartDecode(String msg) {
			Toast.makeText(GetBoxi21KsnActivity.this, msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onIcinput(String msg) {
		}

		@Override
		protected void onTimeOut(String msg) {
			Toast.makeText(GetBoxi21KsnActivity.this, msg, Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onKSn(String msg) {
			{
				// The KSN is returned to the caller under "ksn", and finishing here ends the
				// reader session through onDestroy.
				Intent in=new Intent();
				in.putExtra("ksn", msg);
				setResult(RESULT_OK, in);
				finish();
			}
		}
	};	
	

}
