/* Stand-in for the Landi reader SDK: builds the reader's PIN, AID and CA key parameters. */
package com.landicorp.builder;

import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;

public class MPosParamBuilder {

	public static MPosInputPinDataIn buildInputPinDataIn(byte pinKeyIndex, byte mode, byte timeout, byte[] amount, String pan) {
		return new MPosInputPinDataIn(pinKeyIndex, mode, timeout, amount, pan);
	}

	/** The first argument (four option bytes) is not sent; the TLVs are. */
	public static MPosAID buildAid(byte[] options, byte[] tlvs) {
		return new MPosAID(tlvs);
	}

	public static MPosAddPublicKeyParameter buildPublicKeyParameter(byte[] options, byte[] tlvs) {
		return new MPosAddPublicKeyParameter(tlvs);
	}
}
