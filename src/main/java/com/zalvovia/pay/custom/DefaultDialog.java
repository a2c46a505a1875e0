/*
 * Adds no behaviour to AlertDialog. It re-exposes three of its constructors as protected, so only
 * this package or subclasses can create one.
 */
package com.zalvovia.pay.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DefaultDialog extends AlertDialog
{

	protected DefaultDialog(Context context)
	{
		super(context);
	}

	protected DefaultDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}

	protected DefaultDialog(Context context, int theme)
	{
		super(context, theme);
	}

}
