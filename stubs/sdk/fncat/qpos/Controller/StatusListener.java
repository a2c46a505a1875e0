/*
 * Stand-in for the QPOS SDK's fncat.qpos.Controller.StatusListener: the callbacks of POSManage
 * (Bluetooth status codes, devices found, timing and traffic reports, plug events).
 */
package fncat.qpos.Controller;

import fncat.qpos.PosBlueTooth.DeviceBean;

public interface StatusListener {
	void onStatus(int status);

	void RemoteBTDevice(DeviceBean device);

	void LocalBTNameChanged(String name);

	void onConnTimeConsuming(long ms);

	void onCommTimeConsuming(long ms);

	void onSendData(String data);

	void onReceiveData(String data);

	void onPlug(boolean isConnected);
}
