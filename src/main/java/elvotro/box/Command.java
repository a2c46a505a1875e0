/*
 * Drives a device through CommandController for three requests, Get_PsamNo, Get_ExtCtrlConOperator
 * and Set_PtrData, and reports each outcome to a BoxHandler. Each public operation first calls
 * initCommand to build a fresh CommandService and controller. It then issues one controller
 * request whose CommandReturn comes back directly and maps its result byte to a string resource
 * through checkResult. Finally it posts messages and calls releaseCommand before returning, so no
 * controller is kept between calls. The Context from the constructor is used both to build the
 * controller and to read those strings.
 */
package elvotro.box;

import android.content.Context;
import android.content.res.Resources;

import com.minotec.framework.R;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.handler.BoxHandler;
import com.minotec.framework.utils.StringUtil;
import com.elvotro.android.ftf.Util;
import com.elvotro.protol.android.CommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommandStateChangedListener;

import java.security.SecureRandom;

public class Command {
	private BoxHandler boxHandler;
	private CommandService commandService;
	private CommandController commandController;
	private CommandStateChangedListener listener;
	private Context context;

	public Command(Context context, BoxHandler boxHandler) {
		this.context = context;
		this.boxHandler = boxHandler;
	}

	/**
	 * Must run before any controller request, since releaseCommand nulls all three fields. The
	 * listener is read back from the controller after Init, and failure paths notify it with
	 * OnConnectErr.
	 */
	private void initCommand() {
		commandService = new CommandService(boxHandler);
		commandController = new CommandController(this.context, commandService);
		commandController.Init(null);
		listener = commandController.getlistener();
	}

	/**
	 * Resets the controller before releasing its device, then drops every reference; a second call
	 * finds all fields null and does nothing.
	 */
	public void releaseCommand() {
		if (commandController != null) {
			commandController.comm_reset();
			commandController.ReleaseDevice();
			commandController = null;
		}
		if (commandService != null) {
			commandService = null;
		}
		if (listener != null) {
			listener = null;
		}
	}

	/**
	 * Returns the PSAM number converted from BCD to a string. It returns null when the result byte
	 * is non-zero or the number is missing. A status text is posted under code 0 in every case.
	 */
	public String getKSN() {
		String ksn = null;
		initCommand();
		CommandReturn tcommandReturn = commandController.Get_PsamNo();
		byte tRes = tcommandReturn.Return_Result;
		String rstString = checkResult(tRes);
		if (tRes == 0) {
			if (tcommandReturn.Return_PSAMNo == null) {
				boxHandler.sendMessage(boxHandler.obtainMessage(0, rstString));
				// OnConnectErr is called before releaseCommand because releaseCommand sets
				// listener to null.
				listener.OnConnectErr();
				releaseCommand();
			} else {
				boxHandler.sendMessage(boxHandler.obtainMessage(0, rstString));
				releaseCommand();
				ksn = Util.BcdToString(tcommandReturn.Return_PSAMNo);
			}
		} else {
			boxHandler.sendMessage(boxHandler.obtainMessage(0, rstString));
			listener.OnConnectErr();
			releaseCommand();
		}
		return ksn;
	}

	/**
	 * 获取卡片密文
	 */
	public boolean getcardpsw(String monicker) {
		boolean result = false;
		// Three random bytes are sent with the request and later stored on the bean as hex, so the
		// receiver sees the exact value the device was given.
		SecureRandom random = new SecureRandom();
		byte[] bytes = new byte[3];
		random.nextBytes(bytes);
		initCommand();
		CommandReturn tcommandReturn = null;
		// A null or empty monicker sends null in its place; otherwise its bytes in the platform
		// default charset are sent.
		if (monicker == null || monicker.equals(""))
			tcommandReturn = commandController.Get_ExtCtrlConOperator((byte) 1, (byte) 1, (byte) 1,
					(byte) 1, (byte) 31, bytes, null, null, 60);
		else
			tcommandReturn = commandController.Get_ExtCtrlConOperator((byte) 1, (byte) 1, (byte) 1,
					(byte) 1, (byte) 31, bytes, monicker.getBytes(), null, 60);
		byte tRes = tcommandReturn.Return_Result;
		String rstString = checkResult(tRes);
		// On success, each returned array that is non-null is hex-encoded onto a new CardBean,
		// while null arrays leave that bean field unset. The bean is posted under code 3 before
		// the code 0 status text.
		if (tRes == 0) {
			CardBean card = new CardBean();
			if (tcommandReturn.Return_Cmd != null) {
				card.setCmd(Util.BinToHex(tcommandReturn.Return_Cmd, 0,
						tcommandReturn.Return_Cmd.length));
			}
			if (tcommandReturn.Return_ENCCardNo != null) {
				card.setEncCardNo(Util.BinToHex(tcommandReturn.Return_ENCCardNo, 0,
						tcommandReturn.Return_ENCCardNo.length));
			}
			if (tcommandReturn.Return_PSAMMAC != null) {
				card.setPsamMac(Util.BinToHex(tcommandReturn.Return_PSAMMAC, 0,
						tcommandReturn.Return_PSAMMAC.length));
			}
			if (tcommandReturn.Return_PSAMNo != null) {
				card.setPsamNo(Util.BinToHex(tcommandReturn.Return_PSAMNo, 0,
						tcommandReturn.Return_PSAMNo.length));
			}
			if (tcommandReturn.Return_PSAMPIN != null) {
				card.setPsamPin(Util.BinToHex(tcommandReturn.Return_PSAMPIN, 0,
						tcommandReturn.Return_PSAMPIN.length));
			}
			if (tcommandReturn.Return_PSAMTrack != null) {
				card.setPsamTrack(Util.BinToHex(tcommandReturn.Return_PSAMTrack, 0,
						tcommandReturn.Return_PSAMTrack.length));
			}
			if (tcommandReturn.Return_TerSerialNo != null) {
				card.setTerSerialNo(Util.BinToHex(tcommandReturn.Return_TerSerialNo, 0,
						tcommandReturn.Return_TerSerialNo.length));
			}
			card.setRandomNumber(StringUtil.byteArrayToHexString(bytes));
			boxHandler.sendMessage(boxHandler.obtainMessage(3, card));
			boxHandler.sendMessage(boxHandler.obtainMessage(0, rstString));
			releaseCommand();
			result = true;
		} else {
			boxHandler.sendMessage(boxHandler.obtainMessage(0, rstString));
			listener.OnConnectErr();
			releaseCommand();
			result = false;
		}
		return result;
	}

