// Stand-in for Umeng's feedback agent: there is no feedback service, so there are no replies to sync and no feedback screen.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "no feedback service");
	}
}
