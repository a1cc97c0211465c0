/* Stand-in for the Landi reader SDK: a reply frame, data followed by SW1 SW2. */
package com.landicorp.mpos.reader.model;

import java.util.Arrays;

public class BasicResponsePacket {
	private byte[] data;
	private byte sw1;
	private byte sw2;

	public void fromBytes(byte[] raw) {
		int n = raw.length - 2;
		data = n > 0 ? Arrays.copyOf(raw, n) : null;
		sw1 = raw[n];
		sw2 = raw[n + 1];
	}

	/** Null when the reply has no data. */
	public byte[] getData() {
		return data;
	}

	public byte getSw1() {
		return sw1;
	}

	public byte getSw2() {
		return sw2;
	}
}
