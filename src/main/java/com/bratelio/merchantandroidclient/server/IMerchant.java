package com.bratelio.merchantandroidclient.server;

import com.google.gson.JsonObject;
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

import java.util.List;

public interface IMerchant {

	/**
	 * 获取商户基本资料
	 * @return
	 * @throws UserFriendlyException
	 */
	MerchantSimpleProfile getMerchantIntro() throws UserFriendlyException;

	/**
	 * 获取商户余额信息
	 * @return
	 * @throws UserFriendlyException
	 */
	MerchantAccData getMerchantAccData() throws UserFriendlyException;

	/**
	 * 找回密码
	 * @param merchantNo
	 * @param bankNo
	 * @param phone
	 * @return
	 * @throws UserFriendlyException
	 */
	boolean findPassword(String merchantNo, String bankNo, String phone)
			throws UserFriendlyException;

	/**
	 * 待交易信息详情
	 * @param orderId
	 * @return
	 * @throws UserFriendlyException
	 */
	DianZiPingDanInfo getDanziPindan(String orderId) throws UserFriendlyException;

	/**
	 * 修改密码
	 * @param newPass
	 * @param renewPass
	 * @param oldPass
	 * @return
	 * @throws UserFriendlyException
	 */
	boolean modifyPassword(String newPass, String renewPass, String oldPass)
			throws UserFriendlyException;

	/**
	 * 获取交易信息列表
	 * @param startDate
	 * @param endDate
	 * @param pageNo
	 * @param pageSize
	 * @param lastDataId
	 * @param mercId
	 * @param extra
	 * @return
	 * @throws UserFriendlyException
	 */
	TradeInfoList getTradeList(String startDate, String endDate, int pageNo,
			int pageSize, String lastDataId, String mercId, JsonObject extra)
			throws UserFriendlyException;

	/**
	 * 获取交易详细信息
	 * @param logNo
	 * @param mercId
	 * @return
	 * @throws UserFriendlyException
	 */
	TradeDetailInfo getTradeDetailBean(String logNo, String mercId)
			throws UserFriendlyException;

	/**
	 * 获取交易首页信息
	 * @return
	 * @throws UserFriendlyException
	 */
	TradeHomeInfo getTradeHomeBean() throws UserFriendlyException;

	TradeHomeInfo getTradeHomeBean(String mercId) throws UserFriendlyException;

	TradeSumInfo getTradeSum(String startDate, String endDate, String mercId,
			JsonObject extra) throws UserFriendlyException;

	/**
	 * 获取银行卡信息列表
	 * @return
	 * @throws UserFriendlyException
	 */
	List<BankCardInfo> getCards() throws UserFriendlyException;

	/**
	 * 获取分店列表信息
	 * @return
	 * @throws UserFriendlyException
	 */
	FendianInfo getfendian() throws UserFriendlyException;

	/**
	 * 获取结算列表信息
	 * @param startDate
	 * @param endDate
	 * @param pageNo
	 * @param pageSize
	 * @param lastDataId
	 * @return
	 * @throws UserFriendlyException
	 */
	SettList getSettList(String startDate, String endDate, int pageNo,
			int pageSize, String lastDataId) throws UserFriendlyException;

	/**
	 * 获取结算详情信息
	 * @param stlId
	 * @param mercId
	 * @return
	 * @throws UserFriendlyException
	 */
	SettDetailInfo getSettDetailBean(String stlId, String mercId)
			throws UserFriendlyException;

	/**
	 * 获取结算首页信息
	 * @return
	 * @throws UserFriendlyException
	 */
	SettHomeInfo getSettHomeBean() throws UserFriendlyException;

	/**
	 * 获取公告信息列表
	 * @param pageNo
	 * @param pageSize
	 * @param lastDataId
	 * @return
	 * @throws UserFriendlyException
	 */
	List<NoticeMessage> getGongGao(int pageNo, int pageSize, int lastDataId)
			throws UserFriendlyException;

	/**
	 * 获取商户合同信息
	 * @return
	 * @throws UserFriendlyException
	 */
	SXFContractInfo getSXFContractInfo() throws UserFriendlyException;

	/**
	 * 获取历史消息
	 * @param pageNo
	 * @param pageSize
	 * @param lastDataId
	 * @return
	 * @throws UserFriendlyException
	 */
	List<NoticeMessage> getHistoryMsg(int pageNo, int pageSize,
			String lastDataId) throws UserFriendlyException;

	/**
	 * 获取其他业务收益信息
	 * @param isIncome
	 * @param stlId
	 * @param mercId
	 * @return
	 * @throws UserFriendlyException
	 */
	List<OtherPayIncome> getOtherPayIncome(int isIncome, String stlId,
			String mercId) throws UserFriendlyException;

	/**
	 * 登出
	 * @param userName
	 * @param pass
	 * @param tokenId
	 * @return
	 * @throws UserFriendlyException
	 */
	boolean logout(String userName, String pass, String tokenId)
			throws UserFriendlyException;

	/**
	 * 请求最新位置
	 * @param lng
	 * @param lat
	 * @return
	 * @throws UserFriendlyException
	 */
	boolean saveLocation(int lng, int lat) throws UserFriendlyException;

	boolean postLocation(double lng, double lat, String imeiCode) throws UserFriendlyException;

	MSGDetailInfo getMsgDetail(String noticeid) throws UserFriendlyException;

}
