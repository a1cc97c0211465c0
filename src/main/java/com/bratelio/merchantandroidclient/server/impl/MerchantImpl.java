/*
 * Implements the merchant server calls by posting form parameters to a single host, with a
 * TRDE_CODE value selecting the operation on the server. Almost every method follows the same
 * path: build RequestParams, fill MERC_ID from AuthInfo's current session unless a caller-supplied
 * merchant id is used, post through a fresh HttpClientWithAuth, then turn the returned JSON text
 * into entities with EntityParser. Many responses are wrapped so that the useful object is the
 * first element of a RESULTLIST array, and those methods unwrap it before parsing. Because the
 * methods read AuthInfo.getCurrentAuthInfo(), most of them assume a login has already set the
 * current session. No state is held between calls apart from getfendian, which writes its raw
 * reply back into AuthInfo.
 */
package com.bratelio.merchantandroidclient.server.impl;

import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.bratelio.merchantandroidclient.core.AppConfig;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.BankCardInfo;
import com.bratelio.merchantandroidclient.entity.DianZiPingDanInfo;
import com.bratelio.merchantandroidclient.entity.FendianInfo;
import com.bratelio.merchantandroidclient.entity.MSGDetailInfo;
import com.bratelio.merchantandroidclient.entity.MerchantAccData;
import com.bratelio.merchantandroidclient.entity.MerchantSimpleProfile;
import com.bratelio.merchantandroidclient.entity.NoticeMessage;
import com.bratelio.merchantandroidclient.entity.OtherPayIncome;
import com.bratelio.merchantandroidclient.entity.SXFContractInfo;
import com.bratelio.merchantandroidclient.entity.SettDetailInfo;
import com.bratelio.merchantandroidclient.entity.SettHomeInfo;
import com.bratelio.merchantandroidclient.entity.SettList;
import com.bratelio.merchantandroidclient.entity.TradeDetailInfo;
import com.bratelio.merchantandroidclient.entity.TradeHomeInfo;
import com.bratelio.merchantandroidclient.entity.TradeInfoList;
import com.bratelio.merchantandroidclient.entity.TradeSumInfo;
import com.bratelio.merchantandroidclient.entity.parser.EntityParser;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.server.HttpClientWithAuth;
import com.bratelio.merchantandroidclient.server.IMerchant;
import com.bratelio.merchantandroidclient.util.RIUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * Stateless apart from the constant host, so one instance can serve any number of calls; each call
 * builds its own HttpClientWithAuth.
 */
public class MerchantImpl implements IMerchant {

	// Endpoint that handles every transaction code
	private static final String NOTIFY_URL = AppConfig.API_HOST;

