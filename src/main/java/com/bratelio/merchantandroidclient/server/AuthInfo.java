/*
 * Holds the login state, including user name, password, token and merchant id, saved as one JSON
 * string in shared preferences under KEY_AUTHINFO. getCurrentAuthInfo reads that string back and
 * updateCurrentAuthInfo overwrites it. The fendian data lives under its own key, and its two
 * instance methods never touch this object's fields. String fields default to empty, so a new
 * instance has an empty TOKEN_ID, which attachAuthInfo treats as not logged in.
 */
package com.bratelio.merchantandroidclient.server;

import com.bratelio.merchantandroidclient.core.Database;
import com.bratelio.merchantandroidclient.entity.FendianInfo;
import com.bratelio.merchantandroidclient.entity.parser.EntityParser;

public class AuthInfo {

	static final String KEY_AUTHINFO = "KEY_AUTHINFO";
	static final String KEY_FENDIANINFO = "key_fendianinfo";
	private String RETURNCODE = "";
	private String RETURNCON = "";

	/**
	 * auth() copies this from the login response and throws FirstLoginException when it is above
	 * zero.
	 */
	private int ISFIRST;
	private String PASS = "";
	private String TOKEN_ID = "";
	private String MERC_ID = "";
	private String tag = "";
	private String USER_NAME = "";


	/**
	 * Copied from the login response in auth(); nothing else in this class sets it.
	 */
	private String inMno = "";

	/**
	 * Never returns null: when nothing is stored, or the stored JSON fails to parse, the result is
	 * a new instance with empty fields.
	 */
	public static AuthInfo getCurrentAuthInfo() {
		String jsonStr = Database.getSharedPreferences().getString(
				KEY_AUTHINFO, "");
		AuthInfo info;
		if (jsonStr.length() == 0) {
			info = new AuthInfo();
		} else {
			EntityParser<AuthInfo> parser = new EntityParser<>();
			try {
				info = parser.fromJson(jsonStr, AuthInfo.class);
			} catch (EntityParser.ParserException e) {
				info = new AuthInfo();
			}
		}
		return info;
	}

	/**
	 * A null argument is ignored. Otherwise the whole object replaces the stored one, and commit()
	 * writes it synchronously.
	 */
	public static void updateCurrentAuthInfo(AuthInfo authInfo) {
		if (authInfo != null) {
			EntityParser<AuthInfo> parser = new EntityParser<>();
			Database.getSharedPreferences().edit()
					.putString(KEY_AUTHINFO, parser.toJson(authInfo)).commit();
		}
	}

	public String getInMno() {
		return inMno;
	}

	public void setInMno(String inMno) {
		this.inMno = inMno;
	}

	/**
	 * Reads from preferences, not from this object. Any ParserException, including one from the
	 * empty-string default when nothing was saved, goes to the caller.
	 */
	public FendianInfo getFendianinfo() throws EntityParser.ParserException {
		EntityParser<FendianInfo> parser = new EntityParser<>();

		return parser.fromJson(
				Database.getSharedPreferences().getString(KEY_FENDIANINFO, ""),
				FendianInfo.class);
	}

	/**
	 * Stores the raw text unchecked, so bad JSON shows up only later, as a ParserException from
	 * getFendianinfo.
	 */
	public void setFendianinfo(String fendianinfo) {
		Database.getSharedPreferences().edit()
				.putString(KEY_FENDIANINFO, fendianinfo).commit();
	}

	public String getRETURNCODE() {
		return RETURNCODE;
	}

	public void setRETURNCODE(String rETURNCODE) {
		RETURNCODE = rETURNCODE;
	}

	public String getRETURNCON() {
		return RETURNCON;
	}

	public void setRETURNCON(String rETURNCON) {
		RETURNCON = rETURNCON;
	}

	public String getTOKEN_ID() {
		return TOKEN_ID;
	}

	public void setTOKEN_ID(String tOKEN_ID) {
		TOKEN_ID = tOKEN_ID;
	}

	public String getMERC_ID() {
		return MERC_ID;
	}

	public void setMERC_ID(String mERC_ID) {
		MERC_ID = mERC_ID;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getISFIRST() {
		return ISFIRST;
	}

	public void setISFIRST(int iSFIRST) {
		ISFIRST = iSFIRST;
	}

	public String getPASS() {
		return PASS;
	}

	public void setPASS(String PASS) {
		this.PASS = PASS;
	}

	public String getUSER_NAME() {
		return USER_NAME;
	}

	public void setUSER_NAME(String uSER_NAME) {
		USER_NAME = uSER_NAME;
	}
}
