/* Stand-in for the Landi reader SDK: the card number request (FF31 maker code, FF38 force swipe, FF37 key index). */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class PANParameter {
	private byte manufacturerCode;
	private byte forceSwipe;
	private byte dataKeyIndex;

	public void setManufacturerCode(byte manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	public void setForceSwipe(byte forceSwipe) {
		this.forceSwipe = forceSwipe;
	}

	public void setDataKeyIndex(byte dataKeyIndex) {
		this.dataKeyIndex = dataKeyIndex;
	}

	public List<BERTLV> toTLVs() {
		List<BERTLV> list = new ArrayList<BERTLV>();
		list.add(new BERTLV("FF31", new byte[] { manufacturerCode }));
		list.add(new BERTLV("FF38", new byte[] { forceSwipe }));
		list.add(new BERTLV("FF37", new byte[] { dataKeyIndex }));
		return list;
	}
}
