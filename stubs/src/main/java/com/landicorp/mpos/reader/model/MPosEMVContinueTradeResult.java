/* Stand-in for the Landi reader SDK: the card's decision after the cardholder step, with its DOL data. */
package com.landicorp.mpos.reader.model;

public class MPosEMVContinueTradeResult {
	public enum EMVContinueTradeOption {
		APPROVE, DENIAL, ONLINE_REQUEST
	}

	private EMVContinueTradeOption option;
	private byte[] dol;

	public void setOption(EMVContinueTradeOption option) {
		this.option = option;
	}

	public byte[] getDol() {
		return dol;
	}

	public void setDol(byte[] dol) {
		this.dol = dol;
	}
}
