package com.bratelio.merchantandroidclient.entity;

/**
 * One other income or other pay line of a settlement (M118 LIST), shown as a row of the settlement detail.
 */
public class OtherPayIncome {
	public String NAME;// 项目名称
	public double AMOUNT;// 金额
}
