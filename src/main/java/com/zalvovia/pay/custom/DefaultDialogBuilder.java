/*
 * Passes the context, and optionally a theme, straight to AlertDialog.Builder. The themed
 * constructor is marked for Honeycomb, the API level that introduced it.
 */
package com.zalvovia.pay.custom;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

/**
 * 
 * 对AlertDialog.Builder进行扩展的一个类，以便对应AlertDialog。
 * 
 * 
 */
public class DefaultDialogBuilder extends AlertDialog.Builder
{

	public DefaultDialogBuilder(Context context)
	{
		super(context);

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public DefaultDialogBuilder(Context context, int theme)
	{
		super(context, theme);

	}

}
