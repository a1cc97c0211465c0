/* Stand-in for the Landi reader SDK: told when the PBOC flow has stopped. */
package com.landicorp.android.mpos.reader;

import com.landicorp.mpos.reader.OnErrorListener;

public interface PBOCStopListener extends OnErrorListener {
	void onPBOCStopSuccess();
}
