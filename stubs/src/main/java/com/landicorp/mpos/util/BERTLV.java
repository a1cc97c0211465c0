/* Stand-in for the Landi reader SDK: one BER-TLV item (tag as hex text, value bytes) and its encoding. */
package com.landicorp.mpos.util;

import java.io.ByteArrayOutputStream;

public class BERTLV {
	private final String tag;
	private final byte[] value;

	public BERTLV(String tag, byte[] value) {
		this.tag = tag.toUpperCase();
		this.value = value;
	}

	public String getTag() {
		return tag;
	}

	public byte[] getValueBytes() {
		return value;
	}

	/** Length of the value in bytes. */
	public int getLength() {
		return value.length;
	}

	/** Tag, BER length (short form below 128, else 81 or 82 and the length bytes), value. */
	public byte[] toBERTLVByteArray() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] tagBytes = StringUtil.hexStringToBytes(tag);
		out.write(tagBytes, 0, tagBytes.length);
		int len = value.length;
		if (len < 0x80) {
			out.write(len);
		} else if (len < 0x100) {
			out.write(0x81);
			out.write(len);
		} else {
			out.write(0x82);
			out.write(len >> 8);
			out.write(len & 0xFF);
		}
		out.write(value, 0, len);
		return out.toByteArray();
	}
}
