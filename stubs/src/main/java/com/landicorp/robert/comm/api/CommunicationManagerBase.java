/*
 * Stand-in for the Landi Bluetooth card reader (a device these machines lack): the search finds two readers,
 * and exchangeData answers each command frame as the reader would, keeping its keys, clock, AIDs and CA keys.
 */
package com.landicorp.robert.comm.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.StringUtil;
import com.landicorp.mpos.util.TlvUtils;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CommunicationManagerBase {

	public interface DeviceSearchListener {
		void discoverOneDevice(DeviceInfo deviceInfo);

		void discoverComplete();
	}

	public enum CommunicationMode {
		MODE_DUPLEX, MODE_MASTERSLAVE
	}

	/** The readers in range: name, address, device serial, hardware serial, terminal master key (index 0). */
	private static final String[][] READERS = {
			{ "M35-0001", "88:1B:99:00:00:01", "11000001", "HW1100000001", "1F2E3D4C5B6A79880123456789ABCDEF" },
			{ "M35-0002", "88:1B:99:00:00:02", "11000002", "HW1100000002", "00112233445566778899AABBCCDDEEFF" } };

	private static final byte[] OK = { (byte) 0x90, 0x00 };

	private static CommunicationManagerBase instance;

	/** What each reader keeps between connections, by address. */
	private static class Reader {
		String[] info;
		long clockOffset;
		Map<Integer, byte[]> workingKeys = new HashMap<Integer, byte[]>();
		List<byte[]> aids = new ArrayList<byte[]>();
		List<byte[]> publicKeys = new ArrayList<byte[]>();
	}

	private final Map<String, Reader> readers = new HashMap<String, Reader>();
	private Reader current;

	public static synchronized CommunicationManagerBase getInstance(DeviceInfo.DevChannel channel, Context context) {
		if (instance == null) {
			instance = new CommunicationManagerBase();
		}
		return instance;
	}

	public static void searchDevices(final DeviceSearchListener listener, boolean searchLAN, boolean searchModem,
			long timeout, Context context) {
		Handler main = new Handler(Looper.getMainLooper());
		for (final String[] r : READERS) {
			main.post(new Runnable() {
				@Override
				public void run() {
					listener.discoverOneDevice(new DeviceInfo(r[0], r[1], DeviceInfo.DevChannel.BLUETOOTH));
				}
			});
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				listener.discoverComplete();
			}
		});
	}

	public static void stopSearchDevices() {
	}

	public synchronized int openDevice(String identifier) {
		for (String[] r : READERS) {
			if (r[1].equals(identifier)) {
				current = readers.get(identifier);
				if (current == null) {
					current = new Reader();
					current.info = r;
					readers.put(identifier, current);
				}
				return 0;
			}
		}
		return -1;
	}

	public int openDevice(String identifier, CommunicationCallBack callBack, CommunicationMode mode) {
		return openDevice(identifier);
	}

	public synchronized void closeDevice() {
		current = null;
	}

	public synchronized boolean isConnected() {
		return current != null;
	}

	/** Answers at once on the calling thread; -1 when no reader is open. */
	public synchronized int exchangeData(List<Byte> frame, int timeout, CommunicationCallBack callBack) {
		if (current == null) {
			return -1;
		}
		byte[] b = com.landicorp.robert.comm.util.StringUtil.ByteList2byteArray(frame);
		callBack.onSendOK();
		callBack.onReceive(answer(b));
		return 0;
	}

	public void cancelExchange() {
	}

	public void downLoad(String path, DownloadCallback callback) {
	}

	/** Frame: CLA INS P1 P2, two length bytes, data, Le (BasicRequestPacket); reply: data, SW1 SW2. */
	private byte[] answer(byte[] f) {
		if (f.length < 6) {
			return sw(0x6700);
		}
		int cmd = ((f[1] & 0xFF) << 16) | ((f[2] & 0xFF) << 8) | (f[3] & 0xFF);
		int lc = ((f[4] & 0xFF) << 8) | (f[5] & 0xFF);
		byte[] data = Arrays.copyOfRange(f, 6, Math.min(f.length, 6 + lc));
		try {
			switch (cmd) {
			case 0x000400:
				List<BERTLV> info = new ArrayList<BERTLV>();
				info.add(new BERTLV("FF21", current.info[2].getBytes("US-ASCII")));
				info.add(new BERTLV("FF1E", current.info[3].getBytes("US-ASCII")));
				return reply(TlvUtils.makeTlvHex(info));
			case 0x000300:
				String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + current.clockOffset));
				return reply(now.getBytes("US-ASCII"));
			case 0x000301:
				Date set = new SimpleDateFormat("yyyyMMddHHmmss").parse(new String(data, "US-ASCII"));
				current.clockOffset = set.getTime() - System.currentTimeMillis();
				return OK;
			case 0x8A0101:
			case 0x8A0102:
			case 0x8A0103:
				return loadKey(cmd & 0xFF, data);
			case 0x8A0200:
				byte[] mak = current.workingKeys.get(3);
				BERTLV in = TlvUtils.parseTLV(data).get("FF32");
				if (mak == null || in == null) {
					return sw(0x6985);
				}
				List<BERTLV> mac = new ArrayList<BERTLV>();
				mac.add(new BERTLV("FF0E", macX919(mak, in.getValueBytes())));
				return reply(TlvUtils.makeTlvHex(mac));
			case 0x810100:
				current.aids.clear();
				return OK;
			case 0x810000:
				current.aids.add(data);
				return OK;
			case 0x810400:
				current.publicKeys.clear();
				return OK;
			case 0x810200:
				current.publicKeys.add(data);
				return OK;
			default:
				return sw(0x6D00);
			}
		} catch (Exception e) {
			return sw(0x6F00);
		}
	}

	/** Data: master key index, key id, the working key under the master key (16 bytes), its check value (4 bytes). */
	private byte[] loadKey(int type, byte[] data) throws Exception {
		if (data.length != 22 || data[0] != 0x00) {
			return sw(0x6A80);
		}
		byte[] key = des3(Cipher.DECRYPT_MODE, StringUtil.hexStringToBytes(current.info[4]), Arrays.copyOfRange(data, 2, 18));
		byte[] check = Arrays.copyOf(des3(Cipher.ENCRYPT_MODE, key, new byte[8]), 4);
		if (!Arrays.equals(check, Arrays.copyOfRange(data, 18, 22))) {
			return sw(0x6988);
		}
		current.workingKeys.put(type, key);
		return OK;
	}

	static byte[] des3(int mode, byte[] key16, byte[] data) throws Exception {
		byte[] key = new byte[24];
		System.arraycopy(key16, 0, key, 0, 16);
		System.arraycopy(key16, 0, key, 16, 8);
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(mode, new SecretKeySpec(key, "DESede"));
		return c.doFinal(data);
	}

	/** ANSI X9.19: DES-CBC under the left half over the zero-padded data, the last block then decrypted under the right half and encrypted under the left. */
	static byte[] macX919(byte[] key16, byte[] data) throws Exception {
		Cipher left = Cipher.getInstance("DES/ECB/NoPadding");
		left.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key16, 8), "DES"));
		byte[] block = new byte[8];
		byte[] padded = Arrays.copyOf(data, (data.length + 7) / 8 * 8);
		for (int i = 0; i < padded.length; i += 8) {
			for (int k = 0; k < 8; k++) {
				block[k] ^= padded[i + k];
			}
			block = left.doFinal(block);
		}
		Cipher right = Cipher.getInstance("DES/ECB/NoPadding");
		right.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(key16, 8, 16), "DES"));
		return left.doFinal(right.doFinal(block));
	}

	private static byte[] reply(byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(data, 0, data.length);
		out.write(OK, 0, 2);
		return out.toByteArray();
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}
}
