/* Stand-in for the Landi reader SDK: the host's answer handed to the card (91, 8A, 71, 72). */
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class MPosPBOCOnlineData {
	private byte[] issuerAuthentication;
	private byte[] authorizationRespCode;
	private byte[] script71;
	private byte[] script72;

	public void setIssuerAuthentication(byte[] issuerAuthentication) {
		this.issuerAuthentication = issuerAuthentication;
	}

	public void setAuthorizationRespCode(byte[] authorizationRespCode) {
		this.authorizationRespCode = authorizationRespCode;
	}

	public void setScript71(byte[] script71) {
		this.script71 = script71;
	}

	public void setScript72(byte[] script72) {
		this.script72 = script72;
	}

	public List<BERTLV> toTLVs() {
		List<BERTLV> list = new ArrayList<BERTLV>();
		if (issuerAuthentication != null) {
			list.add(new BERTLV("91", issuerAuthentication));
		}
		if (authorizationRespCode != null) {
			list.add(new BERTLV("8A", authorizationRespCode));
		}
		if (script71 != null) {
			list.add(new BERTLV("71", script71));
		}
		if (script72 != null) {
			list.add(new BERTLV("72", script72));
		}
		return list;
	}
}
