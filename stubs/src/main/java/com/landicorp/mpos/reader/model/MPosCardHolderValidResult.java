/* Stand-in for the Landi reader SDK: the cardholder check result handed back to the card (FF3A step, FF3B method). */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class MPosCardHolderValidResult {
	private CardHolderValidationStep step;
	private MPosEMVProcessResult.CardHolderAuthentication way;

	public void setStep(CardHolderValidationStep step) {
		this.step = step;
	}

	public void setWay(MPosEMVProcessResult.CardHolderAuthentication way) {
		this.way = way;
	}

	public List<BERTLV> toTLVs() {
		List<BERTLV> list = new ArrayList<BERTLV>();
		list.add(new BERTLV("FF3A", new byte[] { (byte) step.ordinal() }));
		list.add(new BERTLV("FF3B", new byte[] { (byte) way.ordinal() }));
		return list;
	}
}
