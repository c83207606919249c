package com.welvolix.yunchebao.util;

import com.zzy.zzyutils.utils.RegularExpressionsUtils;

public class RegularExpressionTools {

	/**
	 * 是否为手机号码
	 */
	public static boolean isMobile(String mobile) {
		return RegularExpressionsUtils.checkMobile(mobile);
	}
}
