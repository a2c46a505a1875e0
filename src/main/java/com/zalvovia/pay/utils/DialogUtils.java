/*
 * Keeps the Context passed to its constructor, along with a Dialog field.
 */
package com.zalvovia.pay.utils;

import android.app.Dialog;
import android.content.Context;

public class DialogUtils {
	Dialog dialog;
	Context context;
	public DialogUtils(Context activity){
		this.context = activity;
	}
	
}
