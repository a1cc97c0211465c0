/*
 * Wraps MCHttpClient get and post with login and server-error handling. auth() posts a login built
 * from the stored AuthInfo, checks the reply, and merges the new token fields back into storage.
 * The *WithAuth methods attach credentials from that stored state, so a successful auth() must
 * come first or MENoAuthInfoException is thrown. Every checked reply goes through
 * checkResultIsError, and only getWithAuth re-logs in and retries once when authorisation fails.
 */
package com.bratelio.merchantandroidclient.server;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.bratelio.merchantandroidclient.core.AppConfig;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.merchantandroidclient.core.MCHttpClient;
import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.parser.AuthInfoAdapter;
import com.bratelio.merchantandroidclient.entity.parser.EntityParser;
import com.bratelio.merchantandroidclient.util.RIUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

public class HttpClientWithAuth extends MCHttpClient {

	public static final int ERROR_CODE_AUTH_TOKEN = 40107;

	@Override
	public String onRequestFailed(Throwable arg0, String arg1) {
		return super.onRequestFailed(arg0, arg1);
	}

	/**
	 * Only returns false or throws; it never returns true. Text without RETURNCODE, unparsable
	 * JSON and a missing field all pass as no error. For example, {"RETURNCODE":"1004"} throws
	 * MEAuthFailedException, "0000" returns false, and any other code throws UserFriendlyException
	 * filled from the body.
	 */
	boolean checkResultIsError(String s) throws UserFriendlyException {
		if (s != null && s.contains("RETURNCODE")) {
			JsonObject json = tryJsonParse(s);
			if (json == null || json.get("RETURNCODE") == null)
				return false;
			String errorcode = json.get("RETURNCODE").getAsString();
			UserFriendlyException exception = new UserFriendlyException();

			if ("1004".equals(errorcode)) {
				MEAuthFailedException exception1 = new MEAuthFailedException();
				exception1.readFromJson(s);
				throw exception1;
			}

			if (!errorcode.equals("0000")) {
				exception.readFromJson(s);
				throw exception;
			}
			return false;

		}
		return false;
	}

	/**
	 * Any exception, including one from getAsJsonObject on a non-object value, is logged and
	 * yields null.
	 */
	JsonObject tryJsonParse(String s) {
		JsonParser jsonParser = new JsonParser();
		JsonObject json = null;
		try {
			json = jsonParser.parse(s).getAsJsonObject();
		} catch (Exception e) {
			Log.e("json转换出错", e.getMessage());
		}
		return json;
	}

	/**
	 * Needs the stored AuthInfo to hold a user name and password. The password is sent as a SHA-1
	 * hex digest, as attachAuthInfo also does.
	 */
	public boolean auth() throws UserFriendlyException {

		String imei = ((TelephonyManager)(ApplicationEx.get().getSystemService("phone"))).getDeviceId();

		AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
		RequestParams params = new RequestParams();
		params.put("TRADE_CODE", "M102");
		params.put("TRDE_CODE", "M102");
		params.put("USER_NAM", authInfo.getUSER_NAME());
		params.put("PASS", DigestUtils.shaHex(authInfo.getPASS()));
		params.put("DAT_TYP", "0");
		params.put("IMEICODE", imei);
		params.put("APPVERSION", RIUtils.getVersionName(ApplicationEx.get()));
		params.put("OSVERSION", RIUtils.getOSVersion());


		String result = super.post(AppConfig.API_HOST, params);

		// Any error in the login reply, even a plain UserFriendlyException, is rethrown as
		// MEAuthFailedException carrying the same JSON.
		try {
			this.checkResultIsError(result);
		} catch (UserFriendlyException e) {
			MEAuthFailedException e2 = new MEAuthFailedException();
			e2.readFromJson(e.toJson());
			throw e2;
		}

		// Only tag, MERC_ID, TOKEN_ID, ISFIRST and inMno come from the reply, while the user name
		// and password stay as stored. The merged object is saved before the ISFIRST check, so the
		// new token persists even when FirstLoginException is thrown.
		AuthInfo newauthInfo = new EntityParser<AuthInfo>(new AuthInfoAdapter())
				.fromJson(result, AuthInfo.class);
		authInfo.setTag(newauthInfo.getTag());
		authInfo.setMERC_ID(newauthInfo.getMERC_ID());
		authInfo.setTOKEN_ID(newauthInfo.getTOKEN_ID());
		authInfo.setISFIRST(newauthInfo.getISFIRST());
		authInfo.setInMno(newauthInfo.getInMno());

		AuthInfo.updateCurrentAuthInfo(authInfo);

		if (newauthInfo.getISFIRST() > 0) {
			throw new FirstLoginException();
		}
		return true;
	}

