/* Stand-in for the Landi reader SDK: told when the card has taken the host's answer. */
package com.landicorp.android.mpos.reader;

import com.landicorp.android.mpos.reader.model.OnlineDataProcessResult;
import com.landicorp.mpos.reader.OnErrorListener;

public interface PBOCOnlineDataProcessListener extends OnErrorListener {
	void onPBOCOnlineDataProcess(OnlineDataProcessResult result);
}
