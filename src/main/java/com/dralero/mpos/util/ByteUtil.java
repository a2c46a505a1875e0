package com.dralero.mpos.util;

/**
 * Byte array helpers.
 */
public class ByteUtil {

    /**
     * Returns a new array: a followed by b.
     */
    public static byte[] append(byte[] a, byte b) {
        byte[] r = new byte[a.length + 1];
        System.arraycopy(a, 0, r, 0, a.length);
        r[a.length] = b;
        return r;
    }

    /**
     * Returns the length bytes of src that start at offset.
     */
    public static byte[] cut(byte[] src, int offset, int length) {
        byte[] r = new byte[length];
        System.arraycopy(src, offset, r, 0, length);
        return r;
    }
}
