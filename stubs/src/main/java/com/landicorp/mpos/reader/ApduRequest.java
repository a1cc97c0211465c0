/* Stand-in for the Landi reader SDK: a command frame for the reader. */
package com.landicorp.mpos.reader;

public interface ApduRequest {
	byte[] toBytes();
}
