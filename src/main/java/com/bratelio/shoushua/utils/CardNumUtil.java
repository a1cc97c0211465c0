package com.bratelio.shoushua.utils;

/**
 * Card number for display: the first six and last four digits, the middle as '*'.
 */
public class CardNumUtil {

	public static String disposeCardNumber(String cardNumber) {
		if (cardNumber.length() <= 10) {
			return cardNumber;
		}
		StringBuilder shown = new StringBuilder(cardNumber.substring(0, 6));
		for (int i = 10; i < cardNumber.length(); i++) {
			shown.append('*');
		}
		return shown.append(cardNumber.substring(cardNumber.length() - 4)).toString();
	}
}
