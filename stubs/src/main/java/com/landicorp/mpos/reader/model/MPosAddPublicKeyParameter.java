/* Stand-in for the Landi reader SDK: one CA public key, given as its TLV bytes. */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;

import java.util.List;

public class MPosAddPublicKeyParameter {
	private final byte[] tlvs;

	public MPosAddPublicKeyParameter() {
		this(new byte[0]);
	}

	public MPosAddPublicKeyParameter(byte[] tlvs) {
		this.tlvs = tlvs;
	}

	public List<BERTLV> toTLVs() {
		return TlvUtils.parseTLVList(tlvs);
	}
}
