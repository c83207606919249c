// Stand-in for the gghl wheel picker's JudgeDate: whether a text is a date in a given pattern.
package com.gghl.view.wheelview;

import java.text.SimpleDateFormat;

public class JudgeDate {

	public static boolean isDate(String text, String pattern) {
		if (text == null || pattern == null) {
			return false;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			format.parse(text);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
