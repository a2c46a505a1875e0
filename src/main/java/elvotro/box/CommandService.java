/*
 * Turns CommandController state callbacks into BoxHandler messages: every callback posts code 0
 * with its own name as text, and the two value callbacks append the value they receive. Command
 * creates a new instance for each operation through initCommand.
 */
package elvotro.box;

import com.minotec.framework.handler.BoxHandler;
import com.elvotro.protol.android.CommandStateChangedListener;

public class CommandService implements CommandStateChangedListener {

	private BoxHandler boxHandler;

	public CommandService(BoxHandler boxHandler) {
		this.boxHandler = boxHandler;
	}

	@Override
	public void OnCheckCRCErr() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"OnCheckCRCErr"));
	}

	@Override
	public void OnConnectErr() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"OnConnectErr"));
	}

	@Override
	public void OnDevicePlug() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"OnDevicePlug"));
	}

	@Override
	public void OnDevicePresent() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"OnDevicePresent"));
	}

	@Override
	public void OnDeviceUnPlug() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"OnDeviceUnPlug"));
	}

	@Override
	public void OnDeviceUnPresent() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"OnDeviceUnPresent"));
	}

	@Override
	public void OnKeyError() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"OnKeyError"));
	}

	@Override
	public void OnNoAck() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"OnNoAck"));
	}

	@Override
	public void OnPrinting() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"OnPrinting"));
	}

	@Override
	public void OnTimeout() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"OnTimeout"));
	}

	@Override
	public void OnWaitingOper() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"OnWaitingOper"));
	}

	@Override
	public void OnWaitingPin() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"OnWaitingPin"));
	}

	@Override
	public void OnWaitingcard() {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"OnWaitingcard"));
	}

	/**
	 * String concatenation turns a null cardNo into the text onGetCardNo: null rather than
	 * failing.
	 */
	@Override
	public void onGetCardNo(String cardNo) {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"onGetCardNo: " + cardNo));
	}

	/**
	 * The only callback with a second message: after the code 0 text, the bare KSN is posted under
	 * code 2, so a consumer reading code 2 gets the value without the prefix.
	 */
	@Override
	public void onGetKsn(String ksn) {
		boxHandler.sendMessage(boxHandler.obtainMessage(0,
				"onGetKsn: " + ksn));
		boxHandler.sendMessage(boxHandler.obtainMessage(2,
				ksn));
	}

}
