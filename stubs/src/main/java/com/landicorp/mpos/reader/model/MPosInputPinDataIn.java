/* Stand-in for the Landi reader SDK: the PIN entry request (FF33 key index, FF34 mode, FF35 timeout, 9F02 amount, FF03 card number). */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class MPosInputPinDataIn {
	private byte pinKeyIndex;
	private byte mode;
	private Byte timeout;
	private byte[] amount;
	private String pan;

	public MPosInputPinDataIn() {
	}

	public MPosInputPinDataIn(byte pinKeyIndex, byte mode, byte timeout, byte[] amount, String pan) {
		this.pinKeyIndex = pinKeyIndex;
		this.mode = mode;
		this.timeout = timeout;
		this.amount = amount;
		this.pan = pan;
	}

	public Byte getTimeout() {
		return timeout;
	}

	public List<BERTLV> toTLVs() {
		List<BERTLV> list = new ArrayList<BERTLV>();
		list.add(new BERTLV("FF33", new byte[] { pinKeyIndex }));
		list.add(new BERTLV("FF34", new byte[] { mode }));
		list.add(new BERTLV("FF35", new byte[] { timeout }));
		if (amount != null) {
			list.add(new BERTLV("9F02", amount));
		}
		if (pan != null) {
			list.add(new BERTLV("FF03", pan.getBytes()));
		}
		return list;
	}
}
