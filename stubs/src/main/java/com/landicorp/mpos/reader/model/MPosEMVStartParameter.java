/* Stand-in for the Landi reader SDK: the EMV start request (9C, 9F02, 9F03, 9A, 9F21 as BCD, FF39 force online). */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MPosEMVStartParameter {
	private byte transactionType;
	private String authorizedAmount;
	private String otherAmount;
	private String date;
	private String time;
	private boolean forbidContactCard;
	private boolean forbidMagicCard;
	private boolean forbidContactlessCard;
	private boolean forceOnline;

	public void setTransactionType(byte transactionType) {
		this.transactionType = transactionType;
	}

	public String getAuthorizedAmount() {
		return authorizedAmount;
	}

	public void setAuthorizedAmount(String authorizedAmount) {
		this.authorizedAmount = authorizedAmount;
	}

	public void setOtherAmount(String otherAmount) {
		this.otherAmount = otherAmount;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isForbidContactCard() {
		return forbidContactCard;
	}

	public void setForbidContactCard(boolean forbidContactCard) {
		this.forbidContactCard = forbidContactCard;
	}

	public boolean isForbidMagicCard() {
		return forbidMagicCard;
	}

	public void setForbidMagicCard(boolean forbidMagicCard) {
		this.forbidMagicCard = forbidMagicCard;
	}

	public boolean isForbidContactlessCard() {
		return forbidContactlessCard;
	}

	public void setForbidContactlessCard(boolean forbidContactlessCard) {
		this.forbidContactlessCard = forbidContactlessCard;
	}

	public void setForceOnline(boolean forceOnline) {
		this.forceOnline = forceOnline;
	}

	public List<BERTLV> toTLVs() {
		List<BERTLV> list = new ArrayList<BERTLV>();
		list.add(new BERTLV("9C", new byte[] { transactionType }));
		list.add(new BERTLV("9F02", StringUtil.hexStringToBytes(authorizedAmount)));
		list.add(new BERTLV("9F03", StringUtil.hexStringToBytes(otherAmount)));
		list.add(new BERTLV("9A", StringUtil.hexStringToBytes(date)));
		list.add(new BERTLV("9F21", StringUtil.hexStringToBytes(time)));
		list.add(new BERTLV("FF39", new byte[] { (byte) (forceOnline ? 1 : 0) }));
		return list;
	}
}
