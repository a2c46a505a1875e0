/*
 * Public field holder for one bank row's icon, check box image and text views, with no behaviour
 * of its own.
 */
package com.zalvovia.pay.aty.business.cardtransfer;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public ImageView bank_img;
	public TextView bankhostname_tv;
	public TextView bankname_tv;
	public TextView tailnumber_tv;
	public ImageView checkBox;
	public TextView id;
	public TextView cat;
}
