package com.bratelio.merchantandroidclient.entity;

/**
 * One other income or other pay line of a settlement (M118 LIST); no field of it is read yet.
 */
public class OtherPayIncome {
}
