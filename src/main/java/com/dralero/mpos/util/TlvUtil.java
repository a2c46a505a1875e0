package com.dralero.mpos.util;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * BER-TLV (EMV) data to and from a map of upper-case hex tag to upper-case hex value.
 */
public class TlvUtil {

    /**
     * Reads the TLV items of data in order (one level; the value of a constructed tag is kept
     * whole). Padding bytes 0x00 and 0xFF between items are skipped. A later item with the same
     * tag replaces the earlier one.
     */
    public static Map<String, String> tlvToMap(byte[] data) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        int i = 0;
        while (i < data.length) {
            if (data[i] == (byte) 0x00 || data[i] == (byte) 0xFF) {
                i++;
                continue;
            }
            int tagStart = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                // further tag bytes follow while bit 8 is set
                while (i < data.length && (data[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            String tag = StringUtil.byte2HexStr(ByteUtil.cut(data, tagStart, i - tagStart));
            int len = data[i++] & 0xFF;
            if ((len & 0x80) != 0) {
                int n = len & 0x7F;
                len = 0;
                for (int k = 0; k < n; k++) {
                    len = (len << 8) | (data[i++] & 0xFF);
                }
            }
            if (i + len > data.length) {
                throw new IllegalArgumentException("TLV " + tag + " overruns the data");
            }
            map.put(tag, StringUtil.byte2HexStr(ByteUtil.cut(data, i, len)));
            i += len;
        }
        return map;
    }

    /**
     * Writes the items of map in its order; items with a null value are left out.
     */
    public static byte[] mapToTlv(Map<String, String> map) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (e.getValue() == null) {
                continue;
            }
            byte[] tag = StringUtil.hexStr2Bytes(e.getKey());
            byte[] value = StringUtil.hexStr2Bytes(e.getValue());
            out.write(tag);
            int len = value.length;
            if (len < 0x80) {
                out.write(len);
            } else if (len <= 0xFF) {
                out.write(0x81);
                out.write(len);
            } else {
                out.write(0x82);
                out.write(len >> 8);
                out.write(len & 0xFF);
            }
            out.write(value);
        }
        return out.toByteArray();
    }
}
