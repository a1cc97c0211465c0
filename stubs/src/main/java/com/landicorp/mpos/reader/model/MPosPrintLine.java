/* Stand-in for the Landi reader SDK: one line for the reader's printer (the app prints nothing). */
package com.landicorp.mpos.reader.model;

public class MPosPrintLine {
	public byte[] toByteArray() {
		return new byte[0];
	}
}
