package com.dralero.command;

import com.dralero.mpos.util.LogUtil;
import com.dralero.mpos.util.StringUtil;
import com.dralero.mpos.util.TlvUtil;
import com.tcpay.stub.SimCard;
import com.tcpay.stub.SimData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the C821 Bluetooth MPOS terminal's command layer (com.dralero.command.MPOSCommand
 * of the reader SDK): a simulated terminal. Each call answers as the terminal would, at once,
 * with the card of com.tcpay.stub.SimCard (a magnetic card is swiped, an IC card is inserted
 * and goes through PBOC) and SimCard.ksn() as the terminal serial number. It does no
 * cryptography: the PIN block is the clear ISO 9564 format 0 block, the MAC an XOR of the data's
 * 8-byte blocks, the IC cryptograms random bytes.
 */
public class MPOSCommand {

    private final byte[] params = new byte[0x100];
    private final Random random = new Random();
    private volatile byte[] panBlock;
    private volatile Map<String, String> pbocRequest = new LinkedHashMap<String, String>();
    private volatile Map<String, String> secondRequest = new LinkedHashMap<String, String>();

    public MPOSCommand() {
        for (int i = 0; i < params.length; i++) {
            params[i] = (byte) 0xFF;
        }
        putParam(0x00, 0x11, SimCard.ksn());
        putParam(0x11, 0x11, "000000000000000");
        putParam(0x22, 0x11, "00000001");
    }

    private void putParam(int addr, int len, String text) {
        byte[] t = text.getBytes();
        for (int i = 0; i < len; i++) {
            params[addr + i] = i < t.length ? t[i] : 0;
        }
    }

    /** Version block: [0..31] SN, [32] init flag, hw/sw versions, [37..44] KSN, ids, model. */
    public MPOSVersion getVersion() throws Exception {
        byte[] v = new byte[64];
        byte[] sn = SimCard.ksn().getBytes("GBK");
        System.arraycopy(sn, 0, v, 0, Math.min(sn.length, 31));
        v[32] = 0x01;
        v[33] = 0x10;
        v[34] = 0x23;
        v[35] = 0x10;
        v[36] = 0x23;
        String hex = SimCard.ksn().replaceAll("[^0-9A-Fa-f]", "");
        hex = ("0000000000000000" + hex).substring(hex.length());
        System.arraycopy(StringUtil.hexStr2Bytes(hex), 0, v, 37, 8);
        v[45] = 0x08;
        v[46] = 0x21;
        v[47] = 0x01;
        System.arraycopy("C821    ".getBytes("GBK"), 0, v, 48, 8);
        return new MPOSVersion(v);
    }

    public void loadMasterKey(byte acr, int index, byte[] key) throws Exception {
        LogUtil.log("MPOSCommand", "master key " + index + " loaded");
    }

    public void loadWorkKeys(byte acr, int index, int indexOne, int lenOne, byte[] keyOne,
            byte[] rndOne, int indexTwo, int lenTwo, byte[] keyTwo, byte[] rndTwo,
            int indexThree, int lenThree, byte[] keyThree, byte[] rndThree) throws Exception {
        LogUtil.log("MPOSCommand", "work keys " + index + " loaded");
    }

    public boolean startReadCard(byte mode, byte[] amount, int magStatus, int time,
            byte[] cashBack, byte[] amountBytes, int p7, byte[] p8, byte icStatus, int p10,
            int keyIndex) throws Exception {
        return true;
    }

    /** 5: an IC card was inserted; 0: a magnetic card was swiped; 3: no card (empty PAN). */
    public int waitCardResult(int timeout) throws Exception {
        if (SimCard.pan().length() == 0) {
            return 3;
        }
        return SimCard.isIc() ? 5 : 0;
    }

    /** PAN (10 bytes BCD, F-padded), expiry YYMM (2 bytes), then tracks 1-3 as [len][data]. */
    public byte[] getCardData() throws Exception {
        byte[] pan = StringUtil.hexStr2Bytes((SimCard.pan() + "FFFFFFFFFFFFFFFFFFFF").substring(0, 20));
        byte[] exp = StringUtil.hexStr2Bytes(SimCard.expiry());
        byte[] two = track2Bytes();
        byte[] r = new byte[12 + 1 + 1 + two.length + 1];
        System.arraycopy(pan, 0, r, 0, 10);
        System.arraycopy(exp, 0, r, 10, 2);
        r[12] = (byte) 0xFF;
        r[13] = (byte) two.length;
        System.arraycopy(two, 0, r, 14, two.length);
        r[14 + two.length] = (byte) 0xFF;
        return r;
    }

    private static byte[] track2Bytes() {
        return SimData.bytes(SimData.track2Hex());
    }

    public boolean startPinInput(byte[] cancelKey, int pinType, int mode, int time,
            int masterKeyIndex, byte[] panBlock, byte[] pinpad, byte[] amount, byte flag,
            byte[] displayedCardNo) throws Exception {
        this.panBlock = panBlock;
        return true;
    }

    /** 1: entered with no PIN (tcpay.card.pin empty); 0: a PIN was entered. */
    public int waitPinResult(int timeout) throws Exception {
        return SimCard.pin().length() == 0 ? 1 : 0;
    }

    /** [0] PIN length, [1..8] the clear format 0 PIN block (PIN field XOR PAN field). */
    public byte[] getPinData() throws Exception {
        byte[] r = new byte[9];
        r[0] = (byte) SimCard.pin().length();
        System.arraycopy(SimData.pinBlock(panBlock), 0, r, 1, 8);
        return r;
    }

