package bt.fsk;

import android.content.Context;

import com.tcpay.stub.SimCard;
import com.tcpay.stub.SimData;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the HX POS SDK's Bluetooth link (bt.fsk.BlueConn, an SPP connection to the POS).
 * There is no radio: the link holds a simulated HX POS that is always bonded and answers every
 * frame written to it, after 50 ms on a thread of its own, the way HXPos expects a reply: the
 * answer becomes getRecvData(), dataReceived turns true and the answer goes to HXPos.mHnd as
 * what RESULT_OK.
 * <p>
 * Frames written are those of HXPos.makeBlueToothPak (1F 'S', length, type, data, sequence, XOR,
 * 1F 'E'); "PD" and "PI" frames carry a command (0, command byte, parameters). The answer is
 * 0, command, result, field count, then fields (type, length, value) as HXPos.Parse reads them.
 * The card is com.tcpay.stub.SimCard's (tcpay.card.*, tcpay.reader.ksn). The simulated POS:
 * <ul>
 * <li>swipe (OpPara layout): track 2, PAN, card type, and on request the card number in clear
 * and expiry; with no card (empty tcpay.card.pan) ERR_TIME_OUT;</li>
 * <li>PIN entry: the ISO 9564 format 0 PIN block, in clear like the other reader stand-ins'; with
 * an empty tcpay.card.pin no PIN field;</li>
 * <li>MAC (CMD_CAL_MAC, CMD_CAL_MAC2): the 8-byte block as given (no key);</li>
 * <li>read numbers: hardware number (the KSN in BCD) and PSAM number (its first 8 bytes); terminal
 * and merchant numbers from PosPara;</li>
 * <li>money or text input: cancelled (ERR_USER_CANCEL), as nobody is at its keypad;</li>
 * <li>acknowledgements get no answer; any other command is answered with result 0.</li>
 * </ul>
 */
public class BlueConn {
	private static BlueConn obj;
	public boolean dataReceived;
	private byte[] recvData;
	private boolean connected;
	private Context ctx;

	public static synchronized BlueConn getObj() {
		if (obj == null)
			obj = new BlueConn();
		return obj;
	}

	public void setWnd(Context c) {
		ctx = c;
	}

	/** The simulated link has no discovery receiver to remove. */
	public void unHookReceiver() {
	}

	public boolean findBondedPos() {
		event(false, true);
		return true;
	}

	public boolean StartConnect3() {
		connected = true;
		event(true, true);
		return true;
	}

	public void close() {
		connected = false;
	}

	public boolean Connected() {
		return connected;
	}

	public byte[] getRecvData() {
		return recvData;
	}

	public void write(byte[] frame) {
		if (!connected || frame == null || frame.length < 13 || frame[0] != 0x1F || frame[1] != 'S')
			return;
		int len = Util.UnB(frame[2]) + Util.UnB(frame[3]) * 256;
		if (len < 6 || frame.length != len + 7 || frame[len + 5] != 0x1F || frame[len + 6] != 'E')
			return;
		byte xor = 0;
		for (int i = 2; i < len + 4; i++)
			xor ^= frame[i];
		if (xor != frame[len + 4] || frame[4] != 'P' || (frame[5] != 'D' && frame[5] != 'I'))
			return;
		byte[] cmd = new byte[len - 6];
		System.arraycopy(frame, 6, cmd, 0, cmd.length);
		final byte[] answer = answer(cmd);
		if (answer == null)
			return;
		new Thread() {
			public void run() {
				try {
					sleep(50);
				} catch (InterruptedException e) {
					return;
				}
				recvData = answer;
				dataReceived = true;
				HXPos.mHnd.obtainMessage(HXPos.RESULT_OK, answer).sendToTarget();
			}
		}.start();
	}

	private void event(final boolean connect, final boolean ok) {
		final PosEvent e = ctx instanceof PosEvent ? (PosEvent) ctx : HXPos.mFskEvent;
		if (e == null)
			return;
		HXPos.mHnd.post(new Runnable() {
			public void run() {
				if (connect)
					e.OnPosConnect(ok);
				else
					e.OnBlueToothFindPos(ok);
			}
		});
	}

