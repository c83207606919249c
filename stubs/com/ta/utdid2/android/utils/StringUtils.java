// Stand-in for the utdid2 StringUtils helper (bundled with Alibaba's SDKs): the empty-text check.
package com.ta.utdid2.android.utils;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
