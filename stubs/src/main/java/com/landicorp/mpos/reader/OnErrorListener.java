/* Stand-in for the Landi reader SDK (not served by any registry): the base of every reader listener. */
package com.landicorp.mpos.reader;

public interface OnErrorListener {
	void onError(int errCode, String errDesc);
}
