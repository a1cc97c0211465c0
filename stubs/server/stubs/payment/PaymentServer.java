// Stand-in for the payment server: /prepos/hpos/signature and /prepos/hpos/consume on 127.0.0.1, data in payment.txt beside it.
package stubs.payment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Opens the app's envelope (terminal type | RSA-wrapped session key | 3DES JSON), checks the request
 * against its merchants, swipers and cards, and answers "1|3DES(JSON)|Base64(MD5)" or
 * "0|code|Base64(message)". It works on a copy of payment.txt in target/payment/, where it also
 * keeps the signatures it takes.
 */
public class PaymentServer {

	/** Private half of the key pair whose public half is in RSAObjectC (PKCS#8, Base64). */
	private static final String PRIVATE_KEY = "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC0pvfb2g+4EhYTcTxYDqgGVAFf6ip+9An48ke8MQckzCy50P0yOde+CVSAI40y6khTIqBIQJoXaR4TJevEH/vpcQ6k5zU1RL6dcvyAgH/0O6MNRy2xowf0jeAsFlya0Rhw0nupVfSGYyDRFaeqnwSseG38M8/vFDS/5+Zq+CPGt2XqliHDpN0jUq7Kd9lzjvEOn1qk+0ppNUFNG21UEy2+f3eLOoPsQlJNRlQJ+AbogUKVvo7xxZ86SKvtMtHpS2iiaN7y/HUyGnoYcn0KYLOpH/R5IJ2CD4annruJnI25D5cBnrD70LUkxI8E7eTSxdwwoqKAjvPYF9vkYHlVEnB3AgMBAAECggEAEiJQmc53QCWl9v2pmQ1KQJheKvVOnr/Qix+G+T/SqmxJxmf8LUvbzu+7fmwTLcaRdrGbH/rxfOLIahOnFGDsNgVrUD0FUlDm8YHWvETUk1JejmP+v5N7UPPiSjVUcRYG5gxlmBymFyIMQUYd4Tq6irWWv3epVSPUx7l3n8qY4hw2UEQZiP1HdQJDx/oLDFo+zq9izRaBa/xFn/2Zibna3rcbh2ewg9/Rqk6S1UAhMu7PJHTNUtW/No6ClAkDe7RNDZfZnE2FIBbt1jGd6Kjf6qb3rcAGsejgodnuRFkFe6yFf/9aJhDXFtNxKU0YGxhkQop/mC1siA67UlX+QmI6QQKBgQDdRg3JAXpdhDZQ/SJsTrt3anHRPAw20unUTIepJUfQVFaE1yIkeoW4ACvEHpF4jIMxkWGGm5dGmrA+uXZOQ0akfDZteY12rqI93SBuPn1iybM0RIpfLsDOpg7Xo9PZil58iL2TH3G+HfM8aLWYoqADRXRM4aRvqoWk+d78yZnQdQKBgQDRAOXF7wpqki0leL4DJ1FutZPmUTk54o0nNPWPzigPW44j2C+EP2U4d6PbazvCb7VYzWtjJjlEHfjI1eR7/lXH6jwf9Q6j6WvdFUIgCZMUV20TPsSPMMTQSSrQWiM5PXPv9VFqcIqosYYxomkDv9l/dXNcrT+hvyMMo+Ql/HUfuwKBgFtpD1TUmXp8nfvDNy9LL0Lb5H0ts1YKt7KOkxSbZBl6Xeuu/FnZi9hBqdLxVeNZGPGnP4TeThZK3ThsYaVfQZW+ArYjGv/GkRvBeB5TDnV7Id8b2ZYMuHYmP8dx1JjwAqyryLU4rkJ+GPgBwdN2i2gOj0cbiFThOyi2WRpRJovpAoGBAJFHcXCDt5baox0f79ybUQSGnRcEsKWm7/0n1+WtJLWAK66I0Ia51m9I4pJb2L9QDRt8NsBFypqpxsw7ucXixdff3wlLu3B+iaa05zED1sPV/ZDaGaF7AePSaDtJ3KAmMlfDC2PUdN3MAH6x6RNdIR9zEcyC9O9GwGNB7Q3mjbePAoGAJhax1vrO1Sf2CP9q3n43knjGe7rm658GUuh3WTw2nmzLYI/xDGHm9DDQFt7c6Z6G/TTPXlE19Fk60kZ39HuB6/VVSuGBB2DvFxaibswcvJMNHGdRSKzxIa4mJOCKwXjpfrivVZET7cTdUGs/iFzgvlkQOd1OqHuNgYnzUU656B8=";
	/** The base derivation key the swiper stand-in encrypts the tracks under, per KSN. */
	private static final byte[] BASE_DERIVATION_KEY = "stand-in swiper base key 0001".getBytes(StandardCharsets.US_ASCII);

