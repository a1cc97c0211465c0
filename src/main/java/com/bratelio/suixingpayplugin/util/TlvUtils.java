package com.bratelio.suixingpayplugin.util;

import com.bratelio.suixingpayplugin.data.Tlv;

import java.util.HashMap;
import java.util.Map;

public class TlvUtils {

	/**
	 * Splits hex text into TLV items keyed by upper-case tag. A tag whose first byte ends in 1F
	 * runs on while its bytes have the high bit set; a length byte above 80 gives the count of
	 * length bytes that follow.
	 */
	public static Map<String, Tlv> builderTlvMap(String hex) {
		Map<String, Tlv> map = new HashMap<String, Tlv>();
		hex = hex.toUpperCase();
		int i = 0;
		while (i + 4 <= hex.length()) {
			int start = i;
			if ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x1F) == 0x1F) {
				do {
					i += 2;
				} while ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x80) != 0);
			}
			i += 2;
			String tag = hex.substring(start, i);
			int lenStart = i;
			int len = Integer.parseInt(hex.substring(i, i + 2), 16);
			i += 2;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = Integer.parseInt(hex.substring(i, i + 2 * n), 16);
				i += 2 * n;
			}
			String length = hex.substring(lenStart, i);
			String value = hex.substring(i, Math.min(hex.length(), i + 2 * len));
			i += 2 * len;
			map.put(tag, new Tlv(tag, length, value));
		}
		return map;
	}
}
