/* Stand-in for the Landi reader SDK: the MAC request (FF30 key index, FF31 maker code, FF32 data). */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class MPocCalculateMacDataIn {
	private byte macKeyIndex;
	private byte manufacturerCode;
	private byte[] macDataIn;

	public void setMacKeyIndex(byte macKeyIndex) {
		this.macKeyIndex = macKeyIndex;
	}

	public void setManufacturerCode(byte manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	public void setMacDataIn(byte[] macDataIn) {
		this.macDataIn = macDataIn;
	}

	public List<BERTLV> toTLVs() {
		List<BERTLV> list = new ArrayList<BERTLV>();
		list.add(new BERTLV("FF30", new byte[] { macKeyIndex }));
		list.add(new BERTLV("FF31", new byte[] { manufacturerCode }));
		list.add(new BERTLV("FF32", macDataIn));
		return list;
	}
}
