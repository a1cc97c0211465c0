/* Stand-in for the Landi reader SDK: a PIN entry's timeout (seconds), amount and card number. */
package com.landicorp.android.mpos.reader.model;

public class InputPinParameter {
	private long timeout;
	private String amount;
	private String cardNO;

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCardNO() {
		return cardNO;
	}
}
