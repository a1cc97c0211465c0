/*
 * Keeps one shared static socket to the POS host for sending and reading raw message bytes. send
 * opens and connects the socket on first use, taking the host from the pos.host system property
 * and the port from the pos.port system property, or the AppConfig defaults when those are unset.
 * It then writes and flushes the bytes. receive reads from the stream that send opened, so send
 * must run first. close releases the streams and the socket and resets all three, so the next send
 * reconnects.
 */
package com.bratelio.suixingpayplugin.net;

import android.util.Log;

import com.bratelio.suixingpayplugin.AppConfig;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketCtrl {

	/**
	 * Connect timeout in milliseconds; reads use a separate 60000 ms timeout set in send.
	 */
	final static int TIME_OUT = 20000;

	public final static int MSG_SEND = 100;
	public final static int MSG_RECEIVE = 101;
	public final static int MSG_CLOSE = 102;

	private static Socket socket;

	private static InputStream inputStream = null;
	private static OutputStream outputStream = null;

	public static boolean send(byte[] msg) {
		Log.i("上送报文", Utils.byte2HexStr(msg, true));
		try {
			if (null == socket) {
				socket = new Socket();
				socket.connect(new InetSocketAddress(System.getProperty("pos.host", AppConfig.HOST), Integer.getInteger("pos.port", AppConfig.PORT)),
						TIME_OUT);
				socket.setSoTimeout(60000);
				socket.setKeepAlive(false);

				if (socket.isConnected()) {// 判断是否连接成功
					LogUtil.i("SocketCtrl", "socket 建立成功！ ");
				}
				inputStream = socket.getInputStream();
				outputStream = socket.getOutputStream();
			}

			outputStream.write(msg);
			outputStream.flush();

		} catch (IOException e) {
			e.printStackTrace();
			// 连接未建立完成时丢弃该socket，下次重新连接
			if (outputStream == null) {
				socket = null;
			}
			return false;
		}
		return true;

	}

	public static int receive(byte[] buffer) throws IOException {
		// Returns the number of bytes read, or -1 at end of stream; it blocks until data arrives
		// or the 60 s read timeout throws SocketTimeoutException.
		int rec = inputStream.read(buffer);
		return rec;

	}

	public static void close() throws IOException {
		if (inputStream != null) {
			inputStream.close();
		}
		if (outputStream != null) {
			outputStream.close();
		}
		if (socket != null) {
			socket.close();
		}
		inputStream = null;
		outputStream = null;
		socket = null;
	}

}
