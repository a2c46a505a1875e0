package com.dralero.mpos.util;

import java.io.UnsupportedEncodingException;

/**
 * Conversions between hex text, bytes, GBK text and ints.
 */
public class StringUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex of b, two digits a byte; "" for null.
     */
    public static String byte2HexStr(byte[] b) {
        if (b == null) {
            return "";
        }
        char[] c = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            c[2 * i] = HEX[(b[i] >> 4) & 0x0F];
            c[2 * i + 1] = HEX[b[i] & 0x0F];
        }
        return new String(c);
    }

    /**
     * Bytes of a hex text (either case); an odd length gets a leading '0'. Null for null.
     */
    public static byte[] hexStr2Bytes(String src) {
        if (src == null) {
            return null;
        }
        if (src.length() % 2 != 0) {
            src = "0" + src;
        }
        byte[] r = new byte[src.length() / 2];
        for (int i = 0; i < r.length; i++) {
            int hi = Character.digit(src.charAt(2 * i), 16);
            int lo = Character.digit(src.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + src);
            }
            r[i] = (byte) ((hi << 4) | lo);
        }
        return r;
    }

    /**
     * Same as hexStr2Bytes: "000000001000" gives 6 bytes.
     */
    public static byte[] hexStringToByte(String hex) {
        return hexStr2Bytes(hex);
    }

    public static String byteTostrGBK(byte[] b) throws UnsupportedEncodingException {
        return new String(b, "GBK");
    }

    /**
     * Big-endian, 4 bytes.
     */
    public static byte[] intToByteArray(int v) {
        return new byte[] {
                (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v
        };
    }

    /**
     * Big-endian, the first 4 bytes of b.
     */
    public static int byteArrayToInt(byte[] b) {
        return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8)
                | (b[3] & 0xFF);
    }
}
