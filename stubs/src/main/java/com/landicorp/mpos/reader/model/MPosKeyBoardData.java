/* Stand-in for the Landi reader SDK: the key the reader's keyboard reported. */
package com.landicorp.mpos.reader.model;

public class MPosKeyBoardData {
	private boolean inputConfirm;
	private boolean inputCancle;
	private boolean timeOut;

	public void setInputConfirm(boolean inputConfirm) {
		this.inputConfirm = inputConfirm;
	}

	public void setInputCancle(boolean inputCancle) {
		this.inputCancle = inputCancle;
	}

	public void setTimeOut(boolean timeOut) {
		this.timeOut = timeOut;
	}
}
