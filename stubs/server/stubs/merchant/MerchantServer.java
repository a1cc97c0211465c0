/* Stand-in for the merchant server: POST /phoneclient/notify.htm, a handler method per TRDE_CODE, data from merchant.json beside it. */
package stubs.merchant;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MerchantServer {
	public static final String DATA = "stubs/server/stubs/merchant/merchant.json";
	public static final String PATH = "/phoneclient/notify.htm";

	/** The data file's records, a section per kind ("merchants", "users", ...); changes stay in memory. */
	final JsonObject data;
	/** TOKEN_ID -> the user it was issued to. */
	final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();

	MerchantServer(JsonObject data) {
		this.data = data;
	}

	/**
	 * Starts the server once per JVM on an ephemeral port of 127.0.0.1 and points merchant.api.host at it.
	 * The flag is a system property, since each Robolectric sandbox loads this class again.
	 */
	public static String start() throws IOException {
		synchronized (System.getProperties()) {
			if (System.getProperty("stubs.merchant.started") == null) {
				System.setProperty("merchant.api.host", serve(0) + PATH);
				System.setProperty("stubs.merchant.started", "true");
			}
			return System.getProperty("merchant.api.host");
		}
	}

	static String serve(int port) throws IOException {
		MerchantServer merchant = new MerchantServer(JsonParser.parseString(
				new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8)).getAsJsonObject());
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext(PATH, merchant::handle);
		http.start();
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		System.out.println(serve(args.length > 0 ? Integer.parseInt(args[0]) : 0) + PATH);
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		JsonObject reply;
		if (form.containsKey("TOKEN_ID") && !tokens.containsKey(form.get("TOKEN_ID"))) {
			reply = error("1004", "登录已失效，请重新登录");
		} else {
			reply = dispatch(form);
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** Calls the method named as the trade code, taking the form and giving the reply. */
	JsonObject dispatch(Map<String, String> form) {
		Method handler;
		try {
			handler = MerchantServer.class.getDeclaredMethod(String.valueOf(form.get("TRDE_CODE")), Map.class);
		} catch (NoSuchMethodException e) {
			return error("1099", "不支持的交易：" + form.get("TRDE_CODE"));
		}
		try {
			return (JsonObject) handler.invoke(this, form);
		} catch (ReflectiveOperationException e) {
			e.printStackTrace();
			return error("1098", "系统错误");
		}
	}

	/** Login: checks the name and the SHA-1 of the password, issues a token and records the login time. */
	JsonObject M102(Map<String, String> form) {
		JsonObject user = find("users", "USER_NAM", form.get("USER_NAM"));
		if (user == null || !user.get("PASS").getAsString().equals(form.get("PASS"))) {
			return error("1001", "用户名或密码错误");
		}
		JsonObject merchant = find("merchants", "MERC_ID", user.get("MERC_ID").getAsString());
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user);
		if (user.has("LOGINTIME")) {
			user.add("LASTLOGINTIME", user.get("LOGINTIME"));
		}
		user.addProperty("LOGINTIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		JsonObject reply = ok();
		reply.addProperty("TOKEN_ID", token);
		reply.add("MERC_ID", merchant.get("MERC_ID"));
		reply.add("ISFIRST", user.get("ISFIRST"));
		reply.add("inMno", merchant.get("inMno"));
		reply.add("tag", merchant.get("tag"));
		return reply;
	}

	// More services (issue 10): log out and the location report made on the way out.

	/** Log out: the token ends, so any later request with it is refused with 1004. */
	JsonObject M103(Map<String, String> form) {
		tokens.remove(form.get("TOKEN_ID"));
		return ok();
	}

	/** Location report: keeps the merchant's position and device with the time, in the section "locations". */
	JsonObject M106(Map<String, String> form) {
		JsonObject location = new JsonObject();
		for (String key : new String[] { "MERC_ID", "LONGITUDE", "LATITUDE", "IMEICODE" }) {
			location.addProperty(key, form.get(key));
		}
		location.addProperty("TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		if (!data.has("locations")) {
			data.add("locations", new JsonArray());
		}
		data.getAsJsonArray("locations").add(location);
		return ok();
	}

	/** Change password: the old password must match and the new one be given twice; the first-login flag is cleared. */
	JsonObject M104(Map<String, String> form) {
		JsonObject user = tokens.get(form.get("TOKEN_ID"));
		if (!user.get("PASS").getAsString().equalsIgnoreCase(form.get("OLDPASS"))) {
			return error("1041", "原密码错误");
		}
		if (!form.get("NEWPASS").equals(form.get("RENEWPASS"))) {
			return error("1042", "两次输入的新密码不一致");
		}
		user.addProperty("PASS", form.get("NEWPASS"));
		user.addProperty("ISFIRST", 0);
		return ok();
	}

	/** Branches of the token's merchant: the merchant itself first, then the merchants whose PARENT it is. */
	JsonObject M124(Map<String, String> form) {
		String mercId = tokens.get(form.get("TOKEN_ID")).get("MERC_ID").getAsString();
		JsonArray branches = new JsonArray();
		branches.add(branch(find("merchants", "MERC_ID", mercId)));
		for (JsonElement record : data.getAsJsonArray("merchants")) {
			JsonObject merchant = record.getAsJsonObject();
			if (merchant.has("PARENT") && merchant.get("PARENT").getAsString().equals(mercId)) {
				branches.add(branch(merchant));
			}
		}
		JsonObject reply = ok();
		reply.addProperty("TOKEN_ID", form.get("TOKEN_ID"));
		reply.addProperty("MERC_ID", mercId);
		reply.add("RESULTLIST", branches);
		return reply;
	}

	static JsonObject branch(JsonObject merchant) {
		JsonObject branch = new JsonObject();
		branch.add("CODE", merchant.get("MERC_ID"));
		branch.add("NAME", merchant.get("MERC_CNM"));
		return branch;
	}

	/**
	 * Forgotten password: merchant number, ID number and phone must match the merchant's. Its user gets a new password,
	 * sent to the phone (printed here), to be changed at the next login.
	 */
	JsonObject M129(Map<String, String> form) {
		JsonObject merchant = find("merchants", "MERC_SN", form.get("mer_sn"));
		if (merchant == null || !merchant.has("ID_NO") || !merchant.get("ID_NO").getAsString().equalsIgnoreCase(form.get("bank_no"))
				|| !merchant.get("PHONE").getAsString().equals(form.get("phone"))) {
			return error("1291", "商户编号、证件号码与手机号不符");
		}
		JsonObject user = find("users", "MERC_ID", merchant.get("MERC_ID").getAsString());
		String password = "pw" + (100000 + new SecureRandom().nextInt(900000)) + "!";
		user.addProperty("PASS", DigestUtils.sha1Hex(password));
		user.addProperty("ISFIRST", 1);
		System.out.println("SMS to " + form.get("phone") + ": 您的新密码是 " + password + "，请登录后修改");
		return ok();
	}

	/** The first record of a section whose key has the value, or null. */
	JsonObject find(String section, String key, String value) {
		for (JsonElement record : data.getAsJsonArray(section)) {
			if (record.getAsJsonObject().get(key).getAsString().equals(value)) {
				return record.getAsJsonObject();
			}
		}
		return null;
	}

	static JsonObject ok() {
		JsonObject reply = new JsonObject();
		reply.addProperty("RETURNCODE", "0000");
		reply.addProperty("RETURNCON", "成功");
		return reply;
	}

	static JsonObject error(String code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("RETURNCODE", code);
		reply.addProperty("RETURNCON", message);
		return reply;
	}
}
