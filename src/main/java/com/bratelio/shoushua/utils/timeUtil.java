package com.bratelio.shoushua.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Order time (yyyyMMddHHmmss) and order id (order time and six random digits) of a payment.
 */
public class timeUtil {

	private static final Random RANDOM = new Random();

	public static String genOrderTime() {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
	}

	public static String genOrderID() {
		return genOrderTime() + String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
	}
}
