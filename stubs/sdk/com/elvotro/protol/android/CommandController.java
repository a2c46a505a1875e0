package com.elvotro.protol.android;

import android.content.Context;
import android.util.Log;

import com.tcpay.stub.SimCard;
import com.tcpay.stub.SimData;

/**
 * Stand-in for the audio reader SDK's com.elvotro.protol.android.CommandController: a simulated
 * FSK terminal (PSAM, card swipe with PIN entry, printer) that is plugged in. Every command
 * blocks the calling thread until the terminal answers, as the SDK does, and reports its
 * events to the listener on that thread meanwhile. The PSAM number is SimCard.ksn() in BCD;
 * the swiped card is SimCard's magnetic stripe. No cryptography: the track is given in clear,
 * the PIN block is the clear ISO 9564 format 0 block, the MAC an XOR of the data's 8-byte
 * blocks.
 */
public class CommandController {

	private final CommandStateChangedListener listener;

	public CommandController(Context context, CommandStateChangedListener listener) {
		this.listener = listener;
	}

	public void Init(String param) {
		listener.OnDevicePlug();
		listener.OnDevicePresent();
	}

	public CommandStateChangedListener getlistener() {
		return listener;
	}

	public void comm_reset() {
	}

	public void ReleaseDevice() {
	}

	public CommandReturn Get_PsamNo() {
		CommandReturn r = new CommandReturn();
		r.Return_PSAMNo = SimData.ksnBcd();
		return r;
	}

	/**
	 * Swipe and PIN entry: the terminal waits for the card, then for the PIN, and answers the
	 * card's track, PIN block and MAC with its PSAM and serial numbers. An empty PAN is no card:
	 * the terminal times out (result 0x03).
	 */
	public CommandReturn Get_ExtCtrlConOperator(byte p1, byte p2, byte p3, byte p4, byte p5,
			byte[] random, byte[] amount, byte[] extra, int timeoutSec) {
		listener.OnWaitingcard();
		if (SimCard.pan().length() == 0) {
			listener.OnTimeout();
			CommandReturn timeout = new CommandReturn();
			timeout.Return_Result = 0x03;
			return timeout;
		}
		listener.onGetCardNo(SimData.maskedPan());
		listener.OnWaitingPin();
		CommandReturn r = new CommandReturn();
		byte[] track = SimData.bytes(SimData.track2Hex());
		byte[] mac = new byte[8];
		for (int i = 0; i < track.length; i++) {
			mac[i % 8] ^= track[i];
		}
		r.Return_Cmd = new byte[] { p5 };
		r.Return_ENCCardNo = SimData.bytes((SimCard.pan().length() % 2 == 0 ? "" : "0") + SimCard.pan());
		r.Return_PSAMTrack = track;
		r.Return_PSAMPIN = SimData.pinBlock(SimData.panField());
		r.Return_PSAMMAC = mac;
		r.Return_PSAMNo = SimData.ksnBcd();
		r.Return_TerSerialNo = SimData.ksnBcd();
		return r;
	}

	public CommandReturn Set_PtrData(byte mode, String[] lines, int timeoutSec) {
		listener.OnPrinting();
		for (String line : lines) {
			Log.i("CommandController", "print: " + line);
		}
		return new CommandReturn();
	}
}
