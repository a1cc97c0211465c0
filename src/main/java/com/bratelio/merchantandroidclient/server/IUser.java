/*
 * Declares an empty interface that has no methods to implement.
 */
package com.bratelio.merchantandroidclient.server;

public interface IUser {
}
