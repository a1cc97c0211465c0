/* Stand-in for the Landi reader SDK: parses and joins BER-TLV lists (1- to 3-byte tags, short and long lengths). */
package com.landicorp.mpos.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class TlvUtils {

	/** Items in order of appearance; parsing stops at the first item that runs past the end. */
	public static List<BERTLV> parseTLVList(byte[] data) {
		List<BERTLV> list = new ArrayList<BERTLV>();
		int i = 0;
		while (data != null && i < data.length) {
			int start = i;
			if ((data[i++] & 0x1F) == 0x1F) {
				while (i < data.length && (data[i++] & 0x80) != 0) {
				}
			}
			if (i >= data.length) {
				break;
			}
			String tag = ByteUtils.byteArray2HexString(java.util.Arrays.copyOfRange(data, start, i));
			int len = data[i++] & 0xFF;
			if (len > 0x80) {
				int n = len & 0x7F;
				len = 0;
				for (int k = 0; k < n && i < data.length; k++) {
					len = (len << 8) | (data[i++] & 0xFF);
				}
			}
			if (i + len > data.length) {
				break;
			}
			list.add(new BERTLV(tag, java.util.Arrays.copyOfRange(data, i, i + len)));
			i += len;
		}
		return list;
	}

	/** Items keyed by upper-case tag; a later item with the same tag replaces an earlier one. */
	public static Hashtable<String, BERTLV> parseTLV(byte[] data) {
		Hashtable<String, BERTLV> table = new Hashtable<String, BERTLV>();
		for (BERTLV tlv : parseTLVList(data)) {
			table.put(tlv.getTag(), tlv);
		}
		return table;
	}

	public static byte[] makeTlvHex(List<BERTLV> tlvs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (BERTLV tlv : tlvs) {
			byte[] b = tlv.toBERTLVByteArray();
			out.write(b, 0, b.length);
		}
		return out.toByteArray();
	}
}
