/*
 * Shows a dialog without a title bar, using the swipedialog layout, and leaves the screen behind
 * it undimmed; its message text can be set.
 */
package com.zalvovia.pay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calneria.tcpay.R;

/**
 * 寻卡Dialog
 * */
public class SwipDialog extends Dialog  {

	private Context mContext;
	
    private TextView text;
    
	public SwipDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.swipedialog);
		 WindowManager.LayoutParams params = getWindow().getAttributes();
		 params.dimAmount = 0; 
         getWindow().setAttributes(params);
	}
	
	/**
	 *设置Dialog 提示内容
	 *
	 *@param context 提示内容
	 * */
	public void setContext(String context){
		// The TextView exists only after onCreate has inflated the layout, so call this after
		// show(); before that, the lookup finds no view.
		text = (TextView)findViewById(R.id.dialogtext);
		text.setText(context);
	}

	

}
