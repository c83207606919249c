package com.welvolix.yunchebao.util;

import java.math.BigDecimal;

public class TextViewTools {

	/**
	 * 保留两位小数, 如 12.5f 得 "12.50" (小数点不随地区变化)
	 */
	public static String toTwoEndFromFloat(float value) {
		return new BigDecimal(Float.toString(value)).setScale(2,
				BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
