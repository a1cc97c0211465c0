/* Stand-in for the Landi reader SDK: which data object list a tag list configures. */
package com.landicorp.mpos.reader.model;

public enum DOLType {
	ONLINE_DOL((byte) 0x01), RESPONSE_DOL((byte) 0x02);

	private final byte value;

	DOLType(byte value) {
		this.value = value;
	}

	public byte value() {
		return value;
	}
}
