package com.minotec.framework.custom;

import android.content.Context;

/**
 * The framework's name for the app's DefaultDialog (com.zalvovia.pay.custom): the AlertDialog that
 * DefaultDialogBuilder fills, made with a theme.
 */
public class DefaultDialog extends com.zalvovia.pay.custom.DefaultDialog {

	public DefaultDialog(Context context, int theme) {
		super(context, theme);
	}
}
