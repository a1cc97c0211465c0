/* Stand-in for the Landi reader SDK: a command that cannot be built, with its result code. */
package com.landicorp.mpos.reader.model;

public class MPosException extends Exception {
	public MPosException(int code) {
		super(MPosResultCode.getDescription(code));
	}
}
