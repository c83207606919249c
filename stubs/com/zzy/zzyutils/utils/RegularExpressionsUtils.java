// Stand-in for zzyutils' RegularExpressionsUtils: mobile number and e-mail checks.
package com.zzy.zzyutils.utils;

import java.util.regex.Pattern;

public class RegularExpressionsUtils {

	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
	private static final Pattern EMAIL = Pattern
			.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

	/** 11-digit mainland mobile number. */
	public static boolean checkMobile(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	public static boolean checkEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}
}
