/* Stand-in for the Landi communication library: the firmware download callback (the app passes it on only). */
package com.landicorp.liu.comm.api;

public interface DownloadCallback {
}
