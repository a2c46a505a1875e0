package com.dralero.mpos.util;

/**
 * Hex text of byte arrays.
 */
public class HexUtil {

    /**
     * Upper-case hex of b, two digits a byte; null for null (an absent track).
     */
    public static String toString(byte[] b) {
        if (b == null) {
            return null;
        }
        return StringUtil.byte2HexStr(b);
    }
}
