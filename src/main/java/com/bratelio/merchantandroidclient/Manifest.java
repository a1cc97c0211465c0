/*
 * Holds the JPUSH_MESSAGE custom permission name as a string constant for code that needs it.
 */
package com.bratelio.merchantandroidclient;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.bratelio.merchantandroidclient.permission.JPUSH_MESSAGE";
    }
}
