/*
 * Queries the trade sum for a date range and merchant id. get() stores its arguments in fields and
 * then calls execute(), and doInBackground reads those fields to call getTradeSum.
 */
package com.bratelio.merchantandroidclient.provider;

import com.google.gson.JsonObject;
import com.bratelio.merchantandroidclient.core.UserFriendlyException;
import com.bratelio.merchantandroidclient.entity.TradeSumInfo;
import com.bratelio.merchantandroidclient.server.Api;

public class TradeSumFetcher extends DataFetcher<TradeSumInfo> {

	String STARTDATE;
	String ENDDATE;
	String MERC_ID;
	private JsonObject extra;

	public void get(String startDate, String endDate, String merc_id,
			JsonObject extra) {
		STARTDATE = startDate;
		ENDDATE = endDate;
		this.extra = extra;
		this.MERC_ID = merc_id;
		execute();
	}

	@Override
	protected TradeSumInfo doInBackground(Integer... params) {
		TradeSumInfo data = null;
		try {
			data = Api.getMerchant().getTradeSum(STARTDATE, ENDDATE, MERC_ID, extra);
		} catch (UserFriendlyException e) {
			// A failure is kept in exceptionInDoBackground instead of being thrown, so the
			// returned data is then null.
			exceptionInDoBackground = e;
		}
		return data;
	}

}
