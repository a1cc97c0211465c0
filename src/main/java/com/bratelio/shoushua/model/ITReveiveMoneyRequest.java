/*
 * Plain Serializable holder for the fields of one card payment: order id and time, amount, card
 * and reader data, the signature file path, the phone number and one boolean flag. Callers fill it
 * through the setters and read it back through the getters. The class does no checking or
 * conversion of its own, so each value stays exactly as the caller set it.
 */
package com.bratelio.shoushua.model;

import java.io.Serializable;

/**
 * One card payment as it passes from the amount screen to the consume request.
 */
public class ITReveiveMoneyRequest implements Serializable
{
    /**
     * With a fixed id, serialized copies still read back after changes that Java serialization
     * treats as compatible, such as adding a field.
     */
    private static final long serialVersionUID = 1L;

    private String userId;
    private String orderId;
    private String orderTime;
    /**
     * The amount is kept as text, not a number; nothing here parses or checks its format.
     */
    private String transAmt;
    private String pin;
    private String accountNumber;
    private String terminalId;
    private String encTracks;
    private String ksn;
    private String randomNumber;
    private String expiryDate;
    /**
     * Only the path of the signature image is held, so serializing this object does not carry the
     * image itself.
     */
    private String signaturePath;
    private String phoneNum;
    /**
     * The flag is false until set_receive_money_toady is called. Its accessors do not use the
     * isX/setX names, so bean-style tools do not see it as a property.
     */
    private boolean receiveMoneyToady;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getOrderId()
    {
        return orderId;
    }

    public void setOrderId(String orderId)
    {
        this.orderId = orderId;
    }

    public String getOrderTime()
    {
        return orderTime;
    }

    public void setOrderTime(String orderTime)
    {
        this.orderTime = orderTime;
    }

    public String getTransAmt()
    {
        return transAmt;
    }

    public void setTransAmt(String transAmt)
    {
        this.transAmt = transAmt;
    }

    public String getPin()
    {
        return pin;
    }

    public void setPin(String pin)
    {
        this.pin = pin;
    }

    public String getAccountNumber()
    {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    public void setTerminalId(String terminalId)
    {
        this.terminalId = terminalId;
    }

    public String getEncTracks()
    {
        return encTracks;
    }

    public void setEncTracks(String encTracks)
    {
        this.encTracks = encTracks;
    }

    public String getKsn()
    {
        return ksn;
    }

    public void setKsn(String ksn)
    {
        this.ksn = ksn;
    }

    public String getRandomNumber()
    {
        return randomNumber;
    }

    public void setRandomNumber(String randomNumber)
    {
        this.randomNumber = randomNumber;
    }

    public String getExpiryDate()
    {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate)
    {
        this.expiryDate = expiryDate;
    }

    public String getSignaturePath()
    {
        return signaturePath;
    }

    public void setSignaturePath(String signaturePath)
    {
        this.signaturePath = signaturePath;
    }

    public String getPhoneNum()
    {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum)
    {
        this.phoneNum = phoneNum;
    }

    public boolean is_receive_money_toady()
    {
        return receiveMoneyToady;
    }

    public void set_receive_money_toady(boolean receiveMoneyToady)
    {
        this.receiveMoneyToady = receiveMoneyToady;
    }
}
