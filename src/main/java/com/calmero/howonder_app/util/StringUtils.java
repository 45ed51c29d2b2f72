/*
 * Checks whether a string is an 11-digit mobile number beginning with 1 and a second digit from 3
 * to 9.
 */
package com.calmero.howonder_app.util;

import java.util.regex.Pattern;

public class StringUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 是否大陆手机号：11 位，1 开头，第二位 3-9 */
	public static boolean isMobileNO(String mobiles) {
		// "13812345678" matches, "12812345678" fails on its second digit, and null throws
		// NullPointerException.
		return MOBILE.matcher(mobiles).matches();
	}
}
