package com.bratelio.suixingpayplugin;

/**
 * 本地调用，对应不同交易类型
 */
public class TYPE {
    // 消费
    public static final String GATHERING = "gathering";

    // 消费撤销
    public static final String GATHERING_CANCEL = "GatheringCancel";

    // 余额查询
    public static final String BALANCE = "balance";

    // 信用卡
    public static final String CREDIT_CARD = "creditcard";

    // 转账
    public static final String BANK_TRANSFER = "banktransfer";
}
