/*
 * Checks that the whole string is an 11-digit number starting with 13, 15, 17 or 18, such as
 * 15000000000.
 */
package com.app.skzq.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberValidator {
	private static boolean match(String rule, String str) {

		Pattern p = Pattern.compile(rule);

		Matcher m = p.matcher(str);

		return m.matches();

	}

	public static boolean isPhoneNumber(String str) {
		String rule = "1[3578][0-9]{9}";
		return match(rule, str);
	}

}
