/* Stand-in for the Landi reader SDK: a command frame CLA INS P1 P2, two length bytes, data, Le. */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.ApduRequest;

public class BasicRequestPacket implements ApduRequest {
	private byte cla;
	private byte ins;
	private byte p1;
	private byte p2;
	private byte[] data;
	private byte le;

	public void setCla(byte cla) {
		this.cla = cla;
	}

	public void setIns(byte ins) {
		this.ins = ins;
	}

	public void setP1(byte p1) {
		this.p1 = p1;
	}

	public void setP2(byte p2) {
		this.p2 = p2;
	}

	/** Null sends no data. */
	public void setData(byte[] data) {
		this.data = data;
	}

	public void setLe(byte le) {
		this.le = le;
	}

	@Override
	public byte[] toBytes() {
		int lc = data == null ? 0 : data.length;
		byte[] b = new byte[7 + lc];
		b[0] = cla;
		b[1] = ins;
		b[2] = p1;
		b[3] = p2;
		b[4] = (byte) (lc >> 8);
		b[5] = (byte) lc;
		if (lc > 0) {
			System.arraycopy(data, 0, b, 6, lc);
		}
		b[6 + lc] = le;
		return b;
	}
}
