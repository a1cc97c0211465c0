package com.bratelio.merchantandroidclient.entity;

/**
 * The merchant's contract (M108 reply); no field of it is read yet.
 */
public class SXFContractInfo {
}
