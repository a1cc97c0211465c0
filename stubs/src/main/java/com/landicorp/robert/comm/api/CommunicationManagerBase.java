/*
 * Stand-in for the Landi Bluetooth card reader (a device these machines lack): the search finds two readers,
 * and exchangeData answers each command frame as the reader would, keeping its keys, clock, AIDs and CA keys,
 * and reading the test card the property reader.card names ("ic", else the magnetic one).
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
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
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

	/**
	 * The test cards, one per kind: kind, PAN, track 2, expiry YYMM, PIN, card key of the IC cryptograms. The
	 * cardholder keys the card's PIN, or the property reader.pin when set.
	 */
	private static final String[][] CARDS = {
			{ "magnetic", "6228480012345678901", "6228480012345678901=28121011234567", "2812", "123456", "" },
			{ "ic", "6217001234567890123", "6217001234567890123=28122201000000", "2812", "654321", "0123456789ABCDEFFEDCBA9876543210" } };

	private static final byte[] OK = { (byte) 0x90, 0x00 };

	private static CommunicationManagerBase instance;

	/** What each reader keeps between connections, by address. */
	private static class Reader {
		String[] info;
		long clockOffset;
		Map<Integer, byte[]> workingKeys = new HashMap<Integer, byte[]>();
		List<byte[]> aids = new ArrayList<byte[]>();
		List<byte[]> publicKeys = new ArrayList<byte[]>();
		/** The card in the slot, the tag lists of the online and response DOL, the EMV data of the trade. */
		String[] card;
		Map<Integer, List<String>> dols = new HashMap<Integer, List<String>>();
		Map<String, byte[]> emv = new HashMap<String, byte[]>();
		int atc;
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
			case 0x010100:
				current.card = CARDS["ic".equals(System.getProperty("reader.card")) ? 1 : 0];
				return reply(tlvs("FF4E", new byte[] { (byte) (current.card[5].length() > 0 ? 2 : 1) }));
			case 0x8A0500:
				return reply(tlvs("FF03", ascii(current.card[1])));
			case 0x8A0401:
				return reply(tlvs("FF24", ascii(current.card[2]), "5F24", ascii(current.card[3])));
			case 0x8A0300:
				return inputPin();
			case 0x810700:
				Map<String, BERTLV> dol = TlvUtils.parseTLV(data);
				current.dols.put((int) dol.get("FF55").getValueBytes()[0], tagList(dol.get("FF56").getValueBytes()));
				return OK;
			case 0x811000:
				for (BERTLV t : TlvUtils.parseTLVList(data)) {
					current.emv.put(t.getTag(), t.getValueBytes());
				}
				return reply(tlvs("FF71", new byte[] { (byte) 0xA0 }));
			case 0x811200:
				return reply(tlvs("FF71", new byte[] { (byte) 0xA0 }, "FF6C", new byte[] { 0x01 }, "FF03", ascii(current.card[1]),
						"57", ascii(current.card[2]), "5F34", ascii("01"), "5F24", ascii("20" + current.card[3])));
			case 0x811300:
				return continueTrade();
			case 0x811401:
				return complete(TlvUtils.parseTLV(data));
			case 0x811500:
				current.emv.clear();
				return OK;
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

	/** ISO 9564 format 0 over the card's PAN, under the PIN key. */
	private byte[] inputPin() throws Exception {
		byte[] pik = current.workingKeys.get(2);
		if (pik == null || current.card == null) {
			return sw(0x6985);
		}
		String pin = System.getProperty("reader.pin", current.card[4]);
		String pan = current.card[1];
		byte[] block = StringUtil.hexStringToBytes(String.format("%02d", pin.length()) + (pin + "FFFFFFFFFFFFFF").substring(0, 14));
		byte[] panBlock = StringUtil.hexStringToBytes("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (int i = 0; i < 8; i++) {
			block[i] ^= panBlock[i];
		}
		return reply(tlvs("FF07", des3(Cipher.ENCRYPT_MODE, pik, block)));
	}

	/** Asks to go online: the online DOL with an ARQC over the amount, date, type, unpredictable number and ATC. */
	private byte[] continueTrade() throws Exception {
		Map<String, byte[]> emv = current.emv;
		emv.put("9F36", new byte[] { (byte) (++current.atc >> 8), (byte) current.atc });
		byte[] unpredictable = new byte[4];
		new SecureRandom().nextBytes(unpredictable);
		emv.put("9F37", unpredictable);
		String[][] fixed = { { "95", "0000000000" }, { "5F2A", "0156" }, { "9F1A", "0156" }, { "82", "7C00" }, { "9F27", "80" },
				{ "9F10", "07010103A0A000010A010000000000" }, { "9F33", "E0E1C8" }, { "9F34", "420300" }, { "9F35", "22" },
				{ "9F1E", "3131303030303031" }, { "84", "A000000333010101" }, { "4F", "A000000333010101" }, { "9F09", "0020" },
				{ "9F41", "00000001" }, { "9B", "E800" }, { "50", "50424F43" }, { "5F34", "01" } };
		for (String[] f : fixed) {
			emv.put(f[0], StringUtil.hexStringToBytes(f[1]));
		}
		emv.put("9F26", cryptogram(emv));
		return reply(tlvs("FF71", new byte[] { 0x02 }, "FF56", dol(1)));
	}

	/** The issuer's answer: approved when 91 holds ARPC (the ARQC xor the response code, under the card key) and code "00". */
	private byte[] complete(Map<String, BERTLV> online) throws Exception {
		BERTLV arpc = online.get("91");
		byte[] code = online.containsKey("8A") ? online.get("8A").getValueBytes() : ascii("98");
		boolean approved = false;
		if (arpc != null && arpc.getLength() == 10) {
			byte[] x = current.emv.get("9F26").clone();
			x[0] ^= code[0];
			x[1] ^= code[1];
			approved = Arrays.equals(des3(Cipher.ENCRYPT_MODE, StringUtil.hexStringToBytes(current.card[5]), x), Arrays.copyOf(arpc.getValueBytes(), 8))
					&& Arrays.equals(code, ascii("00"));
		}
		current.emv.put("8A", code);
		current.emv.put("9F27", new byte[] { (byte) (approved ? 0x40 : 0x00) });
		current.emv.put("9F26", cryptogram(current.emv));
		return reply(tlvs("FF71", new byte[] { (byte) (approved ? 0x00 : 0x01) }, "FF56", dol(2)));
	}

	/** X9.19 MAC under the card key over 9F02, 9F03, 9F1A, 95, 5F2A, 9A, 9C, 9F37, 82, 9F36 (the host computes the same). */
	private byte[] cryptogram(Map<String, byte[]> emv) throws Exception {
		ByteArrayOutputStream in = new ByteArrayOutputStream();
		for (String tag : new String[] { "9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37", "82", "9F36" }) {
			in.write(emv.get(tag));
		}
		return macX919(StringUtil.hexStringToBytes(current.card[5]), in.toByteArray());
	}

	/** FF56: the count of tags, then the TLVs of the configured DOL (1 online, 2 response) the card holds. */
	private byte[] dol(int type) {
		List<BERTLV> list = new ArrayList<BERTLV>();
		for (String tag : current.dols.get(type)) {
			if (current.emv.containsKey(tag)) {
				list.add(new BERTLV(tag, current.emv.get(tag)));
			}
		}
		byte[] tlv = TlvUtils.makeTlvHex(list);
		byte[] value = new byte[tlv.length + 1];
		value[0] = (byte) list.size();
		System.arraycopy(tlv, 0, value, 1, tlv.length);
		return value;
	}

	/** The tags of a DOL list: a count byte, then the tags (two bytes when the first ends in 1F). */
	private static List<String> tagList(byte[] b) {
		List<String> tags = new ArrayList<String>();
		for (int i = 1; i < b.length; i++) {
			int len = (b[i] & 0x1F) == 0x1F ? 2 : 1;
			tags.add(StringUtil.bytesToHexString(Arrays.copyOfRange(b, i, i + len), len));
			i += len - 1;
		}
		return tags;
	}

	private static byte[] tlvs(Object... tagsAndValues) {
		List<BERTLV> list = new ArrayList<BERTLV>();
		for (int i = 0; i < tagsAndValues.length; i += 2) {
			list.add(new BERTLV((String) tagsAndValues[i], (byte[]) tagsAndValues[i + 1]));
		}
		return TlvUtils.makeTlvHex(list);
	}

	private static byte[] ascii(String s) {
		return s.getBytes(StandardCharsets.US_ASCII);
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
	public static byte[] macX919(byte[] key16, byte[] data) throws Exception {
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
