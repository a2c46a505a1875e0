/*
 * Supplies a list of strings to a spinner-style view, one spinertype_line row per string, with ids
 * equal to positions.
 */
package com.zalvovia.pay.aty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneria.tcpay.R;

import java.util.List;

public class SpinnerTypeAdapter extends BaseAdapter{

	private Context mContext;
	private List<String> scheduls;
	private LayoutInflater layoutInflater;
	public SpinnerTypeAdapter(Context mContext, List<String> scheduls) {
		this.mContext = mContext;
		this.scheduls = scheduls;
	}

	@Override
	public int getCount() {
		return scheduls.size();
	}

	@Override
	public Object getItem(int position) {
		return scheduls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		View view = convertView;
		// Inflates only when nothing is recycled; the layout must hold a TextView with id
		// android.R.id.text1, which is looked up again on every call because no holder is cached.
		if (view == null) {
			layoutInflater = LayoutInflater.from(mContext);
			view = layoutInflater.inflate(R.layout.spinertype_line, null);
		}
		TextView textView = (TextView) view.findViewById(android.R.id.text1);
		textView.setText(scheduls.get(position));
		return view;
	}
}
