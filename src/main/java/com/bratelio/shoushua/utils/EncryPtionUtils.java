/*
 * Sends encrypted requests to the payment server and keeps the server's session cookie between
 * calls in static fields. requestService encrypts the caller's key string with RSA, encrypts the
 * JSON body with Des3 under that key, joins both with a Base64 terminal type id into one
 * pipe-separated string, and posts it through httpClientUtils. httpClientUtils attaches a Cookie
 * header built from sessionCookieVlaue and ConstantsUtil.SESSION_ID and returns the response text
 * as received. After each read it calls getSessionCookie, so the next request reuses any
 * SESSION_COOKIE the server set.
 */
package com.bratelio.shoushua.utils;

import android.text.TextUtils;
import android.util.Log;

import com.bratelio.shoushua.encryption.Des3;
import com.bratelio.shoushua.encryption.RSAObjectC;

import it.sauronsoftware.base64.Base64;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class EncryPtionUtils {
	/**
	 * Last SESSION_COOKIE pair seen in a response, stored as SESSION_COOKIE=value; null until
	 * getSessionCookie finds one.
	 */
	public static String sessionCookieVlaue;
	/**
	 * Cookie header value from the latest request; it persists across calls and is rebuilt only
	 * when a cookie value or SESSION_ID is present.
	 */
	public static String requestSessionStrg = null;
	public static String jssionId = null;

	/**
	 * desStrg is both the Des3 key for the body and the plaintext that is RSA-encrypted, so the
	 * server can recover the key. The result is the raw response text, or the fixed error text on
	 * failure.
	 */
	public static String requestService(String json, String urlPath,
			String desStrg) throws Exception {
		String terminalTypeId = new String(
				Base64.encode("21".getBytes("UTF-8")), "UTF-8");
		RSAObjectC rsaEncrypt = RSAObjectC.getInstance();
		byte[] desKeyB = rsaEncrypt
				.encrypt(rsaEncrypt.getPublicKey(), desStrg.getBytes("Utf-8"));
		String desKey = new String(Base64.encode(desKeyB), "UTF-8");
		Log.i("info", "#" + desKey + "#");
		String data = Des3.encode(json, desStrg);// json 加密
		Log.i("info", "#" + data + "#");
		// Wire format is typeId|key|data; the first two fields are Base64 and cannot contain '|',
		// so the server can split on the first two separators whatever data holds.
		String str = terminalTypeId + "|" + desKey + "|" + data;

		Log.i("info", "参数：" + str);
		return httpClientUtils(str, urlPath, desStrg);
	}

	/**
	 * 通过PoST提交数据到指定URL, 返回结果
	 * 
	 * @param XML
	 * @param urlPath
	 * @param desStrg
	 * @return
	 */
	public static String httpClientUtils(String XML, String urlPath,
			String desStrg) throws Exception {
		String Method = "POST";
		String xmlString = XML;
		// The platform-charset bytes are only a fallback; the UTF-8 bytes replace them, so
		// Content-length below matches the bytes actually written.
		byte[] xmlData = xmlString.getBytes();
		try {
			xmlData = xmlString.getBytes("UTF-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		InputStream is = null;
		BufferedReader rd = null;
		HttpURLConnection urlCon = null;
		DataOutputStream printout = null;
		String line = null;
		String msg = "";

		Log.i("info", "请求URL:" + urlPath);
		Log.i("info", "请求参数:" + XML);
		try {
			URL url = new URL(urlPath);

			urlCon = (HttpURLConnection) url
					.openConnection();
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			urlCon.setUseCaches(false);
			urlCon.setRequestMethod(Method);
			// Connect and read each get 90 seconds; a timeout lands in the catch below and yields
			// the error message.
			urlCon.setConnectTimeout(90000);
			urlCon.setReadTimeout(90000);
			urlCon.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			urlCon.setRequestProperty("Content-length",
					String.valueOf(xmlData.length));

			Log.i("info", "requestSessionStrg---第二次请求前1-->"
					+ EncryPtionUtils.requestSessionStrg);
			// With a stored cookie the header is 'SESSION_COOKIE=a;JSESSIONID=b', or
			// 'SESSION_COOKIE=a;' without SESSION_ID; without one it is just 'JSESSIONID=b'. If
			// neither exists, the value left by an earlier call is sent again.
			if (sessionCookieVlaue != null) {

				EncryPtionUtils.requestSessionStrg = sessionCookieVlaue + ";";
				if (ConstantsUtil.SESSION_ID != null) {
					EncryPtionUtils.requestSessionStrg = EncryPtionUtils.requestSessionStrg
							+ "JSESSIONID=" + ConstantsUtil.SESSION_ID;
				}
			} else {
				if (ConstantsUtil.SESSION_ID != null) {
					EncryPtionUtils.requestSessionStrg = "JSESSIONID="
							+ ConstantsUtil.SESSION_ID;
				}
			}
			Log.i("info", "requestSessionStrg---第二次请求前2-->"
					+ EncryPtionUtils.requestSessionStrg);
			if (EncryPtionUtils.requestSessionStrg != null) {
				urlCon.setRequestProperty("Cookie",
						EncryPtionUtils.requestSessionStrg);
			}

			urlCon.setRequestMethod("POST");
			printout = new DataOutputStream(
					urlCon.getOutputStream());
			printout.write(xmlData);
			printout.flush();
			printout.close();
			Log.i("info", "数据发送完成,等待响应...");

			is = urlCon.getInputStream();

			if (is != null) {
				rd = new BufferedReader(new InputStreamReader(is, "utf-8"));
				// readLine strips line breaks, so a multi-line body comes back joined into one
				// line.
				while ((line = rd.readLine()) != null) {
					msg += line;
				}
				Log.i("info", "解密前数据:" + msg);
			}

			rd.close();
			is.close();

			// Runs after the body is read, so a SESSION_COOKIE set by this response is sent from
			// the next request on.
			getSessionCookie(urlCon);
			Log.i("info", ConstantsUtil.SESSION_ID
					+ "ConstantsUtil.SESSION_ID");
			Log.i("info", "requestSessionStrg---第一次请求后-->"
					+ EncryPtionUtils.requestSessionStrg);

		} catch (Exception e) {
			// Any failure, including a timeout or an HTTP error status that makes getInputStream
			// throw, replaces msg with this fixed text, so callers get a string instead of an
			// exception.
			msg = "未连接到服务器,请稍后再试!";
			e.printStackTrace();
		} finally {
			// Closing again is harmless; errors here are swallowed so cleanup cannot replace the
			// result.
			if (printout != null) {
				try {
					printout.close();
				} catch (Exception e2) {
				}
			}
			if (rd != null) {
				try {
					rd.close();
				} catch (Exception e2) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (Exception e2) {
				}
			}
			if (urlCon != null) {
				urlCon.disconnect();
			}
		}
		return msg;
	}

	/**
	 * 获取session 的sessionCookieValue,用以区分session
	 * 
	 * @param urlCon
	 */
	public static void getSessionCookie(HttpURLConnection urlCon) {

		String sessionStrg = null;

		String tempSessionId = urlCon.getHeaderField("Set-Cookie");
		Log.i("info", "cookie value:" + tempSessionId);
		// Only when the single getHeaderField value lacks SESSION_COOKIE= are all Set-Cookie
		// values concatenated with no separator. For example ['x=1; Path=/', 'SESSION_COOKIE=abc;
		// Path=/'] becomes 'x=1; Path=/SESSION_COOKIE=abc; Path=/'.
		if (tempSessionId == null || !tempSessionId.contains("SESSION_COOKIE=")) {
			Map<String, List<String>> map = urlCon.getHeaderFields();
			Log.e("error", "map---------->" + map);
			List<String> list = map.get("Set-Cookie");
			StringBuilder sb = new StringBuilder();
			if (list != null) {
				for (String str : list) {
					sb.append(str);
					tempSessionId = sb.toString();
					Log.i("info", "tempSessionId---------->" + tempSessionId);
				}
			}
		}
		Log.i("info", "最原始的---------->" + tempSessionId);
		if (!TextUtils.isEmpty(tempSessionId)) {
			// 看是否含有SESSION_COOKIE
			if (tempSessionId.contains("SESSION_COOKIE=")) {
				// Takes the text after the first SESSION_COOKIE= up to the next ';', so
				// 'SESSION_COOKIE=abc; Path=/' gives 'abc'. A name at the very end splits into one
				// part, because split drops the trailing empty string, and nothing is stored.
				String[] value = tempSessionId.split("SESSION_COOKIE=");
				Log.i("info", "value.length----->" + value.length);
				if (value.length >= 2) {
					Log.i("info", "tempSessionId=====" + tempSessionId
							+ "containSession" + value[1]);
					String sessionValue = value[1];
					sessionStrg = sessionValue.split(";")[0];
					Log.i("info", "sessionValue5555555555555555555"
							+ sessionStrg);
				}
			}

			// When no value is found, the previous sessionCookieVlaue is kept, so the old session
			// keeps being sent.
			if (sessionStrg != null) {
				sessionCookieVlaue = "SESSION_COOKIE=" + sessionStrg;
				Log.i("info", "##### " + sessionStrg);
			}
		} else {
			Log.i("info", "未获得连接对象");
		}
	}
}
