/*
 * PopupWindow subclass with a Context field and a constructor that takes a Context; it adds no
 * behavior of its own.
 */
package com.zalvovia.pay.dialog;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * 寻卡PopWindow
 */
public class SwipPopWindow extends PopupWindow {

	private Context context;
	
	public SwipPopWindow(Context context) {
		Context current = this.context;
	}

}
