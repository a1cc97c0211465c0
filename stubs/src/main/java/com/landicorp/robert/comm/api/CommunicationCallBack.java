/* Stand-in for the Landi communication library: the result of one exchange with the reader. */
package com.landicorp.robert.comm.api;

public interface CommunicationCallBack {
	void onError(int code, String msg);

	void onProgress(byte[] data);

	void onReceive(byte[] data);

	void onSendOK();

	void onTimeout();
}
