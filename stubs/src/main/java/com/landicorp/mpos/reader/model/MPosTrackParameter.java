/* Stand-in for the Landi reader SDK: the track read request (FF36 keep the card number, FF35 timeout, FF37 key index, FF31 maker code). */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class MPosTrackParameter {
	private byte panCache;
	private byte timeout;
	private byte trackKeyIndex;
	private byte manufacturerCode;

	public void setPanCache(byte panCache) {
		this.panCache = panCache;
	}

	public void setTimeout(byte timeout) {
		this.timeout = timeout;
	}

	public void setTrackKeyIndex(byte trackKeyIndex) {
		this.trackKeyIndex = trackKeyIndex;
	}

	public void setManufacturerCode(byte manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	public List<BERTLV> toTLVs() {
		List<BERTLV> list = new ArrayList<BERTLV>();
		list.add(new BERTLV("FF36", new byte[] { panCache }));
		list.add(new BERTLV("FF35", new byte[] { timeout }));
		list.add(new BERTLV("FF37", new byte[] { trackKeyIndex }));
		list.add(new BERTLV("FF31", new byte[] { manufacturerCode }));
		return list;
	}
}
