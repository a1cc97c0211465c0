/* Stand-in for the Landi reader SDK: a request the app never builds; its TLV list is empty. */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class MPosCandidateAID {
	public List<BERTLV> toTLVs() {
		return new ArrayList<BERTLV>();
	}
}
