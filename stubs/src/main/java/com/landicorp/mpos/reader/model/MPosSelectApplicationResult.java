/* Stand-in for the Landi reader SDK: the outcome of the EMV application selection. */
package com.landicorp.mpos.reader.model;

import java.util.List;

public class MPosSelectApplicationResult {
	public enum SelectApplication {
		SELECT_COMPLETE, SELECT_MANUAL, IC_CARD_FALLBACK
	}

	private SelectApplication result;
	private List<String> aids;

	public void setResult(SelectApplication result) {
		this.result = result;
	}

	public void setAids(List<String> aids) {
		this.aids = aids;
	}
}