	public boolean printDate(String[] data) {
		boolean result = false;
		initCommand();
		CommandReturn tcommandReturn = commandController.Set_PtrData((byte) 2, data, 5);
		byte tRes = tcommandReturn.Return_Result;
		String rstString = checkResult(tRes);
		// Success and failure are reported as a Boolean under code 8; unlike the other operations,
		// failure here does not call OnConnectErr.
		if (tcommandReturn != null && tcommandReturn.Return_Result == 0) {
			boxHandler.sendMessage(boxHandler.obtainMessage(0, rstString));
			boxHandler.sendMessage(boxHandler.obtainMessage(8, true));
			releaseCommand();
			result = true;
		} else {
			boxHandler.sendMessage(boxHandler.obtainMessage(0, rstString));
			boxHandler.sendMessage(boxHandler.obtainMessage(8, false));
			releaseCommand();
			result = false;
		}
		return result;
	}

	/**
	 * Maps a device result byte to its resource text. The codes are distinct, so at most one
	 * branch matches, and any unlisted code, such as 0x05, returns null.
	 */
	private String checkResult(byte status) {
		String statusStr = null;
		Resources res = context.getResources();
		if (status == 0x00) {
			statusStr = res.getString(R.string.pos_00);
		}
		if (status == 0x01) {
			statusStr = res.getString(R.string.pos_01);
		}
		if (status == 0x02) {
			statusStr = res.getString(R.string.pos_02);
		}
		if (status == 0x03) {
			statusStr = res.getString(R.string.pos_03);
		}
		if (status == 0x04) {
			statusStr = res.getString(R.string.pos_04);
		}
		if (status == 0x0a) {
			statusStr = res.getString(R.string.pos_0A);
		}
		if (status == 0x0b) {
			statusStr = res.getString(R.string.pos_0B);
		}
		if (status == 0x0c) {
			statusStr = res.getString(R.string.pos_0C);
		}
		if (status == 0x0e) {
			statusStr = res.getString(R.string.pos_0E);
		}
		if (status == 0x0f) {
			statusStr = res.getString(R.string.pos_0F);
		}
		if (status == (byte) 0x20) {
			statusStr = res.getString(R.string.pos_20);
		}
		if (status == (byte) 0x21) {
			statusStr = res.getString(R.string.pos_21);
		}
		if (status == (byte) 0x50) {
			statusStr = res.getString(R.string.pos_50);
		}
		// The (byte) casts matter for values from 0x80 up: Java bytes are signed, so 0xff arrives
		// as -1. Comparing it with the int 255 would never match, whereas (byte) 0xff is -1.
		if (status == (byte) 0x80) {
			statusStr = res.getString(R.string.pos_80);
		}
		if (status == (byte) 0xe0) {
			statusStr = res.getString(R.string.pos_E0);
		}
		if (status == (byte) 0xe1) {
			statusStr = res.getString(R.string.pos_E1);
		}
		if (status == (byte) 0xf0) {
			statusStr = res.getString(R.string.pos_F0);
		}
		if (status == (byte) 0xf1) {
			statusStr = res.getString(R.string.pos_F1);
		}
		if (status == (byte) 0xf2) {
			statusStr = res.getString(R.string.pos_F2);
		}
		if (status == (byte) 0xf3) {
			statusStr = res.getString(R.string.pos_F3);
		}
		if (status == (byte) 0xf4) {
			statusStr = res.getString(R.string.pos_F4);
		}
		if (status == (byte) 0xf5) {
			statusStr = res.getString(R.string.pos_F5);
		}
		if (status == (byte) 0xf6) {
			statusStr = res.getString(R.string.pos_F6);
		}
		if (status == (byte) 0xf7) {
			statusStr = res.getString(R.string.pos_F7);
		}
		if (status == (byte) 0xfc) {
			statusStr = res.getString(R.string.pos_FC);
		}
		if (status == (byte) 0xfd) {
			statusStr = res.getString(R.string.pos_FD);
		}
		if (status == (byte) 0xfe) {
			statusStr = res.getString(R.string.pos_FE);
		}
		if (status == (byte) 0xff) {
			statusStr = res.getString(R.string.pos_FF);
		}
		return statusStr;
	}
}