	/** The simulated POS's answer to one command, or null for none. */
	static byte[] answer(byte[] c) {
		if (c.length < 2)
			return null;
		byte cmd = c[1];
		Reply r = new Reply(cmd);
		String pan = SimCard.pan();
		switch (cmd) {
		case HXPos.CMD_RECV_CONFIRM:
		case HXPos.CMD_FKEY_RECV_CONFIRM:
		case HXPos.CMD_TEST_BLUETOOTH_ALIVE_ACK:
		case HXPos.CMD_BLUETOOTH_CONNECTD:
			return null;
		case HXPos.CMD_TEST_BLUETOOTH_ALIVE:
			return new Reply(HXPos.CMD_TEST_BLUETOOTH_ALIVE_ACK).bytes();
		case HXPos.CMD_SWIPECARD: {
			if (pan.isEmpty()) {
				r.result = HXPos.ERR_TIME_OUT;
				break;
			}
			// timeout, keyPara, random length and random, then the flags byte
			int rl = c.length > 4 ? Util.UnB(c[4]) : 0;
			int flags = c.length > 5 + rl ? c[5 + rl] : 0;
			// track 2 as its digit count, then BCD with D for '='
			String t2 = SimCard.track2().replace('=', 'D');
			byte[] t = Util.HexToBin(t2);
			byte[] cd2 = new byte[t.length + 1];
			cd2[0] = (byte) t2.length();
			System.arraycopy(t, 0, cd2, 1, t.length);
			r.add(HXPos.FIELD_CD2, cd2);
			r.add(HXPos.FIELD_PAN, Util.HexToBin(pan.length() % 2 == 0 ? pan : pan + "F"));
			if ((flags & 1) != 0)
				r.add(HXPos.FIELD_CARD_MINGWEN, pan.getBytes());
			if ((flags & 2) != 0)
				r.add(HXPos.FIELD_CARD_VALID_DATE, SimCard.expiry().getBytes());
			r.add(HXPos.FIELD_TRADE_CARD_TYPE,
					new byte[] { (byte) (SimCard.isIc() ? HXPos.CARD_TYPE_IC : HXPos.CARD_TYPE_MAG) });
			break;
		}
		case HXPos.CMD_INPUTPASS: {
			if (!SimCard.pin().isEmpty())
				r.add(HXPos.FIELD_PASS_ENCRYPT, SimData.pinBlock(pan.length() >= 13 ? SimData.panField() : null));
			break;
		}
		case HXPos.CMD_CAL_MAC:
		case HXPos.CMD_CAL_MAC2: {
			// keyPara, length, data
			int n = c.length > 3 ? Math.min(Util.UnB(c[3]), c.length - 4) : 0;
			r.add(cmd == HXPos.CMD_CAL_MAC ? HXPos.FIELD_MAC : HXPos.FIELD_MAC2, DESede.MacBufPad8(c, 4, n));
			break;
		}
		case HXPos.CMD_READ_NO: {
			byte[] ksn = SimData.ksnBcd();
			byte[] psam = new byte[8];
			System.arraycopy(ksn, 0, psam, 0, Math.min(8, ksn.length));
			r.add(HXPos.FIELD_HARDNO, ksn);
			r.add(HXPos.FIELD_PSAMNO, psam);
			break;
		}
		case HXPos.CMD_READ_MECH_TERM_NO:
			r.add(HXPos.FIELD_MERCHNO, (PosPara.MerchNo + "               ").substring(0, 15).getBytes());
			r.add(HXPos.FIELD_TERMNO, (PosPara.TermNo + "        ").substring(0, 8).getBytes());
			break;
		case HXPos.CMD_INPUTMONEY:
		case HXPos.CMD_USER_INPUT:
			r.result = HXPos.ERR_USER_CANCEL;
			break;
		default:
			break;
		}
		return r.bytes();
	}

	private static class Reply {
		final byte cmd;
		int result = HXPos.ERR_NONE;
		int count;
		final ByteArrayOutputStream fields = new ByteArrayOutputStream();

		Reply(byte cmd) {
			this.cmd = cmd;
		}

		void add(int type, byte[] v) {
			fields.write(type);
			fields.write(v.length);
			fields.write(v, 0, v.length);
			count++;
		}

		byte[] bytes() {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			o.write(0);
			o.write(cmd);
			o.write(result);
			o.write(count);
			byte[] f = fields.toByteArray();
			o.write(f, 0, f.length);
			return o.toByteArray();
		}
	}
}
