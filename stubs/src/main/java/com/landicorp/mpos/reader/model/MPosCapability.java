/* Stand-in for the Landi reader SDK: the reader's capability bytes (tag FF2F), kept as given. */
package com.landicorp.mpos.reader.model;

public class MPosCapability {
	private final byte[] value;

	public MPosCapability(byte[] value) {
		this.value = value;
	}
}