	private static final File SEED = new File("stubs/server/stubs/payment/payment.txt");
	private static final File WORK = new File("target/payment");

	private final List<String[]> records = new ArrayList<String[]>();
	private final File data = new File(WORK, "payment.txt");
	/** Seconds the reply in hand is held back: the delay of a slow card's bank, from its record. */
	private int hold;

	/** Starts the server once per JVM and points the setting payment.server at it. */
	public static synchronized String start() throws IOException {
		String url = System.getProperty("payment.server");
		if (url == null) {
			final PaymentServer server = new PaymentServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			http.createContext("/prepos/hpos/", exchange -> server.handle(exchange));
			http.start();
			url = "http://127.0.0.1:" + http.getAddress().getPort();
			System.setProperty("payment.server", url);
		}
		return url;
	}

	private PaymentServer() throws IOException {
		new File(WORK, "signatures").mkdirs();
		Files.copy(SEED.toPath(), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			records.add(line.startsWith("#") ? new String[] { line } : line.trim().split("\\s+"));
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String reply;
		hold = 0;
		try {
			String[] envelope = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\\|");
			if (envelope.length != 3 || !"21".equals(new String(Base64.getMimeDecoder().decode(envelope[0]), StandardCharsets.UTF_8))) {
				reply = failure("96", "报文格式错误");
			} else {
				Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
				String key = new String(rsa.doFinal(Base64.getMimeDecoder().decode(envelope[1])), StandardCharsets.UTF_8);
				JsonObject request = new Gson().fromJson(new String(des3(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(envelope[2])), StandardCharsets.UTF_8), JsonObject.class);
				JsonObject result = exchange.getRequestURI().getPath().endsWith("/signature") ? signature(request) : consume(request);
				reply = result.has("reqCode") ? success(result, key) : failure(result.get("code").getAsString(), result.get("message").getAsString());
			}
		} catch (Exception e) {
			reply = failure("96", "报文解密失败");
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=utf-8");
		if (hold > 0) {
			CompletableFuture.delayedExecutor(hold, TimeUnit.SECONDS).execute(() -> {
				try {
					send(exchange, body);
				} catch (IOException e) {
					exchange.close(); // the app stopped waiting
				}
			});
		} else {
			send(exchange, body);
		}
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JsonObject signature(JsonObject request) throws IOException {
		String userId = text(request, "userId");
		if (!"purchase_picUpload".equals(text(request, "action")) || !"2".equals(text(request, "clientType"))) {
			return refuse("12", "无效交易");
		}
		if (find("merchant", userId) == null) {
			return refuse("03", "商户不存在");
		}
		byte[] image = Base64.getMimeDecoder().decode(text(request, "picBuffer"));
		java.awt.image.BufferedImage picture = ImageIO.read(new ByteArrayInputStream(image));
		if (picture == null || picture.getWidth() < 16 || picture.getHeight() < 16) {
			return refuse("30", "签名图片无效");
		}
		String path = "/signatures/" + userId + "_" + records.size() + ".png";
		Files.write(new File(WORK, path).toPath(), image);
		add("signature", userId, path);
		JsonObject reply = new JsonObject();
		reply.addProperty("reqCode", "0000");
		reply.addProperty("signaturePath", path);
		return reply;
	}

	private JsonObject consume(JsonObject request) throws Exception {
		String userId = text(request, "userId");
		String ksn = text(request, "terminalId");
		String amount = text(request, "transAmt");
		String orderId = text(request, "merchantOrderId");
		String[] merchant = find("merchant", userId);
		if (!"purchase_receivablesToCard".equals(text(request, "action")) || !"RECEIVABLES".equals(text(request, "functionKey"))) {
			return refuse("12", "无效交易");
		}
		if (merchant == null) {
			return refuse("03", "商户不存在");
		}
		String[] terminal = find("terminal", ksn);
		if (terminal == null || !terminal[2].equals(userId)) {
			return refuse("58", "终端未登记");
		}
		if (!amount.matches("\\d{1,9}(\\.\\d{1,2})?") || new BigDecimal(amount).signum() <= 0) {
			return refuse("13", "交易金额无效");
		}
		String[] signature = find("signature", userId, text(request, "signaturePath"));
		if (signature == null) {
			return refuse("30", "请先上传签名");
		}
		String track2 = tracks(ksn, text(request, "encTracks"));
		int separator = track2 == null ? -1 : track2.indexOf('=');
		String pan = separator < 0 ? "" : track2.substring(0, separator);
		String[] card = find("card", pan);
		String shown = text(request, "accountNumber");
		if (card == null || shown.length() != pan.length() || !shown.startsWith(pan.substring(0, 6)) || !shown.endsWith(pan.substring(pan.length() - 4))) {
			return refuse("14", "无效卡号");
		}
		hold = card.length > 6 ? Integer.parseInt(card[6]) : 0;
		String expiry = track2.substring(separator + 1, separator + 5);
		if (!expiry.equals(text(request, "expiryDate")) || !expiry.equals(card[2])) {
			return refuse("14", "无效卡号");
		}
		if (expiry.compareTo(new SimpleDateFormat("yyMM", Locale.US).format(new Date())) < 0) {
			return refuse("54", "卡已过期");
		}
		for (String[] order : records) {
			if (order[0].equals("order") && order[1].equals(userId) && order[2].equals(orderId)) {
				return refuse("94", "重复的订单号");
			}
		}
		if (!card[3].equals(text(request, "Pin"))) {
			return refuse("55", "密码错误");
		}
		BigDecimal money = new BigDecimal(amount).setScale(2);
		if (new BigDecimal(card[4]).compareTo(money) < 0) {
			return refuse("51", "余额不足");
		}
		card[4] = new BigDecimal(card[4]).subtract(money).toPlainString();
		merchant[3] = new BigDecimal(merchant[3]).add(money).toPlainString();
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		String bankRef = String.format(Locale.US, "%012d", records.size());
		add("order", userId, orderId, money.toPlainString(), pan, bankRef, time);
		JsonObject reply = new JsonObject();
		reply.addProperty("reqCode", "0000");
		reply.addProperty("category", "RECEIVABLES");
		reply.addProperty("status", 1);
		reply.addProperty("orderNum", orderId);
		reply.addProperty("transTime", time);
		reply.addProperty("merchantName", merchant[2]);
		reply.addProperty("merchantId", userId);
		reply.addProperty("terminalId", ksn);
		reply.addProperty("issueBank", card[5]);
		reply.addProperty("expireDate", expiry);
		reply.addProperty("transMoney", money.toPlainString());
		reply.addProperty("bankRef", bankRef);
		reply.addProperty("bankCard", shown);
		return reply;
	}

	/** Track 2 of the swipe, decrypted under the key derived from the swiper's KSN; null if it is none. */
	private static String tracks(String ksn, String encTracks) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(BASE_DERIVATION_KEY, "HmacSHA256"));
			byte[] key = new byte[24];
			System.arraycopy(mac.doFinal(ksn.getBytes(StandardCharsets.US_ASCII)), 0, key, 0, 24);
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
			byte[] data = new byte[encTracks.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(encTracks.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher.doFinal(data), StandardCharsets.US_ASCII);
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher des3(int mode, String key) throws Exception {
		byte[] keyBytes = new byte[24];
		System.arraycopy(key.getBytes(StandardCharsets.UTF_8), 0, keyBytes, 0, 24);
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"), new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }));
		return cipher;
	}

	private static String success(JsonObject reply, String key) throws Exception {
		String json = reply.toString();
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(json.getBytes(StandardCharsets.UTF_8))) {
			md5.append(String.format("%02x", b & 0xff));
		}
		return "1|" + Base64.getEncoder().encodeToString(des3(Cipher.ENCRYPT_MODE, key).doFinal(json.getBytes(StandardCharsets.UTF_8))) + "|"
				+ Base64.getEncoder().encodeToString(md5.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String failure(String code, String message) {
		return "0|" + code + "|" + Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject refuse(String code, String message) {
		JsonObject refusal = new JsonObject();
		refusal.addProperty("code", code);
		refusal.addProperty("message", message);
		return refusal;
	}

	private static String text(JsonObject request, String name) {
		return request.has(name) ? request.get(name).getAsString() : "";
	}

	private String[] find(String kind, String... keys) {
		for (String[] record : records) {
			boolean match = record[0].equals(kind) && record.length > keys.length;
			for (int i = 0; match && i < keys.length; i++) {
				match = record[i + 1].equals(keys[i]);
			}
			if (match) {
				return record;
			}
		}
		return null;
	}

	private void add(String... record) throws IOException {
		records.add(record);
		List<String> lines = new ArrayList<String>();
		for (String[] each : records) {
			lines.add(String.join(" ", each));
		}
		Files.write(data.toPath(), lines, StandardCharsets.UTF_8);
	}
}
