/*
 * Checks a round trip through TlvUtil: mapToTlv writes a map as tag-length-value bytes, and
 * tlvToMap reads them back out of a buffer that has padding bytes before and after them.
 */
package com.dralero.mpos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class TlvUtilTest {

    @Test
    public void writesBerLengthsAndReadsThemBackSkippingPadding() throws Exception {
        // 130 repetitions of "AB" make a 130-byte value, above 127, so its length needs the long
        // BER form: 81, then one length byte, 0x82 = 130.
        StringBuilder longValue = new StringBuilder();
        for (int i = 0; i < 130; i++) {
            longValue.append("AB");
        }
        Map<String, String> in = new LinkedHashMap<String, String>();
        in.put("9F02", "000000001234");
        in.put("5F34", null);
        in.put("57", longValue.toString());
        byte[] tlv = TlvUtil.mapToTlv(in);
        // The first 12 bytes are 9F02, 06 and six value bytes, then tag 57 with 81 82; the null
        // 5F34 entry wrote nothing between them.
        assertEquals("9F0206000000001234578182",
                StringUtil.byte2HexStr(ByteUtil.cut(tlv, 0, 12)));

        Map<String, String> out = TlvUtil.tlvToMap(StringUtil.hexStr2Bytes(
                "00" + StringUtil.byte2HexStr(tlv) + "FF9F3704a1b2c3d4"));
        assertEquals("000000001234", out.get("9F02"));
        assertEquals(longValue.toString(), out.get("57"));
        assertEquals("A1B2C3D4", out.get("9F37"));
        assertFalse(out.containsKey("5F34"));
    }
}
