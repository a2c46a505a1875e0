/*
 * Stand-in for the QPOS SDK's fncat.qpos.PosBlueTooth.DeviceBean: a Bluetooth device found by a
 * scan (name, address, bond state, signal strength).
 */
package fncat.qpos.PosBlueTooth;

public class DeviceBean {
	private String name = "";
	private String address = "";
	private int bondState;
	private short rssi;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getBondState() {
		return bondState;
	}

	public void setBondState(int bondState) {
		this.bondState = bondState;
	}

	public short getRssi() {
		return rssi;
	}

	public void setRssi(short rssi) {
		this.rssi = rssi;
	}
}
