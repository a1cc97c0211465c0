/* Stand-in for the Landi reader SDK: one line for the reader's screen (line number, alignment, length, GBK text). */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.MPosConversion;

import java.io.IOException;

public class MPosScreenLine {
	public enum AlignPosition {
		LEFT, CENTER, RIGHT
	}

	private final int line;
	private final AlignPosition align;
	private final String text;

	public MPosScreenLine(int line, AlignPosition align, String text) {
		this.line = line;
		this.align = align;
		this.text = text;
	}

	public byte[] toBytesArray() throws IOException {
		byte[] t = text.getBytes(MPosConversion.getCharset());
		byte[] b = new byte[3 + t.length];
		b[0] = (byte) line;
		b[1] = (byte) align.ordinal();
		b[2] = (byte) t.length;
		System.arraycopy(t, 0, b, 3, t.length);
		return b;
	}
}