	private String getOSVersion() {

		return Build.VERSION.RELEASE;
	}

	/**
	 * getCurrentAuthInfo yields empty fields before any successful auth(), so the empty-token
	 * check throws here before any request is sent.
	 */
	boolean attachAuthInfo(RequestParams requestParams)
			throws MENoAuthInfoException {
		AuthInfo authInfo = AuthInfo.getCurrentAuthInfo();
		if (authInfo == null || authInfo.getTOKEN_ID().length() <= 0) {
			throw new MENoAuthInfoException();
		}

		requestParams.put("USER_NAM", authInfo.getUSER_NAME());
		requestParams.put("PASS", DigestUtils.shaHex(authInfo.getPASS()));
		requestParams.put("TOKEN_ID", authInfo.getTOKEN_ID());
		requestParams.put("PLATFORM", "android");
		requestParams.put("APPVERSION", RIUtils.getVersionName(ApplicationEx.get()));

		return true;
	}

	boolean attachInfo(RequestParams requestParams) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			requestParams.put(entry.getKey(), entry.getValue());
		}
		return true;
	}

	/**
	 * 进行验证， 若验证失败将获取新的token之后重新请求一遍。
	 */
	public String getWithAuth(String url, RequestParams requestParams)
			throws UserFriendlyException {
		attachInfo(requestParams);
		attachAuthInfo(requestParams);
		String result = super.get(url, requestParams);
		try {
			this.checkResultIsError(result);
		} catch (MEAuthFailedException e) {
			this.auth();
			attachAuthInfo(requestParams);
			result = super.get(url, requestParams);
			this.checkResultIsError(result);
		}
		return result;
	}

	public String postWithAuth(String url, RequestParams requestParams)
			throws UserFriendlyException {
		attachInfo(requestParams);
		attachAuthInfo(requestParams);
		String result = super.post(url, requestParams);
		// Unlike getWithAuth there is no re-login: MEAuthFailedException and every other error
		// reach the caller directly.
		try {
			this.checkResultIsError(result);
		} catch (MEAuthFailedException e) {
			throw e;
		}
		return result;
	}

	/**
	 * No credentials are attached, but the reply still goes through checkResultIsError, so code
	 * 1004 still throws MEAuthFailedException.
	 */
	public String getWithErrorCheck(String url, RequestParams requestParams)
			throws UserFriendlyException {
		String result = super.get(url, requestParams);
		this.checkResultIsError(result);
		return result;
	}
	
	public String postWithErrorCheck(String url, RequestParams requestParams)
			throws UserFriendlyException {
		String result = super.post(url, requestParams);
		this.checkResultIsError(result);
		return result;
	}



	private String getVersionName() {
		PackageManager packageManager = ApplicationEx.get().getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(ApplicationEx.get().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        return packInfo == null ? "" : packInfo.versionName;
    }

	/**
	 * Thrown for RETURNCODE 1004 and by auth() for any login error; getWithAuth catches it to
	 * trigger its single retry.
	 */
	public static class MEAuthFailedException extends
			UserFriendlyException {
		private static final long serialVersionUID = -3387516993128229989L;

		public MEAuthFailedException() {
			super("登录失败");
			setErrorInfo("授权失败，请重新登录");
		}
	}

	/**
	 * Thrown by attachAuthInfo when no token is stored.
	 */
	public static class MENoAuthInfoException extends
			UserFriendlyException {
		private static final long serialVersionUID = -338751699312222249L;

		public MENoAuthInfoException() {
			super("未登录");
			setErrorInfo("未登录");
		}
	}

	/**
	 * A non-static inner class, so it needs an enclosing instance. auth() throws it after saving
	 * the new token when ISFIRST is above zero.
	 */
	public class FirstLoginException extends UserFriendlyException {
	}

}
