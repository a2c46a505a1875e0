/*
 * Lists the device names passed in the "list" extra and returns the tapped row's index as the
 * "position" extra with RESULT_OK. The caller then maps that index back onto its own device list.
 */
package com.zalvovia.pay.aty.business.qpos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calneria.tcpay.R;

import java.util.ArrayList;

public class SelectBluthDeviceActivity extends Activity {

	private ListView select_listview;
	private listAdapter listadapter;

	private ArrayList<String> deviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectdevice);
		// The order of this list sets the indexes sent back, so it must match the caller's list
		// entry for entry.
		deviceList = getIntent().getStringArrayListExtra("list");

		initView();
	}

	public void initView() {
		select_listview = (ListView) findViewById(R.id.select_listview);
		listadapter = new listAdapter();
		select_listview.setAdapter(listadapter);
		select_listview.setOnItemClickListener(itemListener);
	}

	AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only the index is returned, not the name. For example, tapping the third row sends
			// position 2.
			String deviceName = deviceList.get(position);
			Intent in = new Intent();
			in.putExtra("position", position);
			setResult(RESULT_OK,in);
			finish();
		}
	};

	/**
	 * 显示蓝牙设备的listview的adapter
	 */
	class listAdapter extends BaseAdapter {

		/**
		 * This single holder field is reassigned on each getView call.
		 */
		ViewHolder viewHolder;

		@Override
		public int getCount() {
			// Row count comes straight from the extra list, so every row corresponds to one entry
			// passed in.
			return deviceList.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated only when no recycled view is supplied; recycled rows get
			// their text view from the stored holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SelectBluthDeviceActivity.this).inflate(R.layout.listview_qpos_devices_item, null);

				viewHolder.btdName = (TextView) convertView.findViewById(R.id.qpos_devices_item);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the raw string at its index, with no formatting.
			viewHolder.btdName.setText(deviceList.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView btdName;
		}

	}

}