	@Override
	public MerchantAccData getMerchantAccData() throws UserFriendlyException {
		// The whole reply body is handed to EntityParser, unlike the RESULTLIST-unwrapping methods
		// further down.
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M112");
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);
		MerchantAccData retBean = new EntityParser<MerchantAccData>().fromJson(ret, MerchantAccData.class);
		return retBean;
	}

	@Override
	public MerchantSimpleProfile getMerchantIntro() throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M113");
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);
		MerchantSimpleProfile retBean = new EntityParser<MerchantSimpleProfile>()
				.fromJson(ret, MerchantSimpleProfile.class);
		return retBean;
	}

	@Override
	public List<NoticeMessage> getGongGao(int PAG_NUM, int PAG_SIZ, int LAST_DATA_ID) throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M114");
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		// Page values go out as decimal text, for example PAG_SIZ 20 becomes "20".
		requestParams.put("PAG_SIZ", PAG_SIZ + "");
		requestParams.put("PAG_NUM", PAG_NUM + "");
		// A negative LAST_DATA_ID, such as -1, leaves the parameter out entirely, while 0 or more
		// is sent as text.
		if (LAST_DATA_ID >= 0)
			requestParams.put("LAST_DATA_ID", LAST_DATA_ID + "");
		requestParams.put("IS_ORDER", "0");

		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonObject = jsonParser.parse(ret);
		// The list is read from the top-level RESULTLIST array; if that member is absent, Gson's
		// getAsJsonArray yields null and the parse call receives null.
		List<NoticeMessage> retBean = new EntityParser<NoticeMessage>()
				.listFromJson(jsonObject.getAsJsonObject().getAsJsonArray("RESULTLIST"), NoticeMessage.class);

		return retBean;
	}

	@Override
	public List<NoticeMessage> getHistoryMsg(int PAG_NUM, int PAG_SIZ, String LAST_DATA_ID)
			throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M101");
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		requestParams.put("PAG_SIZ", PAG_SIZ + "");
		requestParams.put("PAG_NUM", PAG_NUM + "");
		// Here the last id is a string, so both null and "" leave the parameter out instead of
		// sending "null".
		if (!TextUtils.isEmpty(LAST_DATA_ID))
			requestParams.put("LAST_DATA_ID", LAST_DATA_ID + "");
		requestParams.put("IS_ORDER", "0");

		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonObject = jsonParser.parse(ret);
		List<NoticeMessage> retBean = new EntityParser<NoticeMessage>()
				.listFromJson(jsonObject.getAsJsonObject().getAsJsonArray("RESULTLIST"), NoticeMessage.class);

		return retBean;
	}

	@Override
	public MSGDetailInfo getMsgDetail(String MID) throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		// MID is sent as given with no empty check, and this request carries no DAT_TYP parameter.
		requestParams.put("MID", MID + "");
		requestParams.put("TRDE_CODE", "M115");
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());

		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);

		MSGDetailInfo retBean = new EntityParser<MSGDetailInfo>().fromJson(ret, MSGDetailInfo.class);

		return retBean;
	}

	@Override
	public SettHomeInfo getSettHomeBean() throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M116");
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);

		JsonParser jsonParser = new JsonParser();
		JsonElement jsonObject = jsonParser.parse(ret);
		// Gson's JsonArray.get(0) throws IndexOutOfBoundsException when RESULTLIST is empty, so an
		// empty list never yields a bean.
		SettHomeInfo retBean = new EntityParser<SettHomeInfo>()
				.fromJson(jsonObject.getAsJsonObject().getAsJsonArray("RESULTLIST").get(0), SettHomeInfo.class);
		// The entity is built only from RESULTLIST[0], so the top-level status fields are copied
		// onto it by hand; without these two blocks they would not reach the bean.
		if(jsonObject.getAsJsonObject().has("RETURNCODE")){
			retBean.setRETURNCODE(jsonObject.getAsJsonObject().get("RETURNCODE").getAsString());
		}
		if(jsonObject.getAsJsonObject().has("RETURNCON")){
			retBean.setRETURNCON(jsonObject.getAsJsonObject().get("RETURNCON").getAsString());
		}
		return retBean;
	}

	@Override
	public TradeHomeInfo getTradeHomeBean() throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M119");
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);

		JsonParser jsonParser = new JsonParser();
		JsonElement jsonObject = jsonParser.parse(ret);
		TradeHomeInfo retBean = new EntityParser<TradeHomeInfo>()
				.fromJson(jsonObject.getAsJsonObject().getAsJsonArray("RESULTLIST").get(0), TradeHomeInfo.class);

		return retBean;
	}

	@Override
	public TradeHomeInfo getTradeHomeBean(String code) throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M119");
		requestParams.put("MERC_ID", code);
		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);

		JsonParser jsonParser = new JsonParser();
		JsonElement jsonObject = jsonParser.parse(ret);
		TradeHomeInfo retBean = new EntityParser<TradeHomeInfo>()
				.fromJson(jsonObject.getAsJsonObject().getAsJsonArray("RESULTLIST").get(0), TradeHomeInfo.class);

		return retBean;
	}

	@Override
	public TradeInfoList getTradeList(String STARTDATE, String ENDDATE, int PAG_NUM, int PAG_SIZ, String LAST_DATA_ID, String MERC_ID, JsonObject extra)
			throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M120");
		// An empty or null MERC_ID means the logged-in merchant; any other value queries that
		// merchant instead.
		if(TextUtils.isEmpty(MERC_ID)){
			requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		}else{
			requestParams.put("MERC_ID", MERC_ID);
		}
		requestParams.put("PAG_SIZ", PAG_SIZ + "");
		requestParams.put("PAG_NUM", PAG_NUM + "");
		// Same rule as TextUtils.isEmpty: null or "" omits the paging anchor.
		if(LAST_DATA_ID!=null&&LAST_DATA_ID.length()>0)
			requestParams.put("LAST_DATA_ID", LAST_DATA_ID + "");
		requestParams.put("IS_ORDER", "1");
		// String concatenation turns a null date into the literal text "null", which is what would
		// be sent.
		requestParams.put("STARTDATE", STARTDATE + "");
		requestParams.put("ENDDATE", ENDDATE + "");
		// Extra filters are added after the fixed parameters with upper-cased keys, so
		// {"payType":"1"} is sent as PAYTYPE=1, and a key that upper-cases to an existing name
		// such as MERC_ID replaces the earlier value. getAsString throws for values that are JSON
		// objects or arrays.
		if(extra!=null){
			for(Map.Entry<String, JsonElement> pair : extra.entrySet()){
				requestParams.put(pair.getKey().toUpperCase(), pair.getValue().getAsString());
			}
		}
		
		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonObject = jsonParser.parse(ret);
		TradeInfoList retBean = new EntityParser<TradeInfoList>()
				.fromJson(jsonObject.getAsJsonObject().getAsJsonArray("RESULTLIST").get(0), TradeInfoList.class);

		return retBean;
	}

	@Override
	public SettList getSettList(String STARTDATE, String ENDDATE, int PAG_NUM, int PAG_SIZ, String LAST_DATA_ID)
			throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M121");
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		requestParams.put("PAG_SIZ", PAG_SIZ + "");
		requestParams.put("PAG_NUM", PAG_NUM + "");
		// Null or empty LAST_DATA_ID omits the anchor, so the server gets only page number and
		// size.
		if(LAST_DATA_ID!=null&&LAST_DATA_ID.length()>0)
			requestParams.put("LAST_DATA_ID", LAST_DATA_ID + "");
		requestParams.put("IS_ORDER", "1");
		requestParams.put("STARTDATE", STARTDATE + "");
		requestParams.put("ENDDATE", ENDDATE + "");
		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);

		JsonParser jsonParser = new JsonParser();
		JsonElement jsonObject = jsonParser.parse(ret);
		SettList retBean = new EntityParser<SettList>()
				.fromJson(jsonObject.getAsJsonObject().getAsJsonArray("RESULTLIST").get(0), SettList.class);

		return retBean;
	}

	@Override
	public TradeDetailInfo getTradeDetailBean(String LOGNO,String MERC_ID) throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M122");
		if(TextUtils.isEmpty(MERC_ID)){
			requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		}else{
			requestParams.put("MERC_ID", MERC_ID);
		}
		requestParams.put("LOGNO", LOGNO);
		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);

		JsonParser jsonParser = new JsonParser();
		JsonElement jsonObject = jsonParser.parse(ret);
		TradeDetailInfo retBean = new EntityParser<TradeDetailInfo>()
				.fromJson(jsonObject.getAsJsonObject().getAsJsonArray("RESULTLIST").get(0), TradeDetailInfo.class);

		return retBean;
	}

	@Override
	public SettDetailInfo getSettDetailBean(String STLID,String MERC_ID) throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M117");
		// The literal string "null" is treated like an empty id, so both "" and "null" fall back
		// to the logged-in merchant; a value like "1002" is sent as-is.
		if(!TextUtils.isEmpty(MERC_ID)&&!"null".equals(MERC_ID)){
			requestParams.put("MERC_ID", MERC_ID);
		}else{
			requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		}
		requestParams.put("STLID", STLID);
		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);

		JsonParser jsonParser = new JsonParser();
		JsonElement jsonObject = jsonParser.parse(ret);
		SettDetailInfo retBean = new EntityParser<SettDetailInfo>()
				.fromJson(jsonObject.getAsJsonObject().getAsJsonArray("RESULTLIST").get(0), SettDetailInfo.class);
		// The raw reply is logged only after parsing succeeded; a parse failure above skips the
		// log line.
		Log.i("MerchantImpl","结算详情返回数据："+ret);
		return retBean;
	}

	@Override
	public boolean modifyPassword(String NEWPASS, String RENEWPASS, String OLDPASS) throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M104");
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		// All three passwords are sent as SHA-1 hex digests from commons-codec, never as plain
		// text, so the server compares digests.
		requestParams.put("NEWPASS", DigestUtils.shaHex(NEWPASS));
		requestParams.put("RENEWPASS", DigestUtils.shaHex(RENEWPASS));
		requestParams.put("OLDPASS", DigestUtils.shaHex(OLDPASS));

		// The reply body is discarded; once postWithAuth returns, the method reports true, and any
		// failure can only surface as the exception that call throws.
		new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);
		return true;
	}

	@Override
	public List<OtherPayIncome> getOtherPayIncome(int ISINCOME, String STLID,String MERC_ID)
			throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M118");
		// This first MERC_ID is always overwritten by one of the two puts below, because a later
		// put with the same key replaces the value.
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		requestParams.put("ISINCOME", ISINCOME + "");
		requestParams.put("STLID", STLID + "");
		// Same rule as the settlement detail call: empty or "null" means the logged-in merchant.
		if(!TextUtils.isEmpty(MERC_ID)&&!"null".equals(MERC_ID)){
			requestParams.put("MERC_ID", MERC_ID);
		}else{
			requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		}

		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonObject = jsonParser.parse(ret);
		// The list sits one level deeper than elsewhere, in the LIST array of RESULTLIST[0]; an
		// empty RESULTLIST throws before LIST is read.
		List<OtherPayIncome> retBean = new EntityParser<OtherPayIncome>().listFromJson(jsonObject.getAsJsonObject()
				.getAsJsonArray("RESULTLIST").get(0).getAsJsonObject().get("LIST").getAsJsonArray(),
				OtherPayIncome.class);

		return retBean;
	}

	@Override
	public TradeSumInfo getTradeSum(String STARTDATE, String ENDDATE, String MERC_ID, JsonObject extra)
			throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M123");
		if(TextUtils.isEmpty(MERC_ID)){
			requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		}else{
			requestParams.put("MERC_ID", MERC_ID);
		}
		// The dates are passed without the + "" conversion used in getTradeList, so a null date is
		// handed to RequestParams as null.
		requestParams.put("STARTDATE", STARTDATE);
		requestParams.put("ENDDATE", ENDDATE);
		// Extra filters use the same upper-cased key rule as getTradeList, and they are applied
		// after MERC_ID so they can replace it.
		if(extra!=null){
			for(Map.Entry<String, JsonElement> pair : extra.entrySet()){
				requestParams.put(pair.getKey().toUpperCase(), pair.getValue().getAsString());
			}
		}
		
		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);

		JsonParser jsonParser = new JsonParser();
		JsonElement jsonObject = jsonParser.parse(ret);
		TradeSumInfo retBean = new EntityParser<TradeSumInfo>()
				.fromJson(jsonObject.getAsJsonObject().getAsJsonArray("RESULTLIST").get(0), TradeSumInfo.class);

		return retBean;
	}

	@Override
	public boolean saveLocation(int LONGITUDE, int LATITUDE)
			throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("TRDE_CODE", "M106");
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		// Coordinates here are ints, sent as whole-number text, for example 116 becomes "116".
		requestParams.put("LONGITUDE", LONGITUDE + "");
		requestParams.put("LATITUDE", LATITUDE + "");
		// The device id comes from the system TelephonyManager through the application context
		// held by ApplicationEx, not from the caller as in postLocation.
		TelephonyManager tm = (TelephonyManager) ApplicationEx.get().getSystemService(ApplicationEx.TELEPHONY_SERVICE);
		requestParams.put("IMEICODE", tm.getDeviceId());

		new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);
		return true;
	}

	@Override
	public List<BankCardInfo> getCards() throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M111");
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);

		JsonParser jsonParser = new JsonParser();
		JsonElement jsonObject = jsonParser.parse(ret);
		List<BankCardInfo> retBean = new EntityParser<BankCardInfo>()
				.listFromJson(jsonObject.getAsJsonObject().getAsJsonArray("RESULTLIST"), BankCardInfo.class);

		return retBean;
	}

	@Override
	public SXFContractInfo getSXFContractInfo() throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M108");
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);
		SXFContractInfo retBean = new EntityParser<SXFContractInfo>().fromJson(ret, SXFContractInfo.class);
		return retBean;
	}

	@Override
	public boolean logout(String USER_NAM, String PASS, String TOKEN_ID) throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		// Logout sends the user name, password and token exactly as given, with no hashing and no
		// MERC_ID. It posts through postWithErrorCheck rather than postWithAuth and ignores the
		// reply body.
		requestParams.put("TRDE_CODE", "M103");
		requestParams.put("TOKEN_ID", TOKEN_ID);
		requestParams.put("USER_NAM", USER_NAM);
		requestParams.put("PASS", PASS);
		new HttpClientWithAuth().postWithErrorCheck(NOTIFY_URL, requestParams);

		return true;
	}

	@Override
	public boolean postLocation(double LONGITUDE, double LATITUDE, String IMEICODE) throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M106");
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		// Double coordinates are sent in Java's default text form, for example 116.4 becomes
		// "116.4", and a null IMEICODE becomes "null".
		requestParams.put("LONGITUDE", LONGITUDE + "");
		requestParams.put("LATITUDE", LATITUDE + "");
		requestParams.put("IMEICODE", IMEICODE + "");
		new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);

		return true;
	}

	@Override
	public FendianInfo getfendian() throws UserFriendlyException {

		// The token and merchant id are read once into locals, so both parameters come from the
		// same AuthInfo read even if the session changes while the request is in flight.
		String TOKEN_ID = AuthInfo.getCurrentAuthInfo().getTOKEN_ID();
		String MERC_ID = AuthInfo.getCurrentAuthInfo().getMERC_ID();
		RequestParams requestParams = new RequestParams();
		requestParams.put("TRDE_CODE", "M124");
		requestParams.put("TOKEN_ID", TOKEN_ID);
		requestParams.put("MERC_ID", MERC_ID);
		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);
		// The raw reply is stored on the session before it is parsed, so it is kept even if
		// parsing then throws.
		AuthInfo.getCurrentAuthInfo().setFendianinfo(ret);
		FendianInfo fendianinfo = new EntityParser<FendianInfo>().fromJson(ret, FendianInfo.class);

		return fendianinfo;
	}

	@Override
	public DianZiPingDanInfo getDanziPindan(String LOGNO) throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("DAT_TYP", "0");
		requestParams.put("TRDE_CODE", "M125");
		requestParams.put("LOGNO", LOGNO);
		requestParams.put("TOKEN_ID", AuthInfo.getCurrentAuthInfo().getTOKEN_ID());
		// Besides the log number, the request reports the app version, platform, OS version and
		// screen width and height in pixels, each converted to text.
		requestParams.put("APPVERSION", RIUtils.getVersionName(ApplicationEx.get()));
		requestParams.put("PLATFORM", "android");
		requestParams.put("OSVERSION", RIUtils.getOSVersion());
		requestParams.put("SCREENSIZE_W", String.valueOf(RIUtils.getScreenWidth(ApplicationEx.get()
				.getApplicationContext())));
		requestParams.put("SCREENSIZE_H", String.valueOf(RIUtils.getScreenHeight(ApplicationEx.get()
				.getApplicationContext())));
		requestParams.put("MERC_ID", AuthInfo.getCurrentAuthInfo().getMERC_ID());
		String ret = new HttpClientWithAuth().postWithAuth(NOTIFY_URL, requestParams);

		JsonParser jsonParser = new JsonParser();
		JsonElement jsonObject = jsonParser.parse(ret);
		// Unlike the RESULTLIST methods, the whole top-level object is parsed into the entity.
		DianZiPingDanInfo retBean = new EntityParser<DianZiPingDanInfo>()
				.fromJson(jsonObject.getAsJsonObject(), DianZiPingDanInfo.class);

		return retBean;
	}

	@Override
	public boolean findPassword(String mer_sn, String bank_no, String phone) throws UserFriendlyException {
		RequestParams requestParams = new RequestParams();
		requestParams.put("TRDE_CODE", "M129");
		requestParams.put("mer_sn", mer_sn);
		requestParams.put("bank_no", bank_no);
		requestParams.put("phone", phone);
		// This call uses superPost rather than postWithAuth, and it sends lower-case parameter
		// names and no MERC_ID or token.
		String ret = new HttpClientWithAuth().superPost(NOTIFY_URL, requestParams);
		JsonParser jsonParser = new JsonParser();
		JsonElement jsonObject = jsonParser.parse(ret);
		// Outcome rules: RETURNCODE "0000" returns true; any other code with RETURNCON throws a
		// UserFriendlyException carrying that text; any other code without RETURNCON, or no
		// RETURNCODE at all, falls through to false.
		if (jsonObject.getAsJsonObject().has("RETURNCODE")) {
			String RETURNCODE = jsonObject.getAsJsonObject().get("RETURNCODE").getAsString();
			if ("0000".equals(RETURNCODE)) {
				return true;
			} else {
				if (jsonObject.getAsJsonObject().has("RETURNCON")) {
					throw new UserFriendlyException(jsonObject.getAsJsonObject().get("RETURNCON").getAsString());
				}
			}
		}
		return false;
	}
	

}