    public byte[] readTime() throws Exception {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()).getBytes("GBK");
    }

    public void setTime(byte[] time) throws Exception {
    }

    public void reset() throws Exception {
    }

    public void updateCA(int mode, byte[] data) throws Exception {
    }

    public void updateAID(int mode, byte[] data) throws Exception {
    }

    public boolean startPboc(byte[] tlv) throws Exception {
        pbocRequest = TlvUtil.tlvToMap(tlv);
        return true;
    }

    public boolean waitPbocResult(int sec) throws Exception {
        return true;
    }

    /** [0] 0x03 (go online), [1..8] not used, [9..] the card's TLV data. */
    public byte[] getPbocResult() throws Exception {
        String date = new SimpleDateFormat("yyMMdd").format(new Date());
        String t2 = StringUtil.byte2HexStr(track2Bytes());
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("5F34", "01");
        m.put("57", t2);
        m.put("9F26", randomHex(8));
        m.put("9F27", "80");
        m.put("9F10", "07010103A0A802010A010000000000" + randomHex(2));
        m.put("9F37", randomHex(4));
        m.put("9F36", "0001");
        m.put("95", "0000000000");
        m.put("9A", date);
        m.put("9C", or(pbocRequest.get("9C"), "00"));
        m.put("9F02", or(pbocRequest.get("9F02"), "000000000000"));
        m.put("5F2A", "0156");
        m.put("82", "7C00");
        m.put("9F1A", "0156");
        m.put("9F03", or(pbocRequest.get("9F03"), "000000000000"));
        m.put("9F33", "E0E1C8");
        m.put("9F34", "420300");
        m.put("9F35", "22");
        m.put("9F1E", StringUtil.byte2HexStr("C8210001".getBytes()));
        m.put("84", "A000000333010101");
        m.put("9F09", "0020");
        m.put("9F41", "00000001");
        byte[] tlv = TlvUtil.mapToTlv(m);
        byte[] r = new byte[9 + tlv.length];
        r[0] = 0x03;
        System.arraycopy(tlv, 0, r, 9, tlv.length);
        return r;
    }

    public boolean startSecondPboc(byte[] tlv) throws Exception {
        secondRequest = TlvUtil.tlvToMap(tlv);
        return true;
    }

    public boolean waitSecondPbocResult(int sec) throws Exception {
        return true;
    }

    /** The card's answer to the issuer's data: TC (9F27 40) when 8A is "00", else AAC. */
    public byte[] getSecondPbocResult() throws Exception {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("9F27", "3030".equals(secondRequest.get("8A")) ? "40" : "00");
        m.put("9F26", randomHex(8));
        m.put("95", "0000000000");
        return TlvUtil.mapToTlv(m);
    }

    public void endPboc(int mode) throws Exception {
    }

    /** The reply is the 2 address bytes and then len bytes of the parameter area. */
    public byte[] readParam(byte[] addr, byte[] len) throws Exception {
        int a = ((addr[0] & 0xFF) << 8) | (addr[1] & 0xFF);
        int n = ((len[0] & 0xFF) << 8) | (len[1] & 0xFF);
        byte[] r = new byte[2 + n];
        r[0] = addr[0];
        r[1] = addr[1];
        synchronized (params) {
            System.arraycopy(params, a, r, 2, n);
        }
        CommandConstants.responseData = r;
        return r;
    }

    public void writeParam(byte[] addr, byte[] len, byte[] data) throws Exception {
        int a = ((addr[0] & 0xFF) << 8) | (addr[1] & 0xFF);
        int n = ((len[0] & 0xFF) << 8) | (len[1] & 0xFF);
        synchronized (params) {
            System.arraycopy(data, 0, params, a, n);
        }
    }

    /** XOR of the data's 8-byte blocks (the last one zero-padded). */
    public byte[] calculateMac(int mode, int index, byte[] data) throws Exception {
        byte[] mac = new byte[8];
        for (int i = 0; i < data.length; i++) {
            mac[i % 8] ^= data[i];
        }
        return mac;
    }

    public void showText(int modeOne, byte[] lineOne, int modeTwo, byte[] lineTwo,
            int modeThree, byte[] lineThree, int time) throws Exception {
        LogUtil.log("MPOSCommand", "screen: " + new String(lineOne, "GBK") + " / "
                + new String(lineTwo, "GBK") + " / " + new String(lineThree, "GBK"));
    }

    /** Reply: [0] cla, [1..2] "00", [3..6] the next offset the terminal wants. */
    public byte[] updateApp(byte cla, byte[] offset, byte[] data) throws Exception {
        int next = StringUtil.byteArrayToInt(offset) + (data == null ? 0 : data.length);
        byte[] r = new byte[7];
        r[0] = cla;
        r[1] = '0';
        r[2] = '0';
        System.arraycopy(StringUtil.intToByteArray(next), 0, r, 3, 4);
        return r;
    }

    /** [0] 1: the master key is loaded, [1..4] its check value. */
    public byte[] checkKey(int zmkStatus, int keyType) throws Exception {
        return new byte[] {
                0x01, 0x00, 0x00, 0x00, 0x00
        };
    }

    private String randomHex(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return StringUtil.byte2HexStr(b);
    }

    private static String or(String v, String d) {
        return v == null ? d : v;
    }
}
