/* Stand-in for the Landi reader SDK: one IC application's parameters, given as their TLV bytes. */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;

import java.util.List;

public class MPosAID {
	private final byte[] tlvs;

	public MPosAID(byte[] tlvs) {
		this.tlvs = tlvs;
	}

	/** The application identifier (9F06), null when absent. */
	public byte[] getAid() {
		BERTLV aid = TlvUtils.parseTLV(tlvs).get("9F06");
		return aid == null ? null : aid.getValueBytes();
	}

	public List<BERTLV> toTLVs() {
		return TlvUtils.parseTLVList(tlvs);
	}
}
