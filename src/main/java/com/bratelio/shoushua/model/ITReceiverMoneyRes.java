/*
 * Response model for a card payment, carrying order, merchant, terminal, bank and card details as
 * plain fields whose getters and setters store and return values unchanged, without checks or
 * conversion. It is Serializable with a fixed serialVersionUID, so it can travel in an Intent or
 * Bundle and stays compatible with earlier serialized forms while that number is kept; fields
 * inherited from ITBaseRes are written only if that class is itself Serializable.
 */
package com.bratelio.shoushua.model;

import java.io.Serializable;

/**
 * 
 * 收款接口返回的對象
 *
 */
public class ITReceiverMoneyRes extends ITBaseRes implements Serializable
{
    /**
     * 序列化id
     */
    private static final long serialVersionUID = 2355536950414511415L;
    /**
     * 返回类型
     */
    private String category;
    
    /**
     *  订单状态
     */
    private int status;
    
    /**
     * 交易流水号
     */
    private String orderNum;
    
    /**
     * 交易时间
     */
    private String transTime;
    
    /**
     * The only field without a description; it is kept as a plain string and never checked to be a
     * valid URL.
     */
    private String certificateUrl;
    
    /**
     * 商户名称
     */
    private String merchantName;
    
    /**
     * 商户编号
     */
    private String merchantId;
    
    /**
     * 终端编号
     */
    private String terminalId;
    
    /**
     * 收单行名称
     */
    private String acquirersName;
    
    /**
     * 发卡行名称
     */
    private String issueBank;
    
    /**
     * 有效期
     */
    private String expireDate;
    
    /**
     * 批次号
     */
    private String batchId;
    
    /**
     * 授权码
     */
    private String authorizationCode;
    
    /**
     * 银行交易时间
     */
    private String bankTransTime;
    
    /**
     * 交易金额
     */
    private String transMoney;
    
    /**
     * RRN
     */
    private String bankRef;
    
    /**
     * 終端流水
     */
    private String searchId;
    
    /**
     * 交易搜索号
     */
    private String transId;
    
    /**
     * 银行卡
     */
    private String bankCard;
    
    /**
     * 收款跟踪号
     */
    private String receivablesId;
    
    /**
     * Stored as given; no allowed values are enforced here.
     */
    public String getCategory()
    {
        return category;
    }
    
    public void setCategory(String category)
    {
        this.category = category;
    }
    
    /**
     * A primitive int, so an object whose status was never set reports 0; the meaning of each code
     * is not defined in this class.
     */
    public int getStatus()
    {
        return status;
    }
    
    public void setStatus(int status)
    {
        this.status = status;
    }
    
    public String getOrderNum()
    {
        return orderNum;
    }
    
    public void setOrderNum(String orderNum)
    {
        this.orderNum = orderNum;
    }
    
    public String getTransTime()
    {
        return transTime;
    }
    
    public void setTransTime(String transTime)
    {
        this.transTime = transTime;
    }
    
    public String getCertificateUrl()
    {
        return certificateUrl;
    }
    
    public void setCertificateUrl(String certificateUrl)
    {
        this.certificateUrl = certificateUrl;
    }
    
    public String getMerchantName()
    {
        return merchantName;
    }
    
    public void setMerchantName(String merchantName)
    {
        this.merchantName = merchantName;
    }
    
    public String getMerchantId()
    {
        return merchantId;
    }
    
    public void setMerchantId(String merchantId)
    {
        this.merchantId = merchantId;
    }
    
    public String getTerminalId()
    {
        return terminalId;
    }
    
    public void setTerminalId(String terminalId)
    {
        this.terminalId = terminalId;
    }
    
    public String getAcquirersName()
    {
        return acquirersName;
    }
    
    public void setAcquirersName(String acquirersName)
    {
        this.acquirersName = acquirersName;
    }
    
    public String getIssueBank()
    {
        return issueBank;
    }
    
    public void setIssueBank(String issueBank)
    {
        this.issueBank = issueBank;
    }
    
    public String getExpireDate()
    {
        return expireDate;
    }
    
    /**
     * Expiry date as a free-form string, in whatever format the source supplied.
     */
    public void setExpireDate(String expireDate)
    {
        this.expireDate = expireDate;
    }
    
    public String getBatchId()
    {
        return batchId;
    }
    
    public void setBatchId(String batchId)
    {
        this.batchId = batchId;
    }
    
    public String getAuthorizationCode()
    {
        return authorizationCode;
    }
    
    public void setAuthorizationCode(String authorizationCode)
    {
        this.authorizationCode = authorizationCode;
    }
    
    /**
     * Bank-side time, kept apart from transTime; both are strings with no date parsing or format
     * check.
     */
    public String getBankTransTime()
    {
        return bankTransTime;
    }
    
    public void setBankTransTime(String bankTransTime)
    {
        this.bankTransTime = bankTransTime;
    }
    
    /**
     * The amount stays a string, so any formatting or decimal handling is left to the caller.
     */
    public String getTransMoney()
    {
        return transMoney;
    }
    
    public void setTransMoney(String transMoney)
    {
        this.transMoney = transMoney;
    }
    
    /**
     * Reference number in string form; no length or format is enforced.
     */
    public String getBankRef()
    {
        return bankRef;
    }
    
    public void setBankRef(String bankRef)
    {
        this.bankRef = bankRef;
    }
    
    public String getSearchId()
    {
        return searchId;
    }
    
    public void setSearchId(String searchId)
    {
        this.searchId = searchId;
    }
    
    public String getTransId()
    {
        return transId;
    }
    
    public void setTransId(String transId)
    {
        this.transId = transId;
    }
    
    /**
     * Returned exactly as stored; no masking of the card number happens in this class.
     */
    public String getBankCard()
    {
        return bankCard;
    }
    
    public void setBankCard(String bankCard)
    {
        this.bankCard = bankCard;
    }
    
    public String getReceivablesId()
    {
        return receivablesId;
    }
    
    /**
     * Like every setter here, accepts null and overwrites the previous value without validation.
     */
    public void setReceivablesId(String receivablesId)
    {
        this.receivablesId = receivablesId;
    }
    
}
