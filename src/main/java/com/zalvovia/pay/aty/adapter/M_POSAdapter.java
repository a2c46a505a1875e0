/*
 * Lists M_POSOrder records as rows of order_item, one per element of the list given to the
 * constructor, which is kept by reference. getView inflates a row only when no recycled view is
 * offered, caches its seven TextViews in ViewHolder through the view tag, then fills them from the
 * order at that position.
 */
package com.zalvovia.pay.aty.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calneria.tcpay.R;
import com.zalvovia.pay.bean.M_POSOrder;

import java.util.ArrayList;

public class M_POSAdapter extends BaseAdapter{
	private Context context = null;
	private ArrayList<M_POSOrder> orders = null;
	public M_POSAdapter(Context context,ArrayList<M_POSOrder> orders) {
		this.context = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they change when orders are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_item, null);
			holder = new ViewHolder();
			holder.tv_no = (TextView) convertView.findViewById(R.id.tv_no);
			holder.tv_mobile_no = (TextView) convertView
					.findViewById(R.id.tv_mobile_no);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.retrievalReferenceNumber = (TextView) convertView.findViewById(R.id.retrievalReferenceNumber);
			holder.tv_order_state = (TextView) convertView
					.findViewById(R.id.tv_order_state);
			holder.tv_order_amt = (TextView) convertView
					.findViewById(R.id.tv_order_amt);
			holder.tv_order_time = (TextView) convertView
					.findViewById(R.id.tv_order_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		M_POSOrder order = orders.get(position);
		// Shows a 1-based row number, so position 0 displays "1".
		holder.tv_no.setText(""+(position+1));
		// The tv_mobile_no view receives the value of getTorderId.
		holder.tv_mobile_no.setText(order.getTorderId());
		holder.retrievalReferenceNumber.setText(order.getRetrievalReferenceNumber());
		holder.tv_type.setText(order.getTypeStr());
		holder.tv_order_state.setText(order.getOrderStateStr());
		holder.tv_order_amt.setText(order.getOrderAmt());
		holder.tv_order_time.setText(order.getOrderTime());
		return convertView;
	}

	private static class ViewHolder {
		private TextView retrievalReferenceNumber;
		private TextView tv_no;
		private TextView tv_mobile_no;
		private TextView tv_type;
		private TextView tv_order_state;
		private TextView tv_order_amt;
		private TextView tv_order_time;
	}
}
