/* Stand-in for the POS host: ISO 8583 over TCP on 127.0.0.1 (the app's "pos" layout), terminals, keys, IC data, cards and kept trades from pos.txt beside it. */
package stubs.pos;

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.lemon.imitation.iso8583.AsciiCodec;
import com.lemon.imitation.iso8583.Iso8583Composer;
import com.lemon.imitation.iso8583.Iso8583Parser;
import com.lemon.imitation.util.J8583Util;
import org.Compress;
import com.bratelio.suixingpayplugin.data.Tlv;
import com.bratelio.suixingpayplugin.util.TlvUtils;

import java.io.ByteArrayOutputStream;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;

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
	/** Each card's balance in fen, by PAN. */
	final Map<String, Long> balances = new HashMap<String, Long>();
	/** Every financial request, and the data file's kept purchases, by terminal, batch and trace: kind, PAN, amount, RRN, auth code, 39, 82, voided, signature. */
	public final Map<String, String[]> trades = new LinkedHashMap<String, String[]>();
	/** The host that start() started in this class loader, for the tests to read what it stored. */
	public static PosHost running;
	private int rrn;

	PosHost(List<String> lines) {
		for (String line : lines) {
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				String[] r = line.split("\\|", -1);
				if (!data.containsKey(r[0])) {
					data.put(r[0], new ArrayList<String[]>());
				}
				data.get(r[0]).add(r);
				if ("card".equals(r[0])) {
					balances.put(r[1], Long.valueOf(r[3]));
				} else if ("trade".equals(r[0])) {
					trades.put(r[1] + r[2] + r[3], new String[] { "purchase", r[4], String.format("%012d", Long.parseLong(r[5])), r[6], r[7], "00",
							"交易成功", r[8].length() > 0 ? r[8] : null, null });
				}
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
				running = host;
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
						int length = in.readUnsignedShort();
						byte[] header = new byte[11];
						in.readFully(header);
						// HEAD's fifth digit 1: the rest is compressed (org.Compress, zlib), and so is the reply
						boolean compressed = (header[7] & 0xF0) == 0x10;
						byte[] rest = compressed ? inflate(in) : new byte[length - 11];
						if (!compressed) {
							in.readFully(rest);
						}
						byte[] reply = handle(concat(header, rest));
						if (compressed) {
							byte[] body = Arrays.copyOfRange(reply, 11, reply.length);
							reply = concat(Arrays.copyOf(reply, 11), new Compress().compressData(body, body.length));
						}
						out.write(J8583Util.getLength(reply));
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

	/** A zlib stream read from the connection up to its end, whatever length the prefix gave. */
	private static byte[] inflate(DataInputStream in) throws Exception {
		Inflater inflater = new Inflater();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		byte[] one = new byte[1];
		while (!inflater.finished()) {
			if (inflater.needsInput()) {
				in.readFully(one);
				inflater.setInput(one);
			}
			out.write(buffer, 0, inflater.inflate(buffer));
		}
		inflater.end();
		return out.toByteArray();
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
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
		byte[][] keys = terminal == null ? null : sessions.get(terminal[1]);
		String proc = req.get("PRO_COD") == null ? "" : req.get("PRO_COD") + req.get("RESE_PRI_60").substring(0, 2);
		if (terminal == null) {
			fields = refuse(rsp, "97", "终端未登记");
		} else if (req.get("MAC") != null && (keys == null || !req.get("MAC").equals(mac(keys[1], Arrays.copyOfRange(message, 11, message.length - 8))))) {
			fields = refuse(rsp, "A0", "MAC校验错");
		} else if ("0200".equals(mti) && ("00000022".equals(proc) || "20000023".equals(proc))) {
			fields = pay(req, rsp, terminal, keys);
		} else if ("0200".equals(mti) && "31000009".equals(proc)) {
			fields = query(req, rsp, terminal);
		} else if ("0200".equals(mti) && "31000001".equals(proc)) {
			fields = balance(req, rsp);
		} else if ("9200".equals(mti) && "01000078".equals(proc)) {
			fields = fee(req, rsp);
		} else if ("0200".equals(mti) && "00000809".equals(proc)) {
			echo(req, rsp);
			rsp.put("CSEQ_NO", req.get("CSEQ_NO"));
			fields = refuse(rsp, "00", "通知成功") + "|3|11|60";
		} else if ("9300".equals(mti)) {
			fields = signature(req, rsp, terminal);
		} else if ("0800".equals(mti) && ("003".equals(kind) || "004".equals(kind))) {
			fields = signIn(req, rsp, terminal, kind);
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
		if (req.get("MAC") != null && keys != null) {
			fields += "|128";
			rsp.put("MAC", mac(keys[1], new Iso8583Composer().compose(fields, null, replyMti, rsp, "pos", false)));
		}
		return new Iso8583Composer().compose(fields, null, replyMti, rsp, "pos", true);
	}

	/**
	 * A purchase (60.1 "22") or its void (3 "200000", 60.1 "23", 61 the original batch and trace): the card of
	 * track 2, its PIN under the PIN key, for an IC card the ARQC in 55 (answered with ARPC and code in 91), the
	 * balance, or for a void the original purchase, not voided yet, with the same card and amount.
	 */
	private String pay(Map<String, String> req, Map<String, String> rsp, String[] terminal, byte[][] keys) throws Exception {
		boolean isVoid = req.get("PRO_COD").startsWith("20");
		String track = req.get("TRACK_2") == null ? "" : req.get("TRACK_2");
		String pan = track.split("D")[0];
		String[] card = find("card", 1, pan);
		String amount = req.get("TTXN_AMT");
		String[] original = isVoid && req.get("ORI_MES") != null ? trades.get(terminal[2] + req.get("ORI_MES")) : null;
		Map<String, Tlv> ic = req.get("IC_DAT") == null ? null : TlvUtils.builderTlvMap(req.get("IC_DAT"));
		String code = "00";
		String text = isVoid ? "撤销成功" : "交易成功";
		if (card == null) {
			code = "14";
			text = "无效卡号";
		} else if (!req.get("IN_MOD").endsWith("2") && !card[2].equals(pin(keys[0], pan, req.get("PIN_DATA")))) {
			code = "55";
			text = "密码错误";
		} else if (ic != null && !(card[4].length() > 0 && cryptogram(card[4], ic).equals(ic.get("9F26").value))) {
			code = "Q1";
			text = "卡片认证失败";
		} else if (isVoid && (original == null || !"00".equals(original[5]) || !original[1].equals(pan) || !original[2].equals(amount))) {
			code = "25";
			text = "原交易不存在";
		} else if (isVoid && original[7] != null) {
			code = "94";
			text = "原交易已撤销";
		} else if (!isVoid && balances.get(pan) < Long.parseLong(amount)) {
			code = "51";
			text = "余额不足";
		}
		Date now = new Date();
		String[] trade = { isVoid ? "void" : "purchase", pan, amount, new SimpleDateFormat("MMddHH").format(now) + String.format("%06d", ++rrn),
				isVoid && original != null ? original[4] : String.format("%06d", random.nextInt(1000000)), code, text, null, null };
		trades.put(terminal[2] + req.get("RESE_PRI_60").substring(2, 8) + req.get("CSEQ_NO"), trade);
		echo(req, rsp);
		rsp.put("CSEQ_NO", req.get("CSEQ_NO"));
		rsp.put("TTXN_AMT", amount);
		rsp.put("CON_MOD", req.get("CON_MOD"));
		rsp.put("CTXN_TM", new SimpleDateFormat("HHmmss").format(now));
		rsp.put("CTXN_DT", new SimpleDateFormat("MMdd").format(now));
		String fields = refuse(rsp, code, text) + "|3|4|11|12|13|25|60";
		if (ic != null && card != null && card[4].length() > 0) {
			byte[] arc = code.getBytes(StandardCharsets.US_ASCII);
			byte[] arqc = AsciiCodec.ascStr2Bcd(ic.get("9F26").value);
			arqc[0] ^= arc[0];
			arqc[1] ^= arc[1];
			rsp.put("IC_DAT", tlv("91", AsciiCodec.encodeHex(des3(Cipher.ENCRYPT_MODE, AsciiCodec.ascStr2Bcd(card[4]), arqc)) + AsciiCodec.encodeHex(arc)));
			fields += "|55";
		}
		if ("00".equals(code)) {
			balances.put(pan, balances.get(pan) + (isVoid ? 1 : -1) * Long.parseLong(amount));
			if (isVoid) {
				original[7] = "voided";
			}
			rsp.put("PAN", pan);
			rsp.put("EXP_DT", track.substring(pan.length() + 1, pan.length() + 5));
			rsp.put("RET_RE_NO", trade[3]);
			rsp.put("AUT_CD", trade[4]);
			fields += "|2|14|37|38";
		}
		return fields;
	}

	/** The balance (54, in yuan) of the card of track 2; an IC card's ARQC is checked first. */
	private String balance(Map<String, String> req, Map<String, String> rsp) throws Exception {
		String pan = (req.get("TRACK_2") == null ? "" : req.get("TRACK_2")).split("D")[0];
		String[] card = find("card", 1, pan);
		Map<String, Tlv> ic = req.get("IC_DAT") == null ? null : TlvUtils.builderTlvMap(req.get("IC_DAT"));
		echo(req, rsp);
		rsp.put("CSEQ_NO", req.get("CSEQ_NO"));
		if (card == null) {
			return refuse(rsp, "14", "无效卡号") + "|3|11|60";
		} else if (ic != null && !(card[4].length() > 0 && cryptogram(card[4], ic).equals(ic.get("9F26").value))) {
			return refuse(rsp, "Q1", "卡片认证失败") + "|3|11|60";
		}
		rsp.put("BAL_AMT", yuan(balances.get(pan)));
		return refuse(rsp, "00", "查询成功") + "|3|11|54|60";
	}

	/** The fee (48, in yuan) of paying the amount into the card in 62: the data file's rate per mille, at least its minimum. */
	private String fee(Map<String, String> req, Map<String, String> rsp) {
		String card = req.get("RESE_PRI_62") == null ? "" : new String(AsciiCodec.ascStr2Bcd(req.get("RESE_PRI_62")), StandardCharsets.US_ASCII);
		echo(req, rsp);
		rsp.put("CSEQ_NO", req.get("CSEQ_NO"));
		if (!card.matches("\\d{12,19}")) {
			return refuse(rsp, "14", "无效卡号") + "|3|11|60";
		}
		String[] rule = data.get("fee").get(0);
		rsp.put("PRI_USE", yuan(Math.max(Long.parseLong(rule[2]), Long.parseLong(req.get("TTXN_AMT")) * Long.parseLong(rule[1]) / 1000)));
		return refuse(rsp, "00", "查询成功") + "|3|11|48|60";
	}

	private static String yuan(long fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}

	/** The result of a stored request, found by 61 (batch, trace and date of the original). */
	private String query(Map<String, String> req, Map<String, String> rsp, String[] terminal) {
		String ori = req.get("ORI_MES");
		String[] trade = ori == null || ori.length() < 12 ? null : trades.get(terminal[2] + ori.substring(0, 12));
		echo(req, rsp);
		return (trade == null ? refuse(rsp, "25", "无此交易") : refuse(rsp, trade[5], trade[6])) + "|3|60";
	}

	/** Keeps the JBIG signature (98, 99) and phone (97) of an approved trade named by 61, with the same 2 (when sent) and 4. */
	private String signature(Map<String, String> req, Map<String, String> rsp, String[] terminal) {
		String ori = req.get("ORI_MES");
		String[] trade = ori == null ? null : trades.get(terminal[2] + ori);
		String image = req.get("F98") == null ? "" : req.get("F98") + (req.get("F99") == null ? "" : req.get("F99"));
		rsp.put("CSEQ_NO", req.get("CSEQ_NO"));
		if (trade == null || !"00".equals(trade[5]) || (req.get("PAN") != null && !req.get("PAN").equals(trade[1])) || !trade[2].equals(req.get("TTXN_AMT"))) {
			return refuse(rsp, "25", "原交易不存在") + "|11";
		}
		// a JBIG BIE: 20 header bytes, one bit plane (byte 2), width and height (bytes 4-11) not zero
		if (image.length() < 40 || !"01".equals(image.substring(4, 6)) || image.substring(8, 24).matches("0{8}.*|.{8}0{8}")) {
			return refuse(rsp, "30", "签名数据无效") + "|11";
		}
		trade[8] = image;
		return refuse(rsp, "00", "签名上送成功") + "|11";
	}

	/** The PIN of an ISO 9564 format 0 block under the PIN key. */
	private static String pin(byte[] pik, String pan, String block) throws Exception {
		if (block == null || pan.length() < 13) {
			return null;
		}
		byte[] b = des3(Cipher.DECRYPT_MODE, pik, AsciiCodec.ascStr2Bcd(block));
		byte[] p = AsciiCodec.ascStr2Bcd("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
		for (int i = 0; i < 8; i++) {
			b[i] ^= p[i];
		}
		String hex = AsciiCodec.encodeHex(b);
		return hex.substring(2, 2 + Character.digit(hex.charAt(1), 16));
	}

	/** The card's ARQC: an X9.19 MAC under the card key over the values of the tags the card signs. */
	private static String cryptogram(String cardKey, Map<String, Tlv> ic) throws Exception {
		StringBuilder in = new StringBuilder();
		for (String tag : new String[] { "9F02", "9F03", "9F1A", "95", "5F2A", "9A", "9C", "9F37", "82", "9F36" }) {
			in.append(ic.get(tag).value);
		}
		return mac(AsciiCodec.ascStr2Bcd(cardKey), AsciiCodec.ascStr2Bcd(in.toString()));
	}

	/** ANSI X9.19, the reader's MAC, as the reader stand-in computes it. */
	static String mac(byte[] key16, byte[] data) throws Exception {
		return AsciiCodec.encodeHex(CommunicationManagerBase.macX919(key16, data));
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

	/**
	 * Fresh PIN, MAC and track keys, each under the terminal master key with its check value (the track key only
	 * for a sign-in of kind 004); the host's clock; the batch and IC versions.
	 */
	private String signIn(Map<String, String> req, Map<String, String> rsp, String[] terminal, String kind) throws Exception {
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
		rsp.put("RESE_PRI_60", "00" + terminal[6] + kind + versions[1] + versions[2]);
		rsp.put("RESE_PRI_62", wrapped.substring(0, 80));
		rsp.put("KeyZEKT", wrapped.substring(80));
		rsp.put("MERC_ABBR", terminal[4]);
		return "004".equals(kind) ? "11|12|13|39|60|62|82|84|88" : "11|12|13|39|60|62|82|88";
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
