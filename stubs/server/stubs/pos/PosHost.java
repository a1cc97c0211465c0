/* Stand-in for the POS host: ISO 8583 over TCP on 127.0.0.1 (the app's "pos" layout), terminals, keys and IC data from pos.txt beside it. */
package stubs.pos;

import com.lemon.imitation.iso8583.AsciiCodec;
import com.lemon.imitation.iso8583.Iso8583Composer;
import com.lemon.imitation.iso8583.Iso8583Parser;
import com.lemon.imitation.util.J8583Util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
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

public class PosHost {
	public static final String DATA = "stubs/server/stubs/pos/pos.txt";
	/** Records a download answer lists at most; '2' before them tells the terminal to ask again. */
	static final int PAGE = 4;

	/** The data file's records by kind ("terminal", "versions", "capk", "aid"), each split at "|". */
	final Map<String, List<String[]>> data = new HashMap<String, List<String[]>>();
	/** Field 104 -> the working keys (PIN, MAC, track) of the terminal's last sign-in. */
	final Map<String, byte[][]> sessions = new HashMap<String, byte[][]>();
	private final SecureRandom random = new SecureRandom();

	PosHost(List<String> lines) {
		for (String line : lines) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				String[] r = line.split("\\|");
				if (!data.containsKey(r[0])) {
					data.put(r[0], new ArrayList<String[]>());
				}
				data.get(r[0]).add(r);
			}
		}
	}

	/**
	 * Starts the host once per JVM on an ephemeral port of 127.0.0.1 and points pos.host and pos.port at it.
	 * The flag is a system property, since each Robolectric sandbox loads this class again.
	 */
	public static void start() throws IOException {
		synchronized (System.getProperties()) {
			if (System.getProperty("stubs.pos.started") == null) {
				final PosHost host = new PosHost(Files.readAllLines(Paths.get(DATA), StandardCharsets.UTF_8));
				final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
				Thread accept = new Thread(new Runnable() {
					@Override
					public void run() {
						while (true) {
							try {
								host.serve(server.accept());
							} catch (IOException e) {
								return;
							}
						}
					}
				}, "pos-host");
				accept.setDaemon(true);
				accept.start();
				System.setProperty("pos.host", "127.0.0.1");
				System.setProperty("pos.port", String.valueOf(server.getLocalPort()));
				System.setProperty("stubs.pos.started", "true");
			}
		}
	}

	/** Answers the messages of one connection in turn until the terminal closes it. */
	void serve(final Socket socket) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					OutputStream out = socket.getOutputStream();
					while (true) {
						byte[] body = new byte[in.readUnsignedShort()];
						in.readFully(body);
						out.write(J8583Util.getLength(handle(body)));
						out.flush();
					}
				} catch (EOFException e) {
					// the terminal closed the connection
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						socket.close();
					} catch (IOException e) {
						// already closed
					}
				}
			}
		}, "pos-host-connection");
		t.setDaemon(true);
		t.start();
	}

	/** The message after its length prefix in, the reply without its length prefix out. */
	synchronized byte[] handle(byte[] message) throws Exception {
		Map<String, String> req = Iso8583Parser.parse("pos", message, true);
		Map<String, String> rsp = new HashMap<String, String>();
		rsp.put("TPDU", req.get("TPDU"));
		rsp.put("HEAD", req.get("HEAD"));
		String mti = req.get("MSG_ID");
		String replyMti = mti.substring(0, 2) + (char) (mti.charAt(2) + 1) + mti.substring(3);
		String[] terminal = find("terminal", 1, req.get("DEVISE_SN") != null ? req.get("DEVISE_SN") : "");
		if (terminal == null) {
			terminal = find("terminal", 2, req.get("TRM_NO") != null ? req.get("TRM_NO") : "");
		}
		String kind = req.get("RESE_PRI_60") != null && req.get("RESE_PRI_60").length() >= 11 ? req.get("RESE_PRI_60").substring(8, 11) : "";
		String fields;
		if (terminal == null) {
			fields = refuse(rsp, "97", "终端未登记");
		} else if ("0800".equals(mti) && "004".equals(kind)) {
			fields = signIn(req, rsp, terminal);
		} else if (("0820".equals(mti) && ("372".equals(kind) || "382".equals(kind))) || ("0800".equals(mti) && ("371".equals(kind) || "381".equals(kind)))) {
			fields = list(req, rsp, "372".equals(kind) || "371".equals(kind) ? "capk" : "aid", kind.endsWith("1"));
		} else if ("0800".equals(mti) && ("370".equals(kind) || "380".equals(kind))) {
			fields = load(req, rsp, "370".equals(kind));
		} else {
			fields = refuse(rsp, "12", "无效交易");
		}
		if (terminal != null) {
			rsp.put("TRM_NO", terminal[2]);
			rsp.put("MERC_CD", terminal[3]);
			fields += "|41|42";
		}
		return new Iso8583Composer().compose(fields, null, replyMti, rsp, "pos", true);
	}

	private String[] find(String kind, int column, String value) {
		List<String[]> records = data.get(kind);
		for (int i = 0; records != null && i < records.size(); i++) {
			if (records.get(i)[column].equals(value)) {
				return records.get(i);
			}
		}
		return null;
	}

	private static String refuse(Map<String, String> rsp, String code, String text) {
		rsp.put("CPSCOD", code);
		rsp.put("RSP_INF", text);
		return "39|82";
	}

	/** Fresh PIN, MAC and track keys, each under the terminal master key with its check value; the host's clock; the batch and IC versions. */
	private String signIn(Map<String, String> req, Map<String, String> rsp, String[] terminal) throws Exception {
		byte[] tmk = AsciiCodec.ascStr2Bcd(terminal[5]);
		byte[][] keys = new byte[3][16];
		StringBuilder wrapped = new StringBuilder();
		for (byte[] key : keys) {
			random.nextBytes(key);
			wrapped.append(AsciiCodec.encodeHex(des3(Cipher.ENCRYPT_MODE, tmk, key)));
			wrapped.append(AsciiCodec.encodeHex(des3(Cipher.ENCRYPT_MODE, key, new byte[8])).substring(0, 8));
		}
		sessions.put(terminal[1], keys);
		String[] versions = data.get("versions").get(0);
		Date now = new Date();
		rsp.put("CSEQ_NO", req.get("CSEQ_NO"));
		rsp.put("CTXN_TM", new SimpleDateFormat("HHmmss").format(now));
		rsp.put("CTXN_DT", new SimpleDateFormat("MMdd").format(now));
		rsp.put("CPSCOD", "00");
		rsp.put("RSP_INF", "签到成功");
		rsp.put("RESE_PRI_60", "00" + terminal[6] + "004" + versions[1] + versions[2]);
		rsp.put("RESE_PRI_62", wrapped.substring(0, 80));
		rsp.put("KeyZEKT", wrapped.substring(80));
		rsp.put("MERC_ABBR", terminal[4]);
		return "11|12|13|39|60|62|82|84|88";
	}

	/**
	 * The query (372, 382) answers the records from the count the terminal already has (62: that count plus
	 * 100, in ASCII); the end (371, 381) checks the count it got. 62 starts with '2' while more records follow.
	 */
	private String list(Map<String, String> req, Map<String, String> rsp, String kind, boolean end) throws Exception {
		List<String[]> records = data.get(kind);
		int have = Integer.parseInt(new String(AsciiCodec.ascStr2Bcd(req.get("RESE_PRI_62")), StandardCharsets.US_ASCII)) - 100;
		echo(req, rsp);
		if (end) {
			rsp.put("CPSCOD", have == records.size() ? "00" : "A0");
			return "3|39|60";
		}
		int to = Math.min(records.size(), have + PAGE);
		StringBuilder sb = new StringBuilder(to < records.size() ? "32" : "31");
		for (int i = have; i < to; i++) {
			String[] r = records.get(i);
			sb.append(tlv("9F06", r[1]));
			if ("capk".equals(kind)) {
				sb.append(tlv("9F22", r[2])).append(tlv("DF05", r[3]));
			}
		}
		rsp.put("CPSCOD", "00");
		rsp.put("RESE_PRI_62", sb.toString());
		return "3|39|60|62";
	}

	/** One CA key (its 9F06 and 9F22 in 62) with its checksum, or one AID's parameters (its 9F06 in 62). */
	private String load(Map<String, String> req, Map<String, String> rsp, boolean capk) throws Exception {
		String asked = req.get("RESE_PRI_62");
		echo(req, rsp);
		for (String[] r : data.get(capk ? "capk" : "aid")) {
			StringBuilder sb = new StringBuilder(tlv("9F06", r[1]));
			if (capk) {
				sb.append(tlv("9F22", r[2]));
			}
			if (!asked.equals(sb.toString())) {
				continue;
			}
			if (capk) {
				byte[] sum = MessageDigest.getInstance("SHA-1").digest(AsciiCodec.ascStr2Bcd(r[1] + r[2] + r[4] + r[5]));
				sb.append(tlv("DF05", r[3])).append(tlv("DF06", "01")).append(tlv("DF07", "01")).append(tlv("DF02", r[4]))
						.append(tlv("DF04", r[5])).append(tlv("DF03", AsciiCodec.encodeHex(sum)));
			} else {
				sb.append(tlv("DF01", r[2])).append(tlv("DF11", r[3])).append(tlv("DF12", r[4])).append(tlv("DF13", r[5]))
						.append(tlv("9F1B", r[6])).append(tlv("DF15", r[7])).append(tlv("DF16", r[8])).append(tlv("DF17", r[9]))
						.append(tlv("DF14", r[10]));
			}
			rsp.put("CPSCOD", "00");
			rsp.put("RESE_PRI_62", "31" + sb);
			return "3|39|60|62";
		}
		return refuse(rsp, "25", "无此记录") + "|3|60";
	}

	private static void echo(Map<String, String> req, Map<String, String> rsp) {
		rsp.put("PRO_COD", req.get("PRO_COD"));
		rsp.put("RESE_PRI_60", req.get("RESE_PRI_60"));
	}

	private static String tlv(String tag, String valueHex) {
		int len = valueHex.length() / 2;
		return tag + (len < 0x80 ? "" : "81") + String.format("%02X", len) + valueHex;
	}

	private static byte[] des3(int mode, byte[] key16, byte[] data) throws Exception {
		byte[] key = Arrays.copyOf(key16, 24);
		System.arraycopy(key16, 0, key, 16, 8);
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(mode, new SecretKeySpec(key, "DESede"));
		return c.doFinal(data);
	}
}
