/*
 * Lists the Bluetooth card readers that BluthPosManager.controller finds and connects to the one
 * the user taps. Each search result is stored twice, its address in addresses and its label in the
 * adapter; both are added and cleared together, so a row's position indexes its address. The
 * connecting flag ties the tap, the state callbacks and the result together: the screen finishes
 * with RESULT_OK on STATE_CONNECTED and otherwise stays open, keeping the cancelled result set in
 * onCreate.
 */
package com.zalvovia.pay.aty.C821;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.calneria.tcpay.R;
import com.dralero.mpos.bluetooth.BluetoothController;
import com.minotec.framework.utils.BluthPosManager;
import com.zalvovia.pay.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙刷卡器（C821）列表：搜索附近的设备，点一台就连接，连上后以 RESULT_OK 返回
 * （调用方随后看 BluthPosManager.controller 的连接状态并初始化设备），返回键取消。
 */
public class AtyDeviceList extends BaseActivity implements View.OnClickListener {

	private final List<String> addresses = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private Button search;
	private boolean connecting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bluetoothset);
		app.getAdapter(BluthPosManager.class);
		// Set first, so leaving by the back key or by any path other than a connection reports
		// cancelled.
		setResult(RESULT_CANCELED);

		adapter = new ArrayAdapter<String>(this, R.layout.device_name, new ArrayList<String>());
		ListView list = (ListView) findViewById(R.id.list_view1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header rows, so position indexes addresses directly.
				connect(addresses.get(position));
			}
		});
		search = (Button) findViewById(R.id.search);
		search.setOnClickListener(this);
		discovery();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.search) {
			discovery();
		}
	}

	private void discovery() {
		addresses.clear();
		adapter.clear();
		// The button stays disabled until onDiscoveryFinished, so this screen cannot start a
		// second search while one runs.
		search.setEnabled(false);
		search.setText("正在搜索…");
		BluthPosManager.controller.discovery(0, new BluetoothController.BluetoothSearchListener() {
			@Override
			public void onDeviceFound(String name, String address) {
				// A device reported twice in one search is shown once; a missing name shows as an
				// empty first line.
				if (!addresses.contains(address)) {
					addresses.add(address);
					adapter.add((name == null ? "" : name) + "\n" + address);
				}
			}

			@Override
			public void onDiscoveryFinished() {
				search.setEnabled(true);
				search.setText(addresses.isEmpty() ? "未找到设备，重新搜索" : "重新搜索");
			}
		});
	}

	private void connect(String address) {
		if (connecting) {
			return;
		}
		connecting = true;
		// Stops the search before connecting; onDestroy stops it again.
		BluthPosManager.controller.stopDiscovery();
		Toast.makeText(this, "正在连接…", Toast.LENGTH_SHORT).show();
		BluthPosManager.controller.connect(address, new BluetoothController.BluetoothStateListener() {
			@Override
			public void onStateChange(int state) {
				// Callbacks that arrive after success or failure are ignored; only the connected
				// and none states are acted on, and any other state leaves the flag set and keeps
				// waiting.
				if (!connecting) {
					return;
				}
				if (state == BluetoothController.STATE_CONNECTED) {
					connecting = false;
					setResult(RESULT_OK);
					finish();
				} else if (state == BluetoothController.STATE_NONE) {
					// Clearing the flag lets the user tap a device again.
					connecting = false;
					Toast.makeText(AtyDeviceList.this, "连接失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		BluthPosManager.controller.stopDiscovery();
		super.onDestroy();
	}
}
