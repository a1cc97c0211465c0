/* Stand-in for the Landi reader SDK: told when the PBOC start has the PIN block and the card's online data. */
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.StartPBOCResult;
import com.landicorp.mpos.reader.OnErrorListener;

public interface PBOCStartListener extends OnErrorListener {
	void onPBOCStartSuccess(StartPBOCResult result);
}
