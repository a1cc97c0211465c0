/*
 * Shares a mutable session id and builds the signature-upload and consume URLs from a server base
 * that the payment.server system property can override.
 */
package com.bratelio.shoushua.utils;

public class ConstantsUtil {
     public static String SESSION_ID;
	private static String SERVER_IP = System.getProperty("payment.server", "http://203.0.113.10:8080");
	public static String SIGNATURE_UPLOAD_URL = SERVER_IP + "/prepos/hpos/signature";
	public static String CONSUME_URL = SERVER_IP + "/prepos/hpos/consume";
}
