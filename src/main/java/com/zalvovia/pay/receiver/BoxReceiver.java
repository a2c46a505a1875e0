/*
 * Handles broadcasts that carry an isLogin flag. When the flag is false or missing, it opens
 * LoginActivity; when it is true, it shows the info text in a long, centred toast with an image
 * above the text. The toast is built once per receiver instance, and each later broadcast reuses
 * it and only replaces its text.
 */
package com.zalvovia.pay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.main.login.LoginActivity;

public class BoxReceiver extends BroadcastReceiver {
	private Toast toast = null;
	private boolean isShow = false;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		boolean isLogin = intent.getBooleanExtra("isLogin", false);
		if(!isLogin){
			Intent loginIntent = new Intent(context , LoginActivity.class);
			// A receiver's Context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(loginIntent);
			
		}else{
			
			String info = intent.getStringExtra("info");
			
			initToast(context, info);
			
		}
		
	}
	
	private void initToast(Context context, String content) {  
			    // The toast is built and decorated only on the first call; each later call only
			    // sets the new text and shows it again.
			    if (this.toast == null) {  
			        this.toast = Toast.makeText(context, content,  
			                Toast.LENGTH_LONG);  
			        this.toast.setGravity(Gravity.CENTER, 0, 0);  
			        LinearLayout toastView = (LinearLayout) this.toast.getView();  
			        ImageView iv = new ImageView(context);  
			        iv.setLayoutParams(new LinearLayout.LayoutParams(230, 243));  
			        iv.setImageResource(R.drawable.poseey_check_dialog);  
			        toastView.setGravity(Gravity.CENTER_HORIZONTAL);
			        // Index 0 puts the 230 by 243 image ahead of the toast's existing text view,
			        // so the image appears above the message.
			        toastView.addView(iv, 0);  
			    }  
			    this.toast.setText(content);  
			    this.toast.show();  
	    
	}  
}
