// Stand-in for zzyutils' StringUtils: null-safe string helpers as the app's callers use them.
package com.zzy.zzyutils.utils;

public class StringUtils {

	/**
	 * True when s has a value: not null, not empty and not the text "null".
	 */
	public static boolean checkNull(String s) {
		return s != null && s.length() > 0 && !"null".equals(s);
	}

	/**
	 * Never null: "" for null, otherwise the value's text.
	 */
	public static String getString(Object o) {
		return o == null ? "" : o.toString();
	}
}
