package com.bratelio.merchantandroidclient.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Checks an 18-character resident ID card number: digits, province, birth date and the check
 * character.
 */
public class CheckIdCardNum {

	private static final List<String> PROVINCES = Arrays.asList("11", "12", "13", "14", "15", "21", "22",
			"23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51",
			"52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * Returns the literal "" when the number is valid, otherwise the reason it is not. A birth
	 * date that does not exist throws ParseException.
	 */
	public static String IDCardValidate(String IDStr) throws ParseException {
		if (IDStr.length() != 18) {
			return "身份证号码长度应该为18位。";
		}
		String body = IDStr.substring(0, 17);
		if (!body.matches("[0-9]+")) {
			return "身份证号码除最后一位外，都应为数字。";
		}
		if (!PROVINCES.contains(body.substring(0, 2))) {
			return "身份证地区编码错误。";
		}
		String birthday = body.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		// A date that does not exist, such as 19990231, throws.
		Date birth = format.parse(birthday);
		if (birth.after(new Date()) || Integer.parseInt(birthday.substring(0, 4)) < 1900) {
			return "身份证生日不在有效范围。";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (body.charAt(i) - '0') * WEIGHTS[i];
		}
		if (Character.toUpperCase(IDStr.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
			return "身份证校验码错误。";
		}
		return "";
	}
}
