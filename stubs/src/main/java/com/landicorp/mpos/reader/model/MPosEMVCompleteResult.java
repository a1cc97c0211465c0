/* Stand-in for the Landi reader SDK: the card's final decision, with the response DOL data. */
package com.landicorp.mpos.reader.model;

public class MPosEMVCompleteResult {
	public enum AC {
		AC_APPROVE, AC_DENIAL, IC_TRADE_FAILED
	}

	private AC ac;
	private byte[] responDOL;

	public void setAc(AC ac) {
		this.ac = ac;
	}

	public byte[] getResponDOL() {
		return responDOL;
	}

	public void setResponDOL(byte[] responDOL) {
		this.responDOL = responDOL;
	}
}
