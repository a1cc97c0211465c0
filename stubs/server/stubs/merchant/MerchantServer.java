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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MerchantServer {
	public static final String DATA = "stubs/server/stubs/merchant/merchant.json";
	public static final String PATH = "/phoneclient/notify.htm";
	public static final String RECEIPT = "/phoneclient/receipt.htm";

	/** The data file's records, a section per kind ("merchants", "users", ...); changes stay in memory. */
	final JsonObject data;
	/** TOKEN_ID -> the user it was issued to. */
	final Map<String, JsonObject> tokens = new HashMap<String, JsonObject>();
	/** The address of the trade receipts (M125). */
	String receipts;
	/** The server that serve() started last in this class loader, for the tests to read what it stored. */
	public static MerchantServer running;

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
		http.createContext(RECEIPT, merchant::receipt);
		http.start();
		running = merchant;
		merchant.receipts = "http://127.0.0.1:" + http.getAddress().getPort() + RECEIPT;
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		// the days of the recent trades and settlements follow the clock, past midnight too
		dateTrades();
		dateSettlements();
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

	// More services: log out and the location report made on the way out.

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

	// Trades: M119 trade home, M120 trade list, M122 trade detail, M123 sums by type, M125 e-receipt, over the
	// section trades; a trade of the last days may keep its day as DAYS_AGO (days before today) and TIME instead of TXNTM.

	/** The names that trades keep for the codes that the type, group and payment filters send. */
	static final Map<String, String> NAMES = new HashMap<String, String>();
	static {
		for (String name : new String[] { "TRADETYPE 10110001 消费", "TRADETYPE 10110002 消费撤销", "TRADETYPE 10110005 预授权完成",
				"TRADETYPE 10110006 预授权完成撤销", "TRADETYPE 10110008 退货", "CONGROUPS 1 会员", "CONGROUPS 2 非会员", "PAYTYPE 1 刷卡",
				"PAYTYPE 2 现金", "PAYTYPE 3 优惠券", "PAYTYPE 4 积分" }) {
			NAMES.put(name.substring(0, name.lastIndexOf(' ')), name.substring(name.lastIndexOf(' ') + 1));
		}
	}
	/** The filters of M120 and M123: the request's field and the trade's field that must equal it (or its name). */
	static final String[][] FILTERS = { { "TRADETYPE", "TXNTYP" }, { "CONGROUPS", "ISMEMBER" }, { "PAYTYPE", "PAYTYP" },
			{ "ENDFLG", "ENDFLG" }, { "ISSORGNO", "ISSORGNO" }, { "TRMCODE", "POSNO" }, { "BATCHCODE", "BATNO" },
			{ "LOGNO", "LOGNO" }, { "QUEWRY_NO", "QUERYNO" } };
	/** The trade types in the order of M123's sums, with the prefix of their fields. */
	static final String[][] SUMS = { { "消费", "CONSUME" }, { "消费撤销", "REVOCATION" }, { "预授权完成", "PREAUTHCOM" },
			{ "预授权完成撤销", "REPREAUTHCOM" }, { "退货", "RETURNGOOD" } };

	/** Today's and this month's totals of a branch, and its daily totals of the last seven days, oldest first. */
	JsonObject M119(Map<String, String> form) {
		if (!ownBranch(form)) {
			return error("1191", "无权查询该门店的交易");
		}
		LocalDate today = LocalDate.now();
		BigDecimal[] days = new BigDecimal[7];
		Arrays.fill(days, BigDecimal.ZERO);
		BigDecimal month = BigDecimal.ZERO;
		for (JsonObject trade : trades(form.get("MERC_ID"))) {
			long ago = ChronoUnit.DAYS.between(LocalDate.parse(trade.get("TXNTM").getAsString().substring(0, 10)), today);
			BigDecimal amount = trade.get("TRADEBLANCE").getAsBigDecimal();
			month = ago >= 0 && ago < today.getDayOfMonth() ? month.add(amount) : month;
			if (ago >= 0 && ago < 7) {
				days[6 - (int) ago] = days[6 - (int) ago].add(amount);
			}
		}
		JsonArray list = new JsonArray();
		for (int i = 0; i < 7; i++) {
			JsonObject day = new JsonObject();
			day.addProperty("ACDT", today.minusDays(6 - i).format(DateTimeFormatter.BASIC_ISO_DATE));
			day.addProperty("BLANCE", days[i]);
			list.add(day);
		}
		JsonObject home = new JsonObject();
		home.addProperty("DAYTRDE", days[6]);
		home.addProperty("MONTHTRDE", month);
		home.add("TRDELIST", list);
		return result(home);
	}

	/** A page of the filtered trades, newest first, after the row LAST_DATA_ID names; the totals cover them all. */
	JsonObject M120(Map<String, String> form) {
		List<JsonObject> found = ownBranch(form) ? filtered(form) : null;
		if (found == null) {
			return error("1201", "查询条件有误");
		}
		BigDecimal amount = BigDecimal.ZERO;
		BigDecimal fee = BigDecimal.ZERO;
		JsonArray page = new JsonArray();
		for (JsonObject trade : found) {
			amount = amount.add(trade.get("TRADEBLANCE").getAsBigDecimal());
			fee = fee.add(trade.get("FEE").getAsBigDecimal());
			String cursor = when(trade) + trade.get("LOGNO").getAsString();
			if (page.size() < Integer.parseInt(form.get("PAG_SIZ"))
					&& (!form.containsKey("LAST_DATA_ID") || cursor.compareTo(form.get("LAST_DATA_ID")) < 0)) {
				JsonObject row = new JsonObject();
				row.add("BLANCE", trade.get("TRADEBLANCE"));
				row.add("CRDNO", trade.get("CRDNO"));
				row.add("PID", trade.get("TXNTM"));
				row.add("LOGNO", trade.get("LOGNO"));
				row.add("TRDETYP", trade.get("TXNTYP"));
				row.addProperty("lastDateNum", cursor);
				page.add(row);
			}
		}
		JsonObject list = new JsonObject();
		list.addProperty("BELANCECOUNT", amount);
		list.addProperty("COUNT", found.size());
		list.addProperty("FEE", fee);
		list.addProperty("AMOUNT", amount.subtract(fee));
		list.add("TRDELIST", page);
		return result(list);
	}

	/** One trade of a branch by its serial number. */
	JsonObject M122(Map<String, String> form) {
		JsonObject trade = ownBranch(form) ? record("trades", "MERC_ID", form.get("MERC_ID"), "LOGNO", form.get("LOGNO")) : null;
		if (trade == null) {
			return error("1221", "没有该交易");
		}
		JsonObject detail = new JsonObject();
		for (String field : new String[] { "CRDNO", "TRADEBLANCE", "LOGNO", "HASCOUPON", "BATNO", "TXNTM", "TXNTYP", "QUERYNO", "PAYTYP",
				"POSNO", "SIGNFLAG", "ISMEMBER", "OPERATOR", "FEE" }) {
			detail.add(field, trade.get(field));
		}
		detail.add("MERCCNM", find("merchants", "MERC_ID", form.get("MERC_ID")).get("MERC_CNM"));
		return result(detail);
	}

	/** The filtered trades' amount and count per trade type. */
	JsonObject M123(Map<String, String> form) {
		List<JsonObject> found = ownBranch(form) ? filtered(form) : null;
		if (found == null) {
			return error("1231", "查询条件有误");
		}
		JsonObject sums = new JsonObject();
		for (String[] type : SUMS) {
			BigDecimal amount = BigDecimal.ZERO;
			int count = 0;
			for (JsonObject trade : found) {
				if (type[0].equals(trade.get("TXNTYP").getAsString())) {
					amount = amount.add(trade.get("TRADEBLANCE").getAsBigDecimal());
					count++;
				}
			}
			sums.addProperty(type[1] + "AMT", amount);
			sums.addProperty(type[1] + "COUNT", count);
		}
		return result(sums);
	}

	/** The address of the receipt of a trade of the token's merchant or of one of its branches. */
	JsonObject M125(Map<String, String> form) {
		for (JsonElement branch : M124(form).getAsJsonArray("RESULTLIST")) {
			String mercId = branch.getAsJsonObject().get("CODE").getAsString();
			if (record("trades", "MERC_ID", mercId, "LOGNO", form.get("LOGNO")) != null) {
				JsonObject reply = ok();
				reply.addProperty("RESULTLIST", receipts + "?MERC_ID=" + mercId + "&LOGNO=" + form.get("LOGNO"));
				return reply;
			}
		}
		return error("1251", "没有该交易的电子凭单");
	}

	/** GET of a receipt address: the trade's receipt as a page. */
	synchronized void receipt(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
			query.put(pair.replaceAll("=.*", ""), pair.replaceAll("^[^=]*=", ""));
		}
		JsonObject trade = record("trades", "MERC_ID", query.get("MERC_ID"), "LOGNO", query.get("LOGNO"));
		StringBuilder page = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>");
		if (trade == null) {
			page.append("<p>没有该交易</p>");
		} else {
			page.append("<h3>").append(find("merchants", "MERC_ID", query.get("MERC_ID")).get("MERC_CNM").getAsString()).append("</h3><table>");
			String[][] rows = { { "商户编号", "MERC_ID" }, { "终端号", "POSNO" }, { "卡号", "CRDNO" }, { "交易类型", "TXNTYP" }, { "批次号", "BATNO" },
					{ "流水号", "LOGNO" }, { "参考号", "QUERYNO" }, { "交易时间", "TXNTM" }, { "金额", "TRADEBLANCE" } };
			for (String[] row : rows) {
				page.append("<tr><td>").append(row[0]).append("</td><td>").append(trade.get(row[1]).getAsString()).append("</td></tr>");
			}
			page.append("</table><p>持卡人签名：").append(trade.get("SIGNFLAG").getAsInt() == 1 ? "已签名" : "无").append("</p>");
		}
		byte[] out = page.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(trade == null ? 404 : 200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	/** Gives each trade kept by DAYS_AGO and TIME its TXNTM, yyyy-MM-dd HH:mm:ss. */
	void dateTrades() {
		for (JsonElement trade : section("trades")) {
			if (trade.getAsJsonObject().has("DAYS_AGO")) {
				trade.getAsJsonObject().addProperty("TXNTM", LocalDate.now().minusDays(trade.getAsJsonObject().get("DAYS_AGO").getAsInt())
						+ " " + trade.getAsJsonObject().get("TIME").getAsString());
			}
		}
	}

	/** Whether MERC_ID is the token's merchant or one of its branches. */
	boolean ownBranch(Map<String, String> form) {
		for (JsonElement branch : M124(form).getAsJsonArray("RESULTLIST")) {
			if (branch.getAsJsonObject().get("CODE").getAsString().equals(form.get("MERC_ID"))) {
				return true;
			}
		}
		return false;
	}

	/** The trades of a merchant, newest first. */
	List<JsonObject> trades(String mercId) {
		List<JsonObject> trades = new ArrayList<JsonObject>();
		for (JsonElement trade : section("trades")) {
			if (trade.getAsJsonObject().get("MERC_ID").getAsString().equals(mercId)) {
				trades.add(trade.getAsJsonObject());
			}
		}
		trades.sort(Comparator.comparing((JsonObject trade) -> when(trade) + trade.get("LOGNO").getAsString()).reversed());
		return trades;
	}

	/** The merchant's trades from STARTDATE to ENDDATE (yyyyMMddHHmmss) that pass every filter sent; null for other dates. */
	List<JsonObject> filtered(Map<String, String> form) {
		String start = String.valueOf(form.get("STARTDATE"));
		String end = String.valueOf(form.get("ENDDATE"));
		if (!start.matches("\\d{14}") || !end.matches("\\d{14}")) {
			return null;
		}
		List<JsonObject> found = new ArrayList<JsonObject>();
		next: for (JsonObject trade : trades(form.get("MERC_ID"))) {
			for (String[] filter : FILTERS) {
				String value = form.get(filter[0]);
				if (value != null && !(trade.has(filter[1]) && NAMES.getOrDefault(filter[0] + " " + value, value).equals(trade.get(filter[1]).getAsString()))) {
					continue next;
				}
			}
			if (when(trade).compareTo(start) >= 0 && when(trade).compareTo(end) <= 0) {
				found.add(trade);
			}
		}
		return found;
	}

	/** A trade's time, yyyyMMddHHmmss. */
	static String when(JsonObject trade) {
		return trade.get("TXNTM").getAsString().replaceAll("[^0-9]", "");
	}

	/** A reply whose RESULTLIST holds the one record. */
	static JsonObject result(JsonObject record) {
		JsonObject reply = ok();
		JsonArray list = new JsonArray();
		list.add(record);
		reply.add("RESULTLIST", list);
		return reply;
	}

	// Account overview and messages: M101, M112, M113, M114, M115; the bank cards are M111 of light-to-account

	/** Message history of the token's merchant, newest first: PAG_SIZ rows after the row LAST_DATA_ID (absent or -1: from the newest). */
	JsonObject M101(Map<String, String> form) {
		return messages(form, null, 0);
	}

	/** Balances: the cash account's, and the net amount (amount less fee) of the trades that no settlement covers yet. */
	JsonObject M112(Map<String, String> form) {
		String mercId = mercId(form);
		JsonObject account = find("accounts", "MERC_ID", mercId);
		BigDecimal pending = BigDecimal.ZERO;
		for (JsonElement record : records("trades", mercId)) {
			JsonObject trade = record.getAsJsonObject();
			boolean settled = false;
			for (JsonElement settlement : records("settlements", mercId)) {
				settled |= day(trade, "TXNTM").compareTo(day(settlement, "STLSTARTDATE")) >= 0
						&& day(trade, "TXNTM").compareTo(day(settlement, "STLENDDATE")) <= 0;
			}
			if (!settled) {
				pending = pending.add(trade.get("TRADEBLANCE").getAsBigDecimal()).subtract(trade.get("FEE").getAsBigDecimal());
			}
		}
		JsonObject reply = ok();
		reply.add("ISUSEREXIST", account.get("ISUSEREXIST"));
		reply.add("CASHACCOUNTBAL", account.get("CASHACCOUNTBAL"));
		reply.addProperty("NOCURRENTSTL", pending);
		return reply;
	}

	/** Profile of the token's merchant: name, number, the login before this one, account and settlement state, number of cards. */
	JsonObject M113(Map<String, String> form) {
		JsonObject user = tokens.get(form.get("TOKEN_ID"));
		String mercId = user.get("MERC_ID").getAsString();
		JsonObject merchant = find("merchants", "MERC_ID", mercId);
		JsonObject reply = ok();
		reply.add("MERC_CNM", merchant.get("MERC_CNM"));
		reply.add("MERC_SN", merchant.get("MERC_SN"));
		if (user.has("LASTLOGINTIME")) {
			reply.add("LASTLOGINTIME", user.get("LASTLOGINTIME"));
		}
		for (String key : new String[] {"ACCOUNTTYP", "STLTYP", "STLCYCLE"}) {
			reply.add(key, find("accounts", "MERC_ID", mercId).get(key));
		}
		reply.addProperty("BNKCRDCOUNT", records("cards", mercId).size());
		return reply;
	}

	/** Announcements (TYPE 公告) of the token's merchant, newest first, page PAG_NUM (0 the first) of PAG_SIZ rows. */
	JsonObject M114(Map<String, String> form) {
		return messages(form, "公告", Integer.parseInt(form.get("PAG_NUM")) * Integer.parseInt(form.get("PAG_SIZ")));
	}

	/** One message of the token's merchant. */
	JsonObject M115(Map<String, String> form) {
		for (JsonElement record : records("messages", mercId(form))) {
			JsonObject message = record.getAsJsonObject();
			if (message.get("MID").getAsString().equals(form.get("MID"))) {
				JsonObject reply = ok();
				reply.add("TITLE", message.get("TITLE"));
				reply.add("SUMMARY", message.get("SUMMARY"));
				reply.add("MESSAGECONTENT", message.get("MESSAGECONTENT"));
				return reply;
			}
		}
		return error("1151", "消息不存在");
	}

	/** The merchant's messages of that type (null: all), newest (highest MID) first, skipping some, after the cursor LAST_DATA_ID. */
	JsonObject messages(Map<String, String> form, String type, int skip) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		String after = form.get("LAST_DATA_ID");
		for (JsonElement record : records("messages", mercId(form))) {
			JsonObject message = record.getAsJsonObject();
			if ((type == null || type.equals(message.get("TYPE").getAsString()))
					&& (after == null || "-1".equals(after) || message.get("MID").getAsLong() < Long.parseLong(after))) {
				JsonObject row = new JsonObject();
				row.add("TITLE", message.get("TITLE"));
				row.add("MID", message.get("MID"));
				row.add("PID", message.get("MID"));
				row.add("lastId", message.get("MID"));
				rows.add(row);
			}
		}
		rows.sort((a, b) -> Long.compare(b.get("MID").getAsLong(), a.get("MID").getAsLong()));
		JsonArray page = new JsonArray();
		rows.stream().skip(skip).limit(Integer.parseInt(form.get("PAG_SIZ"))).forEach(page::add);
		JsonObject reply = ok();
		reply.add("RESULTLIST", page);
		return reply;
	}

	/** The day (yyyyMMdd) of a record's date or time field, whatever separators it is written with. */
	static String day(JsonElement record, String key) {
		return record.getAsJsonObject().get(key).getAsString().replaceAll("\\D", "").substring(0, 8);
	}

	/** The merchant that the request's token was issued to. */
	String mercId(Map<String, String> form) {
		return tokens.get(form.get("TOKEN_ID")).get("MERC_ID").getAsString();
	}

	/** The records of a section that belong to the merchant. */
	JsonArray records(String section, String mercId) {
		JsonArray mine = new JsonArray();
		for (JsonElement record : section(section)) {
			if (record.getAsJsonObject().get("MERC_ID").getAsString().equals(mercId)) {
				mine.add(record);
			}
		}
		return mine;
	}

	// Settlements: M116 overview, M117 detail, M118 other income or pay, M121's list form (settlementList), over
	// the section settlements; a settlement is dated at start from DAYS_AGO.

	/** Settlement overview: today's and this month's settled amounts, and the seven latest settlements, oldest first. */
	JsonObject M116(Map<String, String> form) {
		List<JsonObject> settlements = settlements(form);
		String today = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
		BigDecimal day = BigDecimal.ZERO;
		BigDecimal month = BigDecimal.ZERO;
		for (JsonObject settlement : settlements) {
			String date = settlement.get("STLDATE").getAsString();
			day = date.equals(today) ? day.add(settlement.get("STLBALENCE").getAsBigDecimal()) : day;
			month = date.startsWith(today.substring(0, 6)) ? month.add(settlement.get("STLBALENCE").getAsBigDecimal()) : month;
		}
		JsonArray latest = new JsonArray();
		for (int i = Math.min(7, settlements.size()) - 1; i >= 0; i--) {
			latest.add(settlements.get(i));
		}
		JsonObject info = new JsonObject();
		info.addProperty("DAYSTLBALENCE", money(day));
		info.addProperty("MONTHSTLBALENCE", money(month));
		info.add("STLLIST", latest);
		return result(info);
	}

	/** Settlement detail: the settlement of the STLID and MERC_ID asked for. */
	JsonObject M117(Map<String, String> form) {
		JsonObject settlement = settlement(form);
		return settlement == null ? error("1171", "结算记录不存在") : result(settlement);
	}

	/** Other income (ISINCOME 0) or other pay (ISINCOME 1) lines of the settlement of the STLID and MERC_ID asked for. */
	JsonObject M118(Map<String, String> form) {
		JsonObject settlement = settlement(form);
		if (settlement == null) {
			return error("1171", "结算记录不存在");
		}
		JsonArray lines = new JsonArray();
		for (JsonElement line : settlement.getAsJsonArray("OTHERS")) {
			if (line.getAsJsonObject().get("ISINCOME").getAsString().equals(form.get("ISINCOME"))) {
				lines.add(line);
			}
		}
		JsonObject list = new JsonObject();
		list.add("LIST", lines);
		return result(list);
	}

	/**
	 * M121 in its settlement list form: from STARTDATE to ENDDATE (yyyyMMdd), newest first; totals and COUNT over the
	 * whole range, then PAG_SIZ rows after the row whose LAST_DATA_ID is given (from the first row when none is).
	 */
	JsonObject settlementList(Map<String, String> form) {
		JsonArray rows = new JsonArray();
		BigDecimal[] totals = { BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO };
		String[] names = { "STLBALENCE", "FEE", "OTHERINCOME", "OTHERPAY" };
		int count = 0;
		boolean after = !form.containsKey("LAST_DATA_ID");
		for (JsonObject settlement : settlements(form)) {
			String date = settlement.get("STLDATE").getAsString();
			if (date.compareTo(form.get("STARTDATE")) < 0 || date.compareTo(form.get("ENDDATE")) > 0) {
				continue;
			}
			count++;
			for (int i = 0; i < totals.length; i++) {
				totals[i] = totals[i].add(settlement.get(names[i]).getAsBigDecimal());
			}
			if (after && rows.size() < Integer.parseInt(form.get("PAG_SIZ"))) {
				settlement.add("STLBLANCE", settlement.get("STLBALENCE"));
				settlement.add("LAST_DATA_ID", settlement.get("STLID"));
				settlement.addProperty("RN", count);
				rows.add(settlement);
			}
			after |= settlement.get("STLID").getAsString().equals(form.get("LAST_DATA_ID"));
		}
		JsonObject list = new JsonObject();
		list.addProperty("BELANCECOUNT", money(totals[0]));
		list.addProperty("BELANCEFEECOUNT", money(totals[1]));
		list.addProperty("INCOME", money(totals[2]));
		list.addProperty("PAY", money(totals[3]));
		list.addProperty("COUNT", count);
		list.add("STLLIST", rows);
		return result(list);
	}

	/**
	 * The settlements of the token's merchant and its branches, newest first, each with the sums of its OTHERS lines
	 * (OTHERINCOME, OTHERPAY) and its amount STLBALENCE = TRDEBLANCE - FEE + OTHERINCOME - OTHERPAY.
	 */
	List<JsonObject> settlements(Map<String, String> form) {
		List<String> branches = new ArrayList<String>();
		for (JsonElement branch : M124(form).getAsJsonArray("RESULTLIST")) {
			branches.add(branch.getAsJsonObject().get("CODE").getAsString());
		}
		List<JsonObject> settlements = new ArrayList<JsonObject>();
		for (JsonElement record : section("settlements")) {
			JsonObject settlement = record.getAsJsonObject().deepCopy();
			if (!branches.contains(settlement.get("MERC_ID").getAsString())) {
				continue;
			}
			BigDecimal[] other = { BigDecimal.ZERO, BigDecimal.ZERO };
			for (JsonElement line : settlement.getAsJsonArray("OTHERS")) {
				int income = line.getAsJsonObject().get("ISINCOME").getAsInt();
				other[income] = other[income].add(line.getAsJsonObject().get("AMOUNT").getAsBigDecimal());
			}
			settlement.addProperty("OTHERINCOME", money(other[0]));
			settlement.addProperty("OTHERPAY", money(other[1]));
			settlement.addProperty("STLBALENCE", money(settlement.get("TRDEBLANCE").getAsBigDecimal()
					.subtract(settlement.get("FEE").getAsBigDecimal()).add(other[0]).subtract(other[1])));
			settlements.add(settlement);
		}
		settlements.sort(Comparator.comparing((JsonObject settlement) -> settlement.get("STLDATE").getAsString()
				+ settlement.get("STLID").getAsString()).reversed());
		return settlements;
	}

	/** Gives each settlement its STLDATE, DAYS_AGO days before today, and the day of the trades it settles (T+1). */
	void dateSettlements() {
		for (JsonElement settlement : section("settlements")) {
			LocalDate day = LocalDate.now().minusDays(settlement.getAsJsonObject().get("DAYS_AGO").getAsInt());
			settlement.getAsJsonObject().addProperty("STLDATE", day.format(DateTimeFormatter.BASIC_ISO_DATE));
			settlement.getAsJsonObject().addProperty("STLSTARTDATE", day.minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE));
			settlement.getAsJsonObject().addProperty("STLENDDATE", day.minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE));
		}
	}

	/** The settlement of the form's STLID and MERC_ID, when it is the token's merchant's or a branch's, or null. */
	JsonObject settlement(Map<String, String> form) {
		for (JsonObject settlement : settlements(form)) {
			if (settlement.get("STLID").getAsString().equals(form.get("STLID"))
					&& settlement.get("MERC_ID").getAsString().equals(form.get("MERC_ID"))) {
				return settlement;
			}
		}
		return null;
	}

	/**
	 * Branches of the token's merchant, or without a token (the light-to-account screen) of the user whose name and
	 * password come: the merchant itself first, then the merchants whose PARENT it is.
	 */
	JsonObject M124(Map<String, String> form) {
		JsonObject user = form.containsKey("TOKEN_ID") ? tokens.get(form.get("TOKEN_ID")) : find("users", "USER_NAM", form.get("USER_NAM"));
		if (user == null || !form.containsKey("TOKEN_ID") && !user.get("PASS").getAsString().equals(form.get("PASS"))) {
			return error("1001", "用户名或密码错误");
		}
		String mercId = user.get("MERC_ID").getAsString();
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

	// Light-to-account (闪电到账): M111, M121 in its second form, M130-M133, M135, M137 over the sections trades,
	// cards, lightTerms (a merchant's fee rate), lightApplications, lightSettlements, and the orders and photos they make.

	/** The bank cards of the token's merchant, with the fields of both forms (the card list's, the withdrawal screen's). */
	JsonObject M111(Map<String, String> form) {
		String mercId = tokens.get(form.get("TOKEN_ID")).get("MERC_ID").getAsString();
		JsonArray cards = new JsonArray();
		for (JsonElement card : section("cards")) {
			if (card.getAsJsonObject().get("MERC_ID").getAsString().equals(mercId)) {
				cards.add(card);
			}
		}
		JsonObject reply = ok();
		reply.add("RESULTLIST", cards);
		return reply;
	}

	/** M121 in its light-to-account form (setMod, no MERC_ID): the merchant's settlements of that mode. */
	JsonObject M121(Map<String, String> form) {
		if (form.containsKey("STARTDATE")) {
			return settlementList(form);
		}
		JsonObject merchant = lightMerchant(form);
		if (!form.containsKey("setMod") || merchant == null) {
			return error("1211", "商户信息不符");
		}
		JsonArray settlements = new JsonArray();
		for (JsonElement settlement : section("lightSettlements")) {
			if (settlement.getAsJsonObject().get("inMno").equals(merchant.get("inMno"))
					&& settlement.getAsJsonObject().get("setMod").getAsString().equals(form.get("setMod"))) {
				settlements.add(settlement);
			}
		}
		JsonObject reply = ok();
		reply.add("RESULTLIST", settlements);
		return reply;
	}

	/** The fee and total of an amount withdrawn on an open order; the amount is at most the order's maximum. */
	JsonObject M130(Map<String, String> form) {
		JsonObject merchant = lightMerchant(form);
		JsonObject order = merchant == null ? null : record("lightOrders", "tranOrdNo", form.get("tranOrdNo"), "inMno", merchant.get("inMno").getAsString());
		if (order == null) {
			return error("1301", "订单不存在");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(form.get("stmAmt"));
		} catch (RuntimeException e) {
			return error("1302", "提现金额有误");
		}
		if (amount.signum() <= 0 || amount.compareTo(order.get("maxStmAmt").getAsBigDecimal()) > 0) {
			return error("1303", "提现金额超过最大可提现金额");
		}
		BigDecimal fee = amount.multiply(order.get("stmFeeRate").getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP);
		order.addProperty("stmAmt", money(amount));
		order.addProperty("stmFeeAmt", money(fee));
		order.addProperty("tolAmt", money(amount.add(fee)));
		JsonObject reply = ok();
		reply.addProperty("uuid", UUID.randomUUID().toString().replace("-", ""));
		reply.addProperty("resCod", "0000");
		reply.addProperty("resMsg", "试算成功");
		reply.add("stmAmt", order.get("stmAmt"));
		reply.add("stmFeeAmt", order.get("stmFeeAmt"));
		reply.add("tolAmt", order.get("tolAmt"));
		reply.addProperty("TOKEN_ID", form.get("TOKEN_ID"));
		return reply;
	}

	/** Stores a photo of the cardholder with ID and card (01), of ID and card (02) or of the sales slip (03); gives its path. */
	JsonObject M131(Map<String, String> form) throws IOException {
		JsonObject merchant = lightMerchant(form);
		if (merchant == null) {
			return error("1311", "商户信息不符");
		}
		if (!Arrays.asList("01", "02", "03").contains(form.get("IMGTYPE"))) {
			return error("1312", "照片类型有误");
		}
		byte[] image;
		try {
			image = Base64.getDecoder().decode(form.get("IMGFILE"));
		} catch (RuntimeException e) {
			image = new byte[0];
		}
		boolean png = image.length > 8 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
		if (!png && !(image.length > 2 && image[0] == (byte) 0xFF && image[1] == (byte) 0xD8)) {
			return error("1313", "照片格式有误，请重新拍摄");
		}
		String path = "/photos/" + merchant.get("inMno").getAsString() + "_" + form.get("ORDERNO") + "_" + form.get("IMGTYPE") + (png ? ".png" : ".jpg");
		Files.createDirectories(Paths.get("target/merchant/photos"));
		Files.write(Paths.get("target/merchant" + path), image);
		JsonObject photo = new JsonObject();
		photo.addProperty("IMGPATH", path);
		photo.addProperty("IMGTYPE", form.get("IMGTYPE"));
		photo.add("inMno", merchant.get("inMno"));
		section("lightPhotos").add(photo);
		JsonObject reply = ok();
		reply.addProperty("IMGPATH", path);
		reply.addProperty("TOKEN_ID", form.get("TOKEN_ID"));
		return reply;
	}

	/**
	 * The application on an order whose amounts were worked out (M130): a card of the merchant, the cardholder's name and
	 * ID number, the three photos of their types. It waits for review (stmSts 00).
	 */
	JsonObject M132(Map<String, String> form) {
		JsonObject merchant = lightMerchant(form);
		if (merchant == null || !merchant.get("MERC_ID").getAsString().equals(form.get("mno"))) {
			return error("1321", "商户信息不符");
		}
		String inMno = merchant.get("inMno").getAsString();
		JsonObject order = record("lightOrders", "tranOrdNo", form.get("tranOrdNo"), "inMno", inMno, "retReNo", form.get("retReNo"));
		if (order == null || !order.has("stmAmt")) {
			return error("1322", "订单不存在");
		}
		for (String amount : new String[] { "stmAmt", "stmFeeAmt", "tolAmt" }) {
			if (!order.get(amount).getAsString().equals(form.get(amount))) {
				return error("1323", "提现金额与试算结果不符");
			}
		}
		if (record("cards", "uuid", form.get("stmBnkUuid"), "MERC_ID", form.get("mno")) == null) {
			return error("1324", "结算账户有误");
		}
		if (form.get("idCardName") == null || form.get("idCardNumber") == null || !form.get("idCardNumber").matches("[0-9]{17}[0-9Xx]")) {
			return error("1325", "持卡人信息有误");
		}
		String[] photos = { "idCardImgPath", "bnkCardImgPath", "ticketImgPath" };
		for (int i = 0; i < photos.length; i++) {
			if (record("lightPhotos", "IMGPATH", form.get(photos[i]), "inMno", inMno, "IMGTYPE", "0" + (i + 1)) == null) {
				return error("1326", "请上传完整的照片");
			}
		}
		if (applied(form.get("retReNo"))) {
			return error("1354", "该交易已申请闪电到账");
		}
		Date now = new Date();
		JsonObject application = new JsonObject();
		application.addProperty("ordNo", form.get("tranOrdNo"));
		application.addProperty("inMno", inMno);
		application.add("mno", merchant.get("MERC_ID"));
		application.add("mecNm", merchant.get("MERC_CNM"));
		application.addProperty("startDt", new SimpleDateFormat("yyyyMMdd").format(now));
		application.addProperty("startTm", new SimpleDateFormat("HHmmss").format(now));
		application.addProperty("stmSts", "00");
		application.add("usrId", tokens.get(form.get("TOKEN_ID")).get("USER_NAM"));
		for (String key : new String[] { "stmAmt", "stmFeeAmt", "tolAmt", "retReNo", "stmBnkUuid", "idCardName", "idCardNumber", "idCardImgPath",
				"bnkCardImgPath", "ticketImgPath" }) {
			application.addProperty(key, form.get(key));
		}
		section("lightApplications").add(application);
		return ok();
	}

	/** The merchant's light-to-account applications with their states (the list's fields only). */
	JsonObject M133(Map<String, String> form) {
		JsonObject merchant = lightMerchant(form);
		if (merchant == null) {
			return error("1331", "商户信息不符");
		}
		JsonArray applications = new JsonArray();
		for (JsonElement element : section("lightApplications")) {
			JsonObject application = element.getAsJsonObject();
			if (application.get("inMno").equals(merchant.get("inMno"))) {
				JsonObject row = new JsonObject();
				for (String key : new String[] { "ordNo", "inMno", "mno", "mecNm", "startDt", "startTm", "stmSts", "stmAmt", "stmFeeAmt", "tolAmt", "usrId" }) {
					row.add(key, application.get(key));
				}
				applications.add(row);
			}
		}
		JsonObject reply = ok();
		reply.add("RESULTLIST", applications);
		return reply;
	}

	/**
	 * Checks a card trade of the merchant by its reference number and opens an order on it: the most that can be withdrawn
	 * is what, with the fee at the merchant's rate on top, the trade brought in after its own fee.
	 */
	JsonObject M135(Map<String, String> form) {
		JsonObject merchant = lightMerchant(form);
		if (merchant == null || !merchant.get("MERC_ID").getAsString().equals(form.get("mno"))) {
			return error("1351", "商户信息不符");
		}
		JsonObject terms = record("lightTerms", "MERC_ID", form.get("mno"));
		if (terms == null) {
			return error("1352", "商户未开通闪电到账");
		}
		JsonObject trade = record("trades", "MERC_ID", form.get("mno"), "QUERYNO", form.get("retReNo"), "TXNTYP", "消费");
		if (trade == null) {
			return error("1353", "未找到该检索参考号的刷卡消费");
		}
		if (applied(form.get("retReNo"))) {
			return error("1354", "该交易已申请闪电到账");
		}
		BigDecimal rate = terms.get("stmFeeRate").getAsBigDecimal();
		BigDecimal amount = trade.get("TRADEBLANCE").getAsBigDecimal();
		BigDecimal max = amount.subtract(trade.get("FEE").getAsBigDecimal()).divide(BigDecimal.ONE.add(rate), 2, RoundingMode.DOWN);
		BigDecimal fee = max.multiply(rate).setScale(2, RoundingMode.HALF_UP);
		JsonObject order = new JsonObject();
		order.addProperty("tranOrdNo", "LT" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", section("lightOrders").size() + 1));
		order.add("inMno", merchant.get("inMno"));
		order.addProperty("retReNo", form.get("retReNo"));
		order.addProperty("maxStmAmt", money(max));
		order.add("stmFeeRate", terms.get("stmFeeRate"));
		section("lightOrders").add(order);
		String time = trade.get("TXNTM").getAsString().replaceAll("[^0-9]", "");
		JsonObject reply = ok();
		reply.add("tranOrdNo", order.get("tranOrdNo"));
		reply.add("tranCrdNo", trade.get("CRDNO"));
		reply.addProperty("tranAmt", money(amount));
		reply.addProperty("tranFeeAmt", money(trade.get("FEE").getAsBigDecimal()));
		reply.addProperty("tranDt", time.substring(0, 8));
		reply.addProperty("tranTm", time.substring(8));
		reply.add("maxStmAmt", order.get("maxStmAmt"));
		reply.add("stmFeeRate", terms.get("stmFeeRate"));
		reply.addProperty("stmFeeAmt", money(fee));
		reply.addProperty("tolAmt", money(max.add(fee)));
		reply.add("arrivalTime", terms.get("arrivalTime"));
		reply.add("MERC_ID", merchant.get("MERC_ID"));
		reply.add("inMno", merchant.get("inMno"));
		return reply;
	}

	/** The reason given for a refused (02) application. */
	JsonObject M137(Map<String, String> form) {
		JsonObject merchant = lightMerchant(form);
		JsonObject application = merchant == null ? null
				: record("lightApplications", "ordNo", form.get("ordNo"), "inMno", merchant.get("inMno").getAsString());
		if (application == null) {
			return error("1371", "申请记录不存在");
		}
		if (!"02".equals(application.get("stmSts").getAsString())) {
			return error("1372", "该申请未被拒绝");
		}
		JsonObject reply = ok();
		reply.add("resonCode", application.get("resonCode"));
		reply.add("resonDesc", application.get("resonDesc"));
		return reply;
	}

	/** The token's merchant when the inMno sent is its own, else null. */
	JsonObject lightMerchant(Map<String, String> form) {
		JsonObject user = tokens.get(form.get("TOKEN_ID"));
		JsonObject merchant = user == null ? null : find("merchants", "MERC_ID", user.get("MERC_ID").getAsString());
		return merchant != null && merchant.get("inMno").getAsString().equals(form.get("inMno")) ? merchant : null;
	}

	/** Whether the trade of that reference number has an application that was not refused. */
	boolean applied(String retReNo) {
		for (JsonElement application : section("lightApplications")) {
			if (application.getAsJsonObject().get("retReNo").getAsString().equals(retReNo)
					&& !"02".equals(application.getAsJsonObject().get("stmSts").getAsString())) {
				return true;
			}
		}
		return false;
	}

	/** The section's records, the section made when missing. */
	JsonArray section(String name) {
		if (!data.has(name)) {
			data.add(name, new JsonArray());
		}
		return data.getAsJsonArray(name);
	}

	/** The first record of the section that has each key (even places) with the value after it, or null. */
	public JsonObject record(String section, String... pairs) {
		records: for (JsonElement element : section(section)) {
			JsonObject record = element.getAsJsonObject();
			for (int i = 0; i < pairs.length; i += 2) {
				if (!record.has(pairs[i]) || !record.get(pairs[i]).getAsString().equals(pairs[i + 1])) {
					continue records;
				}
			}
			return record;
		}
		return null;
	}

	static String money(BigDecimal amount) {
		return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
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
